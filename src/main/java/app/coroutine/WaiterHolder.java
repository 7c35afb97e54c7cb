/*
 * Wraps a single kotlinx Waiter in a final field, and toString prints it inside a WaiterEB(...)
 * label.
 */
package app.coroutine;

import kotlinx.coroutines.Waiter;

public final class WaiterHolder
{
    public final Waiter waiter;

    public WaiterHolder( Waiter waiter )
    {
        this.waiter = waiter;
    }

    @Override
    public final String toString()
    {
        return "WaiterEB(" + waiter + ')';
    }
}
