// Stands in for AppCompat's ForwardingListener: hands a touch stream from a source view on to a popup's list.
package widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import menu.PopupMenuItem;

/**
 * Set as the touch listener of a source view. A drag that leaves the source (by more than the
 * touch slop), or a long press on it, starts forwarding: onForwardingStarted is asked, the
 * source's own touch stream is cancelled, and the rest of the gesture goes to the list of the
 * popup that getPopup returns, until the gesture ends or the list stops taking it and
 * onForwardingStopped agrees.
 */
public abstract class ForwardingListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    private final View src;
    private final float scaledTouchSlop;
    private final int tapTimeout;
    private final int longPressTimeout;
    private final int[] location = new int[2];

    private Runnable disallowIntercept;
    private Runnable triggerLongPress;
    private boolean forwarding;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public ForwardingListener(View src) {
        this.src = src;
        src.addOnAttachStateChangeListener(this);
        scaledTouchSlop = ViewConfiguration.get(src.getContext()).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    /** The popup to forward to, or null when there is none. */
    public abstract PopupMenuItem getPopup();

    /** Shows the popup if it is not showing. Returns whether forwarding should start. */
    public boolean onForwardingStarted() {
        PopupMenuItem popup = getPopup();
        if (popup != null && !popup.isShowing()) {
            popup.show();
        }
        return true;
    }

    /** Dismisses the popup if it is showing. Returns whether forwarding should stop. */
    public boolean onForwardingStopped() {
        PopupMenuItem popup = getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean wasForwarding = forwarding;
        boolean nowForwarding;
        if (wasForwarding) {
            nowForwarding = onTouchForwarded(event) || !onForwardingStopped();
        } else {
            nowForwarding = onTouchObserved(event) && onForwardingStarted();
            if (nowForwarding) {
                cancelSourceStream();
            }
        }
        forwarding = nowForwarding;
        return nowForwarding || wasForwarding;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        forwarding = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        clearCallbacks();
    }

    /** Watches the source's own stream; true once a drag has left the source. */
    private boolean onTouchObserved(MotionEvent event) {
        if (!src.isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                if (disallowIntercept == null) {
                    disallowIntercept = new Runnable() {
                        @Override
                        public void run() {
                            ViewParent parent = src.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    };
                }
                src.postDelayed(disallowIntercept, tapTimeout);
                if (triggerLongPress == null) {
                    triggerLongPress = new Runnable() {
                        @Override
                        public void run() {
                            onLongPress();
                        }
                    };
                }
                src.postDelayed(triggerLongPress, longPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                if (index >= 0) {
                    float x = event.getX(index);
                    float y = event.getY(index);
                    if (!pointInSource(x, y)) {
                        clearCallbacks();
                        ViewParent parent = src.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                clearCallbacks();
                break;
            default:
                break;
        }
        return false;
    }

    private void onLongPress() {
        clearCallbacks();
        // A disabled source, or one with its own long-press handling, keeps the long press.
        if (!src.isEnabled() || src.isLongClickable()) {
            return;
        }
        if (!onForwardingStarted()) {
            return;
        }
        ViewParent parent = src.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        cancelSourceStream();
        forwarding = true;
    }

    /** Hands the event to the popup's list; false when it could not take it or the gesture ended. */
    private boolean onTouchForwarded(MotionEvent event) {
        PopupMenuItem popup = getPopup();
        if (popup == null || !popup.isShowing()) {
            return false;
        }
        MenuListView dst = popup.getListView();
        if (dst == null || !dst.isShown()) {
            return false;
        }
        MotionEvent dstEvent = MotionEvent.obtainNoHistory(event);
        src.getLocationOnScreen(location);
        dstEvent.offsetLocation(location[0], location[1]);
        dst.getLocationOnScreen(location);
        dstEvent.offsetLocation(-location[0], -location[1]);
        boolean handled = dst.onForwardedEvent(dstEvent, activePointerId);
        dstEvent.recycle();
        int action = event.getActionMasked();
        boolean gestureGoesOn = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return handled && gestureGoesOn;
    }

    private boolean pointInSource(float x, float y) {
        return x >= -scaledTouchSlop && y >= -scaledTouchSlop
                && x < (src.getRight() - src.getLeft()) + scaledTouchSlop
                && y < (src.getBottom() - src.getTop()) + scaledTouchSlop;
    }

    private void cancelSourceStream() {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        src.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void clearCallbacks() {
        if (triggerLongPress != null) {
            src.removeCallbacks(triggerLongPress);
        }
        if (disallowIntercept != null) {
            src.removeCallbacks(disallowIntercept);
        }
    }
}
