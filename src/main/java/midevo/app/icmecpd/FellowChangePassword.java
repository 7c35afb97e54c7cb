/*
 * Lets the user change their password. Each onResume runs setup, which finds the three fields,
 * blocks copy and paste on them, sets the SOAP function name and wires the finish button. On a
 * press, the entered texts are stored in fields through the static accessors and then checked by
 * validation. If they pass, callWebService builds a "changePassword" SOAP request with both
 * passwords hashed, and WebServiceAsyncTask sends it off the main thread. onPostExecute turns the
 * returned result code into a success dialog or an error message.
 */
package midevo.app.icmecpd;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.attendance.AppUtils;

import app.attendance.SoapXml;

import app.attendance.SoapClient;
import app.attendance.WebCallback;

public class FellowChangePassword extends BaseActivity implements WebCallback
{
	EditText old_password_edt;
	EditText new_password_edt;
	EditText confirm_pwd_edt;
	/**
	 * The registrant's regId as a string. It is sent as both userId and updateUserId.
	 */
	String hkamid;
	SoapClient soapClient;
	private String old_password;
	private String new_password;
	private String confirm_password;
	String loginname;
	String surname;
	/**
	 * Set in setupVariables. It names the SOAP operation when the request is built and again when
	 * SoapXml reads its result.
	 */
	String FuncName;
	WebServiceAsyncTask asyncTask;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs setup on each resume, so the views are found again and the listener is attached
		// again.
		setup();
	}
	public void setfinishButton()
	{
		Button btn = (Button)findViewById(R.id.rightBarButton);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View view)
			{
				setOldPassword(FellowChangePassword.this, old_password_edt.getText().toString());
				setNewPassword(FellowChangePassword.this, new_password_edt.getText().toString());
				setConfirmPassword(FellowChangePassword.this, confirm_pwd_edt.getText().toString());

				// validation shows its own error dialog, so a failed check simply returns.
				if(!validation(getOldPassword(FellowChangePassword.this),getNewPassword(FellowChangePassword.this),getConfirmPassword(FellowChangePassword.this)))
				{
					return;
				}

				hkamid = currentRegistrant().regId+"";
				invokeWebService(FellowChangePassword.this,hkamid,getOldPassword(FellowChangePassword.this),getNewPassword(FellowChangePassword.this),hkamid);
			}
		});
	}
	public boolean validation(String oldPwd,String newPwd,String conPwd)
	{
		String prompts = null;
		// Missing input is checked first, then the match between new and confirmation, then the
		// format. For example, three filled fields where the confirmation differs give "Passwords
		// are not the same."
		if(oldPwd==null||oldPwd==""||oldPwd.equals("")||newPwd==null||newPwd==""||newPwd.equals("")||conPwd==null||conPwd==""||conPwd.equals(""))
		{
			prompts = "Passwords should be provided.";
		}
		else
		{
			if(!conPwd.equals(newPwd))
			{
				prompts = "Passwords are not the same.";
			}
			else if(checkStringHasNumAndLetter(newPwd,false))
			{
				return true;
			}
			else
			{
				prompts = "Password is in invalid format.";
			}
		}

		showErrorDialog(prompts);
		return false;
	}
	public void showMsgDialog(boolean operation)
	{
		if(operation)
		{
			String dialogTitle = null;
			String dialogMessage = "You have successfully changed the password.";
			String btnOk = "Ok";
			String btnCancel = null;
			DialogInterface.OnClickListener btnOkClick = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pressing Ok after a successful change leaves the screen as if Back were
					// pressed.
					FellowChangePassword.this.onBackPressed();
				}
			};
			DialogInterface.OnClickListener btnCancelClick = null;
			showAlertDialog(dialogTitle,dialogMessage,btnCancel,btnCancelClick,btnOk,btnOkClick);
		}
	}
	public void setupItems()
	{
		setfinishButton();
	}
	public void setupVariables()
	{
		old_password_edt = (EditText)findViewById(R.id.enterChangePwdOriginal);
		new_password_edt = (EditText)findViewById(R.id.enterChangePwdNew);
		confirm_pwd_edt = (EditText)findViewById(R.id.enterChangePwdConfirm);

		FuncName = "changePassword";

		AppUtils.disableCopyPaste(old_password_edt);
		AppUtils.disableCopyPaste(new_password_edt);
		AppUtils.disableCopyPaste(confirm_pwd_edt);
	}
	private void setup()
	{
		setupVariables();
		setupItems();

	}
	private boolean callWebService(String userId,String oldPasswrod,String newPasswrod,String updateUserId)
	{

		int errMsg = 0;
		Toast.makeText(getApplicationContext(), userId+"", Toast.LENGTH_LONG).show();
		try
		{
			this.showProgressDialog();

			soapClient = new SoapClient();
			String[] paramNames = new String[]{ "userId", "oldPassword", "newPasswrod","updateUserId" };

			// Both passwords are passed through AppUtils.hashPassword before they are placed in
			// the request.
			String[] paramValues = new String[]{ userId, AppUtils.hashPassword(oldPasswrod), AppUtils.hashPassword(newPasswrod) , updateUserId};

			soapClient = new SoapClient();
			Object[] soapRequest = SoapClient.buildSoapRequestWithParams( getApplicationContext(), FuncName, paramNames, paramValues );
			// Element 0 is a status code and element 1 is the request content. Only code 1 sends
			// the request.
			int code = (int)soapRequest[0];
			String content = soapRequest[1].toString();
			if( code == 1 )
			{
				// A tap made while an earlier request is still running sends nothing new.
				if( this.asyncTask == null || this.asyncTask.getStatus() != AsyncTask.Status.RUNNING )
				{
					// Start only if no task is running
					execAsyncTask(content);
				}
			}
			else
			{
				errMsg = ( code == -1 ? R.string._M0003 : R.string._M0003 );
				showErrorDialog( errMsg );
				this.hideProgressDialog();
			}

		}
		catch( Exception ex )
		{
			showErrorDialog( R.string._M0001 );
		}

		// Always returns true. The outcome is reported only through dialogs.
		return true;

	}
	private void execAsyncTask(String url)
	{
		this.asyncTask = new WebServiceAsyncTask();
		this.asyncTask.execute(url);
	}
	public static String getOldPassword(FellowChangePassword currentActivity)
	{
		return currentActivity.old_password;
	}
	public static void setOldPassword(FellowChangePassword currentActivity, String old_password)
	{
		currentActivity.old_password = old_password;
	}
	public static String getNewPassword(FellowChangePassword currentActivity)
	{
		return currentActivity.new_password;
	}
	public static void setNewPassword(FellowChangePassword currentActivity, String new_password)
	{
		currentActivity.new_password = new_password;
	}
	public static String getConfirmPassword(FellowChangePassword currentActivity)
	{
		return currentActivity.confirm_password;
	}
	public static void setConfirmPassword(FellowChangePassword currentActivity, String confirm_password)
	{
		currentActivity.confirm_password = confirm_password;
	}
	public static void invokeWebService(FellowChangePassword currentActivity,String userId,String oldPassword,String newPassword,String updateUserId)
	{
		currentActivity.callWebService(userId,oldPassword,newPassword,updateUserId);
	}
	public class WebServiceAsyncTask extends AsyncTask<String, Integer, String>
	{
		private WebServiceAsyncTask()
		{
		}

		@Override
		public String doInBackground(String... params)
		{
			// Runs off the main thread and sends the prepared content through the soapClient that
			// callWebService stored.
			return soapClient.sendSoapRequest( params[0] );
		}

		@Override
		public void onPostExecute(String result)
		{

			hideProgressDialog();
			int msg = 0;
			// A positive code shows the success dialog and 0 shows nothing. Codes -1, -2 and -3
			// map to messages. Any other negative code leaves msg at 0, so no dialog appears.
			int res = SoapXml.resultCode(result,FuncName);
			if(res>0)
			{
				showMsgDialog(true);
				return;
			}

			switch (res)
			{
				case 0://nothing
					return;
				case -1:
					msg = R.string._M6030;
					break;
				case -2:
					msg = R.string._M6031;
					break;
				case -3:
					msg = R.string._M6032;
					break;
			}
			if(msg!=0)
			{
				showErrorDialog(msg);
			}




		}
	}
	private boolean checkStringHasNumAndLetter(String str,boolean onlyNumAndLetter)
	{
		boolean isok = true;
		if(onlyNumAndLetter)
		{
			isok &= str.matches("^([0-9]*[a-zA-Z+]+[a-zA-Z0-9]*)$");
		}
		else
		{
			isok &= str.matches(".*[0-9]+.*") && str.matches(".*[a-zA-Z]+.*");
		}

		// The 6 to 20 length bound applies in both modes, after the pattern checks.
		isok = isok&&(str.length()>=6&&str.length()<=20);

		return isok;
	}
}
