// Stands in for AppAuth's AuthorizationService.TokenResponseCallback.
package oauth;

public interface TokenCallback {

    /** Called on the UI thread with (response, null) or (null, error). */
    void onTokenRequestCompleted(TokenResponse response, AuthException ex);
}
