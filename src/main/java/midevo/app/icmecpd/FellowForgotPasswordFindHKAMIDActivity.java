/*
 * Looks up a fellow's HKAM ID from email, surname and birth day and month by calling the
 * findMyHKAMID SOAP operation. onCreate runs setup once: extras fill the fields, the fields fill
 * the text boxes and birth-date spinners, and the buttons are wired. The continue button reads the
 * boxes and spinners back into the fields and passes them to callWebService, whose async task
 * turns the result code into a success dialog or an error message. Leaving through the dialog, the
 * left button or system back opens the validation screen with the current values.
 */
package midevo.app.icmecpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.attendance.AppUtils;

import app.attendance.SoapXml;

import app.attendance.WebCallback;
import app.attendance.SoapClient;

import midevo.app.icmecpd.FellowForgotPasswordValidateEmailActivity.ValidateType;

/**
 * Activity for find hkam ID by email and birthday
 */
public class FellowForgotPasswordFindHKAMIDActivity extends BaseActivity implements WebCallback {
	/**
	 * Looked up in setupItems; the continue listener reads them only on click, after setup has
	 * run.
	 */
	EditText email_edtxt, surname_edtxt;
	Spinner day_spinner, month_spinner;

	boolean isFirstTimeLogin = false;
	String hkamid, surname, email;
	int selectedDay, selectedMonth;
	ValidateType validatetype = ValidateType.None;

	public static void invokeCallWebService(FellowForgotPasswordFindHKAMIDActivity ui, String email, String surname,
			String selectedDay, String selectedMonth) {
		ui.callWebService(email, surname, selectedDay, selectedMonth);
	}

	/**
	 * Codes 1, 0, -1 and -2 are handled; any other code closes the progress dialog without a
	 * message.
	 */
	public class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		public String doInBackground(String... params) {
			return soapClient.sendSoapRequest(params[0]);
		}

