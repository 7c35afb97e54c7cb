/*
 * Robolectric tests of library parts on a bare Activity. Generated camera frames go through both
 * QR reader views and their QrDecodeTask to a listener. The tests also check how
 * ActionMenuItemForwardingListener finds and opens the popup of an action item's sub-menu or of
 * the overflow button, and what text WaiterHolder gives. JUnit makes a new instance for each test,
 * so each test gets its own activity.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.FRAME_SIZE;
import static testsupport.AppTest.qrFrame;
import static testsupport.AppTest.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.view.menu.ActionMenuItemView;

import app.coroutine.WaiterHolder;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import menu.ActionMenuItemForwardingListener;
import menu.ListMenuPopup;
import menu.MenuItemProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import widget.ActionMenuPresenterCallback;
import widget.MenuListView;
import widget.MenuPopupHelper;
import widget.MenuPopupHolder;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * The text encoded in the QR frame. The listener must report exactly this text.
     */
    private static final String CODE = "EVT-2024-0117";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Hands a frame without a code, then one with it, to a reader whose preview runs; returns what its listener got. */
    private static List<String> read(QRCodeReaderView reader) throws Exception {
        List<String> texts = new ArrayList<>();
        // onPreviewFrame returns false while the preview is stopped or no listener is set, so both
        // are arranged first.
        reader.cameraManager.startPreview();
        reader.setOnQRCodeReadListener((text, points) -> texts.add(text));
        byte[] code = qrFrame(CODE);
        // An all-light frame holds no code. It is still taken (true) because no decode task runs
        // yet.
        assertTrue(reader.onPreviewFrame(qrFrame(null), FRAME_SIZE, FRAME_SIZE));
        // a new frame is taken only once the blank one's task has finished
        waitFor("the blank frame", () -> reader.onPreviewFrame(code, FRAME_SIZE, FRAME_SIZE));
        // The listener list must end up with one entry, so the blank frame must report nothing.
        waitFor("the code", () -> !texts.isEmpty());
        return texts;
    }

    @Test
    public void bothReaderViewsDecodeAFrameThroughQrDecodeTask() throws Exception {
        assertEquals(Arrays.asList(CODE), read(new QRCodeReaderView(activity, null)));
        // The front-camera view makes its decode task through its own override of newDecodeTask.
        assertEquals(Arrays.asList(CODE), read(new com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView(activity, null)));
    }

    /**
     * The anchor is added to the shown layout before a popup with a MenuListView is built around
     * it.
     */
    private ListMenuPopup popup(FrameLayout root, android.view.View anchor) {
        root.addView(anchor);
        return new ListMenuPopup(anchor, new MenuListView(activity));
    }

    @Test
    public void actionItemForwardsToItsSubMenuPopupOnlyWhenOneShows() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        MenuPopupHelper presenter = new MenuPopupHelper();
        ActionMenuItemView item = new ActionMenuItemView(activity);
        ListMenuPopup subMenu = popup(root, item);
        // The item comes from a real sub-menu, so hasSubMenu() is true for it.
        item.itemData = new PopupMenu(activity, item).getMenu().addSubMenu("More").getItem();
        // Invoking the item shows the sub-menu popup and counts as handled only for this item.
        item.itemInvoker = (MenuItem invoked) -> {
            subMenu.show();
            return invoked == item.itemData;
        };
        ActionMenuItemForwardingListener listener = new ActionMenuItemForwardingListener(item);
        // Without a popup callback, forwarding cannot find a popup and does not start.
        assertFalse(listener.onForwardingStarted());
        item.popupCallback = new ActionMenuPresenterCallback(presenter);
        assertNull(listener.getPopup());
        // The presenter has no action-button popup yet, so there is still nothing to forward to.
        assertFalse(listener.onForwardingStarted());
        presenter.actionButtonPopup = new MenuItemProvider(subMenu);
        // The popup is dismissed so that the following start has to open it through the invoker.
        subMenu.dismiss();
        assertTrue(listener.onForwardingStarted());
        assertSame(subMenu, listener.getPopup());
    }

    @Test
    public void overflowButtonOpensItsMenuAndHidesItUnlessAnOpenIsPending() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        MenuPopupHelper presenter = new MenuPopupHelper();
        MenuPopupHolder overflowButton = new MenuPopupHolder(activity, presenter);
        ListMenuPopup overflow = popup(root, overflowButton);
        // The overflow button is both the view that is touched and the source of its own popup.
        ActionMenuItemForwardingListener listener = new ActionMenuItemForwardingListener(overflowButton, overflowButton);
        assertNull(listener.getPopup());
        presenter.overflowPopup = new MenuItemProvider(overflow);
        assertTrue(listener.onForwardingStarted());
        // Right after the start the open is still pending (posted, not run), so stopping is
        // refused and the menu stays.
        assertFalse(listener.onForwardingStopped());
        // Idling the main looper runs the posted open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overflow.isShowing());
        assertSame(overflow, listener.getPopup());
        // With the menu showing and no open pending, stopping succeeds and hides it.
        assertTrue(listener.onForwardingStopped());
        assertFalse(overflow.isShowing());
    }

    @Test
    public void waiterHolderNamesItsWaiter() {
        // The holder's text wraps the waiter's own toString in WaiterEB(...).
        assertEquals("WaiterEB(send-waiter)", new WaiterHolder(new kotlinx.coroutines.Waiter() {
            // Left empty because only toString is used here.
            @Override
            public void invokeOnCancellation(kotlinx.coroutines.internal.Segment<?> segment, int index) {
            }

            @Override
            public String toString() {
                return "send-waiter";
            }
        }).toString());
    }
}
