/*
 * Runnable that sets the track 1 view's text from the activity's stored track 1 bytes, decoded
 * with the default charset, reading them when it runs.
 */
package unnamed;

import teltato.App.MsrActivity;

final class MsrTrack1Updater implements Runnable {


	@Override
	public final void run() {
		MsrActivity.getTrack1View(receiver.activity).setText(new String(MsrActivity.getTrack1Data(receiver.activity)));
		
	}

	MsrTrack1Updater(MsrTrackReceiver receiver){
	    this.receiver = receiver;
	}
	
	private MsrTrackReceiver receiver;
}
