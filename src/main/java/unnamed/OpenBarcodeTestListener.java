/*
 * Keeps the given activity and launches Print1dBarcodeActivity on each click through an explicit
 * Intent, just as OpenBarcodeListener does.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import teltato.App.MainActivity;
import teltato.App.Print1dBarcodeActivity;

/**
 * Opens the 1D barcode screen from the main screen.
 */
public final class OpenBarcodeTestListener implements View.OnClickListener {

	/**
	 * Supplies the context for the Intent and starts the screen.
	 */
	private MainActivity activity;

	public OpenBarcodeTestListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, Print1dBarcodeActivity.class);
		activity.startActivity(intent);
	}

}
