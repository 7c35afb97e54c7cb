/*
 * Builds a list of the signed-in organiser's event sections dated from 14 days before to 5 days
 * after today, reading them from the local SQLite tables, and sends each row either to attendance
 * capture or to attendance records. Every onResume rebuilds the list through setEventListView,
 * which fills eventList and a fresh MyEventAdapter in the same order so that positions line up.
 * MyEventAdapter.getView colours each row, sets its button visibility and records rows not dated
 * today in overTimePositionList, which the row click listener checks. navigateFunction picks the
 * target from an action code. The capture path first goes through the camera permission check and
 * hands the event over as JSON in targetEventIntel.
 */
package midevo.app.icmecpd;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import json.JsonConverter;

import model.DateFormats;
import model.Event;

import app.attendance.EventDbHelper;

/**
 * Lists the organiser's event sections around today and opens attendance capture or attendance records for them.
 */
public class OrganizerEventListActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume the capture path.
     */
    private static final int P_REQUEST_CAMERA_TAKE_ATTENDANCE = 110;

    /**
     * JSON of the event chosen for capture. navigateFunction sets it before the permission check,
     * so startTakeAttendance can still send it after an asynchronous permission reply.
     */
    private String targetEventIntel;
    /**
     * Events in query order; a row position in the list view is an index into this list.
     */
    public ArrayList<Event> eventList;
    /**
     * Row positions whose event date is not today, added by getView as rows are drawn and cleared
     * on each rebuild. It is created in onCreate, so it exists before onResume first uses it.
     */
    public List<Integer> overTimePositionList;
    /**
     * Action code from the launching intent: 0 makes a row click go to capture, and any other
     * value goes to attendance records. It stays 0 when the intent has no extras.
     */
    public int intCurrentAction;
    public ListView eventListView;
    public MyEventAdapter mEventAdapter;

    /**
     * Reads the sections in range, builds Event objects, and binds a new adapter and click
     * listener. It is called from onResume, so returning to this screen reloads the data.
     */
    private void setEventListView(){
        mEventAdapter = new MyEventAdapter();

        EventDbHelper eventDbHelper = new EventDbHelper(OrganizerEventListActivity.this);

        int organizerId = currentUser().orgId;
        // Lower bound in days relative to today. The query keeps sections whose date difference
        // lies from -14 to 5, so a section 14 days back is kept and one 6 days ahead is not.
        int daysToBeforeEvent = -14;

        // The day offset compares each section date with the device's local date, while
        // organiser_id is bound through the ? placeholder. Rows come back with the newest date
        // first.
        String sql = "SELECT  es.section_id, es.event_id, es.event_date, e.event_code, es.section_code, e.programme_name, es.annotation, es.start_time, es.end_time, es.venue_desc, e.event_hav_point_msg, e.hav_point_collegeid_str ,e.collage_score_status_json " +
                "FROM tb_event_section es INNER JOIN tb_event e ON es.event_id = e.event_id " +
                "WHERE e.organiser_id = ? " +
                " AND (julianday(es.event_date) - julianday(date('now', 'localtime'))) >= " + String.valueOf(daysToBeforeEvent) +
                " AND (julianday(es.event_date) - julianday(date('now', 'localtime'))) <= 5 " +
                " ORDER BY es.event_date DESC";

        SQLiteDatabase db = eventDbHelper.getReadableDatabase();
        DateFormat dayDateFormat = DateFormats.parseDateTime;

        ArrayList<Event> tempList = new ArrayList<>();
        // If either table is missing, no query runs and the list stays empty.
        if ((eventDbHelper.tableExists(db,"tb_event_section") && eventDbHelper.tableExists(db,"tb_event"))){
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(organizerId)});

            while(cursor.moveToNext()){
                Event event = new Event();
                // Starts from an empty map so the field is non-null when the JSON column is null
                // or empty.
                event.collegeScores = new HashMap<>();
                event.sectionId = cursor.getInt(cursor.getColumnIndex("section_id"));
                int eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                String eventCode = cursor.getString(cursor.getColumnIndex("event_code"));
                event.sectionCode = cursor.getString(cursor.getColumnIndex("section_code"));
                event.venue = cursor.getString(cursor.getColumnIndex("venue_desc"));
                event.title = cursor.getString(cursor.getColumnIndex("programme_name"));
                String annotation = cursor.getString(cursor.getColumnIndex("annotation"));
                // collegeScores
                String jsonString = cursor.getString(cursor.getColumnIndex("collage_score_status_json"));
                if (jsonString != null && !jsonString.isEmpty()) {
                    // Non-empty JSON replaces the empty map with the decoded one.
                    event.collegeScores = (HashMap) new JsonConverter().fromJson(
                            event.collegeScores.getClass(), jsonString);
                } else {
                    Log.w("TAG", "Empty Collage Score JSON send");
                }

                // format date
                try {
                    // The three parse blocks are independent. A ParseException in one column only
                    // prints a trace and leaves that field as Event set it, and the row is still
                    // added.
                    event.eventDate = dayDateFormat.parse(cursor.getString(cursor.getColumnIndex("event_date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // format start time
                try {
                    event.startTime = dayDateFormat.parse(cursor.getString(cursor.getColumnIndex("start_time")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // format end time
                try {
                    event.endTime = dayDateFormat.parse(cursor.getString(cursor.getColumnIndex("end_time")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                event.havPointMsg = cursor.getString(cursor.getColumnIndex("event_hav_point_msg"));
                event.havPointCollegeIds = cursor.getString(cursor.getColumnIndex("hav_point_collegeid_str"));
                tempList.add(event);
            }
            cursor.close();
        }
        db.close();

        // Items go into the adapter in the same order as eventList, so a row position indexes both
        // and navigateFunction can use eventList.get(position). getView marks the rows of the new
        // list again.
        eventList = tempList;
        // Positions left from the previous list would otherwise block clicks on rows of the new
        // one.
        overTimePositionList.clear();
        for (Event event : eventList) {
            // Each addItem notifies the adapter, which is not yet attached to the list view at
            // this point.
            mEventAdapter.addItem(event);
        }

        ListView listView = findViewById(R.id.listViewEvent);
        listView.setAdapter(mEventAdapter);
        listView.setFocusable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Events not held today ignore row clicks
                if (!overTimePositionList.contains(position)) {
                    // Uses the activity's action code; the per-row buttons pass their own codes
                    // instead.
                    navigateFunction(intCurrentAction, position);
                }
            }
        });

    }

    /**
     * Maps a month name or abbreviation, matched case-sensitively, to 1–12 for the date comparison
     * in getView; any spelling not listed gives 0. For example, "Mar" returns 3.
     */
    private int ReturnMonthInt(String _month)
    {
        switch (_month){
            case "January":case "Jan":
                return 1;
            case "Febuary":case "Feb":
                return 2;
            case "March":case "Mar":
                return 3;
            case "April":case "Apr":
                return 4;
            case "May":
                return 5;
            case "June":case "Jun":
                return 6;
            case "July":case "Jul":
                return 7;
            case "August":case "Aug":
                return 8;
            case "September":case "Sep":case "sept":
                return 9;
            case "October":case "Oct":
                return 10;
            case "November":case "Nov":
                return 11;
            case "Dec":case "december":
                return 12;
            default:
                return 0;
        }
    }

    /**
     * Goes straight to capture when the camera permission is held. Otherwise it asks for the
     * permission, first showing an explanation dialog when the system says one is due, and capture
     * continues from onRequestPermissionsResult.
     */
    private void checkCameraPermission() {
        int cameraPermission = OrganizerEventListActivity.this.checkSelfPermission(Manifest.permission.CAMERA);

        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            startTakeAttendance(); // take attendance
        } else {

            // Both dialog buttons issue the same request, so either choice leads to the system
            // prompt.
            if (OrganizerEventListActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showAlertDialog("", getResources().getString(R.string.msg_camera_permission_request),
                        getResources().getString(R.string.lb_permission_allow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] p = new String[]{Manifest.permission.CAMERA};
                                OrganizerEventListActivity.this.requestPermissions(p, P_REQUEST_CAMERA_TAKE_ATTENDANCE);
                            }
                        },
                        getResources().getString(R.string.lb_permission_reject),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] p = new String[]{Manifest.permission.CAMERA};
                                OrganizerEventListActivity.this.requestPermissions(p, P_REQUEST_CAMERA_TAKE_ATTENDANCE);
                            }
                        });
            } else {
                String[] p = new String[]{Manifest.permission.CAMERA};
                OrganizerEventListActivity.this.requestPermissions(p, P_REQUEST_CAMERA_TAKE_ATTENDANCE);
            }
        }
    }

    /**
     * For the camera request code, startTakeAttendance runs after the reply whatever the grant
     * results hold; any other code is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case P_REQUEST_CAMERA_TAKE_ATTENDANCE:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                startTakeAttendance();
                break;
            default:
                Log.w("permission", String.format("Unkonwn Permission requested  (%d)", requestCode));
        }
    }

    /**
     * Reads intCurrentAction from the launching intent. With no extras it keeps the default 0;
     * with extras but no such key the activity finishes.
     */
    private void getBundleData() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data == null)
            return;
        else {
            if (data.containsKey("intCurrentAction")){
                intCurrentAction = data.getInt("intCurrentAction");
            }
            else
                finish();
        }
    }

    /**
     * Opens the organiser content screen with back disabled and the app title shown. Both the
     * system back key and the bar button use it.
     */
    private void goBack2Content() {
        Intent intent = new Intent(getApplicationContext(), OrganizerContentActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("leftButtonTitle", "");
        intent.putExtra("allowBack", false);
        intent.putExtra("showAppTitle", true);
        startActivity(intent);
    }

    /**
     * Action 0 stores the row's event as JSON and starts capture through the permission check. Any
     * other action opens attendance records at once with the same JSON. position must index
     * eventList.
     */
    private final void navigateFunction(int intCurrentAction, int position) {

        Intent intent;
        if (intCurrentAction == 0) {
            targetEventIntel = new JsonConverter().toJson(eventList.get(position), Event.class);
            checkCameraPermission();

        } else {

            intent = new Intent(getApplicationContext(), OrganizerAttendanceRecordsActivity.class);
            intent.putExtra("title", "Attendance Records");
            intent.putExtra("showAppTitle", true);
            intent.putExtra("rightButtonTitle", "");
            intent.putExtra("leftButtonTitle", "Back");
            intent.putExtra("allowBack", true);
            intent.putExtra("currentEvent", new JsonConverter().toJson(eventList.get(position), Event.class));
            startActivity(intent);
        }
    }

    /**
     * Relies on navigateFunction having set targetEventIntel first, since the capture screen gets
     * the event only through that extra.
     */
    private void startTakeAttendance() {

        Intent intent = new Intent(getApplicationContext(), OrganizerTakeAttendanceActivity.class);
        intent.putExtra("title","Capture Attendance");
        intent.putExtra("showAppTitle", false);
        intent.putExtra("rightButtonTitle", "Lock");
        intent.putExtra("leftButtonTitle", "Back");
        intent.putExtra("allowBack", true);
        intent.putExtra("currentEvent", targetEventIntel);
        startActivity(intent);
    }

    /**
     * Back starts the content screen instead of using the default back behaviour.
     */
    @Override
    public void onBackPressed() {

        goBack2Content();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_event_list);
        getBundleData();
        // Created here because onResume, which follows, clears it in setEventListView.
        overTimePositionList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up any change to the tables since the screen was last
        // shown.
        setEventListView();
        setBackButton();
    }

    public void setBackButton(){
        Button backButton = findViewById(R.id.leftBarButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack2Content();
            }
        });
    }


    /**
     * Holds a recycled row's views so getView skips repeated findViewById calls.
     */
    public static class ViewHolder {
        public TextView txtEventDetail;
        public Button btnAltAction;
        public Button btnAltViewAction;
    }

    /**
     * Adapter over its own list of events, filled by addItem in eventList order; getItemId returns
     * the position.
     */
    public class MyEventAdapter extends BaseAdapter {

        private ArrayList<Event> mData = new ArrayList<>();
        private LayoutInflater mInflater;

        public MyEventAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(Event obj) {
            mData.add(obj);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Event getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills a row with the date, times, section code and a title split over two lines. It then
         * sets colour, button visibility and click blocking by comparing the event date with today
         * as formatted text.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.cell_org_event, null);

                holder.txtEventDetail = convertView.findViewById(R.id.txtEventDetail);
                holder.btnAltAction = convertView.findViewById(R.id.btnAltAction);
                holder.btnAltViewAction = convertView.findViewById(R.id.btnAltViewAction);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder finalViewHolder = holder;

            DateFormat dayDateFormat = DateFormats.dateFormat;
            DateFormat timeDateFormat = DateFormats.timeFormat;

            Event event = mData.get(position);

            // The date part comes from startTime, while the today check below uses eventDate.
            String txtString = dayDateFormat.format(event.startTime) + " " + timeDateFormat.format(event.startTime) + " - " + timeDateFormat.format(event.endTime);

            if (event.sectionCode != null) {
                txtString += " (" + event.sectionCode + ")";
            }

            String courseTitle = event.title;
            // Splits the title at its midpoint: a 9-character title gives characters 0–3 on one
            // line and 4–8 on the next.
            txtString += "\n" + courseTitle.substring(0, courseTitle.length() / 2) + "\n" + courseTitle.substring(courseTitle.length() / 2, courseTitle.length());

            Calendar c = Calendar.getInstance();
            String strEventDate, strCurrentDate;
            strEventDate = dayDateFormat.format(event.eventDate);
            strCurrentDate = dayDateFormat.format(c.getTime());

            // Compares formatted day strings, so time of day plays no part. The substrings below
            // assume the day in characters 0–1, a three-letter month in 3–5 and the year from
            // character 7, as in dd-MMM-yyyy.
            if (!strEventDate.equals(strCurrentDate)) {

                int intCMonth = ReturnMonthInt(strCurrentDate.substring(3, 6));
                int intEMonth = ReturnMonthInt(strEventDate.substring(3, 6));

                // For a different month, year and month are compared: an event month before the
                // current month shows both buttons, a later one hides them.
                if (!strEventDate.substring(3, 6).equals(strCurrentDate.substring(3, 6)))
                {
                    // Year and month are combined as year*12+month so that a year change compares
                    // correctly. Current month 3 of year Y gives 12Y+3 and event month 12 of year
                    // Y−1 gives 12Y, so the earlier event shows its buttons.
                    if (Integer.parseInt(strCurrentDate.substring(7)) * 12 + intCMonth > Integer.parseInt(strEventDate.substring(7)) * 12 + intEMonth)
                    {
                        finalViewHolder.btnAltAction.setVisibility(View.VISIBLE);
                        finalViewHolder.btnAltViewAction.setVisibility(View.VISIBLE);
                    }else
                    {
                        finalViewHolder.btnAltAction.setVisibility(View.INVISIBLE);
                        finalViewHolder.btnAltViewAction.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    // In the same month, the two-digit day numbers decide: an event day on or
                    // before today's day shows the buttons.
                    if (Integer.parseInt(strEventDate.substring(0, 2)) <= Integer.parseInt(strCurrentDate.substring(0, 2))) {
                        finalViewHolder.btnAltAction.setVisibility(View.VISIBLE);
                        finalViewHolder.btnAltViewAction.setVisibility(View.VISIBLE);
                    } else {

                        finalViewHolder.btnAltAction.setVisibility(View.INVISIBLE);
                        finalViewHolder.btnAltViewAction.setVisibility(View.INVISIBLE);

                    }
                }

                // Remember events not held today so row clicks skip them
                overTimePositionList.add(position);
                // Red marks a row not dated today; rows dated today are set to blue below.
                finalViewHolder.txtEventDetail.setTextColor(getResources().getColor(R.color.Red));
            }else {
                finalViewHolder.btnAltAction.setVisibility(View.VISIBLE);
                finalViewHolder.btnAltViewAction.setVisibility(View.VISIBLE);
                finalViewHolder.txtEventDetail.setTextColor(getResources().getColor(R.color.Blue));
            }

            holder.txtEventDetail.setText(txtString);

            holder.btnAltAction.setText("Capt");
            holder.btnAltViewAction.setText("View");
            // An unfocusable button lets the row itself still receive item clicks.
            holder.btnAltAction.setFocusable(false);

            holder.btnAltAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the opposite of the activity's action: with action 0 this opens
                    // attendance records, otherwise it goes to capture. The buttons respond even
                    // on rows whose row click is blocked.
                    navigateFunction((OrganizerEventListActivity.this.intCurrentAction == 0)?1:0, position);
                }
            });

            holder.btnAltViewAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Always opens attendance records for this row.
                    navigateFunction(1,position);
                }
            });

            return convertView;
        }
    }
}
