/*
 * Runs the organizer's home screen. It shows a three-row menu: accredited events, download event
 * data and synchronize attendance. A popup menu shows the app version and offers logout. A sync
 * runs in stages. A sync method sets FuncName and builds the SOAP parameters on a worker thread,
 * WebServiceAsyncTask sends them, and SyncDbTask parses the reply in handleResponse and rewrites
 * the local SQLite tables. handleResult then stores the sync time in preferences and reports the
 * outcome. FuncName, soapClient, asyncTask, stop_show_dialog, downloadDate and synDate are shared
 * across these stages and threads, so FuncName must stay unchanged from the sync call until
 * handleResult.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.attendance.AppUtils;

import app.attendance.SoapXml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import json.JsonConverter;

import model.AttendanceRecord;
import model.OrganizerAttendanceRecord;
import model.College;
import model.DateFormats;
import model.OrganizerEvent;
import model.EventSection;
import model.Registrant;
import model.RegistrantCollege;
import model.UserAccount;

import app.attendance.EventDbHelper;
import app.attendance.OrganizerXmlHandler;
import app.attendance.SoapClient;

public class OrganizerContentActivity extends BaseActivity{

	/**
	 * Assigned by each sync thread just before execAsyncTask, then read by
	 * WebServiceAsyncTask.doInBackground, so it must be set before the send task starts.
	 */
	SoapClient soapClient;
  	/**
  	 * Holds the SOAP method of the sync in progress. It is read three times: when the request is
  	 * built, when handleResponse picks which tables to rewrite, and when handleResult picks which
  	 * preference keys to update.
  	 */
  	private String FuncName = "SyncOrganizerData";
  	/**
  	 * Logout confirmation dialog; its Cancel button also dismisses dialogVerify so both layers
  	 * close together.
  	 */
  	AlertDialog builder;
  	/**
  	 * Dialog asking which login screen (fellow or organizer) to return to after logout.
  	 */
  	AlertDialog dialogVerify;

  	private MyFuncAdapter mFuncAdapter;

	private UserAccount userObj;

	/**
	 * Null when no send is pending. WebServiceAsyncTask.onPostExecute resets it to null, and the
	 * sync threads read its status to avoid starting a second send while one is RUNNING.
	 */
	WebServiceAsyncTask asyncTask;
	/**
	 * Text shown after "last sync:" on the download row. It comes either from the
	 * LastSyncEventDate preference or from the moment the user confirms a download. handleResult
	 * writes it back as LastSyncEventDate after an event download.
	 */
	private String downloadDate="";
	/**
	 * Same role as downloadDate for the attendance row and the LastSyncAttDate preference.
	 */
	private String synDate="";

	private boolean stop_show_dialog = false;

	/**
	 * A Handler created with no Looper argument binds to the thread that builds the activity.
	 * handleMessage therefore runs on the UI thread and can touch the dialog while the progress
	 * loop runs elsewhere.
	 */
	private Handler progressHandler = new Handler(){
		public void handleMessage(Message msg) {
			// msg.what carries the step number 0 to 100 sent by progressThreadLoop, shown as a
			// percentage.
			mProgressDialog.setMessage("Loading.. "+msg.what+"%");
			}
	};

	int totalLength = 0;
	/**
	 * A new thread running this is started by each sync method, beside the network work.
	 */
	private Runnable progressThread = new Runnable() {
		public void run() {
			progressThreadLoop();
		}
	};

	/**
	 * Shows simulated progress rather than measured progress. Being synchronized on the activity,
	 * a second loop started while one runs waits for the first to return. With the sleeps below,
	 * reaching 99% takes about 25×0.2 + 25×0.2 + 25×0.4 + 24×1.5 = 56 seconds, and 99 and 100
	 * follow with no delay.
	 */
	private synchronized void progressThreadLoop() {
		for (int i = 0; i <= 100; i++) {
			try {
				// handleResult or a failed request sets this flag and the loop clears it as it
				// exits, so one set stops one loop. If it is set while no loop is running, the next
				// loop started returns at once.
				if(stop_show_dialog == true){
					stop_show_dialog = false;
					return;
				}

				// Posts the step to progressHandler so the dialog text is changed on the UI
				// thread, not on this one.
				progressHandler.sendEmptyMessage(i);

				// Steps 0–49 sleep 200 ms, 50–74 sleep 400 ms and 75–98 sleep 1500 ms, so the
				// shown percentage slows as it nears the end.
				if(i < 25){
					Thread.sleep(200);
				}else if(i < 50){
					Thread.sleep(200);
				}else if(i < 75){
					Thread.sleep(400);
				}else if(i < 99){
					Thread.sleep(1500);
				}
			}catch (InterruptedException e) {
				// An interrupt only skips the rest of that step's wait; the loop goes on to the
				// next step.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the layout is set here; the menu list and stored dates are loaded in onResume so
		// they are refreshed every time the screen comes back.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organizer_content);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The user's userId is put into every sync request, so it must be loaded before any sync
		// thread starts.
		userObj = currentUser();
		// Rebuilding the adapter makes each row re-read the stored sync dates when the screen
		// resumes.
		setFuncListView();
		Bundle extras = getIntent().getExtras();
        if (extras.containsKey("hv_refresh_table")) {
        	// The login has just rebuilt tb_attendance, so every table is filled again from the
        	// server, once.
        	if (extras.getBoolean("hv_refresh_table")) {
        		// Removing the extra keeps a later onResume, such as returning from the event
        		// list, from running the full sync again.
        		getIntent().removeExtra("hv_refresh_table");
        		syncData();
        	}
        }
        try {
			if(myPreferences().contains("LastSyncEventDate")){

				// Parsing and re-formatting with syncDateFormat keeps downloadDate in that format.
				// If the stored text does not parse, downloadDate keeps whatever it held before.
				downloadDate = DateFormats.syncDateFormat.format(DateFormats.syncDateFormat.parse(myPreferences().getString("LastSyncEventDate", null)));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			if(myPreferences().contains("LastSyncAttDate")){

				// A stored attendance date that fails to parse is ignored, leaving synDate as it
				// was.
				synDate = DateFormats.syncDateFormat.format(DateFormats.syncDateFormat.parse(myPreferences().getString("LastSyncAttDate", null)));
			}
		} catch (ParseException e) {

		}
	}


	/**
	 * Click handler that receives the tapped view, though the popup is anchored to imageButton1
	 * regardless of which view was tapped.
	 */
	public void OnOptionClick(View v) {


		PopupMenu popup = new PopupMenu(this, findViewById(R.id.imageButton1));
		popup.inflate(R.menu.setting_popup_menu);
		String vstr = AppUtils.getVersionName(getApplicationContext());
		// Item 0 of setting_popup_menu is reused as a label showing the installed version name.
		popup.getMenu().getItem(0).setTitle("Version Number : " + vstr);
		// The logout item is added with no id, so the listener below recognises it by its title
		// text.
		popup.getMenu().add(getString(R.string._3001));//logout

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	        	if(item.getTitle().toString().equals(getString(R.string._3001))){

	        		// Index 0 leads to the fellow login screen and any other index to the
	        		// organizer login screen. Each path first asks for confirmation, then clears
	        		// preferences before starting that screen.
	        		String[] itemslistOption = {"Attendee(Fellow)","Organizer"};
	        		dialogVerify  = new AlertDialog.Builder(OrganizerContentActivity.this)
	    			.setTitle("Select User Mode")
	    			.setCancelable(false)
	    			.setItems(itemslistOption, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				if(which==0){
		    				builder = new AlertDialog.Builder(OrganizerContentActivity.this)
		    				.setMessage("Are you sure to log out?")
		    				.setTitle("Logout")
		    				.setCancelable(false)
		    				.setPositiveButton("Ok",
		    				new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					ClearMyPreferences();
		    					Intent FellowLoginIntent = new Intent(getApplicationContext(),FellowLoginActivity.class);
		    					FellowLoginIntent.putExtra("title", "Fellow Login");
		    					FellowLoginIntent.putExtra("leftButtonTitle", "Back");
		    					FellowLoginIntent.putExtra("allowBack", false);
		    					// This activity is not finished here; the login screen is started
		    					// on top of it.
		    					startActivity(FellowLoginIntent);
		    				}
		    				})
		    				.setNegativeButton("Cancel",
		    					new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog,int id) {
		    						// Closing both dialogs returns the user to the screen instead
		    						// of back to the mode list.
		    						builder.dismiss();
		    						dialogVerify.dismiss();
		    					}
		    				}).create();
		    				builder.show();
	    				}else{
	    					builder = new AlertDialog.Builder(OrganizerContentActivity.this)
		    				.setMessage("Are you sure to log out?")
		    				.setTitle("Logout")
		    				.setCancelable(false)
		    				.setPositiveButton("Ok",
		    				new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					ClearMyPreferences();
		    					Intent OrgLoginIntent = new Intent(getApplicationContext(),OrganizerLoginActivity.class);
		    					OrgLoginIntent.putExtra("title", "Organizer Login");
		    					OrgLoginIntent.putExtra("leftButtonTitle", "Back");
		    					OrgLoginIntent.putExtra("allowBack", false);
		    					startActivity(OrgLoginIntent);
		    				}
		    				})
		    				.setNegativeButton("Cancel",
		    					new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog,int id) {
		    						builder.dismiss();
		    						dialogVerify.dismiss();
		    					}
		    				}).create();
		    				builder.show();
	    				}
	    			}})
	    			.setNegativeButton("Cancel", new DialogInterface.OnClickListener()  {
					public void onClick(DialogInterface dialog,int id) {
						dialogVerify.dismiss();
					}})
					.create();
	        		dialogVerify.show();
	        	}

	        	// Returning false reports the item click as not consumed; any dialog has already
	        	// been shown by then.
	        	return false;
	        }
	    });
		popup.show();
	}
	/**
	 * Downloads events, sections, registrants and colleges. handleResponse stores them through
	 * dbHelper.replaceTables and leaves tb_attendance as it is. FuncName is set on the UI thread
	 * before the worker starts, so every later stage sees this method name.
	 */
	private void SyncOrganizerEventFellowData() {

		showProgressDialog();
		FuncName = "SyncOrganizerEventFellowDataByNewVersion";

	    Thread logicthread = new Thread(new Runnable() {
            public void run() {
            	// The database read for organizer_id happens on the worker thread, off the UI
            	// thread.
            	EventDbHelper dbHelper = new EventDbHelper(getApplicationContext());
    			//get organizer_id
    			String organizer_id = dbHelper.getOrganizerId();

    			// Parameters are appended as XML fragments after organizerIdParam. eventDayRange
    			// goes out as the text <eventDayRange>-14</eventDayRange>.
    			String params = SoapXml.organizerIdParam(organizer_id);
				Log.i("debug", params );

    			int eventDayRange = -14;

    			params+="<eventDayRange>"+eventDayRange+"</eventDayRange>";
    			//get checkcode
    			params+="<checkCode>"+AppUtils.escapeXml("DEV")+"</checkCode>";
    			params+="<userId>"+userObj.userId+"</userId>";
    			soapClient = new SoapClient();

    			Object[] soapRet;
    			try{


    				// buildSoapRequest returns a pair: element 0 is an Integer status and element
    				// 1 is the body. A thrown exception is turned into {-1, ""} so the status
    				// checks below still run.
    				soapRet = SoapClient.buildSoapRequest(getApplicationContext(), FuncName, params);
    			}catch(Exception e){

    				e.printStackTrace();

    				soapRet = new Object[]{-1,""};

    				hideProgressDialog();
    				showErrorDialog(R.string._M0002);
    			}
Log.i("debug", "a");
    			int soapRespnseStatus = (Integer) soapRet[0];
    			String soapRespnseStr = soapRet[1].toString();

    			// Only status 1 goes on to the send stage; -1 maps to message _M0001 and any other
    			// value to _M0002.
    			if(soapRespnseStatus == 1){

    				// If the earlier send task is still RUNNING, this request is dropped and the
    				// worker just returns.
    				if(asyncTask == null){
    					execAsyncTask(soapRespnseStr,1);
Log.i("debug", "c");
					}else{
						if(asyncTask.getStatus() == AsyncTask.Status.RUNNING){
							return;
						}else{
							execAsyncTask(soapRespnseStr,1);
Log.i("debug", "c");					}
    				}

    			}else{
    				// On failure the progress loop is told to stop and the dialog is hidden before
    				// the error is shown.
    				stop_show_dialog = true;
    				hideProgressDialog();
    				if(soapRespnseStatus == -1){
    					showErrorDialog(R.string._M0001);
Log.i("debug", "d");
    				}else{
    					showErrorDialog(R.string._M0002);
Log.i("debug", "e");
    				}
    			}
            }
        });

        //show dialog before thread start to get response from server.
		logicthread.start();

		// The progress loop runs beside the request and stops when handleResult or a failure
		// sets stop_show_dialog.
		new Thread(progressThread).start();
	}


    /**
     * Uploads the device's attendance rows and replaces tb_attendance with the server's list.
     * handleResponse's attendance branch also creates any other sync table that does not exist
     * yet.
     */
    private void SyncOrganizerAttendanceData() {

		showProgressDialog();
		FuncName = "SyncOrganizerAttendanceData";

	    Thread logicthread = new Thread(new Runnable() {
            public void run() {
            	EventDbHelper dbHelper = new EventDbHelper(getApplicationContext());
    			//get organizer_id
    			String organizer_id = dbHelper.getOrganizerId();

    			String params = SoapXml.organizerIdParam(organizer_id);

				Log.i("debug", params);
    			int eventDayRange = -14;
    			params+="<eventDayRange>"+eventDayRange+"</eventDayRange>";
    			//get checkcode
    			params+="<checkCode>"+AppUtils.escapeXml("DEV")+"</checkCode>";
    			params+="<userId>"+userObj.userId+"</userId>";
    			// The rows captured or deleted on the device go up with the request; the reply
    			// is the server's list, which replaces tb_attendance.
    			params+="<attendanceList>";
    			// Each record becomes one OrganizerAttendanceObj element, for example attendId 5
    			// gives <OrganizerAttendanceObj><attend_id>5</attend_id>…. Dates are written with
    			// dateTimeFormat and event_role and remark are escaped. With no rows, the list is
    			// just <attendanceList></attendanceList>.
    			for(Object row: dbHelper.getAttendanceToSync()){
    				AttendanceRecord attendance = (AttendanceRecord) row;
    				params+="<OrganizerAttendanceObj><attend_id>"+attendance.attendId+"</attend_id><section_id>"+attendance.sectionId+"</section_id>"
    						+"<college_id>"+attendance.collegeId+"</college_id><reg_id>"+attendance.regId+"</reg_id>"
    						+"<attend_date>"+DateFormats.dateTimeFormat.format(attendance.attendDate)+"</attend_date><attend_status>"+attendance.attendStatus+"</attend_status>"
    						+"<created_date>"+DateFormats.dateTimeFormat.format(attendance.createdDate)+"</created_date><submit_status>"+attendance.submitStatus+"</submit_status>"
    						+"<event_role>"+AppUtils.escapeXml(attendance.eventRole)+"</event_role><remark>"+AppUtils.escapeXml(attendance.remark)+"</remark></OrganizerAttendanceObj>";
    			}
    			params+="</attendanceList>";
    			soapClient = new SoapClient();

    			Object[] soapRet;
    			try{
    				soapRet = SoapClient.buildSoapRequest(getApplicationContext(), FuncName, params);
    			}catch(Exception e){

    				e.printStackTrace();

    				soapRet = new Object[]{-1,""};

    				hideProgressDialog();
    				showErrorDialog(R.string._M0002);
    			}
    Log.i("debug", "a");
    			int soapRespnseStatus = (Integer) soapRet[0];
    			String soapRespnseStr = soapRet[1].toString();

    			if(soapRespnseStatus == 1){

    				if(asyncTask == null){
    					execAsyncTask(soapRespnseStr,1);
    Log.i("debug", "c");
					}else{
						if(asyncTask.getStatus() == AsyncTask.Status.RUNNING){
							return;
						}else{
							execAsyncTask(soapRespnseStr,1);
    Log.i("debug", "c");					}
    				}

    			}else{
    				stop_show_dialog = true;
    				hideProgressDialog();
    				if(soapRespnseStatus == -1){
    					showErrorDialog(R.string._M0001);
    Log.i("debug", "d");
    				}else{
    					showErrorDialog(R.string._M0002);
    Log.i("debug", "e");
    				}
    			}
            }
        });

        //show dialog before thread start to get response from server.
		logicthread.start();

		new Thread(progressThread).start();
	}





    /**
     * Full sync, run once after login. handleResponse's last branch drops and rebuilds all six
     * tables from the reply, and handleResult stores the same time under both date keys.
     */
    private void syncData() {

		showProgressDialog();
		FuncName = "SyncOrganizerData";

	    Thread logicthread = new Thread(new Runnable() {
            public void run() {
            	EventDbHelper dbHelper = new EventDbHelper(getApplicationContext());
    			//get organizer_id
    			String organizer_id = dbHelper.getOrganizerId();

    			String params = SoapXml.organizerIdParam(organizer_id);
    			Log.i("debug", params);

    			int eventDayRange = -14;
    			params+="<eventDayRange>"+eventDayRange+"</eventDayRange>";
    			//get checkcode
    			params+="<checkCode>"+AppUtils.escapeXml("DEV")+"</checkCode>";
    			params+="<userId>"+userObj.userId+"</userId>";
    			soapClient = new SoapClient();

				Object[] soapRet;
    			try{
    				soapRet = SoapClient.buildSoapRequest(getApplicationContext(), FuncName, params);
    			}catch(Exception e){

    				e.printStackTrace();

    				soapRet = new Object[]{-1,""};

    				hideProgressDialog();
    				showErrorDialog(R.string._M0002);
    			}
    Log.i("debug", "a");
    			int soapRespnseStatus = (Integer) soapRet[0];
    			String soapRespnseStr = soapRet[1].toString();

    			if(soapRespnseStatus == 1){

    				if(asyncTask == null){
    					execAsyncTask(soapRespnseStr,1);
    Log.i("debug", "c");
					}else{
						if(asyncTask.getStatus() == AsyncTask.Status.RUNNING){
							return;
						}else{
							execAsyncTask(soapRespnseStr,1);
    Log.i("debug", "c");					}
    				}

    			}else{
    				stop_show_dialog = true;
    				hideProgressDialog();
    				if(soapRespnseStatus == -1){
    					showErrorDialog(R.string._M0001);
    Log.i("debug", "d");
    				}else{
    					showErrorDialog(R.string._M0002);
    Log.i("debug", "e");
    				}
    			}
            }
        });

        //show dialog before thread start to get response from server.
		logicthread.start();

		new Thread(progressThread).start();
	}

    /**
     * Second step of a sync: sends the built request on a background thread through soapClient,
     * which the sync thread has just set.
     */
    public class WebServiceAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		public String doInBackground(String... params) {
			// Sends the request text built earlier and returns the response body as a string.
			return soapClient.sendSoapRequest(params[0]);
		}

		@Override
		public void onPostExecute(String result) {
			Log.i("http reponse", result);
			Log.i("http resposne length", String.valueOf(result.length()));
			// Cleared first so a new sync can start its send even if this reply turns out to be
			// empty.
			asyncTask = null;
			// An empty body counts as failure. A non-empty one is parsed and written by a second
			// task, keeping the database work off the UI thread.
			if(result.length() > 0){

				new SyncDbTask().execute(result);
			}else{
				stop_show_dialog = true;
				hideProgressDialog();
	    		showErrorDialog(R.string._M0002);
			}
		}
    }

	/**
	 * Parses and stores a reply on a background thread, then reports the result on the UI thread.
	 */
	public class SyncDbTask extends AsyncTask<String,Integer,Integer> {

		@Override
        public Integer doInBackground(String... results) {
            // Returns handleResponse's code: 1 or more is success, -1 is failure.
            return handleResponse(results[0]);
        }

        // This is called when doInBackground() is finished
        public void onPostExecute(Integer result) {

        	super.onPostExecute(result);
        	handleResult(result);
        }

    }


    /**
     * Parses the reply with OrganizerXmlHandler and rewrites local tables, choosing which tables
     * by FuncName. The attendance sync rebuilds tb_attendance; the event/fellow sync delegates to
     * replaceTables; any other name rebuilds all six tables. It returns 1 on success and -1 on a
     * parse or database failure.
     */
    private int handleResponse(String httpResponse) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser = null;

        try {
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException | SAXException e) {
			e.printStackTrace();
		}
        // The handler's lists, current objects, flags and text buffer are all set here, before
        // parsing, because the handler fills them while it walks the document.
        OrganizerXmlHandler handler = new OrganizerXmlHandler();

        //init model list
    	handler.events = new ArrayList<OrganizerEvent>();
    	handler.eventSections = new ArrayList<EventSection>();
    	handler.registrants = new ArrayList<Registrant>();
    	handler.regColleges = new ArrayList<RegistrantCollege>();
    	handler.colleges = new ArrayList<College>();
    	handler.attendances = new ArrayList<AttendanceRecord>();
    	handler.currentEvent = new OrganizerEvent();
    	handler.currentEventSection = new EventSection();
    	handler.currentRegistrant = new Registrant();
    	handler.currentRegCollege = new RegistrantCollege();
    	handler.currentAttendance = new OrganizerAttendanceRecord();
    	handler.currentCollege = new College();


        //These are for using to let the Handler know where it is
        //  in the XML Document.
        handler.inEvent = false;
		handler.inEventSection = false;
		handler.inRegistrant = false;
		handler.inRegCollege = false;
		handler.inAttendance = false;
		handler.inCollege = false;
		handler.textBuffer = new StringBuilder();
        handler.collecting = false;

        // resultDocument is given FuncName, so FuncName must still name the method that produced
        // this reply.
        String xmlStr = SoapXml.resultDocument(httpResponse, FuncName);
        Log.d("debug", "000");
        try {
			// The text is encoded as UTF-8 bytes so the parser reads it in the encoding those
			// bytes actually use.
			parser.parse(new ByteArrayInputStream(xmlStr.getBytes("UTF-8")), handler);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
			// A reply that does not parse replaces no table
			return -1;
		}

        // n stays -1 unless the chosen branch finishes its writes.
        int n = -1;
        if(FuncName.equals("SyncOrganizerAttendanceData"))
        {
        	ArrayList<AttendanceRecord> attendances = handler.attendances;

        	EventDbHelper dbHelper = new EventDbHelper(getApplicationContext());
        	DateFormat dt = DateFormats.dbDateFormat;

    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		try
    		{
    			// Every statement runs in one transaction. If any statement throws,
    			// setTransactionSuccessful is skipped and endTransaction rolls back, so the
    			// previous tb_attendance survives.
    			db.beginTransaction();

	    		if(dbHelper.tableExists(db, "tb_attendance")){
					String deleteQuery = "DROP TABLE tb_attendance;";
					db.execSQL(deleteQuery);
	    		}

	    		String createTable="CREATE TABLE tb_attendance (" +
				"attend_id INT NOT NULL," +
				"section_id INT NOT NULL," +
				"college_id INT NOT NULL," +
				"reg_id INT NOT NULL," +
				"attend_date DATETIME NOT NULL," +
				"attend_status INT NOT NULL," +
				"submit_status INT NOT NULL," +
				"created_date DATETIME NOT NULL," +
				"event_role NVARCHAR(20),"+
				"remark nvarchar(1000) " +
				");";
				db.execSQL(createTable);

		    	// Every row from the reply is stored with submit_status 1, whatever the reply
		    	// holds for that field.
		    	for(AttendanceRecord attendance: attendances) {
					String sql = "INSERT INTO tb_attendance (attend_id, section_id, college_id, reg_id, attend_date, attend_status, submit_status, created_date"+
				                	"   , event_role"+
									", remark"+
									")" +
							        "VALUES (?,?,?,?,?,?,?,?" +
										"   ,?,?" +
											");";
		    		db.execSQL(sql, new Object[] {
		    				attendance.attendId,
		    				attendance.sectionId,
		    				attendance.collegeId,
		    				attendance.regId,
		    				dt.format(attendance.attendDate),
		    				attendance.attendStatus,
		    				1,
		    				dt.format(attendance.createdDate),
		    				attendance.eventRole,
		    				attendance.remark
		    		});
		    	}
	    		// Set before the create-if-missing steps, but the catch below puts it back to -1
	    		// if any of them throw.
	    		n = 1;

	    		 //CREATE TABLE IF NOT EXISTS
				if(!dbHelper.tableExists(db, "tb_event")){

					createTable = "CREATE TABLE tb_event ("
							+ "event_id INT NOT NULL, "
							+ "event_code NVARCHAR(20) NULL, "
							+ "event_type INT NULL, "
							+ "programme_name NVARCHAR(500) NULL, "
							+ "start_date DATETIME NULL, "
							+ "end_date DATETIME NULL,"
							+ "organiser_id INT NULL, "
							+ "status INT NULL,"
							+ "event_hav_point_msg NVARCHAR(1000) NULL,"
							+ "hav_point_collegeid_str NVARCHAR(1000) NULL,"
							+ "collage_score_status_json NVARCHAR NULL"
							+ ");";
					db.execSQL(createTable);
				}

				if(!dbHelper.tableExists(db, "tb_event_section")){
					createTable = "CREATE TABLE tb_event_section (" +
							"section_id INT NOT NULL," +
							"event_id INT NOT NULL," +
							"section_code NVARCHAR(20) NULL," +
							"event_date DATETIME NULL," +
							"start_time DATETIME NULL," +
							"end_time DATETIME NULL," +
							"venue_id INT NULL," +
							"venue_desc NVARCHAR(1000) NULL," +
							"capacity INT NULL," +
							"annotation NVARCHAR(1000) NULL," +
							"status INT NULL" +
							");";
					db.execSQL(createTable);
				}

				if(!dbHelper.tableExists(db, "tb_registrant")){
					createTable = "CREATE TABLE tb_registrant (" +
							"reg_id INT NOT NULL," +
							"name_eng NVARCHAR(100) NULL, " +
							"name_chn NVARCHAR(100) NULL," +
							"birth_date DATETIME NULL," +
							"contact_tel NVARCHAR(50) NULL," +
							"contact_mobile NVARCHAR(50) NULL," +
							"contact_email NVARCHAR(200) NULL," +
							"title NVARCHAR(50) NULL," +
							"mchk_no NVARCHAR(20) NULL" +
							");";
					db.execSQL(createTable);
				}

				if(!dbHelper.tableExists(db, "tb_reg_college")){
					createTable = "CREATE TABLE tb_reg_college (" +
							"reg_id INT NOT NULL," +
							"college_id INT NOT NULL" +
							");";
					db.execSQL(createTable);
				}

				if(!dbHelper.tableExists(db, "tb_college")){
					createTable = "CREATE TABLE tb_college (" +
							"college_id INT NOT NULL," +
							"college_code NVARCHAR(50) NOT NULL," +
							"college_name_eng NVARCHAR(100) NOT NULL"+
							");";
					db.execSQL(createTable);
				}

			// Marks the transaction for commit; without this call, endTransaction would discard
			// every change above.
			db.setTransactionSuccessful();
    		}
		    catch(Exception e){
		    	e.printStackTrace();
		    	n = -1;
		    }finally{
		    	// Ending the transaction and closing the database in finally releases them on both
		    	// the success path and the failure path.
		    	db.endTransaction();
		    	db.close();
		    }
        }
        else

        if(FuncName.equals("SyncOrganizerEventFellowDataByNewVersion"))
        {

        	ArrayList<OrganizerEvent> events = handler.events;
        	ArrayList<EventSection> eventSections = handler.eventSections;
        	ArrayList<Registrant> registrants = handler.registrants;
	    	ArrayList<RegistrantCollege> regColleges = handler.regColleges;
	    	ArrayList<College> colleges = handler.colleges;
	    	EventDbHelper dbHelper = new EventDbHelper(getApplicationContext());
        	// This branch leaves tb_attendance untouched; n is whatever replaceTables returns.
        	n = dbHelper.replaceTables(events, eventSections, registrants, regColleges, colleges);

        }
        else
        {
        	//These are the real objects that we will need from the XML doc.
        	ArrayList<OrganizerEvent> events = handler.events;
        	ArrayList<EventSection> eventSections = handler.eventSections;
        	ArrayList<Registrant> registrants = handler.registrants;
	    	ArrayList<RegistrantCollege> regColleges = handler.regColleges;
	    	ArrayList<College> colleges = handler.colleges;
	    	ArrayList<AttendanceRecord> attendances = handler.attendances;

			EventDbHelper dbHelper = new EventDbHelper(getApplicationContext());
        	DateFormat dt = DateFormats.dbDateFormat;

    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		try
    		{
    			// Tables are dropped and recreated in a fixed order: event, section, registrant,
    			// registrant-college, college, then attendance. A failure anywhere rolls back all
    			// six together.
    			db.beginTransaction();
	    		if(dbHelper.tableExists(db, "tb_event")){
	    			String deleteQuery = "DROP TABLE tb_event;";
	    			db.execSQL(deleteQuery);
	    		}
	    		String createTable = "CREATE TABLE tb_event ("
						+ "event_id INT NOT NULL, "
						+ "event_code NVARCHAR(20) NULL, "
						+ "event_type INT NULL, "
						+ "programme_name NVARCHAR(500) NULL, "
						+ "start_date DATETIME NULL, "
						+ "end_date DATETIME NULL,"
						+ "organiser_id INT NULL, "
						+ "status INT NULL,"
						+ "event_hav_point_msg NVARCHAR(1000) NULL,"
						+ "hav_point_collegeid_str NVARCHAR(1000) NULL,"
						+ "collage_score_status_json NVARCHAR NULL"
						+ ");";

	    				db.execSQL(createTable);
	    		//insert event
		    	for(OrganizerEvent event: events) {
					String sql = "INSERT INTO tb_event ("
								+ "event_id, "
								+ "event_code, "
								+ "event_type, "
								+ "programme_name, "
								+ "start_date, "
								+ "end_date, "
								+ "organiser_id, "
								+ "status,"
								+ "event_hav_point_msg,"
								+ "hav_point_collegeid_str,"
								+ "collage_score_status_json"
								+ ")"
								+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?,?,?,?)"
								+ ";";
		    		db.execSQL(sql,
		    			new Object[] {
		    				event.eventId,
		    				event.eventCode,
		    				event.eventType,
		    				event.programmeName,
		    				dt.format(event.startDate),
						    dt.format(event.endDate),
		    				event.organiserId,
		    				event.status,
		    				event.eventHavPointMsg,
		    				event.havPointCollegeIdStr,
		    				new JsonConverter().toJson(event.collageScoreStatus)
		    			}
		    		);
		    	}

		    	if(dbHelper.tableExists(db, "tb_event_section")){
		    		String deleteQuery = "DROP TABLE tb_event_section;";
		    		db.execSQL(deleteQuery);
		    	}
		    	createTable = "CREATE TABLE tb_event_section (" +
				"section_id INT NOT NULL," +
				"event_id INT NOT NULL," +
				"section_code NVARCHAR(20) NULL," +
				"event_date DATETIME NULL," +
				"start_time DATETIME NULL," +
				"end_time DATETIME NULL," +
				"venue_id INT NULL," +
				"venue_desc NVARCHAR(1000) NULL," +
				"capacity INT NULL," +
				"annotation NVARCHAR(1000) NULL," +
				"status INT NULL" +
				");";

		    	db.execSQL(createTable);
		    	//insert event section
		    	for(EventSection eventSection: eventSections) {
					String sql = "INSERT INTO tb_event_section ("
					         + "section_id, "
							 + "event_id, "
							 + "section_code, "
							 + "event_date, "
							 + "start_time, "
							 + "end_time, "
							 + "venue_id, "
							 + "venue_desc, "
							 + "capacity, "
							 + "annotation, "
							 + "status)"
							 + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
							 + ";";
		    		db.execSQL(sql,
		    			new Object[] {
		    				eventSection.sectionId,
		    				eventSection.eventId,
		    				eventSection.sectionCode,
		    				dt.format(eventSection.eventDate),
		    				dt.format(eventSection.startTime),
		    				dt.format(eventSection.endTime),
		    				eventSection.venueId,
		    				eventSection.venueDesc,
		    				eventSection.capacity,
		    				eventSection.annotation,
		    				eventSection.status
		    			}
		    		);
		    	}

		    	if(dbHelper.tableExists(db, "tb_registrant")){
		    		String deleteQuery = "DROP TABLE tb_registrant;";
		    		db.execSQL(deleteQuery);
		    	}
		    	createTable = "CREATE TABLE tb_registrant (" +
				"reg_id INT NOT NULL," +
				"name_eng NVARCHAR(100) NULL, " +
				"name_chn NVARCHAR(100) NULL," +
				"birth_date DATETIME NULL," +
				"contact_tel NVARCHAR(50) NULL," +
				"contact_mobile NVARCHAR(50) NULL," +
				"contact_email NVARCHAR(200) NULL," +
				"title NVARCHAR(50) NULL," +
				"mchk_no NVARCHAR(20) NULL" +
				");";
		    	db.execSQL(createTable);

		    	//insert registrant
		    	for(Registrant registrant: registrants) {
					String sql = "INSERT INTO tb_registrant ("
							+ "reg_id, "
							+ "name_eng, "
							+ "name_chn, "
							+ "birth_date, "
							+ "contact_tel, "
							+ "contact_mobile, "
							+ "contact_email, "
							+ "title, "
							+ "mchk_no"
							+ ")" +
					        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);"
							;
			    	db.execSQL(sql,
			    		new Object[] {
			    			registrant.regId,
			    			registrant.nameEng,
			    			registrant.nameChn,
			    			dt.format(registrant.birthDate),
			    			registrant.contactTel,
			    			registrant.contactMobile,
			    			registrant.contactEmail,
			    			registrant.title,
			    			registrant.mchkNo
			    		}
					);
		    	}

		    	if(dbHelper.tableExists(db, "tb_reg_college")){
		    		String deleteQuery = "DROP TABLE tb_reg_college;";
		    		db.execSQL(deleteQuery);
		    	}
		    	createTable = "CREATE TABLE tb_reg_college (" +
				"reg_id INT NOT NULL," +
				"college_id INT NOT NULL" +
				");";

		    	db.execSQL(createTable);
		    	//insert reg-college
		    	for(RegistrantCollege regCollege: regColleges) {
					String sql = "INSERT INTO tb_reg_college (" +
									"reg_id, " +
									"college_id" +
								")" +
						        "VALUES (?,?);";
		    		db.execSQL(sql,
		    			new Object[] {
		    				regCollege.regId,
		    				regCollege.collegeId
		    			}
		    		);
		    	}

		    	if(dbHelper.tableExists(db, "tb_college")){
		    		String deleteQuery = "DROP TABLE tb_college";
		    		db.execSQL(deleteQuery);
		    	}
		    	createTable = "CREATE TABLE tb_college (" +
				"college_id INT NOT NULL," +
				"college_code NVARCHAR(50) NOT NULL," +
				"college_name_eng NVARCHAR(100) NOT NULL"+
				");";
		    	db.execSQL(createTable);

		    	for(College college: colleges) {
		    		String sql = "INSERT INTO tb_college (college_id, college_code, college_name_eng) VALUES (?,?,?);";
		    		db.execSQL(sql,
		    			new Object[] {
		    				college.collegeId,
		    				college.collegeCode,
		    				college.collegeNameEng
		    			}
		    		);
		    	}

		    	if(dbHelper.tableExists(db, "tb_attendance")){
	    			String deleteQuery = "DROP TABLE tb_attendance;";
	    			db.execSQL(deleteQuery);
	    		}

		    	createTable="CREATE TABLE tb_attendance (" +
					"attend_id INT NOT NULL," +
					"section_id INT NOT NULL," +
					"college_id INT NOT NULL," +
					"reg_id INT NOT NULL," +
					"attend_date DATETIME NOT NULL," +
					"attend_status INT NOT NULL," +
					"submit_status INT NOT NULL," +
					"created_date DATETIME NOT NULL," +
					"event_role NVARCHAR(20),"+
					"remark nvarchar(1000) " +
					");";
		    	db.execSQL(createTable);

		    	for(AttendanceRecord attendance: attendances) {
					String sql = "INSERT INTO tb_attendance (attend_id, section_id, college_id, reg_id, attend_date, attend_status, submit_status, created_date"+
				                	",event_role"+
									",remark"+
									")" +
							        "VALUES (?,?,?,?,?,?,?,?" +
										"   ,?,?" +
											");";
		    		// As in the attendance branch, submit_status is stored as 1 for every row from
		    		// the server.
		    		db.execSQL(sql,
		    			new Object[] {
		    				attendance.attendId,
		    				attendance.sectionId,
		    				attendance.collegeId,
		    				attendance.regId,
		    				dt.format(attendance.attendDate),
		    				attendance.attendStatus,
		    				1,
		    				dt.format(attendance.createdDate),
		    				attendance.eventRole,
    						attendance.remark
		    			}
		    		);
		    	}

		    	db.setTransactionSuccessful();
		    	// Reached only after the commit mark; the catch below turns any earlier failure
		    	// into -1.
		    	n = 1;

    		}
		    catch(Exception e){
		    	e.printStackTrace();
		    	n = -1;
		    }finally{
		    	db.endTransaction();
		    	db.close();
		    }

        }
    	return n;//n>0:success,<0:error
    }
	/**
	 * Runs on the UI thread after SyncDbTask finishes. It stops the progress loop, updates the
	 * stored sync dates on success, and shows the outcome message.
	 */
	private void handleResult(int result){
		stop_show_dialog = true;
		showProgressDialogSucc();//show reload completed Dialog
		String resultMsg;
		if(result>0){
			//record currently sync datetime.
			Date today = new Date();
			String today_str = DateFormats.syncDateFormat.format(today);
			SharedPreferences.Editor editor = myPreferencesEditor();

			// The event download stores downloadDate, the text set when the user confirmed, rather
			// than today. The attendance sync stores synDate. The full sync stores today,
			// formatted with syncDateFormat, under both keys.
			if(FuncName.equals("SyncOrganizerEventFellowDataByNewVersion"))
	        {
				today_str=downloadDate;
				editor.putString("LastSyncEventDate", today_str);
	        }
	        else if (FuncName.equals("SyncOrganizerAttendanceData"))
	        {
	        	today_str=synDate;
	        	editor.putString("LastSyncAttDate", today_str);
	        }
	        else if (FuncName.equals("SyncOrganizerData")){
	        	editor.putString("LastSyncAttDate", today_str);
	        	editor.putString("LastSyncEventDate", today_str);
	        }
			// commit writes the preferences synchronously, before the result message is shown.
			editor.commit();
			resultMsg = "Data synchronized.";
		}else{
			resultMsg = "Data sychronization error.";
		}

		hideProgressDialog();
		showErrorDialog(resultMsg);
	}

    /**
     * A new task is made each time because an AsyncTask instance can be executed only once.
     */
    private void execAsyncTask(String parameter, int newdb){
    	asyncTask = new WebServiceAsyncTask();
    	asyncTask.execute(parameter);

    }


    /**
     * Builds the three-row menu. Row order matters: getItemId returns the position, so the click
     * switch on id and the position checks in getView both rely on 0 being events, 1 download and
     * 2 attendance.
     */
    private void setFuncListView(){
    	TextView funcHeader = findViewById(R.id.funcHeader2);
    	funcHeader.setVisibility(View.VISIBLE);

    	ListView mListView = findViewById(R.id.listViewFunc2);
    	mFuncAdapter = new MyFuncAdapter();
    	mFuncAdapter.addItem(new funcObject("Accredited Events",R.drawable.icon_list));
    	mFuncAdapter.addItem(new funcObject("Download Event Data (Today)",R.drawable.icon_down));
    	mFuncAdapter.addItem(new funcObject("Synchronize Attendance",R.drawable.icon_sync));
		mListView.setAdapter(mFuncAdapter);


		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {
				switch ((int)id) {
					case 0:
						Intent eventSelectionIntent = new Intent(getApplicationContext(),OrganizerEventListActivity.class);
						eventSelectionIntent.putExtra("title", "Accredited Events");
						eventSelectionIntent.putExtra("leftButtonTitle", "Back");
						eventSelectionIntent.putExtra("rightButtonTitle", "");
						eventSelectionIntent.putExtra("allowBack", true);
						eventSelectionIntent.putExtra("showAppTitle", true);
						eventSelectionIntent.putExtra("intCurrentAction", 1);
						startActivity(eventSelectionIntent);

						break;
					case 1:

						// After confirmation, the row shows the new time at once and downloadDate
						// is set before the sync starts. handleResult later saves that same text
						// as LastSyncEventDate.
						showConfirmDialog("Are you sure to synchronize event and fellow data with server?", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								myAlertDialog = null;
				    			// The ViewHolder was attached as the row view's tag in getView.
				    			ViewHolder holder = (ViewHolder) view.getTag();
				    			Date today = new Date();
				    			DateFormat dateFormatter = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH);
				    			holder.textViewTitle.setText("Download Event Data (Today)");
				    			downloadDate = dateFormatter.format(today);
				    			holder.textViewCellTime.setText("last sync:" + downloadDate);
				    			SyncOrganizerEventFellowData();
				    			holder.textViewTitle.setTextColor(Color.BLACK);
				    			holder.textViewCellTime.setTextColor(Color.BLACK);
							}
						});
						break;
					case 2:
						// Same as the download row, but synDate is updated and saved after an
						// attendance sync; this row's colours are left unchanged.
						showConfirmDialog("Are you sure to synchronize attendance with server?", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								myAlertDialog = null;
				    			ViewHolder holder = (ViewHolder) view.getTag();
				    			Date today = new Date();
				    			DateFormat dateFormatter = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH);
				    			holder.textViewTitle.setText("Synchronize Attendance");
				    			synDate = dateFormatter.format(today);
				    			holder.textViewCellTime.setText("last sync:" + synDate);
				    			SyncOrganizerAttendanceData();
							}
						});

						break;
					default:
						break;
				}
			}

		});
    }



    /**
     * Adapter for the menu rows. Each row's text and colour come from funcObject and the two
     * stored sync dates.
     */
    public class MyFuncAdapter extends BaseAdapter {
		private ArrayList<funcObject> mData = new ArrayList<funcObject>();
        private LayoutInflater mInflater;

		public MyFuncAdapter() {
			mInflater = (LayoutInflater) OrganizerContentActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

        public void addItem(funcObject article) {
            // notifyDataSetChanged after each add lets the list redraw as items are added.
            mData.add(article);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, which is what the click listener switches on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row keeps its ViewHolder in the tag; a new row is inflated with no parent
            // and gets a fresh holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_cell4, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textViewTitle = convertView.findViewById(R.id.textViewCell);
            holder.imgViewIcon = convertView.findViewById(R.id.imageViewIcon);
            holder.textViewCellTime = convertView.findViewById(R.id.textViewCellTime);

            funcObject obj = mData.get(position);
            holder.imgViewIcon.setImageResource(obj.imgResId);

            Date lastsynCday=null;
            Date lastsynAdate=null;
            // Both stored dates are parsed on every call. If either fails to parse, both are
            // treated as missing.
            try {

            	//if last sync datetime parsed successful, check difference
				if(myPreferences().contains("LastSyncEventDate")){
					lastsynCday = DateFormats.syncDateFormat.parse(myPreferences().getString("LastSyncEventDate", null));
				}
				if(myPreferences().contains("LastSyncAttDate")){
					lastsynAdate = DateFormats.syncDateFormat.parse(myPreferences().getString("LastSyncAttDate", null));
				}
				} catch (ParseException e) {
				e.printStackTrace();
				lastsynCday = null;
				lastsynAdate = null;
			}

            if(position==0){
            	holder.textViewTitle.setText(obj.title);
            	holder.textViewTitle.setTextColor(Color.BLACK);
            	holder.textViewCellTime.setText("");
            }else if(position==1){
            	if(lastsynCday!=null){
            		// Whole days since the last event download, rounded down. For example, 30
            		// hours gives 1 and the row turns red, while 23 hours gives 0 and it stays
            		// black.
            		int diffDays = (int) ((new Date().getTime() - lastsynCday.getTime()) / (24 * 60 * 60 * 1000));
            	    if(diffDays>0){
            	    	holder.textViewTitle.setTextColor(Color.RED);
            	    	holder.textViewCellTime.setTextColor(Color.RED);
            	    }else{
            	    	holder.textViewTitle.setTextColor(Color.BLACK);
            	    	holder.textViewCellTime.setTextColor(Color.BLACK);
            	    }
            	}


            	holder.textViewTitle.setText(obj.title);
            	// downloadDate in memory wins over the stored value. When it is empty, the raw
            	// stored text is loaded into downloadDate and shown.
            	if(!downloadDate.equals("")){
            		holder.textViewCellTime.setText("last sync:" + downloadDate);
            	}else if(lastsynCday!=null)
            	{

            		downloadDate = myPreferences().getString("LastSyncEventDate", null);
            		holder.textViewCellTime.setText("last sync:" + downloadDate);
            	}
            }
            else if(position==2){
            	// Same precedence for attendance: synDate first, then the stored LastSyncAttDate.
            	if(!synDate.equals("")){
            		holder.textViewCellTime.setText("last sync:" + synDate);
            	}else if(lastsynAdate!=null)
            	{

            		synDate = myPreferences().getString("LastSyncAttDate", null);
            		holder.textViewCellTime.setText("last sync:" + synDate);
            	}
            	holder.textViewTitle.setText(obj.title);
            }

            return convertView;
        }

    }

    /**
     * Title and icon resource for one menu row.
     */
    public static class funcObject
    {
        public String title;
        public int imgResId;

        public funcObject(String title, int imgResId)
        {
            this.title = title;
            this.imgResId = imgResId;
        }
    }

    /**
     * Cached view references for one row, stored in the row view's tag; the click handlers read it
     * back to update the row's text.
     */
    public static class ViewHolder
    {
        public ImageView imgViewIcon;
        public TextView textViewTitle;
        public TextView textViewCellTime;
    }
}
