/*
 * Keeps a per-registrant SQLite cache of CME point summaries, event sections and attendance
 * records, and answers lookups from it. rebuildTables replaces the point, event and attendance
 * tables with downloaded lists, and keeps the local attendance rows that were not yet submitted.
 * saveAttendance records a scan locally, and getUnsubmittedAttendance reads back the rows still
 * waiting for upload. onCreate builds no schema, so a table exists only once something has written
 * it; every reader first checks sqlite_master and treats a missing table as empty or not found.
 * Dates are stored as text through DateFormats.DATE_TIME_FORMAT and parsed back with the same
 * formatter.
 */
package app.attendance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import text.StringConcat;

import json.JsonConverter;

import model.AttendanceRecord;
import model.DateFormats;
import model.EventDetail;
import model.PointRecord;
import model.FellowAccount;

/**
 * One instance maps to one registrant's database file. The instance methods open their own handle
 * through the helper, while the static rebuildTables works on a handle the caller passes in.
 */
public final class CmeDatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name template; the constructor replaces {reg_id}, so reg_id 123 opens the file db123.
     * It is public, static and not final, so changing it changes the file that every later
     * instance opens.
     */
    public static String dbName = "db{reg_id}";

    // The database file name carries the registration id.
    public CmeDatabaseHelper(Context context, int reg_id) {
        // A null cursor factory gives the default cursors; version 3 makes SQLiteOpenHelper call
        // onUpgrade(2, 3) when it opens a file created at version 2.
        super(context, dbName.replace("{reg_id}", String.valueOf(reg_id)), null, 3);
    }

    /**
     * Swaps in fresh copies of tb_point, tb_event and tb_attendance_record. For each table it
     * builds a _tmp table, fills it, drops the old table and renames the _tmp table into its
     * place. The sdb handle is closed in the finally block, so the caller must not use it
     * afterwards.
     */
    public static void rebuildTables(SQLiteDatabase sdb, ArrayList<PointRecord> collegePointResults, ArrayList<EventDetail> eventResults, ArrayList<AttendanceRecord> pendingAttendance) {
        // Running counter used only in debug log lines; it keeps counting across all three tables,
        // so a failure log shows how many statements had run.
        int iIndex = 1;
        Log.d("debug", "iii" + String.valueOf(0));
        // One transaction covers all three swaps, so the drops and renames take effect together or
        // not at all.
        sdb.beginTransaction();
        try {
            // An empty point list skips this block, so the existing tb_point and its data stay as
            // they are.
            if (collegePointResults.size() > 0) {
                // Dropping any existing tb_point_tmp first makes the CREATE IF NOT EXISTS below
                // always produce an empty table with this exact schema.
                sdb.execSQL("DROP TABLE IF EXISTS tb_point_tmp;");
                sdb.execSQL("CREATE TABLE IF NOT EXISTS tb_point_tmp ("
                        + "reg_id INT NOT NULL, "
                        + " passive_point DECIMAL(9,2) NOT NULL, "
                        + " non_passive_point DECIMAL(9,2) NOT NULL, "
                        + " college_id INT NOT NULL, "
                        + " college_code NVARCHAR(50) NOT NULL, "
                        + " college_name_eng NVARCHAR(100) NOT NULL, "
                        + " specialty_id INT NOT NULL, "
                        + " specialty_code NVARCHAR(10) NOT NULL, "
                        + " specialty_name_eng NVARCHAR(100) NOT NULL, "
                        + " specialty_name_chi NVARCHAR(100) NOT NULL, "
                        + " cme_cycle_id INT NOT NULL, "
                        + " cycle_name NVARCHAR(20) NOT NULL, "
                        + "cycle_updated_date DATETIME NOT NULL);"
                );
                for (PointRecord pointRecord : collegePointResults) {
                    // The bound values follow the column order of the CREATE above.
                    // cycleUpdatedDate is stored as formatted text, which getPoints parses back
                    // with the same formatter.
                    sdb.execSQL("INSERT INTO tb_point_tmp VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                            new Object[]{
                                    pointRecord.regId,
                                    pointRecord.passivePoint,
                                    pointRecord.nonPassivePoint,
                                    pointRecord.collegeId,
                                    pointRecord.collegeCode,
                                    pointRecord.collegeNameEng,
                                    pointRecord.specialtyId,
                                    pointRecord.specialtyCode,
                                    pointRecord.specialtyNameEng,
                                    pointRecord.specialtyNameChi,
                                    pointRecord.cmeCycleId,
                                    pointRecord.cycleName,
                                    DateFormats.DATE_TIME_FORMAT.format(pointRecord.cycleUpdatedDate)});
                    Log.d("debug", "iii" + String.valueOf(iIndex++));
                }
                // Drop then rename: the old table stays in place until the new one is fully
                // filled, and both steps roll back if the transaction does not succeed.
                sdb.execSQL("DROP TABLE IF EXISTS tb_point;");
                sdb.execSQL("ALTER TABLE tb_point_tmp RENAME TO tb_point;");
            }
            // Same pattern as the points: an empty event list keeps the existing tb_event.
            if (eventResults.size() > 0) {
                sdb.execSQL("DROP TABLE IF EXISTS tb_event_tmp;");
                sdb.execSQL("CREATE TABLE IF NOT EXISTS tb_event_tmp ("
                        + "event_id INT NOT NULL, "
                        + "section_id INT NOT NULL, "
                        + "event_code NVARCHAR(20) NOT NULL, "
                        + "section_code NVARCHAR(20) NOT NULL, "
                        + "programme_name NVARCHAR(500) NOT NULL, "
                        + "programme_short_name NVARCHAR(50) NOT NULL, "
                        + "programme_name_chn NVARCHAR(200) NOT NULL, "
                        + "programme_desc NVARCHAR(1000) NOT NULL, "
                        + "programme_desc_chn NVARCHAR(1000) NOT NULL, "
                        + " event_date DATETIME NOT NULL, "
                        + "start_time DATETIME NOT NULL, "
                        + "end_time DATETIME NOT NULL, "
                        + "venue_name NVARCHAR(100) NOT NULL, "
                        + "venue_desc NVARCHAR(1000) NOT NULL, "
                        + "section_objective NVARCHAR(1000) NOT NULL,"
                        + "event_hav_point_msg NVARCHAR(1000) NULL,"
                        + "collage_score_status_json NVARCHAR NULL);"

                );
                for (EventDetail eventDetail : eventResults) {
                    // Null event code, section code and points message are written as "" because
                    // those columns are NOT NULL. The college lookup is stored as JSON text in
                    // collage_score_status_json, and loadEvent parses it back.
                    sdb.execSQL("INSERT INTO tb_event_tmp VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?);",
                            new Object[]{
                                    eventDetail.eventId,
                                    eventDetail.sectionId,
                                    eventDetail.eventCode == null ? "" : eventDetail.eventCode,
                                    eventDetail.sectionCode == null ? "" : eventDetail.sectionCode,
                                    eventDetail.programmeName,
                                    eventDetail.programmeShortname,
                                    eventDetail.programmeNameChn,
                                    eventDetail.programmeDesc,
                                    eventDetail.programmeDescChn,
                                    DateFormats.DATE_TIME_FORMAT.format(eventDetail.eventDate),
                                    DateFormats.DATE_TIME_FORMAT.format(eventDetail.startTime),
                                    DateFormats.DATE_TIME_FORMAT.format(eventDetail.endTime),
                                    eventDetail.venueName,
                                    eventDetail.venueDesc,
                                    eventDetail.sectionObjective,
                                    eventDetail.eventWetherHavPointMsg == null ? "" : eventDetail.eventWetherHavPointMsg,
                                    new JsonConverter().toJson(eventDetail.collegeScoredStatusLookup)
                            });
                    Log.d("debug", "iii" + String.valueOf(iIndex++));

                }
                sdb.execSQL("DROP TABLE IF EXISTS tb_event;");
                sdb.execSQL("ALTER TABLE tb_event_tmp RENAME TO tb_event;");
            }
            // A list size is never negative, so the attendance table is rebuilt on every call,
            // even for an empty list. Afterwards it holds only the rows from the list plus the
            // carried-over unsubmitted local rows.
            if (pendingAttendance.size() >= 0) {

                sdb.execSQL("DROP TABLE IF EXISTS tb_attendance_record_tmp;");
                sdb.execSQL("CREATE TABLE IF NOT EXISTS tb_attendance_record_tmp ("
                        + "attend_id INT NOT NULL, "
                        + "section_id INT NOT NULL, "
                        + "college_id INT NOT NULL, "
                        + "reg_id INT NOT NULL, "
                        + "attend_role_id INT NOT NULL, "
                        + "attend_date DATETIME NOT NULL, "
                        + "attend_status INT NOT NULL, "
                        + "created_date DATETIME NOT NULL, "
                        + " submit_status INT NOT NULL, "
                        + "event_code NVARCHAR(20) NOT NULL, "
                        + "section_code NVARCHAR(20) NOT NULL, "
                        + "attend_hr NVARCHAR(20), "
                        + "remark NVARCHAR(1000), "
                        + "event_role NVARCHAR(20), "
                        + "programme_name NVARCHAR(500) NOT NULL, "
                        + "last_attend_date DATETIME"
                        + "\t\t\t\t\t\t\t\t);"

                );
                // Each row has its own try, so a row that fails to insert is logged and skipped
                // while the others continue and the transaction can still commit.
                for (AttendanceRecord attendanceRecord : pendingAttendance) {
                    try {
                        // submit_status is written as 1 for every row from the list, so
                        // getUnsubmittedAttendance never returns them. The 16 placeholders must
                        // match the 16 columns.
                        sdb.execSQL("INSERT INTO tb_attendance_record_tmp VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?,?,?,?);",
                                new Object[]{
                                        attendanceRecord.attendId,
                                        attendanceRecord.sectionId,
                                        attendanceRecord.collegeId,
                                        attendanceRecord.regId,
                                        attendanceRecord.attendRoleId,
                                        DateFormats.DATE_TIME_FORMAT.format(attendanceRecord.attendDate),
                                        attendanceRecord.attendStatus,
                                        DateFormats.DATE_TIME_FORMAT.format(attendanceRecord.createdDate),
                                        1,
                                        attendanceRecord.eventCode == null ? "" : attendanceRecord.eventCode,
                                        attendanceRecord.sectionCode,
                                        attendanceRecord.getAttendHr(),
                                        attendanceRecord.remark,
                                        attendanceRecord.eventRole == null ? "" : attendanceRecord.eventRole,
                                        attendanceRecord.programmeName == null ? "" : attendanceRecord.programmeName,
                                        attendanceRecord.lastAttendDate == null ? null : DateFormats.DATE_TIME_FORMAT.format(attendanceRecord.lastAttendDate),
                                });
                        Log.d("debug", "iii" + String.valueOf(iIndex++));
                    } catch (Exception e) {
                        Log.d("debug", "eeeeeeeeee" + String.valueOf(iIndex++));
                        Log.d("debug", "eeeeeeeeee" + attendanceRecord);
                        e.printStackTrace();
                    }

                }
                // Local rows are copied only when an older table exists. INSERT ... SELECT *
                // copies by column position, so the table that saveAttendance creates must keep
                // these same 16 columns in this same order.
                Cursor cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance_record'",
                        null);
                if (cursor.moveToNext()) {
                    cursor.close();
                    // keep the local records that are not submitted yet
                    sdb.execSQL("INSERT INTO tb_attendance_record_tmp SELECT * FROM tb_attendance_record WHERE submit_status = ?;",
                            new Object[]{0});
                }
                cursor.close();
                // The old table is dropped only after its unsubmitted rows have been copied into
                // the _tmp table.
                sdb.execSQL("DROP TABLE IF EXISTS tb_attendance_record;");
                sdb.execSQL("ALTER TABLE tb_attendance_record_tmp RENAME TO tb_attendance_record;");
                Log.d("debug", "iii" + String.valueOf(iIndex++));
            }

            // Reached only if no statement outside the per-row catch threw; otherwise
            // endTransaction rolls everything back.
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure is only logged; the caller gets no return value or exception, and all
            // three old tables stay as they were.
            Log.d("debug", "iii" + String.valueOf(iIndex));
            e.printStackTrace();
        } finally {
            Log.d("debug", "close now");
            // endTransaction commits or rolls back depending on whether setTransactionSuccessful
            // was reached, and then the caller's handle is closed.
            sdb.endTransaction();
            sdb.close();
        }
    }

    /**
     * Creates no tables when the file is new; tables appear through rebuildTables, saveAttendance
     * or checkDbVersion, which is why every reader checks sqlite_master first.
     */
    @Override
    public final void onCreate(SQLiteDatabase sdb) {


    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
    }

    /**
     * Handles only the step from version 2 to version 3 by making sure tb_event has the
     * collage_score_status_json column. Any other pair of versions leaves the schema unchanged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion == 2 && newVersion == 3) {
            SQLiteDatabase sdb;
            // When no database is passed in, it falls back to the helper's own readable handle for
            // the existence check and closes that handle right after the check.
            if (sqLiteDatabase == null) {
                sdb = getReadableDatabase();

            } else {
                sdb = sqLiteDatabase;
            }
            Cursor cursor = sdb.rawQuery(
                    "SELECT * FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{"tb_event"});
            boolean tableExists = cursor.moveToNext();
            cursor.close();
            if (sqLiteDatabase == null) {
                sdb.close();
            }
            if (tableExists) {
                Cursor tableInfo = sqLiteDatabase.rawQuery("PRAGMA table_info(tb_event)", null);
                tableInfo.moveToFirst();
                boolean hasColumn = false;
                do {
                    if (tableInfo.getString(1).equals("collage_score_status_json")) {
                        hasColumn = true;
                    }
                } while (tableInfo.moveToNext());
                tableInfo.close();
                if (!hasColumn) {
                    // The column is nullable, so events stored before the upgrade keep a null JSON
                    // value.
                    sqLiteDatabase.execSQL("ALTER TABLE tb_event ADD COLUMN collage_score_status_json NVARCHAR NULL");
                }
            }
        }
    }

    // Returns {status, event}: 10 when the section is found, -11 otherwise; null on error.
    public final Object[] loadEvent(String qrId) {
        // qrId must be a bare section id; for example "42" looks up section_id 42. A null or empty
        // qrId gives {-11, null}, and a non-numeric one makes parseInt throw, so the catch leaves
        // the result null.
        SQLiteDatabase sdb = getReadableDatabase();
        EventDetail eventDetail = null;
        Object[] eventDetails = null;
        try {
            if (qrId != null && !qrId.isEmpty()) {
                int sectionId = Integer.parseInt(qrId);
                Cursor cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_event'",
                        null);
                boolean isTableExist = cursor.moveToNext();
                cursor.close();
                if (isTableExist) {
                    // Only the first matching row is read, even if several rows share the section
                    // id.
                    cursor = sdb.rawQuery("SELECT * FROM tb_event WHERE section_id = ?",
                            new String[]{String.valueOf(sectionId)});
                    if (cursor.moveToNext()) {
                        eventDetail = new EventDetail();
                        eventDetail.eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                        eventDetail.sectionId = cursor.getInt(cursor.getColumnIndex("section_id"));
                        eventDetail.eventCode = cursor.getString(cursor.getColumnIndex("event_code"));
                        eventDetail.sectionCode = cursor.getString(cursor.getColumnIndex("section_code"));

                        eventDetail.programmeName = cursor.getString(cursor.getColumnIndex("programme_name"));
                        eventDetail.programmeNameChn = cursor.getString(cursor.getColumnIndex("programme_name_chn"));
                        eventDetail.programmeDesc = cursor.getString(cursor.getColumnIndex("programme_desc"));
                        eventDetail.programmeDescChn = cursor.getString(cursor.getColumnIndex("programme_desc_chn"));
                        eventDetail.programmeShortname = cursor.getString(cursor.getColumnIndex("programme_short_name"));
                        eventDetail.eventDate = DateFormats.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("event_date")));
                        eventDetail.startTime = DateFormats.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("start_time")));
                        eventDetail.endTime = DateFormats.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("end_time")));
                        eventDetail.venueDesc = cursor.getString(cursor.getColumnIndex("venue_desc"));
                        eventDetail.venueName = cursor.getString(cursor.getColumnIndex("venue_name"));
                        eventDetail.eventWetherHavPointMsg = cursor.getString(cursor.getColumnIndex("event_hav_point_msg"));
                        String college_scored_status_lookup_json = cursor.getString(cursor.getColumnIndex("collage_score_status_json"));
                        // The target type comes from the class of the value a new EventDetail
                        // already holds in collegeScoredStatusLookup. If that field is null, this
                        // line throws and the method returns null.
                        eventDetail.collegeScoredStatusLookup = new JsonConverter().fromJson(eventDetail.collegeScoredStatusLookup.getClass(), college_scored_status_lookup_json);

                    }
                    cursor.close();
                }
                // A found event is returned with status 10; the attendance table check that
                // follows does not change the result.
                if (eventDetail != null) {
                    cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance_record'",
                            null);
                    isTableExist = cursor.moveToNext();
                    cursor.close();
                    if (isTableExist) {
                        cursor.close();
                    }
                    eventDetails = new Object[]{10, eventDetail};
                }
            }
            // Covers both a missing tb_event and a section id with no row: the status is -11 and
            // the event is null.
            if (eventDetails == null) {
                eventDetails = new Object[]{-11, eventDetail};
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The handle is closed in finally, so it is released on the error path too.
            sdb.close();
        }
        return eventDetails;
    }

    /**
     * Same contract as loadEvent, but it takes the raw QR text and checks the registrant's
     * attendance. Returns {10, event} when the section is found, {-11, null} when it is not, and
     * null when an exception occurs.
     */
    public final Object[] loadEventWithStatus(String qrRawCodeString, FellowAccount registrant) {
        SQLiteDatabase sdb = getReadableDatabase();
        EventDetail eventDetail = null;
        Object[] eventDetails = null;
        try {
            // Text containing "0#2000#" is split on '#' and field 3 is used, so "0#2000#7#15"
            // gives 15. Any other text is split on spaces and field 1 is used, so "x 15" gives 15.
            // Too few fields or a non-number throws, and the method returns null.
            int sectionId = Integer.parseInt(qrRawCodeString.contains("0#2000#")
                    ? qrRawCodeString.split("#")[3] : qrRawCodeString.split(" ")[1]);
            Cursor cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_event'",
                    null);
            boolean isTableExist = cursor.moveToNext();
            cursor.close();
            if (isTableExist) {
                cursor = sdb.rawQuery("SELECT * FROM tb_event WHERE section_id = ?",
                        new String[]{String.valueOf(sectionId)});
                if (cursor.moveToNext()) {
                    eventDetail = new EventDetail();
                    eventDetail.eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                    eventDetail.sectionId = cursor.getInt(cursor.getColumnIndex("section_id"));
                    eventDetail.eventCode = cursor.getString(cursor.getColumnIndex("event_code"));
                    eventDetail.sectionCode = cursor.getString(cursor.getColumnIndex("section_code"));

                    eventDetail.programmeName = cursor.getString(cursor.getColumnIndex("programme_name"));
                    eventDetail.programmeNameChn = cursor.getString(cursor.getColumnIndex("programme_name_chn"));
                    eventDetail.programmeDesc = cursor.getString(cursor.getColumnIndex("programme_desc"));
                    eventDetail.programmeDescChn = cursor.getString(cursor.getColumnIndex("programme_desc_chn"));
                    eventDetail.programmeShortname = cursor.getString(cursor.getColumnIndex("programme_short_name"));
                    eventDetail.eventDate = DateFormats.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("event_date")));
                    eventDetail.startTime = DateFormats.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("start_time")));
                    eventDetail.endTime = DateFormats.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("end_time")));
                    eventDetail.venueDesc = cursor.getString(cursor.getColumnIndex("venue_desc"));
                    eventDetail.venueName = cursor.getString(cursor.getColumnIndex("venue_name"));
                    eventDetail.eventWetherHavPointMsg = cursor.getString(cursor.getColumnIndex("event_hav_point_msg"));
                    String college_scored_status_lookup_json = cursor.getString(cursor.getColumnIndex("collage_score_status_json"));
                    eventDetail.collegeScoredStatusLookup = new JsonConverter().fromJson(eventDetail.collegeScoredStatusLookup.getClass(), college_scored_status_lookup_json);

                }
                cursor.close();
            }
            if (eventDetail != null) {
                cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance_record'",
                        null);
                isTableExist = cursor.moveToNext();
                cursor.close();
                if (isTableExist) {
                    // registrant.regId is read only when the attendance table exists; a null
                    // registrant then throws, and the method returns null.
                    cursor = sdb.rawQuery("SELECT * FROM tb_attendance_record WHERE section_id = ? AND reg_id = ?",
                            new String[]{String.valueOf(sectionId), String.valueOf(registrant.regId)});
                    boolean isCheckedIn = cursor.moveToNext();
                    cursor.close();
                    // The status is 10 for every found event, whether or not the registrant
                    // already has a row for this section.
                    eventDetails = new Object[]{isCheckedIn ? 10 : 10, eventDetail};
                } else {
                    eventDetails = new Object[]{10, eventDetail};
                }
            }
            if (eventDetails == null) {
                eventDetails = new Object[]{-11, eventDetail};
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            sdb.close();
        }
        return eventDetails;
    }

    // Returns 20 when the record already exists, 21 when it was inserted, -20 on error.
    public final int saveAttendance(int i_submitStatus, AttendanceRecord attendanceRecord) {
        // Holds 20, 21 or -20; it is set on every path before finally runs, which the compiler
        // requires for the return.
        int statusResult;
        SQLiteDatabase sdb = getWritableDatabase();
        try {
            // The existence check, the lookup and the update or insert share one transaction, so
            // on the -20 path nothing is written.
            sdb.beginTransaction();
            Cursor cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance_record';",
                    null);
            boolean isTableExist = cursor.moveToNext();
            cursor.close();
            // -1 means no table or no matching row; any stored attend_id of 0 or more is taken as
            // an existing record.
            int i_attend_id = -1;
            if (isTableExist) {
                cursor = sdb.rawQuery("SELECT * FROM tb_attendance_record WHERE section_id = ? AND reg_id = ?",
                        new String[]{String.valueOf(attendanceRecord.sectionId), String.valueOf(attendanceRecord.regId)});

                if (cursor.moveToNext()) {
                    i_attend_id = cursor.getInt(cursor.getColumnIndex("attend_id"));
                }
                cursor.close();
            }
            if (i_attend_id >= 0) {
                // A positive i_submitStatus against a stored attend_id of 0 replaces the local
                // row's id with that value and marks it submitted. For example, stored 0 with
                // i_submitStatus 57 gives attend_id 57 and submit_status 1, and the method returns
                // 20.
                if (i_submitStatus > 0 && i_attend_id == 0) {
                    sdb.execSQL("UPDATE tb_attendance_record SET attend_id = ?, submit_status = 1 WHERE section_id = ? AND reg_id = ?",
                            new String[]{
                                    String.valueOf(i_submitStatus),
                                    String.valueOf(attendanceRecord.sectionId),
                                    String.valueOf(attendanceRecord.regId)});

                } else {
                    // Otherwise only last_attend_date is set to the current time; the id and
                    // submit_status stay unchanged.
                    sdb.execSQL("UPDATE tb_attendance_record SET last_attend_date = ? WHERE section_id = ? AND reg_id = ?",
                            new String[]{
                                    DateFormats.DATE_TIME_FORMAT.format(new Date()),
                                    String.valueOf(attendanceRecord.sectionId),
                                    String.valueOf(attendanceRecord.regId)});

                }
                statusResult = 20;
                sdb.setTransactionSuccessful();
            } else {

                // The first save creates the table with the same 16 columns in the same order as
                // rebuildTables, whose INSERT ... SELECT * copies by position.
                sdb.execSQL("CREATE TABLE IF NOT EXISTS tb_attendance_record ("
                        + "attend_id INT NOT NULL, "
                        + "section_id INT NOT NULL, "
                        + "college_id INT NOT NULL, "
                        + "reg_id INT NOT NULL, "
                        + "attend_role_id INT NOT NULL, "
                        + "attend_date DATETIME NOT NULL, "
                        + "attend_status INT NOT NULL, "
                        + "created_date DATETIME NOT NULL, "
                        + " submit_status INT NOT NULL, "
                        + "event_code NVARCHAR(20) NOT NULL, "
                        + "section_code NVARCHAR(20) NOT NULL, "
                        + "attend_hr NVARCHAR(20), "
                        + "remark NVARCHAR(1000), "
                        + "event_role NVARCHAR(20), "
                        + "programme_name NVARCHAR(500) NOT NULL, last_attend_date DATETIME);"
                );


                // created_date comes from SQLite's DATETIME('now', 'localtime'), which gives
                // "YYYY-MM-DD HH:MM:SS"; getUnsubmittedAttendance parses it with DATE_TIME_FORMAT,
                // so that formatter must accept this form. submit_status is 1 for a positive
                // i_submitStatus and 0 otherwise, and last_attend_date is left NULL.
                sdb.execSQL("INSERT INTO tb_attendance_record (attend_id, section_id,college_id,reg_id,attend_role_id,attend_date,attend_status,created_date,submit_status,event_code,section_code,attend_hr,remark,event_role,programme_name) VALUES (?, ?, ?, ?, ?, ?, ?, DATETIME('now', 'localtime'), ?, ?, ?, ? , ?,?,?);",
                        new String[]{
                                String.valueOf(attendanceRecord.attendId),
                                String.valueOf(attendanceRecord.sectionId),
                                String.valueOf(attendanceRecord.collegeId),
                                String.valueOf(attendanceRecord.regId),
                                String.valueOf(attendanceRecord.attendRoleId),
                                DateFormats.DATE_TIME_FORMAT.format(attendanceRecord.attendDate),
                                String.valueOf(attendanceRecord.attendStatus),
                                String.valueOf(i_submitStatus > 0 ? 1 : 0),
                                attendanceRecord.eventCode == null ? "" : attendanceRecord.eventCode,
                                attendanceRecord.sectionCode,
                                attendanceRecord.getAttendHr(),
                                attendanceRecord.remark,
                                attendanceRecord.eventRole == null ? "" : attendanceRecord.eventRole,
                                attendanceRecord.programmeName == null ? "" : attendanceRecord.programmeName
                        });
                statusResult = 21;
                sdb.setTransactionSuccessful();
            }


        } catch (Exception e) {
            // Any exception, including a null attendDate in the format call, gives -20, and
            // endTransaction then rolls back.
            statusResult = -20;
        } finally {
            sdb.endTransaction();
            sdb.close();
        }
        return statusResult;
    }


    /**
     * Builds a comma-separated list of the distinct college ids in tb_point; for example, rows for
     * colleges 3 and 5 give ",3,5", which is trimmed to "3,5". A missing table or no rows gives
     * "".
     */
    public final String getCollegeIds() {
        SQLiteDatabase sdb = getReadableDatabase();
        Cursor cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_point'",
                null);
        boolean isTableExist = cursor.moveToNext();
        cursor.close();
        String college_ids = "";
        if (isTableExist) {
            cursor = sdb.rawQuery("SELECT DISTINCT college_id FROM tb_point",
                    null);
            while (cursor.moveToNext()) {
                college_ids = StringConcat.concat(college_ids, ",").append(cursor.getInt(cursor.getColumnIndex("college_id"))).toString();
            }
            cursor.close();
        }
        sdb.close();
        // Each append adds a comma before the id, so substring(1) removes the one leading comma.
        // An empty string is returned as it is.
        return college_ids.length() > 0 ? college_ids.substring(1) : college_ids;
    }

    /**
     * Returns AttendanceRecord objects in a raw ArrayList for the rows with submit_status 0. These
     * are rows saved without a positive submit status, or rows that rebuildTables carried over.
     */
    public final ArrayList getUnsubmittedAttendance() {
        ArrayList<AttendanceRecord> attendanceRecords = new ArrayList<AttendanceRecord>();
        SQLiteDatabase sdb = getReadableDatabase();
        try {
            Cursor cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance_record'",
                    null);
            boolean isTableExist = cursor.moveToNext();
            cursor.close();
            if (isTableExist) {
                AttendanceRecord attendanceRecord;
                cursor = sdb.rawQuery("SELECT * FROM tb_attendance_record WHERE submit_status = ?",
                        new String[]{String.valueOf(0)});
                while (cursor.moveToNext()) {

                    attendanceRecord = new AttendanceRecord();
                    attendanceRecord.attendId = cursor.getInt(cursor.getColumnIndex("attend_id"));
                    attendanceRecord.eventCode = cursor.getString(cursor.getColumnIndex("event_code"));
                    attendanceRecord.sectionId = cursor.getInt(cursor.getColumnIndex("section_id"));
                    attendanceRecord.collegeId = cursor.getInt(cursor.getColumnIndex("college_id"));
                    attendanceRecord.regId = cursor.getInt(cursor.getColumnIndex("reg_id"));
                    attendanceRecord.attendRoleId = cursor.getInt(cursor.getColumnIndex("attend_role_id"));
                    // A date that fails to parse throws ParseException, which ends the loop; the
                    // records read before it are still returned.
                    attendanceRecord.attendDate = DateFormats.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("attend_date")));
                    attendanceRecord.attendStatus = cursor.getInt(cursor.getColumnIndex("attend_status"));
                    attendanceRecord.createdDate = DateFormats.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("created_date")));
                    attendanceRecord.submitStatus = cursor.getInt(cursor.getColumnIndex("submit_status"));

                    attendanceRecord.programmeName = cursor.getString(cursor.getColumnIndex("programme_name"));
                    attendanceRecord.setAttendHr(cursor.getString(cursor.getColumnIndex("attend_hr")));

                    attendanceRecord.remark = cursor.getString(cursor.getColumnIndex("remark"));
                    attendanceRecord.eventRole = cursor.getString(cursor.getColumnIndex("event_role"));

                    attendanceRecords.add(attendanceRecord);
                }
                cursor.close();

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return attendanceRecords;
    }

    /**
     * Returns the cached point rows sorted by cycle_name in descending text order, or an empty
     * list when tb_point does not exist.
     */
    public final ArrayList getPoints() {
        SQLiteDatabase sdb = getReadableDatabase();
        ArrayList<PointRecord> points = new ArrayList<PointRecord>();
        Cursor cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_point'",
                null);
        boolean isTableExist = cursor.moveToNext();
        cursor.close();
        if (isTableExist) {
            cursor = sdb.rawQuery("SELECT * FROM tb_point ORDER BY cycle_name DESC", null);
            try {
                while (cursor.moveToNext()) {
                    PointRecord pointRecord = new PointRecord();
                    pointRecord.regId = cursor.getInt(cursor.getColumnIndex("reg_id"));
                    pointRecord.passivePoint = cursor.getDouble(cursor.getColumnIndex("passive_point"));
                    pointRecord.nonPassivePoint = cursor.getDouble(cursor.getColumnIndex("non_passive_point"));
                    pointRecord.collegeId = cursor.getInt(cursor.getColumnIndex("college_id"));
                    pointRecord.collegeCode = cursor.getString(cursor.getColumnIndex("college_code"));
                    pointRecord.collegeNameEng = cursor.getString(cursor.getColumnIndex("college_name_eng"));
                    pointRecord.specialtyId = cursor.getInt(cursor.getColumnIndex("specialty_id"));
                    pointRecord.specialtyCode = cursor.getString(cursor.getColumnIndex("specialty_code"));
                    pointRecord.specialtyNameEng = cursor.getString(cursor.getColumnIndex("specialty_name_eng"));
                    pointRecord.specialtyNameChi = cursor.getString(cursor.getColumnIndex("specialty_name_chi"));
                    pointRecord.cmeCycleId = cursor.getInt(cursor.getColumnIndex("cme_cycle_id"));
                    pointRecord.cycleName = cursor.getString(cursor.getColumnIndex("cycle_name"));
                    // A parse failure here is caught below, so the method returns the records read
                    // before the bad row.
                    pointRecord.cycleUpdatedDate = DateFormats.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("cycle_updated_date")));
                    points.add(pointRecord);
                }
                cursor.close();
                sdb.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return points;
    }

    // Returns true when the stored version row had to be created or differed from "2.2".
    public final boolean checkDbVersion() {
        // Tracks the separate marker "2.2" in tb_db_version, which is independent of the
        // SQLiteOpenHelper version 3 passed to the constructor.
        SQLiteDatabase sdb = getWritableDatabase();
        Cursor cursor = sdb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_db_version';",
                null);
        boolean isTableExist = cursor.moveToNext();
        cursor.close();
        boolean hasDbUpgrade = false;
        // A new table is created with the marker row, and that counts as an upgrade.
        if (!isTableExist) {
            sdb.execSQL("CREATE TABLE IF NOT EXISTS tb_db_version ("
                    + "version_number NVARCHAR(20) NOT NULL);"

            );
            sdb.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);",
                    new String[]{
                            "2.2"
                    });
            hasDbUpgrade = true;
        } else {

            // Rows build up, because a differing marker gets a new row instead of an update;
            // sorting by version_number in descending text order reads the highest first. For
            // example, with "2.1" stored, "2.2" is added and true is returned; on the next call
            // "2.2" sorts first and false is returned.
            cursor = sdb.rawQuery("SELECT version_number FROM tb_db_version ORDER BY version_number DESC;",
                    null);
            if (cursor.moveToNext()) {
                String version_number = cursor.getString(cursor.getColumnIndex("version_number"));
                cursor.close();
                if (!version_number.equals("2.2")) {
                    sdb.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);",
                            new String[]{
                                    "2.2"
                            });
                    hasDbUpgrade = true;

                }
            } else {
                // An existing but empty table gets the marker row without reporting an upgrade.
                cursor.close();
                sdb.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);",
                        new String[]{
                                "2.2"
                        });
            }


        }
        return hasDbUpgrade;
    }
}
