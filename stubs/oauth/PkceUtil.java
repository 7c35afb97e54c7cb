// Stands in for AppAuth's PKCE code verifier checks (CodeVerifierUtil).
package oauth;

import java.util.regex.Pattern;

public final class PkceUtil {

    public static final int MIN_CODE_VERIFIER_LENGTH = 43;
    public static final int MAX_CODE_VERIFIER_LENGTH = 128;

    /** Characters a code verifier may hold (RFC 7636 unreserved). */
    public static final Pattern VERIFIER_PATTERN = Pattern.compile("^[0-9a-zA-Z\\-\\.\\_\\~]{43,128}$");

    private PkceUtil() {
    }

    public static void checkCodeVerifier(String codeVerifier) {
        // A null verifier gives IllegalArgumentException here, while AppAuth calls length() on it
        // directly and so throws NullPointerException.
        if (codeVerifier == null) {
            throw new IllegalArgumentException("codeVerifier cannot be null");
        }
        if (codeVerifier.length() < MIN_CODE_VERIFIER_LENGTH) {
            throw new IllegalArgumentException("codeVerifier length is shorter than allowed by the PKCE specification");
        }
        if (codeVerifier.length() > MAX_CODE_VERIFIER_LENGTH) {
            throw new IllegalArgumentException("codeVerifier length is longer than allowed by the PKCE specification");
        }
        if (!VERIFIER_PATTERN.matcher(codeVerifier).matches()) {
            throw new IllegalArgumentException("codeVerifier string contains illegal characters");
        }
    }
}
