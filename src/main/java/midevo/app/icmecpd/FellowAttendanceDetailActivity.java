/*
 * Shows the details of one attendance record. The record arrives as JSON in the
 * "selectedAttendance" extra, as sent by the records list, and is parsed back into an
 * AttendanceRecord. setData fills the text fields from it and keeps it in a field.
 * btnViewEventDetail_Click then uses that field's sectionId to open a browser screen for the
 * event, so setData must have run first.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import json.JsonConverter;

import model.AttendanceRecord;
import model.DateFormats;

public class FellowAttendanceDetailActivity extends BaseActivity
{
	private AttendanceRecord attendanceRecord;

	private void setData()
	{
		Bundle extras = getIntent().getExtras();
		JsonConverter converter = new JsonConverter();
		// The extras and the "selectedAttendance" string must be present. The parsed record is
		// kept so the event button can read sectionId later.
		attendanceRecord = converter.fromJson(AttendanceRecord.class, extras.getString("selectedAttendance"));

		TextView txtTime = findViewById(R.id.txtTime);
		TextView txtEventId = findViewById(R.id.txtEventId);
		TextView txtEventName = findViewById(R.id.txtEventName);
		TextView txtSubmitStatus = findViewById(R.id.txtSubmitStatus);
		TextView txtConfirmStatus = findViewById(R.id.txtConfirmStatus);
		TextView txtRemark = findViewById(R.id.txtRemark);

		txtRemark.setText(attendanceRecord.remark);
		txtTime.setText(DateFormats.timeFormat.format(attendanceRecord.attendDate));
		txtEventId.setText(attendanceRecord.sectionCode);
		txtEventName.setText(attendanceRecord.programmeName == null ? "" : attendanceRecord.programmeName);
		// The two flags map differently. Only submitStatus 1 reads "Yes", while any attendStatus
		// other than 0 reads "Yes". For example, a value of 2 shows "No" for submit but "Yes" for
		// confirm.
		txtSubmitStatus.setText(attendanceRecord.submitStatus == 1 ? "Yes" : "No");
		txtConfirmStatus.setText(attendanceRecord.attendStatus == 0 ? "No" : "Yes");
	}

	public void btnViewEventDetail_Click(View v)
	{
		Intent intent = new Intent( getApplicationContext(), BrowserActivity.class );
		intent.putExtra( "title", "View Event Details" );
		intent.putExtra( "leftButtonTitle", "Back" );
		intent.putExtra( "allowBack", true );
		intent.putExtra( "showAppTitle", false);
		// The record's section id is appended as the SectionId query parameter of the event page
		// address.
		String eventURL = "https://www.portal.example/webservice/event_calendar_view_details.aspx?SectionId=" + attendanceRecord.sectionId;

		intent.putExtra("URL", eventURL);

		// Asks the browser screen to clear cookies before loading the page.
		intent.putExtra("clearCookies", true);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_attendance_detail);
		setData();
	}
}
