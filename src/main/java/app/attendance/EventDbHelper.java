/*
 * Keeps a local SQLite copy of events, sections, registrants, registrant-college links and
 * colleges, plus the attendance taken on the device. replaceTables rebuilds the downloaded tables
 * in one transaction and leaves tb_attendance in place. getRegistrants, getRegistrant and
 * getAttendanceToSync read rows back into model objects. Each of them first checks tableExists,
 * because onCreate creates nothing. ensureVersionTable tracks a version string in its own table,
 * separately from the schema version that SQLiteOpenHelper passes to onUpgrade. The three readers
 * open the database and close it before returning.
 */
package app.attendance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import json.JsonConverter;
import model.AttendanceRecord;
import model.College;
import model.DateFormats;
import model.OrganizerEvent;
import model.EventSection;
import model.Registrant;
import model.RegistrantCollege;
import model.UserAccount;

public final class EventDbHelper extends SQLiteOpenHelper
{
  /**
   * File name handed to SQLiteOpenHelper; it is public static, so it can be read without an
   * instance.
   */
  public static final String databaseName;

  static
  {
    databaseName = "db_org";
  }
  
  /**
   * Kept for getOrganizerId's SharedPreferences lookup, separately from the copy given to the
   * superclass.
   */
  private final Context context;

  public EventDbHelper(Context context)
  {
    // Schema version 3: a file stored at version 2 runs onUpgrade(db, 2, 3) on open, while a new
    // file runs the empty onCreate.
    super(context, databaseName, null, 3);
    this.context = context;
  }

  // The organization of the organizer who is logged in, "" when nobody is
  public final String getOrganizerId()
  {
    String user = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("User", null);
    // The stored user is JSON in the private MyPreferences store; it is converted to UserAccount
    // and only its orgId is returned, as text.
    return user == null ? "" : String.valueOf(new JsonConverter().fromJson(UserAccount.class, user).orgId);
  }
  
  /**
   * Returns the attendance rows not yet sent as AttendanceRecord objects. The list is empty when
   * the table is missing or lacks submit_status. A date that fails to parse is printed and left
   * unset on that record, and the record is still added.
   */
  public final ArrayList getAttendanceToSync()
  {
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    DateFormat localDateFormat = DateFormats.dateTimeFormat;
    ArrayList localArrayList = new ArrayList();
    if (tableExists(localSQLiteDatabase, "tb_attendance"))
    {
      Cursor localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM tb_attendance", null);
      // The column check reads the cursor's column names, which an empty table has too.
      // Older tables without submit_status are skipped
      boolean columnMissing = false;
      Log.i("debug", "submit_status columnindex: " + localCursor.getColumnIndex("submit_status"));
      if (localCursor.getColumnIndex("submit_status") == -1) {
        columnMissing = true;
      }
      Log.i("debug", "col not found: " + columnMissing);
      // Closed before the variable is reused for the real query, so the column-check cursor is not
      // left open.
      localCursor.close();
      if (!columnMissing)
      {
        // A submit_status of 1 marks a row as sent; every other value, 0 for example, is returned
        // for syncing.
        localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM tb_attendance WHERE submit_status != 1", null);
        while (localCursor.moveToNext())
        {
          AttendanceRecord localAttendanceRecord = new AttendanceRecord();
          localAttendanceRecord.attendId = localCursor.getInt(localCursor.getColumnIndex("attend_id"));
          localAttendanceRecord.sectionId = localCursor.getInt(localCursor.getColumnIndex("section_id"));
          localAttendanceRecord.collegeId = localCursor.getInt(localCursor.getColumnIndex("college_id"));
          localAttendanceRecord.submitStatus = localCursor.getInt(localCursor.getColumnIndex("submit_status"));
          localAttendanceRecord.regId = localCursor.getInt(localCursor.getColumnIndex("reg_id"));
          try
          {
            localAttendanceRecord.attendDate = localDateFormat.parse(localCursor.getString(localCursor.getColumnIndex("attend_date")));
          }
          catch (ParseException localParseException)
          {
            localParseException.printStackTrace();
          }
          localAttendanceRecord.attendStatus = localCursor.getInt(localCursor.getColumnIndex("attend_status"));
          try
          {
            localAttendanceRecord.createdDate = localDateFormat.parse(localCursor.getString(localCursor.getColumnIndex("created_date")));
          }
          catch (ParseException localParseException)
          {
            localParseException.printStackTrace();
          }
          localAttendanceRecord.eventRole = localCursor.getString(localCursor.getColumnIndex("event_role"));
          localAttendanceRecord.remark = localCursor.getString(localCursor.getColumnIndex("remark"));
          localArrayList.add(localAttendanceRecord);
        }
        localCursor.close();
      }
    }
    // Runs whether or not the table existed; the list is already complete, so callers get a filled
    // list and a closed database.
    localSQLiteDatabase.close();
    return localArrayList;
  }
  
