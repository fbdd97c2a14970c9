/*
 * Builds the Android dialogs that pick a printer connection and that send print, setting and query
 * commands, each click handler calling the shared MainActivity.mTeltaTo directly. Connection lists
 * arrive as sets and become item arrays, and a clicked position is mapped back to an address or
 * device. Most show methods reuse a non-null AlertDialog passed in and otherwise build a new one;
 * since the parameter is only reassigned locally, the caller's variable is left as it was, so a
 * caller passing null gets a fresh dialog on every call. Static state links calls:
 * TeltaTo.SelectDevice, set when a network printer is picked, is reused by the code page test
 * print, and the speed and density fields carry a row tap forward to the OK press.
 */
package teltato.App;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;
import java.util.StringTokenizer;

import teltato.printer.TeltaTo;

/**
 * Static helpers that build dialogs and send printer commands through MainActivity.mTeltaTo.
 * Click handlers run on the thread that delivers dialog clicks, and speed and density choices live
 * in static fields shared by every call.
 */
public class DialogManager {

    /**
     * Each entry holds the list index, then in parentheses the number that showCodePageDialog
     * passes to SelectCodePage, then a label. For example, "6 (11) 851_GREEK" sits at index 6 and
     * selects 11. The whole entry text is also printed as the heading of the test print. There are
     * 46 entries, indexes 0 to 45, and showBsCodePageDialog offers only the first 42.
     */
    private static final String[] CODE_PAGE_ITEMS = new String[]{
            "0 (0) 437_USA", "1 (1) KATAKANA", "2 (2) 850_MULTILINGUAL",
            "3 (3) 860_PORTUGUESE", "4 (4) 863_CANADIAN_FRENCH",
            "5 (5) 865_NORDIC", "6 (11) 851_GREEK", "7 (12) 853_TURKISH",
            "8 (13) 857_TURKISH", "9 (14) 737_GREEK",
            "10 (15) ISO8859_7_GREEK", "11 (16) 1252_LATIN1",
            "12 (17) 866_CYRILLIC2", "13 (18) 852_LATIN2", "14 (19) 858_EURO",
            "15 (20) KU42_THAI42", "16 (21) TIS11_THAI11",
            "17 (22) TIS13_THAI13", "18 (23) THAI14", "19 (24) THAI16",
            "20 (25) THAI17", "21 (26) THAI18", "22 (30) TCVN_3_VIETNAM",
            "23 (31) TCVN_3_VIETNAM_II", "24 (32) PC720_ARABIC",
            "25 (33) 775_BALTIC", "26 (34) PC855_CYRILLIC",
            "27 (35) PC861_ICELAND", "28 (36) PC862_HEBREW",
            "29 (37) 864_ARABIC", "30 (38) PC869_GREEK",
            "31 (39) ISO8859_2_EURO", "32 (40) ISO8859_15_LATIN9",
            "33 (41) PC1098_FARSI", "34 (42) PC1118_LITHUANIAN",
            "35 (43) PC1119_LITHUANIAN", "36 (44) PC1125_UKRAINIAN",
            "37 (45) WPC1250_EURO", "38 (46) WPC1251_CYRILLIC",
            "39 (47) WPC1253_CREEK", "40 (48) WPC1254_TURKISH ",
            "41 (49) WPC1255_HEBREW", "42 (50) WPC1256_ARABIC",
            "43 (51) WPC1257_BALTIC", "44 (52) WPC1258_VIETNAMESE",
            "45 (53) KZ1048_KAZAKHSTAN"};

    /**
     * The order must match the switch in showPrinterIdDialog, which turns rows 0 to 3 into
     * getPrinterId arguments.
     */
    private static final String[] PRINTER_ID_ITEMS = new String[]{
            "Firmware version", "Manufacturer", "Printer model", "Code page"};

