/*
 * Offers two ways to log in: a username and password form sent as a SOAP request, and an OAuth
 * authorization-code flow with PKCE. In the OAuth flow, loginWithOauth fetches the issuer's
 * discovery document and doAuthorization opens the browser through
 * AuthorizationManagementActivity. onActivityResult then builds the code exchange, fetchToken gets
 * the tokens, userInfo reads the email, and login sends a second SOAP request with that email.
 * Both SOAP replies are parsed by AccountXmlHandler, and a positive result code stores the account
 * as JSON in preferences and opens FellowContentActivity. The fields asyncTask and asyncTask2 stop
 * a second request of the same kind from starting while one runs, and they are cleared in
 * onPostExecute. authService is built in onCreate, so every OAuth step depends on onCreate having
 * run first.
 */
package midevo.app.icmecpd;

import tabsession.CustomTabsSession;

import checks.Preconditions;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import tabservice.CustomTabsConstants;
import tabservice.CustomTabsServiceBinder;
import tabservice.CustomTabsServiceProxy;

import app.attendance.SoapXml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import tabclient.CustomTabsCallbackStub;
import tabclient.CustomTabsClient;

import net.openid.appauth.AuthorizationManagementActivity;

import obj.AutoResizeTextView;

import org.json.JSONException;

import oauth.AdditionalParamsProcessor;
import oauth.AsciiStringListUtil;
import oauth.AuthException;
import oauth.AuthServiceConfiguration;
import oauth.AuthorizationRequest;
import oauth.AuthorizationResponse;
import oauth.AuthorizationService;
import oauth.ClientSecretBasic;
import oauth.ConfigCallback;
import oauth.CustomTabManager;
import oauth.DiscoveryTask;
import oauth.PkceUtil;
import oauth.TokenCallback;
import oauth.TokenRequest;
import oauth.TokenRequestTask;
import oauth.TokenResponse;

import browser.BrowserInfo;

import connection.DefaultConnectionBuilder;

import logging.Logger;

import json.JsonConverter;

import model.FellowAccount;

import app.attendance.AccountXmlHandler;
import app.attendance.CmeDatabaseHelper;
import app.attendance.SoapClient;

/**
 * Login screen activity whose two login paths end in the same account storage and navigation step.
 */
public class FellowLoginActivity extends BaseActivity {

    /**
     * The same name is used to build the request in Login and to extract the result in
     * handleResponse, so both sides must keep the same value.
     */
    private String FuncName = "FellowLogin2";
    /**
     * Action code stored in the task's flag; WebServiceAsyncTask.onPostExecute handles the reply
     * only when the flag equals this value.
     */
    private int LOGIN = 1;
    private String ANDROID_TAG = "Android";

    /**
     * Kept so Login can see whether a request is still RUNNING and skip starting a second one;
     * onPostExecute sets it back to null.
     */
    WebServiceAsyncTask asyncTask;
    WebServiceAsyncTask2 asyncTask2;
    /**
     * A new client is assigned before each task starts, and the matching task reads this field in
     * doInBackground, so the assignment must come before execute.
     */
    SoapClient loginSoapClient, oauthSoapClient;

    /**
     * Login rejects any username that contains either domain as a substring, with message _M7017,
     * before sending anything.
     */
    private String csrDomain = "@csr.academy.example";
    private String fellowDomain = "@fellow.academy.example";
    /**
     * SOAP function for the OAuth path, used both to build the request in login and to extract the
     * result in handleOAUTHLoginResponse.
     */
    private String FuncName2 = "OAUTHLogin";

    /**
     * Request code that onActivityResult matches to recognise the return from the authorization
     * activity.
     */
    private static final int RC_AUTH = 2;

    /**
     * A system property can override the issuer; loginWithOauth appends the discovery path to it.
     */
    private String issuer_uri = System.getProperty("icmecpd.issuer.uri", "https://cognito-idp.ap-southeast-1.amazonaws.com/YOUR_USER_POOL_ID"); // Required for issuer discovery and token exchanges

    private String client_id = "YOUR_CLIENT_ID"; // Required for authorization
    /**
     * Parsed into the authorization request, which comes back inside the response;
     * onActivityResult stops with an exception if it is missing there.
     */
    private String redirect_uri = "midevo.app.iCMECPD://portal.example/aws_login.aspx"; // Required for authorization
    /**
     * Sent to the token endpoint through ClientSecretBasic in fetchToken.
     */
    private String client_secret = "YOUR_CLIENT_SECRET"; // Required for token exchange

    /**
     * userInfo reads it through getUserInfoUri from its background thread.
     */
    private String user_info_uri = System.getProperty("icmecpd.userinfo.uri", "https://auth.example/oauth2/userInfo");

    /**
     * Created in onCreate; doAuthorization reads its customTabManager, browser and context, and
     * fetchToken reads its clientConfiguration.
     */
    AuthorizationService authService;
    /**
     * Set only when discovery succeeds, just before doAuthorization runs.
     */
    AuthServiceConfiguration serviceConfig;

    private View.OnClickListener eHKAMLoginButtonListener = new View.OnClickListener() {
        // Tapping the image starts the OAuth flow.
        public void onClick(View view) {
            FellowLoginActivity.this.loginWithOauth();
        }
    };

