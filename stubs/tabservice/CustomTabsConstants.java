// Stands in for the custom tabs service interface's default-implementation code holder.
package tabservice;

public final class CustomTabsConstants {

    /** Code the caller reads when the remote side does not know a transaction; nothing else depends on it. */
    public static final int fallbackCode = 0;

    private CustomTabsConstants() {
    }
}
