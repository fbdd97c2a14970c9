/*
 * Dialog button handler that passes the stored activity and dialog view to
 * NvImageActivity.handleConfirm. That lets the activity read its inputs from the view the dialog
 * was built with; the button index is ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import teltato.App.NvImageActivity;

public final class NvImageConfirmListener implements DialogInterface.OnClickListener {

	private NvImageActivity activity;
	private View view;
	
	public NvImageConfirmListener(NvImageActivity activity, View dialogView) {
		this.activity = activity;
		this.view = dialogView;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {	
		NvImageActivity.handleConfirm(activity, view);
	}
}
