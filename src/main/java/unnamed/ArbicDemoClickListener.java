/*
 * On each click, connects to Printer.tcpAddress on port 9100, prints the Arabic demo of the given
 * screen, pauses briefly, then disconnects.
 */
package unnamed;

import android.view.View;

import teltato.App.ArbicDemoActivity;
import teltato.App.MainActivity;

public final class ArbicDemoClickListener implements View.OnClickListener {

	public ArbicDemoClickListener(ArbicDemoActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
		ArbicDemoActivity.printArbic(activity);
		try {
			// Waits 100 ms before disconnecting; an interrupt only prints its stack trace, and the
			// disconnect still runs.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MainActivity.printer.disconnectTcp();
	}

	private ArbicDemoActivity activity;

}
