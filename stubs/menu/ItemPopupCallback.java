// Stands in for AppCompat's ActionMenuItemView.PopupCallback: gives an action item the popup of its sub-menu.
package menu;

public abstract class ItemPopupCallback {
    /** The popup of the item's sub-menu, or null. */
    public abstract PopupMenuItem getPopup();
}
