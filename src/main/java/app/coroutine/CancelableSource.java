/*
 * Contract for a source that takes a cancellation cause and hands out a WaiterIterator.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;

public interface CancelableSource
{
    void cancel( CancellationException cause );

    WaiterIterator iterator();
}
