/*
 * Records one registrant's attendance for one event section. onResume decodes the event and the
 * attendance record from JSON intent extras, then sets up the role checkboxes (attendee, speaker,
 * chairman, others) with their duration and remark fields. The confirm button checks the input,
 * builds the role string and the summary text, and asks for confirmation; on OK, insertAttendance
 * writes one tb_attendance row per college in a single transaction. The outcome picks the text of
 * a result dialog, which OK or a 12-second timer closes, and both then leave through
 * onBackPressed, which sets has_confirm in the shared preferences.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.attendance.AppUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import obj.AutoResizeTextView;

import json.JsonConverter;

import model.DateFormats;
import model.Event;
import model.RegistrantCollege;
import model.Attendance;

import app.attendance.EventDbHelper;

public class OrganizerConfirmActivity
  extends BaseActivity
{
  static final int MSG_COMPLETE_DIALOG = 0;
  static final int TIME_OUT = 5000;
  Button btnConfirm;
  RelativeLayout chairman_panel;
  CheckBox checkbox_attendee;
  CheckBox checkbox_chairman;
  CheckBox checkbox_others;
  CheckBox checkbox_speaker;
  EditText edt_others;
  EditText hr_chairman;
  EditText hr_speaker;
  EditText min_chairman;
  EditText min_speaker;
  RelativeLayout speaker_panel;
  AutoResizeTextView tv_duration_chairman;
  AutoResizeTextView tv_duration_speaker;
  AutoResizeTextView tv_hr_chairman;
  AutoResizeTextView tv_hr_speaker;
  AutoResizeTextView tv_min_chairman;
  AutoResizeTextView tv_min_speaker;
  AutoResizeTextView txtCourseTitle;
  AutoResizeTextView txtRegCourse;
  AutoResizeTextView txtRegDate;
  AutoResizeTextView txtRegName;
  AutoResizeTextView txtVenue;
  /**
   * Decoded from the "attendanceObj" extra; its colleges list drives both the database insert and
   * the result text, and its eventRole and remark are filled just before the insert.
   */
  private Attendance attendanceObj;
  /**
   * Set each time a result dialog is shown; the OK button, the countdown timer and mHandler all
   * check isShowing on it, so whichever fires first is the only one that leaves the screen.
   */
  private AlertDialog completeDialog;
  private Event currentEvent;
  /**
   * Set as a side effect of getConfirmboxMsg to the full summary text, which is then stored as the
   * attendance remark.
   */
  private String event_remark;
  /**
   * Starts as "Attendee" from init_checkbox_panel and is replaced by setEventRole with the
   * comma-joined checked roles.
   */
  private String event_role;
  /**
   * Read from the "isLocked" extra; it chooses which INSERT form insertAttendance uses and is
   * passed on to the capture screen.
   */
  private boolean isLocked;
  /**
   * Handles MSG_COMPLETE_DIALOG by closing the result dialog and going back, the same as pressing
   * OK.
   */
  private Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message message)
    {
      // The isShowing check keeps this from leaving the screen twice
      // when OK or the timer got there first.
      if ((message.what == MSG_COMPLETE_DIALOG) && (completeDialog != null) && (completeDialog.isShowing()))
      {
        completeDialog.dismiss();
        onBackPressed();
      }
    }
  };
  
  /**
   * Builds the numbered role list shown in the confirm dialog. For example, attendee plus speaker
   * with 1 hr and 30 min gives "Roles:\n1) Attendee\n2) Speaker, Duration: 1 hr(s) 30 min(s)". The
   * parseInt calls depend on validation having run first, because checkDurationInput writes "0"
   * into any empty duration field of a checked role.
   */
  private String getConfirmboxMsg()
  {
    // Numbering starts at 2 once Attendee has taken item 1; otherwise the first checked role gets
    // 1.
    int index = 1;
    String message = "Roles:";
    if (checkbox_attendee.isChecked())
    {
      index = 2;
      message = "Roles:\n1) Attendee";
    }
    if (checkbox_speaker.isChecked())
    {
      message = message + "\n" + index + ") Speaker, Duration: " + Integer.parseInt(hr_speaker.getText().toString()) + " hr(s) " + Integer.parseInt(min_speaker.getText().toString()) + " min(s)";
      index++;
    }
    if (checkbox_chairman.isChecked())
    {
      message = message + "\n" + index + ") Chairman, Duration: " + Integer.parseInt(hr_chairman.getText().toString()) + " hr(s) " + Integer.parseInt(min_chairman.getText().toString()) + " min(s)";
      index++;
    }
    if (checkbox_others.isChecked()) {
      message = message + "\n" + index + ") Others/Remarks: " + edt_others.getText().toString();
    }
    // Stored so that showConfirmDialog can copy it into the attendance remark.
    event_remark = message;
    return message;
  }
  
  /**
   * Lists the registrant's colleges whose id is not in the event's havPointCollegeIds and puts
   * them into the event's havPointMsg template. It returns an empty string when every college
   * matches or the registrant has no colleges.
   */
  private String getEventHavPointMsg()
  {
    String collegeIds = currentEvent.havPointCollegeIds;
    String result = "";
    String collegeCodes = "";
    if (attendanceObj.colleges != null)
    {
      Iterator iterator = attendanceObj.colleges.iterator();
      while (iterator.hasNext())
      {
        RegistrantCollege college = (RegistrantCollege)iterator.next();
        // colleges whose id is not in the event's comma-separated id list, matched whole
        if (("," + collegeIds).indexOf("," + college.collegeId + ",") < 0) {
          collegeCodes = collegeCodes + college.collegeCode + ", ";
        }
      }
    }
    if (!collegeCodes.equals(""))
    {
      String template = currentEvent.havPointMsg;
      // Removes the trailing ", " separator, for example "AB, CD, EF, " becomes "AB, CD, EF".
      String codes = collegeCodes.substring(0, collegeCodes.lastIndexOf(","));
      String text;
      // With more than one code, the last separator becomes " and ", so "AB, CD, EF" turns into
      // "AB, CD and EF" and "{s}" becomes "s". A single code such as "AB" removes "{s}" instead.
      if (codes.contains(","))
      {
        text = template.replace("{s}", "s");
        codes = codes.substring(0, codes.lastIndexOf(",")) + " and " + codes.substring(codes.lastIndexOf(",") + 2, codes.length());
      }
      else
      {
        text = template.replace("{s}", "");
      }
      result = text.replace("{college}", codes);
    }
    return result;
  }
  
  /**
   * Finds the role views, hides every duration and remark panel, sets Attendee as the only checked
   * role, and wires the listeners. It runs on every onResume, so returning to the screen resets
   * any earlier choices.
   */
  private void init_checkbox_panel()
  {
    speaker_panel = ((RelativeLayout)findViewById(R.id.checkbox_duration_speaker));
    chairman_panel = ((RelativeLayout)findViewById(R.id.checkbox_duration_chairman));
    edt_others = ((EditText)findViewById(R.id.etx_others));
    checkbox_attendee = ((CheckBox)findViewById(R.id.checkbox_attendee));
    checkbox_speaker = ((CheckBox)findViewById(R.id.checkbox_speaker));
    checkbox_chairman = ((CheckBox)findViewById(R.id.checkbox_chairman));
    checkbox_others = ((CheckBox)findViewById(R.id.checkbox_others));
    hr_speaker = ((EditText)findViewById(R.id.hr_speaker));
    min_speaker = ((EditText)findViewById(R.id.min_speaker));
    hr_chairman = ((EditText)findViewById(R.id.hr_chairman));
    min_chairman = ((EditText)findViewById(R.id.min_chairman));
    tv_duration_speaker = ((AutoResizeTextView)findViewById(R.id.lbl_duration_speaker));
    tv_duration_chairman = ((AutoResizeTextView)findViewById(R.id.lbl_duration_chairman));
    tv_hr_speaker = ((AutoResizeTextView)findViewById(R.id.lbl_hr_speaker));
    tv_min_speaker = ((AutoResizeTextView)findViewById(R.id.lbl_min_speaker));
    tv_hr_chairman = ((AutoResizeTextView)findViewById(R.id.lbl_hr_chairman));
    tv_min_chairman = ((AutoResizeTextView)findViewById(R.id.lbl_min_chairman));
    speaker_panel.setVisibility(View.GONE);
    chairman_panel.setVisibility(View.GONE);
    edt_others.setVisibility(View.GONE);
    // The default role matches the checked Attendee box below.
    setEvent_role("Attendee");
    setEvent_remark("");
    AppUtils.disableCopyPaste(edt_others);
    AppUtils.disableCopyPaste(hr_speaker);
    AppUtils.disableCopyPaste(min_speaker);
    AppUtils.disableCopyPaste(hr_chairman);
    AppUtils.disableCopyPaste(min_chairman);
    checkbox_attendee.setChecked(true);
    checkbox_speaker.setChecked(false);
    checkbox_chairman.setChecked(false);
    checkbox_others.setChecked(false);
    // Measures the screen width in pixels so it can be converted to dp. Narrow screens get the
    // stacked layout from setDurationOrRemarkbox.
    Display display = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int[] size = new int[2];
    Point point = new Point();
    Context context = getApplicationContext();
    display.getSize(point);
    size[0] = point.x;
    size[1] = point.y;
    // screen width in dp
    int widthDp = (int)(size[0] / context.getResources().getDisplayMetrics().density + 0.5F);
    if (widthDp < 540) {
      setDurationOrRemarkbox(false, widthDp);
    }
    // Checking a role shows its panel and moves focus to its first field; unchecking only hides
    // the panel and keeps any typed values.
    checkbox_speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked)
      {
        if (isChecked)
        {
          speaker_panel.setVisibility(View.VISIBLE);
          hr_speaker.requestFocus();
        }
        else
        {
          speaker_panel.setVisibility(View.GONE);
        }
      }
    });
    checkbox_chairman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked)
      {
        if (isChecked)
        {
          chairman_panel.setVisibility(View.VISIBLE);
          hr_chairman.requestFocus();
        }
        else
        {
          chairman_panel.setVisibility(View.GONE);
        }
      }
    });
    checkbox_others.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked)
      {
        if (isChecked)
        {
          edt_others.setVisibility(View.VISIBLE);
          edt_others.requestFocus();
        }
        else
        {
          edt_others.setVisibility(View.GONE);
        }
      }
    });
    // When a duration field gains focus while it holds "0" or "00", the field is cleared so the
    // user's typing replaces the zero instead of being added to it.
    hr_speaker.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus && (hr_speaker.getText().toString().trim().equals("0") || hr_speaker.getText().toString().trim().equals("00"))) {
          hr_speaker.setText("");
        }
      }
    });
    hr_chairman.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus && (hr_chairman.getText().toString().trim().equals("0") || hr_chairman.getText().toString().trim().equals("00"))) {
          hr_chairman.setText("");
        }
      }
    });
    min_speaker.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus && (min_speaker.getText().toString().trim().equals("0") || min_speaker.getText().toString().trim().equals("00"))) {
          min_speaker.setText("");
        }
      }
    });
    min_chairman.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus && (min_chairman.getText().toString().trim().equals("0") || min_chairman.getText().toString().trim().equals("00"))) {
          min_chairman.setText("");
        }
      }
    });
  }
  
  /**
   * Returns immediately when keepLayout is true, and is only called with false. The chain stacks
   * speaker panel, chairman checkbox, chairman panel, others checkbox and remark box, each below
   * the previous one.
   */
  private void setDurationOrRemarkbox(boolean keepLayout, int widthDp)
  {
    if (keepLayout) {
      return;
    }
    // The 28 dp left indent is converted to pixels, for example 56 px at density 2.0. The same
    // variable is later reused as a 12-point text size.
    float f = 28.0F;
    int margin = (int)(f * getApplicationContext().getResources().getDisplayMetrics().density + 0.5F);
    // Each LayoutParams anchors a view BELOW the view id before it, so the panels push the
    // following checkboxes down when they become visible.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, R.id.checkbox_speaker);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    params.setMargins(margin, 0, 0, 0);
    // Below 380 dp the speaker labels and fields drop to 12-point text so a full duration row
    // fits.
    if (widthDp < 380)
    {
      f = 12.0F;
      tv_duration_speaker.setTextSize(f);
      tv_hr_speaker.setTextSize(f);
      tv_min_speaker.setTextSize(f);
      hr_speaker.setTextSize(f);
      min_speaker.setTextSize(f);
    }
    speaker_panel.setLayoutParams(params);
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, R.id.checkbox_duration_speaker);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    checkbox_chairman.setLayoutParams(params);
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, R.id.checkbox_chairman);
    params.setMargins(margin, 0, 0, 0);
    // The chairman row gets the same 12-point text on screens narrower than 380 dp.
    if (widthDp < 380)
    {
      f = 12.0F;
      tv_duration_chairman.setTextSize(f);
      tv_hr_chairman.setTextSize(f);
      tv_min_chairman.setTextSize(f);
      hr_chairman.setTextSize(f);
      min_chairman.setTextSize(f);
    }
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    chairman_panel.setLayoutParams(params);
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, R.id.checkbox_duration_chairman);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    checkbox_others.setLayoutParams(params);
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, R.id.checkbox_others);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    edt_others.setLayoutParams(params);
  }
  
  /**
   * Joins the checked roles with commas in the order attendee, chairman, speaker, others. For
   * example, attendee plus speaker gives "Attendee,Speaker". If no box is checked, event_role
   * keeps its earlier value.
   */
  private void setEventRole()
  {
    String role = "";
    if (checkbox_attendee.isChecked()) {
      role = "Attendee,";
    }
    if (checkbox_chairman.isChecked()) {
      role = role + "Chairman,";
    }
    if (checkbox_speaker.isChecked()) {
      role = role + "Speaker,";
    }
    if (checkbox_others.isChecked()) {
      role = role + "Others/Remarks,";
    }
    if (role.length() > 0) {
      // Removes the trailing comma added after the last role.
      event_role = role.substring(0, role.length() - 1);
    }
  }
  
  /**
   * Runs when confirm is pressed. Any validation message stops the flow with an error dialog.
   * Otherwise it builds the role string and the summary, adds the college-points note when there
   * is one, copies role and remark into attendanceObj, and inserts only if the user confirms.
   */
  private void showConfirmDialog()
  {
    String error = validation();
    if ((error != null) && (error.length() > 0))
    {
      showErrorDialog(error);
      return;
    }
    // Must run after validation, which ensures that at least one role is checked and that any
    // empty duration reads "0" before the text is built.
    setEventRole();
    String pointMessage = getEventHavPointMsg();
    String message;
    if (pointMessage.equals("")) {
      message = getConfirmboxMsg() + "\n\nAre you sure?";
    } else {
      message = getConfirmboxMsg() + "\n\n" + pointMessage + "\n\nAre you sure?";
    }
    attendanceObj.eventRole = event_role;
    attendanceObj.remark = event_remark;
    showConfirmDialog("", message, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        insertAttendance(attendanceObj, true, isLocked);
      }
    });
  }
  
  /**
   * Gathers every failing rule as one line each, so the user sees all problems at once. An empty
   * result means the input passed. The duration checks also write "0" into empty fields.
   */
  private String validation()
  {
    String message = "";
    if (!checkbox_attendee.isChecked() && !checkbox_speaker.isChecked() && !checkbox_chairman.isChecked() && !checkbox_others.isChecked()) {
      message = "" + getString(R.string._M6023) + "\n";
    }
    if (checkbox_speaker.isChecked() && !checkDurationInput(hr_speaker, min_speaker)) {
      message = message + getString(R.string._M6024) + "\n";
    }
    if (checkbox_chairman.isChecked() && !checkDurationInput(hr_chairman, min_chairman)) {
      message = message + getString(R.string._M6025) + "\n";
    }
    // The remark may hold at most 100 characters.
    if ((checkbox_others.isChecked()) && (edt_others.getText().toString().length() > 100)) {
      message += getString(R.string._M6021) + "\n";
    }
    return message;
  }
  
  /**
   * Delegates with false; the third argument does not change the returned text.
   */
  public String AttendanceCollagesMsg(int level, String colleges)
  {
    return AttendanceCollagesMsg(level, colleges, false);
  }
  
  /**
   * Builds the result text shown after a successful insert. Each college code is looked up in the
   * event's collegeScores to get a level. When all colleges share one level, one message covers
   * every code. When levels differ, each level 1 to 4 gets its own block of codes joined by "/".
   * For example, A and B at level 2 and C at level 3 give the block "A/B" with the level-2 text,
   * then "C" with the level-3 text.
   */
  public String getAttendanceStatusResult()
  {
    String header = "Dear " + attendanceObj.title + attendanceObj.nameEng + "\n";
    HashMap<String, Integer> levelByCode = new HashMap<>();
    HashMap<Integer, List<String>> codesByLevel = new HashMap<>();
    boolean mixedLevels = false;
    int firstLevel = 0;
    Iterator iterator = attendanceObj.colleges.iterator();
    while (iterator.hasNext())
    {
      RegistrantCollege college = (RegistrantCollege)iterator.next();
      String code = college.collegeCode;
      int level;
      try
      {
        // A code missing from the map returns null, and unboxing that null to int throws
        // NullPointerException. The catch below turns this into level -1.
        level = (Integer)currentEvent.collegeScores.get(code);
      }
      catch (NullPointerException e)
      {
        Log.w("TAG", "Unrecognized Collage Code: {0}");
        level = -1;
      }
      // The first college sets the reference level. A later college with a different level marks
      // the list as mixed, and it stays mixed.
      if (firstLevel == 0) {
        firstLevel = level;
      }
      if (!mixedLevels) {
        mixedLevels = firstLevel != level;
      }
      levelByCode.put(code, level);
      List<String> codes = codesByLevel.get(level);
      if (codes == null)
      {
        codes = new ArrayList<>();
        codesByLevel.put(level, codes);
      }
      codes.add(code);
    }
    String result;
    if (mixedLevels)
    {
      result = header + "[" + attendanceObj.regId + "]\n\n" + attendanceObj.collegeCodes + "\n" + getString(R.string._M4005) + " " + getString(R.string._M4006);
      // Only levels 1 to 4 are printed in the mixed layout, so codes at level -1 get no block.
      for (int level = 1; level <= 4; level++)
      {
        List<String> codes = codesByLevel.get(level);
        if ((codes != null) && (codes.size() > 0))
        {
          String joined = "";
          for (String code : codes) {
            joined = joined + code + "/";
          }
          joined = joined.substring(0, joined.length() - 1);
          result = result + "\n\n" + joined + "\n" + AttendanceCollagesMsg(level, joined);
        }
      }
    }
    else
    {
      // Uses the registrant's full collegeCodes string and not the looked-up codes, together with
      // the level shared by every college.
      result = header + "[" + attendanceObj.regId + " " + attendanceObj.collegeCodes + "]\n\n" + getString(R.string._M4005) + " " + getString(R.string._M4006) + "\n\n" + AttendanceCollagesMsg(firstLevel, attendanceObj.collegeCodes);
    }
    return result;
  }
  
  /**
   * Inserts one row per registrant college inside one transaction. If any college already has a
   * row for this section and registration, the loop stops with -1 and the transaction ends without
   * being marked successful, so the rows inserted earlier in the batch are rolled back. The result
   * then selects the dialog: 1 for success, -1 for a duplicate.
   */
  public void insertAttendance(Attendance attendance, boolean confirmed, boolean locked)
  {
    SQLiteOpenHelper dbHelper = new EventDbHelper(getApplicationContext());
    Event event = currentEvent;
    SQLiteDatabase database = dbHelper.getWritableDatabase();
    DateFormat dateFormat = DateFormats.dbFormat;
    // The default form stamps attend_date with the device's current local time and takes 8 bound
    // values.
    String sql = "INSERT INTO tb_attendance (attend_id, section_id, college_id, reg_id, attend_date, attend_status, submit_status, created_date,event_role,remark) VALUES (?, ?, ?, ?, DATETIME('now', 'localtime'), ?, ?, DATETIME('now', 'localtime'),?,?);";
    if ((confirmed) && (!locked)) {
      // Confirmed and unlocked attendance binds the event's own date as attend_date instead, which
      // makes 9 bound values.
      sql = "INSERT INTO tb_attendance (attend_id, section_id, college_id, reg_id, attend_date, attend_status, submit_status, created_date,event_role,remark) VALUES (?, ?, ?, ?, ?, ?, ?, DATETIME('now', 'localtime'),?,?);";
    }
    database.beginTransaction();
    int result = 0;
    try
    {
      Iterator iterator = attendance.colleges.iterator();
      while (iterator.hasNext())
      {
        RegistrantCollege college = (RegistrantCollege)iterator.next();
        // Checks for an existing row with the same section, college and registration before
        // inserting.
        Cursor cursor = database.rawQuery("SELECT * FROM tb_attendance WHERE section_id = ? AND college_id = ? AND reg_id = ?", new String[] { String.valueOf(event.sectionId), String.valueOf(college.collegeId), String.valueOf(college.regId) });
        boolean exists = cursor.moveToNext();
        cursor.close();
        if (exists)
        {
          // already recorded: roll back the whole batch
          result = -1;
          break;
        }
        // Each argument array matches the placeholders of the SQL chosen above: 8 values for the
        // default form and 9 when the event date is bound.
        if (!confirmed) {
          database.execSQL(sql, new Object[] { Integer.valueOf(0), event.sectionId, college.collegeId, college.regId, Integer.valueOf(0), Integer.valueOf(0), attendance.eventRole, attendance.remark });
        } else if (!locked) {
          database.execSQL(sql, new Object[] { Integer.valueOf(0), event.sectionId, college.collegeId, college.regId, dateFormat.format(event.eventDate), Integer.valueOf(0), Integer.valueOf(0), attendance.eventRole, attendance.remark });
        } else {
          database.execSQL(sql, new Object[] { Integer.valueOf(0), event.sectionId, college.collegeId, college.regId, Integer.valueOf(0), Integer.valueOf(0), attendance.eventRole, attendance.remark });
        }
      }
      // Reached with 0 when the loop found no duplicates, including when there are no colleges, so
      // success becomes 1.
      if (result > -1)
      {
        database.setTransactionSuccessful();
        result = 1;
      }
    }
    finally
    {
      // The transaction and the connection close whether the loop finished, broke or threw.
      database.endTransaction();
      database.close();
    }
    if (result > 0) {
      showConfirmSuccessOrFailDialog(true, result);
    } else {
      showConfirmSuccessOrFailDialog(false, result);
    }
  }
  
  /**
   * Decodes the event and the attendance record from their JSON extras and fills the header views.
   * A missing extra calls finish(). The date view shows the current time, not the event date.
   */
  public void setupVariables()
  {
    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      return;
    }
    if (extras.containsKey("currentEvent"))
    {
      String json = extras.getString("currentEvent");
      currentEvent = ((Event)new JsonConverter().fromJson(Event.class, json));
    }
    else
    {
      finish();
    }
    if (extras.containsKey("attendanceObj"))
    {
      String json = extras.getString("attendanceObj");
      attendanceObj = ((Attendance)new JsonConverter().fromJson(Attendance.class, json));
    }
    else
    {
      finish();
    }
    if (extras.containsKey("isLocked")) {
      isLocked = extras.getBoolean("isLocked");
    }
    AutoResizeTextView regNameView = (AutoResizeTextView)findViewById(R.id.ConfirmRegName);
    AutoResizeTextView dateTimeView = (AutoResizeTextView)findViewById(R.id.ConfirmEventDateTime);
    AutoResizeTextView courseView = (AutoResizeTextView)findViewById(R.id.ConfirmEventCourse);
    AutoResizeTextView venueView = (AutoResizeTextView)findViewById(R.id.ConfirmVenue);
    AutoResizeTextView courseTitleView = (AutoResizeTextView)findViewById(R.id.ConfirmCourseTitle);
    String name = attendanceObj.title + attendanceObj.nameEng;
    regNameView.setText(name);
    courseView.setText(currentEvent.title);
    venueView.setText(currentEvent.venue);
    dateTimeView.setText(DateFormats.displayFormat.format(new Date()));
    courseTitleView.setText("Course/Activity:\n" + currentEvent.title);
  }
  
  /**
   * Picks the message text for a college level: levels 2 and 3 also insert the event title, and
   * any other level returns an empty string.
   */
  public String AttendanceCollagesMsg(int level, String colleges, boolean unused)
  {
    switch (level)
    {
    case 1:
      return String.format(getString(R.string._M4110), new Object[] { colleges });
    case 2:
      return String.format(getString(R.string._M4120), new Object[] { colleges, currentEvent.title });
    case 3:
      return String.format(getString(R.string._M4130), new Object[] { colleges, currentEvent.title });
    case 4:
      return String.format(getString(R.string._M4140), new Object[] { colleges });
    default:
      return "";
    }
  }
  
  /**
   * Fills empty fields with "0" before parsing, so the caller can parse them later. A duration is
   * valid when it is not zero and has hours under 24 and minutes under 60. For example, 0 h 45 m
   * passes, 0 h 0 m fails, and 1 h 75 m fails.
   */
  private boolean checkDurationInput(EditText hoursText, EditText minutesText)
  {
    if (hoursText.getText().toString().length() == 0) {
      hoursText.setText("0");
    }
    if (minutesText.getText().toString().length() == 0) {
      minutesText.setText("0");
    }
    int hours = Integer.parseInt(hoursText.getText().toString());
    int minutes = Integer.parseInt(minutesText.getText().toString());
    if ((hours == 0) && (minutes == 0)) {
      return false;
    }
    return (hours < 24) && (minutes < 60);
  }
  
  private void init_confirm_button()
  {
    ((Button)findViewById(R.id.BtnConfirm)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        showConfirmDialog();
      }
    });
  }
  
  public String getEvent_remark()
  {
    return event_remark;
  }
  
  public String getEvent_role()
  {
    return event_role;
  }
  
  /**
   * Opens the capture screen with the current event as JSON and the lock state.
   */
  public void go2OrganizerTakeAttendanceActivity()
  {
    Intent intent = new Intent(getApplicationContext(), OrganizerTakeAttendanceActivity.class);
    intent.putExtra("title", "Capture Attendance");
    intent.putExtra("showAppTitle", false);
    intent.putExtra("rightButtonTitle", "Lock");
    intent.putExtra("leftButtonTitle", "Back");
    intent.putExtra("isLocked", isLocked);
    intent.putExtra("currentEvent", new JsonConverter().toJson(currentEvent, Event.class));
    startActivity(intent);
  }
  
  @Override
  public void onBackPressed()
  {
    // has_confirm is written with commit before leaving, which stores it synchronously, so it is
    // in place before the activity goes away.
    SharedPreferences.Editor editor = myPreferencesEditor();
    editor.putBoolean("has_confirm", true);
    editor.commit();
    // Hides the soft keyboard if a field still has focus, so it does not stay open after the
    // activity closes.
    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    View currentFocus = getCurrentFocus();
    if (currentFocus != null) {
      inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
    super.onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.activity_fellow_confirm_attendance);
  }
  
  /**
   * Both steps run on every resume, and setupVariables must come first because setupItems needs
   * the views and data to be ready.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    setupVariables();
    setupItems();
  }
  
  public void setEvent_remark(String event_remark)
  {
    this.event_remark = event_remark;
  }
  
  public void setEvent_role(String event_role)
  {
    this.event_role = event_role;
  }
  
  public void setupItems()
  {
    init_checkbox_panel();
    init_confirm_button();
  }
  
  /**
   * Shows a dialog that cannot be cancelled: the attendance summary on success, _M3001 for a
   * duplicate (-1), and _M0001 for any other result. OK leaves the screen, and so does the
   * 12-second timer if the dialog is still open.
   */
  public void showConfirmSuccessOrFailDialog(boolean success, int result)
  {
    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        onBackPressed();
      }
    };
    String message;
    if (success) {
      message = getAttendanceStatusResult();
    } else if (result == -1) {
      message = getString(R.string._M3001);
    } else {
      message = getString(R.string._M0001);
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setPositiveButton("OK", okListener);
    completeDialog = builder.create();
    completeDialog.show();
    // closes the dialog automatically, showing the remaining seconds on the button
    new CountDownTimer(12000L, 1000L)
    {
      @Override
      public void onFinish()
      {
        if ((completeDialog != null) && (completeDialog.isShowing()))
        {
          completeDialog.dismiss();
          onBackPressed();
        }
      }
      
      @Override
      public void onTick(long millisUntilFinished)
      {
        // The count is in whole seconds, for example 11,500 ms left shows "OK (11)".
        completeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("OK (" + millisUntilFinished / 1000L + ")");
      }
    }.start();
  }
}
