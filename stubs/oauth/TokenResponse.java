// Stands in for AppAuth's TokenResponse.
package oauth;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TokenResponse {

    static final Set<String> BUILT_IN_PARAMS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "token_type", "access_token", "expires_at", "expires_in", "id_token", "refresh_token", "scope")));

    public final TokenRequest request;
    public final String tokenType;
    public final String accessToken;
    /** Expiry of the access token in milliseconds since the epoch, or null. */
    public final Long accessTokenExpirationTime;
    public final String idToken;
    public final String refreshToken;
    public final String scope;
    public final Map<String, String> additionalParameters;

    public TokenResponse(TokenRequest request, String tokenType, String accessToken, Long accessTokenExpirationTime,
            String idToken, String refreshToken, String scope, Map<String, String> additionalParameters) {
        this.request = request;
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
        this.scope = scope;
        this.additionalParameters = additionalParameters == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(additionalParameters));
    }

    /** Reads a token endpoint answer; token_type is mandatory. */
    public static TokenResponse fromJson(TokenRequest request, JSONObject json, long nowMillis) throws JSONException {
        if (!json.has("token_type") || json.isNull("token_type")) {
            throw new JSONException("token_type is missing from the token response");
        }
        // When both expires_at and expires_in are present, expires_at wins here, while AppAuth
        // sets expires_at first and then lets expires_in overwrite it.
        Long expiresAt = null;
        if (json.has("expires_at") && !json.isNull("expires_at")) {
            expiresAt = json.getLong("expires_at");
        } else if (json.has("expires_in") && !json.isNull("expires_in")) {
            expiresAt = nowMillis + json.getLong("expires_in") * 1000L;
        }
        Map<String, String> extra = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!BUILT_IN_PARAMS.contains(key) && !json.isNull(key)) {
                extra.put(key, json.get(key).toString());
            }
        }
        return new TokenResponse(request,
                json.getString("token_type"),
                AuthorizationRequest.getStringIfDefined(json, "access_token"),
                expiresAt,
                AuthorizationRequest.getStringIfDefined(json, "id_token"),
                AuthorizationRequest.getStringIfDefined(json, "refresh_token"),
                AuthorizationRequest.getStringIfDefined(json, "scope"),
                extra);
    }
}
