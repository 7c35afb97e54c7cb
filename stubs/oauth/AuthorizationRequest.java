// Stands in for AppAuth's AuthorizationRequest (an OpenID Connect authorization code request).
package oauth;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AuthorizationRequest {

    public static final String PARAM_CLIENT_ID = "client_id";
    public static final String PARAM_CODE_CHALLENGE = "code_challenge";
    public static final String PARAM_CODE_CHALLENGE_METHOD = "code_challenge_method";
    public static final String PARAM_DISPLAY = "display";
    public static final String PARAM_LOGIN_HINT = "login_hint";
    public static final String PARAM_PROMPT = "prompt";
    public static final String PARAM_UI_LOCALES = "ui_locales";
    public static final String PARAM_REDIRECT_URI = "redirect_uri";
    public static final String PARAM_RESPONSE_MODE = "response_mode";
    public static final String PARAM_RESPONSE_TYPE = "response_type";
    public static final String PARAM_SCOPE = "scope";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_NONCE = "nonce";
    public static final String PARAM_CLAIMS = "claims";
    public static final String PARAM_CLAIMS_LOCALES = "claims_locales";

    /** Parameters the request writes itself; none of them may come as an additional parameter. */
    public static final Set<String> BUILT_IN_PARAMS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            PARAM_CLIENT_ID, PARAM_CODE_CHALLENGE, PARAM_CODE_CHALLENGE_METHOD, PARAM_DISPLAY, PARAM_LOGIN_HINT,
            PARAM_PROMPT, PARAM_UI_LOCALES, PARAM_REDIRECT_URI, PARAM_RESPONSE_MODE, PARAM_RESPONSE_TYPE,
            PARAM_SCOPE, PARAM_STATE, PARAM_NONCE, PARAM_CLAIMS, PARAM_CLAIMS_LOCALES)));

    static final String KEY_CONFIGURATION = "configuration";
    static final String KEY_CLIENT_ID = "clientId";
    static final String KEY_RESPONSE_TYPE = "responseType";
    static final String KEY_REDIRECT_URI = "redirectUri";
    static final String KEY_DISPLAY = "display";
    static final String KEY_LOGIN_HINT = "login_hint";
    static final String KEY_PROMPT = "prompt";
    static final String KEY_UI_LOCALES = "ui_locales";
    static final String KEY_SCOPE = "scope";
    static final String KEY_STATE = "state";
    static final String KEY_NONCE = "nonce";
    static final String KEY_CODE_VERIFIER = "codeVerifier";
    static final String KEY_CODE_VERIFIER_CHALLENGE = "codeVerifierChallenge";
    static final String KEY_CODE_VERIFIER_CHALLENGE_METHOD = "codeVerifierChallengeMethod";
    static final String KEY_RESPONSE_MODE = "responseMode";
    static final String KEY_CLAIMS = "claims";
    static final String KEY_CLAIMS_LOCALES = "claimsLocales";
    static final String KEY_ADDITIONAL_PARAMETERS = "additionalParameters";

    public final AuthServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String display;
    public final String loginHint;
    public final String prompt;
    public final String uiLocales;
    public final String scope;
    public final String state;
    public final String nonce;
    public final String codeVerifier;
    public final String codeVerifierChallenge;
    public final String codeVerifierChallengeMethod;
    public final String responseMode;
    public final JSONObject claims;
    public final String claimsLocales;
    public final Map<String, String> additionalParameters;

    /**
     * The constructor takes every argument as given and checks none, unlike AppAuth, whose request
     * is made by a builder that rejects an empty client id, checks the code verifier and throws
     * IllegalArgumentException for an additional parameter named in BUILT_IN_PARAMS. Here such a
     * parameter is kept, and toUri appends it again after the built-in one.
     */
    public AuthorizationRequest(AuthServiceConfiguration configuration, String clientId, String responseType,
            Uri redirectUri, String display, String loginHint, String prompt, String uiLocales, String scope,
            String state, String nonce, String codeVerifier, String codeVerifierChallenge,
            String codeVerifierChallengeMethod, String responseMode, JSONObject claims, String claimsLocales,
            Map<String, String> additionalParameters) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
        this.display = display;
        this.loginHint = loginHint;
        this.prompt = prompt;
        this.uiLocales = uiLocales;
        this.scope = scope;
        this.state = state;
        this.nonce = nonce;
        this.codeVerifier = codeVerifier;
        this.codeVerifierChallenge = codeVerifierChallenge;
        this.codeVerifierChallengeMethod = codeVerifierChallengeMethod;
        this.responseMode = responseMode;
        this.claims = claims;
        this.claimsLocales = claimsLocales;
        this.additionalParameters = additionalParameters == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(additionalParameters));
    }

    /** The authorization endpoint with this request's query parameters. */
    public Uri toUri() {
        Uri.Builder b = configuration.authorizationEndpoint.buildUpon();
        b.appendQueryParameter(PARAM_CLIENT_ID, clientId);
        b.appendQueryParameter(PARAM_RESPONSE_TYPE, responseType);
        b.appendQueryParameter(PARAM_REDIRECT_URI, redirectUri.toString());
        appendIfNotNull(b, PARAM_DISPLAY, display);
        appendIfNotNull(b, PARAM_LOGIN_HINT, loginHint);
        appendIfNotNull(b, PARAM_PROMPT, prompt);
        appendIfNotNull(b, PARAM_UI_LOCALES, uiLocales);
        appendIfNotNull(b, PARAM_SCOPE, scope);
        appendIfNotNull(b, PARAM_STATE, state);
        appendIfNotNull(b, PARAM_NONCE, nonce);
        if (codeVerifier != null) {
            b.appendQueryParameter(PARAM_CODE_CHALLENGE, codeVerifierChallenge);
            b.appendQueryParameter(PARAM_CODE_CHALLENGE_METHOD, codeVerifierChallengeMethod);
        }
        appendIfNotNull(b, PARAM_RESPONSE_MODE, responseMode);
        if (claims != null) {
            b.appendQueryParameter(PARAM_CLAIMS, claims.toString());
        }
        appendIfNotNull(b, PARAM_CLAIMS_LOCALES, claimsLocales);
        for (Map.Entry<String, String> entry : additionalParameters.entrySet()) {
            b.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return b.build();
    }

    private static void appendIfNotNull(Uri.Builder b, String name, String value) {
        if (value != null) {
            b.appendQueryParameter(name, value);
        }
    }

    public JSONObject jsonSerialize() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_CONFIGURATION, configuration.toJson());
            json.put(KEY_CLIENT_ID, clientId);
            json.put(KEY_RESPONSE_TYPE, responseType);
            json.put(KEY_REDIRECT_URI, redirectUri.toString());
            putIfNotNull(json, KEY_DISPLAY, display);
            putIfNotNull(json, KEY_LOGIN_HINT, loginHint);
            putIfNotNull(json, KEY_PROMPT, prompt);
            putIfNotNull(json, KEY_UI_LOCALES, uiLocales);
            putIfNotNull(json, KEY_SCOPE, scope);
            putIfNotNull(json, KEY_STATE, state);
            putIfNotNull(json, KEY_NONCE, nonce);
            putIfNotNull(json, KEY_CODE_VERIFIER, codeVerifier);
            putIfNotNull(json, KEY_CODE_VERIFIER_CHALLENGE, codeVerifierChallenge);
            putIfNotNull(json, KEY_CODE_VERIFIER_CHALLENGE_METHOD, codeVerifierChallengeMethod);
            putIfNotNull(json, KEY_RESPONSE_MODE, responseMode);
            if (claims != null) {
                json.put(KEY_CLAIMS, claims);
            }
            putIfNotNull(json, KEY_CLAIMS_LOCALES, claimsLocales);
            json.put(KEY_ADDITIONAL_PARAMETERS, new JSONObject(additionalParameters));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        return json;
    }

    /** This request as a JSON string; {@link #jsonDeserialize(String)} reads it back. */
    public String jsonSerializeString() {
        return jsonSerialize().toString();
    }

    public static AuthorizationRequest jsonDeserialize(String jsonStr) throws JSONException {
        if (jsonStr == null) {
            throw new NullPointerException("json string cannot be null");
        }
        return jsonDeserialize(new JSONObject(jsonStr));
    }

    public static AuthorizationRequest jsonDeserialize(JSONObject json) throws JSONException {
        if (json == null) {
            throw new NullPointerException("json cannot be null");
        }
        return new AuthorizationRequest(
                AuthServiceConfiguration.fromJson(json.getJSONObject(KEY_CONFIGURATION)),
                json.getString(KEY_CLIENT_ID),
                json.getString(KEY_RESPONSE_TYPE),
                Uri.parse(json.getString(KEY_REDIRECT_URI)),
                getStringIfDefined(json, KEY_DISPLAY),
                getStringIfDefined(json, KEY_LOGIN_HINT),
                getStringIfDefined(json, KEY_PROMPT),
                getStringIfDefined(json, KEY_UI_LOCALES),
                getStringIfDefined(json, KEY_SCOPE),
                getStringIfDefined(json, KEY_STATE),
                getStringIfDefined(json, KEY_NONCE),
                getStringIfDefined(json, KEY_CODE_VERIFIER),
                getStringIfDefined(json, KEY_CODE_VERIFIER_CHALLENGE),
                getStringIfDefined(json, KEY_CODE_VERIFIER_CHALLENGE_METHOD),
                getStringIfDefined(json, KEY_RESPONSE_MODE),
                json.has(KEY_CLAIMS) && !json.isNull(KEY_CLAIMS) ? json.getJSONObject(KEY_CLAIMS) : null,
                getStringIfDefined(json, KEY_CLAIMS_LOCALES),
                stringMap(json.optJSONObject(KEY_ADDITIONAL_PARAMETERS)));
    }

    static void putIfNotNull(JSONObject json, String key, String value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

    static String getStringIfDefined(JSONObject json, String key) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.getString(key);
    }

    static Map<String, String> stringMap(JSONObject json) throws JSONException {
        Map<String, String> map = new LinkedHashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
}