    private View.OnClickListener viewBrowserButtonListener = new View.OnClickListener() {
           // Opens the member ID information page in the in-app browser, with a back button.
           public void onClick(View view) {
               Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
               intent.putExtra("title", "About Member ID");
               intent.putExtra("leftButtonTitle", "Back");
               intent.putExtra("allowBack", true);
               intent.putExtra("showAppTitle", true);
               intent.putExtra("URL", "http://about.example/id");
               FellowLoginActivity.this.startActivity(intent);
           }
    };

    /**
     * Builds the discovery URI and runs a DiscoveryTask in the background; its callback receives
     * either a configuration or an exception.
     */
    private void loginWithOauth() {
        Uri issuerUri = Uri.parse(issuer_uri);
        ConfigCallback callback = new ConfigCallback() {
            @Override
            public void onFetchConfigurationCompleted(AuthServiceConfiguration serviceConfiguration, AuthException ex) {
                // On failure the error is only logged and nothing appears on screen, so the tap
                // has no visible result.
                if (ex != null) {
                    Log.e("DEBUG", "failed to fetch configuration");
                    return;
                }

                FellowLoginActivity.this.serviceConfig = serviceConfiguration;

                FellowLoginActivity.this.doAuthorization(serviceConfiguration);
            }
        };
        Uri discoveryUri = issuerUri.buildUpon().appendPath(".well-known").appendPath("openid-configuration").build();
        DefaultConnectionBuilder connectionBuilder = DefaultConnectionBuilder.INSTANCE;
        Preconditions.checkNotNull(discoveryUri, "openIDConnectDiscoveryUri cannot be null");
        DiscoveryTask discoveryTask = new DiscoveryTask();
        discoveryTask.discoveryUri = discoveryUri;
        discoveryTask.connectionBuilder = connectionBuilder;
        discoveryTask.callback = callback;
        // The task starts with no stored error, so the callback receives only what this run
        // produces.
        discoveryTask.error = null;
        discoveryTask.execute(new Void[0]);
    }

