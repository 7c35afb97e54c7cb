// Stands in for AppCompat's DropDownListView: the list inside a menu popup, which takes forwarded touches.
package widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MenuListView extends ListView {
    private View pressedChild;

    public MenuListView(Context context) {
        super(context);
    }

    /**
     * Takes one event of a gesture forwarded from another view (in this list's coordinates): the
     * item under the pointer is pressed, and clicked when the pointer is lifted over it. Returns
     * false when the gesture was cancelled, or lifted over no item.
     */
    public boolean onForwardedEvent(MotionEvent event, int activePointerId) {
        boolean handled = true;
        boolean clearPressed = false;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                handled = action != MotionEvent.ACTION_UP;
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    handled = false;
                    break;
                }
                int x = (int) event.getX(index);
                int y = (int) event.getY(index);
                int position = pointToPosition(x, y);
                if (position == INVALID_POSITION) {
                    clearPressed = true;
                    break;
                }
                View child = getChildAt(position - getFirstVisiblePosition());
                setPressedChild(child);
                handled = true;
                if (action == MotionEvent.ACTION_UP) {
                    performItemClick(child, position, getItemIdAtPosition(position));
                }
                break;
            default:
                break;
        }
        if (!handled || clearPressed) {
            setPressedChild(null);
        }
        return handled;
    }

    private void setPressedChild(View child) {
        if (pressedChild != null && pressedChild != child) {
            pressedChild.setPressed(false);
        }
        pressedChild = child;
        if (child != null) {
            child.setPressed(true);
        }
    }
}
