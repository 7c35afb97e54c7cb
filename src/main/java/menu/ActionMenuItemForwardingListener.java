/*
 * Touch forwarding for action-bar menus, in one of two modes fixed by the constructor. Mode 0
 * wraps an ActionMenuItemView and forwards a drag into that item's action-button popup; mode 1
 * wraps a MenuPopupHolder and opens and closes the presenter's overflow menu. getPopup finds the
 * popup for the current mode through the presenter, onForwardingStarted invokes or opens it, and
 * onForwardingStopped closes the overflow menu unless an open is still pending. Each branch casts
 * target, so target's runtime type must match the mode.
 */
package menu;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

import widget.ActionMenuPresenterCallback;
import widget.ForwardingListener;
import widget.MenuPopupHelper;
import widget.MenuPopupHolder;

public final class ActionMenuItemForwardingListener extends ForwardingListener {
    /**
     * 0 selects the action-item branches and 1 the overflow branches; any other value falls into
     * the overflow branch of getPopup and onForwardingStarted.
     */
    public final int mode;
    /**
     * The object the mode's branches cast and read; in mode 1 this is the holder, not the view
     * given to the superclass.
     */
    public final View target;

    public ActionMenuItemForwardingListener(ActionMenuItemView view) {
        super(view);
        this.mode = 0;
        this.target = view;
    }

    @Override
    public final PopupMenuItem getPopup() {
        switch (this.mode) {
            case 0:
                // Either link in this chain may be null, and then the result is null with no popup
                // shown.
                ItemPopupCallback popupCallback = ((ActionMenuItemView) this.target).popupCallback;
                ListMenuPopup popup = null;
                if (popupCallback != null) {
                    MenuItemProvider popupProvider = ((ActionMenuPresenterCallback) popupCallback).presenter.actionButtonPopup;
                    if (popupProvider != null) {
                        popup = popupProvider.getPopup();
                    }
                }
                return popup;
            default:
                // Reached in mode 1; returns null while the presenter has no overflow popup.
                MenuItemProvider overflowPopup = ((MenuPopupHolder) this.target).presenter.overflowPopup;
                if (overflowPopup == null) {
                    return null;
                }
                return overflowPopup.getPopup();
        }
    }

    @Override
    public final boolean onForwardingStarted() {
        switch(mode) {
            case 0:
                ActionMenuItemView itemView = (ActionMenuItemView)target;
                boolean started;
                // Forwarding starts only if the item is invoked and its popup is present and
                // showing. The item can be invoked even when false is returned.
                if (itemView.itemInvoker != null && itemView.itemInvoker.invokeItem(itemView.itemData)) {
                    PopupMenuItem popupItem = getPopup();
                    if (popupItem != null && popupItem.isShowing()) {
                        started = true;
                    } else {
                        started = false;
                    }
                } else {
                    started = false;
                }

                return started;
            default:
                ((MenuPopupHolder)target).presenter.showOverflowMenu();
                return true;
        }
    }

    @Override
    public boolean onForwardingStopped() {
        boolean stopped;
        switch(mode) {
            case 1:
                MenuPopupHelper presenter = ((MenuPopupHolder)target).presenter;
                // While an open is still queued, the menu is left alone and false is returned, so
                // a stop does not cancel a menu that is about to appear.
                if (presenter.pendingOpen != null) {
                    stopped = false;
                } else {
                    presenter.hideOverflowMenu();
                    stopped = true;
                }

                return stopped;
            default:
                // Mode 0 keeps the base class's stop handling.
                return super.onForwardingStopped();
        }
    }
    /**
     * The touch source passed to the superclass and the holder whose presenter is used can be
     * different objects.
     */
    public ActionMenuItemForwardingListener(MenuPopupHolder holder, View view) {
        super(view);
        mode = 1;
        target = holder;
    }

}
