/*
 * Robolectric tests that drive the fellow sign-in screens end to end against the test server that
 * AppTest provides as `server`. Each test opens a screen, fills fields or taps views through the
 * small helpers, then waits for the next started activity or the next message dialog. Results are
 * checked in three places: the calls and records the server kept, the shared preferences, and the
 * per-fellow database named "db" plus the registration id. Most message checks share the
 * submit-then-answer order, so every dialog is dismissed and the main looper drained before the
 * next case is typed.
 */
package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.attendance.AppUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import midevo.app.icmecpd.FellowForgotPasswordValidateEmailActivity.ValidateType;
import standin.StandInData;
import testsupport.AppTest;

/** Fellow sign-in: password and single sign-on login, forgotten password, first-time login, HKAM ID, password change, the login links, and login fields without the copy/paste bar. */
public class FellowSignInTest extends AppTest {

    /**
     * Extras the login screen is normally opened with; allowBack false is the value the tests
     * later expect the fellow home to carry as well.
     */
    private static Intent loginIntent() {
        return new Intent().putExtra("title", "Fellow Login").putExtra("leftButtonTitle", "Back").putExtra("allowBack", false);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for a message dialog (not the progress spinner), taps its only button and returns its text. */
    private static String answer() {
        // Login shows a ProgressDialog before any message, so latestDialog alone could return the
        // spinner; the wait holds until a different, showing dialog is the latest one.
        waitFor("a message", () -> latestDialog() != null && !(latestDialog() instanceof ProgressDialog) && latestDialog().isShowing());
        String message = String.valueOf(shadowOf(latestDialog()).getMessage());
        // The message dialogs put their single button in the negative slot; idling the main looper
        // afterwards lets the dismiss handlers run before the next case types into the screen.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Types the texts into the fields ids[0], ids[1]..., then taps the last id, the screen's button. */
    private static void submit(Activity a, int[] ids, String... texts) {
        // There may be fewer texts than ids, and the last id is always the button: for LOGIN with
        // ("tmchan", "Passw0rd1") the two fields are filled and btnLogin is tapped.
        for (int i = 0; i < texts.length; i++) {
            type(a, ids[i], texts[i]);
        }
        click(a, ids[ids.length - 1]);
    }

    /** Submits each case's texts and checks the message the screen answers with (the case's last entry). */
    private static void assertMessages(Activity a, int[] ids, String[]... cases) {
        for (String[] c : cases) {
            // The expected message is the case's last entry, so copyOf drops it before submitting;
            // {"", "Passw0rd1", M1001} types only the first two. The joined case becomes the
            // assertion text, which names the failing case.
            submit(a, ids, Arrays.copyOf(c, c.length - 1));
            assertEquals(String.join("/", c), c[c.length - 1], answer());
        }
    }

    /**
     * Each id array lists its text fields in typing order and ends with the button that submit
     * taps.
     */
    private static final int[] LOGIN = {R.id.editTextLoginInfo, R.id.editTextPassword, R.id.btnLogin};
    private static final int[] SET_PASSWORD = {R.id.enterloginName, R.id.titleEnterPassword_2_2, R.id.titleEnterPassword_2_4,
            R.id.rightBarButton};
    private static final int[] CHANGE = {R.id.enterChangePwdOriginal, R.id.enterChangePwdNew, R.id.enterChangePwdConfirm,
            R.id.rightBarButton};

    private static FellowLoginActivity login(String id, String password) {
        FellowLoginActivity fla = open(FellowLoginActivity.class, loginIntent());
        submit(fla, LOGIN, id, password);
        return fla;
    }

    /**
     * A login counts as complete only when all four hold: the home was started with allowBack
     * false, the saved Registrant JSON names the regId, IsSSOLogin matches, and the fellow's
     * database exists with exactly one tb_db_version row.
     */
    private static void assertLoggedIn(Activity screen, int regId, boolean sso) {
        Intent home = waitForStarted(screen, FellowContentActivity.class);
        assertFalse(home.getBooleanExtra("allowBack", true));
        assertTrue(prefs().getString("Registrant", "").contains("\"regId\":" + regId));
        // The default is the opposite of the expected flag, so a missing IsSSOLogin key fails the
        // check instead of passing by accident.
        assertEquals(sso, prefs().getBoolean("IsSSOLogin", !sso));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("db" + regId).getPath(), null, 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "tb_db_version"));
        db.close();
    }

