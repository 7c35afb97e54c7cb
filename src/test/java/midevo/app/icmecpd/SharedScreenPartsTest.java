/*
 * Robolectric tests that drive screens and services shared across the app through their entry
 * points and check what they show or record. The browser test opens BrowserActivity twice: once
 * with a URL and cookie clearing, once with a POST body that leaves cookies alone. It reads the
 * results through RecordingWebView, which @Config installs for every test here. The push tests
 * start eFirebaseMessagingService with messaging intents and inspect the posted notifications, the
 * channel and the saved token. The remaining tests check a text field's action modes, a title bar
 * set from extras, back handling and a custom view's context, using open(), context() and prefs()
 * inherited from AppTest.
 */
package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import testsupport.AppTest;
import ui.widget.BaseConstraintView;

/**
 * Registers RecordingWebView for every test here, so each WebView an activity creates gets it as
 * its shadow and Shadow.extract returns it with its recorded fields.
 */
@Config(shadows = SharedScreenPartsTest.RecordingWebView.class)
public class SharedScreenPartsTest extends AppTest {
    /**
     * Ends in a query string so the test can make a second page by appending "&p=2"; it is also
     * the key the cookie is set and read under.
     */
    private static final String EVENT_PAGE = "https://www.portal.example/webservice/event_calendar_view_details.aspx?SectionId=7";
    /**
     * Opened only with a POST body, so it should show up in postedUrl and never as a loaded URL.
     */
    private static final String PROFILE_PAGE = "https://www.portal.example/webservice/MobileProfile.aspx";

    /** Keeps the POST and stop calls, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Set only by postUrl; stays null for a screen that only loads by URL.
         */
        String postedUrl;
        byte[] postedBody;
        /**
         * Counts stopLoading calls on this one WebView; it starts at zero for each new shadow.
         */
        int stops;

        /**
         * Records the call without loading anything, so a POST never changes the shadow's last
         * loaded URL.
         */
        @Implementation
        protected void postUrl(String url, byte[] body) {
            postedUrl = url;
            postedBody = body;
        }

