package app.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The app's small helpers: password hash, XML escape, version name, text fields and birth-date spinners. */
public final class AppUtils {
    private static final String[] MONTHS = {"Month", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    private AppUtils() {}

    /** The password hash the server keeps: SHA-256 of the UTF-8 bytes, in lower-case hex. */
    public static String hashPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte value : digest) {
                hex.append(String.format("%02x", value));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Escapes text for a hand-built SOAP body. */
    public static String escapeXml(String text) {
        return TextUtils.htmlEncode(text);
    }

    /** The app's version name, "" when the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Keeps the cut/copy/paste bar from starting on the field. */
    public static void disableCopyPaste(EditText editText) {
        editText.setCustomSelectionActionModeCallback(new ActionModeCallback());
        editText.setCustomInsertionActionModeCallback(new ActionModeCallback());
    }

    /**
     * Fills the day (1-31) and month (1-12) spinners; a position is its value and position 0 means
     * none chosen. Then selects monthPosition and dayPosition.
     */
    public static void fillBirthDateSpinners(int daySpinnerId, int monthSpinnerId, Activity activity, int monthPosition, int dayPosition) {
        String[] days = new String[32];
        days[0] = "Day";
        for (int day = 1; day < days.length; day++) {
            days[day] = String.valueOf(day);
        }
        Spinner daySpinner = (Spinner) activity.findViewById(daySpinnerId);
        Spinner monthSpinner = (Spinner) activity.findViewById(monthSpinnerId);
        daySpinner.setAdapter(spinnerAdapter(activity, days));
        monthSpinner.setAdapter(spinnerAdapter(activity, MONTHS));
        daySpinner.setSelection(dayPosition);
        monthSpinner.setSelection(monthPosition);
    }

    private static ArrayAdapter<String> spinnerAdapter(Activity activity, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
