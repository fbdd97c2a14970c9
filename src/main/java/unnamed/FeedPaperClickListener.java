package unnamed;

import android.view.View;

import teltato.App.MainActivity;

/**
 * The main screen's receipt button: prints MainActivity's sample receipt.
 */
public final class FeedPaperClickListener implements View.OnClickListener {

	public FeedPaperClickListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Connects, prints and disconnects on the click thread, so the UI blocks until this returns.
	 */
	@Override
	public final void onClick(View v) {
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
		MainActivity.printReceipt(activity);
		try {
			// The receipt gets the longer pause, as on the receipt screen.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MainActivity.printer.disconnectTcp();
	}

	private MainActivity activity;

}
