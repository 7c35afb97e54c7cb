// Stands in for AppAuth's string-list helper (AsciiStringListUtil.iterableToString).
package com.google.android.gms.internal.measurement;

public final class g2_2 {

    private g2_2() {
    }

    /** Joins the strings with single spaces ("openid profile"); null gives null. */
    public static String u(Iterable<String> strings) {
        if (strings == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
