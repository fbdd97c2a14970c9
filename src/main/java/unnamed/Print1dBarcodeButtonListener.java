/*
 * On click, connects through connectTcpWithRetry and has Print1dBarcodeActivity send its barcode
 * job. It waits 100 ms, then disconnects. All of this runs on the thread that delivers the click,
 * so that thread is blocked until it ends.
 */
package unnamed;

import android.view.View;

import teltato.App.MainActivity;
import teltato.App.Print1dBarcodeActivity;

public final class Print1dBarcodeButtonListener implements View.OnClickListener {
	
	private Print1dBarcodeActivity activity;
	public Print1dBarcodeButtonListener(Print1dBarcodeActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
		Print1dBarcodeActivity.printBarcodeJob(activity);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// An interrupt only cuts the wait short; the disconnect still runs.
			e.printStackTrace();
		}
		MainActivity.printer.disconnectTcp();
	}

}