    /**
     * Returns the parameters of the most recent recorded call of the method; with no such call the
     * get(-1) throws, which fails the test.
     */
    private Map<String, String> lastCall(String method) {
        List<StandInData.Call> calls = server.data().callsOf(method);
        return calls.get(calls.size() - 1).params;
    }

    @Test
    public void passwordLoginSavesTheFellowAndSendsTheNewPushToken() {
        // Both tokens are seeded so the test can check that login sends the old one as tokenStr
        // and the new one as newTokenStr, then removes newFCMToken.
        prefs().edit().putString("FCMToken", "old-token").putString("newFCMToken", "new-token").commit();
        FellowLoginActivity fla = login("tmchan", "Passw0rd1");
        assertLoggedIn(fla, 10234, false);
        Map<String, String> sent = lastCall("FellowLogin2");
        // The server receives the hash from AppUtils.hashPassword, never the typed password.
        assertEquals(AppUtils.hashPassword("Passw0rd1"), sent.get("password"));
        assertEquals("old-token", sent.get("tokenStr"));
        assertEquals("new-token", sent.get("newTokenStr"));
        assertFalse(prefs().contains("newFCMToken"));
    }

    @Test
    public void loginChecksAndServerRefusalsShowTheirMessages() {
        assertMessages(open(FellowLoginActivity.class, loginIntent()), LOGIN,
                new String[] {"", "Passw0rd1", string(R.string._M1001)},
                new String[] {"kf.wong@fellow.academy.example", "x", string(R.string._M7017)},
                new String[] {"nobody", "x", string(R.string._M1003)},
                new String[] {"tmchan", "wrong1", string(R.string._M1003)},
                new String[] {"wkho", "x", string(R.string._M1005)},
                new String[] {"10235", "x", "This account is not active yet or has been deactivated. Please activate it or contact the Academy."},
                new String[] {"kfwong", "x", string(R.string._M7017)});
        // Only five of the seven cases reach FellowLogin2; the other two are answered without that
        // call.
        assertEquals(5, server.data().callsOf("FellowLogin2").size());
    }

