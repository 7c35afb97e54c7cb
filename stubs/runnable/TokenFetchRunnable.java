// Stands in for the messaging library's token-fetch job (getToken's runnable); the token is made on the device.
package runnable;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.TaskCompletionSource;

/**
 * Gets this app's registration token and completes the source with it, or with the failure. The
 * int names the job in the library and is not used here.
 */
public final class TokenFetchRunnable implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskCompletionSource<String> source;

    public TokenFetchRunnable(FirebaseMessaging messaging, int kind, TaskCompletionSource<String> source) {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        String token;
        try {
            token = messaging.blockingGetToken();
        } catch (RuntimeException e) {
            source.setException(e);
            return;
        }
        source.setResult(token);
    }
}
