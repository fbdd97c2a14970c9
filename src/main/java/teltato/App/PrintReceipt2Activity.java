/*
 * Prints a receipt built from three edit fields, the current date and time, fixed Big5 lines and a
 * 1D barcode. When checkBoxQR is ticked, it also prints two QR codes at left positions 45 and 230.
 * onCreate sets the layout, cancels any pending job on the shared MainActivity.printer and gives a
 * button listener this activity. The static printReceipt reads every control through the activity
 * passed in. Unlike PrintReceipt1Activity it neither connects nor disconnects, so it works with
 * whatever connection MainActivity.printer already holds.
 */
package teltato.App;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

import unnamed.PrintReceipt2ButtonListener;
import unnamed.Printer;

import teltato.printer.R;

public class PrintReceipt2Activity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_receipt);
        // cancelPrint runs each time the screen is created, before any button press.
        MainActivity.printer.cancelPrint();

        final Button button = (Button) findViewById(R.id.btnPrintReceipt);
        final PrintReceipt2ButtonListener buttonListener = new PrintReceipt2ButtonListener(this);
        button.setOnClickListener(buttonListener);
    }

    public static void printReceipt(PrintReceipt2Activity app) {

        String s;
        // These are the same three static status checks as the first receipt screen; on failure
        // only cancelPrint is sent.
        if (Printer.isStoppedByPaperEnd() || Printer.isCoverOpen() || Printer.hasError()) {
            // Show the printing Mode fail
            s = "Printer Errors";
            Toast.makeText(app.getApplicationContext(), s, Toast.LENGTH_SHORT).show();

            // Need to call method cancelPrint
            MainActivity.printer.cancelPrint();

        } else {
            // Print Mode
            MainActivity.printer.beginPageMode();

            MainActivity.printer.sendGsCommand((byte)0x01,(byte)0x00,1);
            MainActivity.printer.feedDots((byte)10);
            String str = ((EditText)app.findViewById(R.id.editText1)).getText().toString();
            MainActivity.printer.printBig5Text(str, 1, 0, 17, false);
            MainActivity.printer.sendNullBytes(1, false);

            MainActivity.printer.feedDots((byte)15);
            str = ((EditText)app.findViewById(R.id.editText2)).getText().toString();
            // Attribute 16 is the bit PrintTextActivity sets for bold; editText1 above
            // prints without it.
            MainActivity.printer.printBig5Text(str, 1, 16, 17, false);
            MainActivity.printer.sendNullBytes(1, false);

            MainActivity.printer.feedDots((byte)15);
            str = ((EditText)app.findViewById(R.id.editText3)).getText().toString();
            MainActivity.printer.printBig5Text(str, 1, 16, 17, false);
            MainActivity.printer.sendNullBytes(1, false);

            MainActivity.printer.feedDots((byte)15);

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH)+1;
            // Calendar.DATE is the same field as DAY_OF_MONTH. No part is padded, so 9:05:03
            // prints as 9:5:3.
            int day = cal.get(Calendar.DATE);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            String date = Integer.toString(year)+"-"
                    +Integer.toString(month)+"-"
                    +Integer.toString(day);
            String time = Integer.toString(hour)+":"
                    +Integer.toString(minute)+":"
                    +Integer.toString(second);

            str = date + "   " + time;

            MainActivity.printer.setLeftPosition(30);
            MainActivity.printer.printText(str, 0, 0, 0, false);
            MainActivity.printer.sendNullBytes(1, false);

            MainActivity.printer.setLeftPosition(30);
            String str1 = "隨機碼 : 5678";
            String str2 ="總計 : 12";
            str = str1 + "    " + str2;
            // str1 and str2 are joined with four spaces into one Big5 line; str1 is then reused
            // for the next line.
            MainActivity.printer.printBig5Text(str, 0, 0, 0, false);
            MainActivity.printer.sendNullBytes(1, false);

            MainActivity.printer.setLeftPosition(30);
            str1 = "賣方12345678";
            MainActivity.printer.printBig5Text(str1, 0, 0, 0, false);
            MainActivity.printer.sendNullBytes(1, false);

            String bc ="*10506HE941538087430*";
            MainActivity.printer.print1dBarcode(bc, 69, 1, 1, 48, 0, false);
            MainActivity.printer.feedDots((byte)4);

            CheckBox checkB = (CheckBox) app.findViewById(R.id.checkBoxQR);
            // Only this block depends on checkBoxQR; the barcode above and the footer lines below
            // print either way.
            if (checkB.isChecked()) {
                String strqr = ((EditText) app.findViewById(R.id.editTextQR)).getText().toString();

                // The fixed suffixes are appended directly onto the typed text, with no separator
                // before the first one.
                strqr += "Example Corp";
                strqr += " 電話：000-00-55500100";
                strqr += " http://www.printer-demo.example";

                MainActivity.printer.printQrModel((byte) 0x30);
                MainActivity.printer.setPageLength((byte) 0x07);
                MainActivity.printer.setLeftPosition(45);
                // The first QR code starts at left position 45 and the second, after a beep, at
                // 230. Both use the same model, page length and size arguments.
                MainActivity.printer.printQrCode(strqr, 0, (byte) 0x31, (byte) 3, true);

                strqr = "範例路1號4樓";
                strqr += "Android POS APP Version 1.0";

                MainActivity.printer.printQrModel((byte) 0x30);
                MainActivity.printer.setPageLength((byte) 0x07);
                MainActivity.printer.beep((byte) 0x91);
                MainActivity.printer.setLeftPosition(230);

                MainActivity.printer.printQrCode(strqr, 0, (byte) 0x31, (byte) 3, true);
                MainActivity.printer.feedDots((byte) 4);
            }
            MainActivity.printer.setLeftPosition(30);
            str = "台北店  123456  序12345678 機1";
            MainActivity.printer.printBig5Text(str, 1, 0, 0, false);
            MainActivity.printer.sendNullBytes(1, false);

            // The last text line has no sendNullBytes after it; setPrintDensity(6, true) follows
            // directly.
            MainActivity.printer.printBig5Text("退貨憑電子發票證明聯正本辦理", 1, 0, 0, false);

            MainActivity.printer.setPrintDensity(6, true);
        }
    }
}
