/*
 * Keeps the given activity and, on each click, starts PrintBitmapAcitivity with an explicit Intent
 * built from that activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import teltato.App.MainActivity;
import teltato.App.PrintBitmapAcitivity;

/**
 * Opens the image printing screen from the main screen.
 */
public final class OpenPrintBitmapListener implements View.OnClickListener {

	/**
	 * Both the Intent's context and the caller of startActivity.
	 */
	private MainActivity activity;

	public OpenPrintBitmapListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, PrintBitmapAcitivity.class);
		activity.startActivity(intent);
	}

}