    /**
     * Row 0 is pre-checked when showPrintSpeedDialog builds its dialog. Rows map in reverse to
     * mSpeed values 2, 1 and 0.
     */
    private static final String[] PRINT_SPEED_ITEMS = new String[]{
            "High speed", "Medium speed", "Low Speed"};
    /**
     * Row 1 is pre-checked when showPrintDensityDialog builds its dialog, and each row index is
     * sent unchanged as the density value.
     */
    private static final String[] PRINT_DENSITY_ITEMS = new String[]{
            "Light density", "Default density", "Dark density"};
    /**
     * Rows 0 and 1 become setPrintColor arguments 0 and 1.
     */
    private static final String[] PRINT_COLOR_ITEMS = new String[]{
            "Black", "Red"};

    /* print speed */
    private static int mSpeed = 2;
    /* print density */
    private static int mDensity = 1;

    /**
     * Display log message dialog
     *
     * @param context context
     */
    static void showLogDialog(Context context, StringBuffer sLog) {
        // A null log shows no dialog at all. An empty buffer still shows one, with an empty
        // message.
        if (sLog != null) {
            // The text is copied once here, so lines appended to the buffer while the dialog is
            // open do not appear in it.
            String items = sLog.toString();
            new AlertDialog.Builder(context).setTitle("Log messages").setMessage(items).show();
        }
    }

