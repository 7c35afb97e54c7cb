// Stands in for the messaging library's token store; the token is made and kept on the device.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Keeps the registration token of this app in its own preferences file, so it stays the same
 * for the app until its data is cleared. The first request makes a random one.
 */
public final class Store {
    static final String PREFERENCES = "firebase_messaging_token_store";
    static final String KEY_TOKEN = "token";
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Context context;

    public Store(Context context) {
        this.context = context;
    }

    /** The kept token, made and stored first if there is none. */
    public synchronized String getOrCreateToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null || token.isEmpty()) {
            token = random(22) + ":APA91b" + random(134);
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static String random(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHABET[RANDOM.nextInt(ALPHABET.length)]);
        }
        return builder.toString();
    }
}
