package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTest.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.view.menu.ActionMenuItemView;

import app.coroutine.WaiterHolder;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
    private static final int SIZE = 240;
    private static final String CODE = "EVT-2024-0117";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A preview frame holding a QR code drawn by zxing's encoder: 0 dark, 255 light. */
    private static byte[] frame(String text) throws Exception {
        byte[] luminance = new byte[SIZE * SIZE];
        Arrays.fill(luminance, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    luminance[y * SIZE + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return luminance;
    }

    /** Hands a frame without a code, then one with it, to a reader whose preview runs; returns what its listener got. */
    private static List<String> read(CameraManager camera, Frames reader) throws Exception {
        List<String> texts = new ArrayList<>();
        camera.d();
        reader.listen((text, points) -> texts.add(text));
        byte[] blank = frame(null);
        byte[] code = frame(CODE);
        assertTrue(reader.hand(blank));
        // a new frame is taken only once the blank one's task has finished
        waitFor("the blank frame", () -> reader.hand(code));
        waitFor("the code", () -> !texts.isEmpty());
        return texts;
    }

    private interface Frames {
        void listen(OnQrCodeReadListener listener);

        boolean hand(byte[] frame);
    }

    @Test
    public void bothReaderViewsDecodeAFrameThroughQrDecodeTask() throws Exception {
        com.dlazaro66.qrcodereaderview.QRCodeReaderView back = new com.dlazaro66.qrcodereaderview.QRCodeReaderView(activity, null);
        assertEquals(Arrays.asList(CODE), read(back.t, new Frames() {
            public void listen(OnQrCodeReadListener listener) {
                back.setOnQRCodeReadListener(listener);
            }

            public boolean hand(byte[] frame) {
                return back.onPreviewFrame(frame, SIZE, SIZE);
            }
        }));
        com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView front = new com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView(activity, null);
        assertEquals(Arrays.asList(CODE), read(front.t, new Frames() {
            public void listen(OnQrCodeReadListener listener) {
                front.setOnQRCodeReadListener(listener);
            }

            public boolean hand(byte[] frame) {
                return front.onPreviewFrame(frame, SIZE, SIZE);
            }
        }));
    }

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
        item.w = new PopupMenu(activity, item).getMenu().addSubMenu("More").getItem();
        item.z = (MenuItem invoked) -> {
            subMenu.show();
            return invoked == item.w;
        };
        ActionMenuItemForwardingListener listener = new ActionMenuItemForwardingListener(item);
        assertFalse(listener.onForwardingStarted());
        item.B = new ActionMenuPresenterCallback(presenter);
        assertNull(listener.getPopup());
        assertFalse(listener.onForwardingStarted());
        presenter.actionButtonPopup = new MenuItemProvider(subMenu);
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
        ActionMenuItemForwardingListener listener = new ActionMenuItemForwardingListener(overflowButton, overflowButton);
        assertNull(listener.getPopup());
        presenter.overflowPopup = new MenuItemProvider(overflow);
        assertTrue(listener.onForwardingStarted());
        assertFalse(listener.onForwardingStopped());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overflow.isEnabled());
        assertSame(overflow, listener.getPopup());
        assertTrue(listener.onForwardingStopped());
        assertFalse(overflow.isEnabled());
    }

    @Test
    public void waiterHolderNamesItsWaiter() {
        assertEquals("WaiterEB(send-waiter)", new WaiterHolder(new g3.n0_2() {
            @Override
            public String toString() {
                return "send-waiter";
            }
        }).toString());
    }
}
