// Stands in for Firebase Messaging's FirebaseMessaging (token side only); the token is made on the device.
package com.google.firebase.messaging;

import android.content.Context;

import appcontext.AppContextProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class FirebaseMessaging {
    /** The token store of the current instance; null until getInstance is first called. */
    public static Store store;

    private static FirebaseMessaging instance;
    private static ExecutorService sharedExecutor;

    public final Context context;
    /** Runs the token work off the main thread. */
    public final Executor initExecutor;

    private FirebaseMessaging(Context context, Executor executor) {
        this.context = context;
        this.initExecutor = executor;
    }

    /** The instance for this app; a new one when the application has changed. */
    public static synchronized FirebaseMessaging getInstance(AppContextProvider app) {
        Context context = app.getApplicationContext();
        if (instance == null || instance.context != context) {
            instance = new FirebaseMessaging(context, executor());
            store = new Store(context);
        }
        return instance;
    }

    /** The registration token of this app, made on the first call. Blocks on storage. */
    public String blockingGetToken() {
        Store tokenStore;
        synchronized (FirebaseMessaging.class) {
            tokenStore = (store != null && store.context == context) ? store : new Store(context);
        }
        return tokenStore.getOrCreateToken();
    }

    private static Executor executor() {
        if (sharedExecutor == null) {
            sharedExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "Firebase-Messaging-Init");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sharedExecutor;
    }
}
