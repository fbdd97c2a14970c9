/*
 * Stores the given activity and, on each click, starts Print1dBarcodeActivity through an explicit
 * Intent; OpenBarcodeTestListener starts the same activity the same way.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import teltato.App.MainActivity;
import teltato.App.Print1dBarcodeActivity;

/**
 * Opens the barcode screen. MainActivity replaces it on button_codepage with ShowDeviceDialogListener.
 */
public final class OpenBarcodeListener implements View.OnClickListener {

	/**
	 * Serves as the Intent's context and as the caller of startActivity.
	 */
	private MainActivity activity;

	public OpenBarcodeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, Print1dBarcodeActivity.class);
		activity.startActivity(intent);
	}

}
