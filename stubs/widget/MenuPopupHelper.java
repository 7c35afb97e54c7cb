// Stands in for AppCompat's ActionMenuPresenter (its overflow and action-button popups).
package widget;

import android.os.Handler;
import android.os.Looper;

import menu.ListMenuPopup;
import menu.MenuItemProvider;

public class MenuPopupHelper {
    /** The overflow menu. */
    public MenuItemProvider overflowPopup;
    /** The sub-menu of the action item last opened. */
    public MenuItemProvider actionButtonPopup;
    /** The posted open of the overflow menu, null when none is pending. */
    public Runnable pendingOpen;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Posts an open of the overflow menu; false when there is none, or it is showing or pending. */
    public boolean showOverflowMenu() {
        if (overflowPopup == null || pendingOpen != null || isOverflowMenuShowing()) {
            return false;
        }
        final MenuItemProvider provider = overflowPopup;
        pendingOpen = new Runnable() {
            @Override
            public void run() {
                pendingOpen = null;
                ListMenuPopup popup = provider.getPopup();
                if (popup != null) {
                    popup.show();
                }
            }
        };
        handler.post(pendingOpen);
        return true;
    }

    /** Cancels a pending open, or dismisses the showing overflow menu; false when neither. */
    public boolean hideOverflowMenu() {
        if (pendingOpen != null) {
            handler.removeCallbacks(pendingOpen);
            pendingOpen = null;
            return true;
        }
        ListMenuPopup popup = overflowPopup == null ? null : overflowPopup.getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    public boolean isOverflowMenuShowing() {
        ListMenuPopup popup = overflowPopup == null ? null : overflowPopup.getPopup();
        return popup != null && popup.isShowing();
    }
}
