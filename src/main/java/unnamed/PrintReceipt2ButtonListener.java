/*
 * On click, connects through connectTcpWithRetry and has PrintReceipt2Activity print its receipt.
 * It waits 500 ms instead of 100, then disconnects. All of this runs on the click thread, blocking
 * it until it ends.
 */
package unnamed;

import android.view.View;

import teltato.App.MainActivity;
import teltato.App.PrintReceipt2Activity;

public final class PrintReceipt2ButtonListener implements View.OnClickListener {

	public PrintReceipt2ButtonListener(PrintReceipt2Activity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);					
		PrintReceipt2Activity.printReceipt(activity);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// An interrupt only cuts the wait short; the disconnect still runs.
			e.printStackTrace();
		}
		MainActivity.printer.disconnectTcp();
	}
	
	private PrintReceipt2Activity activity;

}