  /**
   * Looks up one registrant by id. When the table or the row is missing, it returns a new
   * Registrant with untouched fields instead of null. birth_date is parsed here with
   * DateFormats.birthDateFormat.
   */
  public final Registrant getRegistrant(int regId)
  {
    Registrant localRegistrant = new Registrant();
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    DateFormat localDateFormat = DateFormats.birthDateFormat;
    if (tableExists(localSQLiteDatabase, "tb_registrant"))
    {
      Cursor localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM tb_registrant WHERE reg_id = ?", new String[] { String.valueOf(regId) });
      // reg_id is not declared unique in tb_registrant, so only the first matching row is read.
      if (localCursor.moveToNext())
      {
        localRegistrant.regId = localCursor.getInt(localCursor.getColumnIndex("reg_id"));
        localRegistrant.title = localCursor.getString(localCursor.getColumnIndex("title"));
        localRegistrant.nameEng = localCursor.getString(localCursor.getColumnIndex("name_eng"));
        localRegistrant.nameChn = localCursor.getString(localCursor.getColumnIndex("name_chn"));
        localRegistrant.mchkNo = localCursor.getString(localCursor.getColumnIndex("mchk_no"));
        localRegistrant.contactEmail = localCursor.getString(localCursor.getColumnIndex("contact_email"));
        localRegistrant.contactTel = localCursor.getString(localCursor.getColumnIndex("contact_tel"));
        localRegistrant.contactMobile = localCursor.getString(localCursor.getColumnIndex("contact_mobile"));
        try
        {
          localRegistrant.birthDate = localDateFormat.parse(localCursor.getString(localCursor.getColumnIndex("birth_date")));
        }
        catch (ParseException localParseException)
        {
          localParseException.printStackTrace();
        }
      }
      localCursor.close();
    }
    localSQLiteDatabase.close();
    return localRegistrant;
  }
  
