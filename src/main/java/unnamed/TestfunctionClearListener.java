/*
 * On click, empties the log view and then calls setCharacterSpacing on the shared printer. The
 * activity's logBuffer is not touched here.
 */
package unnamed;

import android.view.View;

import teltato.App.MainActivity;
import teltato.App.TestfunctionActivity;

public final class TestfunctionClearListener implements View.OnClickListener {
	
	public TestfunctionClearListener(TestfunctionActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v){
		TestfunctionActivity.getLogView(activity).setText("");
		MainActivity.printer.setCharacterSpacing();
	}

	private TestfunctionActivity activity;
}
