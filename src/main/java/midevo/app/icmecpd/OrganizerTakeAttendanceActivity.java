/*
 * Runs the organizer's attendance screen for one event, which is read as JSON from the launching
 * intent. The screen has three tabs: QR scanning, a typed ID with an input assist keypad, and a
 * searchable registrant list with a college filter and an alphabetical side index. Every path ends
 * in takeAttendance, which looks the registrant up by reg_id or mchk_no in the local SQLite
 * tables, may ask for confirmation and, while the screen is locked, a birth-date check, and then
 * hands the record as JSON to OrganizerConfirmActivity. Three wrong birth dates suspend the
 * registrant; a fifteen-minute timer or a name and phone left as an event remark lifts the
 * suspension. Locking hides the back button until the signed-in user's password is entered again,
 * and a has_confirm preference read in onResume makes the list reload after returning.
 */
package midevo.app.icmecpd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.attendance.AppUtils;

import com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView;

import app.attendance.EventDbHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import json.JsonConverter;

import model.Attendance;
import model.College;
import model.DateFormats;
import model.Event;
import model.EventRemark;
import model.Registrant;
import model.RegistrantCollege;

import obj.AutoResizeTextView;

import qrcode.OnQrCodeReadListener;

/**
 * Registered as the decoder's QR listener only by btnScan_Click; onCreate, btnInput_Click and
 * btnSearch_Click pass null, so onQRCodeRead fires only while the scan tab is shown.
 */
public class OrganizerTakeAttendanceActivity extends BaseActivity implements OnQrCodeReadListener {

    public Button btnScan,
            btnInput,
            btnSearch,
            btnLock,
            btnBack;
    public TextView lblDate,
            lblEvent;
    /**
     * Side index entries from createIndex, each {first character, first list position, last list
     * position}; indexListSize caches the count that displayListItem uses to slice the bar height.
     */
    private ArrayList<Object[]> indexList = null;
    private int indexListSize;
    public EditText search_etx,
            txtHkamId;
    public LinearLayout inputAssistView;
    /**
     * Set by the first QR read that is handled, so later frames are ignored; cleared when a scan
     * error dialog's OK is pressed and in onResume.
     */
    private boolean scanned = false;
    /**
     * Birth-date attempts left for the registrant held in triesRegId; a triesRegId of 0 means no
     * registrant is being counted.
     */
    private int triesLeft = 3;
    private int triesRegId = 0;
    private InputMethodManager imm;
    private ImageView line_image;
    private Event currentEvent;
    private int blueColor, whiteColor;
    private MyFellowAdapter mFellowAdapter;
    private MyCollegeAdapter mCollegeAdapter;
    /**
     * Registrant list for the current college filter and event; RegisterFilter searches it, and an
     * empty search shows it whole.
     */
    private ArrayList<Registrant> regList;
    /**
     * The same list object the college dialog's adapter is filled from, with the ALL row at index
     * 0, so a position in the dialog indexes it directly.
     */
    private ArrayList<College> collegeList;
    /**
     * College id used by setRegListView's query; 0 is the ALL row and also the value used for the
     * first load in onCreate.
     */
    private int filterCollegeId = 0;
    private QRCodeReaderView mydecoderview;
    /**
     * Stops the has_confirm reload on the first onResume, which follows onCreate while
     * GetFellowListTask is still loading the list.
     */
    private boolean first_time = true;
    private boolean has_confirm = false;
    /**
     * While true, back is disabled, the back button is hidden and attendance confirmed from a
     * dialog needs a birth-date check; onCreate starts locked unless the intent's isLocked extra
     * says otherwise.
     */
    private boolean isLocked;
    public RelativeLayout layoutScan,
            layoutInput,
            layoutSearch;
    /**
     * dialogVerify is rebuilt by each takeAttendance that finds a registrant, and the suspension
     * dialogs dismiss it together with themselves.
     */
    AlertDialog cdAlertDialog,
            dialogVerify;
    private GestureDetector mGestureDetector;
    /**
     * Last touch point on the side index, set by the bar's touch listener and moved by
     * SideIndexGestureListener; being static, the value is shared by every instance of this
     * activity.
     */
    private static float sideIndexX,
            sideIndexY;
    /**
     * Bar height when the index was last built; a different height at touch time makes the index
     * rebuild before the touch is mapped.
     */
    private int sideIndexHeight;
    /**
     * ListView state kept between saveListviewState and restoreListViewState.
     */
    private Parcelable state;

    /**
     * Backs the registrant ListView; mData is the shown list, and RegisterFilter results replace
     * it as a whole.
     */
    public class MyFellowAdapter extends BaseAdapter implements Filterable {

        private ArrayList<Registrant> mData = new ArrayList<>();
        private LayoutInflater mInflater;

        private RegisterFilter filter;

        public MyFellowAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Each add notifies the list; setRegListView fills a new adapter this way before attaching
         * it to the ListView.
         */
        public void addItem(final Registrant item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Registrant getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // A recycled row is offered only to a registrant of its own layout
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).attendanceId >= 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            Registrant tmpRegistrant = mData.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                // attendanceId >= 0 marks a registrant already recorded; such rows use the
                // disabled layout and green text. The layout is picked only when a row view is
                // inflated; getItemViewType keeps recycled rows to their layout.
                if (tmpRegistrant.attendanceId >= 0) {
                    convertView = mInflater.inflate(R.layout.cell_org_reg_disabled, null);
                } else {
                    convertView = mInflater.inflate(R.layout.cell_org_reg, null);
                }

                holder.txtLabel = (AutoResizeTextView) convertView.findViewById(R.id.txtRegInfo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Example: a recorded registrant shows English name and title on the first line and
            // the college summary plus " (Already recorded)" on the second, in green; an
            // unrecorded one has no suffix and black text.
            holder.txtLabel.setText(tmpRegistrant.nameEng + " " + tmpRegistrant.title +
                    "\n" + tmpRegistrant.collegeSummary + (tmpRegistrant.attendanceId >= 0 ? " (Already recorded)" : ""));

            if (tmpRegistrant.attendanceId >= 0) {
                holder.txtLabel.setTextColor(getResources().getColor(R.color.Green));
            } else {
                holder.txtLabel.setTextColor(getResources().getColor(R.color.Black));
            }

            return convertView;
        }

