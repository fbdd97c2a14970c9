package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import teltato.App.TestfunctionActivity;

public final class ScrollViewMessageReceiver extends BroadcastReceiver {
	
	public ScrollViewMessageReceiver(TestfunctionActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent){
		Log.d("TestFuncActivity", "TEST_Active~~~~~~~~~~~~");
		// The action "ScrollView_message" and the extra "SCRmessage" must match the sender.
		if(intent.getAction().equals("ScrollView_message")){
			String message = intent.getStringExtra("SCRmessage");
			TestfunctionActivity.appendLog(activity, dateFormat.format(new Date()) + " " + message);
		}
	}
	
	private TestfunctionActivity activity;
	/**
	 * "hh" is a 12-hour clock with no AM/PM marker, so 14:05 and 02:05 both show as "02:05".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd hh:mm:ss");
}
