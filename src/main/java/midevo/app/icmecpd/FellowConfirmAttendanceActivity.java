/*
 * Lets a registrant confirm attendance at a scanned event section. The user picks one or more
 * roles, with durations or a remark, and the record is then either sent through a SOAP call or
 * saved locally. onResume loads the current registrant, parses the scanned event JSON from the
 * intent extras, loads point records from the local database and checks for a stored attendance
 * record for the same section, which switches the screen into duplicate mode. Pressing Confirm
 * validates the input, builds the role string and a remark summary, fills a new AttendanceRecord
 * and asks the user; on acceptance submitAttendance either starts WebServiceAsyncTask or saves
 * directly, depending on the online flag from buildSoapRequestWithParams. The task's response
 * comes back through deliverResponse to handleResponse, which reads the status tag, saves the
 * record with that code, shows a per-college result message and then opens FellowContentActivity
 * in a cleared task.
 */
package midevo.app.icmecpd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attendance.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import json.JsonConverter;

import model.AttendanceRecord;
import model.DateFormats;
import model.EventDetail;
import model.PointRecord;
import model.FellowAccount;

import obj.AutoResizeTextView;

import app.attendance.CmeDatabaseHelper;
import app.attendance.SoapClient;

public class FellowConfirmAttendanceActivity extends BaseActivity {

    /**
     * SOAP method name; it is passed to buildSoapRequestWithParams and also used by handleResponse
     * to build the result tag it searches for, so both uses depend on this one value.
     */
    private String FuncName = "CreateAttendanceWithRoleWithTimeAndRemark";

    private SoapClient soapClient;
    /**
     * Last started request task; submitAttendance checks its status so that a second confirmation
     * does not start a new request while one is still RUNNING.
     */
    WebServiceAsyncTask asyncTask;
    private EventDetail eventDetail;
    private AttendanceRecord attendanceObj;
    private FellowAccount regObj;
    private ArrayList<PointRecord> pointList;
    private EditText edt_others;
    private CheckBox checkbox_attendee;
    private CheckBox checkbox_speaker;
    private CheckBox checkbox_chairman;
    private CheckBox checkbox_others;
    private RelativeLayout chairman_panel;
    private RelativeLayout speaker_panel;
    private EditText hr_speaker;
    private EditText min_speaker;
    private EditText hr_chairman;
    private EditText min_chairman;
    private AutoResizeTextView tv_duration_speaker;
    private AutoResizeTextView tv_duration_chairman;
    private AutoResizeTextView tv_hr_speaker;
    private AutoResizeTextView tv_min_speaker;
    private AutoResizeTextView tv_hr_chairman;
    private AutoResizeTextView tv_min_chairman;
    /**
     * Comma-joined role names written by setEventRole; starts as "Attendee" and keeps its previous
     * value when no role box is checked.
     */
    private String event_role;
    /**
     * Filled by getConfirmboxMsg with the same summary shown in the confirm dialog, then copied
     * into the record's remark and sent to the server.
     */
    private String event_remark;
    private AutoResizeTextView lbl_role;

    private boolean has_enter_role_mode = false;
    /* set default */
    Boolean isDuplicateRecord = false;
    private AttendanceRecord duplicateAttendanceObj;


