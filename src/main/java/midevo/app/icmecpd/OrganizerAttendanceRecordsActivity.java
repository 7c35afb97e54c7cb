/*
 * Shows the attendance records of one event section and lets an organizer remove them. onCreate
 * must run getBundleData first, because setLabel and setAttendanceListView both read currentEvent,
 * which is decoded from the "currentEvent" JSON extra. setAttendanceListView reads non-removed
 * rows from tb_attendance joined with tb_registrant, adds each registrant's college codes in a
 * second pass, and fills a fresh MyAttendanceAdapter. A long press on a row opens a delete dialog
 * that changes the database and then calls setAttendanceListView again, so the list and total
 * always come back from the database.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;

import app.attendance.EventDbHelper;

import json.JsonConverter;

import model.OrganizerAttendanceRecord;
import model.DateFormats;
import model.Event;
import model.EventRemark;
import model.Registrant;

public class OrganizerAttendanceRecordsActivity extends BaseActivity {

    private TextView				lblDate;
    private TextView				lblEvent;
    private TextView				lblTotal;
    private TextView				lblEventRemarks;

    /**
     * Holds the event date, start and end times, sectionCode, title and sectionId that the labels
     * and queries use.
     */
    private Event currentEvent;

    /**
     * Replaced on each reload; its size is the total shown in lblTotal.
     */
    private ArrayList<OrganizerAttendanceRecord> attendanceList;

	private MyAttendanceAdapter mAttendanceAdapter;

	/**
	 * Kept in each row's tag so a recycled row reuses its three labels without looking them up
	 * again.
	 */
	public static class ViewHolder {
		public TextView	lblName;
		public TextView	lblInfo;
		public TextView lblStatus;
	}

	/**
	 * Keeps its own copy of the records; addItem notifies the list after every single add.
	 */
	public class MyAttendanceAdapter extends BaseAdapter  {

		private ArrayList<OrganizerAttendanceRecord> mData = new ArrayList<OrganizerAttendanceRecord>();
        private LayoutInflater mInflater = (LayoutInflater) OrganizerAttendanceRecordsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public void addItem(final OrganizerAttendanceRecord item) {
            mData.add(item);
            notifyDataSetChanged();
        }

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public OrganizerAttendanceRecord getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View row = convertView;

			// A row is inflated only when the list has no recycled view to hand back.
			if(convertView == null)
			{
				holder 			= new ViewHolder();
				row 			= mInflater.inflate(R.layout.cell_org_attendance, null);
				holder.lblName 	= row.findViewById(R.id.lblRegName);
                holder.lblInfo 	= row.findViewById(R.id.lblInfo);
                holder.lblStatus = row.findViewById(R.id.lblStatus);
                row.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)row.getTag();
			}

            DateFormat dfDate	    	=	DateFormats.dateFormat;
            DateFormat dfTime	    	=	DateFormats.timeFormat;

			final OrganizerAttendanceRecord sAR = mData.get(position);

			final EventDbHelper dbUtil = new EventDbHelper(OrganizerAttendanceRecordsActivity.this);

			// The displayed name comes from a fresh registrant lookup by regId, while the delete
			// prompt uses the title and name copied from the join.
			Registrant registrant = dbUtil.getRegistrant(sAR.regId);

            holder.lblName.setText(registrant.title + " " + registrant.nameEng);
            // collegeCodes holds codes joined by "/", for example "A/B", or an empty string when
            // the registrant has none.
            holder.lblInfo.setText("HKAM ID: " + registrant.regId +"\nCollege: " + (sAR.collegeCodes==null?"":sAR.collegeCodes));
            // attendStatus 1 shows "Confirmed"; any other value shows "Unconfirmed".
            holder.lblStatus.setText(dfDate.format(sAR.attendDate) + "\n"
                    + dfTime.format(sAR.attendDate) + "\n"
                    + (sAR.attendStatus == 1 ? "Confirmed" : "Unconfirmed"));

			// The listener is set again on every bind so that it captures the record now shown at
			// this position, not the one the recycled row last held.
			row.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					new AlertDialog.Builder(OrganizerAttendanceRecordsActivity.this)
						.setTitle("Please Select Action")
						.setItems(new CharSequence[]{"Delete"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new AlertDialog.Builder(OrganizerAttendanceRecordsActivity.this)
									.setTitle(null)
									.setMessage("Are you sure to delete the attendance of " + sAR.title + " " + sAR.nameEng + "?")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Values are passed as strings for the bind arguments:
											// 0 means unsubmitted, 1 submitted and 9 removed.
											String sectionId = String.valueOf(sAR.sectionId);
											String regId = String.valueOf(sAR.regId);
											String statusUnsubmitted = String.valueOf(0);
											String statusSubmitted = String.valueOf(1);
											String statusRemoved = String.valueOf(9);
											SQLiteDatabase db = dbUtil.getWritableDatabase();
											// Both statements also match on the current
											// submit_status, so a row whose status has already
											// changed is left alone; for any status other than 0
											// or 1, neither runs.
											db.beginTransaction();
											try {
												// Unsubmitted records are deleted; submitted ones are flagged with status 9 instead
												if (sAR.submitStatus == 0) {
													db.execSQL("DELETE FROM tb_attendance WHERE section_id = ? AND reg_id = ? AND submit_status = ?;",
															new String[] {sectionId, regId, statusUnsubmitted});
												} else if (sAR.submitStatus == 1) {
													db.execSQL("UPDATE tb_attendance SET submit_status = ? WHERE section_id = ? AND reg_id = ? AND submit_status = ?;",
															new String[] {statusRemoved, sectionId, regId, statusSubmitted});
												}
												db.setTransactionSuccessful();
											} finally {
												// endTransaction commits only if
												// setTransactionSuccessful was reached and rolls
												// back otherwise; the database is closed either way.
												db.endTransaction();
												db.close();
											}
											// Rebuilds the adapter from the database, so a removed
											// row, now status 9 or gone, disappears and the total
											// drops.
											setAttendanceListView();
										}
									})
									.setNegativeButton("Cancel", null)
									.create().show();
							}
						})
							.create().show();
					// Returning false reports the long press as not consumed.
					return false;
				}
			});

            return row;
        }

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organizer_attendance_records);

        lblDate 					= findViewById(R.id.lblDate);
        lblEvent 					= findViewById(R.id.lblEvent);
        lblTotal 					= findViewById(R.id.lblTotal);
        lblEventRemarks 			= findViewById(R.id.lblEventRemarks);

		getBundleData();
        setLabel();

		setAttendanceListView();
	}

	private void getBundleData() {
		Bundle extras = getIntent().getExtras();
		if(extras == null)
			return;

		if(extras.containsKey("currentEvent"))
		{
			String eventJson = extras.getString("currentEvent");
			JsonConverter jc	=	new JsonConverter();
			currentEvent 		= 	jc.fromJson(Event.class, eventJson);
		}
		else
		{
			finish();
		}
	}

    private void setLabel() {
        DateFormat dfDate	    =   DateFormats.dateFormat;
        DateFormat dfTime	    =   DateFormats.timeFormat;

        // Gives "date start - end" from the shared DateFormats, with " (sectionCode)" appended
        // only when the code is non-empty.
        String strDate 		= 	dfDate.format(currentEvent.eventDate) + " " + dfTime.format(currentEvent.startTime) + " - " + dfTime.format(currentEvent.endTime);
		String strSubTitle 	= 	currentEvent.sectionCode;
		if(strSubTitle != null && !strSubTitle.isEmpty())
		{
			strDate 			= strDate + " (" + currentEvent.sectionCode + ")";
		}

		String strTitle 	= currentEvent.title;


		lblDate.setText(strDate);
		lblEvent.setText(strTitle);

        setEventRemarks();
    }

    private void setEventRemarks(){
		// Lets long remark text scroll inside the label.
		lblEventRemarks.setMovementMethod(new ScrollingMovementMethod());

		EventRemark remark = getEventRemark(currentEvent.sectionId);
		// With no remark for the section, the label is cleared rather than left with old text.
		if (remark != null){
			lblEventRemarks.setText("Event Section: "+remark.eventName +"\n\n" +remark.remark);
			return;
		}

		lblEventRemarks.setText("");
	}

	private void setAttendanceListView() {
		// A new adapter on each call keeps a reload from adding the same rows twice.
		mAttendanceAdapter 		=	new MyAttendanceAdapter();
		
        EventDbHelper dbUtil = new EventDbHelper(getApplicationContext());
        int sectionID = currentEvent.sectionId;
        ArrayList<OrganizerAttendanceRecord> list = new ArrayList<OrganizerAttendanceRecord>();
        DateFormat dfDateUniversal = DateFormats.dbDateTimeFormat;
        
        SQLiteDatabase db = dbUtil.getReadableDatabase();
        String[] sTableName = {"tb_attendance", "tb_registrant"};
        // When either table is missing, the list stays empty and the total shows 0.
        if (dbUtil.tableExists(db, sTableName[0])
                && dbUtil.tableExists(db, sTableName[1])) {
            // GROUP BY collapses several attendance rows of one registrant in this section into
            // one, status 9 rows are left out, and the result is sorted by English name.
            Cursor attendCursor =
                    db.rawQuery(
                            "SELECT a.*, r.name_eng, r.title FROM tb_attendance a INNER JOIN tb_registrant r ON a.reg_id = r.reg_id WHERE a.section_id = ? AND a.submit_status != ? GROUP BY a.reg_id, a.section_id ORDER BY r.name_eng",
                            new String[] {String.valueOf(sectionID), String.valueOf(9)});
            while (attendCursor.moveToNext()) {
                OrganizerAttendanceRecord ao = new OrganizerAttendanceRecord();
                ao.attendId = attendCursor.getInt(attendCursor.getColumnIndex("attend_id"));
                ao.sectionId = attendCursor.getInt(attendCursor.getColumnIndex("section_id"));
                ao.regId = attendCursor.getInt(attendCursor.getColumnIndex("reg_id"));
                // Starting from "" means every appended code gets a leading "/", which the second
                // pass strips.
                ao.collegeCodes = "";
                try {
                    // If the stored text does not match dbDateTimeFormat, the error is printed and
                    // attendDate stays unset.
                    ao.attendDate = dfDateUniversal.parse(attendCursor.getString(attendCursor
                            .getColumnIndex("attend_date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ao.attendStatus = attendCursor.getInt(attendCursor.getColumnIndex("attend_status"));
                ao.submitStatus = attendCursor.getInt(attendCursor.getColumnIndex("submit_status"));
                ao.nameEng = attendCursor.getString(attendCursor.getColumnIndex("name_eng"));
                ao.title = attendCursor.getString(attendCursor.getColumnIndex("title"));
                ao.eventRole = attendCursor.getString(attendCursor.getColumnIndex("event_role"));
                ao.remark = attendCursor.getString(attendCursor.getColumnIndex("remark"));
                list.add(ao);
            }
            attendCursor.close();
        }
        
        // Runs one college query per record and needs the database still open, so it must come
        // before db.close().
        for (OrganizerAttendanceRecord a : list) {
            String[] sCollegeArgs = {String.valueOf(a.regId)};
            Cursor colCursor  = 
                    db.rawQuery("SELECT c.* FROM tb_reg_college rc INNER JOIN tb_college c ON rc.college_id = c.college_id WHERE reg_id = ?", sCollegeArgs);
            while (colCursor.moveToNext()) {
                // For codes A then B, the value grows from "" to "/A" to "/A/B", and the substring
                // below leaves "A/B".
                a.collegeCodes = (a.collegeCodes == null ? "" : a.collegeCodes) + "/" + colCursor.getString(colCursor.getColumnIndex("college_code"));
            }
            // Drop the leading "/" separator
            String codes = (a.collegeCodes == null ? "" : a.collegeCodes);
            // Only a non-empty value starts with "/", so the substring is skipped when no codes
            // were found.
            if (codes.length() > 0) {
                a.collegeCodes = (a.collegeCodes == null ? "" : a.collegeCodes);
                a.collegeCodes = a.collegeCodes.substring(1);
            }
            colCursor.close();
        }        
    
        // Closed only after both passes, since the college queries reuse this connection.
        db.close();
        
        attendanceList = list;
		
		for(OrganizerAttendanceRecord sAR : attendanceList)
		{
			mAttendanceAdapter.addItem(sAR);
		}

		mAttendanceAdapter.notifyDataSetChanged();
		ListView attendanceListView = findViewById(R.id.attendanceList);
		attendanceListView.setAdapter(mAttendanceAdapter);
		
		// The total counts one entry per registrant in the section after grouping, not raw
		// attendance rows.
		lblTotal.setText(String.valueOf(attendanceList.size()));
	}

}
