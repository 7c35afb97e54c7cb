/*
 * Lets the user type a numeric PIN, sends it to a SOAP web service as a
 * "GetSectionIDByRandomNumber" call, and turns the reply into either an error dialog or a launch
 * of FellowConfirmAttendanceActivity. requestSectionID builds the request and stores a SoapClient
 * in the shared soapClient field, which WebServiceAsyncTask then reads on its worker thread.
 * onPostExecute parses the XML reply, reads the JSON inside the result element into a ReturnObj,
 * and loads the matching event from the local database through CmeDatabaseHelper. The asyncTask
 * field is kept so that only one call runs at a time.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import app.attendance.CmeDatabaseHelper;
import app.attendance.SoapClient;

import json.JsonConverter;

import model.EventDetail;

public class NumericDigitActivity extends BaseActivity {

	// UI controls.
	Button submitButton;
	EditText pinText;
	SoapClient soapClient;
	WebServiceAsyncTask asyncTask;

	/**
	 * Names both the SOAP operation sent and, with "Result" appended, the XML element read back
	 * from the reply, so changing it changes both.
	 */
	private String FuncName = "GetSectionIDByRandomNumber";
	private String inputPin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_numeric_digit);

		// Today's date as day, abbreviated English month name and four-digit year, fixed to
		// English whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		String currentDateandTime = sdf.format(new Date());

		TextView tv = findViewById(R.id.DateTextView);
		tv.setText("for event held on "+currentDateandTime);

		// Force the keyboard to come up immediately
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// Get the UI elements.
		submitButton = findViewById(R.id.submit);
		pinText = findViewById(R.id.pinEntry);

		pinText.requestFocus();

		// Store the PIN typed by the user and request the matching section ID.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text is taken as typed with no check, so an empty entry is still sent as the
				// PIN.
				inputPin = readPinText();
				requestSectionID(inputPin);
			}
		});
	}

	private String readPinText() {
		// Looks the view up again on each read and refreshes the pinText field with it.
		pinText = findViewById(R.id.pinEntry);
		return pinText.getText().toString();
	}

	private void requestSectionID(String pin) {
		// Build the SOAP request and start the asynchronous web-service call.
		try {
			String[] paramsName = { "randomNumber" };
			String[] paramsValue = { pin };
			soapClient = new SoapClient();
			// Element 0 of the returned array is an Integer flag and element 1 the request body;
			// only flag 1 starts a call, and any other value does nothing.
			Object[] arObj = SoapClient.buildSoapRequestWithParams(
					getApplicationContext(), FuncName, paramsName, paramsValue);

			int flag = (Integer) arObj[0];
			String soapBuilder = (arObj[1].toString());

			if (flag == 1) {
				// A new call starts only when none has run yet or the previous one is no longer
				// RUNNING, so taps while a call is pending are ignored.
				if (asyncTask == null
						|| asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
					execAsyncTask(soapBuilder);
				}
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * soapClient must already be set by requestSectionID, because doInBackground reads that field
	 * and not a parameter.
	 */
	private void execAsyncTask(String soapBuilder) {
		asyncTask = new WebServiceAsyncTask();
		asyncTask.execute(soapBuilder);
	}


	/**
	 * doInBackground runs off the UI thread and only sends the request; onPostExecute runs on the
	 * UI thread, where it may show dialogs and start activities.
	 */
	public class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		public String doInBackground(String... soapRequestMssg) {

			// Call the web-service.
			return soapClient.sendSoapRequest(soapRequestMssg[0]);
		}

		/**
		 * Gets called on completion of the SOAP service call with the
		 * response message.
		 */
		
		@Override
		public void onPostExecute(String result) {
		

			// Parse the returned message.
		
			Log.i("http reponse",result);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Entity references are left unexpanded in the parsed document.
			factory.setExpandEntityReferences(false);
			try {
				// Reject DOCTYPE declarations where the parser supports it
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Feature not supported by this parser
			}
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			// getBytes uses the platform default charset to turn the reply back into bytes for the
			// parser.
			InputStream isr = new ByteArrayInputStream(result.getBytes());
			Document dom = null;
		
			try 
			{
				dom = builder.parse(isr);
				// Only the first element named GetSectionIDByRandomNumberResult is used; the text
				// of its first child is the JSON payload.
				Element resultElement = (Element) dom.getElementsByTagName(
						FuncName + "Result").item(0);
				String jsonText = resultElement.getFirstChild().getTextContent();

				JsonConverter jc = new JsonConverter();
				ReturnObj obj = jc.fromJson(ReturnObj.class, jsonText);
				
				String eventError = new String();
				EventDetail eventDetail = null;
				// Status "1" means the PIN matched a section; any other status shows the not-found
				// message.
				if(obj.getStatus().equals("1") ){

					CmeDatabaseHelper sqdbHelper = new CmeDatabaseHelper(getApplicationContext(), currentRegistrant().regId);
					Object[] response = sqdbHelper.loadEvent(obj.getSectionID());
					
					// loadEvent answers with a code and an EventDetail: -10 gives _M3001, -11 and
					// -99 give _M3002, 10 clears the error, and any other code keeps the empty,
					// non-null string, so the error branch still runs.
					int nRet = (Integer)response[0];
					eventDetail = (EventDetail)response[1];
					if(eventDetail != null)
					{
						// The section ID from the server replaces the one on the loaded event; a
						// non-numeric value throws NumberFormatException, which neither catch
						// below handles.
						eventDetail.sectionId = Integer.parseInt(obj.getSectionID());
					}
					if(nRet == -10)	{ eventError = getString(R.string._M3001); }
					else if(nRet == -11)	{ eventError = getString(R.string._M3002); }
					else if(nRet == -99)	{ eventError = getString(R.string._M3002); }
					else if(nRet == 10)	{ eventError = null; }
                                                                                         
				}else{	eventError =  getString(R.string.event_not_found_by_digit); }
					
		
				// eventError is null only for code 10, which is the sole path to the confirmation
				// screen.
				if(null != eventError)
				{
					showErrorDialog(eventError);
				}
				else
				{
					// Create and populate Intent, and launch FellowConfirmAttendanceActivity.
					String role = "Attendee";

					Intent intent = new Intent(getApplicationContext(),FellowConfirmAttendanceActivity.class);
					intent.putExtra("title", "Scan QR Code");
					intent.putExtra("leftButtonTitle", "Back");
					intent.putExtra("rightButtonTitle", "Confirm");
					intent.putExtra("allowBack", true);
					intent.putExtra("showAppTitle", true);
					// The event travels as JSON text, not as a parcelable object.
					intent.putExtra("scannedEvent", new JsonConverter().toJson(eventDetail));
					intent.putExtra("role", role);
					
					
					startActivity(intent);

				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} 
			
		}
		
	}
	
	/**
	 * Plain holder filled by JsonConverter from the reply's JSON; only status and sectionID are
	 * read in this file.
	 */
	public class ReturnObj {

		private String status;
		private String message;
		private String sectionID;

		/**
		 * @return The sectionID
		 */
		public String getSectionID() {
			return sectionID;
		}

		/**
		 * @param sectionID
		 *            The sectionID
		 */
		public void setSectionID(String sectionID) {
			this.sectionID = sectionID;
		}

		/**
		 * @return The status
		 */
		public String getStatus() {
			return status;
		}

		/**
		 * @param status
		 *            The status
		 */
		public void setStatus(String status) {
			this.status = status;
		}

		/**
		 * @return The message
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * @param message
		 *            The message
		 */
		public void setMessage(String message) {
			this.message = message;
		}

	}
}
