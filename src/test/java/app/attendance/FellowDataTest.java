/*
 * Checks the fellow-side data path. A sync reply in XML is run through PointsAttendanceXmlHandler
 * by a namespace-aware SAX parser. The lists the handler collects are passed to the static
 * CmeDatabaseHelper.rebuildTables, and the helper's read methods are then checked against them.
 * Each CmeDatabaseHelper is opened for one registration id, and the tests show that another id
 * sees a database of its own. Check-ins saved on the device stay listed as unsubmitted through
 * rebuilds until saveAttendance is called again with an id from the server.
 */
package app.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

import model.AttendanceRecord;
import model.DateFormats;
import model.EventDetail;
import model.PointRecord;

/** The fellow's data: the sync reply's parser and the fellow's database. */
@RunWith(RobolectricTestRunner.class)
public class FellowDataTest {
    /**
     * Template for one PointObj element with three format slots: passivepoint is a %s so
     * non-numeric text can be put in, college_id is a %d and college_code a %s. The other fields
     * are fixed, including reg_id 1234 and nonpassivepoint 20.
     */
    private static final String POINT = "<PointObj><reg_id>1234</reg_id><passivepoint>%s</passivepoint>"
            + "<nonpassivepoint>20</nonpassivepoint><college_id>%d</college_id><college_code>%s</college_code>"
            + "<college_name_eng>College</college_name_eng><specialty_id>1</specialty_id><specialty_code>GM</specialty_code>"
            + "<specialty_name_eng>General Medicine</specialty_name_eng><specialty_name_chi>GM</specialty_name_chi>"
            + "<cme_cycle_id>12</cme_cycle_id><cycle_name>2023-2025</cycle_name>"
            + "<cycle_updated_date>2024-05-01 09:00:00</cycle_updated_date></PointObj>";
    /**
     * Full reply: result 1, two PointObj entries, one event and one attendance record. The first
     * point has passive 10.5 for college 13 PH and the second has the unparseable "ten" for
     * college 7 SU. The event is section 12345 with PH_Status and SU_Status. The attendance record
     * is for section 12000, with a year-one last_attend_date and an annotation holding the &#10;
     * character reference.
     */
    private static final String REPLY = "<SyncFellowDataResult><result>1</result><contactEmail>fellow@example.org</contactEmail>"
            + "<user_status>1</user_status><pointsList>" + String.format(POINT, "10.5", 13, "PH")
            + String.format(POINT, "ten", 7, "SU") + "</pointsList><eventDetailList><EventDetailObj><event_id>678</event_id>"
            + "<programme_name>Annual Scientific Meeting</programme_name><programme_shortname>ASM</programme_shortname>"
            + "<programme_name_chn>ASM</programme_name_chn><programme_desc>Desc</programme_desc>"
            + "<programme_desc_chn>Desc</programme_desc_chn><section_id>12345</section_id><event_code>EV001</event_code>"
            + "<section_code>EV001-S1</section_code><event_date>2024-05-01 00:00:00</event_date>"
            + "<start_time>2024-05-01 09:00:00</start_time><end_time>2024-05-01 12:00:00</end_time><venue_name>Hall A</venue_name>"
            + "<venue_desc>Hall A, 1/F</venue_desc><section_objective>Update</section_objective><PH_Status>1</PH_Status>"
            + "<SU_Status>3</SU_Status><eventWetherHavPointMsg>CME points apply to PH only.</eventWetherHavPointMsg>"
            + "</EventDetailObj></eventDetailList><attendanceList><AppAttendanceObj><attend_id>4521</attend_id>"
            + "<section_id>12000</section_id><college_id>13</college_id><reg_id>1234</reg_id><attend_role_id>0</attend_role_id>"
            + "<attend_date>2024-04-20 09:05:00</attend_date><last_attend_date>0001-01-01 00:00:00</last_attend_date>"
            + "<attend_status>1</attend_status><created_date>2024-04-20 09:05:00</created_date><event_code>EV000</event_code>"
            + "<section_code>EV000-S1</section_code><attend_hr>1.5</attend_hr><annotation>Roles:&#10;1) Attendee</annotation>"
            + "<event_role>Attendee</event_role><programme_name>Spring Seminar</programme_name></AppAttendanceObj>"
            + "</attendanceList></SyncFellowDataResult>";

    /**
     * Each call builds a fresh handler, so no test shares parsed objects with another.
     */
    private static PointsAttendanceXmlHandler parse() throws Exception {
        return parse(REPLY);
    }

