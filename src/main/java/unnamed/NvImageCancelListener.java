/*
 * Dialog button handler that does nothing on click and keeps no reference to the activity it is
 * given.
 */
package unnamed;

import android.content.DialogInterface;

import teltato.App.NvImageActivity;

public final class NvImageCancelListener implements DialogInterface.OnClickListener {
	
	public NvImageCancelListener(NvImageActivity activity) {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
