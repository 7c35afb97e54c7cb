// Stands in for AppAuth's AuthorizationResponse (the code returned to the redirect URI, with its request).
package oauth;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AuthorizationResponse {

    /** Extra name under which the authorization activity returns the response JSON. */
    public static final String EXTRA_RESPONSE = "net.openid.appauth.AuthorizationResponse";

    public static final String KEY_REQUEST = "request";
    public static final String KEY_STATE = "state";
    public static final String KEY_AUTHORIZATION_CODE = "code";
    public static final String KEY_ADDITIONAL_PARAMETERS = "additional_parameters";

    /** Redirect parameters the response reads itself. */
    public static final Set<String> BUILT_IN_PARAMS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "token_type", "state", "code", "access_token", "expires_in", "id_token", "scope")));

    public final AuthorizationRequest request;

    public final String state;

    public final String authorizationCode;

    /** Redirect parameters other than the built-in ones. */
    public final Map<String, String> additionalParameters;

    public AuthorizationResponse(AuthorizationRequest request, String state, String authorizationCode,
            Map<String, String> additionalParameters) {
        if (request == null) {
            throw new NullPointerException("authorization request cannot be null");
        }
        this.request = request;
        this.state = state;
        this.authorizationCode = authorizationCode;
        this.additionalParameters = additionalParameters == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(additionalParameters));
    }

    /** Reads the response from the redirect URI (redirect_uri?code=...&state=...). */
    public static AuthorizationResponse fromRedirectUri(AuthorizationRequest request, Uri redirect) {
        Map<String, String> extra = new LinkedHashMap<>();
        for (String name : redirect.getQueryParameterNames()) {
            if (!BUILT_IN_PARAMS.contains(name)) {
                extra.put(name, redirect.getQueryParameter(name));
            }
        }
        // Only state and code are stored. The other built-in names are left out of the extra map
        // and so are dropped, unlike AppAuth, whose response keeps token type, access token,
        // expiry, ID token and scope in fields of their own.
        return new AuthorizationResponse(request, redirect.getQueryParameter("state"),
                redirect.getQueryParameter("code"), extra);
    }

    public JSONObject jsonSerialize() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_REQUEST, request.jsonSerialize());
            AuthorizationRequest.putIfNotNull(json, KEY_STATE, state);
            AuthorizationRequest.putIfNotNull(json, KEY_AUTHORIZATION_CODE, authorizationCode);
            json.put(KEY_ADDITIONAL_PARAMETERS, new JSONObject(additionalParameters));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        return json;
    }

    public String jsonSerializeString() {
        return jsonSerialize().toString();
    }

    public static AuthorizationResponse jsonDeserialize(String jsonStr) throws JSONException {
        if (jsonStr == null) {
            throw new NullPointerException("json string cannot be null");
        }
        return jsonDeserialize(new JSONObject(jsonStr));
    }

    public static AuthorizationResponse jsonDeserialize(JSONObject json) throws JSONException {
        if (!json.has(KEY_REQUEST)) {
            throw new JSONException("authorization request not found in JSON");
        }
        return new AuthorizationResponse(
                AuthorizationRequest.jsonDeserialize(json.getJSONObject(KEY_REQUEST)),
                AuthorizationRequest.getStringIfDefined(json, KEY_STATE),
                AuthorizationRequest.getStringIfDefined(json, KEY_AUTHORIZATION_CODE),
                AuthorizationRequest.stringMap(json.optJSONObject(KEY_ADDITIONAL_PARAMETERS)));
    }
}
