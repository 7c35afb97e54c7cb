// Stands in for AppCompat's MenuPopupHelper: holds the popup of one menu.
package menu;

public class MenuItemProvider {
    private final ListMenuPopup popup;

    public MenuItemProvider(ListMenuPopup popup) {
        this.popup = popup;
    }

    public ListMenuPopup getPopup() {
        return popup;
    }
}
