// Stands in for AppAuth's internal logger (net.openid.appauth.internal.Logger).
package logging;

import android.util.Log;

import java.util.IllegalFormatException;

public final class Logger {

    private static final String TAG = "OAuth";

    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static void debug(String format, Object... args) {
        INSTANCE.log(Log.DEBUG, null, format, args);
    }

    public void log(int level, Throwable tr, String format, Object... args) {
        String message;
        try {
            message = (args == null || args.length == 0) ? format : String.format(format, args);
        } catch (IllegalFormatException ex) {
            message = format;
        }
        if (tr != null) {
            message = message + "\n" + Log.getStackTraceString(tr);
        }
        // This stub always prints, unlike AppAuth's logger, which first drops levels that
        // Log.isLoggable does not enable.
        Log.println(level, TAG, String.valueOf(message));
    }
}
