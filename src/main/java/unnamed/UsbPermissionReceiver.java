package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import teltato.App.MainActivity;

/**
 * MainActivity's one receiver for the USB permission answer and for attach and detach events.
 */
public final class UsbPermissionReceiver extends BroadcastReceiver {

	/**
	 * The action of the permission answer, as MainActivity registers it.
	 */
	static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	public UsbPermissionReceiver(MainActivity activity) {
	}

	/**
	 * A granted permission connects the device. An attached device starts a new search for USB
	 * printers (message 11, the printer dialog). A detach disconnects only a USB connection.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (ACTION_USB_PERMISSION.equals(action)) {
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
				MainActivity.printer.connectUsbDevice(device);
			} else {
				Log.d("WpApp", "permission denied for device " + device);
			}
		} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			MainActivity.printer.findUsbPrintersBySerial();
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			if (MainActivity.connectionType == 0) {
				MainActivity.printer.disconnect();
			}
		}
	}

}
