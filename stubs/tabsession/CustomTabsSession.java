// Stands in for androidx.browser's CustomTabsSession.
package tabsession;

import android.app.PendingIntent;
import android.content.ComponentName;

import tabclient.CustomTabsCallbackStub;
import tabservice.CustomTabsServiceBinder;

public class CustomTabsSession {

    public CustomTabsServiceBinder service;

    public CustomTabsCallbackStub callback;

    public ComponentName componentName;

    public PendingIntent sessionId;

    public CustomTabsSession(CustomTabsServiceBinder service, CustomTabsCallbackStub callback, ComponentName componentName) {
        this.service = service;
        this.callback = callback;
        this.componentName = componentName;
        // Unlike androidx.browser, whose constructor also takes the session's PendingIntent id,
        // this stub has no such argument and always leaves the id null.
        this.sessionId = null;
    }
}
