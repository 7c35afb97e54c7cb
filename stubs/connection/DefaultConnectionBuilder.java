// Stands in for AppAuth's default connection builder (net.openid.appauth.connectivity.DefaultConnectionBuilder).
package connection;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public final class DefaultConnectionBuilder {

    public static final DefaultConnectionBuilder INSTANCE = new DefaultConnectionBuilder();

    private static final int CONNECTION_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);
    private static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

    private DefaultConnectionBuilder() {
    }

    /** Opens a connection for an http or https URI; redirects are not followed. */
    public HttpURLConnection openConnection(Uri uri) throws IOException {
        if (uri == null) {
            // A null URI throws IllegalArgumentException in this stub, unlike AppAuth, which
            // throws NullPointerException.
            throw new IllegalArgumentException("url must not be null");
        }
        String scheme = uri.getScheme();
        // This stub also accepts plain http and ignores case, unlike AppAuth, which permits only
        // the https scheme.
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            throw new IllegalArgumentException("only http and https connections are supported: " + uri);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        conn.setConnectTimeout(CONNECTION_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setInstanceFollowRedirects(false);
        return conn;
    }
}
