package unnamed;

import android.view.View;

import teltato.App.MainActivity;
import teltato.printer.R;

/**
 * Disconnects the shared printer, as the menu's disconnect item does.
 */
public final class DisconnectClickListener implements View.OnClickListener {

	public DisconnectClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		MainActivity.printer.disconnect();
		activity.setSubtitleRes(R.string.title_not_connected);
	}

	private MainActivity activity;

}
