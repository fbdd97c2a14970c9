/*
 * Runnable that sets the track 3 view's text from the activity's stored track 3 bytes, decoded
 * with the default charset, reading them when it runs.
 */
package unnamed;

import teltato.App.MsrActivity;

final class MsrTrack3Updater implements Runnable {

	@Override
	public final void run() {
		MsrActivity.getTrack3View(receiver.activity).setText(new String(MsrActivity.getTrack3Data(receiver.activity)));
		
	}

	MsrTrack3Updater(MsrTrackReceiver receiver){
	    this.receiver = receiver;
	}

	private MsrTrackReceiver receiver;
}
