// Stand-in for the academy's sign-in service (OpenID Connect): discovery, authorization, token and userInfo endpoints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInData.Fellow;

/**
 * The sign-in part of the stand-in. One client is registered (the app's values). The
 * authorization endpoint signs in without a page: the fellow whose e-mail equals login_hint, else
 * the first fellow marked "sso". Codes are single-use and bound to client, redirect URI, PKCE
 * challenge (S256) and nonce; tokens last an hour.
 */
public final class SignInService {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String REDIRECT_URI = "midevo.app.iCMECPD://portal.example/aws_login.aspx";
    static final long LIFETIME_SECONDS = 3600;

    /** What a code, access token or refresh token stands for. */
    public static final class Grant {
        public final int regId;
        public final String redirectUri;
        public final String challenge;
        public final String nonce;
        public final String scope;
        public final long expiresAt;

        Grant(int regId, String redirectUri, String challenge, String nonce, String scope, long expiresAt) {
            this.regId = regId;
            this.redirectUri = redirectUri;
            this.challenge = challenge;
            this.nonce = nonce;
            this.scope = scope;
            this.expiresAt = expiresAt;
        }
    }

    /** Issued codes and tokens, public so tests can see or revoke them. */
    public final Map<String, Grant> codes = new LinkedHashMap<>();
    public final Map<String, Grant> accessTokens = new LinkedHashMap<>();
    public final Map<String, Grant> refreshTokens = new LinkedHashMap<>();

    private final StandInData data;
    private final SecureRandom random = new SecureRandom();
    private String base;

    SignInService(StandInData data) {
        this.data = data;
    }

    void setBase(String base) {
        this.base = base;
    }

    String issuer() {
        return base + "/oidc";
    }

    StandInServer.Reply discovery() {
        JsonObject doc = new JsonObject();
        doc.addProperty("issuer", issuer());
        doc.addProperty("authorization_endpoint", issuer() + "/authorize");
        doc.addProperty("token_endpoint", issuer() + "/token");
        doc.addProperty("userinfo_endpoint", base + "/oauth2/userInfo");
        doc.addProperty("jwks_uri", issuer() + "/jwks.json");
        doc.add("response_types_supported", array("code"));
        doc.add("subject_types_supported", array("public"));
        // Only "none" is offered as the ID token signing algorithm, and jwks below serves an empty
        // key set. An OpenID Connect provider must list RS256 here and publish the keys it signs
        // ID tokens with.
        doc.add("id_token_signing_alg_values_supported", array("none"));
        doc.add("scopes_supported", array("openid", "profile", "email"));
        doc.add("grant_types_supported", array("authorization_code", "refresh_token"));
        doc.add("token_endpoint_auth_methods_supported", array("client_secret_basic", "client_secret_post"));
        doc.add("code_challenge_methods_supported", array("S256"));
        return StandInServer.Reply.json(200, doc.toString());
    }

    StandInServer.Reply jwks() {
        JsonObject doc = new JsonObject();
        doc.add("keys", new JsonArray());
        return StandInServer.Reply.json(200, doc.toString());
    }

    StandInServer.Reply authorize(String query) {
        Map<String, String> q = form(query);
        String redirect = q.get("redirect_uri");
        if (!CLIENT_ID.equals(q.get("client_id")) || !sameRedirect(redirect)) {
            return StandInServer.Reply.text(400, "unknown client or redirect_uri");
        }
        String state = q.get("state");
        if (!"code".equals(q.get("response_type"))) {
            return redirect(redirect, "error", "unsupported_response_type", state);
        }
        String challenge = q.get("code_challenge");
        if (challenge == null || challenge.isEmpty() || !"S256".equals(q.get("code_challenge_method"))) {
            return redirect(redirect, "error", "invalid_request", state);
        }
        Fellow fellow = null;
        String hint = q.get("login_hint");
        if (hint != null && !hint.isEmpty()) {
            fellow = data.fellowByEmail(hint);
        }
        if (fellow == null) {
            for (Fellow f : data.fellows) {
                if (f.sso) {
                    fellow = f;
                    break;
                }
            }
        }
        if (fellow == null) {
            return redirect(redirect, "error", "access_denied", state);
        }
        String code = token();
        synchronized (this) {
            codes.put(code, new Grant(fellow.regId, redirect, challenge, q.get("nonce"), q.get("scope"), now() + 600));
        }
        return redirect(redirect, "code", code, state);
    }

