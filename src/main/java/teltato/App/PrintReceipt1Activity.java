/*
 * Prints a fixed sample receipt over TCP as soon as the activity is created, without setting a
 * layout of its own. onCreate connects the shared printer to Printer.tcpAddress on port 9100 and
 * checks the static paper, cover and error flags. It then either cancels with a toast or prints,
 * in page mode, a logo, address lines, a title, the current date and time, item and total lines
 * and a 1D barcode. On both paths it pauses briefly and then disconnects, so every visit opens and
 * closes its own connection.
 */
package teltato.App;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Calendar;

import unnamed.Printer;

import teltato.printer.R;

public class PrintReceipt1Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Connect Printer
        MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);

        // Any one of the three flags sends the visit to the error branch, where no receipt content
        // is sent.
        if (Printer.isStoppedByPaperEnd() || Printer.isCoverOpen() || Printer.hasError()) {
            // Show the printing Mode fail
            String message = "Printer Errors";
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            // Need to call method cancelPrint
            MainActivity.printer.cancelPrint();

        } else {
            // Print Mode
            MainActivity.printer.beginPageMode();

            // make a bitmap picture print way
            Drawable d = getResources().getDrawable(R.drawable.logo);
            // The cast requires R.drawable.logo to be a bitmap drawable; any other drawable type
            // throws ClassCastException here.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
            Bitmap bpic = bitmapDrawable.getBitmap();

            MainActivity.printer.printBitmap(bpic, 1, 0, 50, false, false, false);
            MainActivity.printer.sendNullBytes(1, false);

            /*
             * Telephone and Address
             */
            String str;
            String[] strings = new String[] {
                    "4F.No 1 Sample Road",
                    "Example Head office :Sample City",
                    "Tel:+000-00-5550-0100"
            };

            for (int i = 0; i < strings.length; i++) {
                str = strings[i];
                MainActivity.printer.printText(str, 1, 0, 0, false);
                MainActivity.printer.sendNullBytes(1, false);
            }

            MainActivity.printer.sendNullBytes(2, false);

            //sample receipt
            str = "Sample Receipt";
            MainActivity.printer.printText(str, 1, 0, 17, false);
            MainActivity.printer.sendNullBytes(1, false);

            // Date & No.
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added; year, month and day are not
            // zero-padded, unlike hour and minute.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);

            // Pads each part to two digits, e.g. hour 9 and minute 5 give 09:05.
            str = String.format("%1$02d", hour)
                    + ":"
                    + String.format("%1$02d", min);
            String date = String.valueOf(year) + "/" +
                    String.valueOf(month) + "/" +
                    String.valueOf(day);

            int no = 1;
            // With no = 1 the number prints as 000000001. The amounts below are fixed text and
            // nothing sums the item prices, so editing an item line leaves SUBTOTAL, SALES TAX,
            // TOTAL and CHANGE DUE unchanged.
            strings = new String[] {
                    "",
                    "No." + String.format("%1$09d", no) + "   " + date + "   " + str,
                    "--------------------------------",
                    "ORANGE                     12.50",
                    "APPLE                      11.00",
                    "WISKEY                     30.00",
                    "SALAD                      10.00",
                    "NUDDLE                      5.50",
                    "COKE                        6.50",
                    "ICE CREAM                   7.00",
                    "WATER                      15.00",
                    "BLACKBERRY                 30.00",
                    "MILK                       10.00",
                    "PIZZA                      20.00",
                    "TEA BAG                     3.50",
                    "COFFEE                      3.50",
                    "",
                    "--------------------------------",
                    "        SUBTOTAL          174.50",
                    "        SALES TAX           8.73",
                    "        TOTAL             183.23",
                    "",
                    "        CASH              200.00",
                    "        CHANGE DUE         16.77",
                    "",
                    "Thank you and see you again!",
                    "",
                    ""
            };

            // These lines, empty ones included, go out back to back with no sendNullBytes between
            // them, unlike the address lines above.
            for (int i = 0; i < strings.length; i++) {
                str = strings[i];
                MainActivity.printer.printText(str, 1, 0, 0, false);
            }

            String bc = "012345678912";
            MainActivity.printer.print1dBarcode(bc, 65, 1, 300, 100, 2, false);
            MainActivity.printer.feedDots((byte) 4);
            // Density 7 closes the successful path here, while the other print screens end with 6.
            MainActivity.printer.setPrintDensity(7, true);
        }

        // The 100 ms pause runs after either branch and blocks the thread running onCreate before
        // disconnectTcp is called.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Disconnect Printer
        Printer.disconnectTcp();
    }

}
