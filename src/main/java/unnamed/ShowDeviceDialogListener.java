package unnamed;

import android.view.View;

import teltato.App.MainActivity;

/**
 * Opens the code page dialog; a picked row prints that page's sample (CodePageClickListener).
 */
public final class ShowDeviceDialogListener implements View.OnClickListener {

	public ShowDeviceDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// getAlert returns null, so a new dialog is built on every click.
		PrinterDialogs.showCodePageDialog(MainActivity.getAlert(activity), activity);
	}

	private MainActivity activity;

}
