/*
 * Runnable that sets the track 2 view's text from the activity's stored track 2 bytes, decoded
 * with the default charset, reading them when it runs.
 */
package unnamed;

import teltato.App.MsrActivity;

final class MsrTrack2Updater implements Runnable {

	@Override
	public final void run() {
		MsrActivity.getTrack2View(receiver.activity).setText(new String(MsrActivity.getTrack2Data(receiver.activity)));
		
	}
	
	MsrTrack2Updater(MsrTrackReceiver receiver){
	    this.receiver = receiver;
	}
	
	private MsrTrackReceiver receiver;
}
