package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import app.attendance.AppUtils;

import java.util.Date;

import com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import app.attendance.EventDbHelper;
import model.DateFormats;
import model.Registrant;
import standin.StandInData;
import testsupport.AppTest;

/** The organizer's screens, each from its start against the stand-in server. */
public class OrganizerTest extends AppTest {
    private static final String PWD = "secret";
    private static final String CAPTURED = "INSERT INTO tb_attendance VALUES (?, ?, ?, ?, '2024-03-15 09:35:00', ?, ?, '2024-03-15 09:35:10', 'Attendee', 'Roles: <1>')";

    /** The organizer of the data file is logged in, with a known password. */
    private void signIn() {
        server.data().organizers.get(0).password = AppUtils.hashPassword(PWD);
        prefs().edit().putString("User", "{\"userId\":1001,\"loginName\":\"orgadmin1\",\"loginPwd\":\"" + AppUtils.hashPassword(PWD) + "\",\"orgId\":77}").commit();
    }

    private void downloaded() {
        signIn();
        sync(home(new Intent()), 1);
    }

    private static OrganizerContentActivity home(Intent extras) {
        return open(OrganizerContentActivity.class, extras.putExtra("title", "").putExtra("allowBack", false));
    }

    private static String message() {
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the latest dialog and lets its handler run. */
    private static void tap(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    /** Waits for a dialog showing the text. */
    private static void await(String text) {
        waitFor(text, () -> latestDialog() != null && latestDialog().isShowing() && text.equals(message()));
    }

    /** Taps a row of the organizer home, confirms and closes the result. */
    private static void sync(OrganizerContentActivity home, int row) {
        shadowOf((ListView) home.findViewById(R.id.listViewFunc2)).performItemClick(row);
        tap(DialogInterface.BUTTON_POSITIVE);
        await("Data synchronized.");
        tap(DialogInterface.BUTTON_NEGATIVE);
    }

    private static String rows(String sql) {
        SQLiteDatabase db = new EventDbHelper(context()).getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                sb.append(';');
            }
        }
        db.close();
        return sb.toString();
    }

    private static void exec(String sql, Object... args) {
        SQLiteDatabase db = new EventDbHelper(context()).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        idle();
        return list.getChildAt(position);
    }

    private static ActivityController<OrganizerEventListActivity> eventsScreen() {
        return Robolectric.buildActivity(OrganizerEventListActivity.class, new Intent(context(), OrganizerEventListActivity.class)
                .putExtra("title", "Accredited Events").putExtra("leftButtonTitle", "Back").putExtra("allowBack", true).putExtra("intCurrentAction", 1)).setup();
    }

    private static OrganizerEventListActivity events() {
        return eventsScreen().get();
    }

    /** Taps a button of the section's row in the event list and returns the intent it sends. */
    private static Intent fromEventList(String sectionCode, int button, Class<?> screen) {
        OrganizerEventListActivity list = events();
        ListView rows = list.findViewById(R.id.listViewEvent);
        row(rows, shadowOf(rows).findIndexOfItemContainingText(sectionCode)).findViewById(button).performClick();
        return waitForStarted(list, screen);
    }