    /**
     * Builds an AuthorizationRequest with a fresh state, nonce and PKCE pair, tries to set up a
     * Custom Tabs session, and starts AuthorizationManagementActivity for result RC_AUTH.
     */
    private void doAuthorization(final AuthServiceConfiguration config) {
        Map<String, String> extra = new HashMap<>();

        // Passed through checkAdditionalParams against the built-in parameter names and then sent
        // as an extra request parameter.
        extra.put("max-age", "-1");

        final String clientId = client_id;
        final String responseType = "code";
        final Uri redirectUri = Uri.parse(redirect_uri);

        Preconditions.checkNotNull(config, "configuration cannot be null");
        Preconditions.checkNotEmpty(clientId, "client ID cannot be null or empty");
        Preconditions.checkNotEmpty(responseType, "expected response type cannot be null or empty");
        Preconditions.checkNotNull(redirectUri, "redirect URI cannot be null or empty");

        // Sixteen random bytes are created on every call, so each authorization attempt has its
        // own state value.
        byte[] randomBytes = new byte[16];
        new SecureRandom().nextBytes(randomBytes);
        final String state = Base64.encodeToString(randomBytes, 11);
        // The non-empty check runs only when the encoder returned a string; the nonce below
        // follows the same pattern.
        if (state != null) {
            Preconditions.checkNotEmpty(state, "state cannot be empty if defined");
        }

        byte[] nonceBytes = new byte[16];
        new SecureRandom().nextBytes(nonceBytes);
        final String nonce = Base64.encodeToString(nonceBytes, 11);
        if (nonce != null) {
            Preconditions.checkNotEmpty(nonce, "nonce cannot be empty if defined");
        }

        // Sixty-four random bytes form the PKCE code verifier, which is checked by
        // PkceUtil.checkCodeVerifier before use.
        byte[] verifierBytes = new byte[64];
        new SecureRandom().nextBytes(verifierBytes);
        String verifier = Base64.encodeToString(verifierBytes, 11);
        String verifierChallenge;
        String challengeMethod;
        if (verifier != null) {
            PkceUtil.checkCodeVerifier(verifier);
            try {
                // The challenge is the SHA-256 of the verifier's ISO-8859-1 bytes, encoded with
                // the same Base64 flags. If SHA-256 is missing, the challenge is the verifier
                // itself.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(verifier.getBytes("ISO_8859_1"));
                verifierChallenge = Base64.encodeToString(digest.digest(), 11);
            } catch (NoSuchAlgorithmException ex) {
                Logger.getInstance().log(Log.WARN, null, "SHA-256 is not supported on this device! Using plain challenge", new Object[]{ex});
                verifierChallenge = verifier;
            } catch (UnsupportedEncodingException ex) {
                Logger.getInstance().log(Log.ERROR, null, "ISO-8859-1 encoding not supported on this device!", new Object[]{ex});
                // Without ISO-8859-1 the verifier cannot be turned into bytes, so the flow stops
                // here instead of sending a wrong challenge.
                throw new IllegalStateException("ISO-8859-1 encoding not supported", ex);
            }
            // The method starts as plain and becomes S256 only if SHA-256 is available. This
            // matches the fallback above, so the method always agrees with how the challenge was
            // made.
            challengeMethod = "plain";
            try {
                MessageDigest.getInstance("SHA-256");
                challengeMethod = "S256";
            } catch (NoSuchAlgorithmException ignoredException) {
            }
        } else {
            // Reached only when the encoder returns null; the request is then built without any
            // PKCE values.
            verifier = null;
            verifierChallenge = null;
            challengeMethod = null;
        }

        Map<String, String> additionalParams = AdditionalParamsProcessor.checkAdditionalParams(extra, AuthorizationRequest.BUILT_IN_PARAMS);

        // The openid and profile scopes are joined by AsciiStringListUtil into the one scope
        // string the request carries.
        List<String> scopeList = Arrays.asList("openid", "profile");
        final String scope = AsciiStringListUtil.iterableToString(scopeList);

        final String prompt = "login";
        Preconditions.checkNotEmpty(prompt, "prompt must be null or non-empty");

        // The checked parameters are copied into an unmodifiable map, so later changes to the
        // source map cannot change the request.
        final Map<String, String> additionalParameters = Collections.unmodifiableMap(new HashMap<>(additionalParams));

        // The arguments are positional, so their order must follow the AuthorizationRequest
        // constructor exactly.
        AuthorizationRequest authRequest = new AuthorizationRequest(config, clientId, responseType, redirectUri, null, null, prompt, null, scope, state, nonce, verifier, verifierChallenge, challengeMethod, null, null, null, additionalParameters);

        CustomTabManager customTabManager = authService.customTabManager;
        CountDownLatch countDownLatch = customTabManager.clientLatch;
        try {
            // Waits at most one second for the browser's Custom Tabs client to connect. If the
            // thread is interrupted, counting the latch down releases anything else waiting on it.
            countDownLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Logger.getInstance().log(Log.INFO, null, "Interrupted while waiting for browser connection", new Object[0]);
            countDownLatch.countDown();
        }

        // The client can still be null after the timeout; in that case no session is created and
        // the plain intent is used.
        CustomTabsClient customTabsClient = customTabManager.client.get();
        CustomTabsSession customTabsSession;
        if (customTabsClient != null) {
            CustomTabsCallbackStub callbackStub = new CustomTabsCallbackStub();
            // Attaching the stub as its own interface lets it be sent as a callback binder in the
            // session request.
            callbackStub.attachInterface(callbackStub, "android.support.customtabs.ICustomTabsCallback");
            CustomTabsServiceBinder tabsService = customTabsClient.service;
            // Ask the custom tabs service for a new session bound to our callback
            createSession:
            {
                // Any failure inside this labeled block leaves it early with a null session;
                // reaching its last line means the service accepted the session.
                try {
                    CustomTabsServiceProxy serviceProxy = (CustomTabsServiceProxy) tabsService;
                    Parcel request = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    boolean created;
                    try {
                        // Sends a manual binder transaction with the interface token and the
                        // callback binder. reply.readException raises remote errors as
                        // RemoteException, and a non-zero int in the reply means the session was
                        // created.
                        request.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                        request.writeStrongBinder(callbackStub);
                        if (!serviceProxy.remote.transact(3, request, reply, 0)) {
                            int fallbackCode = CustomTabsConstants.fallbackCode;
                        }
                        reply.readException();
                        created = reply.readInt() != 0;
                    } finally {
                        // The parcels are recycled in finally, so they are released even when the
                        // transaction throws.
                        reply.recycle();
                        request.recycle();
                    }
                    if (!created) {
                        customTabsSession = null;
                        break createSession;
                    }
                } catch (RemoteException ex) {
                    // A remote failure does not stop the login; it is logged below and the browser
                    // opens without a session.
                    customTabsSession = null;
                    break createSession;
                }
                customTabsSession = new CustomTabsSession(tabsService, callbackStub, customTabsClient.componentName);
            }
            if (customTabsSession == null) {
                Logger.getInstance().log(Log.WARN, null, "Failed to create custom tabs session through custom tabs client", new Object[0]);
            }
        } else {
            customTabsSession = null;
        }

        Intent intent = new Intent("android.intent.action.VIEW");

        // With a session, the intent is fixed to the session's package and carries the callback
        // binder, plus the session id when one exists.
        if (customTabsSession != null) {
            intent.setPackage(customTabsSession.componentName.getPackageName());
            CustomTabsCallbackStub sessionCallback = customTabsSession.callback;
            Bundle bundle = new Bundle();
            bundle.putBinder("android.support.customtabs.extra.SESSION", sessionCallback);
            PendingIntent sessionId = customTabsSession.sessionId;
            if (sessionId != null) {
                bundle.putParcelable("android.support.customtabs.extra.SESSION_ID", sessionId);
            }

            intent.putExtras(bundle);
        }
        // When no session was attached, the session key is still added, holding a null binder.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle noSessionExtras = new Bundle();
            noSessionExtras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(noSessionExtras);
        }

        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        intent.putExtras(new Bundle());
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        BrowserInfo browser = authService.browser;
        // Without a usable browser the flow ends with ActivityNotFoundException, which is thrown
        // up into the click handler.
        if (browser == null) {
            throw new ActivityNotFoundException();
        } else {
            Uri authUri = authRequest.toUri();
            Boolean useCustomTab = browser.useCustomTab;
            // When a custom tab is not wanted, the intent is replaced with a bare VIEW intent and
            // all session extras are dropped.
            if (!useCustomTab.booleanValue()) {
                intent = new Intent("android.intent.action.VIEW");
            }
            // The browser package and the authorization URI are set on whichever intent remains.
            intent.setPackage(browser.packageName);
            intent.setData(authUri);
            Logger.debug("Using %s as browser for auth, custom tab = %s", intent.getPackage(), useCustomTab.toString());
            // The management activity carries the browser intent and the serialized request, with
            // null complete and cancel intents. Its result comes back through onActivityResult
            // under RC_AUTH.
            Intent managementIntent = new Intent(authService.context, AuthorizationManagementActivity.class);
            managementIntent.putExtra("authIntent", intent);
            String authorizationRequest = authRequest.jsonSerializeString();
            managementIntent.putExtra("authRequest", authorizationRequest);
            managementIntent.putExtra("authRequestType", "authorization");
            managementIntent.putExtra("completeIntent", (Parcelable) null);
            managementIntent.putExtra("cancelIntent", (Parcelable) null);
            startActivityForResult(managementIntent, RC_AUTH);
        }
    }

    /**
     * Sends the authorization-code exchange on a background TokenRequestTask. The client secret is
     * sent as basic credentials, and the callback passes the access token on to userInfo.
     */
    private void fetchToken(TokenRequest tokenExchangeRequest) {
        final String clientSecret = client_secret;

        ClientSecretBasic tokenParams = new ClientSecretBasic();
        Preconditions.checkNotNull(clientSecret, "clientSecret cannot be null");
        tokenParams.clientSecret = clientSecret;

        // The editor is created before the task starts, and the callback writes through it when
        // the response arrives.
        final SharedPreferences.Editor editor = myPreferencesEditor();

        TokenCallback callback = new TokenCallback() {
            @Override
            public final void onTokenRequestCompleted(TokenResponse response, AuthException ex) {

                if (response != null) {
                    // The refresh token is written with commit, which saves it at once, before the
                    // user info request begins.
                    editor.putString("RefreshToken", response.refreshToken);
                    editor.commit();

                    FellowLoginActivity.this.userInfo(response.accessToken);
                } else {
                    Log.d("DEBUG123", ex.toString());
                    // A failed exchange shows only the generic message _M0001.
                    showErrorDialog(AppResources.string._M0001);
                }
            }
        };

        Logger.debug("Initiating code exchange request to %s", tokenExchangeRequest.configuration.tokenEndpoint);
        // The connection builder and the issuer HTTPS check setting both come from the
        // authorization service's client configuration.
        new TokenRequestTask(tokenExchangeRequest, tokenParams, authService.clientConfiguration.connectionBuilder, callback, authService.clientConfiguration.skipIssuerHttpsCheck).execute(new Void[0]);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_AUTH) {
            Preconditions.checkNotNull(data, "dataIntent must not be null");
            AuthorizationResponse response = null;
            // When the extra is absent the response stays null and the method returns below
            // without showing anything.
            if (!data.hasExtra("net.openid.appauth.AuthorizationResponse")) {
                response = null;
            } else {
                try {
                    String jsonStr = data.getStringExtra("net.openid.appauth.AuthorizationResponse");
                    response = AuthorizationResponse.jsonDeserialize(jsonStr);
                } catch (JSONException ex) {
                    // Broken JSON in the extra stops the method with an exception and is not
                    // treated as a cancel.
                    throw new IllegalArgumentException("Intent contains malformed auth response", ex);
                }
            }
            // No response when the user cancelled or the flow failed
            if (response == null) {
                return;
            }
            // An empty map passes the built-in parameter check, so the exchange sends no extra
            // parameters.
            final Map<String, String> additionalExchangeParameters = Collections.emptyMap();
            Preconditions.checkNotNull(additionalExchangeParameters, "additionalExchangeParameters cannot be null");

            String authorizationCode = response.authorizationCode;
            if (authorizationCode == null) {
                // A response without a code cannot be exchanged, so it ends in an exception.
                throw new IllegalStateException("authorizationCode not available for exchange request");
            }
            // The request carried inside the response supplies the configuration, client id,
            // redirect URI, verifier and nonce that doAuthorization sent.
            final AuthorizationRequest request = response.request;

            AuthServiceConfiguration config = request.configuration;
            final String clientId = request.clientId;
            Preconditions.checkNotEmpty(clientId, "clientId cannot be null or empty");
            final String grantType = "authorization_code";
            Preconditions.checkNotEmpty(grantType, "grantType cannot be null or empty");
            Uri redirectUri = request.redirectUri;
            if (redirectUri != null) {
                Preconditions.checkNotNull(redirectUri.getScheme(), "redirectUri must have a scheme");
            }
            String codeVerifier = request.codeVerifier;
            if (codeVerifier != null) {
                PkceUtil.checkCodeVerifier(codeVerifier);
            }
            Preconditions.checkNullOrNotEmpty(authorizationCode, "authorization code must not be empty");
            Map<String, String> exchangeParameters = AdditionalParamsProcessor.checkAdditionalParams(additionalExchangeParameters, TokenRequest.BUILT_IN_PARAMS);
            // The nonce is passed only when it is non-empty; an empty or missing nonce becomes
            // null.
            String nonce = null;
            String requestNonce = request.nonce;
            if (!TextUtils.isEmpty(requestNonce)) {
                nonce = requestNonce;
            }

            if (redirectUri == null) {
                throw new IllegalStateException("no redirect URI specified on token request for code exchange");
            }
            // Argument order follows the TokenRequest constructor; the code verifier sent here
            // must be the one whose challenge went out with the authorization request.
            TokenRequest tokenExchangeRequest = new TokenRequest(
                    config,
                    clientId,
                    nonce,
                    grantType,
                    redirectUri,
                    authorizationCode,
                    codeVerifier,
                    Collections.unmodifiableMap(exchangeParameters)
                    );

            fetchToken(tokenExchangeRequest);
        }
    }

    /**
     * Checks the form, hashes the password, builds the FellowLogin2 SOAP request and starts
     * WebServiceAsyncTask. btnLogin_Click shows the progress dialog first, and every early return
     * here hides it.
     */
    private void Login() {
        hideKeyboard();
        try {
            int count = 1;
            int action = LOGIN;
            String[] paramNames = new String[0];
            String[] paramValues = new String[0];
            // These six names pair by position with the six values built below, so both arrays
            // must stay in the same order.
            paramNames = new String[] { "login_info", "password", "checkCode", "os_info", "tokenStr", "newTokenStr"};
            String username = ((EditText) this.findViewById(AppResources.id.editTextLoginInfo)).getText().toString().trim();
            String password = ((EditText) this.findViewById(AppResources.id.editTextPassword)).getText().toString().trim();
            boolean flag = (username.contains(csrDomain) || username.contains(fellowDomain)) ? true : false;

            if (flag) {
                this.showErrorDialog(AppResources.string._M7017);
                this.hideProgressDialog();
                return;
            } else if (username.isEmpty() || password.isEmpty()) {
                this.showErrorDialog(AppResources.string._M1001);
                this.hideProgressDialog();
                return;
            }

            // The hashed password replaces the typed one and is the value sent.
            password = app.attendance.AppUtils.hashPassword(password);
            // The value DEV is sent in the checkCode slot.
            String buildInfo = "DEV";
            String model = Build.BRAND + " " + Build.MODEL;
            String osInfo = model + ", " + ANDROID_TAG + " " + Build.VERSION.RELEASE;
            // By position, the current token goes out as tokenStr and the new token as
            // newTokenStr.
            String newTokenStr = this.currentFCMToken();
            String fcmToken = this.newFCMToken();

            paramValues = new String[] { username, password, buildInfo, osInfo, newTokenStr , fcmToken};
            // The stored new token is cleared once it has been read, so it goes out with this
            // request only.
            clearSharedPreference("newFCMToken");

            loginSoapClient = new SoapClient();
            // With ok at -1, result[0] holds the status and result[1] the request text. A status
            // of 1 sends the request, and 0 or any other value shows _M0003.
            int ok = -1;

            Object[] result = SoapClient.buildSoapRequestWithParams(getApplicationContext(), FuncName, paramNames, paramValues);
            count = (Integer) result[ok + 1];
            String soapRequest = result[ok + 2].toString();

            if (count == ok + 2) {
                boolean shouldStartTask = true;
                count = 0;
                // A task that is still RUNNING blocks a new one; the click is then ignored and the
                // progress dialog waits for the earlier reply.
                if (asyncTask == null) {
                    count = action;
                    execAsyncTask(soapRequest, count);
                } else {
                    if (asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        shouldStartTask = false;
                    }
                    if (shouldStartTask) {
                        count = action;
                        execAsyncTask(soapRequest, count);
                    }
                }
                return;
            } else if (count == ok + 1) {
                this.showErrorDialog(AppResources.string._M0003);
                this.hideProgressDialog();
                return;
            }
            this.showErrorDialog(AppResources.string._M0003);
            this.hideProgressDialog();
        }
        catch (Exception e) {
            // Any exception while building or starting the request shows _M0001.
            this.showErrorDialog(AppResources.string._M0001);
            this.hideProgressDialog();
        }
    }

    /**
     * Runs from onResume. When the launching intent has isFirstTimeLogin set to true, it copies
     * the hkamid and password extras into the form and calls Login.
     */
    private void auto_Login() {
        final String[] loginInfo = {null};
        final String[] password = {null};
        loginInfo[0] = null;
        password[0] = null;

        boolean flag = false;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle.containsKey("isFirstTimeLogin")) {
            flag = bundle.getBoolean("isFirstTimeLogin");
        } else {
            flag = false;
        }

        if (flag) {
            // The extras stay with the intent, so the auto login is taken off it to run once.
            intent.removeExtra("isFirstTimeLogin");
            if (bundle.containsKey("hkamid")) {
                // Each value is read only if its key exists; an absent key leaves it null, and no
                // login happens.
                loginInfo[0] = bundle.getString("hkamid");
            }
            if (bundle.containsKey("password")) {
                password[0] = bundle.getString("password");
            }

            if (loginInfo[0] != null && password[0] != null) {
                // When either value is empty, this empty branch does nothing and no login is
                // attempted.
                if (loginInfo[0].length() <= 0 || password[0].length() <= 0);
                else {
                    ((EditText) findViewById(AppResources.id.editTextLoginInfo)).setText((CharSequence) loginInfo[0]);
                    ((EditText) findViewById(AppResources.id.editTextPassword)).setText((CharSequence) password[0]);
                    this.Login();
                }
            }
        }
    }

    /**
     * The task is stored in the field before it starts, so Login's RUNNING check sees it at once.
     */
    private void execAsyncTask(String soapRequest, int action) {
        WebServiceAsyncTask task = new WebServiceAsyncTask();
        asyncTask = task;
        task.flag = action;
        task.execute(new String[] { soapRequest });
    }

    /**
     * Same as execAsyncTask, for the OAuth SOAP request held in asyncTask2.
     */
    private void execAsyncTask2(String soapRequest, int action) {
        WebServiceAsyncTask2 task = new WebServiceAsyncTask2();
        asyncTask2 = task;
        task.flag = action;
        task.execute(new String[] { soapRequest });
    }

    /**
     * Runs on the UI thread after userInfo returns an email. It sends the OAUTHLogin SOAP request
     * with that email as its only parameter, and its progress dialog is closed in
     * handleOAUTHLoginResponse or on the error paths.
     */
    private void login(String email) {
        hideKeyboard();
        try {
            showProgressDialog();

            String[] paramNames = new String[0];
            String[] paramValues = new String[0];
            paramNames = new String[] { "email" };
            paramValues = new String[] { email };

            oauthSoapClient = new SoapClient();
            int ok = -1;

            Object[] result = SoapClient.buildSoapRequestWithParams(getApplicationContext(), FuncName2, paramNames, paramValues);
            int count = (Integer) result[ok + 1];
            String soapRequest = result[ok + 2].toString();

            if (count == ok + 2) {
                // The request is skipped while an earlier OAuth request is still RUNNING; the
                // status value of 1 is passed on as the task flag.
                if (asyncTask2 == null || asyncTask2.getStatus() != AsyncTask.Status.RUNNING) {
                    execAsyncTask2(soapRequest, count);
                }
                return;
            } else if (count == ok + 1){
                showErrorDialog(AppResources.string._M0003);
                hideProgressDialog();
                return;
            }

            showErrorDialog(AppResources.string._M0003);
            hideProgressDialog();
        }
        catch (Exception e) {
            hideProgressDialog();

            this.showErrorDialog(AppResources.string._M0003);
        }
    }

    /**
     * On a new thread, sends a GET to the user info endpoint with the bearer token, joins the body
     * lines into one string, and turns it into UserInfo. It then posts login(email) back to the UI
     * thread.
     */
    private void userInfo(final String accessToken) {


        Thread t = new Thread(new Runnable() {
            public void run() {
                // a potentially  time consuming task
                URL url = null;
                try {
                    url = new URL(getUserInfoUri(FellowLoginActivity.this));


                    HttpURLConnection conn =
                            (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Authorization", "Bearer "+ accessToken);
                    StringBuilder sb = new StringBuilder();
                    // try-with-resources closes the reader even if reading or converting fails.
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        String responseLine = null;
                        while ((responseLine = br.readLine()) != null) {
                            sb.append(responseLine);
                        }




                        // Only the email field of the JSON body is used.
                        UserInfo userInfo = (UserInfo) new JsonConverter().fromJson(UserInfo.class, String.valueOf(sb));
                        Log.d("DEBUG123", userInfo.email );

                        // login touches views and dialogs, so it is posted to the UI thread
                        // instead of being called from this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FellowLoginActivity.this.login(userInfo.email);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showErrorDialog(AppResources.string._M0001);
                }
            }
        });
        t.start();

    }

    /**
     * These static helpers call private members with the activity passed in; userInfo's thread
     * reads the endpoint through this one.
     */
    public static String getUserInfoUri(FellowLoginActivity fellowLoginActivity) {
        return fellowLoginActivity.user_info_uri;
    }

    public static void callDoAuthorization(FellowLoginActivity fellowLoginActivity, AuthServiceConfiguration serviceConfig) {
        fellowLoginActivity.doAuthorization(serviceConfig);
    }

    public static int getLogin(FellowLoginActivity fellowLoginActivity) {
        return fellowLoginActivity.LOGIN;
    }

    public static void callHandleOAUTHLoginResponse(FellowLoginActivity fellowLoginActivity, String result) {
        fellowLoginActivity.handleOAUTHLoginResponse(result);
    }

    public static void callHandleResponse(FellowLoginActivity fellowLoginActivity, String result) {
        fellowLoginActivity.handleResponse(result);
    }

    public static void callLogin(FellowLoginActivity fellowLoginActivity, String email) {
        fellowLoginActivity.login(email);
    }

    public static void callLoginWithOauth(FellowLoginActivity fellowLoginActivity) {
        fellowLoginActivity.loginWithOauth();
    }

    public static void callUserInfo(FellowLoginActivity fellowLoginActivity, String accessToken) {
        fellowLoginActivity.userInfo(accessToken);
    }

    /**
     * Target type for the user info JSON; it holds only the email that login needs.
     */
    public class UserInfo {

        public String email;

        public UserInfo(String email) {
            this.email = email;
        }
    }

    /**
     * Takes the FellowLogin2 result out of the SOAP reply and parses it with AccountXmlHandler. A
     * positive result code stores the account and opens the content screen, and negative codes
     * choose an error message.
     */
    private void handleResponse(String result) {
        SAXParserFactory saxPF = SAXParserFactory.newInstance();
        saxPF.setNamespaceAware(true);
        try {
            SAXParser saxP = saxPF.newSAXParser();
            AccountXmlHandler xmlHandler = new AccountXmlHandler();

            // The result is extracted using the same function name that built the request.
            result = SoapXml.resultDocument(result, FuncName);

            InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
            saxP.parse(is, xmlHandler);

            int loginError = xmlHandler.resultCode;

            // The dialog is hidden before the branch, so it closes for every reply that parses.
            hideProgressDialog();

            if (loginError > 0) {
                FellowAccount registrant = (FellowAccount) xmlHandler.payload;
                // The account is saved as JSON under Registrant, with IsSSOLogin set to false to
                // mark a password login.
                SharedPreferences.Editor prefEditor = myPreferencesEditor();
                JsonConverter gson = new JsonConverter();
                String registrantJsonString = gson.toJson(registrant);
                prefEditor.putString("Registrant", registrantJsonString);
                prefEditor.putBoolean("IsSSOLogin", false);
                prefEditor.commit();


                // The database helper is tied to the account's regId. When checkDbVersion returns
                // true, the attendance record table is dropped on the writable database before the
                // helper is closed.
                CmeDatabaseHelper myDatabaseHelper = new CmeDatabaseHelper(this.getApplicationContext(), registrant.regId);
                boolean dropRecordTable = myDatabaseHelper.checkDbVersion();
                SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
                if (dropRecordTable) {
                    db.execSQL("DROP TABLE IF EXISTS tb_attendance_record;");
                }
                myDatabaseHelper.close();

                Intent intent = new Intent(getApplicationContext(), FellowContentActivity.class);
                // Clearing the task means going back from the content screen does not return to
                // this login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", "");
                intent.putExtra("leftButtonTitle", "");
                intent.putExtra("allowBack", false);
                intent.putExtra("showAppTitle", true);
                FellowLoginActivity.this.startActivity(intent);
            } else {
                int errorMessageId = -1;
                // -1 and -2 share message _M1003, -3 maps to _M1005, -4 to _M1006 and -5 to
                // _M7017.
                if (loginError == -1) {
                    errorMessageId = AppResources.string._M1003;
                } else if (loginError == -2) {
                    errorMessageId = AppResources.string._M1003;
                } else if (loginError == -3) {
                    errorMessageId = AppResources.string._M1005;
                } else if (loginError == -4) {
                    errorMessageId = AppResources.string._M1006;
                } else if (loginError == -5) {
                    errorMessageId = AppResources.string._M7017;
                } else {
                    // A code of 0 or any unlisted negative code returns with no message; the
                    // progress dialog is already hidden.
                    return;
                }

                showErrorDialog(errorMessageId);
            }

        } catch (Exception e) {
            // A parse failure or any other exception hides the dialog and shows _M0003.
            e.printStackTrace();
            hideProgressDialog();
            showErrorDialog(AppResources.string._M0003);
        }
    }

    /**
     * Same as handleResponse but for OAUTHLogin: IsSSOLogin is stored as true and -5 has no
     * message of its own.
     */
    private void handleOAUTHLoginResponse(String result) {
        SAXParserFactory saxPF = SAXParserFactory.newInstance();
        saxPF.setNamespaceAware(true);
        try {
            SAXParser saxP = saxPF.newSAXParser();
            AccountXmlHandler xmlHandler = new AccountXmlHandler();

            result = SoapXml.resultDocument(result, FuncName2);

            InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
            saxP.parse(is, xmlHandler);

            int loginError = xmlHandler.resultCode;

            this.hideProgressDialog();

            if (loginError > 0) {
                FellowAccount registrant = (FellowAccount) xmlHandler.payload;
                SharedPreferences.Editor prefEditor = myPreferencesEditor();
                JsonConverter gson = new JsonConverter();
                String registrantJsonString = gson.toJson(registrant);
                prefEditor.putString("Registrant", registrantJsonString);
                prefEditor.putBoolean("IsSSOLogin", true);
                prefEditor.commit();


                CmeDatabaseHelper myDatabaseHelper = new CmeDatabaseHelper(this.getApplicationContext(), registrant.regId);
                boolean dropRecordTable = myDatabaseHelper.checkDbVersion();
                SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
                if (dropRecordTable) {
                    db.execSQL("DROP TABLE IF EXISTS tb_attendance_record;");
                }
                myDatabaseHelper.close();

                Intent intent = new Intent(getApplicationContext(), FellowContentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", "");
                intent.putExtra("leftButtonTitle", "");
                intent.putExtra("allowBack", false);
                intent.putExtra("showAppTitle", true);
                FellowLoginActivity.this.startActivity(intent);
            } else {
                int errorMessageId = -1;
                if (loginError == -1) {
                    errorMessageId = AppResources.string._M1003;
                } else if (loginError == -2) {
                    errorMessageId = AppResources.string._M1003;
                } else if (loginError == -3) {
                    errorMessageId = AppResources.string._M1005;
                } else if (loginError == -4) {
                    errorMessageId = AppResources.string._M1006;
                } else {
                    // Here -5, 0 and other unlisted codes return without a message.
                    return;
                }

                showErrorDialog(errorMessageId);
            }

        } catch (Exception e) {
            hideProgressDialog();
            showErrorDialog(AppResources.string._M0003);

        }
    }

    /**
     * Opens the first-time activation page in the in-app browser.
     */
    public void btnActivate_Click(View v) {
        Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
        intent.putExtra("title", "Activate");
        intent.putExtra("leftButtonTitle", "Back");
        intent.putExtra("allowBack", true);
        intent.putExtra("showAppTitle", true);
        intent.putExtra("URL", "https://portal.example/app_ios/FirstTimeLogin.aspx");

        FellowLoginActivity.this.startActivity(intent);
    }

    public void btnForgotPwd_Click(View v) {
        // Opens the forgot-password email check screen with Back and Next buttons.
        Intent intent = new Intent(getApplicationContext(), FellowForgotPasswordValidateEmailActivity.class);
        intent.putExtra("leftButtonTitle", "Back");
        intent.putExtra("rightButtonTitle", "Next");
        intent.putExtra("title", "Forgot Password");
        FellowLoginActivity.this.startActivity(intent);
    }

    /**
     * The progress dialog opens here and Login closes it on each of its error paths.
     */
    public void btnLogin_Click(View v) {
        showProgressDialog();
        Login();
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token hides the keyboard whichever field has focus.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void leftBarButtonClick(View view) {
        Intent intent = new Intent(getApplicationContext(), FellowLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "Login Option");
        intent.putExtra("leftButtonTitle", "");
        intent.putExtra("allowBack", false);
        intent.putExtra("showAppTitle", true);
        this.startActivity(intent);
    }

    /**
     * Sets up the layout, turns off copy and paste on both input fields, creates the authorization
     * service and attaches the two click listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.layout.activity_login);

        TextView txv_1 = (TextView) findViewById(AppResources.id.txv_1);
        AutoResizeTextView txv_2 = (AutoResizeTextView) findViewById(AppResources.id.txv_2);
        txv_1.setVisibility(View.VISIBLE);
        txv_2.setVisibility(View.VISIBLE);


        EditText mEditText = (EditText) findViewById(AppResources.id.editTextLoginInfo);
        app.attendance.AppUtils.disableCopyPaste(mEditText);
        mEditText = (EditText) findViewById(AppResources.id.editTextPassword);
        app.attendance.AppUtils.disableCopyPaste(mEditText);

        // Must be created before the OAuth image can be tapped, since doAuthorization and
        // fetchToken read this service.
        this.authService = new AuthorizationService(this);

        ImageView eHKAMLoginImageView = (ImageView) this.findViewById(AppResources.id.e_hkam_login_image_view);
        TextView viewBrowserTextView = (TextView) this.findViewById(AppResources.id.view_browser_text_view);
        viewBrowserTextView.setOnClickListener(this.viewBrowserButtonListener);
        eHKAMLoginImageView.setOnClickListener(this.eHKAMLoginButtonListener);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(AppResources.menu.fellow_login, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == AppResources.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * auto_Login runs on every resume, but it acts only while the launching intent still has
     * isFirstTimeLogin set to true.
     */
    @Override
    public void onResume() {
        super.onResume();
        auto_Login();
    }

    /**
     * Sends the password-login SOAP request off the UI thread and passes the reply to
     * handleResponse.
     */
    public class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {

        public int flag;

        WebServiceAsyncTask() {

        }

        @Override
        public String doInBackground(String... params) {

            String result = null;

            // Reads loginSoapClient when the task runs, so it uses the client that Login assigned
            // just before.
            result = loginSoapClient.sendSoapRequest(params[0]);

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            Log.i("http reponse", result);

            // Only a LOGIN task clears asyncTask and handles the reply; with any other flag the
            // field stays set.
            if (flag == LOGIN) {
                asyncTask = null;
                FellowLoginActivity.this.handleResponse(result);
            }
        }

    }

    /**
     * Sends the OAUTHLogin SOAP request off the UI thread; unlike WebServiceAsyncTask it ignores
     * its flag.
     */
    public class WebServiceAsyncTask2 extends AsyncTask<String, Integer, String> {

        public int flag;

        WebServiceAsyncTask2() {

        }

        @Override
        public String doInBackground(String... params) {

            String result = null;

            result = oauthSoapClient.sendSoapRequest(params[0]);

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            Log.i("http reponse", result);

            // The field is cleared first so a later login call can start a new request, and then
            // the reply is parsed.
            asyncTask2 = null;
            FellowLoginActivity.this.handleOAUTHLoginResponse(result);
        }
    }
}
