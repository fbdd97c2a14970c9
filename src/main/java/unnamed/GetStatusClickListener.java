package unnamed;

import android.view.View;
import android.widget.Toast;

import teltato.App.MainActivity;

/**
 * Asks the printer for its status. The replies walk PrinterHandler through its P1..P4 states, and
 * the last one reaches MainActivity.handleStatusMessage (2, 43), which shows each flag as a toast.
 */
public final class GetStatusClickListener implements View.OnClickListener {

	public GetStatusClickListener(MainActivity activity, String askConnect) {
		this.activity = activity;
		this.askConnect = askConnect;
	}

	/**
	 * Without a checked printer only the askConnect text is shown. The TCP socket is left open,
	 * because the replies arrive on this thread's looper after onClick returns.
	 */
	@Override
	public final void onClick(View v) {
		if (!Printer.isConnected()) {
			Toast.makeText(activity.getApplicationContext(), askConnect, Toast.LENGTH_SHORT).show();
			return;
		}
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
		// cancelPrint sends the P1 query (state 39) that starts the status chain.
		MainActivity.printer.cancelPrint();
	}

	private MainActivity activity;

	private String askConnect;

}
