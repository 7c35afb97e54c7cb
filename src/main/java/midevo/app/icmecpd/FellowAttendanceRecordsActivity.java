/*
 * Lists the current registrant's attendance records from a local SQLite database that
 * CmeDatabaseHelper opens per registration id. Each onResume reloads the registrant and rebuilds
 * the list. setAttendanceList first confirms the table exists. It then reads one row per section
 * with the newest attend date first, turns each row into an AttendanceRecord, and hands the list
 * to a fresh MyAttendanceAdapter. Rows whose attend date is today are drawn in blue. Tapping a row
 * sends that record as JSON to FellowAttendanceDetailActivity. The profile button posts the
 * registrant's id and mobile token to a profile page shown in BrowserActivity.
 */
package midevo.app.icmecpd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import text.StringUtils;

import json.JsonConverter;

import model.AttendanceRecord;
import model.DateFormats;
import model.FellowAccount;

import app.attendance.CmeDatabaseHelper;

public class FellowAttendanceRecordsActivity extends BaseActivity
{

	/**
	 * Holds the two text views of one row, so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder
	{
		public TextView txtEventInfo;
		public TextView txtEventStatus;
	}

	/**
	 * Set in onResume before the list is loaded. The database name and the profile post both read
	 * it.
	 */
	private FellowAccount registrant;

	private MyAttendanceAdapter mAttendanceAdapter;

	/**
	 * The adapter keeps its own list, filled one item at a time. Each addItem triggers a change
	 * notification.
	 */
	public class MyAttendanceAdapter extends BaseAdapter
	{
		private ArrayList<AttendanceRecord> mData = new ArrayList<AttendanceRecord>();
		private LayoutInflater mInflater;

		public MyAttendanceAdapter()
		{
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final AttendanceRecord item)
		{
			mData.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The id is the position. The item click listener uses it as an index into
			// attendanceList, which holds the same records in the same order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A row view is inflated and tagged with a new holder only when there is no view to
			// recycle.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_attendance, null);
				holder.txtEventInfo = convertView.findViewById(R.id.txtEventInfo);
				holder.txtEventStatus = convertView.findViewById(R.id.txtEventStatus);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			AttendanceRecord rec = mData.get(position);

			String sDate = "";

			String eventInfo = rec.sectionCode;
			// The programme name goes under the section code only when it is non-empty. A null
			// name is treated as empty.
			if (!(rec.programmeName == null ? "" : rec.programmeName).isEmpty())
			{
				eventInfo = StringUtils.joinToBuilder(eventInfo, "\n").append(rec.programmeName == null ? "" : rec.programmeName).toString();
			}
			holder.txtEventInfo.setText(eventInfo);

			// A stored last attend date of 0001-01-01 means there is none
			Date dateNull = null;
			try {
				// The sentinel is parsed again for every row. If parsing fails, dateNull stays
				// null and the last date is shown as blank. A null lastAttendDate is also shown as
				// blank.
				dateNull = DateFormats.dbFormat.parse("0001-01-01 00:00:00");
			} catch (Exception e) {
			}

			Boolean lastDateIsNull = true;
			if (dateNull != null && rec.lastAttendDate != null)
			{
				lastDateIsNull = rec.lastAttendDate.equals(dateNull) ? true : false;
			}


			// The first line uses attendDateFormat, and the "First:" line shows the same
			// attendDate as a date only. "Last:" stays empty when lastDateIsNull is true.
			sDate += DateFormats.attendDateFormat.format(rec.attendDate);
			sDate += "\n";
			sDate += "First: " + DateFormats.dateOnlyFormat.format(rec.attendDate);
			sDate += "\n";
			sDate += "Last: " + (lastDateIsNull ? "" : DateFormats.dateOnlyFormat.format(rec.lastAttendDate) );

			// Values of submitStatus other than 0 or 1 add no upload line.
			if (rec.submitStatus == 1)
			{
				sDate += "\n";
				sDate += "Record uploaded";
			}
			else if (rec.submitStatus == 0)
			{
				sDate += "\n";
				sDate += "Record not uploaded";
			}

			holder.txtEventStatus.setText(sDate);

			// Only rows whose attend date falls on the current day in the device time zone are
			// coloured blue; a recycled row of another day gets its black back.
			if (isToday(rec.attendDate))
			{
				holder.txtEventInfo.setTextColor(Color.BLUE);
				holder.txtEventStatus.setTextColor(Color.BLUE);
			}
			else
			{
				holder.txtEventInfo.setTextColor(Color.BLACK);
				holder.txtEventStatus.setTextColor(Color.BLACK);
			}
			return convertView;
		}

	}

	public void ViewProfileClick(View v)
	{
		Intent intent = new Intent( getApplicationContext(), BrowserActivity.class );
		intent.putExtra( "title", "Member Profile" );
		intent.putExtra( "leftButtonTitle", "Back" );
		intent.putExtra( "allowBack", true );
		intent.putExtra( "showAppTitle", false);

		String profile_url = "https://www.portal.example/webservice/MobileProfile.aspx";
		intent.putExtra("URL", profile_url);

		// The body is form-encoded: reg_id carries the registration id and t carries the mobile
		// token. It is sent as bytes under the "postData" extra.
		String postString = "reg_id=" + registrant.regId + "&t=" + registrant.mobileToken;
		byte[] postData;
		try
		{
			postData = postString.getBytes( "UTF-8" );
		}
		catch (UnsupportedEncodingException e)
		{
			// Falls back to the platform default charset only if UTF-8 is reported unsupported.
			postData = postString.getBytes();
		}
		intent.putExtra("postData", postData );

		startActivity(intent);
	}

