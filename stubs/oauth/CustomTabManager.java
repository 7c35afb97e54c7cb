// Stands in for AppAuth's custom tab manager (net.openid.appauth.browser.CustomTabManager).
package oauth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import logging.Logger;
import tabclient.CustomTabsClient;
import tabservice.CustomTabsServiceProxy;

public class CustomTabManager {

    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    /** The bound custom tabs client; stays null when no custom tabs browser is bound. */
    public final AtomicReference<CustomTabsClient> client = new AtomicReference<>();

    /** Counted down once the client is known (bound, or not to be bound). */
    public final CountDownLatch clientLatch = new CountDownLatch(1);

    private final Context context;

    private ServiceConnection connection;

    public CustomTabManager(Context context) {
        this.context = context;
    }

    /** Binds the custom tabs service of the browser package; with none, the client stays null and the latch is released. */
    public synchronized void bind(String browserPackage) {
        if (connection != null) {
            return;
        }
        if (browserPackage == null) {
            clientLatch.countDown();
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Logger.debug("CustomTabsService is connected");
                client.set(new CustomTabsClient(new CustomTabsServiceProxy(binder), name));
                clientLatch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.debug("CustomTabsService is disconnected");
                client.set(null);
                clientLatch.countDown();
            }
        };
        boolean bound;
        try {
            Intent intent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
            intent.setPackage(browserPackage);
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ex) {
            bound = false;
        }
        if (!bound) {
            Logger.getInstance().log(Log.INFO, null, "Unable to bind custom tabs service", new Object[0]);
            connection = null;
            clientLatch.countDown();
        }
    }

    /** Unbinds the service, if bound. */
    public synchronized void dispose() {
        if (connection == null) {
            return;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException ignored) {
        }
        connection = null;
        client.set(null);
        Logger.debug("CustomTabsService is disconnected");
    }
}
