/*
 * Popup contract that getPopup returns: show, dismiss, visibility, list view.
 */
package menu;

import widget.MenuListView;

public interface PopupMenuItem {
    void dismiss();

    MenuListView getListView();

    boolean isShowing();

    void show();
}
