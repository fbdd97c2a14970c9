package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Set;

import teltato.App.MainActivity;

/**
 * Connects the USB printer on the clicked row, or first asks for permission to use it.
 */
final class UsbDeviceDialogListener implements DialogInterface.OnClickListener {
    private Set<UsbDevice> devices;
    private Context context;

    /**
     * receiver is MainActivity's UsbPermissionReceiver, registered there for the permission
     * answer; it connects the device once permission is granted.
     */
    UsbDeviceDialogListener(Set<UsbDevice> devices, Context context, BroadcastReceiver receiver) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The rows were labelled in the set's iteration order, which toArray() repeats.
        UsbDevice device = (UsbDevice) devices.toArray()[which];
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager.hasPermission(device)) {
            MainActivity.printer.connectUsbDevice(device);
        } else {
            usbManager.requestPermission(device, MainActivity.getPermissionIntent((MainActivity) context));
        }
    }
}