    /**
     * Display Bluetooth printer list
     *
     * @param context        context
     * @param pairedDevices  pairedDevices
     */
    static void showBluetoothDialog(Context context, final Set<BluetoothDevice> pairedDevices) {
        // items and addr are parallel arrays filled in the set's iteration order, so list row i
        // and addr[i] name the same device. An empty set gives an empty list.
        String[] items = new String[pairedDevices.size()];
        int i = 0;
        final String[] addr = new String[pairedDevices.size()];
        for (BluetoothDevice device : pairedDevices) {
            // getName can return null for a device, and string concatenation then shows the text
            // null before the address.
            items[i] = device.getName() + " " + device.getAddress();
            addr[i] = device.getAddress();
            i++;
        }
        new AlertDialog.Builder(context).setTitle(R.string.WP_printer_List)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Connects by the address string captured in addr when the dialog was
                        // built, not by looking at the live set again.
                        MainActivity.mTeltaTo.connect(addr[which]);
                    }
                }).show();
    }

    /**
     * Display USB printer list
     *
     * @param context   context
     * @param usbDevices usbDevices
     * @param usbReceiver receiver for USB attach/detach broadcasts
     */
    static void showUsbDialog(final Context context, final Set<UsbDevice> usbDevices,
                              final BroadcastReceiver usbReceiver) {
        // i runs over the set in its iteration order, so the label at row i describes the i-th
        // device of that order.
        int i = 0;
        String[] items = new String[usbDevices.size()];
        for (UsbDevice device : usbDevices) {
            // Only labels are kept here, and the click maps a row back through the set itself.
            items[i++] = "Device name: " + device.getDeviceName() + ", Product ID: "
                    + device.getProductId() + ", Device ID: " + device.getDeviceId();
        }
        new AlertDialog.Builder(context).setTitle("Connected USB printers")
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // toArray is taken again on each click and indexed by row. This matches
                        // the label order as long as the set keeps the iteration order it had when
                        // the labels were built.
                        MainActivity.mTeltaTo.connect((UsbDevice) usbDevices.toArray()[which]);
                        /* Register the [android.hardware.usb.action.USB_DEVICE_ATTACHED]
                         * and [android.hardware.usb.action.USB_DEVICE_DETACHED] Intents.
                         */
                        IntentFilter filter = new IntentFilter();
                        // The filter is built only after a device is picked, so nothing is
                        // registered when the list is dismissed without a choice. Each later pick
                        // from this dialog registers the same receiver again.
                        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                        // Uses the context given to showUsbDialog, so the registration belongs to
                        // that context.
                        context.registerReceiver(usbReceiver, filter);
                    }
                }).show();
    }

    /**
     * Display network printers IP address
     *
     * @param context           context
     * @param ipAddressSet      ipAddressSet
     */
    static void showNetworkDialog(Context context, final Set<String> ipAddressSet) {
        // A null set shows nothing, and an empty set shows an empty list.
        if (ipAddressSet != null) {
            // Converted once, so the click handler can map a row straight back to an address
            // string.
            final String[] items = ipAddressSet.toArray(new String[ipAddressSet.size()]);
            new AlertDialog.Builder(context).setTitle("Connectable network printers")
                    .setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored in the shared static field before connecting, so
                            // showCodePageDialog can later reconnect to this same address.
                            TeltaTo.SelectDevice = items[which];
                            // Port 9100 is fixed here; only the address comes from the list, and
                            // the third argument is 2000.
                            MainActivity.mTeltaTo.connect(TeltaTo.SelectDevice, 9100, 2000);
                        }
                    }).show();
        }
    }

    // Network printer IP address and port dialog
    // ****************************************************************************
    static void showConnNetworkPrinter(AlertDialog dialog, final Context context) {
        // A non-null dialog is shown as it is, keeping its inflated views and any text typed the
        // last time.
        if (dialog == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // layout is final so that the OK handler reads the fields when the button is pressed,
            // not when the dialog is built.
            final View layout = layoutInflater.inflate(R.layout.dialog_connnetworkprinter, null);
            dialog = new AlertDialog.Builder(context).setView(layout)
                    .setTitle("WP network Printer")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Both fields are read as raw text. Only emptiness is checked, IP
                            // first and then port, and the first empty field shows a toast and
                            // returns.
                            EditText editText = (EditText) layout.findViewById(R.id.editText2);//IP address
                            String IP = editText.getText().toString();
                            EditText editText2 = (EditText) layout.findViewById(R.id.editText3);//Port
                            String port = editText2.getText().toString();

                            if (IP.length() == 0) {
                                Toast.makeText(context, "Please enter IP address again.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (port.length() == 0) {
                                Toast.makeText(context, "Please enter the Port number again.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            RadioGroup radioGroup = (RadioGroup) layout.findViewById(
                                    R.id.radioGroup1);
                            radioGroup.getCheckedRadioButtonId();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        }
        // Shows either the dialog that was passed in or the one just built. A new dialog is not
        // kept anywhere outside this call.
        dialog.show();
    }

    /**
     * Display the PDF417 two-dimensional barcode printing dialog
     *
     * @param dialog  dialog
     * @param context context
     */
    static void showPdf417Dialog(AlertDialog dialog, final Context context) {
        // As in the other builders, a non-null dialog is reused with its fields still holding the
        // last input.
        if (dialog == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // layout is captured as final so the OK handler reads the current field values when it
            // runs.
            final View layout = layoutInflater.inflate(R.layout.dialog_print_pdf417, null);
            dialog = new AlertDialog.Builder(context).setView(layout).setTitle("PDF417")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The data text is not checked, so an empty string is passed on to
                            // printPdf417 as it is.
                            EditText editText = (EditText) layout.findViewById(R.id.editText1);
                            String data = editText.getText().toString();

                            int width;
                            EditText editText2 = (EditText) layout.findViewById(R.id.editText2);
                            String width1 = editText2.getText().toString();
                            // Only an empty field is caught here. Any other text goes straight to
                            // parseInt, which throws NumberFormatException for non-digit input
                            // such as "12a".
                            if (width1.length() == 0) {
                                Toast.makeText(context, "Please enter the width again.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Any integer the text holds is accepted, with no range check before
                            // it is sent.
                            width = Integer.parseInt(width1);

                            int height;
                            EditText editText3 = (EditText) layout.findViewById(R.id.editText3);
                            String height1 = editText3.getText().toString();
                            if (height1.length() == 0) {
                                Toast.makeText(context, "Please enter the height again.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Parsed the same way as width: an empty field returns early, and
                            // other text is handed to parseInt.
                            height = Integer.parseInt(height1);

                            // 0 = left, 1 = center, 2 = right
                            int align = 0;
                            // Only radio1 and radio2 change align. radio0, or no checked button
                            // (id -1), leaves the default 0.
                            RadioGroup radioGroup = (RadioGroup) layout.findViewById(
                                    R.id.radioGroup1);
                            switch (radioGroup.getCheckedRadioButtonId()) {
                                case R.id.radio1:
                                    align = 1;
                                    break;
                                case R.id.radio2:
                                    align = 2;
                                    break;
                            }

                            // If the box is checked, printPdf417 gets false and a separate
                            // formFeed(true) follows. If it is unchecked, printPdf417 gets true
                            // and no formFeed is sent. Either way, exactly one call carries true.
                            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox1);
                            if (checkBox.isChecked()) {
                                MainActivity.mTeltaTo.printPdf417(data, align, width, height, false);
                                MainActivity.mTeltaTo.formFeed(true);
                            } else {
                                MainActivity.mTeltaTo.printPdf417(data, align, width, height, true);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        }
        // The builder's create() does not show the dialog, so this call shows both new and reused
        // dialogs.
        dialog.show();
    }

    /**
     * Display QR CODE two-dimensional barcode printing dialog
     *
     * @param dialog  dialog
     * @param context context
     */
    static void showQrCodeDialog(AlertDialog dialog, final Context context) {
        // A reused dialog keeps its last data, model, size and alignment choices.
        if (dialog == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = layoutInflater.inflate(R.layout.dialog_print_qrcode, null);
            dialog = new AlertDialog.Builder(context).setView(layout).setTitle("QR Code")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The data is passed on unchecked, including an empty string.
                            EditText editText = (EditText) layout.findViewById(R.id.editText1);
                            String data = editText.getText().toString();

                            // QR code model: 49 ('1') or 50 ('2')
                            int level;
                            RadioGroup radioGroup = (RadioGroup) layout.findViewById(
                                    R.id.radioGroup1);
                            // Any id other than radio0 sets 50, including -1 when nothing is
                            // checked.
                            switch (radioGroup.getCheckedRadioButtonId()) {
                                case R.id.radio0:
                                    level = 49;
                                    break;
                                default:
                                    level = 50;
                                    break;
                            }

                            int size;
                            EditText editText2 = (EditText) layout.findViewById(R.id.editText2);
                            String size1 = editText2.getText().toString();
                            // An empty size shows a toast and returns before anything is sent.
                            // Non-digit text reaches parseInt and throws.
                            if (size1.length() == 0) {
                                Toast.makeText(context, "Please enter the size again.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            size = Integer.parseInt(size1);

                            // 0 = left, 1 = center, 2 = right
                            int align = 0;
                            // The alignment group here is radioGroup2. radio3 gives 1 and radio4
                            // gives 2, and every other id leaves 0.
                            RadioGroup radioGroup1 = (RadioGroup) layout.findViewById(
                                    R.id.radioGroup2);
                            switch (radioGroup1.getCheckedRadioButtonId()) {
                                case R.id.radio3:
                                    align = 1;
                                    break;
                                case R.id.radio4:
                                    align = 2;
                                    break;
                            }

                            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox1);
                            // Same split as the PDF417 dialog: checked sends false and then
                            // formFeed(true), and unchecked sends true with no feed.
                            if (checkBox.isChecked()) {
                                MainActivity.mTeltaTo.printQrCode(data, align, level, size, false);
                                MainActivity.mTeltaTo.formFeed(true);
                            } else {
                                MainActivity.mTeltaTo.printQrCode(data, align, level, size, true);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        }
        // Shows the new or passed-in dialog. Nothing from the handler runs until OK is pressed.
        dialog.show();
    }

    /**
     * Code page dialog box
     *
     * @param dialog  dialog
     * @param context context
     * @param handler handler
     */
    static void showCodePageDialog(AlertDialog dialog, final Context context,
                                   final Handler handler) {
        // The ternary keeps a passed dialog as it is. Only a null one is built, with its items and
        // handler fixed at that moment.
        dialog = dialog == null ? new AlertDialog.Builder(context)
                .setTitle("Code page")
                .setItems(CODE_PAGE_ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Device type 2 reconnects before printing, to TeltaTo.SelectDevice on
                        // port 9100, which is the address last picked in showNetworkDialog. The
                        // third argument is 10000 here and 2000 in showNetworkDialog.
                        if (MainActivity.mDevice_Type == 2){
                            /*-----Net -connect device------*/
                            MainActivity.mTeltaTo.Net_connect(TeltaTo.SelectDevice, 9100, 10000);
                        }
                        // Each handled case selects a code page, prints the list entry as a
                        // heading with arguments 1, 16, 0, then prints a sample string resource
                        // with 0, 0, 0, each followed by one line feed. Example: which = 9 selects
                        // 14, the number in parentheses of "9 (14) 737_GREEK", and prints the
                        // code_page737 sample.
                        switch (which) {
                            case 0:
                                MainActivity.mTeltaTo.SelectCodePage(0);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page437),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            // Here the heading is printed before SelectCodePage(1), so it goes out
                            // under whichever code page was selected before. In every other case
                            // the selection comes first.
                            case 1:
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.SelectCodePage(1);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_katakana),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 2:
                                MainActivity.mTeltaTo.SelectCodePage(2);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page850),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 3:
                                MainActivity.mTeltaTo.SelectCodePage(3);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page860),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 4:
                                MainActivity.mTeltaTo.SelectCodePage(4);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page863),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 5:
                                MainActivity.mTeltaTo.SelectCodePage(5);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page865),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 6:
                                MainActivity.mTeltaTo.SelectCodePage(11);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page851),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 7:
                                MainActivity.mTeltaTo.SelectCodePage(12);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page853),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 8:
                                MainActivity.mTeltaTo.SelectCodePage(13);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page857),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 9:
                                MainActivity.mTeltaTo.SelectCodePage(14);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page737),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            // The switch jumps from 9 to 11. The parenthesized number again drives
                            // the argument: "11 (16) 1252_LATIN1" selects 16.
                            case 11:
                                MainActivity.mTeltaTo.SelectCodePage(16);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_windows1252),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 12:
                                MainActivity.mTeltaTo.SelectCodePage(17);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page866),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 13:
                                MainActivity.mTeltaTo.SelectCodePage(18);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page852),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 14:
                                MainActivity.mTeltaTo.SelectCodePage(19);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page858),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 15:
                                MainActivity.mTeltaTo.SelectCodePage(20);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_thai42),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 16:
                                MainActivity.mTeltaTo.SelectCodePage(21);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_thai11),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 18:
                                MainActivity.mTeltaTo.SelectCodePage(23);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_thai14),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 19:
                                MainActivity.mTeltaTo.SelectCodePage(24);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_thai16),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 21:
                                MainActivity.mTeltaTo.SelectCodePage(26);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_thai18),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 25:
                                MainActivity.mTeltaTo.SelectCodePage(33);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page775),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 26:
                                MainActivity.mTeltaTo.SelectCodePage(34);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page855),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 28:
                                MainActivity.mTeltaTo.SelectCodePage(36);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page862),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 29:
                                MainActivity.mTeltaTo.SelectCodePage(37);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page864),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 33:
                                MainActivity.mTeltaTo.SelectCodePage(41);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_farsi),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 37:
                                MainActivity.mTeltaTo.SelectCodePage(45);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_windows1250),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 38:
                                MainActivity.mTeltaTo.SelectCodePage(46);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_windows1251),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 39:
                                MainActivity.mTeltaTo.SelectCodePage(47);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_windows1253),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 40:
                                MainActivity.mTeltaTo.SelectCodePage(48);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_windows1254),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 41:
                                MainActivity.mTeltaTo.SelectCodePage(49);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_windows1255),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 42:
                                MainActivity.mTeltaTo.SelectCodePage(50);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_windows1256),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 43:
                                MainActivity.mTeltaTo.SelectCodePage(51);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_windows1257),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            case 44:
                                MainActivity.mTeltaTo.SelectCodePage(52);
                                MainActivity.mTeltaTo.printText(CODE_PAGE_ITEMS[which],
                                        1, 16, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                MainActivity.mTeltaTo.printText(
                                        context.getString(R.string.code_page_windows1258),
                                        0, 0, 0, false);
                                MainActivity.mTeltaTo.lineFeed(1, false);
                                break;
                            // Indexes 10, 17, 20, 22 to 24, 27, 30 to 32, 34 to 36 and 45 land
                            // here. They print nothing but still reach the cut and disconnect
                            // below.
                            default:
                                break;
                        }
                        // Runs after every choice, including the unhandled ones, so each tap sends
                        // at least the cut command.
                        MainActivity.mTeltaTo.cutPaper(6, true);
                        // 延时一下
                        try {
                            // The 100 ms pause sits between the cut and the disconnect and blocks
                            // the thread that delivered the click. An interrupt only prints its
                            // stack trace, and the disconnect still runs.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Called on the class rather than on mTeltaTo. It runs for every device
                        // type, even when no Net_connect was made above.
                        TeltaTo.Net_disconnect();

                    }
                }).create() : dialog;
        // Shows either the passed-in dialog or the one just built.
        dialog.show();
    }

    /**
     * Get printer ID dialog
     *
     * @param dialog  dialog
     * @param context context
     */
    static void showPrinterIdDialog(AlertDialog dialog, final Context context) {
        // Rows 0, 1, 2 and 3 send 65, 66, 67 and 69, so 68 is never sent from here. This method
        // only sends the request and does not read any reply.
        dialog = dialog == null ? new AlertDialog.Builder(context)
                .setTitle("Get printer ID").setItems(PRINTER_ID_ITEMS,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: // Firmware version
                                        MainActivity.mTeltaTo
                                                .getPrinterId(65);
                                        break;
                                    case 1: // Manufacturer
                                        MainActivity.mTeltaTo
                                                .getPrinterId(66);
                                        break;
                                    case 2: // Printer model
                                        MainActivity.mTeltaTo
                                                .getPrinterId(67);
                                        break;
                                    case 3: //   Code page
                                        MainActivity.mTeltaTo
                                                .getPrinterId(69);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create() : dialog;
        // Shows the dialog. Each tap sends one request and the list closes.
        dialog.show();
    }

    /**
     * Set print speed dialog
     *
     * @param dialog  dialog
     * @param context context
     */
    static void showPrintSpeedDialog(AlertDialog dialog, final Context context) {
        // Row 0 is pre-checked only when the dialog is built. A reused dialog keeps showing the
        // row last checked in it.
        dialog = dialog == null ? new AlertDialog.Builder(context).setTitle("Print speed")
                .setSingleChoiceItems(PRINT_SPEED_ITEMS, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row only records the choice, and nothing reaches the printer
                        // until OK. Rows map in reverse: High speed (row 0) sets 2 and Low Speed
                        // (row 2) sets 0.
                        switch (which) {
                            case 0:
                                mSpeed = 2;
                                break;
                            case 1:
                                mSpeed = 1;
                                break;
                            case 2:
                                mSpeed = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends whatever mSpeed holds when OK is pressed. Cancel leaves the value
                        // stored but unsent, and the next show resets it.
                        MainActivity.mTeltaTo.setPrintSpeed(mSpeed);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create() : dialog;
        // Reset on every show, before the dialog appears, so OK without a tap sends 2, the value
        // for row 0.
        mSpeed = 2;
        // Shows the dialog; the printer gets nothing until OK.
        dialog.show();
    }

    /**
     * Set print density dialog
     *
     * @param dialog  dialog
     * @param context context
     */
    static void showPrintDensityDialog(AlertDialog dialog, final Context context) {
        // Row 1 is pre-checked on a newly built dialog, matching the reset of mDensity to 1 below.
        dialog = dialog == null ? new AlertDialog.Builder(context).setTitle("Print density")
                .setSingleChoiceItems(PRINT_DENSITY_ITEMS, 1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row index and density value are the same number, 0 to 2. Unlike speed,
                        // there is no reversal.
                        switch (which) {
                            case 0:
                                mDensity = 0;
                                break;
                            case 1:
                                mDensity = 1;
                                break;
                            case 2:
                                mDensity = 2;
                                break;
                            default:
                                break;
                        }
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the value current at press time. Cancel sends nothing.
                        MainActivity.mTeltaTo.setPrintDensity(mDensity);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create() : dialog;
        // Reset on each show, so OK without a tap sends 1.
        mDensity = 1;
        dialog.show();
    }

    /**
     * Executes a Direct IO command dialog box
     *
     * @param dialog  dialog
     * @param context context
     */
    static void showDirectIoDialog(AlertDialog dialog, final Context context) {
        // A reused dialog keeps the last typed command and checkbox state.
        if (dialog == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = layoutInflater.inflate(R.layout.dialog_direct_io, null);
            dialog = new AlertDialog.Builder(context).setView(view).setTitle("Direct IO")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText editText = (EditText) view.findViewById(R.id.editText1);
                            String data = editText.getText().toString();
                            // Splits on whitespace (spaces, tabs, newlines), so runs of spaces or
                            // line breaks between tokens make no difference. Blank input gives no
                            // tokens.
                            StringTokenizer stringTokenizer = new StringTokenizer(data);
                            ArrayList<Byte> bytes = new ArrayList<>();
                            // The byte cast keeps the low 8 bits of each parsed value, so "100"
                            // (256) becomes 0x00 and "-1" becomes 0xFF instead of being refused.
                            while (stringTokenizer.hasMoreTokens()) {
                                try {
                                    // Radix 16 with no 0x prefix, 00 to FF. "1B 40" gives
                                    // {0x1B, 0x40}. A token that is not hex throws, the whole
                                    // command is dropped and nothing is sent.
                                    bytes.add((byte) Integer.parseInt(stringTokenizer.nextToken(), 16));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Invalid command!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                            }

                            // The checkbox sets the response flag passed to executeDirectIo. It is
                            // read only after every token has parsed.
                            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
                            boolean response = checkBox.isChecked();

                            // Blank input skips the call entirely, so nothing is sent for an empty
                            // command.
                            if (bytes.size() > 0) {
                                // ByteBuffer.allocate is heap-backed and sized to the exact count,
                                // so array() returns exactly the parsed bytes in typed order.
                                ByteBuffer buffer = ByteBuffer.allocate(bytes.size());
                                for (int i = 0; i < bytes.size(); i++) {
                                    buffer.put(bytes.get(i));
                                }
                                MainActivity.mTeltaTo.executeDirectIo(buffer.array(), response);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        }
        // Shows the dialog. Parsing and sending happen only on OK.
        dialog.show();
    }

    /**
     * Set power-saving mode dialog box
     *
     * @param dialog  dialog
     * @param context context
     */
    static void showPowerSavingModeDialog(AlertDialog dialog, final Context context) {
        // A reused dialog keeps its checkbox and delay text from the last use.
        if (dialog == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = layoutInflater
                    .inflate(R.layout.dialog_power_saving_mode, null);
            dialog = new AlertDialog.Builder(context).setView(view)
                    .setTitle("Set page mode")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Read before the delay, but used only if the delay field passes its
                            // check.
                            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);//switch
                            boolean powerMode = checkBox.isChecked();

                            int delayTime;
                            EditText editText = (EditText) view.findViewById(R.id.editText1);//delay time
                            String time = editText.getText().toString();
                            // An empty delay shows a toast and returns, so the switch state is not
                            // sent either.
                            if (time.length() == 0) {
                                Toast.makeText(context, "Please enter the time again.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only emptiness is checked before parseInt. Any integer, including
                            // zero or a negative value, is passed on.
                            delayTime = Integer.parseInt(time);

                            // Both values go in a single call.
                            MainActivity.mTeltaTo.setPowerSavingMode(powerMode, delayTime);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        }
        dialog.show();
    }

    /**
     * Set BS code page dialog
     *
     * @param dialog  dialog
     * @param context context
     */
    static void showBsCodePageDialog(AlertDialog dialog, final Context context) {
        // Built once per null dialog. This list has no title and no buttons; a tap runs the
        // handler and closes it.
        if (dialog == null) {
            // Takes the first 42 of the 46 entries (indexes 0 to 41), so the last four labels are
            // not offered.
            String[] items = new String[CODE_PAGE_ITEMS.length - 4];
            for (int i = 0; i < items.length; i++) {
                items[i] = CODE_PAGE_ITEMS[i];
            }
            dialog = new AlertDialog.Builder(context).setItems(items,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows 0 to 5 send their own index. From row 6 on, the argument comes
                            // only from this table; for example, row 6 sends 16 and row 10 sends
                            // 36. Rows 30 and 32 to 41 have no case and send nothing.
                            switch (which) {
                                case 0:
                                    MainActivity.mTeltaTo.setBsCodePage(0);
                                    break;
                                case 1:
                                    MainActivity.mTeltaTo.setBsCodePage(1);
                                    break;
                                case 2:
                                    MainActivity.mTeltaTo.setBsCodePage(2);
                                    break;
                                case 3:
                                    MainActivity.mTeltaTo.setBsCodePage(3);
                                    break;
                                case 4:
                                    MainActivity.mTeltaTo.setBsCodePage(4);
                                    break;
                                case 5:
                                    MainActivity.mTeltaTo.setBsCodePage(5);
                                    break;
                                case 6:
                                    MainActivity.mTeltaTo.setBsCodePage(16);
                                    break;
                                case 7:
                                    MainActivity.mTeltaTo.setBsCodePage(17);
                                    break;
                                case 8:
                                    MainActivity.mTeltaTo.setBsCodePage(18);
                                    break;
                                case 9:
                                    MainActivity.mTeltaTo.setBsCodePage(19);
                                    break;
                                case 10:
                                    MainActivity.mTeltaTo.setBsCodePage(36);
                                    break;
                                case 11:
                                    MainActivity.mTeltaTo.setBsCodePage(37);
                                    break;
                                case 12:
                                    MainActivity.mTeltaTo.setBsCodePage(20);
                                    break;
                                case 13:
                                    MainActivity.mTeltaTo.setBsCodePage(47);
                                    break;
                                case 14:
                                    MainActivity.mTeltaTo.setBsCodePage(48);
                                    break;
                                case 15:
                                    MainActivity.mTeltaTo.setBsCodePage(51);
                                    break;
                                case 16:
                                    MainActivity.mTeltaTo.setBsCodePage(41);
                                    break;
                                case 17:
                                    MainActivity.mTeltaTo.setBsCodePage(46);
                                    break;
                                case 18:
                                    MainActivity.mTeltaTo.setBsCodePage(14);
                                    break;
                                case 19:
                                    MainActivity.mTeltaTo.setBsCodePage(33);
                                    break;
                                case 20:
                                    MainActivity.mTeltaTo.setBsCodePage(23);
                                    break;
                                case 21:
                                    MainActivity.mTeltaTo.setBsCodePage(49);
                                    break;
                                case 22:
                                    MainActivity.mTeltaTo.setBsCodePage(21);
                                    break;
                                case 23:
                                    MainActivity.mTeltaTo.setBsCodePage(26);
                                    break;
                                case 24:
                                    MainActivity.mTeltaTo.setBsCodePage(34);
                                    break;
                                case 25:
                                    MainActivity.mTeltaTo.setBsCodePage(13);
                                    break;
                                case 26:
                                    MainActivity.mTeltaTo.setBsCodePage(47);
                                    break;
                                case 27:
                                    MainActivity.mTeltaTo.setBsCodePage(24);
                                    break;
                                case 28:
                                    MainActivity.mTeltaTo.setBsCodePage(50);
                                    break;
                                case 29:
                                    MainActivity.mTeltaTo.setBsCodePage(52);
                                    break;
                                case 31:
                                    MainActivity.mTeltaTo.setBsCodePage(45);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create();
        }
        // Shows the new or reused list dialog.
        dialog.show();
    }

    /**
     * Setting print color dialog
     *
     * @param dialog  dialog
     * @param context context
     */
    static void showPrintColorDialog(AlertDialog dialog, final Context context) {
        // A plain list: a tap sends the color at once with no confirm step, and the dialog closes.
        dialog = dialog == null ? new AlertDialog.Builder(context).setTitle("Print color")
                .setItems(PRINT_COLOR_ITEMS, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index is sent as the color value, so the switch only narrows it
                        // to 0 and 1.
                        switch (which) {
                            case 0: // Black
                                MainActivity.mTeltaTo.setPrintColor(0);
                                break;
                            case 1: // Red
                                MainActivity.mTeltaTo.setPrintColor(1);
                                break;
                            default:
                                break;
                        }
                    }
                }).create() : dialog;
        // Shows either the passed-in dialog or the one just built.
        dialog.show();
    }

} // End class
