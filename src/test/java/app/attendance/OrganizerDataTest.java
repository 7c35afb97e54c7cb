/*
 * Checks the organizer side. OrganizerXmlHandler parses a sync reply into lists of events,
 * sections, registrants, registrant-college links, colleges and attendance records.
 * EventDbHelper.replaceTables writes all but the attendance list, and the tests then read the
 * result back. Rows put straight into tb_attendance by capture act as check-ins taken on the
 * device. A replace leaves them in place, and getAttendanceToSync returns those the test expects
 * to upload. A bad number or date in the reply costs only that one field.
 */
package app.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.AttendanceRecord;
import model.OrganizerAttendanceRecord;
import model.College;
import model.DateFormats;
import model.OrganizerEvent;
import model.EventSection;
import model.Registrant;
import model.RegistrantCollege;

/** The organizer's parser and database: a sync reply into the model, the model into db_org and back. */
@RunWith(RobolectricTestRunner.class)
public class OrganizerDataTest {
    /**
     * One element of each kind. Event 501 has two *_Status entries and a college id list ending in
     * a comma. Section 601 has the non-number capacity "lots". The registrant's name_chn is in
     * Chinese characters, which exercises the UTF-8 path. The attendance record has the non-number
     * attend_status "one".
     */
    private static final String REPLY = "<SyncOrganizerDataResult><result>1</result>"
            + "<eventList><OrganizerEventObj><event_id>501</event_id><event_code>E24001</event_code><event_type>1</event_type>"
            + "<programme_name>Annual Scientific Meeting 2024</programme_name><start_date>2024-03-15 09:00:00</start_date>"
            + "<end_date>2024-03-15 18:00:00</end_date><organiser_id>77</organiser_id><status>1</status>"
            + "<eventWetherHavPointMsg>No CME points for {college} Fellow{s}.</eventWetherHavPointMsg>"
            + "<havPointCollegeIdListStr>1,2,</havPointCollegeIdListStr><AM_Status>1</AM_Status><AN_Status>2</AN_Status></OrganizerEventObj></eventList>"
            + "<eventSectionList><OrganizerEventSectionObj><section_id>601</section_id><event_id>501</event_id><section_code>S1</section_code>"
            + "<event_date>2024-03-15 00:00:00</event_date><start_time>2024-03-15 09:00:00</start_time><end_time>2024-03-15 12:30:00</end_time>"
            + "<venue_id>3</venue_id><venue_desc>Lecture Theatre 1</venue_desc><capacity>lots</capacity><annotation>Morning</annotation>"
            + "<status>1</status></OrganizerEventSectionObj></eventSectionList>"
            + "<registrantList><OrganizerRegistrantObj><reg_id>12345</reg_id><name_eng>CHAN Tai Man</name_eng><name_chn>陳大文</name_chn>"
            + "<birth_date>1970-05-20 00:00:00</birth_date><contact_tel>21234567</contact_tel><contact_mobile>91234567</contact_mobile>"
            + "<contact_email>tm.chan@example.org</contact_email><title>Dr</title><mchk_no>M12345</mchk_no></OrganizerRegistrantObj></registrantList>"
            + "<regCollegeList><OrganizerRegCollegeObj><reg_id>12345</reg_id><college_id>1</college_id></OrganizerRegCollegeObj></regCollegeList>"
            + "<collegeList><OrganizerCollegeObj><college_id>1</college_id><college_code>AM</college_code><college_name_eng>College A</college_name_eng>"
            + "</OrganizerCollegeObj></collegeList>"
            + "<attendanceList><OrganizerAttendanceObj><attend_id>9001</attend_id><section_id>601</section_id><college_id>1</college_id>"
            + "<reg_id>12345</reg_id><attend_date>2024-03-15 09:35:00</attend_date><attend_status>one</attend_status>"
            + "<created_date>2024-03-15 09:35:10</created_date><submit_status>1</submit_status><event_role>Attendee</event_role>"
            + "<remark>Roles:&#10;1) Attendee</remark></OrganizerAttendanceObj></attendanceList></SyncOrganizerDataResult>";

    /**
     * The text is encoded as UTF-8 bytes and parsed from a byte stream, so the parser itself must
     * decode the non-ASCII name.
     */
    private static OrganizerXmlHandler parse(String xml) throws Exception {
        OrganizerXmlHandler handler = new OrganizerXmlHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }

