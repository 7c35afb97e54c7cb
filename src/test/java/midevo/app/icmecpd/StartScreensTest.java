/*
 * Robolectric tests of the app's first screens: where StartActivity sends the user, the terms
 * screen and the mode list. Every test reads and writes the app's preferences through prefs(). The
 * routing test adds one preference at a time, so each expected route depends on the keys committed
 * before it. Each screen's next screen is read from the shadow's queue of started intents.
 */
package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import testsupport.AppTest;

/** Start routing and push token, the terms screen, and mode selection. */
public class StartScreensTest extends AppTest {

    /**
     * Builds a new StartActivity on each call, so each call reads the preferences as they are now.
     * The activity must finish at once, and the class of the first activity it started is
     * returned.
     */
    private static String routeFromStart() {
        StartActivity start = open(StartActivity.class, new Intent());
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startRoutesToTermsThenByTheSavedAccountAndStoresThePushToken() {
        // With fresh preferences the terms have not been agreed to, so the terms screen comes
        // first.
        assertEquals(FirstLaunchActivity.class.getName(), routeFromStart());
        // The push token is stored in the background, so the main looper is idled until FCMToken
        // holds a non-empty value.
        waitFor("the push token", () -> prefs().getString("FCMToken", "").length() > 0);

        // commit() writes synchronously, so the next StartActivity is sure to see the value.
        prefs().edit().putBoolean("AgreedTermsAndCondition", true).commit();
        assertEquals(SelectModeActivity.class.getName(), routeFromStart());
        // With a saved User the route becomes the organizer screen.
        prefs().edit().putString("User", "{\"userId\":1001,\"loginName\":\"orgadmin1\",\"orgId\":77}").commit();
        assertEquals(OrganizerContentActivity.class.getName(), routeFromStart());
        // User is still stored, so this shows that a saved Registrant wins over a saved User.
        prefs().edit().putString("Registrant", "{\"regId\":10234,\"nameEng\":\"CHAN Tai Man\"}").commit();
        assertEquals(FellowContentActivity.class.getName(), routeFromStart());
    }

    @Test
    public void termsShowAndAgreeOpensSelectMode() {
        // allowBack is false, the same extra the start route would give.
        FirstLaunchActivity terms = open(FirstLaunchActivity.class, new Intent().putExtra("allowBack", false));
        // The title is compared with the resource rendered as HTML, so the view must show
        // formatted text and not the raw markup.
        assertEquals(Html.fromHtml(string(R.string._0103)).toString(), ((TextView) terms.findViewById(R.id.txtTermsTitle)).getText().toString());
        assertFalse(((TextView) terms.findViewById(R.id.txtTerms)).getText().toString().isEmpty());

        // The handler is called directly with a null view, which it must tolerate.
        terms.btnAgree_Click(null);
        assertTrue(prefs().getBoolean("AgreedTermsAndCondition", false));
        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(SelectModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Select Mode", next.getStringExtra("title"));
    }

    @Test
    public void selectModeOpensFellowOrOrganizerLogin() {
        SelectModeActivity select = open(SelectModeActivity.class, new Intent().putExtra("title", "Select Mode"));
        ListView roles = (ListView) select.findViewById(R.id.listViewRole);
        // Position 0 is the fellow role and position 1 the organizer role. getNextStartedActivity
        // removes the intent it returns, so the second read sees only the organizer intent.
        shadowOf(roles).performItemClick(0);
        Intent fellow = shadowOf(select).getNextStartedActivity();
        assertEquals(FellowLoginActivity.class.getName(), fellow.getComponent().getClassName());
        assertEquals("Fellow Login", fellow.getStringExtra("title"));
        shadowOf(roles).performItemClick(1);
        Intent organizer = shadowOf(select).getNextStartedActivity();
        assertEquals(OrganizerLoginActivity.class.getName(), organizer.getComponent().getClassName());
        assertEquals("Organizer Login", organizer.getStringExtra("title"));
    }
}
