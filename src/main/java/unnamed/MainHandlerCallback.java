package unnamed;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import teltato.App.MainActivity;

/**
 * Receives every message the SDK sends to MainActivity's handler, writes it to the shared log that
 * the Log menu shows, and passes it to MainActivity's helpers or to PrinterDialogs.
 */
public final class MainHandlerCallback implements Handler.Callback {

	public MainHandlerCallback(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Dispatches on msg.what. Unlisted messages are only logged.
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		Printer.getLogBuffer().append("[" + msg.what + "] " + msg.arg1 + ", " + msg.arg2 + ", "
				+ msg.obj + "\n");
		switch (msg.what) {
		case 1:
			// State changes: 1 connecting, 2 connected and checked. PrinterHandler keeps the
			// service's own state 2 and sends 2 only after the check sequence.
			if (msg.arg1 == ConnectionService.STATE_CONNECTED) {
				MainActivity.connected = true;
				MainActivity.showSubtitle(activity, MainActivity.getDeviceName(activity));
			} else if (msg.arg1 == ConnectionService.STATE_CONNECTING) {
				MainActivity.showSubtitle(activity, "connecting....");
			}
			break;
		case 2:
			MainActivity.handleStatusMessage(activity, msg);
			break;
		case 3:
			// arg1 21: the firmware file has been written.
			if (msg.arg1 == 21) {
				MainActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
			}
			break;
		case 4:
			MainActivity.showSubtitle(activity, MainActivity.setDeviceName(activity,
					msg.getData().getString("device_name")));
			break;
		case 5:
			Toast.makeText(activity.getApplicationContext(), msg.getData().getString("toast"),
					Toast.LENGTH_SHORT).show();
			break;
		case 7:
			// null when no device is bonded.
			if (msg.obj != null) {
				PrinterDialogs.showBluetoothDevices(activity, (Set<BluetoothDevice>) msg.obj);
			}
			break;
		case 11:
			// USB printers keyed by serial, or null when none was found.
			if (msg.obj != null) {
				PrinterDialogs.showUsbDevices(activity, new LinkedHashSet<UsbDevice>(
						((LinkedHashMap<String, UsbDevice>) msg.obj).values()),
						MainActivity.getUsbReceiver(activity));
			}
			break;
		case 12:
			PrinterDialogs.showNetworkPrinters(activity, (Set<String>) msg.obj);
			break;
		case 13:
			// A firmware file that cannot be read.
			MainActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
			break;
		case 17:
			MainActivity.handleNoticeMessage(activity, msg);
			break;
		case Integer.MAX_VALUE - 2:
			// Firmware transfer started (MainActivity.onActivityResult).
			MainActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return true;
	}

	private MainActivity activity;

}