    private static Intent captureIntent() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        return fromEventList("E24001-S1", R.id.btnAltAction, OrganizerTakeAttendanceActivity.class);
    }

    private static OrganizerTakeAttendanceActivity capture() {
        return open(OrganizerTakeAttendanceActivity.class, captureIntent());
    }

    /** Hands the front reader view a camera frame showing the text as a QR code (luminance: 0 dark, 255 light). */
    private static void showQr(OrganizerTakeAttendanceActivity capture, String text) throws Exception {
        assertTrue(((QRCodeReaderView) capture.findViewById(R.id.qrdecoderview2)).onPreviewFrame(qrFrame(text), FRAME_SIZE, FRAME_SIZE));
    }

    private static OrganizerConfirmActivity confirmScreen(String qr) throws Exception {
        OrganizerTakeAttendanceActivity capture = capture();
        showQr(capture, qr);
        return open(OrganizerConfirmActivity.class, waitForStarted(capture, OrganizerConfirmActivity.class));
    }

    private static String fellow(Intent confirm) {
        return confirm.getStringExtra("attendanceObj");
    }

    /** Types the id on the Input tab, confirms, and taps OK on "Dear …". */
    private static void input(OrganizerTakeAttendanceActivity capture, String id) {
        capture.findViewById(R.id.btnInput).performClick();
        ((EditText) capture.findViewById(R.id.txtHkamId)).setText(id);
        capture.findViewById(R.id.btnConfirm).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks a birth date in the check dialog and taps OK. */
    private static void birthDate(AlertDialog verify, int month, int day) {
        View dob = shadowOf(verify).getView();
        ((Spinner) dob.findViewById(R.id.spinner1)).setSelection(month - 1);
        idle();
        ((Spinner) dob.findViewById(R.id.spinner2)).setSelection(day - 1);
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static OrganizerAttendanceRecordsActivity records() {
        return open(OrganizerAttendanceRecordsActivity.class, fromEventList("E24001-S1", R.id.btnAltViewAction, OrganizerAttendanceRecordsActivity.class));
    }

    private static void login(OrganizerLoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.editTextLoginInfo)).setText(name);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loginSavesTheUserAndOpensTheHome() {
        server.data().organizers.get(0).password = AppUtils.hashPassword(PWD);
        OrganizerLoginActivity login = open(OrganizerLoginActivity.class, new Intent().putExtra("title", "Organizer Login"));
        login(login, " orgadmin1 ", PWD);
        assertTrue(waitForStarted(login, OrganizerContentActivity.class).getBooleanExtra("hv_refresh_table", false));
        assertEquals("{\"userId\":1001,\"loginName\":\"orgadmin1\",\"loginPwd\":\"" + AppUtils.hashPassword(PWD) + "\",\"orgId\":77}", prefs().getString("User", null));
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        StandInData.Organizer organizer = server.data().organizers.get(0);
        organizer.password = AppUtils.hashPassword(PWD);
        OrganizerLoginActivity login = open(OrganizerLoginActivity.class, new Intent().putExtra("title", "Organizer Login"));
        Object[][] cases = {{"", PWD, null, R.string._M1001}, {"nobody", PWD, null, R.string._M1003}, {"orgadmin1", "wrong", null, "The password is incorrect."},
                {"orgadmin1", PWD, "locked", R.string._M1005}, {"orgadmin1", PWD, "inactive", R.string._M1006}};
        for (Object[] c : cases) {
            organizer.status = (String) c[2];
            login(login, (String) c[0], (String) c[1]);
            await(c[3] instanceof String ? (String) c[3] : string((Integer) c[3]));
            tap(DialogInterface.BUTTON_NEGATIVE);
        }
        server.stop();
        login(login, "orgadmin1", PWD);
        await(string(R.string._M0001));
        assertFalse(login.mProgressDialog.isShowing());
        assertNull(prefs().getString("User", null));
    }

    @Test
    public void downloadFillsTheOrganizersTables() {
        downloaded();
        assertEquals("501|77|Annual Scientific Meeting|1,2,4,;", rows("SELECT event_id, organiser_id, programme_name, hav_point_collegeid_str FROM tb_event"));
        assertEquals("600|E24001-S0;601|E24001-S1;602|E24001-S2;", rows("SELECT section_id, section_code FROM tb_event_section ORDER BY 1"));
        assertEquals("10234|CHAN Tai Man|1970-03-07 00:00:00|M12345;", rows("SELECT reg_id, name_eng, birth_date, mchk_no FROM tb_registrant WHERE reg_id = 10234"));
        assertEquals("5|7|5", rows("SELECT (SELECT COUNT(*) FROM tb_registrant), (SELECT COUNT(*) FROM tb_reg_college), COUNT(*) FROM tb_college").replace(";", ""));
        assertTrue(prefs().contains("LastSyncEventDate"));
    }

    @Test
    public void attendanceSyncUploadsTheCapturesAndStoresTheServersList() {
        downloaded();
        exec(CAPTURED, 0, 601, 2, 10234, 0, 0);
        exec(CAPTURED, 9003, 600, 3, 10236, 1, 9);
        sync(home(new Intent()), 2);
        StandInData.Call call = server.data().calls.get(server.data().calls.size() - 1);
        assertEquals("SyncOrganizerAttendanceData2", call.method + call.params.get("attendanceList"));
        assertEquals("9001;9002;9004;", rows("SELECT attend_id FROM tb_attendance ORDER BY 1"));
        assertEquals("9004|2|10234|0|1|Attendee|Roles: <1>;",
                rows("SELECT attend_id, college_id, reg_id, attend_status, submit_status, event_role, remark FROM tb_attendance WHERE section_id = 601"));
        assertTrue(prefs().contains("LastSyncAttDate"));
    }

    @Test
    public void fullSyncRunsOnceAfterTheLoginRebuiltTheAttendanceTable() {
        signIn();
        OrganizerContentActivity home = home(new Intent().putExtra("hv_refresh_table", true));
        await("Data synchronized.");
        assertFalse(home.getIntent().hasExtra("hv_refresh_table"));
        assertEquals("SyncOrganizerData", server.data().calls.get(server.data().calls.size() - 1).method);
        assertEquals("9001;9002;9003;", rows("SELECT attend_id FROM tb_attendance ORDER BY 1"));
        assertEquals("600;601;602;", rows("SELECT section_id FROM tb_event_section ORDER BY 1"));
        assertEquals(prefs().getString("LastSyncEventDate", "event"), prefs().getString("LastSyncAttDate", "att"));
    }

    @Test
    public void failedSyncsShowTheirMessageAndKeepTheDevicesData() {
        downloaded();
        exec(CAPTURED, 0, 601, 2, 10234, 0, 0);
        String kept = rows("SELECT section_id FROM tb_event_section") + rows("SELECT attend_id FROM tb_attendance");
        server.data().events.get(0).programmeName = "Annual\u0001Meeting";
        server.data().attendance.get(0).remark = "\u0001";
        // A reply that does not parse, the stand-in stopped, then no network: the last case fails on the sync's own thread.
        for (String message : new String[]{"Data sychronization error.", string(R.string._M0002), string(R.string._M0001)}) {
            for (int row = 1; row <= 2; row++) {
                shadowOf((ListView) home(new Intent()).findViewById(R.id.listViewFunc2)).performItemClick(row);
                tap(DialogInterface.BUTTON_POSITIVE);
                await(message);
                tap(DialogInterface.BUTTON_NEGATIVE);
            }
            home(new Intent().putExtra("hv_refresh_table", true));
            await(message);
            if (message.startsWith("Data")) {
                server.stop();
            } else {
                shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
        }
        assertEquals(kept, rows("SELECT section_id FROM tb_event_section") + rows("SELECT attend_id FROM tb_attendance"));
    }

    private static void logout(OrganizerContentActivity home, int mode, int button) {
        home.findViewById(R.id.imageButton1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Version Number : " + AppUtils.getVersionName(context()), popup.getMenu().getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        shadowOf(latestDialog()).clickOnItem(mode);
        assertEquals("Are you sure to log out?", message());
        tap(button);
    }

    @Test
    public void optionsShowTheVersionAndLogOutToTheChosenLogin() {
        signIn();
        OrganizerContentActivity home = home(new Intent());
        logout(home, 1, DialogInterface.BUTTON_NEGATIVE);
        sync(home, 1);
        logout(home, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(OrganizerLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().contains("User"));
        logout(home, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(FellowLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventListShowsTheSectionsAndOpensCaptureAndRecords() {
        downloaded();
        ActivityController<OrganizerEventListActivity> screen = eventsScreen();
        OrganizerEventListActivity list = screen.get();
        ListView rows = list.findViewById(R.id.listViewEvent);
        assertEquals(3, rows.getAdapter().getCount());
        View past = row(rows, shadowOf(rows).findIndexOfItemContainingText("E24001-S0"));
        assertEquals(list.getColor(R.color.Red), ((TextView) past.findViewById(R.id.txtEventDetail)).getCurrentTextColor());
        rows.performItemClick(past, rows.indexOfChild(past), 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        View today = row(rows, shadowOf(rows).findIndexOfItemContainingText("E24001-S1"));
        assertEquals(list.getColor(R.color.Blue), ((TextView) today.findViewById(R.id.txtEventDetail)).getCurrentTextColor());
        rows.performItemClick(today, rows.indexOfChild(today), 0);
        Intent view = waitForStarted(list, OrganizerAttendanceRecordsActivity.class);
        assertTrue(view.getStringExtra("currentEvent").contains("\"sectionId\":601"));

        today.findViewById(R.id.btnAltAction).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        list.onRequestPermissionsResult(110, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(waitForStarted(list, OrganizerTakeAttendanceActivity.class).getStringExtra("currentEvent").contains("\"sectionCode\":\"E24001-S1\""));

        // A new section of today takes the past one's row on resume
        exec("INSERT INTO tb_event_section SELECT 604, event_id, 'E24001-S9', event_date, start_time, end_time, venue_id, venue_desc, capacity, annotation, status"
                + " FROM tb_event_section WHERE section_id = 601");
        screen.pause().resume();
        rows.performItemClick(row(rows, 2), 2, 0);
        waitForStarted(list, OrganizerAttendanceRecordsActivity.class);
    }

    @Test
    public void scanOpensTheConfirmScreenForBothFormats() throws Exception {
        downloaded();
        ActivityController<OrganizerTakeAttendanceActivity> screen = Robolectric.buildActivity(OrganizerTakeAttendanceActivity.class,
                captureIntent().setClass(context(), OrganizerTakeAttendanceActivity.class)).setup();
        OrganizerTakeAttendanceActivity capture = screen.get();
        showQr(capture, "10234|CHAN Tai Man|PH");
        assertTrue(fellow(waitForStarted(capture, OrganizerConfirmActivity.class)).contains("\"regId\":\"10234\""));
        screen.pause().resume();
        showQr(capture, "HKAM ID: 10236\nName: WONG Ka Fai\nFellow Since: 2001");
        assertTrue(fellow(waitForStarted(capture, OrganizerConfirmActivity.class)).contains("\"collegeCodes\":\"SU\""));
    }

    @Test
    public void scanOfABadCodeOrAnUnknownFellowShowsItsMessage() throws Exception {
        downloaded();
        OrganizerTakeAttendanceActivity capture = capture();
        showQr(capture, "123456#2000#0");
        await(string(R.string._M5001));
        tap(DialogInterface.BUTTON_NEGATIVE);
        showQr(capture, "99999|NOBODY|PH");
        await(string(R.string._M5002));
    }

    @Test
    public void manualInputWithTheAssistKeysAsksTheBirthDateWhileLocked() {
        downloaded();
        OrganizerTakeAttendanceActivity capture = capture();
        capture.findViewById(R.id.btnInput).performClick();
        capture.findViewById(R.id.btnM).performClick();
        ((EditText) capture.findViewById(R.id.txtHkamId)).append("12345");
        capture.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Dear Dr CHAN Tai Man\n[10234 PH/FP]\n\nAre you sure to take attendance for this fellow?", message());
        tap(DialogInterface.BUTTON_POSITIVE);
        birthDate(latestDialog(), 3, 7);
        assertTrue(fellow(waitForStarted(capture, OrganizerConfirmActivity.class)).contains("\"regId\":\"10234\""));
    }

    private static String listed(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((Registrant) list.getAdapter().getItem(i)).regId).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void searchIndexAndCollegeNarrowTheListAndARecordedFellowCannotBeTaken() {
        downloaded();
        exec(CAPTURED, 0, 601, 2, 10234, 0, 0);
        OrganizerTakeAttendanceActivity capture = capture();
        capture.findViewById(R.id.btnSearch).performClick();
        ListView list = capture.findViewById(R.id.listFellow);
        waitFor("the fellows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("10234 10238 10237 10235 10236 ", listed(list));
        assertTrue(text(row(list, 0), R.id.txtRegInfo).endsWith("\nPH/FP (Already recorded)"));
        shadowOf(list).performItemClick(0);
        assertNull(capture.myAlertDialog);
        LinearLayout index = capture.findViewById(R.id.sideIndex);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < index.getChildCount(); i++) {
            letters.append(((TextView) index.getChildAt(i)).getText());
        }
        assertEquals("CHLW", letters.toString());

        ((EditText) capture.findViewById(R.id.searchCollegeEtx)).setText("wong");
        waitFor("the filter", () -> list.getAdapter().getCount() == 1);
        assertEquals(1, index.getChildCount());
        ((EditText) capture.findViewById(R.id.searchCollegeEtx)).setText("");
        capture.findViewById(R.id.btnSearchCollege).performClick();
        shadowOf(latestDialog()).clickOnItem(3);
        waitFor("the college filter", () -> list.getAdapter().getCount() == 2);
        assertEquals("10238 10236 ", listed(list));
        assertTrue(text(row(list, 0), R.id.txtRegInfo).endsWith("\nAN/SU"));
        assertEquals("SU", text(capture.getWindow().getDecorView(), R.id.lblCollege));
        shadowOf(list).performItemClick(1);
        assertEquals("Dear Prof WONG Ka Fai\n[10236 SU]\n\nAre you sure to take attendance for this fellow?", message());
    }

    @Test
    public void aListLoadedBeforeTheFirstLayoutGetsAOneLabelIndex() {
        downloaded();
        OrganizerTakeAttendanceActivity capture = Robolectric.buildActivity(OrganizerTakeAttendanceActivity.class,
                captureIntent().setClass(context(), OrganizerTakeAttendanceActivity.class)).create().get();
        LinearLayout index = capture.findViewById(R.id.sideIndex);
        waitFor("the side index", () -> index.getChildCount() > 0);
        assertEquals(1, index.getChildCount());
    }

    @Test
    public void lockAsksTheBirthDateSuspendsAfterThreeMissesAndUnlockTakesThePassword() {
        downloaded();
        OrganizerTakeAttendanceActivity capture = capture();
        Button lock = capture.findViewById(R.id.rightBarButton);
        assertEquals("Unlock", lock.getText().toString());
        assertTrue(capture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        String[] contacts = {"LEE Siu Ling", "Mary LEE"};
        for (int n = 0; n < 2; n++) {
            input(capture, "10235");
            AlertDialog verify = latestDialog();
            for (int miss = 2; miss > 0; miss--) {
                birthDate(verify, 1, 1);
                assertEquals("Incorrect birth date. You have " + miss + " more chance(s) to enter.", message());
                tap(DialogInterface.BUTTON_POSITIVE);
            }
            birthDate(verify, 1, 1);
            assertEquals("[10235]", prefs().getString("SuspendedFollow", ""));
            View form = shadowOf(latestDialog()).getView();
            ((EditText) form.findViewById(R.id.txtName)).setText(contacts[n]);
            ((EditText) form.findViewById(R.id.txtContactTel)).setText("92345678");
            tap(DialogInterface.BUTTON_POSITIVE);
            assertTrue(message().startsWith("Thank you " + contacts[n] + ". The Academy will contact you via 92345678"));
            assertEquals("[]", prefs().getString("SuspendedFollow", ""));
            tap(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("Event Section: E24001-S1 Annual Scientific Meeting\n\nLEE Siu Ling\n92345678\n\nMary LEE\n92345678\n\n",
                text(records().getWindow().getDecorView(), R.id.lblEventRemarks));

        lock.performClick();
        idle();
        AlertDialog unlock = latestDialog();
        assertEquals("org*****1", text(shadowOf(unlock).getView(), R.id.txtUserName));
        ((EditText) shadowOf(unlock).getView().findViewById(R.id.txtPassword)).setText("wrong");
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string._M5004), message());
        tap(DialogInterface.BUTTON_NEGATIVE);
        ((EditText) shadowOf(unlock).getView().findViewById(R.id.txtPassword)).setText(PWD);
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Lock", lock.getText().toString());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.leftBarButton).getVisibility());
        input(capture, "10235");
        assertTrue(fellow(waitForStarted(capture, OrganizerConfirmActivity.class)).contains("\"regId\":\"10235\""));
    }

    private static void check(OrganizerConfirmActivity confirm, int box, boolean on) {
        ((CheckBox) confirm.findViewById(box)).setChecked(on);
    }

    private static void type(OrganizerConfirmActivity confirm, int field, String value) {
        ((EditText) confirm.findViewById(field)).setText(value);
    }

    @Test
    public void confirmStoresOneRowPerCollegeAndShowsTheSummary() throws Exception {
        downloaded();
        OrganizerConfirmActivity confirm = confirmScreen("10234|CHAN Tai Man|PH");
        check(confirm, R.id.checkbox_speaker, true);
        type(confirm, R.id.hr_speaker, "1");
        type(confirm, R.id.min_speaker, "30");
        check(confirm, R.id.checkbox_others, true);
        type(confirm, R.id.etx_others, "Panel");
        confirm.findViewById(R.id.BtnConfirm).performClick();
        String roles = "Roles:\n1) Attendee\n2) Speaker, Duration: 1 hr(s) 30 min(s)\n3) Others/Remarks: Panel";
        assertEquals(roles + "\n\nAre you sure?", message());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message().contains("PH\n" + String.format(string(R.string._M4120), "PH", "Annual Scientific Meeting")));
        assertTrue(message().contains("FP\n" + String.format(string(R.string._M4130), "FP", "Annual Scientific Meeting")));
        String row = "|601|10234|0|0|Attendee,Speaker,Others/Remarks|" + roles + ";";
        assertEquals("2" + row + "4" + row, rows("SELECT college_id, section_id, reg_id, attend_status, submit_status, event_role, remark FROM tb_attendance ORDER BY 1"));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.isFinishing() && prefs().getBoolean("has_confirm", false));

        confirm = confirmScreen("10234|CHAN Tai Man|PH");
        confirm.findViewById(R.id.BtnConfirm).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string._M3001), message());
    }

    @Test
    public void confirmRoleChecksGiveTheirMessages() throws Exception {
        downloaded();
        OrganizerConfirmActivity confirm = confirmScreen("10236|WONG Ka Fai|SU");
        check(confirm, R.id.checkbox_attendee, false);
        confirm.findViewById(R.id.BtnConfirm).performClick();
        assertEquals(string(R.string._M6023) + "\n", message());
        tap(DialogInterface.BUTTON_NEGATIVE);
        check(confirm, R.id.checkbox_speaker, true);
        check(confirm, R.id.checkbox_chairman, true);
        type(confirm, R.id.hr_chairman, "24");
        check(confirm, R.id.checkbox_others, true);
        type(confirm, R.id.etx_others, new String(new char[101]).replace('\0', 'x'));
        confirm.findViewById(R.id.BtnConfirm).performClick();
        assertEquals(string(R.string._M6024) + "\n" + string(R.string._M6025) + "\n" + string(R.string._M6021) + "\n", message());
        tap(DialogInterface.BUTTON_NEGATIVE);
        check(confirm, R.id.checkbox_speaker, false);
        check(confirm, R.id.checkbox_chairman, false);
        check(confirm, R.id.checkbox_others, false);
        check(confirm, R.id.checkbox_attendee, true);
        confirm.findViewById(R.id.BtnConfirm).performClick();
        assertEquals("Roles:\n1) Attendee\n\nNo CME points for SU Fellow.\n\nAre you sure?", message());
    }

    @Test
    public void recordsListTheSectionAndALongPressDeletesARow() {
        downloaded();
        exec(CAPTURED, 0, 601, 2, 10234, 0, 0);
        exec(CAPTURED, 0, 601, 4, 10234, 0, 0);
        exec(CAPTURED, 9100, 601, 3, 10236, 1, 1);
        OrganizerAttendanceRecordsActivity records = records();
        View screen = records.getWindow().getDecorView();
        assertEquals(DateFormats.dateFormat.format(new Date()) + " 09:00 - 12:30 (E24001-S1)", text(screen, R.id.lblDate));
        assertEquals("Annual Scientific Meeting|2", text(screen, R.id.lblEvent) + "|" + text(screen, R.id.lblTotal));
        ListView list = records.findViewById(R.id.attendanceList);
        View first = row(list, 0);
        assertEquals("Dr CHAN Tai Man|HKAM ID: 10234\nCollege: PH/FP|15/Mar/2024\n09:35\nUnconfirmed",
                text(first, R.id.lblRegName) + "|" + text(first, R.id.lblInfo) + "|" + text(first, R.id.lblStatus));
        assertTrue(text(row(list, 1), R.id.lblStatus).endsWith("Confirmed"));
        for (int n = 0; n < 2; n++) {
            row(list, 0).performLongClick();
            shadowOf(latestDialog()).clickOnItem(0);
            tap(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("0", text(screen, R.id.lblTotal));
        assertEquals("9100|9;", rows("SELECT attend_id, submit_status FROM tb_attendance"));
    }
}
