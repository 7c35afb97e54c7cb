/*
 * Collects an HKAM ID, surname and birth day and month, checks that they are filled in, and sends
 * them in one SOAP call. The isFirstTimeLogin extra picks the operation: resetPassword or
 * firstTimeLoginInStep1. setup runs on every onResume: it reads the views and intent extras,
 * chooses FuncName, and only then wires the buttons. The call runs in WebServiceAsyncTask. In the
 * reset flow its onPostExecute masks a returned email for the send-email screen. In the
 * first-login flow it passes the reply to handleFirstTimeLoginResponse, which parses a
 * FirstLoginStep1Result for the set-password screen. Error codes in either reply become error
 * dialogs.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.attendance.AppUtils;

import app.attendance.SoapXml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import json.JsonConverter;

import model.FirstLoginStep1Result;

import app.attendance.WebCallback;
import app.attendance.SoapClient;
import app.attendance.AccountXmlHandler;

public class FellowForgotPasswordValidationActivity extends BaseActivity implements WebCallback{
    /**
     * Read from the extras; it chooses both the SOAP operation in setupVariables and which branch
     * of onPostExecute handles the reply.
     */
    boolean isFirstTimeLogin = false;
    String hkamid;
    String surname;
    String email;
    /**
     * Spinner positions, either restored from extras or copied from the views by
     * setValue2Variables, and passed on to the find-ID screen.
     */
    int selectedDay;
    int selectedMonth;
    int attempt_times = 4;

    TextView findhkamid_txv;
    WebServiceAsyncTask asyncTask;
    Spinner spinner_day;
    Spinner spinner_month;
    EditText surname_edtxt;
    EditText hkamid_edtxt;
    /**
     * Replaced on each callWebService and read by the background task to send the request, so the
     * task uses the client built for the latest call.
     */
    SoapClient soapClient;

    @Override
    public void onResume() {
        super.onResume();
        setup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fellow_forgotpwd_validation);
    }

    /**
     * Forwards a first-login reply from onPostExecute, which runs on the UI thread, to the private
     * handler.
     */
    public static void relayFirstTimeLoginResponse(FellowForgotPasswordValidationActivity activity, String result) {
        activity.handleFirstTimeLoginResponse(result);
    }

    /**
     * Handles the raw response of firstTimeLoginInStep1. A numeric body is an error code; anything
     * else is parsed as XML into a FirstLoginStep1Result. A parse failure shows _M0001 and the user
     * stays here.
     */
    private void handleFirstTimeLoginResponse(String receivedStr)
    {
        int findtag = 0;
        // tagStart has no closing '>' so it matches the opening result tag whether or not it
        // carries attributes.
        String tagStart = "<" + FuncName + "Result";
        String tagEnd = "</" + FuncName + "Result>";

        // Only the result element is read, "<FuncNameResult></FuncNameResult>" when the reply has none
        receivedStr = SoapXml.resultDocument(receivedStr, FuncName);

        //Strip the attributes of the opening result tag for the XML parser
        int i = receivedStr.indexOf(tagStart);
        if ((i+1) < receivedStr.length()) {
            if (receivedStr.charAt(i+1) != '>') {
                // Scans from the '<' to the first '>' and keeps the tag name plus everything from
                // that '>', so '<XResult a="1">body' becomes '<XResult>body'. A tag without
                // attributes comes out unchanged, and any text before the tag is dropped.
                findtag = i;
                for (int j = i; j < (receivedStr.length()-1); j++) {
                    if (receivedStr.charAt(j) == '>') {
                        findtag = j;
                        break;
                    }
                }
                receivedStr = receivedStr.substring(i, i+tagStart.length())+receivedStr.substring(findtag);
            }
        }

        // Drops everything after the closing result tag; the string begins with the opening tag,
        // as the offset step below assumes.
        i = receivedStr.indexOf(tagEnd);
        String resultStr = receivedStr.substring(0, i+tagEnd.length());

        //Check whether the server returned an error code
        int offset = ("<"+FuncName+"Result>").length();
        String flag = resultStr.substring(offset+1, offset+2);	//skip '-'
        if (flag.matches("\\d+(?:\\.\\d+)?")) {
            resultStr = flag;
        }

        // resultStr is numeric only when flag replaced it, so negating restores the sign. Codes
        // other than 1 to 3 show no dialog and leave the user on this screen.
        if (resultStr.matches("\\d+(?:\\.\\d+)?")) {
            int errorCode = (-1) * Integer.parseInt(resultStr);

            switch (errorCode) {
                case -1:
                    showErrorDialog(R.string._M7007);
                    break;
                case -2:
                    showErrorDialog(R.string._M7008);
                    break;
                case -3:
                    showErrorDialog("This account has been locked.");
                    break;
                default:
                    break;
            }
        } else {
            //Parse a string to FirstLoginRegistrant Obj
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp;
            try {
                sp = spf.newSAXParser();

                // The handler fills resultCode and payload while parsing; its text buffer and
                // collecting flag are reset before each parse.
                AccountXmlHandler handler = new AccountXmlHandler(0);
                handler.text = "";
                handler.collecting = Boolean.FALSE;
                InputStream is;
                is = new ByteArrayInputStream(resultStr.getBytes("UTF-8"));
                sp.parse(is, handler);
                final int resultCode = handler.resultCode;
                // A positive resultCode means payload holds a FirstLoginStep1Result. go2FirstLogin
                // runs inside this try, so a failed cast or a non-numeric birth day or month there
                // also ends in _M0001.
                if (resultCode > 0) //SUCCESS
                {
                    go2FirstLogin((FirstLoginStep1Result) handler.payload);
                } else
                {
                    // -1 and -2 share _M1003; zero and any unlisted code show nothing.
                    switch(resultCode)
                    {
                        case -1:
                            showErrorDialog(R.string._M1003);
                            break;
                        case -2:
                            showErrorDialog(R.string._M1003);
                            break;
                        case -3:
                            showErrorDialog(R.string._M1005);
                            break;
                        case -4:
                            showErrorDialog(R.string._M1006);
                            break;
                        default: break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(R.string._M0001);
            }
        }
    }

    private void setup()
    {
        // The spinners are filled before setupVariables selects positions from the extras in them.
        AppUtils.fillBirthDateSpinners(R.id.enterBirthDay, R.id.enterBirthMonth, this,0,0);
        setupVariables();
        setButtons();
    }
    public String getEncryptEmail(String email) {
        int at = 0;
        String encryptEmail = "";


        for(int i=0;i<email.length();i++){
            if (at ==0 && email.charAt(i) =='@')
                at = 1;
            if (at != 0) {
                encryptEmail = encryptEmail + email.charAt(i);
            } else {
                encryptEmail = encryptEmail + "*";
            }
        }
        return encryptEmail;
    }

    /**
     * Passes the typed hkamid, but takes the surname, birth day and month, login name and email
     * from the server's result. It also passes the whole result as JSON. Integer.parseInt throws
     * on a non-numeric birthDay or birthMonth.
     */
    public void go2FirstLogin(FirstLoginStep1Result result) {
        Intent _intent = new Intent(getApplicationContext(), FellowFirstTimeLoginSetPasswordActivity.class);

        _intent.putExtra("leftButtonTitle", "Back");
        _intent.putExtra("rightButtonTitle", "Finish");
        _intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
        _intent.putExtra("title", "First Time Login");
        _intent.putExtra("hkamid", hkamid);
        _intent.putExtra("surname", result.surname);
        _intent.putExtra("selectedDay", Integer.parseInt(result.birthDay));
        _intent.putExtra("selectedMonth", Integer.parseInt(result.birthMonth));
        _intent.putExtra("loginname", result.loginName);
        _intent.putExtra("email", result.contactEmail);
        _intent.putExtra("validatetype", validatetype);

        JsonConverter converter = new JsonConverter();
        _intent.putExtra("firLoginRegistrantObj", converter
                .toJson(result));
        startActivity(_intent);
    }

    String	FuncName;
    /**
     * Shows the progress dialog before building the request. Every failure path here hides it,
     * while a started task hides it in onPostExecute. day and month arrive as spinner item ids in
     * decimal, and the result is always true.
     */
    private boolean callWebService(String hkamid, String surname,String day,String month) {
        showProgressDialog();
        //Build SOAP request
        String[] fieldsName = {"hkamId", "surname","day","month"};
        String[] fieldsValue = {hkamid, surname,day,month};
        try {
            soapClient = new SoapClient();
            Object[] requestResult = SoapClient.buildSoapRequestWithParams(getApplicationContext(), FuncName, fieldsName, fieldsValue);
            // requestResult holds a status and the request text; status 1 means the request was
            // built and can be sent.
            int request = (Integer) requestResult[0];
            String soapRequest = requestResult[1].toString();

            //Once the request is successfully built then send the request
            if (request == 1)
            {
                // A new task starts only when none is running, so a click during a running call
                // sends nothing.
                if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                    execAsyncTask(soapRequest);
                }
            } else {

                int errResId;
                // Any status other than 1 maps to _M0003.
                if (request == -1)
                    errResId = R.string._M0003;
                else
                    errResId = R.string._M0003;

                showErrorDialog(errResId);
                hideProgressDialog();
            }
        } catch (Exception e)
        {
            // Any exception while building, including a status that is not an Integer, shows
            // _M0001.
            showErrorDialog(R.string._M0001);
            hideProgressDialog();
        }

        return true;
    }

    private void execAsyncTask(String soapRequest)
    {
        asyncTask = new WebServiceAsyncTask();
        asyncTask.execute(soapRequest);
    }

    /**
     * Runs the SOAP call off the UI thread through soapClient and hands the raw response string to
     * onPostExecute on the UI thread. As an inner class it refers to this activity.
     */
    public class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {

            // Runs on a background thread; params[0] is the SOAP request text built in
            // callWebService.
            return soapClient.sendSoapRequest(params[0]);
        }

        @Override
        public void onPostExecute(String result) {

            // Hidden first so the dialog closes on every branch below.
            hideProgressDialog();

            if (!isFirstTimeLogin)
            {
                // In the reset flow, reply content holding an '@' is taken as the account's email,
                // and anything else is read as a status code by SoapXml.resultCode.
                String tmpStr = SoapXml.resultContent(result,FuncName);
                if (!tmpStr.contains("@")) {
                    int error_code = SoapXml.resultCode(result,FuncName);
                    // -99 and 0 get their own messages, as do -1 to -3; any other code shows
                    // nothing.
                    switch (error_code) {
                        case -99:
                            showErrorDialog(R.string._M0001);
                            break;
                        case 0:
                            showErrorDialog(R.string._M7009);
                            break;
                        case -3:
                            showErrorDialog("This account has been locked.");
                            break;
                        case -2:
                            showErrorDialog(R.string._M7008);
                            break;
                        case -1:
                            showErrorDialog(R.string._M7007);
                            break;
                        default:break;
                    }
                } else {
                    //procedure to display the security email.
                    go2forgotPasswordSendEmail(tmpStr);
                }
            } else {
                relayFirstTimeLoginResponse(FellowForgotPasswordValidationActivity.this, result);
            }
        }

    }



    /**
     * Carries the values last copied by setValue2Variables and the flow flags to the find-ID
     * screen.
     */
    public void go2HKAMID() {
        Intent _intent = new Intent(getApplicationContext(), FellowForgotPasswordFindHKAMIDActivity.class);

        _intent.putExtra("leftButtonTitle", "Back");
        _intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
        _intent.putExtra("title", "Find My HKAM ID");
        _intent.putExtra("surname", this.surname);
        _intent.putExtra("selectedDay", this.selectedDay);
        _intent.putExtra("selectedMonth",  this.selectedMonth);
        _intent.putExtra("email",  this.email);
        _intent.putExtra("validatetype",  validatetype);


        startActivity(_intent);
    }
    /**
     * Passes the reply content through getEncryptEmail, and sets allowBack to false.
     */
    public void go2forgotPasswordSendEmail(String securityAtr) {
        Intent _intent = new Intent(getApplicationContext(), FellowForgotPasswordSendEmailActivity.class);

        _intent.putExtra("title", "Forgot Password");
        _intent.putExtra("succ_email", getEncryptEmail(securityAtr));
        _intent.putExtra("allowBack", false);
        startActivity(_intent);
    }
    public void go2validateEmail() {
        Intent _intent = new Intent(getApplicationContext(), FellowForgotPasswordValidateEmailActivity.class);

        _intent.putExtra("title", "Forgot Password");

        _intent.putExtra("leftButtonTitle", "Back");
        _intent.putExtra("rightButtonTitle", "Next");
        _intent.putExtra("allowBack", false);
        startActivity(_intent);
    }

    @Override
    public void onBackPressed() {

        // Starts the validate-email screen instead of calling super, so the back key does not
        // finish this activity.
        go2validateEmail();
        return;
    }
    /**
     * Defaults to None and is replaced from the extras. A null extra is possible, which
     * setupVariables checks before switching on it.
     */
    FellowForgotPasswordValidateEmailActivity.ValidateType validatetype = FellowForgotPasswordValidateEmailActivity.ValidateType.None;
    public void setButtons() {


        Button	rightBtn = (Button) findViewById(R.id.rightBarButton);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The typed values are copied into the fields first, because validation reads
                // hkamid and surname from them.
                setValue2Variables();
                validation();
            }
        });

        Button	leftBtn = (Button) findViewById(R.id.leftBarButton);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                go2validateEmail();
            }
        });
        setFindMyHKAMID_btn();
    }

    public void setFindMyHKAMID_btn() {

        TextView findMyLoginID_btn = (TextView) findViewById(R.id.linkToFindID);
        findMyLoginID_btn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);


        findMyLoginID_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setValue2Variables();
                go2HKAMID();
            }
        });
    }
    /**
     * Stores spinner positions, while validation and the request read the spinners' item ids
     * directly.
     */
    public void setValue2Variables() {
        surname = surname_edtxt.getText().toString();
        hkamid = hkamid_edtxt.getText().toString();
        selectedDay = spinner_day.getSelectedItemPosition();
        selectedMonth = spinner_month.getSelectedItemPosition();
    }
    public void setupVariables() {

        //Get the id's of components
        surname_edtxt = (EditText) this.findViewById(R.id.enterSurnameEdtxt);
        hkamid_edtxt = (EditText) this.findViewById(R.id.enterHKAMIDEdtxt);
        spinner_day = (Spinner) this.findViewById(R.id.enterBirthDay);
        spinner_month = (Spinner) this.findViewById(R.id.enterBirthMonth);
        findhkamid_txv = (TextView)findViewById(R.id.linkToFindID);

        AppUtils.disableCopyPaste(surname_edtxt);
        AppUtils.disableCopyPaste(hkamid_edtxt);

        //Load the passed values if any
        Bundle extras = getIntent().getExtras();
        // Without extras it returns here, so isFirstTimeLogin, validatetype and FuncName keep
        // their current values.
        if (extras == null) return;

        if (extras.containsKey("email")) {
            email = extras.getString("email");
        }

        if (extras.containsKey("hkamid")) {
            hkamid = extras.getString("hkamid");
            hkamid_edtxt.setText(hkamid);
        }

        // Both keys must be present; the positions are applied to spinners filled earlier in
        // setup.
        if (extras.containsKey("selectedDay") && extras.containsKey("selectedMonth")) {
            selectedDay = extras.getInt("selectedDay");
            selectedMonth = extras.getInt("selectedMonth");
            spinner_day.setSelection(selectedDay);
            spinner_month.setSelection(selectedMonth);
        }

        if (extras.containsKey("isFirstTimeLogin")) {
            isFirstTimeLogin = extras.getBoolean("isFirstTimeLogin");
        }
        if (extras.containsKey("validatetype")) {
            validatetype = (FellowForgotPasswordValidateEmailActivity.ValidateType)extras.get("validatetype");
        }

        //Fellow first time login
        if (isFirstTimeLogin)
        {
            TextView title_label = (TextView) findViewById(R.id.titleEnterHKAMID_hint);
            title_label.setText("The iCMECPD account is not activated. Please provide your HKAM ID, Surname and Date of Birth. Please note that if you enter incorrectly more than 4 times, your account will be temporarily locked.");
            // The operation name also builds the result tag names that the reply handlers look
            // for.
            FuncName = "firstTimeLoginInStep1";
        }

        else{FuncName = "resetPassword";
        }

        if (extras.containsKey("surname")) {
            surname = extras.getString("surname");
            surname_edtxt.setText(surname);

        }
        if (validatetype != null)
        {
            switch (validatetype) {
                // For the Hkamid type the ID field is locked to the passed value and the find-ID
                // link is hidden.
                case Hkamid:
                    hkamid_edtxt.setEnabled(false);
                    hkamid_edtxt.setText(hkamid);
                    findhkamid_txv.setVisibility(View.INVISIBLE);
                    break;
                default: break;
            }
        }
    }
    /**
     * Checks the ID, then the surname, then the date; the first empty one sets the message and no
     * call is made. An item id of 0 in either spinner counts as no date chosen.
     */
    public synchronized void validation() {
        String title = "";
        if (hkamid==""||hkamid==null||hkamid.equals("")||hkamid.length()<=0){
            title = "Please enter your HKAM ID.";
        } else if (surname==""||surname==null||surname.length()<=0){
            title = "Please enter your surname.";
        } else if (spinner_day.getSelectedItemId() == 0 || spinner_month.getSelectedItemId() == 0){
            title = "Please enter your date of birth.";
        }



        if (title != "") {
            showErrorDialog(title);

        } else {
            // Sends the spinner item ids as strings, not the stored positions.
            callWebService(hkamid, surname, ""+spinner_day.getSelectedItemId(), ""+spinner_month.getSelectedItemId());

        }


    }
}
