// Stands in for AppAuth's AuthorizationManagementActivity; it also does the browser's part: it requests the authorization URI and reads the redirect.
package net.openid.appauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;

import java.io.IOException;
import java.net.HttpURLConnection;

import connection.DefaultConnectionBuilder;
import logging.Logger;
import oauth.AuthException;
import oauth.AuthorizationRequest;
import oauth.AuthorizationResponse;

public class AuthorizationManagementActivity extends Activity {

    public static final String KEY_AUTH_INTENT = "authIntent";
    public static final String KEY_AUTH_REQUEST = "authRequest";
    public static final String KEY_AUTH_REQUEST_TYPE = "authRequestType";
    public static final String REQUEST_TYPE_AUTHORIZATION = "authorization";

    /** Redirects followed on the way to the redirect URI (a browser would follow them too). */
    private static final int MAX_REDIRECTS = 10;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // leaving before the answer (back key) gives a cancel that still carries data
        setResult(RESULT_CANCELED, errorData(AuthException.general("user_canceled", "User cancelled flow", null)));

        // In this stub, each creation reads the launch intent again and starts a new request,
        // unlike AppAuth's activity, which restores saved state and starts its flow only once.
        Intent intent = getIntent();
        final Intent authIntent = intent.getParcelableExtra(KEY_AUTH_INTENT);
        final String requestJson = intent.getStringExtra(KEY_AUTH_REQUEST);
        final String requestType = intent.getStringExtra(KEY_AUTH_REQUEST_TYPE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent data;
                int resultCode;
                try {
                    AuthorizationResponse response = authorize(authIntent, requestJson, requestType);
                    data = new Intent();
                    data.putExtra(AuthorizationResponse.EXTRA_RESPONSE, response.jsonSerializeString());
                    resultCode = RESULT_OK;
                } catch (AuthException ex) {
                    Logger.getInstance().log(Log.WARN, ex, "Authorization failed", new Object[0]);
                    data = errorData(ex);
                    resultCode = RESULT_CANCELED;
                }
                deliver(resultCode, data);
            }
        }, "authorization").start();
    }

    /** Requests the authorization URI, follows http(s) redirects until the redirect URI, and reads code and state from it. */
    static AuthorizationResponse authorize(Intent authIntent, String requestJson, String requestType) throws AuthException {
        // Only the authorization type, or none, passes in this stub, unlike AppAuth's activity,
        // which also handles end-session requests.
        if (requestType != null && !REQUEST_TYPE_AUTHORIZATION.equals(requestType)) {
            throw AuthException.general("invalid_request", "unsupported request type " + requestType, null);
        }
        if (requestJson == null) {
            throw AuthException.general("invalid_request", "no authorization request given", null);
        }
        AuthorizationRequest request;
        try {
            request = AuthorizationRequest.jsonDeserialize(requestJson);
        } catch (JSONException ex) {
            throw AuthException.general("invalid_request", "the authorization request cannot be read", ex);
        }

        // In this stub, authIntent only gives the first address to request, unlike AppAuth's
        // activity, which starts authIntent in a browser and waits for the redirect.
        Uri uri = authIntent != null && authIntent.getData() != null ? authIntent.getData() : request.toUri();
        Uri redirect = null;
        for (int i = 0; i <= MAX_REDIRECTS && redirect == null; i++) {
            Uri location = requestLocation(uri);
            if (isRedirectUri(location, request.redirectUri)) {
                redirect = location;
            } else if ("http".equalsIgnoreCase(location.getScheme()) || "https".equalsIgnoreCase(location.getScheme())) {
                uri = location;
            } else {
                throw AuthException.general("invalid_redirect", "redirected to an unexpected URI: " + location, null);
            }
        }
        if (redirect == null) {
            throw AuthException.general("invalid_redirect", "too many redirects", null);
        }

        // This stub reads only error and error_description, unlike AppAuth, which also keeps
        // error_uri and maps the error to a numbered code.
        String error = redirect.getQueryParameter("error");
        if (error != null) {
            throw new AuthException(AuthException.TYPE_OAUTH_AUTHORIZATION_ERROR, error,
                    redirect.getQueryParameter("error_description"), null);
        }
        AuthorizationResponse response = AuthorizationResponse.fromRedirectUri(request, redirect);
        if (request.state == null ? response.state != null : !request.state.equals(response.state)) {
            Logger.getInstance().log(Log.WARN, null, "State returned in authorization response (%s) does not match state from request (%s) - discarding response",
                    new Object[]{response.state, request.state});
            throw AuthException.general("state_mismatch", "the state of the response does not match the request", null);
        }
        if (response.authorizationCode == null || response.authorizationCode.isEmpty()) {
            throw AuthException.general("invalid_response", "the redirect carries no authorization code", null);
        }
        return response;
    }

    /** GETs the URI without following redirects and returns the Location of the redirect it answers with. */
    private static Uri requestLocation(Uri uri) throws AuthException {
        HttpURLConnection conn = null;
        try {
            conn = DefaultConnectionBuilder.INSTANCE.openConnection(uri);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (status < 300 || status >= 400 || location == null) {
                throw AuthException.general("invalid_response",
                        "the authorization endpoint answered HTTP " + status + " without a redirect", null);
            }
            Uri target = Uri.parse(location);
            if (target.getScheme() == null) {
                target = Uri.parse(new java.net.URL(new java.net.URL(uri.toString()), location).toString());
            }
            return target;
        } catch (IOException ex) {
            throw AuthException.general("network_error", "Network error during the authorization request", ex);
        } catch (IllegalArgumentException ex) {
            throw AuthException.general("invalid_request", String.valueOf(ex.getMessage()), ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Whether the URI is the request's redirect URI (scheme and host compared without case, path exactly). */
    private static boolean isRedirectUri(Uri uri, Uri redirectUri) {
        if (uri == null || redirectUri == null) {
            return false;
        }
        return equalsIgnoreCase(uri.getScheme(), redirectUri.getScheme())
                && equalsIgnoreCase(uri.getAuthority(), redirectUri.getAuthority())
                && equalsPath(uri.getPath(), redirectUri.getPath());
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    private static boolean equalsPath(String a, String b) {
        String x = a == null ? "" : a;
        String y = b == null ? "" : b;
        return x.equals(y);
    }

    private static Intent errorData(AuthException ex) {
        Intent data = new Intent();
        data.putExtra(AuthException.EXTRA_EXCEPTION, ex.toJsonString());
        return data;
    }

    private void deliver(final int resultCode, final Intent data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                setResult(resultCode, data);
                finish();
            }
        });
    }
}
