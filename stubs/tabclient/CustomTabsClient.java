// Stands in for androidx.browser's CustomTabsClient (a bound custom tabs service).
package tabclient;

import android.content.ComponentName;

import tabservice.CustomTabsServiceBinder;

public class CustomTabsClient {

    public CustomTabsServiceBinder service;

    public ComponentName componentName;

    public CustomTabsClient(CustomTabsServiceBinder service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }
}
