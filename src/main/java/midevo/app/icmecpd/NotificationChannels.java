/*
 * Static helpers that build Android notification channels and set one property per call. Two
 * factories create high-importance channels with fixed ids; each setter changes one setting on the
 * channel passed in. Nothing is registered here, so callers must pass the channel to
 * NotificationManager.
 */
package midevo.app.icmecpd;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

public abstract class NotificationChannels {

    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription("channel_discription");
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel("channel", "channel_name", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    /**
     * The id is also the one the messaging service's notifications target.
     */
    public static NotificationChannel createSesameChannel() {
        return new NotificationChannel("Sesame", "Sesame", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setLightColorRed(NotificationChannel channel) {
        channel.setLightColor(Color.RED);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

}
