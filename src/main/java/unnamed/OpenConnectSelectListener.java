/*
 * Click handler that starts ConnectSelectActivity with an explicit intent, using the stored main
 * activity as the context to launch from.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import teltato.App.ConnectSelectActivity;
import teltato.App.MainActivity;

public final class OpenConnectSelectListener implements View.OnClickListener {
	
	private MainActivity activity;
	public OpenConnectSelectListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		Intent connectSelectIntent = new Intent(activity, ConnectSelectActivity.class);
		activity.startActivity(connectSelectIntent);
	}

}
