/*
 * Callbacks for transforming a value, testing an error for cancellation and handling a coroutine
 * result.
 */
package app.coroutine;

public interface ResultHandler
{
    Object transform( Object value );

    boolean isCancellation( Throwable error );

    Object onResult( kotlin.coroutines.Continuation coro, Object error );
}
