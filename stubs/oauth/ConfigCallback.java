// Stands in for AppAuth's AuthorizationServiceConfiguration.RetrieveConfigurationCallback.
package oauth;

public interface ConfigCallback {

    /** Called on the UI thread with (configuration, null) or (null, error). */
    void onFetchConfigurationCompleted(AuthServiceConfiguration serviceConfiguration, AuthException ex);
}
