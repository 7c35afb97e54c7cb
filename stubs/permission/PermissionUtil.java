// Stands in for AndroidX ActivityCompat's permission calls (camera rationale, request); hands on to android.app.Activity.
package permission;

import android.Manifest;
import android.app.Activity;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    /** Whether the activity should explain why it needs the camera before asking again. */
    public static boolean shouldShowRationale(Activity activity) {
        return activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
    }

    /** Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