        @Implementation
        protected void stopLoading() {
            stops++;
        }
    }

    @Test
    public void browserLoadsItsPageAndMovesThroughHistory() {
        // Seeds a cookie so the clearCookies extra has something to remove; the assertNull that
        // follows proves it was removed.
        CookieManager.getInstance().setCookie(EVENT_PAGE, "session=1");
        // as FellowAttendanceDetailActivity.btnViewEventDetail_Click sends it
        BrowserActivity screen = open(BrowserActivity.class, new Intent().putExtra("title", "View Event Details")
                .putExtra("leftButtonTitle", "Back").putExtra("URL", EVENT_PAGE).putExtra("clearCookies", true));
        WebView page = screen.findViewById(R.id.webView1);
        RecordingWebView web = Shadow.extract(page);
        assertEquals(EVENT_PAGE, web.getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(EVENT_PAGE));

        // With an empty history, both buttons show a toast instead of navigating.
        assertToast(screen, R.id.btnBack, "Sorry.You cannot go back in current page.");
        assertToast(screen, R.id.btnNext, "Sorry.You cannot go forward in current page.");
        // Returning true means the client loads the link itself in this WebView, so the last
        // loaded URL moves to the &p=2 page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, EVENT_PAGE + "&p=2"));
        assertEquals(EVENT_PAGE + "&p=2", web.getLastLoadedUrl());
        // Builds a two-entry history with the &p=2 page current, so one step back and one step
        // forward are both possible.
        web.pushEntryToHistory(EVENT_PAGE);
        web.pushEntryToHistory(EVENT_PAGE + "&p=2");
        // Takes the toast count now, so the later check proves back and forward moved without
        // raising a new toast.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btnBack).performClick();
        assertEquals(EVENT_PAGE, page.getUrl());
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(EVENT_PAGE + "&p=2", page.getUrl());
        assertEquals(toasts, ShadowToast.shownToastCount());
        screen.findViewById(R.id.btnRefresh).performClick();
        screen.findViewById(R.id.btnStop).performClick();
        // Each button was clicked once, so one reload and one stop are expected; the stop count
        // comes from the shadow override.
        assertEquals(1, web.getReloadInvocations());
        assertEquals(1, web.stops);
        screen.findViewById(R.id.leftBarButton).performClick();
        assertTrue(screen.isFinishing());

        // the profile page (FellowAttendanceRecordsActivity.ViewProfileClick) is POSTed; cookies stay
        CookieManager.getInstance().setCookie(PROFILE_PAGE, "session=2");
        // A form body with two fields; the activity must pass these exact bytes on to postUrl.
        byte[] form = "reg_id=1&t=abc".getBytes();
        BrowserActivity profile = open(BrowserActivity.class, new Intent().putExtra("URL", PROFILE_PAGE).putExtra("postData", form));
        RecordingWebView posted = Shadow.extract(profile.findViewById(R.id.webView1));
        assertEquals(PROFILE_PAGE, posted.postedUrl);
        assertEquals("reg_id=1&t=abc", new String(posted.postedBody));
        // Null shows that the page was posted and not also loaded by URL.
        assertNull(posted.getLastLoadedUrl());
        // No clearCookies extra was sent, so the cookie set just before opening must survive.
        assertEquals("session=2", CookieManager.getInstance().getCookie(PROFILE_PAGE));
    }

    /**
     * Reads the latest toast, so it must run right after the click it checks.
     */
    private static void assertToast(Activity screen, int button, String text) {
        screen.findViewById(button).performClick();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushBecomesNotificationAndNewTokenIsKept() {
        // Restricted to the app's package; resolving it shows the manifest sends messaging events
        // to eFirebaseMessagingService as the first match.
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context().getPackageName());
        assertEquals(eFirebaseMessagingService.class.getName(),
                context().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        Notification note = deliver(new Intent(event).putExtra("type", "ScanWrongQRCode")
                .putExtra("title", "Wrong QR code").putExtra("body", "Please scan the event's code again."));
        assertNotification(note, "Wrong QR code", "Please scan the event's code again.", FellowScanActivity.class);
        // The tap intent carries the title the scan screen is opened with.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals("Scan QR Code", tap.getStringExtra("title"));
        // The service creates this channel on delivery; the test expects its description to equal
        // the delivered body.
        NotificationChannel sesame = notifications().getNotificationChannel("Sesame");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, sesame.getImportance());
        assertEquals("Please scan the event's code again.", sesame.getDescription());
        assertTrue(sesame.shouldShowLights() && sesame.shouldVibrate());
        assertEquals(Color.RED, sesame.getLightColor());

        // the notification part replaces the data title and body; other types open StartActivity
        note = deliver(new Intent(event).putExtra("type", "Reminder").putExtra("title", "data title")
                .putExtra("gcm.notification.title", "Event today").putExtra("gcm.notification.body", "Starts at 9:00"));
        // The gcm.notification keys win over the data title, and a type other than ScanWrongQRCode
        // opens StartActivity.
        assertNotification(note, "Event today", "Starts at 9:00", StartActivity.class);

        // A new-token intent takes the token path; the token must be stored in prefs under
        // newFCMToken.
        Robolectric.buildService(eFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2")).create().startCommand(0, 1);
        assertEquals("token-2", prefs().getString("newFCMToken", null));
    }

    @Test
    public void laterPushesOpenTheirOwnScreenEachOnce() throws Exception {
        // One service handles three messages in turn, each posted under its own id counting from
        // zero, so id 1 is the first Reminder.
        eFirebaseMessagingService service = Robolectric.buildService(eFirebaseMessagingService.class).create().get();
        for (String type : new String[] {"ScanWrongQRCode", "Reminder", "Reminder"}) {
            service.onStartCommand(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                    .putExtra("type", type).putExtra("title", type).putExtra("body", "body"), 0, 1);
        }
        assertNotification(shadowOf(notifications()).getNotification(1), "Reminder", "body", StartActivity.class);
        // Sends every tap intent; a missing id would fail on a null notification.
        for (int id = 0; id < 3; id++) {
            shadowOf(notifications()).getNotification(id).contentIntent.send();
        }
    }

    @Test
    public void customViewsAreMadeOnTheirContext() {
        // An anonymous subclass creates BaseConstraintView directly, to check that the constructor
        // keeps the context it was given.
        assertEquals(context(), new BaseConstraintView(context()) {}.getContext());
    }

    /**
     * Each call builds a fresh service, whose first message lands under id 0, so a second call in
     * the same test returns its own notification.
     */
    private static Notification deliver(Intent message) {
        Robolectric.buildService(eFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf(notifications()).getNotification(0);
    }

    /**
     * The body is read from EXTRA_BIG_TEXT, so the notification has to use a big-text style for
     * this check to pass.
     */
    private static void assertNotification(Notification note, String title, String body, Class<?> opens) {
        assertEquals("Sesame", note.getChannelId());
        assertEquals(title, note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body, note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(opens.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static NotificationManager notifications() {
        return context().getSystemService(NotificationManager.class);
    }

    @Test
    public void textFieldRefusesTheCutCopyPasteBar() {
        FellowForgotPasswordValidateEmailActivity screen = open(FellowForgotPasswordValidateEmailActivity.class, new Intent());
        EditText email = screen.findViewById(R.id.enterEmailEdtxt);
        email.setText("fellow@example.org");
        email.selectAll();
        // Null from startActionMode means the field's callbacks refuse the floating bar, checked
        // both for a selection and for an insertion caret.
        assertNull(email.startActionMode(email.getCustomSelectionActionModeCallback(), ActionMode.TYPE_FLOATING));
        assertNull(email.startActionMode(email.getCustomInsertionActionModeCallback(), ActionMode.TYPE_FLOATING));
    }

    @Test
    public void barFollowsTheExtras() {
        // as FellowLoginActivity opens it
        Activity forgot = open(FellowForgotPasswordValidateEmailActivity.class, new Intent().putExtra("title", "Forgot Password")
                .putExtra("leftButtonTitle", "Back").putExtra("rightButtonTitle", "Next"));
        assertEquals("Forgot Password", text(forgot, R.id.textViewTitle));
        assertEquals("Back", text(forgot, R.id.leftBarButton));
        assertEquals("Next", text(forgot, R.id.rightBarButton));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.rightBarButton).getVisibility());

        // as FirstLaunchActivity.btnAgree_Click opens it
        SelectModeActivity mode = open(SelectModeActivity.class, new Intent().putExtra("title", "Select Mode")
                .putExtra("leftButtonTitle", "").putExtra("allowBack", false));
        assertEquals("Select Mode", text(mode, R.id.textViewTitle));
        // An empty leftButtonTitle hides the left button, and a missing rightButtonTitle hides the
        // right one; INVISIBLE keeps their space in the layout.
        assertEquals(View.INVISIBLE, mode.findViewById(R.id.leftBarButton).getVisibility());
        assertEquals(View.INVISIBLE, mode.findViewById(R.id.rightBarButton).getVisibility());
        // The activity consumes the menu key instead of passing it on.
        assertTrue(mode.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // With allowBack false, the back press is swallowed and the screen stays open.
        pressBack(mode);
        assertFalse(mode.isFinishing());
        // Adds a bare ActionBarFragment to check that its inflated root carries the
        // globalActionBar id.
        ActionBarFragment bar = new ActionBarFragment();
        mode.getFragmentManager().beginTransaction().add(android.R.id.content, bar).commitNow();
        assertEquals(R.id.globalActionBar, bar.getView().getId());
        // Turning back on at runtime lets the same pair of key events finish the screen.
        mode.setAllowBack(true);
        pressBack(mode);
        assertTrue(mode.isFinishing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void pressBack(Activity screen) {
        // Sends a full down and up pair, since back handling may act on either event.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
