// Stands in for the Tasks library's completion-listener wrapper (listener plus the executor it runs on).
package tasks;

import java.util.concurrent.Executor;

public final class OnCompleteCallRunnable<T> {
    private final Executor executor;
    private final OnCompleteListener<T> listener;

    public OnCompleteCallRunnable(Executor executor, OnCompleteListener<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /** Calls the listener with the completed task on the executor. */
    public void onComplete(final Task<T> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
