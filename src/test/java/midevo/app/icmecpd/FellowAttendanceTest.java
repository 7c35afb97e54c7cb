/*
 * Drives the fellow's screens end to end under Robolectric. A logged-in registrant is put in
 * preferences before each test, and the tests both read and change the server's data. Most tests
 * first run sync(), which opens the home screen and runs and confirms its fourth row. That fills
 * the CmeDatabaseHelper for registration 10234 with points, events and records. Screens get the
 * extras their callers send, and each action is judged by the screen it starts, the dialog it
 * shows, rows in the local tb_attendance_record and the server's attendance rows. Each dialog
 * press idles the main looper so the next dialog or screen is up before the next check.
 */
package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import app.attendance.CmeDatabaseHelper;
import json.JsonConverter;
import model.EventDetail;
import standin.StandInData;
import testsupport.AppTest;

/** The fellow's attendance screens, each from its start against the stand-in server. */
public class FellowAttendanceTest extends AppTest {
    /**
     * Must match regId in the preference JSON. It selects the fellow's local database and filters
     * the server's rows.
     */
    private static final int REG = 10234;

    @Before
    public void logIn() {
        // The registrant is stored as JSON under Registrant. Its mobileToken is later posted with
        // reg_id when the profile page opens.
        prefs().edit().putString("Registrant", "{\"regId\":10234,\"title\":\"Dr\",\"nameEng\":\"CHAN Tai Man\","
                + "\"mobileToken\":\"tok1\"}").commit();
    }

    /** The extras every caller of a fellow screen sends. */
    private static Intent extras(String title) {
        // Tests add rightButtonTitle and data extras such as scannedEvent and role on top of
        // these.
        return new Intent().putExtra("title", title).putExtra("leftButtonTitle", "Back")
                .putExtra("allowBack", true).putExtra("showAppTitle", true);
    }

    /** Waits for a dialog other than the progress one and returns its message. */
    private static String reply() {
        // Progress dialogs are passed over because they show while a request runs, so the wait
        // ends on the first other dialog that is showing.
        waitFor("a reply", () -> latestDialog() != null && latestDialog().isShowing()
                && !(latestDialog() instanceof ProgressDialog));
        return waitForDialog();
    }

