/*
 * Builds the printer-related alert dialogs: lists of Bluetooth, USB and network printers, a log
 * message box and the code page picker. Each list dialog hands its listener the data needed to act
 * on the tapped position, so that data must stay in the order of the displayed items.
 */
package unnamed;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.Set;

import teltato.printer.R;

public final class PrinterDialogs {
    /**
     * Each entry reads "position (code page number) name". The position must equal the array
     * index, because CodePageClickListener prints codePageNames[which] and picks the code page by
     * which. Inserting or reordering entries would shift the labels away from its switch cases.
     */
    static final String[] codePageNames = {
            "0 (0) 437_USA",
            "1 (1) KATAKANA",
            "2 (2) 850_MULTILINGUAL",
            "3 (3) 860_PORTUGUESE",
            "4 (4) 863_CANADIAN_FRENCH",
            "5 (5) 865_NORDIC",
            "6 (11) 851_GREEK",
            "7 (12) 853_TURKISH",
            "8 (13) 857_TURKISH",
            "9 (14) 737_GREEK",
            "10 (15) ISO8859_7_GREEK",
            "11 (16) 1252_LATIN1",
            "12 (17) 866_CYRILLIC2",
            "13 (18) 852_LATIN2",
            "14 (19) 858_EURO",
            "15 (20) KU42_THAI42",
            "16 (21) TIS11_THAI11",
            "17 (22) TIS13_THAI13",
            "18 (23) THAI14",
            "19 (24) THAI16",
            "20 (25) THAI17",
            "21 (26) THAI18",
            "22 (30) TCVN_3_VIETNAM",
            "23 (31) TCVN_3_VIETNAM_II",
            "24 (32) PC720_ARABIC",
            "25 (33) 775_BALTIC",
            "26 (34) PC855_CYRILLIC",
            "27 (35) PC861_ICELAND",
            "28 (36) PC862_HEBREW",
            "29 (37) 864_ARABIC",
            "30 (38) PC869_GREEK",
            "31 (39) ISO8859_2_EURO",
            "32 (40) ISO8859_15_LATIN9",
            "33 (41) PC1098_FARSI",
            "34 (42) PC1118_LITHUANIAN",
            "35 (43) PC1119_LITHUANIAN",
            "36 (44) PC1125_UKRAINIAN",
            "37 (45) WPC1250_EURO",
            "38 (46) WPC1251_CYRILLIC",
            "39 (47) WPC1253_CREEK",
            "40 (48) WPC1254_TURKISH ",
            "41 (49) WPC1255_HEBREW",
            "42 (50) WPC1256_ARABIC",
            "43 (51) WPC1257_BALTIC",
            "44 (52) WPC1258_VIETNAMESE",
            "45 (53) KZ1048_KAZAKHSTAN"};

    static {
        // All four arrays in this block are locals, so they are discarded when class
        // initialisation ends and no member can reach them.
        String[] infoLabels = new String[]{
                "Firmware version",
                "Manufacturer",
                "Printer model",
                "Code page"
        };

        String[] speedLabels = new String[]{
                "High speed",
                "Medium speed",
                "Low Speed"
        };

        String[] densityLabels = new String[]{
                "Light density",
                "Default density",
                "Dark density"
        };

        String[] colorLabels = new String[]{
                "Black",
                "Red"
        };
    }

    public static void showLogMessages(Context context, StringBuffer messages) {
        // A null buffer shows no dialog; an empty buffer shows a dialog with an empty message.
        if (messages != null) {
            String msg = messages.toString();
            new AlertDialog.Builder(context)
                    .setTitle("Log messages").setMessage(msg)
                    .show();
        }

    }

    static void showBluetoothDevices(Context context, Set<BluetoothDevice> deviceData) {
        // Both arrays are sized from the set and filled in the same loop with the same index, so
        // row i of the dialog connects to deviceAddr[i].
        String[] deviceName = new String[deviceData.size()];
        final String[] deviceAddr = new String[deviceData.size()];

        int i = 0;
        for (BluetoothDevice device : deviceData) {
            deviceName[i] = device.getName() + " " + device.getAddress();
            deviceAddr[i] = device.getAddress();
            i++;
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.WP_printer_List)
                .setItems(deviceName, new DeviceAddressListener(deviceAddr))
                .show();
    }

    static void showUsbDevices(Context context, Set<UsbDevice> devices, BroadcastReceiver receiver) {
        String[] deviceName = new String[devices.size()];
        int i = 0;
        for (UsbDevice device : devices) {
            // Labels follow set iteration order; the listener receives the set itself rather than
            // a parallel array.
            deviceName[i] = "Device name: " + device.getDeviceName() + ", Product ID: " + device.getProductId() + ", Device ID: " + device.getDeviceId();
            i++;
        }

        new AlertDialog.Builder(context)
                .setTitle("Connected USB printers")
                .setItems(deviceName, new UsbDeviceDialogListener(devices, context, receiver))
                .show();
    }

    static void showNetworkPrinters(Context context, Set<String> addresses) {
        // A null set shows nothing; an empty set still shows a dialog with no rows.
        if (addresses == null) {
            return;
        }
        // The same array feeds both the displayed rows and NetworkConnectListener, so a tapped
        // position maps straight to its address.
        final String[] addressArray = addresses.toArray(new String[addresses.size()]);
        new AlertDialog.Builder(context)
                .setTitle("Connectable network printers")
                .setItems(addressArray, new NetworkConnectListener(addressArray))
                .show();
    }

    static void showCodePageDialog(AlertDialog cpDialog, Context context) {
        // Reassigning the parameter does not reach the caller, so passing null builds a new dialog
        // on every call; only a dialog the caller already holds is reused.
        if ((cpDialog == null)) {
            cpDialog = new AlertDialog.Builder(context)
                    .setTitle("Code page")
                    .setItems(codePageNames, new CodePageClickListener(context)).create();
        }

        cpDialog.show();
    }
}
