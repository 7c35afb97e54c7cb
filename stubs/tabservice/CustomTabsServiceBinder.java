// Stands in for the custom tabs service interface (android.support.customtabs.ICustomTabsService).
package tabservice;

import android.os.IInterface;

public interface CustomTabsServiceBinder extends IInterface {

    String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";
}
