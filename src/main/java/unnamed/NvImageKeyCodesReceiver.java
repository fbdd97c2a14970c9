/*
 * Refills the activity's key code list from a broadcast. It clears the list, adds each int code as
 * its decimal string (32 becomes "32"), then tells the adapter so the shown list is redrawn.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import teltato.App.NvImageActivity;

public final class NvImageKeyCodesReceiver extends BroadcastReceiver {

	public NvImageKeyCodesReceiver(NvImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent){
		if(intent.getAction().equals("teltato.anction.GET_DEFINED_NV_IMAGE_KEY_CODES")){
			int[] keyCodes = intent.getIntArrayExtra("NvKeyCodes");
			// The list is emptied even when the broadcast carries no array, so a null array leaves
			// an empty list.
			NvImageActivity.getKeyCodeList(activity).clear();
			
			if(keyCodes != null){
				for(int i = 0; i < keyCodes.length; i++){
					NvImageActivity.getKeyCodeList(activity).add(Integer.toString(keyCodes[i]));
				}
			}
			
			NvImageActivity.getKeyCodeAdapter(activity).notifyDataSetChanged();
		}
	}
	
	private NvImageActivity activity;
}