		@Override
		public void onPostExecute(String result) {
			hideProgressDialog();
			int ret_cde = SoapXml.resultCode(result, FuncName);
			switch (ret_cde) {
			case 1:
				showMsgDialog(true);
				break;
			case 0:
				showErrorDialog(R.string._M7009);
				break;
			case -1:
				showErrorDialog(R.string._M7007);
				break;
			case -2:
				showErrorDialog(R.string._M7008);
				break;
			}
		}
	};

	SoapClient soapClient;
	/**
	 * Set at declaration, so it is ready before any request is built.
	 */
	String FuncName = "findMyHKAMID";
	WebServiceAsyncTask asyncTask;

	/**
	 * Keys and values are paired by index in the two arrays, so their order must match: email,
	 * surname, day, month. Status element 0 of the builder result decides whether the request text
	 * in element 1 is sent, and the method always returns true.
	 */
	private boolean callWebService(String email, String surname, String day, String month) {
		// <string email/> <string surname/><string day/><string month/>

		String[] arrKey = new String[] { "email", "surname", "day", "month" };
		String[] arrValue = new String[] { email, surname, day, month };
		try {
			showProgressDialog();
			soapClient = new SoapClient();

			Object[] obj_ret = soapClient.buildSoapRequestWithParams(getApplicationContext(), FuncName, arrKey, arrValue);
			int iRet = (Integer) obj_ret[0];
			String req_s = obj_ret[1].toString();
			if (iRet == 1) {
				// While a previous task is still RUNNING no new one starts, so only one request is
				// in flight.
				if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
					execAsyncTask(req_s);
				}
			} else {
				if (iRet == -1) {
					showErrorDialog(R.string._M0003);
				} else {
					showErrorDialog(R.string._M0003);
				}

				hideProgressDialog();
			}
		} catch (Exception exc) {
			showErrorDialog(R.string._M0001);
			hideProgressDialog();
		}
		return true;
	}

	private void execAsyncTask(String xml) {
		// An AsyncTask can execute only once, so each request gets a new task.
		asyncTask = new WebServiceAsyncTask();
		asyncTask.execute(xml);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_forgotpwd_find_hkamid);
		// setup runs only here, not in onResume, so the fields and boxes are filled once per
		// activity instance.
		setup();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setup() {
		setupVariables();
		setupItems();
		setupButtons();
	}

	/**
	 * Without extras the fields keep their defaults: null strings, zero day and month and
	 * ValidateType.None. Day and month are read only as a pair.
	 */
	public void setupVariables() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}

		if (extras.containsKey("email")) {
			email = extras.getString("email");
		}

		if (extras.containsKey("isFirstTimeLogin")) {
			isFirstTimeLogin = extras.getBoolean("isFirstTimeLogin");
		}

		if (extras.containsKey("surname")) {
			surname = extras.getString("surname");
		}

		if (extras.containsKey("selectedDay") && extras.containsKey("selectedMonth")) {
			selectedDay = extras.getInt("selectedDay");
			selectedMonth = extras.getInt("selectedMonth");
		}

		if (extras.containsKey("validatetype")) {
			validatetype = (ValidateType) extras.get("validatetype");
		}
	}

	/**
	 * Only the positive case shows a dialog; Ok returns to the validation screen with the entered
	 * values.
	 */
	public void showMsgDialog(boolean isPositive) {
		if (isPositive) {
			String msg = "Your HKAM ID has been sent to your own email.";
			String btnTxt = "Ok";
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					goBack2Validation();
				}
			};
			showAlertDialog(null, msg, null, null, btnTxt, okListener);
		}
	}

	public void setupButtons() {
		Button btn = (Button) findViewById(R.id.continueButton_1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = email_edtxt.getText().toString();
				surname = surname_edtxt.getText().toString();
				// The spinners' selected item ids are cast to int and sent as decimal strings, so
				// an id of 4 becomes "4".
				selectedDay = (int) day_spinner.getSelectedItemId();
				selectedMonth = (int) month_spinner.getSelectedItemId();
				invokeCallWebService(FellowForgotPasswordFindHKAMIDActivity.this, email, surname, selectedDay + "",
						selectedMonth + "");
			}
		});
		setBackButton();
	}

	public void setBackButton() {
		Button btn = (Button) findViewById(R.id.leftBarButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack2Validation();
			}
		});
	}

	/**
	 * The title depends on isFirstTimeLogin, so the same validation screen serves both the
	 * first-login and forgot-password paths.
	 */
	public void goBack2Validation() {
		Intent intent = new Intent(getApplicationContext(), FellowForgotPasswordValidationActivity.class);
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "Next");
		intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
		intent.putExtra("title", isFirstTimeLogin ? "First Time Login" : "Forgot Password");
		intent.putExtra("surname", surname);
		intent.putExtra("selectedDay", selectedDay);
		intent.putExtra("selectedMonth", selectedMonth);
		intent.putExtra("email", email);
		intent.putExtra("validatetype", validatetype);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		goBack2Validation();
	}

	/**
	 * Views are found here rather than in setupVariables, so setupVariables must run first for the
	 * boxes to show the extras' email and surname. The spinners are filled by id through
	 * AppUtils.fillBirthDateSpinners, given the month and day read from the extras.
	 */
	public void setupItems() {
		email_edtxt = (EditText) findViewById(R.id.enterEmaildtxt_1);
		surname_edtxt = (EditText) findViewById(R.id.enterSurnameEdtxt_1);
		AppUtils.disableCopyPaste(email_edtxt);
		AppUtils.disableCopyPaste(surname_edtxt);
		day_spinner = (Spinner) findViewById(R.id.enterBirthDay_1);
		month_spinner = (Spinner) findViewById(R.id.enterBirthMonth_1);

		email_edtxt.setText(email);
		surname_edtxt.setText(surname);
		AppUtils.fillBirthDateSpinners(R.id.enterBirthDay_1, R.id.enterBirthMonth_1, this, selectedMonth, selectedDay);
	}
}
