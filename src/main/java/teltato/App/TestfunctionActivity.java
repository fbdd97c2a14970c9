/*
 * Runs an Android screen for sending test commands. onCreate inflates the layout, hands this
 * activity to the spinner, send and clear listeners, and registers a receiver for the
 * "ScrollView_message" action, which onDestroy unregisters. The static accessors let those outside
 * listeners reach the input field, log view and scroll view. showSelectedCommand fills the input
 * with a command's bytes as spaced hex, and log lines go to a text view that is looked up lazily.
 */
package teltato.App;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import unnamed.CommandCodes;
import unnamed.TestfunctionSpinnerListener;
import unnamed.TestfunctionSendListener;
import unnamed.TestfunctionClearListener;
import unnamed.ScrollViewMessageReceiver;

import teltato.printer.R;

public class TestfunctionActivity extends Activity {

	public StringBuffer logBuffer = new StringBuffer();

	private EditText commandInput;
	private TextView logView;
	private ScrollView logScroll;
	private Spinner testItemSpinner;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so these two calls must stay paired.
	 */
	private BroadcastReceiver scrollReceiver = new ScrollViewMessageReceiver(
			this);

	/**
	 * logScroll is never looked up here, so getLogScroll returns null until a caller sets it
	 * through this method.
	 */
	public static ScrollView setLogScroll(TestfunctionActivity activity, ScrollView scrollView) {
		activity.logScroll = scrollView;
		return scrollView;
	}

	public static void appendLog(TestfunctionActivity activity, String logLine) {
		activity.appendLogLine(logLine);
	}

	public static EditText getCommandInput(TestfunctionActivity activity) {
		return activity.commandInput;
	}

	public static ScrollView getLogScroll(TestfunctionActivity activity) {
		return activity.logScroll;
	}

	public static TextView getLogView(TestfunctionActivity activity) {
		return activity.logView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testbutton);
		testItemSpinner = (Spinner) this.findViewById(R.id.sptestitem);
		commandInput = (EditText) this.findViewById(R.id.etUserCmd);

		testItemSpinner
				.setOnItemSelectedListener(new TestfunctionSpinnerListener(this));

		((Button) findViewById(R.id.btnUserCmd))
				.setOnClickListener(new TestfunctionSendListener(this));

		((Button) findViewById(R.id.btnClear))
				.setOnClickListener(new TestfunctionClearListener(this));

		appendLogLine("Start!");
		IntentFilter filter = new IntentFilter();
		filter.addAction("ScrollView_message");
		registerReceiver(scrollReceiver, filter);

	}

	/**
	 * The view is found on first use and then cached. The newline prefix puts each entry on its
	 * own line.
	 */
	private void appendLogLine(String logLine) {
		if (logView == null) {
			logView = (TextView) findViewById(R.id.tv);
		}
		logView.append("\n" + logLine);
	}

	/**
	 * Masking with 0xff stops negative bytes from sign-extending, so {0x0A, (byte)0xFF} gives "0a
	 * ff " with a trailing space. The initial capacity of two chars per byte is below the three
	 * actually written, so the builder grows.
	 */
	public static String toHexString(byte[] value) {
		StringBuilder sb = new StringBuilder(2 * value.length);
		for (byte b : value) {
			sb.append(String.format("%02x", b & 0xff));
			sb.append(" ");
		}
		return sb.toString();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(scrollReceiver);

		super.onDestroy();
	}

	/**
	 * Positions 5, 6 and 8 reuse another command and add one byte: (byte)10 formats as "0a" and 20
	 * as "14". That byte lands after the trailing space from toHexString, with no space after it.
	 * Any position outside 0 to 12 leaves the field unchanged.
	 */
	public static void showSelectedCommand(TestfunctionActivity activity) {
		int testItem = activity.testItemSpinner.getSelectedItemPosition();
		// Looks up etUserCmd again, which is the same view onCreate stored in commandInput.
		TextView testItemView = (TextView) activity.findViewById(R.id.etUserCmd);
		switch(testItem) {
		case 0:
			testItemView.setText(toHexString(CommandCodes.testItem0Command));
			break;
		case 1:
			testItemView.setText(toHexString(CommandCodes.testItem1Command));
			break;
		case 2:
			testItemView.setText(toHexString(CommandCodes.testItem2Command));
			break;
		case 3:
			testItemView.setText(toHexString(CommandCodes.testItem3Command));
			break;
		case 4:
			testItemView.setText(toHexString(CommandCodes.testItem4Command));
			break;
		case 5:
			testItemView.setText(toHexString(CommandCodes.testItem3Command)+String.format("%02x",(byte) 10));
			break;
		case 6:
			testItemView.setText(toHexString(CommandCodes.testItem3Command)+String.format("%02x",(byte) 20));
			break;
		case 7:
			testItemView.setText(toHexString(CommandCodes.testItem7Command));
			break;
		case 8:
			testItemView.setText(toHexString(CommandCodes.testItem7Command)+String.format("%02x",(byte) 10));
			break;
		case 9:
			testItemView.setText(toHexString(CommandCodes.testItem9Command));
			break;
		case 10:
			testItemView.setText(toHexString(CommandCodes.testItem10Command));
			break;
		case 11:
			testItemView.setText(toHexString(CommandCodes.testItem11Command));
			break;
		case 12:
			testItemView.setText(toHexString(CommandCodes.testItem12Command));
			break;
		}
	}

	// Value of a hex digit, or -1 if c is not one.
	public  static int hexDigitValue(char c) {
		// Letters map to 10 to 15 by offsetting from the letter's base, so 'C' gives 12.
		if ('0' <= c && c <= '9') { return c - '0'; }
		else if ('A' <= c && c <= 'F') { return c - ('A' - 10); }
		else if ('a' <= c && c <= 'f') { return c - ('a' - 10); }
		return -1;
	}
}
