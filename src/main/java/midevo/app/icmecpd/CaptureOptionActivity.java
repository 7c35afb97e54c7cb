/*
 * Shows two buttons that lead to attendance capture, either by scanning a QR code or by typing a
 * numeric code. The numeric button goes straight to NumericDigitActivity. The QR button first goes
 * through checkCameraPermission. That method starts FellowScanActivity right away only when the
 * camera permission is already held. Otherwise it asks for the permission, and
 * onRequestPermissionsResult starts the scanner once the grant comes back. Both screens are
 * started for a result with request code 321.
 */
package midevo.app.icmecpd;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class CaptureOptionActivity extends BaseActivity
{

	/**
	 * Request code passed to every requestPermissions call here. onRequestPermissionsResult acts
	 * only on results carrying it, so the two must stay equal.
	 */
	private static final int P_REQUEST_CAMERA_SCAN_ATTENDANCE = 110;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_option);
		Button qr = (Button)findViewById(R.id.QRCodeBtn);
		Button digit = (Button)findViewById(R.id.DigitCodeBtn);
		// QR capture needs the camera, so this button checks the permission instead of opening the
		// scanner directly.
		qr.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				 checkCameraPermission();
			}

		});
		digit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openNumericCodeActivity(CaptureOptionActivity.this);
			}

		});
	}

	/*START NUMERIC CODE ACTIVITY*/
	public static void openNumericCodeActivity(CaptureOptionActivity thisActivity)
	{
		// Forwards to the instance method of the given activity.
		thisActivity.startNumericCodeActivity();
	}

	private void startNumericCodeActivity()
	{
		// Both launch methods pass the same four extras and the same request code 321, so a result
		// from either screen arrives under that one code.
		Intent intent = new Intent(getApplicationContext(), NumericDigitActivity.class);
		intent.putExtra("title", "Numeric digit Code");
		intent.putExtra( "leftButtonTitle", "Back" );
		intent.putExtra( "allowBack", true );
		intent.putExtra("showAppTitle", true);
		startActivityForResult(intent, 321);
	}

	private void startScanAttendance()
	{
		Intent intent = new Intent(getApplicationContext(), FellowScanActivity.class);
		intent.putExtra("title", "Scan QR Code");
		intent.putExtra( "leftButtonTitle", "Back" );
		intent.putExtra( "allowBack", true );
		intent.putExtra("showAppTitle", true);
		startActivityForResult(intent, 321);
	}
	/**
	 *  Check camera permission
	 */
	public void checkCameraPermission()
	{
		// The scanner starts here only when the permission is already held. The other two paths
		// only ask for it, and onRequestPermissionsResult starts the scanner once it is granted.
		if(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
		{
			// Allow
			startScanAttendance();
		}
		else if( shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) )
		{
			// The dialog has an empty title and only explains why the camera is needed. Either
			// button makes the same permission request, so the system prompt follows whichever one
			// is pressed.
			showAlertDialog(	"",
			getResources().getString(R.string.msg_camera_permission_request),
			getResources().getString(R.string.lb_permission_allow),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							CaptureOptionActivity.this.requestPermissions(
									new String[] {Manifest.permission.CAMERA},
									P_REQUEST_CAMERA_SCAN_ATTENDANCE
							);
						}
					},	getResources().getString(R.string.lb_permission_reject),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Not allow
							CaptureOptionActivity.this.requestPermissions(
									new String[] {Manifest.permission.CAMERA},
									P_REQUEST_CAMERA_SCAN_ATTENDANCE
							);
						}
					}
			);

		}
		else
		{
			// On Android, this branch is reached when no rationale is due, for example on the very
			// first request.
			CaptureOptionActivity.this.requestPermissions(
					new String[] {Manifest.permission.CAMERA},
					P_REQUEST_CAMERA_SCAN_ATTENDANCE
			);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only one permission is requested, so only the first entry is checked. The length test
		// covers the empty result array the platform delivers when the request is cancelled.
		if (requestCode == P_REQUEST_CAMERA_SCAN_ATTENDANCE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			startScanAttendance();
		}
	}
}
