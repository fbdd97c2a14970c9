/*
 * Keeps the given activity and, on each click, starts PrintTextActivity with an explicit Intent
 * built from that activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import teltato.App.MainActivity;
import teltato.App.PrintTextActivity;

/**
 * Opens the text printing screen from the main screen.
 */
public final class OpenPrintTextListener implements View.OnClickListener {

	/**
	 * Both the Intent's context and the caller of startActivity.
	 */
	private MainActivity activity;

	public OpenPrintTextListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, PrintTextActivity.class);
		activity.startActivity(intent);
	}

}
