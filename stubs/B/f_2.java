// Stands in for AndroidX ContextCompat.checkSelfPermission; hands on to Context.checkSelfPermission.
package B;

import android.content.Context;

public final class f_2 {
    private f_2() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkSelfPermission(permission);
    }
}
