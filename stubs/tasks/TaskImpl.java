// Stands in for the Tasks library's Task implementation (result plus queue of completion listeners).
package tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Completed once, by its TaskCompletionSource. Each queued listener is called once, after
 * completion, by whichever of setResult/setException or flushIfComplete runs after it was queued.
 */
public final class TaskImpl<T> extends Task<T> {
    public final Queue<OnCompleteCallRunnable<T>> listenerQueue = new ConcurrentLinkedQueue<>();

    private final Object lock = new Object();
    private volatile boolean complete;
    private T result;
    private Exception exception;

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public T getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    /** Calls every queued listener once, if the task is complete. */
    public void flushIfComplete() {
        if (!complete) {
            return;
        }
        OnCompleteCallRunnable<T> listener;
        while ((listener = listenerQueue.poll()) != null) {
            listener.onComplete(this);
        }
    }

    boolean trySetResult(T value) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            result = value;
            complete = true;
        }
        flushIfComplete();
        return true;
    }

    boolean trySetException(Exception e) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            exception = e;
            complete = true;
        }
        flushIfComplete();
        return true;
    }
}
