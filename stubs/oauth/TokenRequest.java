// Stands in for AppAuth's TokenRequest (the authorization code exchange).
package oauth;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TokenRequest {

    public static final String PARAM_CLIENT_ID = "client_id";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_CODE_VERIFIER = "code_verifier";
    public static final String PARAM_GRANT_TYPE = "grant_type";
    public static final String PARAM_REDIRECT_URI = "redirect_uri";
    public static final String PARAM_REFRESH_TOKEN = "refresh_token";
    public static final String PARAM_SCOPE = "scope";

    /** Parameters the request writes itself; none of them may come as an additional parameter. */
    public static final Set<String> BUILT_IN_PARAMS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            PARAM_CLIENT_ID, PARAM_CODE, PARAM_CODE_VERIFIER, PARAM_GRANT_TYPE, PARAM_REDIRECT_URI,
            PARAM_REFRESH_TOKEN, PARAM_SCOPE)));

    public final AuthServiceConfiguration configuration;
    public final String clientId;
    /** Nonce of the authorization request; an ID token in the answer must carry it. */
    public final String nonce;
    public final String grantType;
    public final Uri redirectUri;
    public final String authorizationCode;
    public final String codeVerifier;
    public final Map<String, String> additionalParameters;

    public TokenRequest(AuthServiceConfiguration configuration, String clientId, String nonce, String grantType,
            Uri redirectUri, String authorizationCode, String codeVerifier, Map<String, String> additionalParameters) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.nonce = nonce;
        this.grantType = grantType;
        this.redirectUri = redirectUri;
        this.authorizationCode = authorizationCode;
        this.codeVerifier = codeVerifier;
        this.additionalParameters = additionalParameters == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(additionalParameters));
    }

    /** The form parameters of the request (client authentication is added by the task). */
    public Map<String, String> getRequestParameters() {
        // Only grant_type, redirect_uri, code, code_verifier and the additional parameters are
        // written; refresh_token and scope have no field. AppAuth also sends a refresh token and
        // scope when set, and its builder rejects an additional parameter in BUILT_IN_PARAMS,
        // whereas here putAll lets one overwrite a built-in value.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(PARAM_GRANT_TYPE, grantType);
        if (redirectUri != null) {
            params.put(PARAM_REDIRECT_URI, redirectUri.toString());
        }
        if (authorizationCode != null) {
            params.put(PARAM_CODE, authorizationCode);
        }
        if (codeVerifier != null) {
            params.put(PARAM_CODE_VERIFIER, codeVerifier);
        }
        params.putAll(additionalParameters);
        return params;
    }
}
