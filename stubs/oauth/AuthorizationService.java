// Stands in for AppAuth's AuthorizationService (browser choice, custom tab binding, client configuration).
package oauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import browser.BrowserInfo;
import connection.DefaultConnectionBuilder;
import logging.Logger;

public class AuthorizationService {

    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    /** How the service reaches the sign-in server. */
    public static class ClientConfiguration {

        public DefaultConnectionBuilder connectionBuilder = DefaultConnectionBuilder.INSTANCE;

        public Boolean skipIssuerHttpsCheck = Boolean.FALSE;
    }

    public final Context context;

    public final ClientConfiguration clientConfiguration;

    public final CustomTabManager customTabManager;

    /** The browser for the authorization page: one with custom tabs if any, else the first browser, else none (null package). */
    public final BrowserInfo browser;

    public AuthorizationService(Context context) {
        this.context = context;
        this.clientConfiguration = new ClientConfiguration();
        this.customTabManager = new CustomTabManager(context);
        this.browser = selectBrowser(context);
        if (browser.useCustomTab.booleanValue()) {
            customTabManager.bind(browser.packageName);
        } else {
            customTabManager.bind(null);
        }
    }

    private static BrowserInfo selectBrowser(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> browsers = new ArrayList<>();
        if (pm != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo defaultInfo = pm.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (defaultInfo != null && defaultInfo.activityInfo != null
                    && !"android".equals(defaultInfo.activityInfo.packageName)) {
                browsers.add(defaultInfo.activityInfo.packageName);
            }
            List<ResolveInfo> all = pm.queryIntentActivities(browserIntent, 0);
            if (all != null) {
                for (ResolveInfo info : all) {
                    if (info.activityInfo != null && !browsers.contains(info.activityInfo.packageName)) {
                        browsers.add(info.activityInfo.packageName);
                    }
                }
            }
            for (String packageName : browsers) {
                Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
                serviceIntent.setPackage(packageName);
                List<ResolveInfo> services = pm.queryIntentServices(serviceIntent, 0);
                if (services != null && !services.isEmpty()) {
                    return new BrowserInfo(packageName, Boolean.TRUE);
                }
            }
        }
        if (!browsers.isEmpty()) {
            return new BrowserInfo(browsers.get(0), Boolean.FALSE);
        }
        Logger.debug("No browser found; the authorization activity answers for it");
        // With no browser this stub still returns a descriptor, with a null package. AppAuth's
        // browser selector gives null, and its service then throws ActivityNotFoundException when
        // asked to start an authorization request.
        return new BrowserInfo(null, Boolean.FALSE);
    }

    /** Unbinds the custom tabs service. */
    public void dispose() {
        customTabManager.dispose();
    }
}
