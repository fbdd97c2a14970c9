/*
 * Starts PrintReceipt2Activity on each click of the view it listens to, using the held
 * MainActivity as both the intent's context and the caller of startActivity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import teltato.App.MainActivity;
import teltato.App.PrintReceipt2Activity;

/**
 * Opens the second receipt screen from the main screen.
 */
public final class OpenReceiptListener implements View.OnClickListener {

	private MainActivity activity;

	public OpenReceiptListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, PrintReceipt2Activity.class);
		activity.startActivity(intent);
	}

}
