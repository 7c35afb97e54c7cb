/*
 * Shows a web page inside the app. Extras from the launching intent give the URL, optional POST
 * bytes and a clearCookies flag, and onCreate configures a WebView and loads the page. Four image
 * buttons step back and forward through its history, reload it or stop loading.
 */
package midevo.app.icmecpd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

public class BrowserActivity extends BaseActivity {
	/**
	 * The URL defaults to empty when the intent has no URL extra, and postData stays null unless
	 * given, which selects a plain load.
	 */
	private String uRLString = "";
	private byte[] postData = null;
	/**
	 * super.onCreate reads the bar extras through BaseActivity's own private getBundleData. This
	 * class's getBundleData must then fill the URL fields and clear cookies before setWebView
	 * loads the page, and the content view must be set before the views are looked up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBundleData();
		setContentView(R.layout.activity_browser);
		setWebView();
		setToolBtnListener();
	}
	
	private void setToolBtnListener()	{
		final WebView webView = (WebView) findViewById(R.id.webView1);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        ImageButton btnNext = (ImageButton) findViewById(R.id.btnNext);
        ImageButton btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        ImageButton btnStop = (ImageButton) findViewById(R.id.btnStop);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When there is no history, the user gets a toast instead of navigation.
				if(webView.canGoBack()) {
					webView.goBack();
				} else {
					Toast.makeText(BrowserActivity.this, "Sorry.You cannot go back in current page.", Toast.LENGTH_LONG).show();
				}
				
			}
		});
        btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(webView.canGoForward()) {
					webView.goForward();
				} else {
					Toast.makeText(BrowserActivity.this, "Sorry.You cannot go forward in current page.", Toast.LENGTH_LONG).show();
				}
			}
		});
        btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webView.reload();
			}
		});
        btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webView.stopLoading();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		WebView webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		// Loads every followed link in this same WebView and returns true to mark it handled, so
		// link clicks stay in this screen.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Non-null postData sends a POST with those bytes; otherwise the URL is fetched with a
		// plain load.
		if(postData != null)	{
			webView.postUrl(this.uRLString, this.postData);	
		} else	{
			webView.loadUrl(this.uRLString);	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.browser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onResume(Bundle savedInstanceState) {
		super.onResume();
		getBundleData();
	}
	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		if (bundle.containsKey("URL")) {
		    this.uRLString = bundle.getString("URL");
		}
		if (bundle.containsKey("postData")) {
			this.postData = bundle.getByteArray("postData");
		}	    
		// getBoolean yields false for a missing key, so cookies are cleared only when the extra is
		// explicitly true.
		if (bundle.getBoolean("clearCookies")) {
			CookieManager.getInstance().removeAllCookies(null);
		}
	  }
}