  /**
   * Lists registrants linked to one college, or to any college when collegeId is 0 or below,
   * ordered by English name. Each carries the attend_id of its attendance row for sectionId, or -1
   * when there is none, and its college codes in collegeSummary. The list is empty unless both
   * tb_reg_college and tb_registrant exist.
   */
  public final ArrayList getRegistrants(int collegeId, int sectionId)
  {
    // A positive college id narrows the join to that college
    String sql = "SELECT DISTINCT r.*, IFNULL(a.attend_id, -1) AS attend_id FROM tb_registrant r INNER JOIN tb_reg_college rc ON r.reg_id = rc.reg_id "
        + (collegeId > 0 ? " AND rc.college_id = ?" : "")
        + "LEFT JOIN tb_attendance a ON r.reg_id = a.reg_id AND a.section_id = ?  ORDER BY r.name_eng";
    // IFNULL turns a missing attendance row into attend_id -1. DISTINCT merges the identical rows
    // a registrant gets from several college links when no college filter is applied.
    SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
    DateFormat localDateFormat = DateFormats.dateTimeFormat;
    ArrayList localArrayList = new ArrayList();
    if ((tableExists(localSQLiteDatabase, "tb_reg_college")) && (tableExists(localSQLiteDatabase, "tb_registrant")))
    {
      Cursor localCursor;
      // The bind array follows the placeholders' order. collegeId 5 and sectionId 12 give {"5",
      // "12"}, for the college filter and then the section join. With collegeId 0 only the section
      // placeholder remains, so the array is {"12"}.
      if (collegeId > 0) {
        localCursor = localSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(collegeId), String.valueOf(sectionId) });
      } else {
        localCursor = localSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(sectionId) });
      }
      // Every fellow's college codes joined by "/", as takeAttendance builds them, read once
      HashMap<Integer, String> localCollegeCodes = new HashMap<Integer, String>();
      Cursor localCollegeCursor = localSQLiteDatabase.rawQuery("SELECT rc.reg_id, c.college_code FROM tb_reg_college rc INNER JOIN tb_college c ON rc.college_id = c.college_id", null);
      while (localCollegeCursor.moveToNext()) {
        String codes = localCollegeCodes.get(localCollegeCursor.getInt(0));
        // The first code is stored alone and later ones are appended after "/". A registrant
        // linked to colleges coded A and then B ends as "A/B", in whatever order the join returns.
        localCollegeCodes.put(localCollegeCursor.getInt(0), (codes == null ? "" : codes + "/") + localCollegeCursor.getString(1));
      }
      localCollegeCursor.close();
      while (localCursor.moveToNext())
      {
        Registrant localRegistrant = new Registrant();
        localRegistrant.regId = localCursor.getInt(localCursor.getColumnIndex("reg_id"));
        localRegistrant.nameEng = localCursor.getString(localCursor.getColumnIndex("name_eng"));
        localRegistrant.nameChn = localCursor.getString(localCursor.getColumnIndex("name_chn"));
        try
        {
          // Parsed with dateTimeFormat, the format replaceTables writes; on failure birthDate
          // stays unset and the registrant is still listed.
          localRegistrant.birthDate = localDateFormat.parse(localCursor.getString(localCursor.getColumnIndex("birth_date")));
        }
        catch (ParseException localParseException)
        {
          localParseException.printStackTrace();
        }
        localRegistrant.contactTel = localCursor.getString(localCursor.getColumnIndex("contact_tel"));
        localRegistrant.contactMobile = localCursor.getString(localCursor.getColumnIndex("contact_mobile"));
        localRegistrant.contactEmail = localCursor.getString(localCursor.getColumnIndex("contact_email"));
        localRegistrant.title = localCursor.getString(localCursor.getColumnIndex("title"));
        localRegistrant.mchkNo = localCursor.getString(localCursor.getColumnIndex("mchk_no"));
        // -1 here means no attendance has been recorded for this registrant in sectionId.
        localRegistrant.attendanceId = localCursor.getInt(localCursor.getColumnIndex("attend_id"));
        String codes = localCollegeCodes.get(localRegistrant.regId);
        // A registrant with no entry in the map gets an empty summary rather than null.
        localRegistrant.collegeSummary = codes == null ? "" : codes;
        localArrayList.add(localRegistrant);
      }
      localCursor.close();
    }
    localSQLiteDatabase.close();
    return localArrayList;
  }
  
  // Returns true when the stored version was missing or differed from 2.2
  public final boolean ensureVersionTable()
  {
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    // The table is looked up in sqlite_master first, because a freshly created table also needs
    // its first row inserted.
    Cursor localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_db_version';", null);
    boolean versionTableFound = localCursor.moveToNext();
    localCursor.close();
    if (!versionTableFound)
    {
      localSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tb_db_version (version_number NVARCHAR(20) NOT NULL);");
      localSQLiteDatabase.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);", new String[] { "2.2" });
      return true;
    }
    // Versions are sorted descending as text and only the top row is compared. Each mismatch
    // inserts another "2.2" row, so the table can hold several versions.
    localCursor = localSQLiteDatabase.rawQuery("SELECT version_number FROM tb_db_version ORDER BY version_number DESC;", null);
    if (localCursor.moveToNext())
    {
      String version = localCursor.getString(localCursor.getColumnIndex("version_number"));
      localCursor.close();
      if (!version.equals("2.2"))
      {
        localSQLiteDatabase.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);", new String[] { "2.2" });
        return true;
      }
    }
    else
    {
      localCursor.close();
      // The table exists but is empty, so a row is added; the method still returns false, unlike
      // the missing-table case.
      localSQLiteDatabase.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);", new String[] { "2.2" });
    }
    return false;
  }
  
  /**
   * Looks the name up in sqlite_master as a bound parameter. A database passed in by the caller
   * stays open. With null, a readable database is opened here and then closed.
   */
  public final boolean tableExists(SQLiteDatabase db, String tableName)
  {
    SQLiteDatabase localSQLiteDatabase;
    if (db == null) {
      localSQLiteDatabase = getReadableDatabase();
    } else {
      localSQLiteDatabase = db;
    }
    Cursor localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
    boolean exists = localCursor.moveToNext();
    localCursor.close();
    // Only close a database opened here
    if (db == null) {
      localSQLiteDatabase.close();
    }
    return exists;
  }
  
  /**
   * Replaces the five downloaded tables with the given lists in one transaction. It returns 1 when
   * committed and -1 when any step throws. On failure setTransactionSuccessful is never reached,
   * so endTransaction rolls back the drops as well as the inserts, and the previous tables remain.
   * Each list must hold the model type its loop casts to; otherwise the ClassCastException takes
   * the -1 path.
   */
  public final int replaceTables(ArrayList events, ArrayList eventSections, ArrayList registrants, ArrayList regColleges, ArrayList colleges)
  {
    DateFormat localDateFormat = DateFormats.dateTimeFormat;
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    try
    {
      localSQLiteDatabase.beginTransaction();
      // Each table is dropped and recreated rather than emptied, so a successful run leaves
      // exactly the schema written in these CREATE statements.
      if (tableExists(localSQLiteDatabase, "tb_event")) {
        localSQLiteDatabase.execSQL("DROP TABLE tb_event;");
      }
      localSQLiteDatabase.execSQL("CREATE TABLE tb_event (event_id INT NOT NULL, event_code NVARCHAR(20) NULL, event_type INT NULL, programme_name NVARCHAR(500) NULL, start_date DATETIME NULL, end_date DATETIME NULL,organiser_id INT NULL, status INT NULL,event_hav_point_msg NVARCHAR(1000) NULL,hav_point_collegeid_str NVARCHAR(1000) NULL,collage_score_status_json NVARCHAR NULL);");
      Iterator eventIterator = events.iterator();
      while (eventIterator.hasNext())
      {
        OrganizerEvent localEvent = (OrganizerEvent)eventIterator.next();
        // Dates are stored as text formatted with dateTimeFormat.
        String startDate = localDateFormat.format(localEvent.startDate);
        String endDate = localDateFormat.format(localEvent.endDate);
        // collageScoreStatus is kept as a single JSON string in collage_score_status_json, the
        // column that onUpgrade adds to older tables.
        String collegeScoresJson = new JsonConverter().toJson(localEvent.collageScoreStatus);
        // The order of these values must match the column list of the INSERT below.
        Object[] arrayOfObject = new Object[] { localEvent.eventId, localEvent.eventCode, localEvent.eventType, localEvent.programmeName, startDate, endDate, localEvent.organiserId, localEvent.status, localEvent.eventHavPointMsg, localEvent.havPointCollegeIdStr, collegeScoresJson };
        localSQLiteDatabase.execSQL("INSERT INTO tb_event (event_id, event_code, event_type, programme_name, start_date, end_date, organiser_id, status,event_hav_point_msg,hav_point_collegeid_str,collage_score_status_json)VALUES (?, ?, ?, ?, ?, ?, ?, ?,?,?,?);", arrayOfObject);
      }
      if (tableExists(localSQLiteDatabase, "tb_event_section")) {
        localSQLiteDatabase.execSQL("DROP TABLE tb_event_section;");
      }
      localSQLiteDatabase.execSQL("CREATE TABLE tb_event_section (section_id INT NOT NULL,event_id INT NOT NULL,section_code NVARCHAR(20) NULL,event_date DATETIME NULL,start_time DATETIME NULL,end_time DATETIME NULL,venue_id INT NULL,venue_desc NVARCHAR(1000) NULL,capacity INT NULL,annotation NVARCHAR(1000) NULL,status INT NULL);");
      Iterator sectionIterator = eventSections.iterator();
      while (sectionIterator.hasNext())
      {
        EventSection localEventSection = (EventSection)sectionIterator.next();
        String eventDate = localDateFormat.format(localEventSection.eventDate);
        String startTime = localDateFormat.format(localEventSection.startTime);
        String endTime = localDateFormat.format(localEventSection.endTime);
        Object[] arrayOfObject = new Object[] { localEventSection.sectionId, localEventSection.eventId, localEventSection.sectionCode, eventDate, startTime, endTime, localEventSection.venueId, localEventSection.venueDesc, localEventSection.capacity, localEventSection.annotation, localEventSection.status };
        localSQLiteDatabase.execSQL("INSERT INTO tb_event_section (section_id, event_id, section_code, event_date, start_time, end_time, venue_id, venue_desc, capacity, annotation, status)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", arrayOfObject);
      }
      if (tableExists(localSQLiteDatabase, "tb_registrant")) {
        localSQLiteDatabase.execSQL("DROP TABLE tb_registrant;");
      }
      localSQLiteDatabase.execSQL("CREATE TABLE tb_registrant (reg_id INT NOT NULL,name_eng NVARCHAR(100) NULL, name_chn NVARCHAR(100) NULL,birth_date DATETIME NULL,contact_tel NVARCHAR(50) NULL,contact_mobile NVARCHAR(50) NULL,contact_email NVARCHAR(200) NULL,title NVARCHAR(50) NULL,mchk_no NVARCHAR(20) NULL);");
      Iterator registrantIterator = registrants.iterator();
      while (registrantIterator.hasNext())
      {
        Registrant localRegistrant = (Registrant)registrantIterator.next();
        String birthDate = localDateFormat.format(localRegistrant.birthDate);
        Object[] arrayOfObject = new Object[] { localRegistrant.regId, localRegistrant.nameEng, localRegistrant.nameChn, birthDate, localRegistrant.contactTel, localRegistrant.contactMobile, localRegistrant.contactEmail, localRegistrant.title, localRegistrant.mchkNo };
        localSQLiteDatabase.execSQL("INSERT INTO tb_registrant (reg_id, name_eng, name_chn, birth_date, contact_tel, contact_mobile, contact_email, title, mchk_no)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);", arrayOfObject);
      }
      if (tableExists(localSQLiteDatabase, "tb_reg_college")) {
        localSQLiteDatabase.execSQL("DROP TABLE tb_reg_college;");
      }
      localSQLiteDatabase.execSQL("CREATE TABLE tb_reg_college (reg_id INT NOT NULL,college_id INT NOT NULL);");
      Iterator regCollegeIterator = regColleges.iterator();
      while (regCollegeIterator.hasNext())
      {
        RegistrantCollege localRegistrantCollege = (RegistrantCollege)regCollegeIterator.next();
        localSQLiteDatabase.execSQL("INSERT INTO tb_reg_college (reg_id, college_id)VALUES (?,?);", new Object[] { localRegistrantCollege.regId, localRegistrantCollege.collegeId });
      }
      if (tableExists(localSQLiteDatabase, "tb_college")) {
        localSQLiteDatabase.execSQL("DROP TABLE tb_college");
      }
      localSQLiteDatabase.execSQL("CREATE TABLE tb_college (college_id INT NOT NULL,college_code NVARCHAR(50) NOT NULL,college_name_eng NVARCHAR(100) NOT NULL);");
      Iterator collegeIterator = colleges.iterator();
      while (collegeIterator.hasNext())
      {
        College localCollege = (College)collegeIterator.next();
        localSQLiteDatabase.execSQL("INSERT INTO tb_college (college_id, college_code, college_name_eng) VALUES (?,?,?);", new Object[] { localCollege.collegeId, localCollege.collegeCode, localCollege.collegeNameEng });
      }
      // Attendance records are kept across syncs
      if (!tableExists(localSQLiteDatabase, "tb_attendance")) {
        // Created with submit_status NOT NULL, so a new table passes getAttendanceToSync's column
        // check.
        localSQLiteDatabase.execSQL("CREATE TABLE tb_attendance (attend_id INT NOT NULL,section_id INT NOT NULL,college_id INT NOT NULL,reg_id INT NOT NULL,attend_date DATETIME NOT NULL,attend_status INT NOT NULL,submit_status INT NOT NULL,created_date DATETIME NOT NULL,event_role NVARCHAR(20),remark nvarchar(1000) );");
      }
      localSQLiteDatabase.setTransactionSuccessful();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      // The finally block still runs after this return: it ends the uncommitted transaction and
      // closes the database.
      return -1;
    }
    finally
    {
      localSQLiteDatabase.endTransaction();
      localSQLiteDatabase.close();
    }
    return 1;
  }
  
  /**
   * Creates nothing. Tables appear only through replaceTables and ensureVersionTable, which is why
   * each reader tests tableExists first.
   */
  @Override
  public final void onCreate(SQLiteDatabase db) {}
  
  /**
   * Only the step from version 2 to 3 on a database that has tb_event does anything; every other
   * version pair is left as is.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Version 3 adds collage_score_status_json to tb_event when it is missing
    if ((oldVersion == 2) && (newVersion == 3) && (tableExists(db, "tb_event")))
    {
      Cursor localCursor = db.rawQuery("PRAGMA table_info(tb_event)", null);
      localCursor.moveToFirst();
      boolean columnFound = false;
      do
      {
        if (localCursor.getString(1).equals("collage_score_status_json")) {
          columnFound = true;
        }
      } while (localCursor.moveToNext());
      if (!columnFound) {
        db.execSQL("ALTER TABLE tb_event ADD COLUMN collage_score_status_json NVARCHAR NULL");
      }
    }
  }
}
