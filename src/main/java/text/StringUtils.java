package text;

/** String helpers. */
public final class StringUtils {
    private StringUtils() {}

    /** A builder holding first then second, to append more to. */
    public static StringBuilder joinToBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