	@SuppressLint("SimpleDateFormat")
	public boolean isToday(Date attendDate)
	{
		Date today = new Date();
		// Both dates are reduced to yyyyMMdd in the device's default time zone. Any two times on
		// the same calendar day therefore compare equal, whatever their hour.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

		String todayStr = dateFormat.format(today);
		String attendDateStr = dateFormat.format(attendDate);

		return todayStr.equals(attendDateStr);
	}

	private void setAttendanceList()
	{
		// The helper is built from the registrant's regId, so each registrant reads its own
		// database.
		SQLiteOpenHelper helper = new CmeDatabaseHelper(getApplicationContext(), registrant.regId);
		final ArrayList<AttendanceRecord> attendanceList = new ArrayList<AttendanceRecord>();

		SQLiteDatabase db = helper.getReadableDatabase();

		try
		{
			// Checking sqlite_master first lets a database that has no attendance table yet
			// produce an empty list instead of a query error.
			String isTabExistSql = "SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance_record'";
			Cursor c = db.rawQuery(isTabExistSql, null);
			boolean isTabExist = c.moveToNext();
			c.close();
			if(isTabExist)
			{
				// GROUP BY section_id yields one row per section. ORDER BY attend_date DESC puts
				// the newest first.
				Cursor cursor = db.rawQuery("SELECT * FROM tb_attendance_record GROUP BY section_id ORDER BY attend_date DESC", null);
				while (cursor.moveToNext())
				{
					AttendanceRecord attendRec = new AttendanceRecord();
					attendRec.attendId = cursor.getInt(cursor.getColumnIndex("attend_id"));
					attendRec.eventCode = cursor.getString(cursor.getColumnIndex("event_code"));
					attendRec.sectionCode = cursor.getString(cursor.getColumnIndex("section_code"));
					attendRec.sectionId = cursor.getInt(cursor.getColumnIndex("section_id"));
					attendRec.collegeId = cursor.getInt(cursor.getColumnIndex("college_id"));
					attendRec.regId = cursor.getInt(cursor.getColumnIndex("reg_id"));
					attendRec.attendRoleId = cursor.getInt(cursor.getColumnIndex("attend_role_id"));
					attendRec.attendDate = DateFormats.dbFormat.parse(cursor.getString(cursor.getColumnIndex("attend_date")));

					// last_attend_date may be NULL. In that case lastAttendDate is left unset and
					// the row shows a blank "Last:".
					if (!cursor.isNull(cursor.getColumnIndex("last_attend_date")))
					{
						attendRec.lastAttendDate = DateFormats.dbFormat.parse(cursor.getString(cursor.getColumnIndex("last_attend_date")));
					}

					attendRec.attendStatus = cursor.getInt(cursor.getColumnIndex("attend_status"));
					attendRec.createdDate = DateFormats.dbFormat.parse(cursor.getString(cursor.getColumnIndex("created_date")));
					attendRec.submitStatus = cursor.getInt(cursor.getColumnIndex("submit_status"));
					attendRec.programmeName = cursor.getString(cursor.getColumnIndex("programme_name"));
					attendRec.setAttendHr(cursor.getString(cursor.getColumnIndex("attend_hr")));
					attendRec.remark = cursor.getString(cursor.getColumnIndex("remark"));
					attendRec.eventRole = cursor.getString(cursor.getColumnIndex("event_role"));
					attendanceList.add(attendRec);
				}
				cursor.close();
			}
			db.close();
		}
		catch (ParseException e)
		{
			// A ParseException stops reading. Records added before it are still shown.
			e.printStackTrace();
		}


		ListView listView = findViewById(R.id.listViewAttendance);
		// A new adapter is built on every call, so each resume replaces the list rather than
		// adding to it.
		mAttendanceAdapter = new MyAttendanceAdapter();

		for (AttendanceRecord rec : attendanceList) {
			mAttendanceAdapter.addItem(rec);
		}
		listView.setAdapter(mAttendanceAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				Intent intent = new Intent( getApplicationContext(), FellowAttendanceDetailActivity.class );
				intent.putExtra( "title", "Attendance Records" );
				intent.putExtra( "leftButtonTitle", "Back" );
				intent.putExtra( "allowBack", true );
				intent.putExtra("showAppTitle", true);
				// The row id equals its position, which is cast back to int to pick the matching
				// record.
				AttendanceRecord record = attendanceList.get((int)id);
				JsonConverter converter = new JsonConverter();
				String jsonString = converter.toJson(record);
				intent.putExtra("selectedAttendance", jsonString);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_attendance_records);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fellow_attendance_records, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The registrant and the list are reloaded on every resume, so records added on other
		// screens appear when the user returns.
		registrant = currentRegistrant();

		setAttendanceList();
	}
}
