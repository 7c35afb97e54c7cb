// Stands in for AppAuth's token request task (AuthorizationService's code exchange: form POST, JSON answer, ID token checks).
package oauth;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import connection.DefaultConnectionBuilder;
import logging.Logger;

public class TokenRequestTask extends AsyncTask<Void, Void, TokenResponse> {

    private static final long ID_TOKEN_ISSUED_AT_LEEWAY_SECONDS = TimeUnit.MINUTES.toSeconds(10);

    private final TokenRequest request;
    private final ClientSecretBasic clientAuthentication;
    private final DefaultConnectionBuilder connectionBuilder;
    private final TokenCallback callback;
    private final boolean skipIssuerHttpsCheck;

    private AuthException error;

    public TokenRequestTask(TokenRequest request, ClientSecretBasic clientAuthentication, DefaultConnectionBuilder connectionBuilder,
            TokenCallback callback, Boolean skipIssuerHttpsCheck) {
        this.request = request;
        this.clientAuthentication = clientAuthentication;
        this.connectionBuilder = connectionBuilder != null ? connectionBuilder : DefaultConnectionBuilder.INSTANCE;
        this.callback = callback;
        this.skipIssuerHttpsCheck = skipIssuerHttpsCheck != null && skipIssuerHttpsCheck.booleanValue();
    }