    /**
     * Binds the role views, hides the three detail panels, preselects Attendee and wires the
     * show/hide and focus listeners; it must run after setContentView because every lookup needs
     * the inflated layout, so onCreate calls it once.
     */
    private void init_checkbox_panel() {
        speaker_panel = findViewById(R.id.checkbox_duration_speaker);
        chairman_panel = findViewById(R.id.checkbox_duration_chairman);
        edt_others = findViewById(R.id.etx_others);
        checkbox_attendee =  findViewById(R.id.checkbox_attendee);
        checkbox_speaker =  findViewById(R.id.checkbox_speaker);
        checkbox_chairman =  findViewById(R.id.checkbox_chairman);
        checkbox_others =  findViewById(R.id.checkbox_others);
        hr_speaker = findViewById(R.id.hr_speaker);
        min_speaker = findViewById(R.id.min_speaker);
        hr_chairman = findViewById(R.id.hr_chairman);
        min_chairman = findViewById(R.id.min_chairman);
        tv_duration_speaker = findViewById(R.id.lbl_duration_speaker);
        tv_duration_chairman = findViewById(R.id.lbl_duration_chairman);
        tv_hr_speaker = findViewById(R.id.lbl_hr_speaker);
        tv_min_speaker = findViewById(R.id.lbl_min_speaker);
        tv_hr_chairman = findViewById(R.id.lbl_hr_chairman);
        tv_min_chairman = findViewById(R.id.lbl_min_chairman);
        // The panels start hidden; each checkbox listener below reveals only its own panel when
        // that box is checked.
        speaker_panel.setVisibility(View.GONE);
        chairman_panel.setVisibility(View.GONE);
        edt_others.setVisibility(View.GONE);
        // Default role before any checkbox is read; setEventRole overwrites it at confirm time.
        event_role = "Attendee";
        event_remark = "";
        checkbox_attendee.setChecked(true);
        AppUtils.disableCopyPaste(edt_others);
        AppUtils.disableCopyPaste(hr_speaker);
        AppUtils.disableCopyPaste(min_speaker);
        AppUtils.disableCopyPaste(hr_chairman);
        AppUtils.disableCopyPaste(min_chairman);
        /*
        * choice of duration box or remark
        * depending on screen size of the device
        * */
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Converts the pixel width to dp with rounding, e.g. 1080 px at density 3.0 gives 360.5,
        // truncated to 360 dp, which is under 540 so the stacked layout is applied and under 380
        // so its text is shrunk too.
        Point p = new Point();
        display.getSize(p);
        int width = p.x;
        Context context = getApplicationContext();
        float screenDens = context.getResources().getDisplayMetrics().density;
        int widthDp = (int) ((width / screenDens) + 0.5f);
        if(widthDp < 540) {
            setDurationOrRemarkbox(false, widthDp);
        }

        // Checking Speaker shows its duration panel and focuses the hour box; unchecking only
        // hides it, and the typed values stay but are ignored by validation while the box is
        // unchecked.
        checkbox_speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean state) {
                RelativeLayout child = getSpeakerPanel(FellowConfirmAttendanceActivity.this);
                if(state) {
                    child.setVisibility(View.VISIBLE);
                    getHrSpeaker(FellowConfirmAttendanceActivity.this).requestFocus();
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        });
        // Same show, focus and hide behaviour for the Chairman duration panel.
        checkbox_chairman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean state) {
                RelativeLayout child = getChairmanPanel(FellowConfirmAttendanceActivity.this);
                if(state) {
                    child.setVisibility(View.VISIBLE);
                    getHrChairman(FellowConfirmAttendanceActivity.this).requestFocus();
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        });
        // Checking Others shows the remark box and focuses it; the text is checked only for length
        // in validation.
        checkbox_others.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean state) {
                EditText child = getOthersEditText(FellowConfirmAttendanceActivity.this);
                if(state) {
                    child.setVisibility(View.VISIBLE);
                    getOthersEditText(FellowConfirmAttendanceActivity.this).requestFocus();
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        });

        // clear a zero value when the duration box gets focus
        hr_speaker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    // Only an exact "0" or "00" after trimming is cleared, so a value such as "05"
                    // or "10" stays for editing.
                    if(getHrSpeaker(FellowConfirmAttendanceActivity.this).getText().toString().trim().equals("0") || getHrSpeaker(FellowConfirmAttendanceActivity.this).getText().toString().trim().equals("00")) {
                        getHrSpeaker(FellowConfirmAttendanceActivity.this).setText("");
                    }
                }
            }
        });
        hr_chairman.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    if(getHrChairman(FellowConfirmAttendanceActivity.this).getText().toString().trim().equals("0") || getHrChairman(FellowConfirmAttendanceActivity.this).getText().toString().trim().equals("00")) {
                        getHrChairman(FellowConfirmAttendanceActivity.this).setText("");
                    }
                }
            }
        });
        min_speaker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    if(getMinSpeaker(FellowConfirmAttendanceActivity.this).getText().toString().trim().equals("0") || getMinSpeaker(FellowConfirmAttendanceActivity.this).getText().toString().trim().equals("00")) {
                        getMinSpeaker(FellowConfirmAttendanceActivity.this).setText("");
                    }
                }
            }
        });
        min_chairman.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    if(getMinChairman(FellowConfirmAttendanceActivity.this).getText().toString().trim().equals("0") || getMinChairman(FellowConfirmAttendanceActivity.this).getText().toString().trim().equals("00")) {
                        getMinChairman(FellowConfirmAttendanceActivity.this).setText("");
                    }
                }
            }
        });

    }

    /**
     * Rebuilds RelativeLayout params so each detail panel sits directly under its checkbox and the
     * next checkbox under that panel, giving one vertical column; only the false branch changes
     * anything, and init_checkbox_panel calls it with false when the width is under 540 dp.
     */
    private void setDurationOrRemarkbox(boolean plan, int widthDp) {
        if(!plan) {
            Context context = getApplicationContext();
            float screenDens = context.getResources().getDisplayMetrics().density;
            // 28 dp converted to pixels with rounding, used as the left indent of both duration
            // panels; at density 2.0 this is 56 px.
            int padding = (int)(28 * screenDens + 0.5f);
            /*
                for duration boxes
                duration_speaker_checkbox
            * */
            ViewGroup.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutParams;
            lp.addRule(RelativeLayout.BELOW, R.id.checkbox_speaker);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.setMargins(padding, 0, 0, 0);
            // Under 380 dp the speaker panel's labels and boxes drop to text size 12 in scaled
            // units, the unit setTextSize(float) uses.
            if(widthDp < 380) {
                tv_duration_speaker.setTextSize(12);
                tv_hr_speaker.setTextSize(12);
                tv_min_speaker.setTextSize(12);
                hr_speaker.setTextSize(12);
                min_speaker.setTextSize(12);
            }
            speaker_panel.setLayoutParams(lp);
            /*
             for checkbox_chairman
            * */
            layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp = (RelativeLayout.LayoutParams)layoutParams;
            // The chairman checkbox is anchored to the speaker panel's id, so it follows that
            // panel in the column.
            lp.addRule(RelativeLayout.BELOW, R.id.checkbox_duration_speaker);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            checkbox_chairman.setLayoutParams(lp);
            /*
             for duration boxes
             duration_chairman_checkbox
            * */
            layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp = (RelativeLayout.LayoutParams)layoutParams;
            lp.addRule(RelativeLayout.BELOW, R.id.checkbox_chairman);
            lp.setMargins(padding, 0, 0, 0);
            // Same 380 dp threshold and size 12 for the chairman panel's labels and boxes.
            if(widthDp < 380) {
                tv_duration_chairman.setTextSize(12);
                tv_hr_chairman.setTextSize(12);
                tv_min_chairman.setTextSize(12);
                hr_chairman.setTextSize(12);
                min_chairman.setTextSize(12);
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            chairman_panel.setLayoutParams(lp);
            /*
            * for checkbox_others
            * */
            layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp = (RelativeLayout.LayoutParams)layoutParams;
            // The Others checkbox is anchored below the chairman panel, completing the stacked
            // order speaker, chairman, others.
            lp.addRule(RelativeLayout.BELOW, R.id.checkbox_duration_chairman);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            checkbox_others.setLayoutParams(lp);
            /*
             * for edittext_others
            * */
            layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp = (RelativeLayout.LayoutParams)layoutParams;
            // The remark box goes directly below the Others checkbox at full width.
            lp.addRule(RelativeLayout.BELOW, R.id.checkbox_others);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            edt_others.setLayoutParams(lp);
        }
    }

    @Override
    public void rightBarButtonClick(View view) {

    }

    @Override
    public void leftBarButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Loads this registrant's point records into pointList; the college codes used in the result
     * message come from this list, and onResume refreshes it on each return to the screen.
     */
    private void setPointListView() {
        int regId = currentRegistrant().regId;
        CmeDatabaseHelper dbHelper = new CmeDatabaseHelper(getApplicationContext(), regId);
        pointList = dbHelper.getPoints();
    }

    /**
     * Parses the scannedEvent extra into eventDetail, wires the Confirm button and fills the
     * header texts; onResume runs it before the duplicate check, which reads
     * eventDetail.sectionId.
     */
    private void setEventDetail() {
        Button btn_confirm = findViewById(R.id.BtnConfirm);

        TextView EventType = findViewById(R.id.ConfirmRegName);
        TextView EventDateTime = findViewById(R.id.ConfirmEventDateTime);
        TextView EventCourse = findViewById(R.id.ConfirmEventCourse);
        TextView Venue = findViewById(R.id.ConfirmVenue);
        TextView CourseTitle = findViewById(R.id.ConfirmCourseTitle);

        // Only the scannedEvent key is read; every later step that touches eventDetail depends on
        // the JSON parsed from it.
        Bundle extras = getIntent().getExtras();
        String scannedObj = "";
        if (extras.containsKey("scannedEvent")) {
            scannedObj = extras.getString("scannedEvent");
        }

        JsonConverter jc = new JsonConverter();
        eventDetail = jc.fromJson(EventDetail.class, scannedObj);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        // First and last name are joined with no separator.
        EventType.setText(regObj.firstName + regObj.lastName);
        EventCourse.setText(eventDetail.programmeName);
        EventCourse.setTextSize(15f);
        Venue.setText(eventDetail.venueName);
        // Shows the current device time when the screen resumes, not a time taken from
        // eventDetail.
        EventDateTime.setText(DateFormats.displayFormat.format(new Date()));
        // Html.fromHtml renders the bold label and the non-breaking space before the programme
        // name.
        CourseTitle.setText(Html.fromHtml("<b>Course/Activity:</b>&nbsp;" + eventDetail.programmeName));
    }

    // look up an existing attendance record for this section and registrant
    private  void setDuplicateRecordModeIfNeeded(){
        AttendanceRecord attendRecord = null;
        CmeDatabaseHelper dbHelper = new CmeDatabaseHelper(getApplicationContext(), this.regObj.regId);
        String strSectionId = String.valueOf(this.eventDetail.sectionId);
        Integer regId = this.regObj.regId;
        String strRegId = String.valueOf(regId);

        // Both values are bound as string arguments; the query matches on section and registrant
        // together.
        String sql = "SELECT * FROM tb_attendance_record WHERE section_id = ? AND reg_id = ?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery( sql, new String[] { strSectionId, strRegId } );
            // Only the first matching row is read; moveToNext on a new cursor moves to that row.
            if (cursor.moveToNext()) {
                int attendId = cursor.getInt(cursor.getColumnIndex("attend_id"));
                String eventCode = cursor.getString(cursor.getColumnIndex("event_code"));
                int sectionId = cursor.getInt(cursor.getColumnIndex("section_id"));
                int collegeId = cursor.getInt(cursor.getColumnIndex("college_id"));
                 regId = cursor.getInt(cursor.getColumnIndex("reg_id"));
                int attendRoleId = cursor.getInt(cursor.getColumnIndex("attend_role_id"));
                // A date that parseFormat cannot read throws ParseException, so attendRecord stays
                // null and duplicate mode is not entered.
                Date attendDate = DateFormats.parseFormat.parse(cursor.getString(cursor.getColumnIndex("attend_date")));
                int attendStatus = cursor.getInt(cursor.getColumnIndex("attend_status"));
                Date createdDate = DateFormats.parseFormat.parse(cursor.getString(cursor.getColumnIndex("created_date")));
                int submitStatus = cursor.getInt(cursor.getColumnIndex("submit_status"));
                String programmeName = cursor.getString(cursor.getColumnIndex("programme_name"));
                String attend_hr = cursor.getString(cursor.getColumnIndex("attend_hr"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                String eventRole = cursor.getString(cursor.getColumnIndex("event_role"));
                attendRecord = new AttendanceRecord();

                attendRecord.attendId =attendId;
                attendRecord.eventCode = eventCode;
                attendRecord.sectionId = sectionId;
                attendRecord.collegeId = collegeId;
                attendRecord.regId = regId;
                attendRecord.attendRoleId = attendRoleId;
                attendRecord.attendDate = attendDate;
                attendRecord.attendStatus = attendStatus;
                attendRecord.createdDate = createdDate;
                attendRecord.submitStatus = submitStatus;
                attendRecord.programmeName = programmeName;
                attendRecord.setAttendHr(attend_hr);
                attendRecord.remark = remark;
                attendRecord.eventRole = eventRole;
                cursor.close();
            } else {
                cursor.close();
            }

        }
        catch (ParseException  ex) {
            ex.printStackTrace();
        }
        // Duplicate mode unchecks Attendee and hides all four role boxes; INVISIBLE keeps their
        // space in the layout. The stored remark is shown in lbl_role and kept for the confirm
        // text.
        if(attendRecord != null) {
            checkbox_attendee.setChecked(false);
            checkbox_attendee.setVisibility(View.INVISIBLE);
            checkbox_chairman.setVisibility(View.INVISIBLE);
            checkbox_others.setVisibility(View.INVISIBLE);
            checkbox_speaker.setVisibility(View.INVISIBLE);
            isDuplicateRecord = true;
            lbl_role = findViewById(R.id.lbl_role);
            lbl_role.setText(attendRecord.remark);
            duplicateAttendanceObj = attendRecord;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fellow_confirm_attendance);
        init_checkbox_panel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fellow_confirm_attendance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Button rightBarButton = findViewById(R.id.rightBarButton);
        rightBarButton.setVisibility(View.INVISIBLE);
        // regObj must be set first because setEventDetail and setDuplicateRecordModeIfNeeded both
        // read it, and setEventDetail must run before the duplicate check because that check reads
        // eventDetail.
        regObj = currentRegistrant();
        setEventDetail();
        setPointListView();
        setDuplicateRecordModeIfNeeded();
    }

    /**
     * Builds a fresh record for this submission from eventDetail, regObj and the role and remark
     * fields; showConfirmDialog calls it after setEventRole and getConfirmboxMsg so both fields
     * are current.
     */
    private void setAttendanceObj() {
        attendanceObj = new AttendanceRecord();
        attendanceObj.attendId = 0;
        attendanceObj.sectionId = eventDetail.sectionId;
        attendanceObj.collegeId = 0;
        attendanceObj.regId = regObj.regId;
        attendanceObj.attendRoleId = 0;
        attendanceObj.attendDate = new Date();
        attendanceObj.attendStatus = 0;
        attendanceObj.createdDate = new Date();
        // submitStatus starts at -1, and the id, college, role id and status fields start at 0.
        attendanceObj.submitStatus = -1;

        attendanceObj.eventCode = eventDetail.eventCode;
        attendanceObj.sectionCode = eventDetail.sectionCode;
        attendanceObj.courseTitle = eventDetail.programmeName;
        attendanceObj.programmeName = eventDetail.programmeName;
        // Attended hours are stored as "0"; durations reach the server only as text inside the
        // remark.
        attendanceObj.setAttendHr("0");
        attendanceObj.eventRole = event_role;
        attendanceObj.remark = event_remark;
    }

    /**
     * Creates a new task for each request, since an AsyncTask instance can be executed only once.
     */
    private void execAsyncTask(String request)
    {
        asyncTask = new WebServiceAsyncTask();
        asyncTask.execute(request);
    }

    private void setEventRole() {
        // This local string shadows the field; only the trimmed result is written back through
        // this.event_role.
        String event_role = "";
        if(checkbox_attendee.isChecked()) {
            event_role += "Attendee,";
        }
        if(checkbox_chairman.isChecked()) {
            event_role += "Chairman,";
        }
        if(checkbox_speaker.isChecked()) {
            event_role += "Speaker,";
        }
        if(checkbox_others.isChecked()) {
            event_role += "Others/Remarks,";
        }
        // E.g. Attendee and Speaker checked gives "Attendee,Speaker," and dropping the last
        // character gives "Attendee,Speaker"; roles always appear in the order Attendee, Chairman,
        // Speaker, Others/Remarks.
        if(event_role.length() > 0) {
            this.event_role = event_role.substring(0, event_role.length() - 1);
        }
    }

    /**
     * Shows all validation messages in one error dialog, otherwise builds the confirm text as the
     * role summary, an optional event point message and "Are you sure?", and accepting it calls
     * submitAttendance.
     */
    private void showConfirmDialog() {
        String errorMsg = validation();
        if (errorMsg != null && errorMsg.length() > 0) {
            showErrorDialog(errorMsg);
        } else {
            setEventRole();
            String strMsg = "";
            // The event's point message is appended after a blank line only when it is non-null
            // and non-empty.
            if(eventDetail.eventWetherHavPointMsg == null || eventDetail.eventWetherHavPointMsg.equals("")) {
                strMsg = getConfirmboxMsg();
            } else {
                strMsg = getConfirmboxMsg() + "\n\n" + eventDetail.eventWetherHavPointMsg;
            }
            strMsg += "\n\nAre you sure?";
            // Must follow getConfirmboxMsg, which sets event_remark, and setEventRole, which sets
            // event_role.
            setAttendanceObj();

            showConfirmDialog("", strMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitAttendance();
                }
            });
        }
    }

    /**
     * Delegates with the third argument set to false.
     */
    public String AttendanceCollagesMsg(int AttendanceStatus, String SavedAllCode) {
        return AttendanceCollagesMsg(AttendanceStatus, SavedAllCode, false);
    }

    /**
     * Collects the distinct college codes from pointList; duplicates collapse and the iteration
     * order is whatever the HashSet gives.
     */
    public HashSet<String> GetHsetCollegeCode() {
        HashSet<String> collegeList = new HashSet<String>();
        for (PointRecord p : pointList) {
            collegeList.add(p.collegeCode);
        }
        return collegeList;
    }

    /**
     * Builds the result dialog text: each distinct college code is looked up in
     * eventDetail.collegeScoredStatusLookup, and if all codes share one status a single message
     * covers them all, otherwise codes are grouped per status from 1 to 4. With placeholder codes
     * X and Y at statuses 1 and 1 it gives one message for "X/Y"; with 1 and 3 it gives one block
     * for X and another for Y.
     */
    public String getAttendanceStatusResult() {
        int prevAttendStatus = 0;
        String msg = "Dear " + regObj.firstName + regObj.lastName + "\n";
        Map<String, Integer> mapCodeStatus = new HashMap<String, Integer>();
        Map<Integer, List<String>> mapStatusCode = new HashMap<Integer, List<String>>();
        String SavedAllCode = GetStrCollegeCode();
        String code = "";
        int attendStatus = 0;
        boolean isDiffStatus = false;

        for (String collegeCode : GetArrCollegeCode()) {
            code = collegeCode;
            // a college code missing from the event's map gets status -1
            try{
                // A missing code makes get return null, and unboxing that into int throws the
                // NullPointerException caught below.
                attendStatus = eventDetail.collegeScoredStatusLookup.get(code);
            } catch (NullPointerException ne){
                Log.w("TAG", "Unrecognized Collage Code: {0}");
                attendStatus = -1;
            }

            // prevAttendStatus starts at 0 and takes the first status seen, so later codes are
            // compared with it; e.g. statuses 2, 2, 3 set isDiffStatus at the third code.
            if (prevAttendStatus == 0)
                prevAttendStatus = attendStatus;

            // Once a difference is found the flag stays true for the rest of the loop.
            if (!isDiffStatus)
                isDiffStatus = (prevAttendStatus != attendStatus);
            mapCodeStatus.put(code, attendStatus);

            List<String> mapCodeList = mapStatusCode.get(attendStatus);
            if (mapCodeList == null) {
                mapCodeList = new ArrayList<String>();
                mapStatusCode.put(attendStatus, mapCodeList);
            }
            mapCodeList.add(code);
        }
        if (isDiffStatus) {
            msg += "[" + attendanceObj.regId + "]\n\n";
            msg += GetStrCollegeCode() + "\n" + getString(R.string._M4005) + " " + getString(R.string._M4006);

            // Only statuses 1 to 4 are listed, so codes grouped under -1 or any other status
            // appear in the heading but get no block of their own.
            for (int i = 1; i <= 4; i++) {
                List<String> subCodeList = mapStatusCode.get(i);
                if (subCodeList != null && subCodeList.size() > 0) {

                    msg += "\n\n";
                    String savedCode = "";
                    for (String str : subCodeList) {
                        savedCode += str + "/";
                    }
                    // Joins the group's codes with "/" and removes the trailing separator, e.g.
                    // "X/Y/" becomes "X/Y".
                    savedCode = savedCode.substring(0, savedCode.length() - 1);
                    msg += savedCode + "\n";
                    msg += AttendanceCollagesMsg(i, savedCode);
                }
            }
        } else {
            // Uniform case: the registrant id and all codes share one bracketed line.
            msg += "[" + attendanceObj.regId + " " + SavedAllCode + "]\n\n";
            msg += getString(R.string._M4005) + " " + getString(R.string._M4006) + "\n\n";
            // If the shared status is outside 1 to 4, AttendanceCollagesMsg returns "" and only
            // the heading lines remain.
            msg += AttendanceCollagesMsg(prevAttendStatus, SavedAllCode);
        }
        return msg;
    }


    /**
     * Sends the prepared record: collegeIds comes from the database helper, hour and minute are
     * sent as "0", and the remark carries the role summary. buildSoapRequestWithParams returns the
     * online flag and the request text; a flag of 1 sends the request asynchronously, while any
     * other value saves locally with that flag as the status code. Any exception shows the generic
     * error.
     */
    public void submitAttendance() {
        CmeDatabaseHelper dbHelper = new CmeDatabaseHelper(getApplicationContext(), this.regObj.regId);
        try {
            String collegeCodes = dbHelper.getCollegeIds();
            soapClient = new SoapClient();
            String[] params = new String[]{
                    "regId", "collegeIds", "sectionId", "attendDate", "attendStatus", "eventRole", "checkCode",
                    "hour", "minute", "remark"
            };
            String[] values = new String[]{
                    String.valueOf(regObj.regId), collegeCodes, String.valueOf(eventDetail.sectionId),
                    DateFormats.submitFormat.format(attendanceObj.attendDate), String.valueOf(attendanceObj.attendStatus),
                    attendanceObj.eventRole == null ? "" : attendanceObj.eventRole,
                    "DEV",
                    "0",
                    "0",
                    attendanceObj.remark
            };
            Object[] soapBuilder = soapClient.buildSoapRequestWithParams(getApplicationContext(), FuncName, params, values);
            int isOnline = (Integer) soapBuilder[0];
            String request = soapBuilder[1].toString();
            if(isOnline == 1) {
              // While a task is RUNNING the new request is not sent, so repeated confirms do not
              // post twice.
              if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING)
                 execAsyncTask(request);
            } else {
                int dbResult =  dbHelper.saveAttendance(isOnline, attendanceObj);
                // The local path treats 21, 20 or -21 from saveAttendance as leading to the
                // confirmation alert, while handleResponse accepts only 21 and 20; any other value
                // shows the generic error.
                if(dbResult == 21 || dbResult == 20 || dbResult == -21){
                    myAlertDialog = null;
                    showAlertDialog(null, getString(R.string._M6026), "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent i = new Intent(getApplicationContext(), FellowContentActivity.class);
                                    // CLEAR_TASK together with NEW_TASK starts
                                    // FellowContentActivity as the only activity in a fresh task,
                                    // so Back cannot return here; the extras set its bar title and
                                    // back behaviour.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("title", "");
                                    i.putExtra("leftButtonTitle", "");
                                    i.putExtra("allowBack", false);
                                    i.putExtra("showAppTitle", true);
                                    startActivity(i);
                                }
                            },
                            null,
                            null);
                } else {
                    showErrorDialog(R.string._M0001);
                }
            }
        }
        catch (Exception e) {
            showErrorDialog(R.string._M0001);
        }
    }

    /**
     * Maps statuses 1 to 4 to their string resources, formatting the codes into each one and also
     * the programme name for 2 and 3; any other status gives "".
     */
    public String AttendanceCollagesMsg(int AttendanceStatus, String SavedAllCode, boolean IsAll) {
        String msg;
        switch (AttendanceStatus) {
            case 1:
                msg = String.format(getString(R.string._M4110), SavedAllCode);
                break;
            case 2:
                msg = String.format(getString(R.string._M4120), SavedAllCode, eventDetail.programmeName);
                break;
            case 3:
                msg = String.format(getString(R.string._M4130), SavedAllCode, eventDetail.programmeName);
                break;
            case 4:
                msg = String.format(getString(R.string._M4140), SavedAllCode);
                break;
            default:
                msg = "";
                break;
        }
        return msg;
    }

    /**
     * Joins the distinct codes with "/", e.g. {X, Y} gives "X/Y/" and then "X/Y"; it needs at
     * least one code, because the substring call on an empty result throws
     * StringIndexOutOfBoundsException.
     */
    public String GetStrCollegeCode() {
        Set<String> s = GetHsetCollegeCode();
        String SavedAllCode = "";
        for (String AllString : s)
            SavedAllCode += AllString + "/";
        SavedAllCode = SavedAllCode.substring(0, SavedAllCode.length() - 1);
        return SavedAllCode;
    }

    /**
     * Copies the set into a list in the set's iteration order, which is the order codes are
     * checked in the result message.
     */
    public ArrayList<String> GetArrCollegeCode() {
        ArrayList<String> collegeList = new ArrayList<>();
        for(String s : GetHsetCollegeCode()) {
            collegeList.add(s);
        }
        return collegeList;
    }

    /**
     * Collects every failing rule into one newline-separated string, and an empty string means
     * valid. The no-role rule is skipped in duplicate mode, durations are checked only for ticked
     * roles, and an Others remark over 100 characters fails while an empty one passes.
     */
    private String validation() {
        String errorMsg = "";
        if(!checkbox_attendee.isChecked() && !checkbox_speaker.isChecked() && !checkbox_chairman.isChecked() && !checkbox_others.isChecked()){
            if(!isDuplicateRecord) {
                errorMsg = getString(R.string._M6023) + "\n";
            }
        }
        if(checkbox_speaker.isChecked()) {
            if (!checkDurationInput(hr_speaker, min_speaker)) {
                errorMsg += getString(R.string._M6024) + "\n";
            }
        }
        if(checkbox_chairman.isChecked()) {
            if (!checkDurationInput(hr_chairman, min_chairman)) {
                errorMsg += getString(R.string._M6025) + "\n";
            }
        }
        if(checkbox_others.isChecked()) {
            if(edt_others.getText().toString().length() > 100) {
                errorMsg += getString(R.string._M6021) + "\n";
            }
        }
        return errorMsg;
    }

    /**
     * Fills empty fields with "0" as a side effect, so getConfirmboxMsg can later parse them.
     * Valid input has hours 0 to 23 and minutes 0 to 59, not both zero: 1 h 30 min passes, while 0
     * h 0 min, 24 h or 75 min fails.
     */
    private boolean checkDurationInput(EditText hr_setting, EditText min_setting) {
        if (hr_setting.getText().toString().length() == 0) {
            hr_setting.setText("0");
        }
        if (min_setting.getText().toString().length() == 0) {
            min_setting.setText("0");
        }

        int check_hr = Integer.parseInt(hr_setting.getText().toString());
        int check_min = Integer.parseInt(min_setting.getText().toString());
        if (check_hr == 0 && check_min == 0) {
            return false;
        }
        if (check_hr >= 24 || check_min >= 60) {
            return false;
        }
        return true;
    }

    /**
     * Builds the numbered role summary, e.g. Attendee plus Speaker at 1 h 30 min gives "Roles:\n1)
     * Attendee\n2) Speaker, Duration: 1 hr(s) 30 min(s)"; without Attendee the first checked role
     * is numbered 1. In duplicate mode it returns the stored remark instead. parseInt drops
     * leading zeros, so "05" shows as 5.
     */
    private String getConfirmboxMsg() {
        String msg_box = "";
        int i = 1;
        if(isDuplicateRecord) {
            msg_box = duplicateAttendanceObj.remark;
        } else {
            if (checkbox_attendee.isChecked()) {
                msg_box = "Roles:\n" + i++ + ") Attendee";
            } else {
                msg_box = "Roles:";
            }
            if (checkbox_speaker.isChecked()) {
                msg_box = msg_box + "\n" + i++ + ") Speaker, Duration: " + Integer.parseInt(hr_speaker.getText().toString()) + " hr(s) " + Integer.parseInt(min_speaker.getText().toString()) + " min(s)";
            }
            if (checkbox_chairman.isChecked()) {
                msg_box = msg_box + "\n" + i++ + ") Chairman, Duration: " + Integer.parseInt(hr_chairman.getText().toString()) + " hr(s) " + Integer.parseInt(min_chairman.getText().toString()) + " min(s)";
            }
            if (checkbox_others.isChecked()) {
                msg_box = msg_box + "\n" + i++ + ") Others/Remarks: " + edt_others.getText().toString();
            }
        }
        // The summary doubles as the remark saved in the record and sent to the server.
        event_remark = msg_box;
        return msg_box;
    }

    /**
     * These static accessors let the anonymous listeners and the inner task reach private fields
     * through an activity reference.
     */
    public static SoapClient getSoapClient(FellowConfirmAttendanceActivity activity){
        return activity.soapClient;
    }

    public static RelativeLayout getSpeakerPanel(FellowConfirmAttendanceActivity activity) {
        return activity.speaker_panel;
    }

    public static RelativeLayout getChairmanPanel(FellowConfirmAttendanceActivity activity) {
        return activity.chairman_panel;
    }

    public static EditText getHrSpeaker(FellowConfirmAttendanceActivity activity) {
        return activity.hr_speaker;
    }

    public static EditText getMinSpeaker(FellowConfirmAttendanceActivity activity) {
        return activity.min_speaker;
    }

    public static EditText getHrChairman(FellowConfirmAttendanceActivity activity) {
        return activity.hr_chairman;
    }

    public static EditText getMinChairman(FellowConfirmAttendanceActivity activity) {
        return activity.min_chairman;
    }

    public static EditText getOthersEditText(FellowConfirmAttendanceActivity activity) {
        return activity.edt_others;
    }

    /**
     * Called from the task's onPostExecute, which runs on the main thread, so handleResponse can
     * update dialogs directly.
     */
    public static void deliverResponse(FellowConfirmAttendanceActivity activity, String response){
        activity.handleResponse(response);
    }

    /**
     * Runs the same validation and confirm path as the Confirm button.
     */
    public static void triggerConfirmDialog(FellowConfirmAttendanceActivity activity){
        activity.showConfirmDialog();
    }

    /**
     * Reads the status code by text search: for a response containing "<status>1</status>", it
     * cuts everything before "</status>" and takes the text after "<status>", giving 1. A missing
     * result, message or status closing tag, or a non-numeric status, throws and sets the code to
     * -1. A code of -5 shows its own error without saving; any other code is saved with the
     * record, and a save result of 21 or 20 shows the per-college message.
     */
    private void handleResponse(String response)
    {
        int result = 0;

        int cmeResultCode = 0;

        try
        {
            int start = 0;
            int end = 0;
            int lc = 0;

            String resultTagName = "<" + FuncName + "Result>";
            end = response.indexOf("</" + FuncName + "Result>");
            String msgResultStr = response.substring(start, end);
            start = msgResultStr.indexOf(resultTagName);
            lc = resultTagName.length();
            msgResultStr = msgResultStr.substring(start + lc);

            start = 0;
            lc = 0;
            String messageTagName = "<message>";
            end = response.indexOf("</message>");
            String msgMessageStr = response.substring(start, end);
            start = msgMessageStr.indexOf(messageTagName);
            lc = messageTagName.length();
            msgMessageStr = msgMessageStr.substring(start + lc);

            start = 0;
            lc = 0;
            String statusTagName = "<status>";
            end = response.indexOf("</status>");
            String msgStatusStr = response.substring(start, end);
            start = msgStatusStr.indexOf(statusTagName);
            lc = statusTagName.length();
            msgStatusStr = msgStatusStr.substring(start + lc);
            cmeResultCode = Integer.parseInt(msgStatusStr);
        } catch (Exception e) {
            e.printStackTrace();
            cmeResultCode = -1;
        }


        // On -5 result stays 0, so the generic error below is also shown after this one.
        if (cmeResultCode == -5) {
            showErrorDialog(R.string._M4004);
        }
        else {
            CmeDatabaseHelper dbHelper = new CmeDatabaseHelper(this.getApplicationContext(), regObj.regId);
            result = dbHelper.saveAttendance(cmeResultCode, attendanceObj);

        }
        // Hides the inherited progress dialog before either result dialog appears.
        hideProgressDialog();

        if (result == 21 || result == 20) {
            // getAttendanceStatusResult reads attendanceObj and pointList, both filled before the
            // request was sent.
            showAlertDialog(null, getAttendanceStatusResult(), "OK", new android.content.DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                    dialog.dismiss();

                    Intent i = new Intent(getApplicationContext(), FellowContentActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("title", "");
                    i.putExtra("leftButtonTitle", "");
                    i.putExtra("allowBack", false);
                    i.putExtra("showAppTitle", true);
                    startActivity(i);
                }
            }, null, null);
        }
        else {
            showErrorDialog(R.string._M0001);
        }
    }


    /**
     * Runs the SOAP call off the main thread using the soapClient created in submitAttendance,
     * then hands the response back on the main thread; as an inner class it holds a reference to
     * this activity.
     */
    public class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {

        public WebServiceAsyncTask() {
        }

        @Override
        public String doInBackground(String... params) {
            // Only the first parameter is used, the request text built in submitAttendance.
            return getSoapClient(FellowConfirmAttendanceActivity.this).sendSoapRequest(params[0]);
        }

        @Override
        public void onPostExecute(String s) {
            Log.i("http reponse", s);
            FellowConfirmAttendanceActivity.deliverResponse(FellowConfirmAttendanceActivity.this, s);
        }
    }

}