    synchronized StandInServer.Reply token(String authorization, String body) {
        Map<String, String> f = form(body);
        String clientId = f.get("client_id");
        String secret = f.get("client_secret");
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
            int colon = pair.indexOf(':');
            if (colon >= 0) {
                clientId = decode(pair.substring(0, colon));
                secret = decode(pair.substring(colon + 1));
            }
        }
        if (!CLIENT_ID.equals(clientId) || !CLIENT_SECRET.equals(secret)) {
            return error(401, "invalid_client");
        }
        String grantType = f.get("grant_type");
        Grant grant;
        if ("authorization_code".equals(grantType)) {
            grant = codes.remove(String.valueOf(f.get("code")));
            if (grant == null || grant.expiresAt < now() || !grant.redirectUri.equals(f.get("redirect_uri"))
                    || !grant.challenge.equals(s256(f.get("code_verifier")))) {
                return error(400, "invalid_grant");
            }
        } else if ("refresh_token".equals(grantType)) {
            grant = refreshTokens.get(String.valueOf(f.get("refresh_token")));
            if (grant == null) {
                return error(400, "invalid_grant");
            }
        } else {
            return error(400, "unsupported_grant_type");
        }
        Fellow fellow = data.fellowByRegId(grant.regId);
        if (fellow == null) {
            return error(400, "invalid_grant");
        }
        long expires = now() + LIFETIME_SECONDS;
        Grant issued = new Grant(grant.regId, grant.redirectUri, grant.challenge,
                "authorization_code".equals(grantType) ? grant.nonce : null, grant.scope, expires);
        String accessToken = token();
        accessTokens.put(accessToken, issued);
        JsonObject reply = new JsonObject();
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("access_token", accessToken);
        reply.addProperty("expires_in", LIFETIME_SECONDS);
        if ("authorization_code".equals(grantType)) {
            String refresh = token();
            refreshTokens.put(refresh, issued);
            reply.addProperty("refresh_token", refresh);
        }
        reply.addProperty("id_token", idToken(fellow, issued));
        return StandInServer.Reply.json(200, reply.toString());
    }

    synchronized StandInServer.Reply userInfo(String authorization) {
        String token = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                ? authorization.substring(7).trim() : "";
        Grant grant = accessTokens.get(token);
        Fellow fellow = grant == null || grant.expiresAt < now() ? null : data.fellowByRegId(grant.regId);
        if (fellow == null) {
            return error(401, "invalid_token");
        }
        JsonObject info = new JsonObject();
        info.addProperty("sub", subject(fellow));
        info.addProperty("email", fellow.email);
        info.addProperty("email_verified", true);
        info.addProperty("username", fellow.email);
        return StandInServer.Reply.json(200, info.toString());
    }

    /** An unsigned JWT (alg none, empty signature) with the claims the app checks (iss, aud, exp, iat, nonce). */
    private String idToken(Fellow fellow, Grant grant) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", issuer());
        claims.addProperty("sub", subject(fellow));
        claims.addProperty("aud", CLIENT_ID);
        claims.addProperty("exp", grant.expiresAt);
        claims.addProperty("iat", now());
        claims.addProperty("token_use", "id");
        claims.addProperty("email", fellow.email);
        if (grant.nonce != null) {
            claims.addProperty("nonce", grant.nonce);
        }
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static String subject(Fellow fellow) {
        return "sso-" + fellow.regId;
    }

    /** The registered redirect URI; scheme and host compare without case (browsers may lower-case them). */
    private static boolean sameRedirect(String redirect) {
        if (redirect == null) {
            return false;
        }
        try {
            URI a = new URI(redirect);
            URI b = new URI(REDIRECT_URI);
            return b.getScheme().equalsIgnoreCase(a.getScheme()) && b.getHost().equalsIgnoreCase(a.getHost())
                    && b.getPath().equals(a.getPath());
        } catch (Exception e) {
            return false;
        }
    }

    private static StandInServer.Reply redirect(String redirectUri, String key, String value, String state) {
        StringBuilder location = new StringBuilder(redirectUri);
        location.append(redirectUri.contains("?") ? '&' : '?').append(key).append('=').append(encode(value));
        if (state != null) {
            location.append("&state=").append(encode(state));
        }
        return StandInServer.Reply.redirect(location.toString());
    }

    private static StandInServer.Reply error(int status, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        return StandInServer.Reply.json(status, reply.toString());
    }

    static String s256(String verifier) {
        if (verifier == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    static Map<String, String> form(String text) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!key.isEmpty() && !result.containsKey(key)) {
                result.put(key, value);
            }
        }
        return result;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
