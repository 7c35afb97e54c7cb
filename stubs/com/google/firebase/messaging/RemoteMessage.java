// Stands in for Firebase Messaging's RemoteMessage: a data map and an optional notification (title, body).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A message with the given data keys and, when title or body is not null, a notification. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    /**
     * A message read from the extras of a messaging intent: "gcm.notification.title" and
     * "gcm.notification.body" make the notification, keys starting "google." or "gcm." and
     * "from", "message_type", "collapse_key" are left out of the data.
     */
    public RemoteMessage(Bundle extras) {
        Map<String, String> values = new HashMap<>();
        String title = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (key.equals("gcm.notification.title") || key.equals("gcm.n.title")) {
                    title = value == null ? null : value.toString();
                } else if (key.equals("gcm.notification.body") || key.equals("gcm.n.body")) {
                    body = value == null ? null : value.toString();
                } else if (!key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type")
                        && !key.equals("collapse_key") && value instanceof String) {
                    values.put(key, (String) value);
                }
            }
        }
        this.data = values;
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    /** The data keys and values; never null. */
    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
