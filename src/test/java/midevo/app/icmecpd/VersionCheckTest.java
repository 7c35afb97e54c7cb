package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import testsupport.AppTest;

/** Every screen checks the app's version with the server when it comes to the front. */
public class VersionCheckTest extends AppTest {

    // Opens a screen and waits until its version check has been answered and handled.
    private static BaseActivity resumeAndCheck() {
        // SelectModeActivity serves as a concrete BaseActivity, since every screen runs the check.
        BaseActivity screen = open(SelectModeActivity.class, new Intent().putExtra("title", "Select Mode"));
        // Reads the private field by reflection. The check counts as handled once the screen has
        // cleared it.
        waitFor("the version check", () -> ReflectionHelpers.getField(screen, "asyncTaskUpdate") == null);
        return screen;
    }

    @Test
    public void outdatedVersionAsksToUpdate() {
        // The latest version is set above the 4.5 that the app sends, so the app counts as
        // outdated.
        server.data().setLatestVersion("2", "9.9");
        BaseActivity screen = resumeAndCheck();
        assertEquals(string(R.string._M8001), waitForDialog());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posted, which starts the store intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=midevo.app.icmecpd", store.getDataString());
    }

    @Test
    public void currentVersionShowsNothingAndAServerErrorShowsItsMessage() {
        // With the server's default answer no dialog is made, so the field stays null.
        assertNull(resumeAndCheck().myAlertDialog);
        // The first VersionInfo call the server recorded carries the app's own version number.
        assertEquals("4.5", server.data().callsOf("VersionInfo").get(0).params.get("version_no"));

        // With this check code the server answers with an error, and the screen is expected to
        // show message M1007.
        server.data().checkCode = "PROD";
        // A second screen is opened, so a new check runs against the changed answer.
        resumeAndCheck();
        assertEquals(string(R.string._M1007), waitForDialog());
    }

    @Test
    public void aReplyWithoutAResultShowsNothing() throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers with status 200 and an HTML page, so the reply holds no SOAP result.
        portal.createContext("/", exchange -> {
            byte[] page = "<html><body>Sign in to this network</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        // The app's SOAP calls are pointed at this local server by a system property.
        System.setProperty("icmecpd.soap.url", "http://127.0.0.1:" + portal.getAddress().getPort() + "/");
        try {
            assertNull(resumeAndCheck().myAlertDialog);
        } finally {
            // Stopped with no delay, even when the assertion fails.
            portal.stop(0);
        }
    }
}
