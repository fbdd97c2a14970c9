package teltato.App;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import unnamed.MsrTrackReceiver;

import teltato.printer.R;

/**
 * Shows the three tracks of a card swipe. MainActivity starts it on status message 30 and
 * rebroadcasts each message 23 as "teltato.anction.GET_MSR_TRACK_DATA".
 */
public class MsrActivity extends Activity {

	private TextView track1View;
	private TextView track2View;
	private TextView track3View;
	private byte[] track1Data;
	private byte[] track2Data;
	private byte[] track3Data;

	private BroadcastReceiver trackReceiver = new MsrTrackReceiver(this);

	/**
	 * These static accessors let MsrTrackReceiver and the track updaters reach the private fields.
	 */
	public static TextView getTrack1View(MsrActivity activity) {
		return activity.track1View;
	}

	public static TextView getTrack2View(MsrActivity activity) {
		return activity.track2View;
	}

	public static TextView getTrack3View(MsrActivity activity) {
		return activity.track3View;
	}

	public static byte[] getTrack1Data(MsrActivity activity) {
		return activity.track1Data;
	}

	public static byte[] getTrack2Data(MsrActivity activity) {
		return activity.track2Data;
	}

	public static byte[] getTrack3Data(MsrActivity activity) {
		return activity.track3Data;
	}

	public static void setTrack1Data(MsrActivity activity, byte[] data) {
		activity.track1Data = data;
	}

	public static void setTrack2Data(MsrActivity activity, byte[] data) {
		activity.track2Data = data;
	}

	public static void setTrack3Data(MsrActivity activity, byte[] data) {
		activity.track3Data = data;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msr);
		track1View = (TextView) findViewById(R.id.tvTrack1);
		track2View = (TextView) findViewById(R.id.tvTrack2);
		track3View = (TextView) findViewById(R.id.tvTrack3);

		// Registered here and unregistered in onDestroy, so tracks arrive while the screen lives.
		registerReceiver(trackReceiver, new IntentFilter("teltato.anction.GET_MSR_TRACK_DATA"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(trackReceiver);
		super.onDestroy();
	}
}
