// Stands in for the custom tabs service's binder proxy (ICustomTabsService.Stub.Proxy).
package tabservice;

import android.os.IBinder;

public class CustomTabsServiceProxy implements CustomTabsServiceBinder {

    public IBinder remote;

    public CustomTabsServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
