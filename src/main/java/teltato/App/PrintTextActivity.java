/*
 * Prints one line of typed text on the shared MainActivity.printer with the chosen alignment,
 * style bits and character size. onCreate wires a button listener that receives this activity. The
 * static printText reads every control through that activity and packs the radio groups, check
 * boxes and two seek bars into integers. It then sends the text once through either the encoded or
 * the plain text call, and checkBox3 decides whether setPrintDensity(6, true) follows.
 */
package teltato.App;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import unnamed.PrintTextButtonListener;

import teltato.printer.R;

public class PrintTextActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pint_text);

        final Button button = (Button) findViewById(R.id.button1);
        final PrintTextButtonListener buttonListener = new PrintTextButtonListener(this);
        button.setOnClickListener(buttonListener);
    }

    /**
     * Builds align, attr and characterSize from the controls and sends msg once.
     */
    public static void printText(PrintTextActivity app) {
        int attr = 0;
        int align = 0;
        int characterSize = 0;
        // Both initial values are replaced before use: isFinish by checkBox3 and msg by editText1.
        boolean isFinish = true;
        String msg = "";

        msg = ((EditText)app.findViewById(R.id.editText1)).getText().toString();

        final RadioGroup radioGroup =  (RadioGroup) app.findViewById(R.id.radioGroup1);
        // radio1 gives 1 and radio2 gives 2; anything else, including no selection, gives 0,
        // whereas the Arabic demo defaults to 2.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio1:
                align = 1;
                break;
            case R.id.radio2:
                align = 2;
                break;
            default:
                align = 0;
                break;
        }

        final RadioGroup radioGroup2 =  (RadioGroup) app.findViewById(R.id.radioGroup2);
        // This group assigns 1 or 2 instead of ORing, so it must run first among the attr steps or
        // it would wipe the bits added after it.
        switch (radioGroup2.getCheckedRadioButtonId()) {
            case R.id.radio4:
                attr = 1;
                break;
            case R.id.radio5:
                attr = 2;
                break;
            default:
                attr = 0;
                break;
        }

        // Adds 4 or 8 on top of the base value; e.g. radio5, radio7, Bold and Reverse give
        // 2|4|16|32 = 54.
        final RadioGroup radioGroup3 =  (RadioGroup) app.findViewById(R.id.radioGroup3);
        switch (radioGroup3.getCheckedRadioButtonId()) {
            case R.id.radio7:
                attr |= 4;
                break;
            case R.id.radio8:
                attr |= 8;
                break;
            default:
                break;
        }

        boolean isBold = ((CheckBox) app.findViewById(R.id.checkBox1)).isChecked();
        if (isBold) {
            // Bold adds 16 and Reverse 32, so each choice owns its own bit and these checks can
            // run in any order after radioGroup2.
            attr |= 16;
        }

        boolean isReverse = ((CheckBox) app.findViewById(R.id.checkBox2)).isChecked();
        if (isReverse) {
            attr |= 32;
        }

        SeekBar seekBar = (SeekBar) app.findViewById(R.id.seekBar1);
        // Progress n from 0 to 7 becomes n*16 in the upper bits; any other value leaves
        // characterSize 0. This assignment must come before the OR with seekBar2.
        switch (seekBar.getProgress()) {
            case 0:
                characterSize = 0;
                break;
            case 1:
                characterSize = 16;
                break;
            case 2:
                characterSize = 32;
                break;
            case 3:
                characterSize = 48;
                break;
            case 4:
                characterSize = 64;
                break;
            case 5:
                characterSize = 80;
                break;
            case 6:
                characterSize = 96;
                break;
            case 7:
                characterSize = 112;
                break;
            default:
                break;
        }

        seekBar = (SeekBar) app.findViewById(R.id.seekBar2);
        // Progress n from 0 to 7 is ORed into the low bits. For example, progress 2 on seekBar1
        // and 3 here give 32|3 = 35, and case 0 leaves the value as it is.
        switch (seekBar.getProgress()) {
            case 0:
                characterSize |= 0;
                break;
            case 1:
                characterSize |= 1;
                break;
            case 2:
                characterSize |= 2;
                break;
            case 3:
                characterSize |= 3;
                break;
            case 4:
                characterSize |= 4;
                break;
            case 5:
                characterSize |= 5;
                break;
            case 6:
                characterSize |= 6;
                break;
            case 7:
                characterSize |= 7;
                break;
            default:
                break;
        }
        isFinish = ((CheckBox) app.findViewById(R.id.checkBox3)).isChecked();
        boolean isBig5 = ((CheckBox) app.findViewById(R.id.checkBox4)).isChecked();

        // checkBox4 selects printEncodedText; otherwise printText receives the same five
        // arguments.
        if (isBig5) {
            MainActivity.printer.printEncodedText(msg, align, attr, characterSize, false);
        } else {
            MainActivity.printer.printText(msg, align, attr, characterSize, false);
        }

        // When checkBox3 is clear, the text call is the last command sent.
        if (isFinish) {
            MainActivity.printer.setPrintDensity(6, true);
        }
    }

}