        public ArrayList<Registrant> getDataList() {
            return mData;
        }

        /**
         * The filter is created once per adapter, over the regList held at that moment;
         * setRegListView assigns regList before its first getFilter call, so the filter searches
         * the freshly loaded list.
         */
        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new RegisterFilter(regList);
            return filter;
        }

        public class RegisterFilter extends Filter {

            private List<Registrant> original;

            public RegisterFilter(ArrayList<Registrant> original) {
                this.original = original;
            }

            /**
             * Runs on a worker thread, per the Filter contract. English names are compared
             * case-insensitively with commas removed; Chinese name and title are compared as
             * typed, with commas removed. Example: nameEng "AB, CD" becomes "AB CD", and the query
             * " b c " trims and upper-cases to "B C", which matches.
             */
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if ((constraint != null) && (constraint.length() != 0)) {
                    ArrayList<Registrant> matches = new ArrayList<>();
                    for (Registrant pl : original) {
                        if (pl.nameEng.toUpperCase(Locale.ENGLISH).replace(",","").contains(constraint.toString().toUpperCase(Locale.ENGLISH).trim()) ||
                                pl.nameChn.replace(",","").contains(constraint.toString().trim()) ||
                                pl.title.replace(",","").contains(constraint.toString().trim())) {
                            matches.add(pl);
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                } else {
                    results.values = original;
                    results.count = original.size();
                }
                return results;
            }

            /**
             * Runs on the main thread; the side index is rebuilt from the filtered rows, so its
             * letters and positions match the rows now shown.
             */
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                mData = (ArrayList<Registrant>) results.values;
                setupSideIndex((ArrayList<Registrant>) results.values);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Rows of the college filter dialog; getCollegeAdapter builds and fills a new one each time
     * the dialog opens.
     */
    public class MyCollegeAdapter extends BaseAdapter {

        private ArrayList<College> mData = new ArrayList<>();
        private LayoutInflater mInflater;

        public MyCollegeAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final College item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public College getItem(int position) {
            return mData.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.cell_org_college, null);
                holder.txtLabel = (AutoResizeTextView) convertView.findViewById(R.id.txtCollege);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            College t = mData.get(position);
            // The ALL row (collegeId 0) shows only its code; every other row shows "code - English
            // name".
            holder.txtLabel.setText(t.collegeId > 0 ? t.collegeCode + " - " + t.collegeNameEng : t.collegeCode);

            return convertView;
        }
    }

    /**
     * Params are {college id, section id}. onPostExecute calls setRegListView, which queries again
     * with filterCollegeId and the event's sectionId, so filterCollegeId must already hold the
     * chosen college when the task starts.
     */
    public class GetFellowListTask extends AsyncTask<Integer, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public Void doInBackground(Integer... params) {
            EventDbHelper dbHelper = new EventDbHelper(OrganizerTakeAttendanceActivity.this);
            // Runs off the main thread, so only the field is set here; views are touched only in
            // onPostExecute.
            regList = dbHelper.getRegistrants(params[0], params[1]);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Keeps the keyboard down when the list appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            setRegListView();
            hideProgressDialog();
        }
    }

    /**
     * Stores the row's label in the row view's tag, so getView skips findViewById for recycled
     * rows.
     */
    public static class ViewHolder {
        public TextView txtLabel;
    }

