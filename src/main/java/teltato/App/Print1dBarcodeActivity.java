package teltato.App;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import unnamed.Print1dBarcodeButtonListener;

import teltato.printer.R;

public class Print1dBarcodeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_barcode);

        final Button button = (Button) findViewById(R.id.btnPrintBarcode);
        button.setOnClickListener(new Print1dBarcodeButtonListener(this));
    }

    /**
     * The checked type button gives 65 (UPC-A) to 73 (CODE128) in layout order, the checked HRI
     * button 0 (none) to 3 (both); width and height are read as typed. The code is centred (1),
     * as on the receipts.
     */
    public static void printBarcodeJob(Print1dBarcodeActivity app) {
        String data = ((EditText) app.findViewById(R.id.editBarcodeData)).getText().toString();
        RadioGroup types = (RadioGroup) app.findViewById(R.id.radioGroupType);
        int type = 65 + types.indexOfChild(types.findViewById(types.getCheckedRadioButtonId()));
        int width = Integer.parseInt(((EditText) app.findViewById(R.id.editBarcodeWidth)).getText().toString());
        int height = Integer.parseInt(((EditText) app.findViewById(R.id.editBarcodeHeight)).getText().toString());
        RadioGroup hri = (RadioGroup) app.findViewById(R.id.radioGroupHri);
        int hriPos = hri.indexOfChild(hri.findViewById(hri.getCheckedRadioButtonId()));

        MainActivity.printer.print1dBarcode(data, type, 1, width, height, hriPos, false);
    }

}
