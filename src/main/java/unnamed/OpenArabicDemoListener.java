/*
 * Keeps the activity passed in and, on each click, starts ArbicDemoActivity with an explicit
 * Intent that uses that activity as its context.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import teltato.App.MainActivity;
import teltato.App.ArbicDemoActivity;

/**
 * Opens the Arabic text demo from the main screen.
 */
public final class OpenArabicDemoListener implements View.OnClickListener {

	/**
	 * Used both as the Intent's context and to call startActivity.
	 */
	private MainActivity activity;

	public OpenArabicDemoListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, ArbicDemoActivity.class);
		activity.startActivity(intent);
	}

}
