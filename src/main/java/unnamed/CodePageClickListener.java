/*
 * Handles a tap in the code page list. It selects the printer code page for the tapped entry,
 * prints that entry's label and a sample string from resources, then cuts the paper and drops the
 * TCP link. The tapped index is the position in PrinterDialogs.codePageNames, while setCodePage
 * receives the number shown in parentheses in that label, so the two often differ. All printing
 * goes through the shared MainActivity.printer. The reconnect step reads the shared
 * MainActivity.connectionType, which was set when a connection was chosen.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import teltato.App.MainActivity;
import teltato.printer.R;

final class CodePageClickListener implements DialogInterface.OnClickListener {
    /**
     * Used only to look up the sample strings from resources; kept from construction for the life
     * of the listener.
     */
    private Context context;

    /**
     * Created by PrinterDialogs.showCodePageDialog with the same context that builds the dialog.
     */
    CodePageClickListener(Context context) {
        this.context = context;
    }

    /**
     * Runs in a fixed order: an optional TCP reconnect, at most one code page block, then a cut, a
     * short pause and a TCP disconnect. Because each tap ends with Printer.disconnectTcp, the TCP
     * case reconnects at the start of every tap.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Runs only for TCP (type 2). It reconnects to Printer.tcpAddress on port 9100 with
        // 10000 as the last argument, while the first connect in RadioConnectListener passes 1000.
        if (MainActivity.connectionType == 2) MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
        // which is the list position. Each case sends setCodePage with the parenthesized number
        // from codePageNames[which]. For example, which 6 selects the entry "6 (11) 851_GREEK" and
        // sends 11. Positions 0 to 5 pass the same number, 6 to 21 add 5, and 22 to 45 add 8.
        switch (which) {
            case 0:
                // The code page is set before the label, so both the label and the sample go out
                // under code page 0.
                MainActivity.printer.setCodePage(0);
                // The label is printed with arguments 1, 16, 0 and the sample below it with 0, 0,
                // 0; each line is followed by sendNullBytes(1, false).
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page437), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 1:
                // Unlike every other case, the label is printed before setCodePage(1), so it goes
                // out under whatever code page the printer had before; only the sample uses code
                // page 1.
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.setCodePage(1);
                MainActivity.printer.printText(context.getString(R.string.code_page_katakana), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 2:
                MainActivity.printer.setCodePage(2);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page850), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 3:
                MainActivity.printer.setCodePage(3);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page860), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 4:
                MainActivity.printer.setCodePage(4);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page863), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 5:
                MainActivity.printer.setCodePage(5);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page865), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 6:
                // First position where the position and the code page differ: 6 + 5 = 11, matching
                // "6 (11) 851_GREEK".
                MainActivity.printer.setCodePage(11);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page851), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 7:
                MainActivity.printer.setCodePage(12);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page853), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 8:
                MainActivity.printer.setCodePage(13);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page857), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 9:
                MainActivity.printer.setCodePage(14);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page737), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            // Position 10, "10 (15) ISO8859_7_GREEK", has no case and lands in default; position
            // 11 sends 11 + 5 = 16.
            case 11:
                MainActivity.printer.setCodePage(16);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_windows1252), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 12:
                MainActivity.printer.setCodePage(17);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page866), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 13:
                MainActivity.printer.setCodePage(18);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page852), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 14:
                MainActivity.printer.setCodePage(19);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page858), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 15:
                MainActivity.printer.setCodePage(20);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_thai42), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 16:
                MainActivity.printer.setCodePage(21);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_thai11), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            // Position 17 (code page 22) has no case; position 18 sends 23.
            case 18:
                MainActivity.printer.setCodePage(23);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_thai14), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 19:
                MainActivity.printer.setCodePage(24);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_thai16), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 21:
                MainActivity.printer.setCodePage(26);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_thai18), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            // Positions 22 to 24 have no case. From here the offset is 8: 25 + 8 = 33, the number
            // in "25 (33) 775_BALTIC".
            case 25:
                MainActivity.printer.setCodePage(33);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page775), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 26:
                MainActivity.printer.setCodePage(34);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page855), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 28:
                MainActivity.printer.setCodePage(36);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page862), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 29:
                MainActivity.printer.setCodePage(37);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page864), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            // 33 + 8 = 41, matching "33 (41) PC1098_FARSI"; positions 30 to 32 fall to default.
            case 33:
                MainActivity.printer.setCodePage(41);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_farsi), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            // Positions 34 to 36 fall to default; 37 + 8 = 45 begins the run of Windows code page
            // entries, each sending its position plus 8.
            case 37:
                MainActivity.printer.setCodePage(45);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_windows1250), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 38:
                MainActivity.printer.setCodePage(46);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_windows1251), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 39:
                MainActivity.printer.setCodePage(47);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_windows1253), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 40:
                MainActivity.printer.setCodePage(48);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_windows1254), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 41:
                MainActivity.printer.setCodePage(49);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_windows1255), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 42:
                MainActivity.printer.setCodePage(50);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_windows1256), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            case 43:
                MainActivity.printer.setCodePage(51);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_windows1257), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            // Last handled position: 44 + 8 = 52. Position 45 falls to default.
            case 44:
                MainActivity.printer.setCodePage(52);
                MainActivity.printer.printText(PrinterDialogs.codePageNames[which], 1, 16, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                MainActivity.printer.printText(context.getString(R.string.code_page_windows1258), 0, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
                break;
            // Unhandled positions (10, 17, 20, 22 to 24, 27, 30 to 32, 34 to 36 and 45) print
            // nothing, but the cut, pause and disconnect below still run.
            default:
                break;
        }
        // Runs after every branch, including default, so even an unhandled entry cuts the paper
        // with (byte) 6, CutMode.PART_CUT_MODE, true, true.
        MainActivity.printer.cutPaper((byte) 6, CutMode.PART_CUT_MODE, true, true);
        try {
            // Waits 100 ms between the cut and closing the TCP link. If interrupted, the stack
            // trace is printed and the method goes on to the disconnect; catching the exception
            // leaves the thread's interrupt flag cleared.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A static call with no connection-type check, so it also runs after USB and Bluetooth
        // prints.
        Printer.disconnectTcp();
    }
}
