// Stands in for AppAuth's AuthorizationException.
package oauth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_GENERAL_ERROR = 0;
    public static final int TYPE_OAUTH_AUTHORIZATION_ERROR = 1;
    public static final int TYPE_OAUTH_TOKEN_ERROR = 2;

    /** Extra name under which the authorization activity returns an error. */
    public static final String EXTRA_EXCEPTION = "net.openid.appauth.AuthorizationException";

    public final int type;

    /** OAuth error code ("invalid_grant", ...) or a short name of the local failure. */
    public final String error;

    public final String errorDescription;

    public AuthException(int type, String error, String errorDescription, Throwable cause) {
        super(errorDescription != null ? error + ": " + errorDescription : error, cause);
        this.type = type;
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public static AuthException general(String error, String errorDescription, Throwable cause) {
        return new AuthException(TYPE_GENERAL_ERROR, error, errorDescription, cause);
    }

    /**
     * This stub writes only type, error and errorDescription, unlike AppAuth's
     * AuthorizationException, which also has a numeric code and an error URI.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            if (error != null) {
                json.put("error", error);
            }
            if (errorDescription != null) {
                json.put("errorDescription", errorDescription);
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public String toString() {
        return "AuthException: " + toJsonString()
                + (getCause() != null ? " (" + getCause() + ")" : "");
    }
}
