/*
 * Signs an organiser in through a SOAP call and, on success, stores the account and opens the
 * organiser content screen. btnLogin_Click shows the progress dialog and calls Login, which checks
 * the two fields, hashes the password, builds the request and hands it to WebServiceAsyncTask. The
 * task sends it off the UI thread with the soapClient that Login just created, then passes the
 * reply to handleResponse on the UI thread. handleResponse parses it with AccountXmlHandler, saves
 * the user, rebuilds tb_attendance when ensureVersionTable returns true, and clears the task as it
 * opens the next screen.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attendance.AppUtils;

import app.attendance.SoapXml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import obj.AutoResizeTextView;

import json.JsonConverter;

import model.UserAccount;

import app.attendance.AccountXmlHandler;
import app.attendance.EventDbHelper;
import app.attendance.SoapClient;

public class OrganizerLoginActivity extends BaseActivity {

    /**
     * Each Login call creates a new client, which the async task reads later, so it is set before
     * execAsyncTask runs.
     */
    SoapClient soapClient;
    /**
     * Operation name used both to build the request and to pick the result part out of the reply.
     */
    String FuncName = "OrganizerLogin";
    /**
     * Flag marking a login task; onPostExecute passes a result to handleResponse only when the
     * task carries this flag.
     */
    private int LOGIN = 1;
    //static fields
    public static String strName;

    OrganizerLoginActivity.WebServiceAsyncTask asyncTask;

    /**
     * Runs on the UI thread from onPostExecute. Any exception while parsing, saving or rebuilding
     * ends in the general message with the dialog hidden.
     */
    private void handleResponse(final String _result) {

        String strResult = "";
        SAXParserFactory spf = null;

        spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);

        SAXParser sp = null;
        try {

            sp = spf.newSAXParser();

            AccountXmlHandler handler = new AccountXmlHandler(2);

            handler.text = "";
            handler.collecting = Boolean.FALSE;

            // Extracts the part of the reply for FuncName, and its UTF-8 bytes are what the SAX
            // parser reads.
            strResult = SoapXml.resultDocument(_result, FuncName);
            byte[] xmlDataBytes = strResult.getBytes("UTF-8");

            sp.parse(new ByteArrayInputStream(xmlDataBytes), handler);

            int resultCode = handler.resultCode;

            // A positive code is success; -1 to -4 each map to their own message, any other code
            // (an empty reply gives 0) to the general one.
            if (resultCode > 0) {

                SharedPreferences.Editor editor = myPreferencesEditor();
                // The payload is cast to UserAccount and stored as JSON under "User"; commit
                // writes it before the method goes on.
                editor.putString("User", new JsonConverter().toJson((UserAccount)handler.payload));

                editor.putBoolean("IsSSOLogin", false);
                editor.commit();

                //rebuilt attend table

                EventDbHelper eventDbHelper = new EventDbHelper(getApplicationContext());
                // The boolean result decides whether tb_attendance is dropped and recreated, and
                // it is passed to the next screen as hv_refresh_table.
                boolean needToRefreshTable = eventDbHelper.ensureVersionTable();

                SQLiteDatabase db = eventDbHelper.getWritableDatabase();
                if (needToRefreshTable == true)
                {
                    // Dropping first lets CREATE TABLE run whether or not the table exists; any
                    // stored attendance rows are lost.
                    db.execSQL("DROP TABLE IF EXISTS tb_attendance;");
                    String sql = "CREATE TABLE tb_attendance (" +
                            "attend_id INT NOT NULL," +
                            "section_id INT NOT NULL," +
                            "college_id INT NOT NULL," +
                            "reg_id INT NOT NULL," +
                            "attend_date DATETIME NOT NULL," +
                            "attend_status INT NOT NULL," +
                            "submit_status INT NOT NULL," +
                            "created_date DATETIME NOT NULL," +
                            "event_role NVARCHAR(20)," +
                            "remark nvarchar(1000)" +
                            " );";
                    db.execSQL(sql);
                }
                db.close();

                // go to next page
                Intent intent = new Intent(getApplicationContext(), OrganizerContentActivity.class);
                // Clearing the task removes the login screen, so back cannot return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", "");
                intent.putExtra("leftButtonTitle", "");
                intent.putExtra("allowBack", false);
                intent.putExtra("showAppTitle", true);
                intent.putExtra("hv_refresh_table", needToRefreshTable);

                startActivity(intent);

            } else if (resultCode == -1) {
                hideProgressDialog();
                showErrorDialog(R.string._M1003);

            } else if (resultCode == -2) {
                hideProgressDialog();
                showErrorDialog(R.string._M1004);

            } else if (resultCode == -3) {
                hideProgressDialog();
                showErrorDialog(R.string._M1005);

            } else if (resultCode == -4) {
                hideProgressDialog();
                showErrorDialog(R.string._M1006);

            } else {
                hideProgressDialog();
                showErrorDialog(R.string._M0001);
            }

        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
            showErrorDialog(R.string._M0001);
        }
    }

    /**
     * Reads and trims both fields, and empty input shows _M1001. Otherwise the request is built on
     * the UI thread, and only the sending happens in the background.
     */
    private void Login() {


        try {

            EditText txtLoginInfo = findViewById(R.id.editTextLoginInfo);
            EditText txtPwd = findViewById(R.id.editTextPassword);

            String _loginInfo = txtLoginInfo.getText().toString().trim();
            String _password = txtPwd.getText().toString().trim();

            //check parameter value is not empty
            if (_loginInfo.isEmpty() || _password.isEmpty()) {
                hideProgressDialog();
                showErrorDialog(R.string._M1001);
            } else {

                String[] parameters = new String[]{"login_info", "password", "checkCode"};
                // The password is hashed before sending, and checkCode is fixed to "DEV".
                String[] values = new String[]{_loginInfo, AppUtils.hashPassword(_password), "DEV"};

                //call login web service
                soapClient = new SoapClient();

                Object[] requestWebSvc = SoapClient.buildSoapRequestWithParams(getApplicationContext(),
                        FuncName,
                        parameters,
                        values);

                // Element 0 is a status code and element 1 is the request body. Status 1 goes on
                // to send, and every other status ends in _M0003.
                int statusCode = (int) requestWebSvc[0];
                String xmlDataString = requestWebSvc[1].toString();

                if (statusCode == 1) {

                    // Starts a task unless one is still running, so repeated taps do not send a
                    // second login. The method returns either way, leaving the dialog up.
                    if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                        execAsyncTask(xmlDataString,LOGIN);
                    }
                    return;
                } else if (statusCode == -1) {
                    hideProgressDialog();
                } else {
                    hideProgressDialog();
                }
                showErrorDialog(R.string._M0003);

            }
        } catch (Exception e) {
            hideProgressDialog();
            showErrorDialog(R.string._M0001);
        }
    }

    private void execAsyncTask(String xmlDataString, int flag) {
        asyncTask = new OrganizerLoginActivity.WebServiceAsyncTask();
        asyncTask.flag = flag;
        asyncTask.execute(xmlDataString);
    }

    private void disableActivateButton() {
        Button activateButton = findViewById(R.id.btnActivate);
        activateButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the progress dialog before Login; each of Login's error paths hides it again.
     */
    public void btnLogin_Click(View view) {

        showProgressDialog();
        Login();
    }

    /**
     * Returns to mode selection in a fresh task, clearing this screen from the back stack.
     */
    @Override
    public void leftBarButtonClick(View view) {
        Intent intent = new Intent(getApplicationContext(), SelectModeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "Select Mode");
        intent.putExtra("leftButtonTitle", "");
        intent.putExtra("allowBack", false);
        intent.putExtra("showAppTitle", true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Hides the activate button and the oAuth layout so only the field login shows.
        disableActivateButton();

        TextView txv_1 = findViewById(R.id.txv_1);
        TextView txv_2 = (AutoResizeTextView) findViewById(R.id.txv_2);

        LinearLayout loginLinearLayout = findViewById(R.id.oAuth_linear_layout);
        loginLinearLayout.setVisibility(View.GONE);

        txv_1.setVisibility(View.VISIBLE);
        txv_2.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * AsyncTask that takes the request body and returns the reply string; flag decides which
     * handler gets the result.
     */
    private class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
        public int flag;

        @Override
        protected String doInBackground(String... params) {

            // Runs off the UI thread; soapClient is the client created by Login for this request.
            return soapClient.sendSoapRequest(params[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            if (flag == LOGIN)
                OrganizerLoginActivity.this.handleResponse(result);
        }

    }


}
