/*
 * Dialog button handler that does nothing on click and keeps no reference to the activity passed
 * to it.
 */
package unnamed;

import android.content.DialogInterface;

import teltato.App.PageModeActivity;

public final class PageModeCancelListener implements DialogInterface.OnClickListener {
	
	public PageModeCancelListener(PageModeActivity activity) {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		
	}

}