    private static void press(int button) {
        // Idling the main looper lets the click handler and any dialog or screen it opens run
        // before the caller checks.
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Confirms the attendance. The stand-in answers only once the confirm dialog has gone, as a
     * network reply would: the screen shows one dialog at a time.
     */
    private void submit() {
        synchronized (server.data()) {
            press(DialogInterface.BUTTON_POSITIVE);
        }
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void row(Activity screen, int list, int position) {
        // Goes through the ListView's item click path, so the screen's item listener runs as it
        // would on a tap.
        shadowOf((ListView) screen.findViewById(list)).performItemClick(position);
    }

    /** The home screen that the screen opens in a task of its own. */
    private static void assertStartsHomeAnew(Activity screen) {
        // Only these two flags are compared, so other flags on the intent do not matter.
        int flags = waitForStarted(screen, FellowContentActivity.class).getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private static View cell(Activity screen, int list, int position) {
        ListView view = screen.findViewById(list);
        // The adapter builds the row with no view to reuse, so the row shows that position's data
        // alone.
        return view.getAdapter().getView(position, null, view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The home screen after its Synchronize Data row, confirmed, has run. */
    private FellowContentActivity sync() {
        // Row 3 of listViewFellowFunc is the sync row. The positive press confirms the sync and
        // the negative press closes the result dialog.
        FellowContentActivity home = open(FellowContentActivity.class, new Intent());
        row(home, R.id.listViewFellowFunc, 3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Data synchronized.", reply());
        press(DialogInterface.BUTTON_NEGATIVE);
        return home;
    }

    private static CmeDatabaseHelper db() {
        return new CmeDatabaseHelper(context(), REG);
    }

    /** tb_attendance_record rows of a section: submit_status, event_role, section_code. */
    private static List<String> localRows(int sectionId) {
        List<String> rows = new ArrayList<>();
        // Each call opens the fellow's database anew, so rows the screens wrote are seen. Each row
        // prints as "submit_status event_role section_code".
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT submit_status, event_role, section_code "
                + "FROM tb_attendance_record WHERE section_id = ?", new String[]{String.valueOf(sectionId)})) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
            }
        }
        return rows;
    }

    /** The confirm screen as the code screens open it: the synced event as JSON. */
    private static FellowConfirmAttendanceActivity confirmScreen(int sectionId) {
        // Slot 1 of loadEvent holds the event. It goes as JSON under scannedEvent with role
        // Attendee, matching what the scan and digit screens send, as scannedSection checks.
        EventDetail event = (EventDetail) db().loadEvent(String.valueOf(sectionId))[1];
        return open(FellowConfirmAttendanceActivity.class, extras("Scan QR Code").putExtra("rightButtonTitle", "Confirm")
                .putExtra("scannedEvent", new JsonConverter().toJson(event)).putExtra("role", "Attendee"));
    }

    private static void type(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    private List<StandInData.Attendance> serverRows(int sectionId) {
        List<StandInData.Attendance> rows = new ArrayList<>();
        // Narrows the server's rows for this fellow to one section.
        for (StandInData.Attendance a : server.data().attendanceOf(REG)) {
            if (a.sectionId == sectionId) {
                rows.add(a);
            }
        }
        return rows;
    }

    /**
     * Each home row is tapped in order and its screen awaited. Position 3 is null because it is
     * the sync row, already run by sync().
     */
    @Test
    public void homeRowsOpenTheirScreensAndSyncFillsTheFellowsDatabase() {
        FellowContentActivity home = sync();
        Class<?>[] screens = {CaptureOptionActivity.class, FellowAttendanceRecordsActivity.class,
                FellowPointListActivity.class, null, FellowChangePassword.class};
        Intent opened = null;
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                row(home, R.id.listViewFellowFunc, i);
                opened = waitForStarted(home, screens[i]);
            }
        }
        // The change password screen submits with its right bar button.
        assertEquals("Done", opened.getStringExtra("rightButtonTitle"));
        // After sync, the local database holds two point records, section 601 loads with code 10,
        // and section 600 has two submitted rows.
        assertEquals(2, db().getPoints().size());
        assertEquals(10, db().loadEvent("601")[0]);
        assertEquals("[1 Attendee E24001-S0, 1 Attendee E24001-S0]", localRows(600).toString());
    }

    @Test
    public void optionsShowTheVersionAndLogOut() {
        FellowContentActivity home = open(FellowContentActivity.class, new Intent());
        click(home, R.id.imageButton1);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Version Number : 4.5", popup.getMenu().getItem(0).getTitle().toString());
        MenuItem logout = popup.getMenu().getItem(1);
        assertEquals(string(R.string._3001), logout.getTitle().toString());
        // Fires the popup's click listener directly with the log-out item. Confirming then opens
        // FellowLoginActivity and removes Registrant from preferences.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(logout);
        assertEquals("Are you sure to log out?", reply());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Fellow Login", waitForStarted(home, FellowLoginActivity.class).getStringExtra("title"));
        assertNull(prefs().getString("Registrant", null));
    }

    /** The system's answer to the screen's permission request. */
    private static void answer(Activity screen, int result) {
        // The permission request shows up as the next started activity. Its result uses the
        // framework's extra names for permission names and grant results, which Activity reads to
        // call the screen's permission callback.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void captureOptionAsksForTheCameraThenScans() {
        Application app = (Application) context();
        // The camera is refused at the start so the QR button has to ask. The digit button needs
        // no permission and opens its screen at once.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CaptureOptionActivity options = open(CaptureOptionActivity.class, extras("Take Attendance"));
        click(options, R.id.DigitCodeBtn);
        waitForStarted(options, NumericDigitActivity.class);
        click(options, R.id.QRCodeBtn);
        answer(options, PackageManager.PERMISSION_DENIED);
        // A refusal with no rationale flag starts nothing.
        assertNull(shadowOf(options).peekNextStartedActivity());
        // Once refused, it says why before asking again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With the rationale flag set, the screen shows msg_camera_permission_request first. OK
        // sends the request again, and a granted answer opens the scan screen.
        click(options, R.id.QRCodeBtn);
        assertEquals(string(R.string.msg_camera_permission_request), reply());
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer(options, PackageManager.PERMISSION_GRANTED);
        assertEquals("Scan QR Code", waitForStarted(options, FellowScanActivity.class).getStringExtra("title"));
    }

    /** The scan screen given one camera frame holding the text as a QR code. */
    private static FellowScanActivity scan(String code) throws Exception {
        FellowScanActivity scan = open(FellowScanActivity.class, extras("Scan QR Code"));
        // The frame goes straight to the reader view's preview callback, so decoding runs without
        // a camera.
        assertTrue(((QRCodeReaderView) scan.findViewById(R.id.qrdecoderview)).onPreviewFrame(qrFrame(code), FRAME_SIZE, FRAME_SIZE));
        return scan;
    }

    private static int scannedSection(Intent confirm) {
        // Reads the scannedEvent JSON back into an EventDetail and keeps only its section id.
        return new JsonConverter().fromJson(EventDetail.class, confirm.getStringExtra("scannedEvent")).sectionId;
    }

    @Test
    public void scanningAnEventCodeOpensItsConfirmScreen() throws Exception {
        sync();
        // Two code layouts are tried, one split by # and one by spaces. The first must open the
        // confirm screen for section 601 and the second for 602.
        for (String code : new String[]{"0#2000#501#601#E24001-S1", "HKAM 602 E24001-S2"}) {
            FellowScanActivity scan = scan(code);
            assertEquals(code.contains("#") ? 601 : 602, scannedSection(waitForStarted(scan, FellowConfirmAttendanceActivity.class)));
        }
        // Section 603 is not in the synced data, so the screen shows _M3002. The left bar button
        // then starts home in a fresh task.
        FellowScanActivity scan = scan("HKAM 603 E24002-S1");
        assertEquals(string(R.string._M3002), reply());
        click(scan, R.id.leftBarButton);
        assertStartsHomeAnew(scan);
    }

    @Test
    public void numericCodeOpensItsConfirmScreen() {
        sync();
        NumericDigitActivity digits = open(NumericDigitActivity.class, extras("Numeric digit Code"));
        // The code 123456 resolves to section 601, while 999999 gives event_not_found_by_digit.
        type(digits, R.id.pinEntry, "123456");
        click(digits, R.id.submit);
        assertEquals(601, scannedSection(waitForStarted(digits, FellowConfirmAttendanceActivity.class)));
        type(digits, R.id.pinEntry, "999999");
        click(digits, R.id.submit);
        assertEquals(string(R.string.event_not_found_by_digit), reply());
        press(DialogInterface.BUTTON_NEGATIVE);
        // A code of today that the fellow's synced data does not hold.
        type(digits, R.id.pinEntry, "654321");
        click(digits, R.id.submit);
        assertEquals(string(R.string._M3002), reply());
    }

    @Test
    public void confirmWithRolesIsStoredAndSummarised() {
        sync();
        FellowConfirmAttendanceActivity confirm = confirmScreen(601);
        // Attendee starts ticked, so adding Speaker and Others gives three roles, numbered in that
        // order in the remark. The remark carries the speaker's 1 hr 30 min and the others text.
        click(confirm, R.id.checkbox_speaker);
        type(confirm, R.id.hr_speaker, "1");
        type(confirm, R.id.min_speaker, "30");
        click(confirm, R.id.checkbox_others);
        type(confirm, R.id.etx_others, "Panel");
        click(confirm, R.id.BtnConfirm);
        String remark = "Roles:\n1) Attendee\n2) Speaker, Duration: 1 hr(s) 30 min(s)\n3) Others/Remarks: Panel";
        // The confirm dialog opens with the remark built from the ticked roles.
        assertTrue(reply().startsWith(remark));
        submit();
        String summary = reply();
        // The summary holds _M4005 and one line per college: _M4120 filled with PH and _M4130 with
        // FP, each with the programme name.
        assertTrue(summary, summary.contains(string(R.string._M4005)));
        assertTrue(summary, summary.contains(String.format(string(R.string._M4120), "PH", "Annual Scientific Meeting")));
        assertTrue(summary, summary.contains(String.format(string(R.string._M4130), "FP", "Annual Scientific Meeting")));
        List<StandInData.Attendance> stored = serverRows(601);
        // The server has two rows for section 601 after this. The first carries the new remark and
        // the comma-joined role list, and the local table keeps one submitted row for E24001-S1.
        assertEquals(2, stored.size());
        assertEquals(remark, stored.get(0).remark);
        assertEquals("Attendee,Speaker,Others/Remarks", stored.get(0).eventRole);
        assertEquals("[1 Attendee,Speaker,Others/Remarks E24001-S1]", localRows(601).toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertStartsHomeAnew(confirm);
    }

    @Test
    public void offlineCheckInIsSavedThenUploadedByTheNextSync() {
        sync();
        ConnectivityManager network = context().getSystemService(ConnectivityManager.class);
        // The active network is kept for restoring later. Setting it to null makes the screen see
        // the device as offline.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        FellowConfirmAttendanceActivity confirm = confirmScreen(602);
        click(confirm, R.id.BtnConfirm);
        submit();
        // Offline, the screen shows _M6026 and returns home. The row stays local with
        // submit_status 0, and the server has none for 602.
        assertEquals(string(R.string._M6026), reply());
        press(DialogInterface.BUTTON_POSITIVE);
        assertStartsHomeAnew(confirm);
        assertEquals("[0 Attendee E24001-S2]", localRows(602).toString());
        assertTrue(serverRows(602).isEmpty());
        shadowOf(network).setActiveNetworkInfo(online);
        // The next sync uploads the saved row. The server then holds it with the default remark,
        // and the local table shows two submitted rows for E24001-S2.
        sync();
        assertEquals("Roles:\n1) Attendee", serverRows(602).get(0).remark);
        assertEquals("[1 Attendee E24001-S2, 1 Attendee E24001-S2]", localRows(602).toString());
    }

    @Test
    public void confirmChecksRolesAndShowsARefusal() {
        sync();
        FellowConfirmAttendanceActivity confirm = confirmScreen(602);
        // Unticking the default Attendee leaves no role, which gives _M6023 alone. Each message in
        // the dialog ends with a newline.
        click(confirm, R.id.checkbox_attendee);
        click(confirm, R.id.BtnConfirm);
        assertEquals(string(R.string._M6023) + "\n", reply());
        press(DialogInterface.BUTTON_NEGATIVE);
        click(confirm, R.id.checkbox_speaker);
        click(confirm, R.id.checkbox_chairman);
        // Speaker ticked with no time, Chairman at 24 hours, and a 101-character Others text
        // together give _M6024, _M6025 and _M6021, in that order.
        type(confirm, R.id.hr_chairman, "24");
        click(confirm, R.id.checkbox_others);
        // A string of 101 x characters, built from a zero-filled char array.
        type(confirm, R.id.etx_others, new String(new char[101]).replace('\0', 'x'));
        click(confirm, R.id.BtnConfirm);
        assertEquals(string(R.string._M6024) + "\n" + string(R.string._M6025) + "\n" + string(R.string._M6021) + "\n", reply());
        press(DialogInterface.BUTTON_NEGATIVE);
        // The server no longer holds the fellow's registration for the section.
        server.data().registrations.removeIf(r -> r.regId == REG && r.sectionId == 602);
        confirm = confirmScreen(602);
        click(confirm, R.id.BtnConfirm);
        submit();
        // With the registration gone, the confirm gets _M4004 and no local row is written for 602.
        assertEquals(string(R.string._M4004), reply());
        assertTrue(localRows(602).isEmpty());
    }

    @Test
    public void recordsListNewestFirstAndOpenDetailsAndPages() {
        // A server row for section 601 dated now, with collegeId 2. It is added before sync so it
        // comes down as one of the fellow's records.
        StandInData.Attendance today = new StandInData.Attendance();
        today.attendId = 9100;
        today.sectionId = 601;
        today.collegeId = 2;
        today.regId = REG;
        today.attendStatus = 1;
        today.attendDate = today.createdDate = java.time.LocalDateTime.now().format(StandInData.WIRE);
        today.remark = "Roles:\n1) Attendee";
        server.data().attendance.add(today);
        sync();
        FellowAttendanceRecordsActivity records = open(FellowAttendanceRecordsActivity.class, extras("Attendance Records"));
        // Today's E24001-S1 record comes at position 0, before the E24001-S0 one, which gives
        // newest first.
        View first = cell(records, R.id.listViewAttendance, 0);
        assertEquals("E24001-S1\nAnnual Scientific Meeting", text(first, R.id.txtEventInfo));
        ListView list = records.findViewById(R.id.listViewAttendance);
        // Row 1 is built into row 0's view, and its event text must be black.
        TextView older = list.getAdapter().getView(1, first, list).findViewById(R.id.txtEventInfo);
        assertEquals(Color.BLACK, older.getCurrentTextColor());
        assertTrue(text(first, R.id.txtEventStatus).endsWith("Record uploaded"));
        assertEquals("E24001-S0\nAnnual Scientific Meeting", text(cell(records, R.id.listViewAttendance, 1), R.id.txtEventInfo));
        click(records, R.id.btnViewProfile);
        Intent profile = waitForStarted(records, BrowserActivity.class);
        assertTrue(profile.getStringExtra("URL").endsWith("/MobileProfile.aspx"));
        // The profile page gets a POST body of reg_id and the token from the stored Registrant.
        assertEquals("reg_id=10234&t=tok1", new String(profile.getByteArrayExtra("postData")));
        row(records, R.id.listViewAttendance, 0);
        // The detail screen is opened with the very intent the records screen started.
        FellowAttendanceDetailActivity detail = open(FellowAttendanceDetailActivity.class,
                waitForStarted(records, FellowAttendanceDetailActivity.class));
        assertEquals("E24001-S1", text(detail.getWindow().getDecorView(), R.id.txtEventId));
        assertEquals("Yes", text(detail.getWindow().getDecorView(), R.id.txtSubmitStatus));
        assertEquals(today.remark, text(detail.getWindow().getDecorView(), R.id.txtRemark));
        click(detail, R.id.btnViewEventDetails);
        // Event details opens a browser on a URL ending with the section id, 601 here.
        assertTrue(waitForStarted(detail, BrowserActivity.class).getStringExtra("URL").endsWith("?SectionId=601"));
    }

    @Test
    public void pointListShowsThePointsPerCollegeAndCycle() {
        sync();
        FellowPointListActivity points = open(FellowPointListActivity.class, extras("CME/CPD Points"));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View cell = cell(points, R.id.pointListView, i);
            rows.add(text(cell, R.id.textViewCell) + " | " + text(cell, R.id.textViewNameTitle) + " | "
                    + text(cell, R.id.textViewNonPassiveScore) + " | " + text(cell, R.id.textViewPassiveScore));
        }
        // The two cells are sorted so the check does not hang on their order on screen. Each total
        // is non-passive plus passive, for example 20 + 10.5 = 30.5 and 12.5 + 3 = 15.5.
        rows.sort(null);
        assertEquals("[College of Family Physicians (2023-2025) | Total: 15.5 | Non-passive: 12.5 | Passive: 3, "
                + "College of Physicians (2023-2025) | Total: 30.5 | Non-passive: 20 | Passive: 10.5]", rows.toString());
    }
}
