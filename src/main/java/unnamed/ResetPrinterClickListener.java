package unnamed;

import android.view.View;

import teltato.App.MainActivity;

/**
 * Sends the printer's reset sequence. PrinterConnection also returns the reply parser to its idle
 * state when it sees these bytes.
 */
public final class ResetPrinterClickListener implements View.OnClickListener {

	public ResetPrinterClickListener(MainActivity activity) {
	}

	@Override
	public final void onClick(View v) {
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
		MainActivity.printer.sendBytes(CommandCodes.RESET_SEQUENCE, false);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MainActivity.printer.disconnectTcp();
	}

}
