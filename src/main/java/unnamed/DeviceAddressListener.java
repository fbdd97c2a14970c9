/*
 * Connects over Bluetooth to the address at the tapped position; this array is index-aligned with
 * the dialog's displayed names.
 */
package unnamed;

import android.content.DialogInterface;

import teltato.App.MainActivity;

final class DeviceAddressListener implements DialogInterface.OnClickListener {
    private String[] addresses;

    DeviceAddressListener(String[] deviceAddr) {
        this.addresses = deviceAddr;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.printer.connectBluetooth(addresses[which]);
    }
}
