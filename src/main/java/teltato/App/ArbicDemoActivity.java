/*
 * Reads text, alignment and a double-size box from this screen and prints the text on the shared
 * MainActivity.printer. It prints the text first as an image, then again through the matching text
 * call when its script is found to be Arabic or Thai. onCreate puts default Thai text in the field
 * and gives a click listener this activity. The static printArbic reads every control through the
 * activity it is passed.
 */
package teltato.App;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import unnamed.ArbicDemoClickListener;

import teltato.printer.R;

public class ArbicDemoActivity extends Activity {

    private TextView arbicInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arbic_demo);

        final Button button = (Button) findViewById(R.id.btnPrintArbic);
        final ArbicDemoClickListener arbicClickListener = new ArbicDemoClickListener(this);
        button.setOnClickListener(arbicClickListener);


        arbicInput = (TextView)findViewById(R.id.etArbic1);
        arbicInput.setText("สวัสดี");
    }

    public static void printArbic(ArbicDemoActivity app) {
        // Stays 2 unless radioButton_L (0) or radioButton_C (1) is checked, including when nothing
        // in the group is checked.
        int align = 2;

        final RadioGroup radioGroup =  (RadioGroup) app.findViewById(R.id.radioGroupR);
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radioButton_L:
                align = 0;
                break;
            case R.id.radioButton_C:
                align = 1;
                break;
            default:
                break;
        }

        //double size
        boolean isDoubleSize = ((CheckBox) app.findViewById(R.id.checkBoxab1)).isChecked();
        int attr = isDoubleSize ? 16 : 0;

        //print as image
        app.arbicInput = (TextView)app.findViewById(R.id.etArbic1);
        String input = app.arbicInput.getText().toString();
        MainActivity.printer.printTextAsImage(input,40, align, 50, isDoubleSize);

        // 1536 = Arabic block (U+0600), 3584 = Thai block (U+0E00), 0 = none found
        char[] chars = input.toCharArray();
        int textEncode = 0;
        for(int i = 0; i < chars.length; i++){
            // Once any character above 255 is seen, only chars[0] picks the block. If chars[0] is
            // in neither range, textEncode stays 0 and only the image is printed. The default Thai
            // text selects 3584.
            if(chars[i] > 255){

                if(chars[0] >= '\u0600' && chars[0] <= '\u06ff'){
                    textEncode = 1536;
                    break;
                } else if (chars[0] >= '\u0e00' && chars[0] <= '\u0e7f'){
                    textEncode = 3584;
                    break;
                }
            }
        }


        if(textEncode == 1536){
            // The Arabic call takes no align, so the radio choice reaches only the image and Thai
            // paths.
            MainActivity.printer.printArabicText(input, attr, 1, false);
        } else if(textEncode == 3584){
            MainActivity.printer.printUnicodeText(input, align, attr, 1, false);
        }

        MainActivity.printer.setPrintDensity(6, true);
    }


}
