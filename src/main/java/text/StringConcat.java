package text;

/** String concatenation helper. */
public final class StringConcat {
    private StringConcat() {}

    /** A builder holding first then second, to append more to. */
    public static StringBuilder concat(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
