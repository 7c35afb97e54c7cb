// Stands in for AppAuth's string-list helper (AsciiStringListUtil.iterableToString).
package oauth;

public final class AsciiStringListUtil {

    private AsciiStringListUtil() {
    }

    /** Joins the strings with single spaces ("openid profile"); null gives null. */
    public static String iterableToString(Iterable<String> strings) {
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
