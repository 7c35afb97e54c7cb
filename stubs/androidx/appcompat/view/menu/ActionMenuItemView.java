// Stands in for AppCompat's ActionMenuItemView: an item shown in an action bar; a drag on an item with a sub-menu opens it.
package androidx.appcompat.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import menu.ActionMenuItemForwardingListener;
import menu.ItemPopupCallback;

public class ActionMenuItemView extends TextView {
    /** Opens a menu item (its sub-menu when it has one); returns whether it was handled. */
    public interface ItemInvoker {
        boolean invokeItem(MenuItem item);
    }

    /** Gives the popup of the item's sub-menu. */
    public ItemPopupCallback popupCallback;
    /** Opens the item. */
    public ItemInvoker itemInvoker;
    /** The item shown. */
    public MenuItem itemData;

    private ActionMenuItemForwardingListener forwardingListener;

    public ActionMenuItemView(Context context) {
        super(context);
    }

    public ActionMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemData != null && itemData.hasSubMenu()) {
            if (forwardingListener == null) {
                forwardingListener = new ActionMenuItemForwardingListener(this);
            }
            if (forwardingListener.onTouch(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