    /**
     * The handler is both the SAX content callback and the result, and its lists are filled by the
     * time parse returns.
     */
    private static PointsAttendanceXmlHandler parse(String reply) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        PointsAttendanceXmlHandler handler = new PointsAttendanceXmlHandler();
        factory.newSAXParser().parse(new InputSource(new StringReader(reply)), handler);
        return handler;
    }

    /**
     * The registration id picks which database the helper opens, which the checks with 1235 and
     * 5678 rely on.
     */
    private static CmeDatabaseHelper db(int regId) {
        return new CmeDatabaseHelper(RuntimeEnvironment.getApplication(), regId);
    }

    /**
     * Checks that the fields land in the model and that a bad passivepoint costs only that field.
     * The second record still reads nonpassive 20.0, code SU and id 7, while passivePoint reads
     * 0.0.
     */
    @Test
    public void syncReplyFieldsLandInTheModelAndABadNumberLosesOnlyItsField() throws Exception {
        PointsAttendanceXmlHandler handler = parse();
        assertEquals(1, handler.resultCode);
        assertEquals("fellow@example.org", handler.contactEmail);
        assertEquals(1, handler.userStatus);
        PointRecord good = (PointRecord) handler.pointsList.get(0);
        PointRecord bad = (PointRecord) handler.pointsList.get(1);
        assertEquals(10.5, good.passivePoint, 0);
        // Formatting cycleUpdatedDate back through DATE_TIME_FORMAT must give the reply's text, so
        // the field was parsed as a date and not left null.
        assertEquals("PH 13 2023-2025 2024-05-01 09:00:00", good.collegeCode + " " + good.collegeId + " " + good.cycleName
                + " " + DateFormats.DATE_TIME_FORMAT.format(good.cycleUpdatedDate));
        assertEquals("0.0 20.0 SU 7", bad.passivePoint + " " + bad.nonPassivePoint + " " + bad.collegeCode + " " + bad.collegeId);
        EventDetail event = (EventDetail) handler.eventDetailList.get(0);
        // The status map is copied into a TreeMap so it prints sorted by key and the expected text
        // does not hang on the map's own order. The two *_Status elements become PH=1 and SU=3.
        assertEquals("678 12345 EV001-S1 ASM Update Hall A {PH=1, SU=3} CME points apply to PH only.", event.eventId + " "
                + event.sectionId + " " + event.sectionCode + " " + event.programmeShortname + " " + event.sectionObjective
                + " " + event.venueName + " " + new TreeMap<>(event.collegeScoredStatusLookup) + " " + event.eventWetherHavPointMsg);
        AttendanceRecord attendance = (AttendanceRecord) handler.attendanceList.get(0);
        // The annotation element lands in remark with the character reference turned into a real
        // newline, and the year-one last_attend_date is kept as a date.
        assertEquals("4521 12000 Roles:\n1) Attendee 1.5 Attendee Spring Seminar 0001-01-01 00:00:00", attendance.attendId
                + " " + attendance.sectionId + " " + attendance.remark + " " + attendance.getAttendHr() + " "
                + attendance.eventRole + " " + attendance.programmeName + " "
                + DateFormats.DATE_TIME_FORMAT.format(attendance.lastAttendDate));

        // Re-parses the reply with a newline and two spaces between every pair of tags. The number
        // fields resultCode, regId and attendId must still read correctly with whitespace-only
        // text between elements.
        PointsAttendanceXmlHandler indented = parse(REPLY.replace("><", ">\n  <"));
        assertEquals(1, indented.resultCode);
        assertEquals(1234, ((PointRecord) indented.pointsList.get(0)).regId);
        assertEquals(4521, ((AttendanceRecord) indented.attendanceList.get(0)).attendId);
    }

    @Test
    public void rebuiltTablesReadBack() throws Exception {
        PointsAttendanceXmlHandler handler = parse();
        // a record that was never scanned again may come without a last attend date
        ((AttendanceRecord) handler.attendanceList.get(0)).lastAttendDate = null;
        CmeDatabaseHelper db = db(1234);
        // Writes the three parsed lists through the helper's open writable database. The
        // lastAttendDate cleared above must not stop the attendance row from being stored.
        CmeDatabaseHelper.rebuildTables(db.getWritableDatabase(), handler.pointsList, handler.eventDetailList,
                handler.attendanceList);
        ArrayList<PointRecord> points = db.getPoints();
        assertEquals(2, points.size());
        // College ids come back comma-joined in the order the point records were given: 13, then
        // 7.
        assertEquals("13,7", db.getCollegeIds());
        Object[] found = db.loadEvent("12345");
        EventDetail event = (EventDetail) found[1];
        // loadEvent returns a pair: a code in slot 0 and the EventDetail in slot 1. The stored
        // section 12345 gives 10, and the unknown section 999 gives -11.
        assertEquals(10, found[0]);
        assertEquals("EV001 EV001-S1 Annual Scientific Meeting Hall A 2024-05-01 12:00:00 [PH, SU]", event.eventCode + " "
                + event.sectionCode + " " + event.programmeName + " " + event.venueName + " "
                + DateFormats.DATE_TIME_FORMAT.format(event.endTime) + " " + new TreeMap<>(event.collegeScoredStatusLookup).keySet());
        assertEquals(-11, db.loadEvent("999")[0]);
        // another registration on the device has a database of its own
        assertTrue(db(1235).getPoints().isEmpty());
        // The attendance row from the server is not listed as unsubmitted, yet the raw query shows
        // the row exists with attend_id 4521.
        assertTrue(db.getUnsubmittedAttendance().isEmpty());
        try (android.database.Cursor rows = db.getReadableDatabase().rawQuery("SELECT attend_id FROM tb_attendance_record", null)) {
            assertTrue(rows.moveToNext());
            assertEquals(4521, rows.getInt(0));
        }
    }

    /**
     * A check-in saved with -1 as its id stays the one pending row across two rebuilds, and saving
     * it with a server id clears it.
     */
    @Test
    public void savedCheckInIsListedAsUnsubmittedAndOutlivesARebuild() throws Exception {
        CmeDatabaseHelper db = db(1234);
        AttendanceRecord checkIn = new AttendanceRecord();
        checkIn.sectionId = 12345;
        checkIn.regId = 1234;
        checkIn.attendDate = new Date();
        checkIn.eventCode = "EV001";
        checkIn.sectionCode = "EV001-S1";
        checkIn.programmeName = "Annual Scientific Meeting";
        checkIn.eventRole = "Attendee,Speaker";
        checkIn.remark = "Roles:\n1) Attendee\n2) Speaker, Duration: 1 hr(s) 0 min(s)";
        checkIn.setAttendHr("0");
        // The first save of this check-in returns 21 and the repeat save returns 20. The pending
        // list below still holds a single row, so the repeat adds no second one.
        assertEquals(21, db.saveAttendance(-1, checkIn));
        assertEquals(20, db.saveAttendance(-1, checkIn));
        PointsAttendanceXmlHandler handler = parse();
        // Runs twice. Each pass checks the pending row, then rebuilds from the reply, so the
        // second pass proves the rebuild kept the local row with submitStatus 0 and its roles and
        // remark.
        for (int rebuilt = 0; rebuilt < 2; rebuilt++) {
            ArrayList<AttendanceRecord> pending = db.getUnsubmittedAttendance();
            assertEquals(1, pending.size());
            AttendanceRecord row = pending.get(0);
            assertEquals("12345 0 Attendee,Speaker Annual Scientific Meeting " + checkIn.remark, row.sectionId + " "
                    + row.submitStatus + " " + row.eventRole + " " + row.programmeName + " " + row.remark);
            CmeDatabaseHelper.rebuildTables(db.getWritableDatabase(), handler.pointsList, handler.eventDetailList,
                    handler.attendanceList);
        }
        // checked in again online: the server's id marks the row submitted
        assertEquals(20, db.saveAttendance(4600, checkIn));
        assertTrue(db.getUnsubmittedAttendance().isEmpty());
    }

    @Test
    public void versionTableTellsWhenTheRecordTableMustBeDropped() {
        CmeDatabaseHelper db = db(1234);
        assertTrue(db.checkDbVersion());
        assertFalse(db.checkDbVersion());
        // Writes a different version text straight into tb_db_version so the next check sees a
        // mismatch.
        db.getWritableDatabase().execSQL("UPDATE tb_db_version SET version_number = ?", new Object[]{"2.1"});
        assertTrue(db.checkDbVersion());
        assertFalse(db.checkDbVersion());
        // Each fellow has a database of his own.
        assertTrue(db(5678).checkDbVersion());
    }
}
