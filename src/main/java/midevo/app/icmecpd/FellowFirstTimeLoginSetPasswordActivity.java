/*
 * Collects a login name, email and password for a fellow's first-time login, checks them locally,
 * then sends them with the registrant data from an earlier step to the firstTimeLoginInStep2 SOAP
 * operation. Intent extras refill the fields on every resume. The finish button runs validation,
 * copies the typed values into fields and calls callWebService, which builds the request and hands
 * it to WebServiceAsyncTask. The task's result code picks a success dialog, which leads to the
 * login screen carrying the new password, or one of several error messages. The left button and
 * system back both return to the validation screen with the identity details passed along.
 */
package midevo.app.icmecpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.attendance.AppUtils;

import app.attendance.SoapXml;

import json.JsonConverter;

import model.FirstLoginStep1Result;

import app.attendance.WebCallback;
import app.attendance.SoapClient;

import midevo.app.icmecpd.FellowForgotPasswordValidateEmailActivity.ValidateType;

/**
 * Activity for fellows to set loginName, password
 */
public class FellowFirstTimeLoginSetPasswordActivity extends BaseActivity implements WebCallback {
	/**
	 * Read from the intent extras in setupVariables and passed back out by go2login and
	 * goBack2Validation, so the other screens can show the same values.
	 */
	String email, hkamid;
	EditText email_edt, password_edt, confirm_pwd_edt, loginName_edt;
	boolean isFirstTimeLogin = false;
	String surname, loginname;
	/**
	 * Registrant data from the earlier step, rebuilt from JSON; SoapXml.step2Params puts its
	 * contents into the request, and its loginName is overwritten when finish is pressed.
	 */
	FirstLoginStep1Result firLoginRegistrantObj;
	int selectedDay, selectedMonth;
	ValidateType validatetype = ValidateType.None;
	/**
	 * Set from the password box only after validation passes, then sent in the request and
	 * forwarded to the login screen on success.
	 */
	private String password;

	public static String getPassword(FellowFirstTimeLoginSetPasswordActivity ui) {
		return ui.password;
	}

	public static void setPassword(FellowFirstTimeLoginSetPasswordActivity ui, String password) {
		ui.password = password;
	}

	/**
	 * Static entry point used by the finish listener; it forwards to the private callWebService on
	 * the given instance.
	 */
	public static void invokeCallWebService(FellowFirstTimeLoginSetPasswordActivity ui, FirstLoginStep1Result obj,
			String loginName, String email, String password) {
		ui.callWebService(obj, loginName, email, password);
	}

	/**
	 * doInBackground runs off the UI thread and uses the soapClient that callWebService assigned
	 * before execute; onPostExecute runs on the UI thread.
	 */
	public class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		public String doInBackground(String... params) {
			return soapClient.sendSoapRequest(params[0]);
		}

