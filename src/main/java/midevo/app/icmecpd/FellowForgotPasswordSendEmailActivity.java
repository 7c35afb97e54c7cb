/*
 * Shows that the HKAM ID was sent to the address in the succ_email extra and offers a button back
 * to the fellow login screen.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.attendance.WebCallback;

/**
 * Activity That confirming that HKAMID has been sent to your email
 */
public class FellowForgotPasswordSendEmailActivity extends BaseActivity implements WebCallback {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_forgotpwd_send_email);
		setButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The message is set again on every resume; without extras or the succ_email key the
		// layout's own text stays.
		setupTextView();
	}

	public void setButton() {
		Button btn = (Button) findViewById(R.id.send_email_back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go2login();
			}
		});
	}

	public void setupTextView() {
		Bundle extras = getIntent().getExtras();
		String email, show_msg;
		if (extras == null) {
			return;
		}
		if (extras.containsKey("succ_email")) {
			email = extras.getString("succ_email");
			show_msg = "Your HKAM ID has been sent to your own email address : " + email;
			TextView show = (TextView) findViewById(R.id.send_email_succ_msg);
			show.setText(show_msg);
		}
	}

	/**
	 * Starts the login screen with allowBack false; no HKAM ID or password is passed.
	 */
	public void go2login() {
		Intent intent = new Intent(getApplicationContext(), FellowLoginActivity.class);
		intent.putExtra("title", "Fellow Login");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("allowBack", false);
		startActivity(intent);
	}
}
