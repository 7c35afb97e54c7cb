package app.coroutine;

/**
 * Iterator handed out by a {@link CancelableSource}. No caller steps through it yet, so it has no
 * members.
 */
public interface WaiterIterator
{
}
