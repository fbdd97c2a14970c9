/*
 * On click, connects through connectTcpWithRetry and has PrintBitmapAcitivity print its image. It
 * waits 100 ms, then disconnects. All of this runs on the thread that delivers the click, so that
 * thread is blocked until it ends.
 */
package unnamed;

import android.view.View;

import teltato.App.MainActivity;
import teltato.App.PrintBitmapAcitivity;

public final class PrintBitmapButtonListener implements View.OnClickListener {
	
	public PrintBitmapButtonListener(PrintBitmapAcitivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
		PrintBitmapAcitivity.printImage(activity);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// An interrupt only cuts the wait short; the disconnect still runs.
			e.printStackTrace();
		}
		MainActivity.printer.disconnectTcp();

	}

	private PrintBitmapAcitivity activity;

}
