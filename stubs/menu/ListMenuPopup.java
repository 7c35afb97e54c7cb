// Stands in for AppCompat's menu popup (StandardMenuPopup over a ListPopupWindow): a list shown in a PopupWindow below an anchor.
package menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import widget.MenuListView;

public class ListMenuPopup implements PopupMenuItem {
    private final View anchor;
    private final MenuListView listView;
    private PopupWindow window;

    public ListMenuPopup(View anchor, MenuListView listView) {
        this.anchor = anchor;
        this.listView = listView;
    }

    @Override
    public void show() {
        if (window == null) {
            window = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        if (!window.isShowing()) {
            window.showAsDropDown(anchor);
        }
    }

    @Override
    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    @Override
    public MenuListView getListView() {
        return listView;
    }

    /** Whether the popup is showing. */
    @Override
    public boolean isShowing() {
        return window != null && window.isShowing();
    }
}
