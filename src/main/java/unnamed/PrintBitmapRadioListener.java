/*
 * Keeps the bitmap width field enabled only while radio5 is checked. Any other choice disables it,
 * including -1, which RadioGroup reports when the check is cleared.
 */
package unnamed;

import android.widget.RadioGroup;

import teltato.App.PrintBitmapAcitivity;
import teltato.printer.R;

public final class PrintBitmapRadioListener implements RadioGroup.OnCheckedChangeListener {

	public PrintBitmapRadioListener(PrintBitmapAcitivity activity) {
	
		this.activity = activity;
	}

	@Override		
	public final void onCheckedChanged(RadioGroup group, int checkedId){
		if(checkedId == R.id.radio5){
			PrintBitmapAcitivity.getWidthEdit(activity).setEnabled(true);
		} else {
			PrintBitmapAcitivity.getWidthEdit(activity).setEnabled(false);
		}
	}

	
	private PrintBitmapAcitivity activity;
}
