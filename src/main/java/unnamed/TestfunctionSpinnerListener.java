/*
 * Spinner handler: any selection, at any position, calls showSelectedCommand, which reads the
 * current choice from the activity itself. Clearing the selection does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import teltato.App.TestfunctionActivity;

public final class TestfunctionSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	public TestfunctionSpinnerListener(TestfunctionActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		TestfunctionActivity.showSelectedCommand(activity);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	private TestfunctionActivity activity;
}
