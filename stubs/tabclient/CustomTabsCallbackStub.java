// Stands in for androidx.browser's custom tabs callback binder (ICustomTabsCallback.Stub); every callback is ignored.
package tabclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class CustomTabsCallbackStub extends Binder implements IInterface {

    public static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsCallback";

    public CustomTabsCallbackStub() {
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
            if (reply != null) {
                reply.writeNoException();
                // a call that expects a value (a Bundle) gets null
                reply.writeInt(0);
            }
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
