// Stands in for the Tasks library's Task: the result of a piece of work that completes later.
package tasks;

public abstract class Task<T> {
    public abstract boolean isComplete();

    /** True when the work completed with a result. */
    public abstract boolean isSuccessful();

    /** The failure, or null. */
    public abstract Exception getException();

    /**
     * The result. Throws IllegalStateException before completion and a RuntimeException holding
     * the failure when the work failed.
     */
    public abstract T getResult();
}
