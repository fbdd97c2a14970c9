package teltato.App;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import teltato.printer.R;
import unnamed.Printer;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity and prints
 * what the screen shows, then connects over TCP to the stand-in printer and prints the SDK's
 * messages. Run it with `mvn -q test -Dtest=StartApp` (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Title: " + activity.getTitle());
		System.out.println("Subtitle: " + activity.getActionBar().getSubtitle());
		printButtons(activity.getWindow().getDecorView());

		// The TCP menu item, as a person would pick it: the LAN probe of printer.tcp.address, the
		// dialog of printers found, the first one picked. The SDK's messages go to the Log menu.
		shadowOf(activity).clickMenuItem(R.id.item2);
		for (int i = 0; i < 150 && !Printer.getLogBuffer().toString().contains("Printer not support!!"); i++) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				shadowOf(dialog).clickOnItem(0);
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("Subtitle: " + activity.getActionBar().getSubtitle());
		System.out.print("Log:\n" + Printer.getLogBuffer());
	}

	private static void printButtons(View view) {
		if (view instanceof Button) {
			System.out.println("Button: " + ((Button) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