		@Override
		public void onPostExecute(String result) {
			hideProgressDialog();
			// The result is decoded against FuncName; a code outside 1 to -5 shows no message, and
			// the progress dialog is still closed.
			int ret_cde = SoapXml.resultCode(result, FuncName);
			switch (ret_cde) {
			case 1:
				// register successfully
				showMsgDialog(true);
				break;
			case 0:
				showErrorDialog(R.string._M7009);
				break;
			case -1:
				showErrorDialog(R.string._M7011);
				break;
			case -2:
				showErrorDialog(R.string._M7012);
				break;
			case -3:
				showErrorDialog(R.string._M7013);
				break;
			case -4:
				showErrorDialog(R.string._M7014);
				break;
			case -5:
				showErrorDialog(R.string._M7015);
				break;
			}
		}
	};

	/**
	 * Shared by callWebService and the async task; FuncName is set in setupVariables, so setup
	 * must run before any request is built.
	 */
	SoapClient soapClient;
	String FuncName;
	WebServiceAsyncTask asyncTask;

	/**
	 * Builds the request body as XML text: the step-2 parameters from the registrant, then
	 * loginName, email and password, each passed through AppUtils.escapeXml so characters such as
	 * < or & cannot break the markup. The progress dialog opened here is closed on each failure
	 * path here and by onPostExecute once a request completes. The return value is always true.
	 */
	private boolean callWebService(FirstLoginStep1Result registrant, String loginName, String email, String password) {
		try {
			showProgressDialog();
			soapClient = new SoapClient();
			// <string loginName/><string email/> <string password/>
			String req_inner_xml = SoapXml.step2Params(registrant) + "<loginName>" + AppUtils.escapeXml(loginName) + "</loginName>";
			req_inner_xml += "<email>" + AppUtils.escapeXml(email) + "</email>";
			req_inner_xml += "<password>" + AppUtils.escapeXml(password) + "</password>";
			// Element 0 is a status code, where 1 means the request was built, and element 1 is
			// the request text; any other status shows the same message.
			Object[] obj_ret = soapClient.buildSoapRequest(getApplicationContext(), FuncName, req_inner_xml);
			int iRet = (Integer) obj_ret[0];
			String req_s = obj_ret[1].toString();
			if (iRet == 1) {
				// While a previous task is still RUNNING, no new task is started, so only one
				// request is in flight.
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
			// Any exception while building, including a failed cast of the status element, shows a
			// generic error and closes the progress dialog.
			showErrorDialog(R.string._M0001);
			hideProgressDialog();
		}
		return true;
	}

	/**
	 * An AsyncTask instance can execute only once, so each request gets a new task.
	 */
	private void execAsyncTask(String xml) {
		asyncTask = new WebServiceAsyncTask();
		asyncTask.execute(xml);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_first_time_login);
	}

	@Override
	public void onResume() {
		super.onResume();
		// setup runs on every resume, so views are looked up again, extras are reread and the
		// login name and email boxes are reset to the values held in the fields.
		setup();
	}

	private void setup() {
		setupVariables();
		setupItems();
	}

	/**
	 * Views and FuncName are set before the extras check. With no extras the method returns early
	 * and the fields keep their defaults: null strings, zero day and month, ValidateType.None and
	 * no registrant object. Each key is read only when present.
	 */
	public void setupVariables() {
		loginName_edt = (EditText) findViewById(R.id.enterloginName);
		email_edt = (EditText) findViewById(R.id.enterEmaildtxt_2);
		password_edt = (EditText) findViewById(R.id.titleEnterPassword_2_2);
		confirm_pwd_edt = (EditText) findViewById(R.id.titleEnterPassword_2_4);
		FuncName = "firstTimeLoginInStep2";
		AppUtils.disableCopyPaste(loginName_edt);
		AppUtils.disableCopyPaste(email_edt);
		AppUtils.disableCopyPaste(password_edt);
		AppUtils.disableCopyPaste(confirm_pwd_edt);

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

		// Day and month are read only as a pair; if either key is missing both keep their previous
		// values.
		if (extras.containsKey("selectedDay") && extras.containsKey("selectedMonth")) {
			selectedDay = extras.getInt("selectedDay");
			selectedMonth = extras.getInt("selectedMonth");
		}
		if (extras.containsKey("hkamid")) {
			hkamid = extras.getString("hkamid");
		}

		if (extras.containsKey("validatetype")) {
			validatetype = (ValidateType) extras.get("validatetype");
		}
		if (extras.containsKey("loginname")) {
			loginname = extras.getString("loginname");
		}
		// The registrant arrives as a JSON string and is turned back into a FirstLoginStep1Result;
		// the finish button writes into this object.
		if (extras.containsKey("firLoginRegistrantObj")) {
			String strFirLoginRegistrantObj = extras.getString("firLoginRegistrantObj");
			JsonConverter converter = new JsonConverter();
			firLoginRegistrantObj = converter.fromJson(FirstLoginStep1Result.class,
					strFirLoginRegistrantObj);
		}
	}

	public void go2login() {
		Intent intent = new Intent(getApplicationContext(), FellowLoginActivity.class);
		intent.putExtra("title", "Fellow Login");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("allowBack", false);
		intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
		intent.putExtra("hkamid", hkamid);
		// The password typed on this screen is passed on to the login screen, together with the
		// HKAM ID and first-login flag.
		intent.putExtra("password", password);
		startActivity(intent);
	}

	/**
	 * Only the positive case shows a dialog; false does nothing. Pressing Ok opens the login
	 * screen.
	 */
	public void showMsgDialog(boolean isPositive) {
		if (isPositive) {
			String msg = "You have successfully created the account.";
			String btnTxt = "Ok";
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					go2login();
				}
			};
			showAlertDialog(null, msg, null, null, btnTxt, okListener);
		}
	}

	/**
	 * LoginNamecheck selects the rule set. The login-name pattern takes optional leading digits,
	 * then one or more characters from letters or '+', then letters or digits, and the second
	 * match demands a real letter. For example "abc123" passes both ways, "123456" fails as a
	 * login name, "abcdef" fails as a password for lack of a digit, and "ab1" fails either way on
	 * length.
	 */
	private boolean checkStringHasNumAndLetter(String str, boolean LoginNamecheck) {
		// login names need a letter, passwords a digit and a letter; both 6 to 20 characters
		boolean ret = false;
		if (LoginNamecheck == true) {
			ret = str.matches("^([0-9]*[a-zA-Z+]+[a-zA-Z0-9]*)$");
			ret = ret && str.matches(".*[a-zA-Z]+.*");
		} else {// for password
			ret = str.matches(".*[0-9]+.*");
			ret = ret && str.matches(".*[a-zA-Z]+.*");
		}
		ret = ret && str.length() >= 6 && str.length() <= 20;
		return ret;
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown: login name format, both
	 * passwords present, passwords equal, password format. The password boxes are looked up afresh
	 * here and the email is not checked. Returns true without a dialog when all pass.
	 */
	public boolean validation() {
		String password = "";
		String confirm_pwd = "";
		String alertmsg = "";
		EditText password_edt = (EditText) findViewById(R.id.titleEnterPassword_2_2);
		EditText confirm_pwd_edt = (EditText) findViewById(R.id.titleEnterPassword_2_4);
		password = password_edt.getText().toString();
		confirm_pwd = confirm_pwd_edt.getText().toString();
		if (checkStringHasNumAndLetter(loginName_edt.getText().toString(), true) == false) {
			alertmsg = "Login name is in invalid format.";
		} else if ((password == null || password == "" || password.equals(""))
				|| (confirm_pwd == null || confirm_pwd == "" || confirm_pwd.equals(""))) {
			alertmsg = "Passwords should be provided.";
		} else if (password.equals(confirm_pwd) == false) {
			alertmsg = "Passwords are not the same.";
		} else if (checkStringHasNumAndLetter(password, false) == false) {
			alertmsg = "Password is in invalid format.";
		} else {
			return true;
		}
		showErrorDialog(alertmsg);
		return false;
	}

	public void setfinishButton() {
		Button btn = (Button) findViewById(R.id.rightBarButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!validation()) {
					return;
				}
				// Values are copied only after validation succeeds, so password and loginname
				// always hold what was submitted when go2login later forwards them.
				email = email_edt.getText().toString();
				setPassword(FellowFirstTimeLoginSetPasswordActivity.this,
						password_edt.getText().toString());
				// Requires firLoginRegistrantObj to have been filled from the extras.
				firLoginRegistrantObj.loginName = loginName_edt.getText().toString();
				loginname = loginName_edt.getText().toString();
				invokeCallWebService(FellowFirstTimeLoginSetPasswordActivity.this, firLoginRegistrantObj, loginname, email,
						getPassword(FellowFirstTimeLoginSetPasswordActivity.this));
			}
		});
	}

	/**
	 * Must follow setupVariables, which finds the views and loads loginname and email.
	 */
	public void setupItems() {
		loginName_edt.setText(loginname);
		email_edt.setText(email);
		setfinishButton();
		setRighButton();
	}

	/**
	 * Wires the left bar button to return to the validation screen.
	 */
	public void setRighButton() {
		Button btn = (Button) findViewById(R.id.leftBarButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack2Validation();
			}
		});
	}

	/**
	 * Sends surname, birth day and month, email, HKAM ID and validation type back so the
	 * validation screen can show what was entered; the title is always the first-time login one.
	 */
	public void goBack2Validation() {
		Intent intent = new Intent(getApplicationContext(), FellowForgotPasswordValidationActivity.class);
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "Next");
		intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
		intent.putExtra("title", "First Time Login");
		intent.putExtra("surname", surname);
		intent.putExtra("selectedDay", selectedDay);
		intent.putExtra("selectedMonth", selectedMonth);
		intent.putExtra("email", email);
		intent.putExtra("hkamid", hkamid);
		intent.putExtra("validatetype", validatetype);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// System back takes the same route as the left button instead of the default back
		// behaviour.
		goBack2Validation();
	}
}
