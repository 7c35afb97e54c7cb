// Stands in for FirebaseApp.getInstance(): the default app, i.e. the running application's context.
package appcontext;

import android.app.ActivityThread;
import android.content.Context;

public final class AppContextProvider {
    private final Context applicationContext;

    private AppContextProvider(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The default app of this process; throws IllegalStateException when no application runs. */
    public static AppContextProvider getDefaultApp() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            throw new IllegalStateException("No application is running in this process");
        }
        return new AppContextProvider(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
