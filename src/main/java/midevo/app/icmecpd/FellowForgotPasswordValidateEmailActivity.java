/*
 * Implements a screen where a fellow chooses to identify by email or by HKAM ID, types the value,
 * and submits it to a SOAP service that checks first-time-login status. The current choice lives
 * in validatetype, which the radio and focus listeners write and which validation, callWebService,
 * the async task's result handler and go2next all read. setupEditText runs from onResume, so the
 * field references exist before the right bar button can call validation. A positive status from
 * the service opens the next validation screen. A non-positive status shows an error message
 * chosen by the type.
 */
package midevo.app.icmecpd;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import app.attendance.AppUtils;

import app.attendance.SoapClient;
import app.attendance.WebCallback;

import app.attendance.SoapXml;

import java.util.Date;

public class FellowForgotPasswordValidateEmailActivity extends BaseActivity implements WebCallback {

    /**
     * Starts as None. While it stays None, validation and callWebService return without doing
     * anything. A submit before any radio click or field focus therefore has no effect, even
     * though the email radio is shown checked.
     */
    private ValidateType validatetype = ValidateType.None;
    public enum ValidateType {
        None, Email, Hkamid
    }

    /**
     * Kept after launch so callWebService can check whether a previous request is still RUNNING
     * before it starts another.
     */
    WebServiceAsyncTask asyncTask;
    SoapClient soapClient;
    /**
     * Holds the SOAP function name of the last request so that onPostExecute parses the response
     * with the same name.
     */
    String FuncName;
    RadioButton radio_email;
    RadioButton radio_hkamid;

    /**
     * Set in onPostExecute from the status before go2next reads it for the extras and the title.
     */
    boolean isFirstTimeLogin = false;
    /**
     * email and hkamid hold the last submitted values. clearText resets the one for the other type
     * to "" when a field gains focus.
     */
    String email;
    String hkamid;
    String surname;
    Date dateOfBirth;
    EditText email_edtxt;
    EditText hkamid_edtxt;

