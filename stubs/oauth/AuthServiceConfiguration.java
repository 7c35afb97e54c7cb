// Stands in for AppAuth's AuthorizationServiceConfiguration (with its discovery document).
package oauth;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthServiceConfiguration {

    public static final String KEY_AUTHORIZATION_ENDPOINT = "authorizationEndpoint";
    public static final String KEY_TOKEN_ENDPOINT = "tokenEndpoint";
    public static final String KEY_DISCOVERY_DOC = "discoveryDoc";

    /** Discovery fields that must be present. */
    static final String[] MANDATORY_DISCOVERY_FIELDS = {
            "issuer",
            "authorization_endpoint",
            "jwks_uri",
            "response_types_supported",
            "subject_types_supported",
            "id_token_signing_alg_values_supported"
    };

    /**
     * This stub has no registration or end-session endpoint, unlike AppAuth's configuration, so
     * toJson and fromJson carry only these two endpoints and the discovery document.
     */
    public final Uri authorizationEndpoint;

    public final Uri tokenEndpoint;

    /** The discovery document as read, or null when the endpoints were given directly. */
    public final JSONObject discoveryDoc;

    public AuthServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
        // This stub requires only the authorization endpoint, unlike AppAuth's configuration,
        // which also refuses a null token endpoint.
        if (authorizationEndpoint == null) {
            throw new NullPointerException("authorizationEndpoint cannot be null");
        }
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
        this.discoveryDoc = null;
    }

    /** Builds the configuration from an OpenID Connect discovery document. */
    public AuthServiceConfiguration(JSONObject discoveryDoc) throws JSONException {
        if (discoveryDoc == null) {
            throw new NullPointerException("discoveryDoc cannot be null");
        }
        for (String field : MANDATORY_DISCOVERY_FIELDS) {
            if (!discoveryDoc.has(field) || discoveryDoc.isNull(field)) {
                // This stub throws JSONException for a missing field, unlike AppAuth, which throws
                // its own missing-argument exception, not a JSONException.
                throw new JSONException("Missing mandatory configuration field: " + field);
            }
        }
        this.discoveryDoc = discoveryDoc;
        this.authorizationEndpoint = Uri.parse(discoveryDoc.getString("authorization_endpoint"));
        String token = discoveryDoc.optString("token_endpoint", null);
        this.tokenEndpoint = (token == null || discoveryDoc.isNull("token_endpoint")) ? null : Uri.parse(token);
    }

    /** The issuer named by the discovery document, or null. */
    public String getIssuer() {
        return discoveryString("issuer");
    }

    private String discoveryString(String key) {
        if (discoveryDoc == null || !discoveryDoc.has(key) || discoveryDoc.isNull(key)) {
            return null;
        }
        return discoveryDoc.optString(key, null);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_AUTHORIZATION_ENDPOINT, authorizationEndpoint.toString());
            if (tokenEndpoint != null) {
                json.put(KEY_TOKEN_ENDPOINT, tokenEndpoint.toString());
            }
            if (discoveryDoc != null) {
                json.put(KEY_DISCOVERY_DOC, discoveryDoc);
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /** Reads what {@link #toJson()} writes. */
    public static AuthServiceConfiguration fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            throw new NullPointerException("json object cannot be null");
        }
        if (json.has(KEY_DISCOVERY_DOC) && !json.isNull(KEY_DISCOVERY_DOC)) {
            return new AuthServiceConfiguration(json.getJSONObject(KEY_DISCOVERY_DOC));
        }
        if (!json.has(KEY_AUTHORIZATION_ENDPOINT)) {
            throw new JSONException("missing " + KEY_AUTHORIZATION_ENDPOINT);
        }
        String token = json.has(KEY_TOKEN_ENDPOINT) && !json.isNull(KEY_TOKEN_ENDPOINT)
                ? json.getString(KEY_TOKEN_ENDPOINT) : null;
        return new AuthServiceConfiguration(Uri.parse(json.getString(KEY_AUTHORIZATION_ENDPOINT)),
                token == null ? null : Uri.parse(token));
    }
}