    /** Taps the e-HKAM image, lets the sign-in stand-in answer as the browser; returns the URI it opened and the request it carried. */
    private static String signOn(FellowLoginActivity fla) {
        click(fla, R.id.e_hkam_login_image_view);
        // A one-element array lets the polling lambda keep the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor("the sign-in activity", () -> {
            var next = shadowOf(fla).getNextStartedActivityForResult();
            // Only a started-for-result intent that carries authIntent replaces the kept one;
            // other started activities are skipped and the earlier find is kept.
            started[0] = next != null && next.intent.hasExtra("authIntent") ? next.intent : started[0];
            return started[0] != null;
        });
        Intent auth = started[0];
        // Creating AppAuth's AuthorizationManagementActivity with the captured intent runs the
        // sign-in flow that the test server answers, and the activity finishes once the redirect
        // comes back.
        AuthorizationManagementActivity ama = Robolectric.buildActivity(AuthorizationManagementActivity.class, auth).create().get();
        waitFor("the redirect", ama::isFinishing);
        // The finished activity's result code and intent are handed to the login screen as its
        // activity result, which is how the login continues to OAUTHLogin.
        shadowOf(fla).receiveResult(auth, shadowOf(ama).getResultCode(), shadowOf(ama).getResultIntent());
        // The opened URI and the serialized request are joined into one string so the caller can
        // check neither contains the stored refresh token.
        return ((Intent) auth.getParcelableExtra("authIntent")).getDataString() + auth.getStringExtra("authRequest");
    }

    @Test
    public void ssoLoginSignsInThroughTheSignInServiceAndLogsInByEmail() {
        FellowLoginActivity fla = open(FellowLoginActivity.class, loginIntent());
        signOn(fla);
        assertLoggedIn(fla, 10236, true);
        assertEquals("kf.wong@fellow.academy.example", lastCall("OAUTHLogin").get("email"));
        String refreshToken = prefs().getString("RefreshToken", "");
        assertTrue(server.signIn().refreshTokens.containsKey(refreshToken));
        // the second sign-on works as the first and keeps the stored refresh token out of the browser
        assertFalse(signOn(fla).contains(refreshToken));
        assertLoggedIn(fla, 10236, true);
        // Both sign-ons reached OAUTHLogin, so the second was not answered from stored state
        // alone.
        assertEquals(2, server.data().callsOf("OAUTHLogin").size());
    }

    @Test
    public void malformedLoginReplyHidesTheSpinnerAndSaysSo() {
        FellowLoginActivity fla = open(FellowLoginActivity.class, loginIntent());
        // The spinner is shown first so the test can prove that a reply which fails to parse also
        // hides it.
        fla.showProgressDialog();
        // The reply opens regObj without closing it, so it is not well-formed XML.
        FellowLoginActivity.callHandleResponse(fla, "<soap:Envelope><soap:Body><FellowLogin2Response><FellowLogin2Result><result>1</result>"
                + "<regObj><reg_id>10234</reg_id></FellowLogin2Result></FellowLogin2Response></soap:Body></soap:Envelope>");
        assertEquals(string(R.string._M0003), answer());
        assertFalse(fla.mProgressDialog.isShowing());
    }

    @Test
    public void loginLinksOpenTheBrowser() {
        FellowLoginActivity fla = open(FellowLoginActivity.class, loginIntent());
        click(fla, R.id.view_browser_text_view);
        assertEquals("http://about.example/id", shadowOf(fla).getNextStartedActivity().getStringExtra("URL"));
        // The activate button must open BrowserActivity with the first-time-login page, not an
        // outside browser.
        click(fla, R.id.btnActivate);
        Intent browser = shadowOf(fla).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://portal.example/app_ios/FirstTimeLogin.aspx", browser.getStringExtra("URL"));
    }

    /** The validate-e-mail screen as the login screen's Forgot Password opens it. */
    private static FellowForgotPasswordValidateEmailActivity forgotScreen() {
        FellowLoginActivity fla = open(FellowLoginActivity.class, loginIntent());
        fla.btnForgotPwd_Click(null);
        return open(FellowForgotPasswordValidateEmailActivity.class, shadowOf(fla).getNextStartedActivity());
    }

    private static void check(FellowForgotPasswordValidateEmailActivity ve, boolean byEmail, String value) {
        // The radio button is chosen before typing because it decides which field, e-mail or HKAM
        // ID, the screen reads.
        click(ve, byEmail ? R.id.radio_email : R.id.radio_hkamid);
        type(ve, byEmail ? R.id.enterEmailEdtxt : R.id.enterHkamidEdtxt, value);
        click(ve, R.id.rightBarButton);
    }

    @Test
    public void forgotPasswordChecksTheAccountByEmailOrHkamId() {
        FellowForgotPasswordValidateEmailActivity ve = forgotScreen();
        check(ve, true, "tm.chan@example.org");
        Intent forgot = waitForStarted(ve, FellowForgotPasswordValidationActivity.class);
        assertEquals("Forgot Password", forgot.getStringExtra("title"));
        assertFalse(forgot.getBooleanExtra("isFirstTimeLogin", true));
        // The same screen is reused; an HKAM ID of an account that is not yet active leads to
        // first-time login instead of a reset.
        check(ve, false, "10235");
        Intent first = waitForStarted(ve, FellowForgotPasswordValidationActivity.class);
        assertEquals("First Time Login", first.getStringExtra("title"));
        assertTrue(first.getBooleanExtra("isFirstTimeLogin", false));
        assertEquals("10235", first.getStringExtra("hkamid"));
        assertEquals(ValidateType.Hkamid, first.getSerializableExtra("validatetype"));
    }

    @Test
    public void forgotPasswordShowsTheCodesMessages() {
        FellowForgotPasswordValidateEmailActivity ve = forgotScreen();
        // Each row is {by e-mail?, typed value, expected message}; Object[][] is used because the
        // first entry is a Boolean.
        Object[][] cases = {
                {true, "", "Invalid email."},
                {true, "who@example.org", string(R.string._M7001)},
                {true, "wk.ho@example.org", "This account has been locked. Please contact the Academy."},
                {true, "kf.wong@fellow.academy.example", string(R.string._M7003)},
                {false, "", "Please enter your HKAM ID."},
                {false, "99999", string(R.string._M7004)},
                {false, "10237", string(R.string._M7016)}};
        for (Object[] c : cases) {
            check(ve, (Boolean) c[0], (String) c[1]);
            assertEquals((String) c[1], c[2], answer());
        }
    }

    /** The validation screen as the validate-e-mail screen opens it. */
    private static FellowForgotPasswordValidationActivity validation(boolean firstTime, String hkamId) {
        // validationtype follows hkamId, so passing null gives the e-mail variant and an id gives
        // the HKAM ID variant.
        return open(FellowForgotPasswordValidationActivity.class, new Intent().putExtra("leftButtonTitle", "Back")
                .putExtra("rightButtonTitle", "Next").putExtra("isFirstTimeLogin", firstTime).putExtra("hkamid", hkamId)
                .putExtra("validatetype", hkamId == null ? ValidateType.Email : ValidateType.Hkamid)
                .putExtra("title", firstTime ? "First Time Login" : "Forgot Password"));
    }

    /** Fills the identity form (first field, surname, day and month spinners) and taps its button. */
    private static void identify(Activity a, int[] ids, String first, String surname, int day, int month) {
        ((Spinner) a.findViewById(ids[3])).setSelection(day);
        ((Spinner) a.findViewById(ids[4])).setSelection(month);
        // Spinner selections are positions; position 0 acts as no choice, as the month-0 case that
        // asks for a date of birth shows. The two typed texts go to ids[0] and ids[1], and ids[2]
        // is tapped.
        submit(a, new int[] {ids[0], ids[1], ids[2]}, first, surname);
    }

    /**
     * Order is first field, surname, button, day spinner, month spinner, the layout identify
     * indexes by position.
     */
    private static final int[] VALIDATION = {R.id.enterHKAMIDEdtxt, R.id.enterSurnameEdtxt, R.id.rightBarButton,
            R.id.enterBirthDay, R.id.enterBirthMonth};
    private static final int[] FIND = {R.id.enterEmaildtxt_1, R.id.enterSurnameEdtxt_1, R.id.continueButton_1,
            R.id.enterBirthDay_1, R.id.enterBirthMonth_1};

    @Test
    public void resetPasswordShowsTheMaskedEmailThenGoesBackToLogin() {
        FellowForgotPasswordValidationActivity val = validation(false, null);
        identify(val, VALIDATION, "10234", "Chan", 7, 3);
        Intent sent = waitForStarted(val, FellowForgotPasswordSendEmailActivity.class);
        FellowForgotPasswordSendEmailActivity send = open(FellowForgotPasswordSendEmailActivity.class, sent);
        // The success text shows the address with its local part masked, while the mail itself
        // went to the full address.
        assertTrue(((TextView) send.findViewById(R.id.send_email_succ_msg)).getText().toString().endsWith(" : *******@example.org"));
        assertEquals("tm.chan@example.org", server.data().outbox.get(0).to);
        click(send, R.id.send_email_back);
        assertEquals(FellowLoginActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordRefusalsShowTheirMessages() {
        FellowForgotPasswordValidationActivity val = validation(false, null);
        // Rows are {first field, surname, day position, month position, expected message}, tried
        // in turn on one screen.
        Object[][] cases = {
                {"", "CHAN", 7, 3, "Please enter your HKAM ID."},
                {"10234", "", 7, 3, "Please enter your surname."},
                {"10234", "CHAN", 7, 0, "Please enter your date of birth."},
                {"99999", "CHAN", 7, 3, string(R.string._M7007)},
                {"10234", "LEE", 7, 3, string(R.string._M7008)},
                {"10235", "LEE", 23, 11, string(R.string._M7009)},
                {"10237", "HO", 30, 1, "This account has been locked."}};
        for (Object[] c : cases) {
            identify(val, VALIDATION, (String) c[0], (String) c[1], (Integer) c[2], (Integer) c[3]);
            assertEquals((String) c[0] + c[1], c[4], answer());
        }
    }

    @Test
    public void firstTimeLoginCreatesTheAccountThenLogsInByItself() {
        FellowForgotPasswordValidationActivity val = validation(true, "10235");
        identify(val, VALIDATION, "10235", "LEE", 23, 11);
        FellowFirstTimeLoginSetPasswordActivity ftl = open(FellowFirstTimeLoginSetPasswordActivity.class,
                waitForStarted(val, FellowFirstTimeLoginSetPasswordActivity.class));
        assertEquals("sl.lee@example.org", ((EditText) ftl.findViewById(R.id.enterEmaildtxt_2)).getText().toString());
        // Login name, password and confirmation, then the right bar button.
        submit(ftl, SET_PASSWORD, "sllee01", "abc123", "abc123");
        assertEquals("You have successfully created the account.", answer());
        StandInData.Fellow lee = server.data().fellowByRegId(10235);
        assertEquals("sllee01", lee.loginName);
        assertEquals(AppUtils.hashPassword("abc123"), lee.password);
        // After the success dialog the screen restarts login with the hkamid extra; the login then
        // signs in with it and no typing, as login_info 10235 shows.
        Intent back = shadowOf(ftl).getNextStartedActivity();
        assertEquals("10235", back.getStringExtra("hkamid"));
        assertLoggedIn(open(FellowLoginActivity.class, back), 10235, false);
        assertEquals("10235", lastCall("FellowLogin2").get("login_info"));
    }

    @Test
    public void firstTimeLoginWithoutAReplySaysSo() {
        FellowForgotPasswordValidationActivity val = validation(true, "10235");
        // With the server stopped, the request gets no reply and the screen shows M0001.
        server.stop();
        identify(val, VALIDATION, "10235", "LEE", 23, 11);
        assertEquals(string(R.string._M0001), answer());
    }

    @Test
    public void firstTimeLoginRefusalsShowTheirMessages() {
        FellowForgotPasswordValidationActivity val = validation(true, null);
        // Each of these is refused at the identity step; 10238 with matching details then passes
        // to the set-password screen.
        Object[][] step1 = {
                {"10234", "CHAN", 7, 3, string(R.string._M7007)},
                {"10235", "CHAN", 23, 11, string(R.string._M7008)},
                {"10237", "HO", 30, 1, "This account has been locked."}};
        for (Object[] c : step1) {
            identify(val, VALIDATION, (String) c[0], (String) c[1], (Integer) c[2], (Integer) c[3]);
            assertEquals((String) c[0], c[4], answer());
        }
        identify(val, VALIDATION, "10238", "CHEUNG", 2, 12);
        FellowFirstTimeLoginSetPasswordActivity ftl = open(FellowFirstTimeLoginSetPasswordActivity.class,
                waitForStarted(val, FellowFirstTimeLoginSetPasswordActivity.class));
        assertMessages(ftl, SET_PASSWORD,
                new String[] {"123456", "abc123", "abc123", "Login name is in invalid format."},
                new String[] {"cheung1", "", "", "Passwords should be provided."},
                new String[] {"cheung1", "abc123", "abc124", "Passwords are not the same."},
                new String[] {"cheung1", "abcdef", "abcdef", "Password is in invalid format."},
                new String[] {"abc+12", "abc123", "abc123", "The login name is in an invalid format."},
                new String[] {"tmchan", "abc123", "abc123", string(R.string._M7011)});
        // Giving the record a login name and password on the server side makes the account look
        // activated between two attempts, so the next submit is refused.
        server.data().fellowByRegId(10238).loginName = "cheung0";
        server.data().fellowByRegId(10238).password = AppUtils.hashPassword("abc123");
        assertMessages(ftl, SET_PASSWORD, new String[] {"cheung1", "abc123", "abc123", "This account has already been activated."});
    }

    @Test
    public void findMyHkamIdSendsItByEmailThenGoesBack() {
        FellowForgotPasswordValidationActivity val = validation(false, null);
        click(val, R.id.linkToFindID);
        FellowForgotPasswordFindHKAMIDActivity find = open(FellowForgotPasswordFindHKAMIDActivity.class,
                shadowOf(val).getNextStartedActivity());
        // A wrong surname for the e-mail is refused first; the matching one sends the ID by mail
        // and returns to the validation screen.
        identify(find, FIND, "tm.chan@example.org", "LEE", 7, 3);
        assertEquals(string(R.string._M7008), answer());
        identify(find, FIND, "tm.chan@example.org", "CHAN", 7, 3);
        assertEquals("Your HKAM ID has been sent to your own email.", answer());
        assertTrue(server.data().outbox.get(0).body.contains("10234"));
        assertEquals(FellowForgotPasswordValidationActivity.class.getName(),
                shadowOf(find).getNextStartedActivity().getComponent().getClassName());
    }

    /** The change-password screen as the fellow home's "Change Password" row opens it. */
    private static FellowChangePassword changePasswordScreen() {
        // The home needs a saved Registrant to open; row 4 of its list is Change Password.
        prefs().edit().putString("Registrant", "{\"regId\":10234}").commit();
        FellowContentActivity home = open(FellowContentActivity.class, new Intent().putExtra("allowBack", false));
        shadowOf((ListView) home.findViewById(R.id.listViewFellowFunc)).performItemClick(4);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("Done", intent.getStringExtra("rightButtonTitle"));
        return open(FellowChangePassword.class, intent);
    }

    @Test
    public void changePasswordTakesEffectAtTheNextLogin() {
        FellowChangePassword chg = changePasswordScreen();
        submit(chg, CHANGE, "Passw0rd1", "Newpass2", "Newpass2");
        assertEquals("You have successfully changed the password.", answer());
        // After success the screen finishes, and the next login accepts only the new password.
        assertTrue(chg.isFinishing());
        assertLoggedIn(login("tmchan", "Newpass2"), 10234, false);
    }

    @Test
    public void changePasswordRefusalsShowTheirMessages() {
        assertMessages(changePasswordScreen(), CHANGE,
                new String[] {"Passw0rd1", "", "Newpass2", "Passwords should be provided."},
                new String[] {"Passw0rd1", "Newpass2", "Newpass3", "Passwords are not the same."},
                new String[] {"Passw0rd1", "newpass", "newpass", "Password is in invalid format."},
                new String[] {"Wrong0ld", "Newpass2", "Newpass2", string(R.string._M6030)},
                new String[] {"Passw0rd1", "Passw0rd1", "Passw0rd1", "The new password must be different from the current one."});
        // None of the refused cases changed the stored password hash.
        assertEquals(AppUtils.hashPassword("Passw0rd1"), server.data().fellowByRegId(10234).password);
    }
}
