// Stands in for the Tasks library's main-thread executor type (TaskExecutors.MAIN_THREAD).
package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each command on the main thread by posting it to the main Looper.
 */
public final class TaskExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