    Button btnLeftBarButton;
    Button btnRightBarButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; views and listeners are bound in setupEditText on each
        // resume.
        setContentView(AppResources.layout.activity_fellow_forgotpwd_validate_email);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so views are looked up again, the email radio is reselected and
        // listeners are re-registered. A chosen HKAM ID type follows the radio back to Email.
        setupEditText();
    }

    @Override
    public void setActionBar() {
        super.setActionBar();

        btnLeftBarButton = (Button) findViewById(AppResources.id.leftBarButton);
        btnRightBarButton = (Button) findViewById(AppResources.id.rightBarButton);

        // The right button submits the entered value; the left one returns to the login screen.
        btnRightBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                validation();
            }

        });

        btnLeftBarButton.setOnClickListener((view) -> go2login());
    }

    public ValidateType getValidatetype() {
        return this.validatetype;
    }

    public synchronized void setValidatetype(final ValidateType validateType) {
        this.validatetype = validateType;
    }

    /**
     * Copies the text of the field for the current type into email or hkamid and rejects an empty
     * value. Otherwise it hands the value on to the web call. Example: type Hkamid with an empty
     * field makes checktext false, so the "Please enter your HKAM ID." dialog shows and no request
     * is built.
     */
    public synchronized void validation() {
        String currText;

        switch (getValidatetype()) {
            case Email:
                currText = email = email_edtxt.getText().toString();
                if (!checktext(currText))
                    return;
                break;
            case Hkamid:
                hkamid = hkamid_edtxt.getText().toString();
                if (!checktext(currText = hkamid))
                    return;
                break;
            default:
                return;
        }
        toNext(currText);
    }

    /**
     * Only length is tested, so any non-empty text passes with no format check. The error text
     * depends on the current type.
     */
    private boolean checktext(String text) {
        if (text.length() <= 0) {
            showErrorDialog();
            return false;
        }
        return true;
    }

    private void setupEditText() {
        email_edtxt = (EditText) findViewById(AppResources.id.enterEmailEdtxt);
        hkamid_edtxt = (EditText) findViewById(AppResources.id.enterHkamidEdtxt);
        AppUtils.disableCopyPaste(email_edtxt);
        AppUtils.disableCopyPaste(hkamid_edtxt);

        radio_email = findViewById(AppResources.id.radio_email);
        radio_hkamid = findViewById(AppResources.id.radio_hkamid);
        radio_email.setChecked(true);
        radio_hkamid.setChecked(false);
        email_edtxt.setVisibility(View.VISIBLE);
        hkamid_edtxt.setVisibility(View.GONE);
        // Only Hkamid is reset, so None stays None and Email stays Email, which keeps the type
        // consistent with the email radio forced on above.
        if (getValidatetype() == ValidateType.Hkamid)
            setValidatetype(ValidateType.Email);

        // The radio listeners keep the radio state, the field visibility and the type in step, but
        // they leave both fields' text as it is.
        radio_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FellowForgotPasswordValidateEmailActivity.this.setValidatetype(ValidateType.Email);
                email_edtxt.setVisibility(View.VISIBLE);
                hkamid_edtxt.setVisibility(View.GONE);
                radio_email.setChecked(true);
                radio_hkamid.setChecked(false);
            }
        });

        radio_hkamid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FellowForgotPasswordValidateEmailActivity.this.setValidatetype(ValidateType.Hkamid);
                email_edtxt.setVisibility(View.GONE);
                hkamid_edtxt.setVisibility(View.VISIBLE);
                radio_email.setChecked(false);
                radio_hkamid.setChecked(true);
            }
        });

        // Gaining focus makes this field's type current and empties the other field and its stored
        // value through clearTextOf.
        email_edtxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    FellowForgotPasswordValidateEmailActivity.this.setValidatetype(ValidateType.Email);
                    clearTextOf(FellowForgotPasswordValidateEmailActivity.this, ValidateType.Email);
                }
            }
        });

        hkamid_edtxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    FellowForgotPasswordValidateEmailActivity.this.setValidatetype(ValidateType.Hkamid);
                    clearTextOf(FellowForgotPasswordValidateEmailActivity.this, ValidateType.Hkamid);
                }
            }
        });
    }

    // Clears the field of the other validation type.
    private synchronized void clearText(final ValidateType clearType) {
        // None leaves both fields and both stored values unchanged.
        switch (clearType) {
            case Email:
                hkamid_edtxt.getText().clear();
                hkamid = "";
                break;
            case Hkamid:
                email_edtxt.getText().clear();
                email = "";
                break;
            case None:
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    private synchronized void changeColorText(final ValidateType changeColorType) {
        switch (changeColorType) {
            case Email:
                email_edtxt.setTextColor(Color.BLACK);
                hkamid_edtxt.setTextColor(Color.LTGRAY);
                break;
            case Hkamid:
                hkamid_edtxt.setTextColor(Color.BLACK);
                email_edtxt.setTextColor(Color.LTGRAY);
                break;
            case None:
                break;
        }
    }

    private void toNext(String s) {
        callWebService(s);
    }

    /**
     * Picks the SOAP function and parameter name by type, stores the name in the field, shows
     * progress, and then builds the request. It returns false only for None; every other path
     * returns true, including the error paths.
     */
    private boolean callWebService(String s) {
        String FuncName;
        String[] paramNames;
        String[] paramValues;

        if (getValidatetype().equals(ValidateType.Email) ) {
            FuncName = "checkFirstTimeLoginStatus";
            paramNames = new String[]{"email"};
            paramValues = new String[]{email};
        } else if (getValidatetype().equals(ValidateType.Hkamid)) {
            FuncName = "checkFirstTimeLoginStatusByHkamId";
            paramNames = new String[]{"HkamId"};
            paramValues = new String[]{hkamid};
        } else {
            return false;
        }

        this.FuncName = FuncName;
        showProgressDialog();

        soapClient = new SoapClient();
        try {
            Object[] result = SoapClient.buildSoapRequestWithParams(getApplicationContext(), FuncName, paramNames, paramValues);
            // Only a record count of exactly 1 leads to a network call. Any other count shows the
            // same error message and hides the progress dialog.
            int totalRecord = (int) result[0];
            String soapRequest = result[1].toString();

            if (totalRecord == 1) {
                // If a task is still running, no new one starts. The progress dialog shown above
                // then stays up until that task's onPostExecute hides it.
                if (asyncTask == null || (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    this.execAsyncTask(soapRequest);
                }
            } else {
                if (totalRecord == -1) {
                    showErrorDialog(AppResources.string._M0003);
                } else {
                    showErrorDialog(AppResources.string._M0003);
                }
                hideProgressDialog();
            }
        } catch (Exception e) {
            showErrorDialog(AppResources.string._M0001);
            hideProgressDialog();
        }
        return true;
    }

    private void execAsyncTask(String soapRequest) {
        asyncTask = new WebServiceAsyncTask();
        asyncTask.execute(soapRequest);
    }

    /**
     * doInBackground sends the request on a worker thread through the activity's soapClient.
     * onPostExecute then handles the reply on the UI thread.
     */
    public class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... args) {
            return soapClient.sendSoapRequest(args[0]);
        }

        @Override
        public void onPostExecute(String response) {
            hideProgressDialog();
            int status = SoapXml.resultCode(response, FuncName);

            // Any positive status opens the next screen. Status 2 marks a first-time login, so
            // status 2 gives the title "First Time Login" and status 1 gives "Forgot Password".
            if (status > 0) {
                isFirstTimeLogin = (status == 2);
                go2nextOf(FellowForgotPasswordValidateEmailActivity.this, status);
            } else {
                // The message set is chosen by the type when the reply arrives, because the
                // listeners can still change the type while the request runs. Email maps -1, -2
                // and -3; HKAM ID maps -1 and -2. Other non-positive codes show nothing.
                if (getValidateTypeOf(FellowForgotPasswordValidateEmailActivity.this).equals(ValidateType.Email)) {
                    switch (status) {
                        case  -1: {
                            showErrorDialog(AppResources.string._M7001);
                            break;
                        }
                        case  -2: {
                            showErrorDialog(AppResources.string._M7002);
                            break;
                        }
                        case -3: {
                            showErrorDialog(AppResources.string._M7003);
                            break;
                        }
                    }
                } else if (getValidateTypeOf(FellowForgotPasswordValidateEmailActivity.this).equals(ValidateType.Hkamid)) {
                    switch (status) {
                        case  -1: {
                            showErrorDialog(AppResources.string._M7004);
                            break;
                        }
                        case  -2: {
                            showErrorDialog(AppResources.string._M7016);
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * These static helpers forward to the instance methods and are called from the listeners and
     * the task inside this class.
     */
    public static ValidateType getValidateTypeOf(FellowForgotPasswordValidateEmailActivity c) {
        return c.getValidatetype();
    }

    public static void go2nextOf(FellowForgotPasswordValidateEmailActivity c, int status) {
        c.go2next(status);
    }

    public static void clearTextOf(FellowForgotPasswordValidateEmailActivity c, final ValidateType clearType) {
        c.clearText(clearType);
    }

    private void go2next(int status) {
        Intent intent;
        // Both stored identifiers go to the next screen along with the type, so it can tell which
        // one was checked. The enum travels as a Serializable extra.
        intent = new Intent(getApplicationContext(), FellowForgotPasswordValidationActivity.class);

        intent.putExtra("leftButtonTitle", "Back");
        intent.putExtra("rightButtonTitle", "Next");
        intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
        intent.putExtra("email", email);
        intent.putExtra("hkamid", hkamid);
        intent.putExtra("validatetype",validatetype);
        intent.putExtra("title", (isFirstTimeLogin ? "First Time Login" : "Forgot Password"));

        startActivity(intent);
    }

    public void go2login() {
        Intent intent;
        // Opens the login screen with allowBack set to false. This activity is not finished here.
        intent = new Intent(getApplicationContext(), FellowLoginActivity.class);
        intent.putExtra("title", "Fellow Login");
        intent.putExtra("leftButtonTitle", "Back");
        intent.putExtra("allowBack", false);
        startActivity(intent);
    }

    /**
     * Only Email and Hkamid show a dialog. Each dialog's OK button dismisses it and clears the
     * myAlertDialog reference inherited from the base class.
     */
    public void showErrorDialog() {
        switch (getValidatetype()) {
            case Email:
                showAlertDialog(null, "Invalid email.", null, null, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myAlertDialog = null;
                    }
                });
                break;
            case Hkamid:
                showAlertDialog(null, "Please enter your HKAM ID.", null, null, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myAlertDialog = null;
                    }
                });
            case None:
                break;
        }
    }
}