    @Override
    protected TokenResponse doInBackground(Void... voids) {
        Uri tokenEndpoint = request.configuration == null ? null : request.configuration.tokenEndpoint;
        if (tokenEndpoint == null) {
            error = AuthException.general("invalid_configuration", "no token endpoint in the service configuration", null);
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = connectionBuilder.openConnection(tokenEndpoint);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);

            Map<String, String> params = new LinkedHashMap<>(request.getRequestParameters());
            if (!params.containsKey(TokenRequest.PARAM_CLIENT_ID)) {
                params.put(TokenRequest.PARAM_CLIENT_ID, request.clientId);
            }
            if (clientAuthentication != null) {
                Map<String, String> headers = clientAuthentication.getRequestHeaders(request.clientId);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                Map<String, String> authParams = clientAuthentication.getRequestParameters(request.clientId);
                if (authParams != null) {
                    params.putAll(authParams);
                }
            }
            byte[] body = formUrlEncode(params).getBytes("UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }

            int status = conn.getResponseCode();
            String text = DiscoveryTask.readAll(status >= 200 && status < 300 ? conn.getInputStream() : conn.getErrorStream());
            // A blank body becomes an empty object here instead of failing to parse, so it ends as
            // server_error or as a missing token_type; AppAuth gives json_deserialization_error.
            JSONObject json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            if (json.has("error")) {
                error = new AuthException(AuthException.TYPE_OAUTH_TOKEN_ERROR, json.getString("error"),
                        json.optString("error_description", null), null);
                return null;
            }
            // A non-2xx answer with no error member fails here as server_error, while AppAuth goes
            // on to read that body as a token response.
            if (status < 200 || status >= 300) {
                error = AuthException.general("server_error", "token endpoint answered HTTP " + status, null);
                return null;
            }
            TokenResponse response = TokenResponse.fromJson(request, json, System.currentTimeMillis());
            if (response.idToken != null) {
                String problem = checkIdToken(response.idToken);
                if (problem != null) {
                    // Unreadable ID tokens also fall under id_token_validation_error here, while
                    // AppAuth reports them as a separate parsing error.
                    error = AuthException.general("id_token_validation_error", problem, null);
                    return null;
                }
            }
            Logger.debug("Token exchange with %s completed", tokenEndpoint);
            return response;
        } catch (IOException ex) {
            Logger.getInstance().log(Log.DEBUG, ex, "Failed to complete exchange request", new Object[0]);
            error = AuthException.general("network_error", "Network error during the token request", ex);
        } catch (JSONException ex) {
            Logger.getInstance().log(Log.DEBUG, ex, "Failed to complete exchange request", new Object[0]);
            error = AuthException.general("json_deserialization_error", "The token response could not be read", ex);
        } catch (RuntimeException ex) {
            Logger.getInstance().log(Log.DEBUG, ex, "Failed to complete exchange request", new Object[0]);
            error = AuthException.general("token_request_error", String.valueOf(ex.getMessage()), ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(TokenResponse response) {
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onTokenRequestCompleted(null, error);
        } else {
            callback.onTokenRequestCompleted(response, null);
        }
    }

    /** Checks the claims of an ID token (issuer, audience, expiry, issue time, nonce); the signature is not checked. Null when good. */
    String checkIdToken(String idToken) {
        JSONObject claims;
        try {
            String[] parts = idToken.split("\\.");
            if (parts.length < 2) {
                return "ID token is not a JWT";
            }
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            claims = new JSONObject(new String(payload, "UTF-8"));
        } catch (IllegalArgumentException | JSONException | UnsupportedEncodingException ex) {
            return "ID token cannot be read: " + ex.getMessage();
        }

        // No sub claim is required here, while AppAuth's ID token parser rejects a token without
        // one.
        String issuer = claims.optString("iss", null);
        if (issuer == null || claims.isNull("iss")) {
            return "ID token has no issuer";
        }
        JSONObject discoveryDoc = request.configuration.discoveryDoc;
        if (discoveryDoc != null) {
            String expectedIssuer = request.configuration.getIssuer();
            if (!issuer.equals(expectedIssuer)) {
                return "Issuer mismatch";
            }
            Uri issuerUri = Uri.parse(issuer);
            // Loopback hosts such as localhost pass without https here, while AppAuth requires
            // https unless skipIssuerHttpsCheck is set.
            if (!skipIssuerHttpsCheck && !"https".equals(issuerUri.getScheme()) && !isLoopback(issuerUri.getHost())) {
                return "Issuer must be an https URL";
            }
            if (issuerUri.getHost() == null || issuerUri.getHost().isEmpty()) {
                return "Issuer host can not be empty";
            }
            if (issuerUri.getFragment() != null || issuerUri.getQuery() != null) {
                return "Issuer URL should not contain query parameters or fragment components";
            }
        }

        boolean audienceOk = false;
        Object aud = claims.opt("aud");
        if (aud instanceof JSONArray) {
            JSONArray array = (JSONArray) aud;
            for (int i = 0; i < array.length(); i++) {
                if (request.clientId.equals(array.optString(i))) {
                    audienceOk = true;
                }
            }
        } else if (aud != null) {
            audienceOk = request.clientId.equals(aud.toString());
        }
        if (!audienceOk && request.clientId.equals(claims.optString("azp", null))) {
            audienceOk = true;
        }
        if (!audienceOk) {
            return "Audience mismatch";
        }

        long nowSeconds = System.currentTimeMillis() / 1000L;
        if (!claims.has("exp") || claims.optLong("exp", 0L) < nowSeconds) {
            return "ID Token expired";
        }
        if (!claims.has("iat") || Math.abs(nowSeconds - claims.optLong("iat", 0L)) > ID_TOKEN_ISSUED_AT_LEEWAY_SECONDS) {
            return "Issued at time is more than 10 minutes before or after the current time";
        }
        // The nonce is compared whenever the request has one, whatever the grant type, while
        // AppAuth compares it only for the authorization code grant.
        if (request.nonce != null && !request.nonce.equals(claims.optString("nonce", null))) {
            return "Nonce mismatch";
        }
        return null;
    }

    private static boolean isLoopback(String host) {
        if (host == null) {
            return false;
        }
        if ("localhost".equalsIgnoreCase(host)) {
            return true;
        }
        if (host.matches("[0-9.]+") || host.contains(":")) {
            try {
                return InetAddress.getByName(host).isLoopbackAddress();
            } catch (IOException ex) {
                return false;
            }
        }
        return false;
    }

    private static String formUrlEncode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
