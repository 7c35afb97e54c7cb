// Stands in for AndroidX NotificationCompat.BigTextStyle.
package compat;

public class BigTextStyle {
    /** Text shown when the notification is expanded. */
    public CharSequence bigText;

    public BigTextStyle() {
    }
}
