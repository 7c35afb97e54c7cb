// Stands in for AndroidX PermissionChecker; hands on to Context.checkSelfPermission.
package permcheck;

import android.content.Context;

public final class PermissionChecker {
    private PermissionChecker() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
