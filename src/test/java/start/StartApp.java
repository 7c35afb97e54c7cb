package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Starts the app as the launcher would, under Robolectric, against the stand-in server: follows each
 * activity it starts to the screen that stays, then prints that screen's class and visible texts.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        server.useAsSettings();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Only activities of this package that answer the launcher intent are matched.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            // The first match is taken; with no launcher activity, get(0) throws.
            ActivityInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
            // Setting the component makes getComponent() non-null for the first pass of the loop.
            intent.setClassName(launcher.packageName, launcher.name);
            Activity activity = null;
            while (intent != null) {
                // setup() creates, starts and resumes the activity with the intent that started
                // it.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                settle();
                // Only the first intent the activity started is followed. null, meaning it started
                // nothing, ends the loop and leaves activity at the last screen.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            // The latest dialog may come from an earlier screen, so it is printed only if it still
            // shows.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            }
        } finally {
            server.stop();
        }
    }

    // Lets the screen's background work (the version check) finish and post its result.
    private static void settle() throws InterruptedException {
        // A fixed wait rather than a condition: 20 rounds of idling and 50 ms sleeps, about one
        // second per screen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // isShown() is false when the view or any ancestor is hidden, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Texts are printed depth-first in child order; empty text views are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
