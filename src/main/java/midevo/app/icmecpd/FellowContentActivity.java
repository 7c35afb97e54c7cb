/*
 * Shows the fellow's five functions as a list and sends each tap either to another screen or to a
 * background sync. onResume rebuilds the list, so its adapter and click listener are set each time
 * the screen returns. Syncing runs on a worker thread: it first sends the pending check-ins one
 * web call at a time, then fetches SyncFellowData, parses the result element with
 * PointsAttendanceXmlHandler and rebuilds the local tables, and finally posts one message to the
 * UI thread. The options popup shows the version and leads, through a confirm dialog, to logout.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;

import app.attendance.AppUtils;

import app.attendance.SoapXml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import model.AttendanceRecord;
import model.DateFormats;
import model.FellowAccount;

import app.attendance.CmeDatabaseHelper;
import app.attendance.PointsAttendanceXmlHandler;
import app.attendance.SoapClient;

/**
 * The fellow's home: takes attendance, lists records and points, synchronizes the fellow's data
 * with the server and changes the password. The options button shows the version and logs out.
 */
public class FellowContentActivity extends BaseActivity {

	/**
	 * Web method whose reply holds points, event details and attendance; SoapXml also uses this
	 * name as the prefix of the result element it reads.
	 */
	private String FuncName = "SyncFellowData";
	/**
	 * Web method each offline check-in goes to; a positive status in its reply becomes the row's
	 * attend id.
	 */
	private String FuncUploadName = "CreateAttendanceWithRoleWithTimeAndRemark";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_content);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, not only when the screen is created.
		setFuncListView();
	}

	private void setFuncListView() {
		// titles and icons are parallel arrays: row i pairs titles[i] with icons[i]. The click
		// switch relies on this order, so reordering one array means reordering the other and the
		// cases as well.
		String[] titles = {"Take Attendance", "Attendance Records", "CME/CPD Points", "Synchronize Data", "Change Password"};
		int[] icons = {R.drawable.icon_cam, R.drawable.icon_calendar, R.drawable.icon_list, R.drawable.icon_sync, R.drawable.icon_pwd};
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("title", titles[i]);
			row.put("icon", icons[i]);
			rows.add(row);
		}
		ListView mListView = findViewById(R.id.listViewFellowFunc);
		// The keys "title" and "icon" map, in order, to the cell's text view and image view; the
		// int drawable id is set as the image resource.
		mListView.setAdapter(new SimpleAdapter(this, rows, R.layout.view_cell4, new String[]{"title", "icon"},
				new int[]{R.id.textViewCell, R.id.imageViewIcon}));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the row index, which is also the index into titles.
				switch (position) {
					case 0:
						openFunction(CaptureOptionActivity.class, "Take Attendance", "");
						break;
					case 1:
						openFunction(FellowAttendanceRecordsActivity.class, "Attendance Records", "");
						break;
					case 2:
						openFunction(FellowPointListActivity.class, "CME/CPD Points", "");
						break;
					case 3:
						// The sync starts only after the user confirms; the dialog is dismissed
						// and its field cleared first.
						showConfirmDialog("Are you sure to synchronize your data with server?", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								myAlertDialog = null;
								syncData();
							}
						});
						break;
					// Reached for position 4, the last row.
					default:
						// The submit of the change password screen is its right bar button.
						openFunction(FellowChangePassword.class, "Change Password", "Done");
						break;
				}
			}
		});
	}

	/**
	 * Every function screen gets the same extras; only the class, the title and the right button
	 * text differ.
	 */
	private void openFunction(Class<?> screen, String title, String rightButtonTitle) {
		Intent intent = new Intent(getApplicationContext(), screen);
		intent.putExtra("title", title);
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", rightButtonTitle);
		intent.putExtra("allowBack", true);
		intent.putExtra("showAppTitle", true);
		startActivity(intent);
	}

	public void OnOptionClick(View v) {
		PopupMenu popup = new PopupMenu(this, findViewById(R.id.imageButton1));
		popup.inflate(R.menu.setting_popup_menu);
		// Item 0 of the menu resource is reused as a version label.
		popup.getMenu().getItem(0).setTitle("Version Number : " + AppUtils.getVersionName(getApplicationContext()));
		// Logout is added in code, not from the menu resource, and the listener finds it by
		// identity; a tap on any other item does nothing.
		final MenuItem logout = popup.getMenu().add(getString(R.string._3001));
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (item == logout) {
					new AlertDialog.Builder(FellowContentActivity.this)
							.setMessage("Are you sure to log out?")
							.setTitle("Logout")
							.setCancelable(false)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Preferences are cleared before the login screen starts;
									// finish() removes this screen, and allowBack false is passed
									// to the login screen.
									ClearMyPreferences();
									Intent fellowLoginIntent = new Intent(getApplicationContext(), FellowLoginActivity.class);
									fellowLoginIntent.putExtra("title", "Fellow Login");
									fellowLoginIntent.putExtra("leftButtonTitle", "Back");
									fellowLoginIntent.putExtra("allowBack", false);
									startActivity(fellowLoginIntent);
									finish();
								}
							})
							.setNegativeButton("Cancel", null)
							.create().show();
				}
				return false;
			}
		});
		popup.show();
	}

	/**
	 * Uploads the check-ins saved while offline, then replaces points, events and attendance in
	 * the fellow's database with the server's lists.
	 */
	private void syncData() {
		// Shown on the UI thread before the worker starts; it is hidden in the UI-thread block at
		// the end of run.
		showProgressDialog();
		// Read on the UI thread and captured as final for the worker.
		final FellowAccount registrant = currentRegistrant();
		new Thread(new Runnable() {
			public void run() {
				CmeDatabaseHelper dbHelper = new CmeDatabaseHelper(getApplicationContext(), registrant.regId);
				// Unsent rows are offered to the server before rebuildTables replaces the local
				// attendance with the server's list.
				uploadPendingAttendance(dbHelper, registrant);
				boolean synced = false;
				// A request is sent only when its first element is 1; its second element is the
				// envelope text.
				Object[] request = SoapClient.buildSoapRequestWithParams(getApplicationContext(), FuncName,
						new String[]{"regId", "checkCode"}, new String[]{String.valueOf(registrant.regId), "DEV"});
				if ((Integer) request[0] == 1) {
					String response = new SoapClient().sendSoapRequest(request[1].toString());
					try {
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setNamespaceAware(true);
						PointsAttendanceXmlHandler handler = new PointsAttendanceXmlHandler();
						// resultDocument wraps the inner content of SyncFellowDataResult under one
						// root; a null reply, or one without that element, becomes an empty
						// element.
						factory.newSAXParser().parse(new InputSource(new StringReader(SoapXml.resultDocument(response, FuncName))), handler);
						// The tables are replaced only on a positive result code; otherwise synced
						// stays false.
						if (handler.resultCode > 0) {
							CmeDatabaseHelper.rebuildTables(dbHelper.getWritableDatabase(), handler.pointsList,
									handler.eventDetailList, handler.attendanceList);
							synced = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The message is chosen on the worker and copied to a final for the UI-thread
				// block.
				final String resultMsg = synced ? "Data synchronized." : "Data sychronization error.";
				runOnUiThread(new Runnable() {
					public void run() {
						hideProgressDialog();
						showErrorDialog(resultMsg);
					}
				});
			}
		}).start();
	}

	// Sends each unsubmitted check-in as the confirm screen does; an accepted one is marked submitted.
	private void uploadPendingAttendance(CmeDatabaseHelper dbHelper, FellowAccount registrant) {
		// Read once and sent unchanged with every record.
		String collegeIds = dbHelper.getCollegeIds();
		for (Object pending : dbHelper.getUnsubmittedAttendance()) {
			AttendanceRecord record = (AttendanceRecord) pending;
			Object[] request = SoapClient.buildSoapRequestWithParams(getApplicationContext(), FuncUploadName,
					new String[]{"regId", "collegeIds", "sectionId", "attendDate", "attendStatus", "eventRole", "checkCode",
							"hour", "minute", "remark"},
					new String[]{String.valueOf(registrant.regId), collegeIds, String.valueOf(record.sectionId),
							DateFormats.submitFormat.format(record.attendDate), String.valueOf(record.attendStatus),
							record.eventRole == null ? "" : record.eventRole, "DEV", "0", "0",
							record.remark == null ? "" : record.remark});
			// If one request can't be built, the loop stops and the remaining rows stay unsent
			// until the next sync.
			if ((Integer) request[0] != 1) {
				return;
			}
			String result = SoapXml.resultContent(new SoapClient().sendSoapRequest(request[1].toString()), FuncUploadName);
			// Example: for "<status>512</status>", start + 8 skips the eight-character open tag,
			// the substring is "512" and status is 512. A missing tag, or an end before the start,
			// gives -1.
			int start = result.indexOf("<status>");
			int end = result.indexOf("</status>");
			int status = start < 0 || end < start ? -1 : Integer.parseInt(result.substring(start + 8, end).trim());
			// Only a positive status marks the row; zero or a negative status leaves it pending.
			if (status > 0) {
				// Every unsent row with this section and registrant is matched, so they all take
				// the same attend id and submit_status 1.
				dbHelper.getWritableDatabase().execSQL(
						"UPDATE tb_attendance_record SET submit_status = 1, attend_id = ? WHERE section_id = ? AND reg_id = ? AND submit_status = 0",
						new Object[]{status, record.sectionId, record.regId});
			}
		}
	}
}