    /**
     * Lifts a birth-date suspension once both a name and a phone are given. Both are appended to
     * the remark returned for the event's sectionId, or to a new one if none comes back; the
     * remark is stored again and the suspension removed. Empty input shows _M5003 and leaves the
     * suspension in place. tmp_dialog is the reactivation dialog, which the thank-you dialog's OK
     * dismisses.
     */
    private void Reactivate(final String tmpName, final String tmpPhone, final int regId, final AlertDialog tmp_dialog) {
        AlertDialog.Builder tmpDialog = null;

        if (tmpName.length() > 0 && tmpPhone.length() > 0) {
            EventRemark tmpEventRemark = getAndRemoveEventRemark(currentEvent.sectionId);
            if (tmpEventRemark == null) {
                tmpEventRemark = new EventRemark();
                tmpEventRemark.eventId = currentEvent.sectionId;
                tmpEventRemark.eventName = currentEvent.sectionCode + " " + currentEvent.title;
                tmpEventRemark.remark = "";
            }
            // Each reactivation appends the name, a newline, the phone and a blank line, so one
            // remark collects every contact left for the event.
            tmpEventRemark.remark += tmpName + "\n" + tmpPhone + "\n\n";

            addEventRemark(tmpEventRemark);
            RemoveSuspendedFollow(regId);

            String tmpStr = "Thank you " + tmpName + ". The Academy will contact you via " + tmpPhone + " regarding your attendance at this event " + currentEvent.sectionCode + " held on " + DateFormats.dateFormat.format(currentEvent.eventDate) + ".";
            tmpDialog = new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
                    .setTitle(null)
                    .setCancelable(false)
                    .setMessage(tmpStr)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tmp_dialog.dismiss();
                        }
                    });
        } else {
            tmpDialog = new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
                    .setTitle(null)
                    .setCancelable(false)
                    .setMessage(
                            getString(R.string._M5003))
                    .setPositiveButton("OK",
                            null);
        }

        tmpDialog.create().show();
    }

    // Builds side index entries of {initial letter, first position, last position}.
    private ArrayList<Object[]> createIndex(ArrayList<Registrant> registrants) {
        ArrayList<Object[]> tmp_indexList = new ArrayList<Object[]>();
        String alpha = "";
        int listSize = 0;
        // Example: names starting A, A, B. At i = 0 the placeholder {"", -1, -1} is added, at i =
        // 2 {A, 0, 1}, and after the loop {B, 2, 2}; the placeholder is then removed. Entries come
        // from runs of equal first characters, compared case-sensitively, so a letter gets one
        // entry only when the list is grouped by it.
        for (int i = 0; i < registrants.size(); i++) {
            String getAlpha = registrants.get(i).nameEng.substring(0, 1);
            if (!getAlpha.equals(alpha)) {
                String getIndex = alpha;
                alpha = getAlpha;
                Object[] bufferIndexArray = {getIndex, listSize - 1, i - 1};
                listSize = i + 1;
                tmp_indexList.add(bufferIndexArray);
            }
        }
        // The last run never meets a change of letter, so it is closed here. With an empty list
        // only this entry, with an empty letter, is added, and the removal below leaves no
        // entries.
        Object[] bufferIndexArray = {alpha, listSize - 1, registrants.size() - 1};
        tmp_indexList.add(bufferIndexArray);

        // The first entry never describes a real run: it is either the i = 0 placeholder or, for
        // an empty list, the closing entry with an empty letter.
        if (tmp_indexList.size() > 0) {
            tmp_indexList.remove(0);
        }

        return tmp_indexList;
    }

    /**
     * Locking needs nothing. Unlocking opens a dialog that shows a masked form of the signed-in
     * user's name and asks for the password.
     */
    private void doLock() {
        if (!isLocked) {
            isLocked = true;
            setAllowBack(false);
            btnLock.setText("Unlock");
            btnBack.setVisibility(View.INVISIBLE);
        } else {
            final RelativeLayout tmpLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_org_unlock, null);

            final String tmpUserId = currentUser().loginName;
            int tmpLength = tmpUserId.length();
            String tmpUserNamePattern = "";
            String tmpLastChar = "";
            // Example: "abcdef" gives "abc", then "**" for positions 3 and 4, then "f", which is
            // "abc**f". A name of four characters shows in full, and one of three or fewer shows
            // as it is.
            if (tmpLength > 3) {
                tmpUserNamePattern = tmpUserId.substring(0, 3);
                tmpLastChar = "" + tmpUserId.charAt(tmpLength - 1);
            } else {
                tmpUserNamePattern = tmpUserId;
            }

            // mask the middle part of the user name
            for (int i = 3; i < tmpLength - 1; i++) {
                tmpUserNamePattern = tmpUserNamePattern + "*";
            }
            tmpUserNamePattern = tmpUserNamePattern + tmpLastChar;

            EditText txtUserName = (EditText) tmpLayout.findViewById(R.id.txtUserName);
            txtUserName.setText(tmpUserNamePattern);

            final EditText txtPassword = (EditText) tmpLayout.findViewById(R.id.txtPassword);
            txtPassword.requestFocus();

            // Continue has a null listener here and gets one on the button itself in onShow; that
            // replaces the dialog's close-on-click, so a wrong password keeps the dialog open.
            final AlertDialog tmpDialog = new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
                    .setView(tmpLayout)
                    .setCancelable(false)
                    .setPositiveButton("Continue", null)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            imm.hideSoftInputFromWindow(txtUserName.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
                            dialog.dismiss();
                        }
                    }).create();

            tmpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button tmpButton = tmpDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    tmpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both fields must be non-empty, else _M5003 is shown; a failed
                            // comparison shows _M5004, and the dialog stays open in both cases.
                            if (txtUserName.length() > 0 && txtPassword.length() > 0) {
                                String tmpUserName = tmpUserId.trim();
                                String tmpPassword = txtPassword.getText().toString().trim();
                                String hashString = AppUtils.hashPassword(tmpPassword);

                                // The name compared is the signed-in user's own id, not the text
                                // in txtUserName; that field only has to be non-empty. Only the
                                // value from AppUtils.hashPassword is checked against the stored passwordHash.
                                if (tmpUserName.toUpperCase(Locale.ENGLISH).equals(currentUser().loginName.toUpperCase(Locale.ENGLISH)) &&
                                        hashString.equals(currentUser().loginPwd)) {
                                    imm.hideSoftInputFromWindow(txtUserName.getWindowToken(), 0);
                                    imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
                                    tmpDialog.dismiss();

                                    // Same bar state as the unlocked branch of onResume: back is
                                    // allowed, the button reads Lock and the back button is
                                    // visible.
                                    isLocked = false;
                                    setAllowBack(true);
                                    btnLock.setText("Lock");
                                    btnBack.setVisibility(View.VISIBLE);
                                } else {
                                    showErrorDialog(R.string._M5004);
                                }
                            } else {
                                showErrorDialog(R.string._M5003);
                            }
                        }
                    });
                }
            });

            tmpDialog.show();
        }
    }

    /**
     * Rows come from tb_college where the code has two characters or is 'MCHK', behind an ALL row;
     * without the table only ALL is listed.
     */
    private MyCollegeAdapter getCollegeAdapter() {
        mCollegeAdapter = new MyCollegeAdapter();
        EventDbHelper dbHelper = new EventDbHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<College> tmpList = new ArrayList<>();

        if (dbHelper.tableExists(db, "tb_college")) {
            Cursor cursor = db.rawQuery("SELECT * FROM tb_college WHERE LENGTH(college_code) = 2 OR college_code = 'MCHK'", null);

            while (cursor.moveToNext()) {
                College a = new College();
                a.collegeId = cursor.getInt(cursor.getColumnIndex("college_id"));
                a.collegeCode = cursor.getString(cursor.getColumnIndex("college_code"));
                a.collegeNameEng = cursor.getString(cursor.getColumnIndex("college_name_eng"));

                tmpList.add(a);
            }

            cursor.close();
        }

        db.close();

        // collegeList is tmpList, not a copy, so the ALL row inserted next sits at index 0 of both
        // and is the first row added to the adapter.
        collegeList = tmpList;

        College allCollege = new College();
        allCollege.collegeId = 0;
        allCollege.collegeCode = "ALL";
        allCollege.collegeNameEng = "";

        tmpList.add(0, allCollege);

        for (College c : collegeList) {
            mCollegeAdapter.addItem(c);
        }

        return mCollegeAdapter;
    }

    /**
     * Builds a new adapter from a fresh query for filterCollegeId and the event, reapplies the
     * current search text so the filter survives the reload, and recreates the gesture detector
     * that onTouchEvent uses. It touches views, so it must run on the main thread.
     */
    private void setRegListView() {
        mFellowAdapter = new MyFellowAdapter();
        EventDbHelper dbHelper = new EventDbHelper(this);
        regList = dbHelper.getRegistrants(filterCollegeId, currentEvent.sectionId);

        for (Registrant r : regList) {
            mFellowAdapter.addItem(r);
        }

        ListView lstView = (ListView) findViewById(R.id.listFellow);
        lstView.setAdapter(mFellowAdapter);
        lstView.setFocusable(true);

        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only unrecorded registrants respond; their regId goes to takeAttendance with
                // confirmation, where the query matches it against reg_id.
                Registrant registrant = (Registrant) parent.getAdapter().getItem(position);
                if (registrant.attendanceId < 0) {
                    takeAttendance("" + registrant.regId, true);
                }
            }
        });

        if (mFellowAdapter != null) {
            // Filtering also replaces the adapter's data and rebuilds the side index when results
            // are published, even for an empty search.
            mFellowAdapter.getFilter().filter(search_etx.getText().toString());
        }
        mGestureDetector = new GestureDetector(OrganizerTakeAttendanceActivity.this, new SideIndexGestureListener());
    }

    /**
     * Stops QR reading and the camera preview, selects the input tab and forces the keyboard and
     * the input assist view up.
     */
    public void btnInput_Click(View v) {
        mydecoderview.setOnQRCodeReadListener(null);
        mydecoderview.cameraManager.stopPreview();

        btnScan.setSelected(false);
        btnScan.setTextColor(blueColor);
        layoutScan.setVisibility(View.INVISIBLE);

        btnSearch.setSelected(false);
        btnSearch.setTextColor(blueColor);
        layoutSearch.setVisibility(View.INVISIBLE);

        btnInput.setSelected(true);
        btnInput.setTextColor(whiteColor);
        layoutInput.setVisibility(View.VISIBLE);

        imm.toggleSoftInputFromWindow(txtHkamId.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        inputAssistView.setVisibility(View.VISIBLE);
    }

    /**
     * The only place the QR listener is attached and the preview started; onCreate calls it so the
     * screen opens on this tab.
     */
    public void btnScan_Click(View v) {
        btnInput.setSelected(false);
        btnInput.setTextColor(blueColor);
        layoutInput.setVisibility(View.INVISIBLE);

        btnSearch.setSelected(false);
        btnSearch.setTextColor(blueColor);
        layoutSearch.setVisibility(View.INVISIBLE);

        btnScan.setSelected(true);
        btnScan.setTextColor(whiteColor);
        layoutScan.setVisibility(View.VISIBLE);

        mydecoderview.setOnQRCodeReadListener(this);
        mydecoderview.cameraManager.startPreview();

        imm.hideSoftInputFromWindow(txtHkamId.getWindowToken(), 0);
        inputAssistView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the camera as the input tab does and hides the keyboard as the scan tab does, then
     * shows the list.
     */
    public void btnSearch_Click(View v) {
        mydecoderview.setOnQRCodeReadListener(null);
        mydecoderview.cameraManager.stopPreview();

        imm.hideSoftInputFromWindow(txtHkamId.getWindowToken(), 0);
        inputAssistView.setVisibility(View.INVISIBLE);

        btnScan.setSelected(false);
        btnScan.setTextColor(blueColor);
        layoutScan.setVisibility(View.INVISIBLE);

        btnInput.setSelected(false);
        btnInput.setTextColor(blueColor);
        layoutInput.setVisibility(View.INVISIBLE);

        btnSearch.setSelected(true);
        btnSearch.setTextColor(whiteColor);
        layoutSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Clears has_confirm before the confirm screen opens; onResume reloads the list only if it
     * later reads the flag as true. The event and the attendance travel as JSON strings, and the
     * lock state is passed on.
     */
    public void go2ConfirmActivityPage(Attendance obj) {
        SharedPreferences.Editor editor = myPreferencesEditor();
        editor.putBoolean("has_confirm", false);
        editor.commit();

        Intent intent = new Intent(getApplicationContext(), OrganizerConfirmActivity.class);
        intent.putExtra("title", "Confirm");
        intent.putExtra("showAppTitle", false);
        intent.putExtra("leftButtonTitle", "Back");
        intent.putExtra("allowBack", true);
        intent.putExtra("isLocked", isLocked);

        intent.putExtra("currentEvent", new JsonConverter().toJson(currentEvent, Event.class));
        intent.putExtra("attendanceObj", new JsonConverter().toJson(obj, Attendance.class));

        startActivity(intent);
    }

    /**
     * Views, the keyboard service and the decoder must be found before btnScan_Click, which uses
     * them; getBundleData then sets currentEvent, which every later step reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organizer_take_attendance);

        btnScan = findViewById(R.id.btnScan);
        btnInput = findViewById(R.id.btnInput);
        btnSearch = findViewById(R.id.btnSearch);
        btnLock = findViewById(R.id.rightBarButton);
        btnBack = findViewById(R.id.leftBarButton);
        lblDate = findViewById(R.id.lblDate);
        lblEvent = findViewById(R.id.lblEvent);

        layoutScan = findViewById(R.id.scanLayout);
        layoutInput = findViewById(R.id.inputLayout);
        layoutSearch = findViewById(R.id.searchLayout);

        inputAssistView = findViewById(R.id.inputAssistView);
        txtHkamId = findViewById(R.id.txtHkamId);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        blueColor = getResources().getColor(R.color.ios_tint);
        whiteColor = getResources().getColor(R.color.White);

        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview2);
        mydecoderview.setOnQRCodeReadListener(null);

        line_image = findViewById(R.id.red_line_image);
        // Moves the scan line from the top of its parent to the bottom (0 to 1 of the parent's
        // height) over 1000 ms, reversing and repeating without end (repeat count -1).
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1f);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        line_image.setAnimation(mAnimation);

        // Locked by default; getBundleData may replace the value with the intent's isLocked extra.
        isLocked = true;
        btnScan_Click(null);
        getBundleData();

        DateFormat dateFormat = DateFormats.dateFormat;
        DateFormat timeFormat = DateFormats.timeFormat;
        String dateStr = dateFormat.format(currentEvent.startTime) + " " + timeFormat.format(currentEvent.startTime) + " - " + timeFormat.format(currentEvent.endTime);
        if (currentEvent.sectionCode != null) {
            dateStr = dateStr + "\n(" + currentEvent.sectionCode + ")";
        }

        String eventStr = currentEvent.title;
        lblDate.setText(dateStr);
        lblEvent.setText(eventStr);

        // The task's onPostExecute runs on the main thread after onCreate returns, so search_etx,
        // assigned below, is set before setRegListView reads it.
        new GetFellowListTask().execute(0, currentEvent.sectionId);

        search_etx = findViewById(R.id.searchCollegeEtx);
        AppUtils.disableCopyPaste(txtHkamId);
        AppUtils.disableCopyPaste(search_etx);

        // Each keystroke filters the current adapter and jumps to the top; until the first load
        // has created the adapter, typing does nothing.
        search_etx.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged

                    (CharSequence s,
                     int start,
                     int before,
                     int count) {
                if (mFellowAdapter
                        != null) {
                    mFellowAdapter.getFilter().filter(s);
                    scrollToTableTop();
                }
            }

            @Override
            public void beforeTextChanged

                    (CharSequence s,
                     int start,
                     int count,
                     int after) {
            }

            @Override
            public void afterTextChanged

                    (Editable s) {
            }
        });

        search_etx.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back with focus on the search field rebuilds the side index from the shown rows
                // and is consumed, so it does not reach onBackPressed. The check matches both key
                // down and key up.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_BACK)) {
                    setupSidebarByCondition();
                    return true;
                }
                return false;
            }
        });

        // The back button goes to the event list; it is only visible while unlocked.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack2EventList();
            }
        });
    }

    /**
     * Hides the keyboard and stops the camera; onResume restarts the preview only when the scan
     * tab is showing.
     */
    @Override
    public void onPause() {
        imm.hideSoftInputFromWindow(txtHkamId.getWindowToken(), 0);
        inputAssistView.setVisibility(View.INVISIBLE);

        mydecoderview.cameraManager.stopPreview();
        super.onPause();
    }

    /**
     * Looks the keyword up as a reg_id or mchk_no and builds an Attendance from the joined rows.
     * With need_confirm true (typed id, list tap) a confirm dialog comes first, and only this path
     * runs the locked birth-date check. With false (QR scan) the confirm screen opens at once. An
     * unknown keyword shows _M5002.
     */
    public void takeAttendance(final String keyword, final boolean need_confirm) {
        EventDbHelper dbHelper = new EventDbHelper(this);
        Attendance obj = new Attendance();

        obj.colleges = new ArrayList<RegistrantCollege>();
        String collegeStr = "";
        obj.collegeCodes = collegeStr;
        obj.regId = "";
        obj.title = "";
        obj.nameEng = "";
        boolean data_found = false;
        String regId = "";
        String tmpTitle = "";
        String tmpNameEng = "";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (dbHelper.tableExists(db, "tb_registrant") && dbHelper.tableExists(db, "tb_reg_college") && dbHelper.tableExists(db, "tb_college")) {
            // One row comes back for each college of the registrant.
            String query = "SELECT * FROM tb_registrant r INNER JOIN tb_reg_college rc ON r.reg_id = rc.reg_id INNER JOIN tb_college c ON rc.college_id = c.college_id WHERE r.reg_id = ? OR r.mchk_no = ?";

            Cursor cursor = db.rawQuery(query, new String[]{keyword, keyword});

            // Id, title and name come from the last row, while colleges and codes gather from
            // every row. Example: rows with codes AB and CD give "/AB/CD", which is trimmed below
            // to "AB/CD".
            while (cursor.moveToNext()) {
                regId = cursor.getString(cursor.getColumnIndex("reg_id"));
                tmpTitle = cursor.getString(cursor.getColumnIndex("title"));
                tmpNameEng = cursor.getString(cursor.getColumnIndex("name_eng"));

                RegistrantCollege regCollege = new RegistrantCollege();
                regCollege.regId = cursor.getInt(cursor.getColumnIndex("reg_id"));
                regCollege.collegeId = cursor.getInt(cursor.getColumnIndex("college_id"));
                regCollege.collegeCode = cursor.getString(cursor.getColumnIndex("college_code"));

                obj.colleges.add(regCollege);

                collegeStr += "/" + cursor.getString(cursor.getColumnIndex("college_code"));

                data_found = true;
            }

            cursor.close();
        }

        if (data_found) {
            if (collegeStr.length() > 0) {
                collegeStr = collegeStr.substring(1);
            }

            obj.regId = regId;
            obj.title = tmpTitle;
            obj.nameEng = tmpNameEng;
            obj.collegeCodes = collegeStr;
        } else {
            obj = null;
        }
        db.close();

        if (obj != null) {
            final Attendance f_obj = obj;
            final RelativeLayout datePickerLayout = getDatePickerLayout();
            // OK gets its own listener in onShow, so a wrong date keeps this dialog open; Cancel
            // closes it.
            dialogVerify = new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
                    .setView(datePickerLayout)
                    .setPositiveButton("OK", null)
                    .setCancelable(false)
                    .setNegativeButton("Cancel", null).create();

            // Reactivation form with txtName and txtContactTel, shared by the dialog shown after
            // the third failure and the one shown for an already suspended registrant.
            final RelativeLayout tmpLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_org_manual, null);

            if (f_obj.colleges.size() > 0) {
                if (need_confirm) {
                    String message = "Dear " + obj.title + " " + obj.nameEng + "\n[" + obj.regId + " " + obj.collegeCodes + "]\n\nAre you sure to take attendance for this fellow?";
                    showConfirmDialog(null, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isLocked) {
                                // Birth date, tries and suspension are all keyed by the integer
                                // regId of the first joined row.
                                final int regIdToVerify = ((RegistrantCollege) f_obj.colleges.get(0)).regId;
                                dialogVerify.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        Button b = dialogVerify.getButton(AlertDialog.BUTTON_POSITIVE);
                                        b.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Month and day are spinner positions plus one.
                                                // Example: picking the third month and the seventh
                                                // day gives 3 and 7, which must equal Calendar.MONTH
                                                // plus one and DAY_OF_MONTH of the stored birth
                                                // date.
                                                Spinner monthSpinner = datePickerLayout.findViewById(R.id.spinner1),
                                                        daySpinner = datePickerLayout.findViewById(R.id.spinner2);
                                                int month = monthSpinner.getSelectedItemPosition() + 1,
                                                        day = daySpinner.getSelectedItemPosition() + 1;
                                                EventDbHelper eventDbHelper = new EventDbHelper(OrganizerTakeAttendanceActivity.this);
                                                Registrant registrant = eventDbHelper.getRegistrant(regIdToVerify);
                                                boolean success = false;
                                                Calendar c = Calendar.getInstance();
                                                c.setTime(registrant.birthDate);
                                                int birthMonth = c.get(Calendar.MONTH) + 1,
                                                        birthDay = c.get(Calendar.DAY_OF_MONTH);
                                                if (birthMonth == month && birthDay == day) {
                                                    success = true;
                                                }
                                                if (success) {
                                                    // Success clears the counted registrant, so a later
                                                    // failure starts again from three tries.
                                                    triesRegId = 0;
                                                    dialog.dismiss();
                                                    go2ConfirmActivityPage(f_obj);
                                                } else {
                                                    // The three tries belong to one registrant. Checking
                                                    // a different registrant, or the same one after a
                                                    // success or a suspension, resets the count to three.
                                                    if (regIdToVerify != triesRegId) {
                                                        triesLeft = 3;
                                                        triesRegId = regIdToVerify;
                                                    }
                                                    // Example for a new registrant: the first two wrong
                                                    // dates leave 2 and then 1, each with a message. The
                                                    // third reaches 0, suspends the registrant and opens
                                                    // the reactivation form instead.
                                                    triesLeft--;
                                                    AlertDialog tmpDialog = null;
                                                    if (triesLeft <= 0) {
                                                        AddSuspendedFollow(regIdToVerify);
                                                        triesRegId = 0;

                                                        // lift the suspension after 15 minutes
                                                        Timer timer = new Timer();
                                                        timer.schedule(
                                                                new TimerTask() {
                                                                    @Override
                                                                    public void run() {
                                                                        Log.i("debug", "timer kicked! remove suspended follow!");
                                                                        RemoveSuspendedFollow(regIdToVerify);
                                                                    }
                                                                }, 15 * 60 * 1000);

                                                        final AlertDialog tmpReactivateDialog = new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this).setTitle(null)
                                                                .setView(tmpLayout)
                                                                .setCancelable(false)
                                                                .setPositiveButton("OK",
                                                                        null)
                                                                .setNegativeButton("Cancel",
                                                                        null).create();
                                                        tmpReactivateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                            @Override
                                                            public void onShow(final DialogInterface dialog) {
                                                                Button tmpButton = tmpReactivateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                                tmpButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        // OK closes the form and dialogVerify before
                                                                        // Reactivate checks the input, so empty fields end
                                                                        // on the _M5003 message rather than back on the
                                                                        // form.
                                                                        dialog.dismiss();
                                                                        dialogVerify.dismiss();
                                                                        String tmpName = ((EditText) tmpLayout.findViewById(R.id.txtName)).getText().toString().trim();
                                                                        String tmpPhone = ((EditText) tmpLayout.findViewById(R.id.txtContactTel)).getText().toString().trim();
                                                                        Reactivate(tmpName, tmpPhone, regIdToVerify, tmpReactivateDialog);
                                                                    }
                                                                });
                                                                // Cancel closes the form and the date dialog without
                                                                // lifting the suspension.
                                                                tmpReactivateDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                                                        .setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View view) {
                                                                                dialog.dismiss();
                                                                                dialogVerify.dismiss();
                                                                            }
                                                                        });
                                                            }
                                                        });
                                                        tmpDialog = tmpReactivateDialog;
                                                    } else {
                                                        tmpDialog = new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
                                                                .setTitle(null)
                                                                .setMessage("Incorrect birth date. You have " + triesLeft + " more chance(s) to enter.")
                                                                .setPositiveButton("OK",
                                                                        null
                                                                ).setNegativeButton("Cancel", null).setCancelable(false).create();
                                                    }

                                                    tmpDialog.show();
                                                }
                                            }
                                        });

                                        // Checked each time dialogVerify shows: a registrant who
                                        // is still suspended gets the reactivation form on top at
                                        // once, with the same OK and Cancel handling as after the
                                        // third failure.
                                        if (doesContainSuspendedFollow(regIdToVerify)) {
                                            AlertDialog tmpDialog = new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this).setTitle(null)
                                                    .setView(tmpLayout)
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK",
                                                            null)
                                                    .setNegativeButton("Cancel",
                                                            null).create();
                                            tmpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(final DialogInterface dialog) {
                                                    Button tmpButton = tmpDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                    tmpButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialog.dismiss();
                                                            dialogVerify.dismiss();
                                                            String tmpName = ((EditText) tmpLayout.findViewById(R.id.txtName)).getText().toString().trim();
                                                            String tmpPhone = ((EditText) tmpLayout.findViewById(R.id.txtContactTel)).getText().toString().trim();
                                                            Reactivate(tmpName, tmpPhone, regIdToVerify, tmpDialog);
                                                        }
                                                    });
                                                    tmpDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                                            .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    dialog.dismiss();
                                                                    dialogVerify.dismiss();
                                                                }
                                                            });
                                                }
                                            });

                                            tmpDialog.show();
                                        }
                                    }
                                });

                                dialogVerify.show();
                            } else {
                                // Unlocked: the confirm screen opens without a birth-date check.
                                dialog.dismiss();
                                go2ConfirmActivityPage(f_obj);
                            }
                        }
                    }, 5000);
                    // myAlertDialog is read right after showConfirmDialog, so that call must have
                    // assigned it; the message is then centred.
                    TextView messageText = myAlertDialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                } else {
                    // No confirmation wanted, as for QR scans: the confirm screen opens directly,
                    // with no birth-date check even while locked.
                    this.go2ConfirmActivityPage(f_obj);
                }
            } else {
                showScanErrorDialog(getString(R.string._M5002));
            }
        } else {
            showScanErrorDialog(getString(R.string._M5002));
        }
    }

    /**
     * Without extras it returns and leaves currentEvent and isLocked as they are; without a
     * currentEvent extra it calls finish().
     */
    private void getBundleData() {
        Bundle extra = getIntent().getExtras();

        if (extra == null) {
            return;
        }

        if (extra.containsKey("currentEvent")) {
            String eventStr = extra.getString("currentEvent");
            currentEvent = new JsonConverter().fromJson(Event.class, eventStr);
        } else {
            finish();
        }

        if (extra.containsKey("isLocked")) {
            isLocked = extra.getBoolean("isLocked");
        }
    }

    /**
     * Month spinner with twelve names. Choosing month i fills the day spinner with 1 to
     * dayInMonth[i], so each month change sets a new day adapter and the day goes back to its
     * first item.
     */
    private RelativeLayout getDatePickerLayout() {
        final RelativeLayout layoutVerify = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_org_verify_dob, null);
        Spinner spinner = layoutVerify.findViewById(R.id.spinner1);
        List<String> categories = new ArrayList<>();
        categories.add("January");
        categories.add("Feburary");
        categories.add("March");
        categories.add("April");
        categories.add("May");
        categories.add("June");
        categories.add("July");
        categories.add("August");
        categories.add("September");
        categories.add("October");
        categories.add("November");
        categories.add("December");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // Days per month by spinner position; position 1 allows 29, so any birth day can be
        // picked.
        int[] dayInMonth = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                List<String> categories = new ArrayList<>();
                for (int j = 1; j <= dayInMonth[i]; j++) {
                    categories.add(String.valueOf(j));
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(OrganizerTakeAttendanceActivity.this, android.R.layout.simple_spinner_item, categories);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner spinnerDay = layoutVerify.findViewById(R.id.spinner2);
                spinnerDay.setAdapter(dataAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return layoutVerify;
    }

    /**
     * Opens the event list, with its title, bar buttons and action 1 in the extras; the back
     * button and onBackPressed both use it.
     */
    private void goBack2EventList() {
        Intent intent = new Intent(getApplicationContext(), OrganizerEventListActivity.class);
        intent.putExtra("title", "Accredited Events");
        intent.putExtra("leftButtonTitle", "Back");
        intent.putExtra("rightButtonTitle", "");
        intent.putExtra("allowBack", true);
        intent.putExtra("showAppTitle", true);
        intent.putExtra("intCurrentAction", 1);
        startActivity(intent);
    }

    /**
     * Nulls myAlertDialog, then reads it after showAlertDialog, so that call must assign it. OK
     * clears scanned, so the decoder's next read is handled.
     */
    private void showScanErrorDialog(String alertStrMsg) {
        myAlertDialog = null;
        showAlertDialog(null, alertStrMsg, null, null, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                myAlertDialog = null;
                scanned = false;

            }
        });
        TextView messageText = myAlertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * The typed id is trimmed and the field cleared before the lookup, so the field ends empty
     * whatever the result.
     */
    public void btnConfirm_Click(View view) {
        String txtMsg = txtHkamId.getText().toString().trim();
        txtHkamId.setText("");
        takeAttendance(txtMsg, true);
    }

    /**
     * Appends the pressed key's label to the id field and keeps the cursor at the end.
     */
    public void btnInputAssist_Click(View v) {
        Button btn = (Button) v;
        txtHkamId.setText(txtHkamId.getText().toString() + btn.getText());
        txtHkamId.setSelection(txtHkamId.getText().length());
    }

    /**
     * A choice sets the label and filterCollegeId, then reloads in the background; the order
     * matters because setRegListView queries with filterCollegeId. Cancel leaves the filter as it
     * was.
     */
    public void btnSearchCollege_Click(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Filter Fellow by College..");
        builder.setCancelable(false);
        builder.setNegativeButton(R.string._4002, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(getCollegeAdapter(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is a position in the adapter; collegeList has the same order, with ALL
                // (collegeId 0) at 0.
                College college = collegeList.get(which);
                TextView lblCollege = findViewById(R.id.lblCollege);
                lblCollege.setText(college.collegeCode);
                filterCollegeId = college.collegeId;
                new GetFellowListTask().execute(college.collegeId, currentEvent.sectionId);
                scrollToTableTop();
            }

        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Maps the stored touch height to an index entry by cutting the bar into equal slices.
     * Example: a 300 px bar with 10 entries gives 30 px slices; y = 95 picks entry 3, counted from
     * 0, and the list jumps to that entry's first position. A slice past the last entry is
     * ignored.
     */
    public void displayListItem() {
        double entryHeight = (double) sideIndexHeight / (double) indexListSize;

        int listPosition = (int) (sideIndexY / entryHeight);

        if (indexList.size() > listPosition) {
            Object[] indexData = indexList.get(listPosition);
            int entryPosition = Integer.parseInt(indexData[1].toString());
            int entryCount = Math.max(1, Integer.parseInt(indexData[2].toString()) - entryPosition);
            ((ListView) findViewById(R.id.listFellow)).setSelection(entryPosition);
        }
    }

    public boolean isHas_confirm() {
        return has_confirm;
    }

    @Override
    public void onBackPressed() {
        goBack2EventList();
    }

    /**
     * Accepts two payloads. Text containing "|" uses its first field as the id; three lines
     * starting "HKAM ID: ", "Name: " and "Fellow Since: " use the first line without its
     * 9-character prefix. Anything else, or an exception while parsing or looking up, shows
     * _M5001.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        if (!scanned) {
            boolean passed = true;
            try {
                // Set before parsing, so frames that arrive while dialogs are open are ignored;
                // after a handoff it stays set until onResume or an error dialog's OK clears it.
                scanned = true;

                if ((text.contains("HKAM ID: ") && text.contains("Name: ") && text.contains("Fellow Since: ")) || text.contains("|")) {
                    if (text.contains("|")) {
                        String[] fields = text.split("\\|");
                        takeAttendance(fields[0], false);
                    } else {
                        String str[] = text.split("\n");

                        if (str.length == 3) {
                            // 9, 6 and 14 are the lengths of "HKAM ID: ", "Name: " and "Fellow
                            // Since: "; the substrings assume the lines come in that order with
                            // those prefixes.
                            String regHkamid = str[0].substring(9);
                            String regName = str[1].substring(6);
                            String regFellowSince = str[2].substring(14);
                            takeAttendance(regHkamid, false);
                        } else {
                            passed = false;
                        }
                    }
                } else {
                    passed = false;
                }
            } catch (Exception ex) {
                passed = false;
            }
            if (!passed) {
                showScanErrorDialog(getString(R.string._M5001));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows a new QR read after returning from another screen, with the camera that onPause
        // stopped running again on the scan tab.
        this.scanned = false;
        if (layoutScan.getVisibility() == View.VISIBLE) {
            mydecoderview.cameraManager.startPreview();
        }

        // Brings the bar buttons in line with isLocked, which the intent or doLock may have
        // changed.
        if (isLocked) {
            setAllowBack(false);
            btnLock.setText("Unlock");
            btnBack.setVisibility(View.INVISIBLE);
        } else {
            setAllowBack(true);
            btnLock.setText("Lock");
            btnBack.setVisibility(View.VISIBLE);
        }

        // A true flag read after the first resume clears the search, reloads the list from the
        // database and writes the flag back as false, so each true value causes one reload.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
        this.has_confirm = sp.getBoolean("has_confirm", false);
        if (!this.first_time && this.has_confirm) {
            this.search_etx.setText("");
            this.setRegListView();
            this.has_confirm = false;
            sp.edit().putBoolean("has_confirm", false).commit();
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        this.first_time = false;
    }

    /**
     * Touches that no view consumes go to the gesture detector built in setRegListView, whose
     * scrolls drive the side index.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event))
            return true;
        else
            return false;
    }

    public class SideIndexGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * distanceX and distanceY are the previous position minus the current one, so subtracting
         * them moves the stored point with the finger from where the bar was last touched.
         * Example: a touch at y = 40 dragged 30 px down gives y = 70. The list jumps only while
         * both coordinates are non-negative.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Views have zero height until layout, so the side index is rebuilt on focus changes. It uses
     * the full regList only while the search is empty, which keeps a filtered index in place
     * otherwise.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (search_etx.getText().toString().length() <= 0)
            setupSideIndex(regList);
    }

    public void restoreListViewState() {
        ((ListView) findViewById(R.id.listFellow)).onRestoreInstanceState(state);
    }

    /**
     * The right bar button toggles the lock.
     */
    @Override
    public void rightBarButtonClick(View view) {
        super.rightBarButtonClick(view);
        doLock();
    }

    /**
     * Pairs with restoreListViewState through the state field.
     */
    public void saveListviewState() {
        state = ((ListView) findViewById(R.id.listFellow)).onSaveInstanceState();
    }

    public void scrollToTableTop() {
        ((ListView) findViewById(R.id.listFellow)).setSelection(0);
    }

    public void setHas_confirm(boolean has_confirm) {
        this.has_confirm = has_confirm;
    }

    /**
     * Clears the bar, rebuilds indexList from the given rows, adds labels at about one per 20 px
     * of bar height, and installs a touch listener that maps touches to rows.
     */
    public void setupSideIndex(ArrayList<Registrant> finalRegList) {
        ListView myList = (ListView) findViewById(R.id.listFellow);
        final LinearLayout sideIndex = findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();

        sideIndex.removeAllViews();
        indexList = this.createIndex(finalRegList);
        indexListSize = indexList.size();
        if (indexListSize > 0) {
            // Each label is given about 20 px, and the label count is halved until it fits, down
            // to one label for a bar shorter than 20 px.
            // Example: 26 entries in a 300 px bar allow 15 labels; 26 halves to 13, delta is 2,
            // and labels for entries 1, 3, ..., 25 are shown.
            int maxItemCount = (int) Math.floor(sideIndex.getHeight() / 20);
            int tmpLoopCnt = indexListSize;
            while (tmpLoopCnt > maxItemCount && tmpLoopCnt > 1) {
                tmpLoopCnt /= 2;
            }
            // The division is done on ints before widening. Example: 25 entries halved to 12 give
            // 25 / 12 = 2, so entries 1, 3, ..., 25 get labels, 13 in all.
            double delta = indexListSize / tmpLoopCnt;

            for (double i = 1; i <= indexListSize; i = i + delta) {
                Object[] tmpIndexItem = indexList.get((int) i - 1);
                String strIndexChar = tmpIndexItem[0].toString();

                TextView tmpTV = new TextView(this);
                tmpTV.setText(strIndexChar);
                tmpTV.setGravity(Gravity.CENTER);
                tmpTV.setTextSize(8);
                tmpTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                sideIndex.addView(tmpTV);
            }

            sideIndex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    // If the bar's height differs from the one recorded when the index was built,
                    // the index is rebuilt from the shown rows before the touch is mapped.
                    int tmpLinearLayoutHeight = sideIndex.getHeight();
                    if (tmpLinearLayoutHeight - sideIndexHeight != 0) {
                        setupSidebarByCondition();
                    }

                    sideIndexX = event.getX();
                    sideIndexY = event.getY();

                    displayListItem();

                    // Returning false leaves the touch unconsumed, so the drag that follows can
                    // reach the activity's onTouchEvent and SideIndexGestureListener, which
                    // continues from the point stored here.
                    return false;
                }
            });
        }
    }

    /**
     * Uses the adapter's current, possibly filtered, rows once the list is loaded, and regList
     * before that.
     */
    public void setupSidebarByCondition() {
        setupSideIndex((mFellowAdapter == null ? regList : mFellowAdapter.getDataList()));
    }
}
