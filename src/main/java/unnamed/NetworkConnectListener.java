package unnamed;

import android.content.DialogInterface;

import teltato.App.MainActivity;

/**
 * Connects to the network printer on the clicked row of the found-printers dialog.
 */
final class NetworkConnectListener implements DialogInterface.OnClickListener {
    private String[] addresses;

    NetworkConnectListener(String[] addresses) {
        this.addresses = addresses;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // connectNetwork keeps the address where the print buttons' reconnects read it.
        MainActivity.printer.connectNetwork(addresses[which], 9100, 2000);
    }
}
