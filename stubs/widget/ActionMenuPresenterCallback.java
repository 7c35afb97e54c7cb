// Stands in for AppCompat's ActionMenuPresenter.ActionMenuPopupCallback.
package widget;

import menu.ItemPopupCallback;
import menu.PopupMenuItem;

public class ActionMenuPresenterCallback extends ItemPopupCallback {
    public final MenuPopupHelper presenter;

    public ActionMenuPresenterCallback(MenuPopupHelper presenter) {
        this.presenter = presenter;
    }

    @Override
    public PopupMenuItem getPopup() {
        if (presenter.actionButtonPopup == null) {
            return null;
        }
        return presenter.actionButtonPopup.getPopup();
    }
}
