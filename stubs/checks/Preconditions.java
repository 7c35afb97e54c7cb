// Stands in for AppAuth's argument checks (net.openid.appauth.Preconditions).
package checks;

import android.text.TextUtils;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static String checkNotEmpty(String str, Object errorMessage) {
        checkNotNull(str, errorMessage);
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return str;
    }

    public static String checkNullOrNotEmpty(String str, Object errorMessage) {
        if (str != null) {
            checkNotEmpty(str, errorMessage);
        }
        return str;
    }
}
