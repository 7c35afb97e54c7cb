/*
 * Base for the app's screens: it reads title, bar-button and back settings from the launching
 * intent's extras and applies them to action bar views. On every resume it builds a VersionInfo
 * SOAP request and, when that succeeds, sends it on an AsyncTask whose reply may open an update
 * prompt or an error dialog. All dialogs funnel into showAlertDialog, which keeps the open one in
 * myAlertDialog and can auto-dismiss it after a delay through mHandler. Helpers also keep tokens,
 * cached accounts, a suspended-follow id list and event remarks in the private MyPreferences
 * SharedPreferences, rewriting each JSON list whole on every change.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attendance.AppUtils;

import app.attendance.SoapXml;

import android.app.Activity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

import json.JsonConverter;

import model.DateFormats;
import model.EventRemark;
import model.FellowAccount;
import model.UserAccount;

import app.attendance.SoapClient;

public class BaseActivity extends Activity {
	
	/**
	 * Created anew by each checkUpdate, and the background task reads it through
	 * getUpdateSoapClient to send the request.
	 */
	private SoapClient updateSoapClient;
	/**
	 * Holds the version-check task last started; checkUpdate starts another only when this is null
	 * or not RUNNING, and onPostExecute clears it.
	 */
	private WebServiceAsyncTask asyncTaskUpdate;
	/**
	 * The same SOAP function name is used to build the request and to pick its content out of the
	 * reply.
	 */
	private String FuncUpdateName = "VersionInfo";
	/**
	 * Tag given to the version-check task; onPostExecute handles a result only when the task's
	 * flag equals this value.
	 */
	private int UPDATE = 3;
	private String titleString = "";
	private String leftBarButtonTitleString = "";
	private String rightBarButtonTitleString = "";
	/**
	 * When false, back is swallowed both in onBackPressed and in onKeyDown.
	 */
	private Boolean allowBack = true;
	private Boolean showAppTitle = true;
	public ProgressDialog mProgressDialog;
	public AlertDialog myAlertDialog;
	/**
	 * Created along with the activity on the UI thread, it schedules and cancels the delayed
	 * auto-dismiss of alert dialogs.
	 */
	public Handler mHandler = new Handler();

	/**
	 * The no-title feature must be requested before any content is set, so it comes before
	 * subclasses call setContentView. The progress dialog is created here so that later hide and
	 * show calls find it non-null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getBundleData();
		setProgressDialog();
	}

	/**
	 * The version check reruns on every resume, and the bar views are refreshed in whatever
	 * content the subclass has set by then.
	 */
	@Override
	public void onResume() {
		super.onResume();
		checkUpdate();
		setActionBar();
	}
	
	@Override
	public void onBackPressed() {
		if (!allowBack)
			return;
		else
			super.onBackPressed();
	}
	
	/**
	 * Fills the bar views found in the current content; a lookup returns null when the layout
	 * lacks that view, and that view is skipped. An empty button title makes the button INVISIBLE,
	 * so it still keeps its space.
	 */
	public void setActionBar() {
		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
	    if (textViewTitle != null)
	      textViewTitle.setText(this.titleString);

	    Button buttonLeftBar = (Button) findViewById(R.id.leftBarButton);
	    if (buttonLeftBar != null) {
	      if (this.leftBarButtonTitleString.isEmpty())
	        buttonLeftBar.setVisibility(View.INVISIBLE);
	      else {
	        buttonLeftBar.setText(this.leftBarButtonTitleString);
	        buttonLeftBar.setVisibility(View.VISIBLE);
	      }
	    }
	    Button buttonRightBar = (Button) findViewById(R.id.rightBarButton);
	    if (buttonRightBar != null) {
	      if (this.rightBarButtonTitleString.isEmpty())
	        buttonRightBar.setVisibility(View.INVISIBLE);
	      else {
	        buttonRightBar.setText(this.rightBarButtonTitleString);
	        buttonRightBar.setVisibility(View.VISIBLE);
	      }
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is always consumed, and back only
		// when it is disallowed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!this.allowBack)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a standalone bar view from custom_actionbar with the same title and button rules as
	 * setActionBar, but here every view is assumed to be present in that layout.
	 */
	public View viewWithActionBarTitle() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// With a null root the XML root's layout params are not applied, which is why explicit
		// params are set further down.
		View view = inflater.inflate(R.layout.custom_actionbar, null);

		RelativeLayout titleBar = (RelativeLayout) view.findViewById(R.id.relativeLayoutTitleBar);
		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		// Worked example: a non-empty title with showAppTitle true gives 2 ×
		// titlebar_title_height; an empty title with showAppTitle false gives 0, because
		// titlebar_no_height is set on titleBar but never added here.
		int actionBarHeight = 0;
		if (this.titleString.isEmpty()) {
			titleBar.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.titlebar_no_height));
		} else {
			textViewTitle.setText(this.titleString);
			titleBar.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.titlebar_title_height));

			actionBarHeight += (int) getResources().getDimension(R.dimen.titlebar_title_height);
		}
	    if (this.showAppTitle.booleanValue()) {
	    	actionBarHeight += (int) getResources().getDimension(R.dimen.titlebar_title_height);
	    }
	    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));
	    
	    Button buttonLeftBar = (Button) view.findViewById(R.id.leftBarButton);
	    if (this.leftBarButtonTitleString.isEmpty()) {
	    	buttonLeftBar.setVisibility(View.INVISIBLE);
	    } else {
	    	buttonLeftBar.setText(this.leftBarButtonTitleString);
	    	buttonLeftBar.setVisibility(View.VISIBLE);
	    }
	    
	    Button buttonRightBar = (Button) view.findViewById(R.id.rightBarButton);
	    if (this.rightBarButtonTitleString.isEmpty()) {
	    	buttonRightBar.setVisibility(View.INVISIBLE);
	    } else {
	    	buttonRightBar.setText(this.rightBarButtonTitleString);
	    	buttonRightBar.setVisibility(View.VISIBLE);
	    }
	    
	    return view;
	}

	/**
	 * The default left-button action closes this activity, and subclasses can override it.
	 */
	public void leftBarButtonClick(View view) {
		finish();
	}

	public void rightBarButtonClick(View view) {
		// Do Nothing
	}

	/**
	 * Sends the trimmed version name, os_type "2" and checkCode "DEV". The builder returns an
	 * Integer status at index 0 and the request text at index 1. Status 1 starts the task, and any
	 * other status only hides the progress dialog. Any exception, including a failed cast of that
	 * pair, shows error _M1007.
	 */
	private void checkUpdate() {
	    try
	    {
	      String packageCode = AppUtils.getVersionName(getApplicationContext());
	      
	      String deviceId = "DEV";
	      String[] values = { packageCode.trim(), "2", deviceId };
	      String[] parameters = { "version_no", "os_type", "checkCode" };
	      SimpleDateFormat dateFormat = DateFormats.dateFormat;
	      
	      this.updateSoapClient = new SoapClient();
	      Object[] result = SoapClient.buildSoapRequestWithParams(getApplicationContext(), this.FuncUpdateName, parameters, values);
	      int success = ((Integer)result[0]).intValue();
	      String soapString = result[1].toString();
	      if (success == 1) {
	        // Skips starting while an earlier check is still RUNNING, as when the screen resumes
	        // again mid-request; a pending or finished task is simply replaced.
	        if ((this.asyncTaskUpdate == null) || (this.asyncTaskUpdate.getStatus() != AsyncTask.Status.RUNNING)) {
	          execAsyncTask(soapString, this.UPDATE);
	        }
	      } else
	        hideProgressDialog();
	    }
	    catch (Exception e) {
	      showErrorDialog(R.string._M1007);
	    }
	}
	
	/**
	 * A fresh task is made each time because an AsyncTask instance can execute only once. The flag
	 * is set before execute so that onPostExecute sees it.
	 */
	private void execAsyncTask(String soapString, int flag) {
		this.asyncTaskUpdate = new WebServiceAsyncTask();
		this.asyncTaskUpdate.flag = flag;
		this.asyncTaskUpdate.execute(new String[] { soapString });
	}

	/**
	 * This is an inner class so it can reach the activity: doInBackground sends the request on a
	 * worker thread, and onPostExecute handles the reply on the UI thread.
	 */
	public class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
		public int flag;

		private WebServiceAsyncTask() {
		}

		@Override
		public String doInBackground(String... params) {
			// params[0] is the single request string passed by execAsyncTask, and the returned
			// reply goes to onPostExecute.
			return BaseActivity.getUpdateSoapClient(BaseActivity.this).sendSoapRequest(params[0]);
		}

		@Override
		public void onPostExecute(String result) {
			// The task reference is cleared before parsing, so the next checkUpdate is free to
			// start a new check.
			if (flag == BaseActivity.getUpdateFlag(BaseActivity.this)) {
				BaseActivity.clearAsyncTask(BaseActivity.this);
				BaseActivity.dispatchUpdateResponse(BaseActivity.this, result);
			}
		}
	}
	
	public static int getUpdateFlag(BaseActivity activity) {
		return activity.UPDATE;
	}
	
	public static SoapClient getUpdateSoapClient(BaseActivity activity) {
		return activity.updateSoapClient;
	}

	public static void clearAsyncTask(BaseActivity activity) {
		activity.asyncTaskUpdate = null;
	}

	public static void dispatchUpdateResponse(BaseActivity activity, String result) {
		activity.handleUpdateResponse(result);
	}

	private void handleUpdateResponse(String result) {
	    hideProgressDialog();
	    int statusCode = 0;
	    // An empty response, or one without a result element, leaves statusCode at 0, which shows
	    // no dialog.
	    if (result.length() > 0) {
	      // Narrows the reply to the content that SoapXml.resultContent returns for VersionInfo
	      // before the result tags are searched.
	      result = SoapXml.resultContent(result, this.FuncUpdateName);
	      // Keeps the text between <result> and </result>; 8 is the length of "<result>". Example:
	      // "...<result>-2</result>" gives -2. A non-numeric value makes parseInt throw, which is
	      // not caught here.
	      if (result.contains("</result>")) {
	        result = result.substring(0, result.indexOf("</result>"));
	        statusCode = Integer.parseInt(result.substring(result.indexOf("<result>") + 8));
	      }
	    }
	    // Status -3, -2 or -1 leads to an error dialog and 1 to the update prompt; 0 or any other
	    // value shows nothing.
	    if ((statusCode == -3) || (statusCode == -2) || (statusCode == -1))
	      showUpdateDialog(false, statusCode);
	    else if (statusCode == 1)
	      showUpdateDialog(true, statusCode);
	}

	/**
	 * For an update, shows an untitled dialog with message _M8001 and a single Update button that
	 * opens the app's store page through an ACTION_VIEW intent. A negative status shows error
	 * _M1007 instead.
	 */
	private void showUpdateDialog(boolean isUpdate, int statusCode) {
	    if (isUpdate)
	      showAlertDialog("", getString(R.string._M8001), "Update", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	          SimpleDateFormat dateFormat = DateFormats.dateFormat;
	          String supportURL = "https://play.google.com/store/apps/details?id=midevo.app.icmecpd";
	          Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse(supportURL));
	          BaseActivity.this.startActivity(myIntent);
	        }
	      }, null, null);
	    else if ((statusCode == -3) || (statusCode == -2) || (statusCode == -1))
	      showErrorDialog(R.string._M1007);
	}

	/**
	 * Each known extra overrides its field's default only when its key is present, and with no
	 * extras at all every default stays.
	 */
	private void getBundleData() {
	    Bundle bundle = getIntent().getExtras();
	    if (bundle == null)
	      return;
	    if (bundle.containsKey("title"))
	      this.titleString = bundle.getString("title");
	    if (bundle.containsKey("leftButtonTitle"))
	      this.leftBarButtonTitleString = bundle.getString("leftButtonTitle");
	    if (bundle.containsKey("rightButtonTitle"))
	      this.rightBarButtonTitleString = bundle.getString("rightButtonTitle");
	    if (bundle.containsKey("allowBack"))
	      this.allowBack = Boolean.valueOf(bundle.getBoolean("allowBack"));
	    if (bundle.containsKey("showAppTitle"))
	      this.showAppTitle = Boolean.valueOf(bundle.getBoolean("showAppTitle"));
	}

	/**
	 * The isShowing checks make repeated show or hide calls harmless.
	 */
	public void showProgressDialog() {
	    if (!this.mProgressDialog.isShowing())
	      this.mProgressDialog.show();
	}

	public void hideProgressDialog() {
	    if (this.mProgressDialog.isShowing())
	      this.mProgressDialog.dismiss();
    }

	/**
	 * The 100% message stays for later showProgressDialog calls too, since only setProgressDialog
	 * sets Loading.. again.
	 */
	public void showProgressDialogSucc() {
	    this.mProgressDialog.setMessage("Loading.. 100%");
	    if (!this.mProgressDialog.isShowing())
	      this.mProgressDialog.show();
	}

	/**
	 * The spinner is non-cancelable, so the user cannot close it and code must call
	 * hideProgressDialog.
	 */
	public void setProgressDialog() {
	    this.mProgressDialog = new ProgressDialog(this);
	    this.mProgressDialog.setIndeterminate(true);
	    this.mProgressDialog.setCancelable(false);
	    this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    this.mProgressDialog.setMessage("Loading..");
	}

	public void showErrorDialog(int resId) {
		String defaultMessage = getString(resId);
		showErrorDialog(defaultMessage);
	}

	public void showErrorDialog(final String defaultMessage) {
		// A worker thread's call is handed to the UI thread, where the dialog can be created.
		runOnUiThread(new Runnable() {
			public void run() {
				// The OK handler clears myAlertDialog itself, and the dismiss listener set in
				// showAlertDialog clears it as well.
				showAlertDialog(null, defaultMessage, null, null, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BaseActivity.this.myAlertDialog = null;
					}
				});
			}
		});
	}

	/**
	 * Every confirm overload funnels into the four-argument version, where confirmedFuncName
	 * becomes the dialog message and a delay of 0 means no auto-dismiss.
	 */
	public void showConfirmDialog(String confirmedFuncName, DialogInterface.OnClickListener confirmListener) {
		showConfirmDialog(null, confirmedFuncName, confirmListener);
	}

    public void showConfirmDialog(String title, String confirmedFuncName, DialogInterface.OnClickListener confirmListener) {
    	showConfirmDialog(title, confirmedFuncName, confirmListener, 0);
    }

	public void showConfirmDialog(String confirmedFuncName, DialogInterface.OnClickListener confirmListener, int delay) {
		showConfirmDialog(null, confirmedFuncName, confirmListener, delay);
	}

	public void showConfirmDialog(String title, String confirmedFuncName, DialogInterface.OnClickListener confirmListener, int delay) {
		showAlertDialog(title, confirmedFuncName, "OK", confirmListener, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BaseActivity.this.myAlertDialog = null;
			}
		}, delay);
	}

	public void showAlertDialog(String titleStr, String msgStr, String textPosBtn, DialogInterface.OnClickListener onClickPosBtn, String textNegBtn,
			DialogInterface.OnClickListener onClickNegBtn) {
		showAlertDialog(titleStr, msgStr, textPosBtn, onClickPosBtn, textNegBtn, onClickNegBtn, 0);
	}

	/**
	 * Builds a non-cancelable dialog with a button for each non-null label. Only one dialog is
	 * held at a time: while myAlertDialog is set, a new request is dropped and its builder
	 * discarded. Example: a delay of 3000 posts mRunnable to dismiss the dialog after 3000 ms
	 * unless it is dismissed sooner.
	 */
	public void showAlertDialog(String titleStr, String msgStr, String textPosBtn, DialogInterface.OnClickListener onClickPosBtn,
			String textNegBtn, DialogInterface.OnClickListener onClickNegBtn, int delay) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Dismisses whatever myAlertDialog holds when it runs; the dismiss listener below removes
		// it, so it cannot close a later dialog.
		final Runnable mRunnable = new Runnable() {
		    @Override
		    public void run() {
		    	if (BaseActivity.this.myAlertDialog != null) {
		    		BaseActivity.this.myAlertDialog.dismiss();
		      	}
		    }
		};
		alertDialogBuilder.setTitle(titleStr).setMessage(msgStr).setCancelable(false);
		if (textPosBtn != null) {
			alertDialogBuilder.setPositiveButton(textPosBtn, onClickPosBtn);
		}

		if (textNegBtn != null) {
			alertDialogBuilder.setNegativeButton(textNegBtn, onClickNegBtn);
		}
		if (this.myAlertDialog == null) {
			this.myAlertDialog = alertDialogBuilder.create();
			// Every dismissal clears the field, which lets the next showAlertDialog build a new
			// dialog, and it cancels any pending auto-dismiss.
			this.myAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					BaseActivity.this.myAlertDialog = null;
					mHandler.removeCallbacks(mRunnable);
				}
			});
	    // An exception from show() is swallowed, and the delayed dismiss is scheduled either way.
	    try {
		      this.myAlertDialog.show();
	    }
	    catch (Exception localException) {  }
	    		if (delay > 0) {
	    			mHandler.postDelayed(mRunnable, delay);
		    	}
	    }
	}

	public void setAllowBack(Boolean allowBack) {
	    this.allowBack = allowBack;
	}

	public Boolean getAllowBack() {
		return this.allowBack;
	}

	/**
	 * The OK button finishes the activity, and the dismiss listener clears myAlertDialog.
	 */
	public void showDialogForWrongQRCode(int resID) {
	    String defalutMsg = getString(resID);
	    showAlertDialog(null, defalutMsg, null, null, "OK", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	  BaseActivity.this.finish();
	        dialog.dismiss();
	      }
	    });
	}

	  public void setCurrentFCMToken(String token)
	  {
	    SharedPreferences.Editor editor = myPreferences().edit();
	    editor.putString("FCMToken", token);
	    editor.commit();
	  }

	  /**
	   * Returns "" rather than null when no token is stored; newFCMToken does the same for its own
	   * key, which this class only reads.
	   */
	  public String currentFCMToken()
	  {
	    String currentToken = myPreferences().getString("FCMToken", null);
	    if (currentToken == null)
	      currentToken = "";
	    return currentToken;
	  }

	  /**
	   * Every helper below reads and writes this one private MyPreferences file.
	   */
	  public SharedPreferences myPreferences()
	  {
	    return getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
	  }

	  public SharedPreferences.Editor myPreferencesEditor()
	  {
	    return myPreferences().edit();
	  }

	  /**
	   * Returns null when nothing is cached under Registrant, and otherwise decodes the stored
	   * JSON as a FellowAccount. currentUser does the same with User and UserAccount.
	   */
	  public FellowAccount currentRegistrant()
	  {
	    FellowAccount currentRegistrant = null;
	    String cachedValue = myPreferences().getString("Registrant", null);
	    if (cachedValue == null)
	      return currentRegistrant;
	    JsonConverter conv = new JsonConverter();
	    currentRegistrant = (FellowAccount)conv.fromJson(FellowAccount.class, cachedValue);
	    return currentRegistrant;
	  }

	  public UserAccount currentUser()
	  {
	    UserAccount currentUser = null;
	    String cachedValue = myPreferences().getString("User", null);
	    if (cachedValue == null)
	      return currentUser;
	    JsonConverter conv = new JsonConverter();
	    currentUser = (UserAccount)conv.fromJson(UserAccount.class, cachedValue);
	    return currentUser;
	  }

	  public String newFCMToken()
	  {
	    String newToken = myPreferences().getString("newFCMToken", null);
	    if (newToken == null)
	      newToken = "";
	    return newToken;
	  }

	  /**
	   * Clears only the cached Registrant and User; tokens, suspended follows and event remarks
	   * stay.
	   */
	  public void ClearMyPreferences()
	  {
	    SharedPreferences.Editor editor = myPreferencesEditor();
	    editor.remove("Registrant");
	    editor.remove("User");
	    editor.commit();
	  }

	  public void clearSharedPreference(String keyName)
	  {
	    SharedPreferences.Editor editor = myPreferencesEditor();
	    editor.remove(keyName);
	    editor.commit();
	  }

	  /**
	   * Reads the whole JSON id list, changes it and writes it back, starting from an empty list
	   * when nothing is stored. Duplicates are not checked, so adding 7 twice stores [7, 7].
	   */
	  public void AddSuspendedFollow(int id) {
		  JsonConverter converter = new JsonConverter();
		  String defaultValue = converter.toJson(new ArrayList<Integer>());
		  
		  String suspendedFollowStrings = myPreferences().getString("SuspendedFollow", defaultValue);
		  
		  Type idType = new TypeToken<ArrayList<Integer>>() {}.getType();
		  ArrayList<Integer> suspendedFollowList = (ArrayList<Integer>)converter.fromJson(suspendedFollowStrings, idType);
		  
		  suspendedFollowList.add(id);
		  
		  SharedPreferences.Editor editor = myPreferencesEditor();
		  editor.remove("SuspendedFollow");
		  editor.putString("SuspendedFollow", converter.toJson(suspendedFollowList));
		  editor.commit();
	  }

	  public void RemoveSuspendedFollow(int id) {
		  JsonConverter converter = new JsonConverter();
		  String defaultValue = converter.toJson(new ArrayList<Integer>());
		  
		  String suspendedFollowStrings = myPreferences().getString("SuspendedFollow", defaultValue);
		  
		  Type idType = new TypeToken<ArrayList<Integer>>() {}.getType();
		  ArrayList<Integer> suspendedFollowList = (ArrayList<Integer>)converter.fromJson(suspendedFollowStrings, idType);
		  
		  if (suspendedFollowList.contains(id)) {
			  // Integer.valueOf selects remove(Object) rather than remove(int index), and only the
			  // first match is dropped, so [7, 7] becomes [7].
			  suspendedFollowList.remove(Integer.valueOf(id));
		  }
		  
		  SharedPreferences.Editor editor = myPreferencesEditor();
		  editor.remove("SuspendedFollow");
		  editor.putString("SuspendedFollow", converter.toJson(suspendedFollowList));
		  editor.commit();
	  }

	  public boolean doesContainSuspendedFollow(int id) {
		  JsonConverter converter = new JsonConverter();
		  String defaultValue = converter.toJson(new ArrayList<Integer>());
		  
		  String suspendedFollowStrings = myPreferences().getString("SuspendedFollow", defaultValue);
		  
		  Type idType = new TypeToken<ArrayList<Integer>>() {}.getType();
		  ArrayList<Integer> suspendedFollowList = (ArrayList<Integer>)converter.fromJson(suspendedFollowStrings, idType);
		  
		  return suspendedFollowList.contains(id);
	  }

	  /**
	   * An empty stored string means there is no list yet. The remark is appended without checking
	   * its eventId, so several remarks can share one, and the lookups below return the earliest.
	   */
	  public void addEventRemark(EventRemark remark)
	  {
	    String remarkLists = myPreferences().getString("EventRemarkList", "");
	    

	    Type remarkType = new TypeToken<ArrayList<EventRemark>>() {}.getType();
	    
	    ArrayList<EventRemark> remarkList = new ArrayList();
	    if (remarkLists.length() > 0) {
	      remarkList = (ArrayList)new JsonConverter().fromJson(remarkLists, remarkType);
	    }
	    remarkList.add(remark);
	    SharedPreferences.Editor editor = myPreferencesEditor();
	    editor.remove("EventRemarkList");
	    editor.putString("EventRemarkList", new JsonConverter().toJson(remarkList));
	    editor.commit();
	  }

	  /**
	   * Returns the first remark in stored order with a matching eventId, or null; the stored list
	   * is left unchanged.
	   */
	  public EventRemark getEventRemark(int remarkEventId)
	  {
	  	// load the event remark list
		  String remarkLists = myPreferences().getString("EventRemarkList", "");
	  
		  Type remarkType = new TypeToken<ArrayList<EventRemark>>() {}.getType();
		  ArrayList<EventRemark> remarkList = new ArrayList<EventRemark>();
		  if (remarkLists.length() > 0) {
			  remarkList = (ArrayList<EventRemark>)new JsonConverter().fromJson(remarkLists, remarkType);
		  }

		  EventRemark resultRemark = null;
		
		  // search the event remark
		  for (EventRemark remark : remarkList) {
			if (remark.eventId == remarkEventId) {
				resultRemark = remark;
				break;
			}
		  }
		  return resultRemark;
	  }

	  public EventRemark getAndRemoveEventRemark(int remarkEventId)
	  {
		  // load the event remark list
		  String remarkLists = myPreferences().getString("EventRemarkList", "");
		  
		  Type remarkType = new TypeToken<ArrayList<EventRemark>>() {}.getType();
		  ArrayList<EventRemark> remarkList = new ArrayList<EventRemark>();
		  if (remarkLists.length() > 0) {
			  remarkList = (ArrayList<EventRemark>)new JsonConverter().fromJson(remarkLists, remarkType);
		  }

		  // search the event remark in this list, so that the remark found is the one removed
		  EventRemark resultRemark = null;
		  for (EventRemark remark : remarkList) {
			if (remark.eventId == remarkEventId) {
				resultRemark = remark;
				break;
			}
		  }
		  
		  // remove the resultRemark
		  if (resultRemark != null) {
			  remarkList.remove(resultRemark);
		  }
		  // The list is written back even when nothing matched, re-encoded unchanged.
		  SharedPreferences.Editor editor = myPreferencesEditor();
		  editor.remove("EventRemarkList");
		  editor.putString("EventRemarkList", new JsonConverter().toJson(remarkList));
		  editor.commit();
		  
		  return resultRemark;
	  }

}
