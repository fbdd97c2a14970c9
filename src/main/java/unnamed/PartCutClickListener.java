package unnamed;

import android.view.View;

import teltato.App.MainActivity;

/**
 * Feeds and makes a partial cut on the shared printer.
 */
public final class PartCutClickListener implements View.OnClickListener {

	public PartCutClickListener(MainActivity activity) {
	}

	/**
	 * Connects, cuts and disconnects on the click thread, like the print buttons of the other
	 * screens. The reconnect and disconnect act only on TCP.
	 */
	@Override
	public final void onClick(View v) {
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
		MainActivity.printer.cutPaper((byte) 6, CutMode.PART_CUT_MODE, true, true);
		try {
			// The pause lets the command go out before the socket closes.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MainActivity.printer.disconnectTcp();
	}

}
