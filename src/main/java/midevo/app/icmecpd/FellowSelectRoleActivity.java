/*
 * Lets the user pick a role for a scanned event from six fixed rows, enter a duration in hours and
 * minutes and a remark, then returns these to FellowConfirmAttendanceActivity. The last row,
 * "Others" at position 5, has a text field for a custom role. Selection state is shared between
 * the adapter, the click listener and validation through tmpSubmitRecord (chosen position, -1 for
 * none) and flagOthers (whether "Others" is chosen). When the incoming intent says a role was
 * already entered, onResume rebuilds the list and restores the earlier role, duration and remark.
 * The right button runs validation, which calls back with the chosen role. The left button calls
 * back with "", which forwards the earlier role unchanged.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FellowSelectRoleActivity extends BaseActivity {
	private MyFellowAdapter mFellowAdapter;

	AlertDialog dialogVerify;
	public EditText txtEditId;
	/**
	 * Position of the selected row, or -1 when nothing is selected. It is set by row clicks and by
	 * the restore in onResume, and is read by getView for highlighting and by validation for
	 * finding the row.
	 */
	private int tmpSubmitRecord = -1;
	private boolean flag = false;
	/**
	 * True while "Others" is the clicked row; getView uses it to keep that row's text field
	 * visible across rebinds.
	 */
	private boolean flagOthers = false;
	/**
	 * Together with duration_minute, holds the last duration that passed validation or was
	 * restored in onResume. back sends both as strings.
	 */
	private int duration_hour = 0;
	private int duration_minute = 0;
	private String remark = "";
	/**
	 * Role received as "roleBefore" when the user returns to change it. getView puts it into the
	 * "Others" field when the restored selection is row 5.
	 */
	private String role_before = "";

	/**
	 * Stored as each row's tag, so the click listener and validation can reach a row's field and
	 * label from its View.
	 */
	public static class ViewHolder {
		public EditText edttxt;
		public TextView txtview;
	}

	public class MyFellowAdapter extends BaseAdapter {
		private ArrayList<String> strLst = new ArrayList<String>();
		private LayoutInflater mInflater;

		public MyFellowAdapter() {

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final String e) {
			strLst.add(e);

			// Notifies on every add, so the list redraws six times while onResume fills it.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return strLst.size();
		}

		@Override
		public String getItem(int position) {
			return strLst.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_fellow_role, null);

				holder.edttxt = (EditText) convertView.findViewById(R.id.edttxt);
				holder.txtview = (TextView) convertView
						.findViewById(R.id.txtview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Hidden first because convertView may be a recycled row that was showing its field
			// for position 5.
			holder.edttxt.setVisibility(View.INVISIBLE);
			if (position == 5) {
				if (isFlagOthers(FellowSelectRoleActivity.this) == true) {
					holder.edttxt.setVisibility(View.VISIBLE);
					holder.edttxt.requestFocus();
					InputMethodManager mgr = (InputMethodManager) getBaseContext()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (mgr != null)
						mgr.showSoftInput(holder.edttxt, 0);
				}
			} else {
				// Binding any row other than "Others" resets flag, so validation then locates the
				// row through tmpSubmitRecord.
				clearFlag();
			}

			final String str = strLst.get(position);
			holder.txtview.setText(str);

			// Highlights the selected row in dark gray, which matches the colour the click
			// listener uses.
			if (getTmpSubmitRecord(FellowSelectRoleActivity.this) == position) {
				convertView.setBackgroundColor(Color.rgb(123, 125, 131));
				if (position == 5) {
					// The earlier role fills only an empty field, so a rebind keeps what was typed.
					if (holder.edttxt.length() == 0)
						holder.edttxt.setText(getRoleBefore(FellowSelectRoleActivity.this));
					holder.edttxt.setVisibility(View.VISIBLE);
					holder.edttxt.setFocusable(true);
					holder.edttxt.requestFocus();
				}
			}

			return convertView;
		}
	}

	/**
	 * Static accessors take the activity explicitly; the adapter and the anonymous click listener
	 * reach the private state through them.
	 */
	public static int getTmpSubmitRecord(
			FellowSelectRoleActivity fellowSelectRoleActivity) {
		return fellowSelectRoleActivity.tmpSubmitRecord;

	}

	public static void setTmpSubmitRecord(
			FellowSelectRoleActivity fellowSelectRoleActivity,
			int tmpSubmitRecord) {
		fellowSelectRoleActivity.tmpSubmitRecord = tmpSubmitRecord;
	}

	public static boolean isFlagOthers(
			FellowSelectRoleActivity fellowSelectRoleActivity) {
		return fellowSelectRoleActivity.flagOthers;
	}

	public static void setFlagOthers(
			FellowSelectRoleActivity fellowSelectRoleActivity, boolean flagOthers) {
		fellowSelectRoleActivity.flagOthers = flagOthers;
	}

	public static String getRoleBefore(
			FellowSelectRoleActivity fellowSelectRoleActivity) {
		return fellowSelectRoleActivity.role_before;
	}

	private void validation() {

		final ListView listView = (ListView) findViewById(R.id.listView1);
		View v;

		if (flag == true) {
			// getChildAt indexes visible children, so a position is taken from the first visible
			// row.
			v = listView.getChildAt(5 - listView.getFirstVisiblePosition());
		} else {
			if (tmpSubmitRecord != -1) {
				// tmpSubmitRecord use for remember which the list is submit
				// record
				v = listView.getChildAt(tmpSubmitRecord - listView.getFirstVisiblePosition());
			} else {
				v = null;
			}
		}

		// Null when nothing is selected or when the selected row is scrolled off screen, because
		// getChildAt only covers visible rows.
		if (v == null) {
			showErrorDialog(R.string._M6022);
			return;
		}

		ViewHolder holder = (ViewHolder) v.getTag();
		String edtString = holder.edttxt.getText().toString();
		String txtString = "";
		boolean isValid = true;
		String msg = "";
		boolean hasRole = false;

		if (tmpSubmitRecord != -1) { // remember submmit record
			// For rows 0–4 the role is the row's label. For "Others" the role comes from the typed
			// text, and the highlight is cleared from the visible fixed rows.
			if (tmpSubmitRecord != 5) {
				txtString = holder.txtview.getText().toString();
				hasRole = true; // need check
			} else {
				// The upper bound min(4, last visible) keeps the loop on visible rows among
				// positions 0–4, so getChildAt never returns null here.
				for (int i = listView.getFirstVisiblePosition(); i <= Math.min(4, listView.getLastVisiblePosition()); i++) {
					View row = listView.getChildAt(i - listView.getFirstVisiblePosition());

					row.setBackgroundColor(Color.rgb(217, 217, 217));
					row.getBackground().setAlpha(0);
				}
			}
		}

		if (flag == true) {
			txtString = edtString;
			hasRole = true;
		}

		if (edtString.equals("") == true && txtString.equals("") == true) {
			showErrorDialog("Please input the Role.");
			return;
		}

		// An empty label means the role is the typed text, for example "Panelist" entered in the
		// "Others" field.
		if (txtString.equals("")) {
			hasRole = true;
			txtString = edtString;
		}

		if (hasRole == true) {

			final EditText hourEdit = findViewById(R.id.duration_hour_edt);
			final EditText minuteEdit = findViewById(R.id.duration_min_edt);

			int current_min = 0, current_hour = 0;

			// Empty hour or minute fields count as 0.
			if (minuteEdit.getText().toString().length() != 0) {
				current_min = Integer.parseInt(minuteEdit.getText().toString());
			}
			if (hourEdit.getText().toString().length() != 0) {
				current_hour = Integer.parseInt(hourEdit.getText().toString());
			}

			boolean durationValid = false;

			// "Attendee" needs no duration. Any other role needs at least one field filled,
			// minutes below 60, hours below 24, and a total that is not zero. For example, 1 h 75
			// min and 0 h 0 min fail, while an empty hour field with 30 min gives 0 h 30 min and
			// passes.
			if (txtString.equals("Attendee")) {
				durationValid = true;
			} else if (hourEdit.getText().toString().length() == 0
					&& minuteEdit.getText().toString().length() == 0) {
				durationValid = false;
			} else {
				durationValid = true;
				if (current_min >= 60) {
					durationValid = false;
				}
				if (current_hour >= 24) {
					durationValid = false;
				}
				if (current_min == 0 && current_hour == 0) {
					durationValid = false;
				}
			}
			// The duration is stored only when it is valid; otherwise the previous values stay as
			// they were.
			if (durationValid == true) {
				duration_hour = current_hour;
				duration_minute = current_min;
			}

			final EditText remarkEdit = findViewById(R.id.remark_edittxt);
			// The remark limit is 1000 characters. A non-empty remark is stored even when it is
			// too long, and an emptied field leaves the earlier remark in place.
			if (remarkEdit.getText().toString().length() > 1000) {
				isValid = false;
			}
			if (remarkEdit.getText().toString().length() != 0) {
				remark = remarkEdit.getText().toString();
			}
			if (durationValid == true && isValid == true) {
				back(txtString);
			} else {
				// When both checks fail, both messages are concatenated into one dialog.
				if (durationValid == false) {
					msg += getResources().getString(R.string._M6020);
				}

				if (isValid == false) {
					msg += getResources().getString(R.string._M6021);
				}

				showErrorDialog(msg);
			}

		}
	}

	/**
	 * Builds the return intent to the confirmation screen. scannedEvent is copied only when it is
	 * present and not empty. A non-empty role is sent with has_enter_role_mode set to true; an
	 * empty role forwards the incoming roleBefore and mode flag. The duration goes as a
	 * two-element array [hour, minute], such as {"1", "30"}.
	 */
	public void back(String txtString) {
		Intent i = new Intent(getApplicationContext(), FellowConfirmAttendanceActivity.class);
		i.putExtra("title", "Scan QR Code");
		i.putExtra("leftButtonTitle", "Back");
		i.putExtra("rightButtonTitle", "Confirm");
		i.putExtra("allowBack", true);
		i.putExtra("showAppTitle", true);
		Bundle currBun = getIntent().getExtras();
		if (currBun.containsKey("scannedEvent")) {
			final String s = currBun.getString("scannedEvent");
			if (!s.equals(""))
				i.putExtra("scannedEvent", s);
		}

		if (!txtString.equals("")) {
			i.putExtra("role", txtString);
			i.putExtra("has_enter_role_mode", true);
		} else {
			i.putExtra("role", currBun.getString("roleBefore"));
			i.putExtra("has_enter_role_mode",
					currBun.getBoolean("has_enter_role_mode"));
		}

		i.putExtra("duration", new String[] { duration_hour + "",
				duration_minute + "" });
		i.putExtra("remark", remark);
		startActivity(i);
	}

	@Override
	public void leftBarButtonClick(View view) {
		// Passing "" keeps the earlier role. The duration and remark sent are the restored or last
		// validated values, not unsaved edits.
		back("");
	}

	@Override
	public void rightBarButtonClick(View view) {
		validation();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_select_role);

		final Button leftButton = (Button) findViewById(R.id.leftBarButton);
		final Button rightButton = (Button) findViewById(R.id.rightBarButton);

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fellow_select_role, menu);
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
	public void onResume() {
		super.onResume();
		// The list is rebuilt on each resume. This order fixes the positions that the rest of the
		// class relies on, with "Others" at 5.
		mFellowAdapter = new MyFellowAdapter();
		final ListView listView = (ListView) findViewById(R.id.listView1);
		final ArrayList<String> strLst = new ArrayList<String>();
		strLst.add("Attendee");
		strLst.add("Chairman");
		strLst.add("Speaker");
		strLst.add("Moderator");
		strLst.add("Instructor");
		strLst.add("Others");
		for (final String str : strLst) {
			mFellowAdapter.addItem(str);
		}
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		listView.setAdapter(mFellowAdapter);

		Bundle currBun = getIntent().getExtras();
		if (currBun.containsKey("has_enter_role_mode")
				&& currBun.getBoolean("has_enter_role_mode")) {
			// get role from before page
			role_before = currBun.getString("roleBefore");
			int i;
			// Searches only rows 0–4 for the earlier role. If none matches, the loop ends with i =
			// 5, so a custom role such as "Panelist" selects the "Others" row, and getView then
			// fills its field with role_before.
			for (i = 0; i <= 4; i++) {
				if (!strLst.get(i).equals(role_before))
					continue;
				break;
			}
			tmpSubmitRecord = i;
			listView.setSelection(i);

			final EditText hourEdit = findViewById(R.id.duration_hour_edt);
			final EditText minuteEdit = findViewById(R.id.duration_min_edt);
			// The duration is expected as two integer strings, hour first; parseInt throws on any
			// other text.
			final String[] hour_min_str = currBun.getStringArray("duration");
			hourEdit.setText(hour_min_str[0]);
			minuteEdit.setText(hour_min_str[1]);
			duration_hour = Integer.parseInt(hour_min_str[0]);
			duration_minute = Integer.parseInt(hour_min_str[1]);

			EditText remarkEdit = findViewById(R.id.remark_edittxt);
			remarkEdit.setText(currBun.getString("remark"));
			remark = currBun.getString("remark");
		}
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Lets the EditText inside a row take focus once a row has been clicked.
				listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				final ViewHolder holder = (ViewHolder) view.getTag();

				// getItemId returns the position, so id 5 is the "Others" row.
				if (id == 5) {
					setFlagOthers(FellowSelectRoleActivity.this, true);
					final ListView listView = (ListView) findViewById(R.id.listView1);
					// All visible rows are reset to light gray with alpha 0, and then only the
					// clicked row is highlighted.
					for (int i = 0; i < listView.getChildCount(); i++) {
						listView.getChildAt(i).setBackgroundColor(
								Color.rgb(217, 217, 217));
						listView.getChildAt(i).getBackground().setAlpha(0);
					}
					holder.edttxt.setVisibility(View.VISIBLE);
					InputMethodManager mgr = (InputMethodManager) getBaseContext()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (mgr != null) {
						mgr.showSoftInput(holder.edttxt, 0);
					}
					view.setBackgroundColor(Color.rgb(123, 125, 131));

					EditText myEditText = new EditText(
							FellowSelectRoleActivity.this);
					if (holder.edttxt.getText().toString().length() != 0) {
						myEditText.setText(holder.edttxt.getText().toString());
					}
					holder.edttxt.requestFocus();
				} else {
					setFlagOthers(FellowSelectRoleActivity.this, false);
					final ListView listView = (ListView) findViewById(R.id.listView1);
					for (int i = 0; i < listView.getChildCount(); i++) {
						listView.getChildAt(i).setBackgroundColor(
								Color.rgb(217, 217, 217));
						listView.getChildAt(i).getBackground().setAlpha(0);
						// Every visible row's field is hidden; only the "Others" row shows one.
						final ViewHolder othersHolder = (ViewHolder) listView
								.getChildAt(i).getTag();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(listView.getWindowToken(),
								0);
						othersHolder.edttxt.setVisibility(View.INVISIBLE);
					}
					view.setBackgroundColor(Color.rgb(123, 125, 131));
				}

				// Repeats the repaint when the click moves the selection away from the previously
				// recorded row.
				if (getTmpSubmitRecord(FellowSelectRoleActivity.this) != -1
						&& getTmpSubmitRecord(FellowSelectRoleActivity.this) != position) {
					final ListView listView = (ListView) findViewById(R.id.listView1);
					for (int i = 0; i < listView.getChildCount(); i++) {
						listView.getChildAt(i).setBackgroundColor(
								Color.rgb(217, 217, 217));
						listView.getChildAt(i).getBackground().setAlpha(0);
					}
					view.setBackgroundColor(Color.rgb(123, 125, 131));
				}

				// Recorded last, so the check above compares against the previous selection.
				setTmpSubmitRecord(FellowSelectRoleActivity.this, position);

			}
		});

	}

	public void clearFlag() {
		flag = false;
	}
}
