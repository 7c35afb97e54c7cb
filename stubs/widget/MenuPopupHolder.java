// Stands in for AppCompat's ActionMenuPresenter.OverflowMenuButton: the overflow button, whose drag opens the overflow menu.
package widget;

import android.content.Context;
import android.widget.ImageView;

import menu.ActionMenuItemForwardingListener;

public class MenuPopupHolder extends ImageView {
    public final MenuPopupHelper presenter;

    public MenuPopupHolder(Context context, MenuPopupHelper presenter) {
        super(context);
        this.presenter = presenter;
        setClickable(true);
        setFocusable(true);
        setOnTouchListener(new ActionMenuItemForwardingListener(this, this));
    }
}
