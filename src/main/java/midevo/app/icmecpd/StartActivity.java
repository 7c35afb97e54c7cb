/*
 * Launch screen. On create, it clears the SuspendedFollow preference and starts an asynchronous
 * FCM token fetch whose successful, non-empty result is saved as FCMToken. On each resume, it
 * routes to the next screen from stored state and finishes itself: terms not agreed goes to first
 * launch, a current registrant to the fellow view, no user to mode selection, and otherwise to the
 * organizer view. The token callback runs on the main thread and may complete after routing has
 * already begun.
 */
package midevo.app.icmecpd;

import runnable.TokenFetchRunnable;

import appcontext.AppContextProvider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.OnCompleteCallRunnable;
import tasks.OnCompleteListener;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;
import tasks.TaskImpl;

import model.FellowAccount;
import model.UserAccount;

public class StartActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences.Editor editor = myPreferences().edit();
        editor.remove("SuspendedFollow");
        // commit writes synchronously, so the key is gone before the token fetch or routing reads
        // preferences.
        editor.commit();
        fetchFCMTokenAndSave();
    }

    private void fetchFCMTokenAndSave(){
        FirebaseMessaging firebaseMessaging;
        // Getting the instance while holding the class lock keeps concurrent callers from racing
        // on it.
        synchronized (FirebaseMessaging.class) {
            firebaseMessaging = FirebaseMessaging.getInstance(AppContextProvider.getDefaultApp());
        }
        // fetch the token on the messaging executor
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        TokenFetchRunnable tokenFetchRunnable = new TokenFetchRunnable(firebaseMessaging, 7, taskCompletionSource);
        // The fetch runs on the messaging executor; its result reaches the listener through
        // tokenTask, the task of the same completion source.
        firebaseMessaging.initExecutor.execute(tokenFetchRunnable);
        TaskImpl tokenTask = taskCompletionSource.task;
        OnCompleteListener<String> onCompleteListener = new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure, the previously stored FCMToken, if any, stays as it was.
                if (!task.isSuccessful()) {
                    Log.w("FCMTokenFailedMsg", "Fetching FCM registration token failed",  task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                if (token != null && !token.equals("")) {
                    SharedPreferences.Editor editor = myPreferences().edit();
                    editor.putString("FCMToken", token);
                    editor.commit();
                }

                // Log the token
                Log.d("FCMTokenSuccessMsg", token);
            }
        };
        // deliver the result on the main thread
        OnCompleteCallRunnable completeCallRunnable = new OnCompleteCallRunnable(TaskExecutors.MAIN_THREAD, onCompleteListener);
        // The listener is queued before flushIfComplete is called, so a task that already finished
        // during execute still delivers to it.
        tokenTask.listenerQueue.add(completeCallRunnable);
        tokenTask.flushIfComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // check for agreeing for terms and condition
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // The default false means a fresh install, with no stored agreement, always takes the
        // first-launch branch.
        boolean showFirstLaunch = !sharedPreferences.getBoolean("AgreedTermsAndCondition", false);
        Intent intent = null;
        Context context = this.getApplicationContext();
        if (showFirstLaunch) {
            // show the first launch page for agreeing for terms and condition
            intent = new Intent(context, FirstLaunchActivity.class);
            intent.putExtra("allowBack", false);
        } else {
            // The registrant is checked first, so when both a registrant and a user exist, the
            // fellow screen wins.
            FellowAccount currentRegistrant = currentRegistrant();
            if (currentRegistrant != null) {
                intent =  new Intent(context, FellowContentActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("allowBack", false);
                intent.putExtra("showAppTitle", true);
            } else {
                UserAccount currentUser = currentUser();
                if (currentUser == null) {
                    // show select mode view
                    intent = new Intent(context, SelectModeActivity.class);
                    intent.putExtra("title", "Select Mode");
                    intent.putExtra("allowBack", false);
                } else {
                    // show organizer content view
                    intent = new Intent(context, OrganizerContentActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("allowBack", false);
                    intent.putExtra("showAppTitle", true);
                }
            }
        }

        // go to next activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Finishing removes this screen, so Back from the next one does not return here to route
        // again.
        finish();
    }

}