    /**
     * Formats a date back to reply text with dateTimeFormat. A null date passes through and prints
     * as "null" in the joined strings.
     */
    private static String wire(Date date) {
        return date == null ? null : DateFormats.dateTimeFormat.format(date);
    }

    /**
     * Expected values are joined with spaces into one string per object, so a single assert covers
     * every field. A bad number shows as 0.
     */
    @Test
    public void aSyncReplyLandsInTheModelAndABadNumberLosesOnlyItsField() throws Exception {
        OrganizerXmlHandler h = parse(REPLY);
        OrganizerEvent e = (OrganizerEvent) h.events.get(0);
        // The trailing comma in havPointCollegeIdStr is kept as it came. AM_Status and AN_Status
        // become the collageScoreStatus map {AM=1, AN=2}.
        assertEquals("501 E24001 1 Annual Scientific Meeting 2024 2024-03-15 09:00:00 2024-03-15 18:00:00 77 1 1,2, {AM=1, AN=2}",
                e.eventId + " " + e.eventCode + " " + e.eventType + " " + e.programmeName + " " + wire(e.startDate) + " " + wire(e.endDate)
                        + " " + e.organiserId + " " + e.status + " " + e.havPointCollegeIdStr + " " + e.collageScoreStatus);
        // The parser keeps {college} and {s} as literal text.
        assertEquals("No CME points for {college} Fellow{s}.", e.eventHavPointMsg);
        EventSection s = (EventSection) h.eventSections.get(0);
        // Capacity "lots" reads as 0, while the section's other fields keep their values.
        assertEquals("601 501 S1 2024-03-15 00:00:00 2024-03-15 09:00:00 2024-03-15 12:30:00 3 Lecture Theatre 1 0 Morning 1",
                s.sectionId + " " + s.eventId + " " + s.sectionCode + " " + wire(s.eventDate) + " " + wire(s.startTime) + " " + wire(s.endTime)
                        + " " + s.venueId + " " + s.venueDesc + " " + s.capacity + " " + s.annotation + " " + s.status);
        Registrant r = (Registrant) h.registrants.get(0);
        assertEquals("12345 CHAN Tai Man 陳大文 1970-05-20 00:00:00 21234567 91234567 tm.chan@example.org Dr M12345",
                r.regId + " " + r.nameEng + " " + r.nameChn + " " + wire(r.birthDate) + " " + r.contactTel + " " + r.contactMobile
                        + " " + r.contactEmail + " " + r.title + " " + r.mchkNo);
        RegistrantCollege rc = (RegistrantCollege) h.regColleges.get(0);
        College c = (College) h.colleges.get(0);
        assertEquals("12345 1 1 AM College A", rc.regId + " " + rc.collegeId + " " + c.collegeId + " " + c.collegeCode + " " + c.collegeNameEng);
        OrganizerAttendanceRecord a = (OrganizerAttendanceRecord) h.attendances.get(0);
        // attend_status "one" reads as 0, and the remark gets a real newline from the character
        // reference.
        assertEquals("9001 601 1 12345 2024-03-15 09:35:00 0 2024-03-15 09:35:10 1 Attendee Roles:\n1) Attendee",
                a.attendId + " " + a.sectionId + " " + a.collegeId + " " + a.regId + " " + wire(a.attendDate) + " " + a.attendStatus
                        + " " + wire(a.createdDate) + " " + a.submitStatus + " " + a.eventRole + " " + a.remark);

        // A registrant with a non-numeric reg_id and a birth date in another layout. regId falls
        // back to 0 and birthDate stays null, but later fields such as title are still read.
        r = (Registrant) parse("<r><registrantList><OrganizerRegistrantObj><reg_id>12a</reg_id><name_eng>LEE</name_eng>"
                + "<birth_date>20/May/1970</birth_date><title>Prof</title></OrganizerRegistrantObj></registrantList></r>").registrants.get(0);
        assertEquals("0 LEE Prof", r.regId + " " + r.nameEng + " " + r.title);
        assertNull(r.birthDate);

        // An attendance record wrapped in newlines and indentation, with a T between date and
        // time. The date is still read and formats back as 2024-03-15 09:35:00.
        a = (OrganizerAttendanceRecord) parse("<r>\n <attendanceList>\n  <OrganizerAttendanceObj>\n   <attend_id>9001</attend_id>\n"
                + "   <attend_date>2024-03-15T09:35:00</attend_date>\n  </OrganizerAttendanceObj>\n </attendanceList>\n</r>").attendances.get(0);
        assertEquals("9001 2024-03-15 09:35:00", a.attendId + " " + wire(a.attendDate));
    }

