/*
 * Handles the card track broadcast for MsrActivity. It clears all three track views, stores each
 * track's bytes from the MsrTrackData bundle in the activity, and for every track that is not null
 * posts the matching updater to run 100 ms later. Each updater reads the stored bytes when it
 * runs.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import teltato.App.MsrActivity;

public final class MsrTrackReceiver extends BroadcastReceiver {

	/**
	 * Shared with the three updaters, which read the views and data through it.
	 */
	final MsrActivity activity;
	public MsrTrackReceiver(MsrActivity activity){
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("teltato.anction.GET_MSR_TRACK_DATA")){
			Bundle trackData = intent.getBundleExtra("MsrTrackData");
			//clear Track View
			MsrActivity.getTrack1View(activity).setText("");
			MsrActivity.getTrack2View(activity).setText("");
			MsrActivity.getTrack3View(activity).setText("");
			//get Track1 data and show it.
			MsrActivity.setTrack1Data(activity, trackData.getByteArray("msr_track1"));
			if(MsrActivity.getTrack1Data(activity) != null){
				// new Handler() binds to the looper of the thread running onReceive, so the
				// updater runs on that same thread.
				new Handler().postDelayed(new MsrTrack1Updater(this), 100);
			}
			//get Track2 data and show it.
			MsrActivity.setTrack2Data(activity, trackData.getByteArray("msr_track2"));
			if(MsrActivity.getTrack2Data(activity) != null){
				new Handler().postDelayed(new MsrTrack2Updater(this), 100);
			}
			//get Track3 data and show it.
			MsrActivity.setTrack3Data(activity, trackData.getByteArray("msr_track3"));
			if(MsrActivity.getTrack3Data(activity) != null){
				new Handler().postDelayed(new MsrTrack3Updater(this), 100);
			}
		}
	}

}
