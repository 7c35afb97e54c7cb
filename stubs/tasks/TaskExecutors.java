// Stands in for the Tasks library's TaskExecutors.
package tasks;

import executor.TaskExecutor;

public final class TaskExecutors {
    /** Posts to the main Looper. */
    public static final TaskExecutor MAIN_THREAD = new TaskExecutor();

    private TaskExecutors() {
    }
}
