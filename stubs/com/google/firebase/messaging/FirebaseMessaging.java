// Stands in for Firebase Messaging's FirebaseMessaging (token side only); the token is made on the device.
package com.google.firebase.messaging;

import android.content.Context;

import androidx.fragment.app.e0_2;

import appcontext.AppContextProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class FirebaseMessaging {
    /** The token store of the current instance; null until getInstance is first called. */
    public static e0_2 k;

    private static FirebaseMessaging instance;
    private static ExecutorService initExecutor;

    public final Context context;
    /** Runs the token work off the main thread. */
    public final Executor f;

    private FirebaseMessaging(Context context, Executor executor) {
        this.context = context;
        this.f = executor;
    }

    /** The instance for this app; a new one when the application has changed. */
    public static synchronized FirebaseMessaging getInstance(AppContextProvider app) {
        Context context = app.getApplicationContext();
        if (instance == null || instance.context != context) {
            instance = new FirebaseMessaging(context, executor());
            k = new e0_2(context);
        }
        return instance;
    }

    /** The registration token of this app, made on the first call. Blocks on storage. */
    public String blockingGetToken() {
        e0_2 store;
        synchronized (FirebaseMessaging.class) {
            store = (k != null && k.context == context) ? k : new e0_2(context);
        }
        return store.getOrCreateToken();
    }

    private static Executor executor() {
        if (initExecutor == null) {
            initExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "Firebase-Messaging-Init");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return initExecutor;
    }
}