    /**
     * Passes five of the handler's lists, without attendance, to replaceTables. The tests expect 1
     * from it normally and -1 in the last case.
     */
    private static int replace(OrganizerXmlHandler h, EventDbHelper db) {
        return db.replaceTables(h.events, h.eventSections, h.registrants, h.regColleges, h.colleges);
    }

    /**
     * Inserts one tb_attendance row, with values in the same order as the elements of
     * OrganizerAttendanceObj. College id 1, attend_status 0, event role Attendee and remark r are
     * fixed. The connection is closed afterwards.
     */
    private static void capture(EventDbHelper db, int attendId, int sectionId, int regId, int submitStatus) {
        SQLiteDatabase w = db.getWritableDatabase();
        w.execSQL("INSERT INTO tb_attendance VALUES (?, ?, 1, ?, '2024-03-15 09:35:00', 0, ?, '2024-03-15 09:35:10', 'Attendee', 'r')",
                new Object[]{attendId, sectionId, regId, submitStatus});
        w.close();
    }

    @Test
    public void replacedTablesReadBackAndOnlyTheDevicesRowsAreToSync() throws Exception {
        EventDbHelper db = new EventDbHelper(RuntimeEnvironment.getApplication());
        OrganizerXmlHandler h = parse(REPLY);
        // replaceTables returns 1 on the fresh database and again after three device rows are
        // added, so those rows do not stop a replace.
        assertEquals(1, replace(h, db));
        capture(db, 0, 601, 12345, 0);
        capture(db, 9001, 600, 12345, 1);
        capture(db, 9002, 601, 12346, 9);
        assertEquals(1, replace(h, db));

        Registrant r = db.getRegistrant(12345);
        assertEquals("CHAN Tai Man Dr M12345 1970-05-20 00:00:00", r.nameEng + " " + r.title + " " + r.mchkNo + " " + wire(r.birthDate));
        // For section 601, getRegistrants with 0 lists registrant 12345 with attendanceId 0, and
        // with 2 it lists nobody.
        ArrayList<Registrant> listed = db.getRegistrants(0, 601);
        assertEquals("1 12345 0", listed.size() + " " + listed.get(0).regId + " " + listed.get(0).attendanceId);
        assertEquals(0, db.getRegistrants(2, 601).size());

        StringBuilder toSync = new StringBuilder();
        for (Object o : db.getAttendanceToSync()) {
            AttendanceRecord a = (AttendanceRecord) o;
            toSync.append(a.attendId).append('/').append(a.regId).append('/').append(a.submitStatus).append('/').append(wire(a.attendDate))
                    .append('/').append(wire(a.createdDate)).append('/').append(a.eventRole).append('/').append(a.remark).append(';');
        }
        // Only the rows with submit_status 0 and 9 come back, in insert order. The row with
        // submit_status 1 (attend_id 9001, section 600) is left out.
        assertEquals("0/12345/0/2024-03-15 09:35:00/2024-03-15 09:35:10/Attendee/r;9002/12346/9/2024-03-15 09:35:00/2024-03-15 09:35:10/Attendee/r;",
                toSync.toString());

        ((OrganizerEvent) h.events.get(0)).programmeName = "Changed";
        ((Registrant) h.registrants.get(0)).birthDate = null;
        // After the event name is changed and a birth date cleared in the parsed lists,
        // replaceTables returns -1. The stored event still has its old programme name and the
        // registrant is still listed, so the tables are unchanged.
        assertEquals(-1, replace(h, db));
        assertEquals(1, db.getRegistrants(0, 601).size());
        assertEquals("Annual Scientific Meeting 2024", DatabaseUtils.stringForQuery(db.getReadableDatabase(), "SELECT programme_name FROM tb_event", null));

        SQLiteDatabase w = db.getWritableDatabase();
        // Swaps tb_attendance for a two-column table without the other columns.
        // getAttendanceToSync then yields an empty list and does not throw.
        w.execSQL("DROP TABLE tb_attendance");
        w.execSQL("CREATE TABLE tb_attendance (attend_id INT NOT NULL, reg_id INT NOT NULL)");
        w.close();
        assertEquals(0, db.getAttendanceToSync().size());
    }
}
