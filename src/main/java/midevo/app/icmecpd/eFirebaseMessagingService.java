/*
 * Firebase messaging service that turns each incoming message into a system notification and
 * stores refreshed tokens. onMessageReceived takes type, title and body from the data payload,
 * lets the notification payload override title and body, picks the screen to open from type,
 * registers channels, builds the notification, and posts it under id count, which then increments.
 * intent, pendingIntent and count are instance state shared across messages. onNewToken saves
 * non-empty tokens as newFCMToken in MyPreferences, a different key from the FCMToken that
 * StartActivity writes.
 */
package midevo.app.icmecpd;

import compat.BigTextStyle;
import compat.NotificationBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class eFirebaseMessagingService extends FirebaseMessagingService {

    String FuncName = "";
    PendingIntent pendingIntent =null;
    /**
     * Serves as both the notification id and the pending-intent request code; it starts at 0 for
     * each service instance.
     */
    int count = 0;
    /**
     * Replaced on every message before use.
     */
    Intent intent;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){

        String title = "" ;
        String body = "" ;
        String type = "" ;

        if (remoteMessage.getData() != null) {
            // The data map is wrapped so each key can be read by name; keys other than the five
            // cases are ignored.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                switch (key) {
                    case "type":  {
                        try {
                            type = jsonObject.getString(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "eventID" :  {
                        try {
                            String eventID = jsonObject.getString(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "sectionID" :  {
                        try {
                            String sectionID = jsonObject.getString(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "title" :  {
                        try {
                            title = jsonObject.getString(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "body" :  {
                        try {
                            body = jsonObject.getString(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        // The notification payload overrides the data values; for example, data title "A" with
        // notification title "B" gives "B", and a missing notification title yields null.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        int icon = getNotificationIcon();

        // This registers the "channel" channel; the notification below is routed to "Sesame"
        // instead.
        createNotificationChannel();

        // Only "ScanWrongQRCode" opens the scan screen. Any other type opens StartActivity.
        if (type != null) {
            if (type.equals("ScanWrongQRCode")){
                Context context = this.getApplicationContext();
                intent = new Intent(context, FellowScanActivity.class);
                intent.putExtra("title", "Scan QR Code");
                intent.putExtra("leftButtonTitle","Back");
                intent.putExtra("allowBack", true);
                intent.putExtra("showAppTitle", true);
            } else {
                intent = new Intent(this, StartActivity.class);
            }
        } else {
            intent = new Intent(this, StartActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the notification's id, so each notification keeps its own intent.
        // ONE_SHOT lets the intent fire once, and IMMUTABLE stops the receiver from altering it.
        pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26 and later, so older devices skip this and rely on the
        // builder's fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel;
            mChannel = NotificationChannels.createSesameChannel();
            // Recreating a channel with an existing id updates its description, so each message
            // replaces it with the latest body.
            mChannel.setDescription(body);
            NotificationChannels.enableLights(mChannel);
            NotificationChannels.setLightColorRed(mChannel);
            NotificationChannels.enableVibration(mChannel);
            // Android reads this as alternating off and on durations in milliseconds: wait 100,
            // vibrate 200, wait 300, and so on.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }

        android.net.Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationBuilder notificationBuilder = new NotificationBuilder(this, "Seasame");
        Notification notification = notificationBuilder.notification;
        notificationBuilder.contentTitle = NotificationBuilder.limitLength(title);
        notificationBuilder.contentText = NotificationBuilder.limitLength(body);
        notification.icon = icon;
        BigTextStyle bigTextStyle = new BigTextStyle();
        bigTextStyle.bigText = NotificationBuilder.limitLength(body);
        notificationBuilder.setStyle(bigTextStyle);
        // Tapping the notification fires pendingIntent and removes the notification.
        notificationBuilder.setAutoCancel(true);
        // On API 26 and later, the channel's settings decide sound and vibration; these fields
        // matter on older versions.
        notification.sound = soundUri;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        notificationBuilder.color = Color.parseColor("#6ac5e4");
        notificationBuilder.contentIntent = pendingIntent;
        // This must equal createSesameChannel's id so the notification lands on the channel
        // registered above.
        notificationBuilder.channelId = "Sesame";
        // Priority applies only below API 26; on newer devices, the channel's high importance
        // governs.
        notificationBuilder.priority = Notification.PRIORITY_LOW;

        // Incrementing after notify gives each message a new id (0, 1, 2, ...), so a new
        // notification does not replace the previous one.
        notificationManager.notify(count, notificationBuilder.build());
        count++;
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createChannel();
            NotificationChannels.setChannelDescription(channel);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    private int getNotificationIcon(){
        int icon = AppResources.drawable.cmecpd_76_noti_icon;
        return icon;
    }

    /**
     * This is the same preferences file that StartActivity reads in onResume.
     */
    public SharedPreferences myPreferences(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return prefs;
    }

    @Override
    public void onNewToken(String token) {
        Log.d("Refreshed token", "Refreshed token: " + token);
        if (token != null && !token.equals("")) {
            SharedPreferences.Editor editor = myPreferences().edit();
            editor.putString("newFCMToken", token);
            editor.commit();
        }
    }

}
