/*
 * Scans QR codes from the camera view and checks each decoded text against stored event data
 * through CmeDatabaseHelper. Depending on the status it gets back, it either shows an error dialog
 * or opens FellowConfirmAttendanceActivity with the event as JSON and the role "Attendee". The
 * `scanned` flag is set once that screen is started and cleared in onResume, so later decodes are
 * ignored until the user returns. onPause and onResume stop and restart the camera preview, and a
 * red line image sweeps across the view. A nested AsyncTask sends a SOAP request and reads a JSON
 * status out of the XML reply; status "1" pauses scanning and shows a wrong-code dialog.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.attendance.CmeDatabaseHelper;
import app.attendance.SoapClient;

import qrcode.OnQrCodeReadListener;

import json.JsonConverter;

import model.EventDetail;
import model.FellowAccount;

public class FellowScanActivity extends BaseActivity
		implements OnQrCodeReadListener {

	private SoapClient soapClient;
	private QRCodeReaderView mydecoderview;
	/**
	 * True after a read has launched the confirmation screen. Every later onQRCodeRead call
	 * returns at once until onResume resets it.
	 */
	private boolean scanned = false;
	/**
	 * Prefix of the XML element read from the SOAP reply; onPostExecute looks for this name plus
	 * "Result", that is "OtherCollegeCodeDetectedResult".
	 */
	private String FuncName = "OtherCollegeCodeDetected";
	WebServiceAsyncTask asyncTask;
	private FellowAccount regObj;

	private ImageView line_image;

	/**
	 * JSON payload inside the SOAP result element. onPostExecute checks only the status.
	 */
	public class ReturnObj {
		private String status;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		private String message;

	}

	@Override
	public void onPause() {
		super.onPause();
		mydecoderview.cameraManager.stopPreview();
	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {

		// The camera keeps decoding frames while the next activity starts, so without this guard
		// one code could start the confirmation screen several times.
		if (scanned) {
			return;
		}

		try {
			CmeDatabaseHelper dbObj = new CmeDatabaseHelper(
					getApplicationContext(), currentRegistrant().regId);

			// verify the event data read from the QR code
			Object[] result = dbObj.loadEventWithStatus(text, regObj);
			// Element 0 of the result is the status and element 1 is the event detail.
			int status = (Integer) result[0];
			EventDetail objDetail = (EventDetail) result[1];

			String msg = null;

			// The code stored on the event depends on the text's layout. If it contains "0#2000#",
			// the code is the fifth '#'-separated field; otherwise it is the third space-separated
			// token, so "a b c" gives "c". Text with too few parts throws and ends in the catch
			// below.
			if (text.contains("0#2000#")) {
				objDetail.scannedCode = text.split("#")[4];
			} else {
				objDetail.scannedCode = text.split(" ")[2];
			}

			// -10 maps to _M3001, and -11 and -99 both map to _M3002. Status 10, or any other
			// value, leaves msg null and proceeds to the confirmation screen.
			if (status == -10) {
				msg = this.getString(R.string._M3001);
			}
			if (status == -11) {
				msg = this.getString(R.string._M3002);
			}

			if (status == -99) {
				msg = this.getString(R.string._M3002);
			}

			if (status == 10) {
				msg = null;
			}

			if (msg != null) {
				showErrorDialog(msg);
			} else {
				// Set before startActivity so that frames decoded during the transition are
				// dropped.
				scanned = true;
				Intent intent = new Intent(getApplicationContext(),
						FellowConfirmAttendanceActivity.class);
				intent.putExtra("title", "Scan QR Code");
				intent.putExtra("leftButtonTitle", "Back");
				intent.putExtra("rightButtonTitle", "Confirm");
				intent.putExtra("allowBack", true);
				intent.putExtra("showAppTitle", true);

				intent.putExtra("scannedEvent",
						new JsonConverter().toJson(objDetail));
				intent.putExtra("role", "Attendee");
				startActivity(intent);
			}

		} catch (Exception e) {
			// Any failure above, such as a bad split index, a null event or a failed cast, shows
			// the same generic message.
			showErrorDialog(R.string._M3002);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshed on each resume, because loadEventWithStatus checks scans against this account.
		regObj = currentRegistrant();
		scanned = false;
		mydecoderview.cameraManager.startPreview();
	}

	/**
	 * Exact string matches: "*HKAM*" gives true, "*HKCEM*" and "HKAM" give false, and any other
	 * text gives true.
	 */
	private Boolean checkIsHKAM(String fellowship) {

		if (fellowship.equals("*HKAM*")) {
			return true;
		} else if (fellowship.equals("*HKCEM*")) {
			return false;
		} else {
			if (fellowship.equals("HKAM") || fellowship.equals("*HKCEM*")) {
				return false;
			} else {
				return true;
			}

		}
	}

	private void execAsyncTask(String request) {
		asyncTask = new WebServiceAsyncTask();
		asyncTask.execute(request);
	}

	public class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		public String doInBackground(String... params) {
			// Runs off the UI thread. The raw response string goes to onPostExecute, which runs on
			// the UI thread.
			return soapClient.sendSoapRequest(params[0]);
		}

		@Override
		public void onPostExecute(String result) {
			Log.i("http reponse", result);

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder;
			try {
				docBuilder = docBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				docBuilder = null;
				e.printStackTrace();
			}
			ByteArrayInputStream bins = new ByteArrayInputStream(
					result.getBytes());
			try {
				Document document;
				document = docBuilder.parse(bins);

				NodeList nodeLst = document.getElementsByTagName(FuncName
						+ "Result");
				// Only the first matching element is used; the text of its first child is the JSON
				// string.
				Element nodeRet = (Element) nodeLst.item(0);
				String jsonStringReturned = nodeRet.getFirstChild()
						.getTextContent();

				JsonConverter converter = new JsonConverter();
				ReturnObj r = converter.fromJson(ReturnObj.class, jsonStringReturned);

				// Status "1" stops the camera preview through onPause before the wrong-code dialog
				// is shown.
				if (r.getStatus().equals("1")) {
					onPause();
					showDialogForWrongQRCode(R.string._M9001);
				}

			} catch (IOException | SAXException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void leftBarButtonClick(View view) {
		Intent i = new Intent(getApplicationContext(), FellowContentActivity.class);
		// CLEAR_TASK with NEW_TASK makes FellowContentActivity the new root, so Back cannot return
		// to this scanner.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("title", "");
		i.putExtra("leftButtonTitle", "");
		i.putExtra("allowBack", false);
		i.putExtra("showAppTitle", true);
		startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_scan);

		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mydecoderview.setOnQRCodeReadListener(this);

		line_image = findViewById(R.id.red_line_image);
		// Keeps X fixed and moves Y from 0 to 1 times the parent's height. With a 1000 ms
		// duration, infinite REVERSE repeats and a linear interpolator, the line sweeps down and
		// back up at constant speed.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		line_image.setAnimation(mAnimation);

	}

}
