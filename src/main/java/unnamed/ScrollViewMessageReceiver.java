/*
 * Appends a broadcast message to the test-function log. Every broadcast writes a debug line first.
 * Only the ScrollView_message action is handled: its SCRmessage extra is prefixed with the current
 * time in dateFormat and a space, then passed to TestfunctionActivity.appendLog.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import teltato.App.TestfunctionActivity;

/**
 * Each receiver owns its own dateFormat instance, made once when the receiver is built.
 */
public final class ScrollViewMessageReceiver extends BroadcastReceiver {
	
	public ScrollViewMessageReceiver(TestfunctionActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent){
		// This runs before the action check, so it logs broadcasts that are then ignored too.
		Log.d("TestFuncActivity", "TEST_Active~~~~~~~~~~~~");
		if(intent.getAction().equals("ScrollView_message")){
			String message = intent.getStringExtra("SCRmessage");
			TestfunctionActivity.appendLog(activity, dateFormat.format(new Date()) + " " + message);
		}
	}
	
	private TestfunctionActivity activity;
	/**
	 * "HH" is a 24-hour clock, so 14:05 shows as "14:05".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
}
