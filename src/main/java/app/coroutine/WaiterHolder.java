package app.coroutine;

import g3.n0_2;

/**
 * Immutable holder for one waiter; toString prints it as WaiterEB(waiter).
 */
public final class WaiterHolder
{
    public final n0_2 waiter;

    public WaiterHolder( n0_2 waiter )
    {
        this.waiter = waiter;
    }

    @Override
    public final String toString()
    {
        return "WaiterEB(" + waiter + ')';
    }
}
