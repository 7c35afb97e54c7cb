/*
 * Shows the terms and conditions from HTML string resources, with clickable links. Tapping agree
 * stores the "AgreedTermsAndCondition" preference as true and opens SelectModeActivity with its
 * title and button extras.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class FirstLaunchActivity extends BaseActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.first_launch, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_launch);
		setText();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The layout is set again and the text reapplied on each resume, replacing the views
		// created in onCreate.
		setContentView(R.layout.activity_first_launch);
		setText();
	}

	private void setText() {
		final TextView txtTermsTitle = (TextView) findViewById(R.id.txtTermsTitle);
		txtTermsTitle.setText(Html.fromHtml(getString(R.string._0103)));
		final TextView txtTerms = (TextView) findViewById(R.id.txtTerms);
		txtTerms.setText(Html.fromHtml(getString(R.string._0104)));
		txtTerms.setClickable(true);
		// Makes the links in the HTML text respond to taps.
		txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void btnAgree_Click(View view) {
		final SharedPreferences.Editor edt = myPreferencesEditor();
		edt.putBoolean("AgreedTermsAndCondition", true);
		// commit writes synchronously, so the agreement is saved before the next screen starts.
		edt.commit();
		final Intent i = new Intent(getApplicationContext(),
				SelectModeActivity.class);
		i.putExtra("title", "Select Mode");
		i.putExtra("leftButtonTitle", "");
		i.putExtra("allowBack", false);
		i.putExtra("showAppTitle", true);
		startActivity(i);
	}
}
