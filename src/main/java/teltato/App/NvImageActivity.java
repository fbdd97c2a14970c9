package teltato.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.NvImageCancelListener;
import unnamed.NvImageConfirmListener;
import unnamed.NvImageKeyCodesReceiver;
import unnamed.Printer;

import teltato.printer.R;

/**
 * Lists the NV image key codes defined in the printer and prints the one entered in its dialog.
 * Nothing in the app opens it; it starts by intent.
 */
public class NvImageActivity extends Activity {

	private ArrayList<String> keyCodeList = new ArrayList<String>();
	private ArrayAdapter<String> keyCodeAdapter;

	private BroadcastReceiver keyCodesReceiver = new NvImageKeyCodesReceiver(this);

	/**
	 * These static accessors let NvImageKeyCodesReceiver reach the private list and its adapter.
	 */
	public static ArrayList<String> getKeyCodeList(NvImageActivity activity) {
		return activity.keyCodeList;
	}

	public static ArrayAdapter<String> getKeyCodeAdapter(NvImageActivity activity) {
		return activity.keyCodeAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nv_image);
		keyCodeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, keyCodeList);
		((ListView) findViewById(R.id.lvNvKeyCodes)).setAdapter(keyCodeAdapter);

		findViewById(R.id.btnNvPrint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View dialogView = getLayoutInflater().inflate(R.layout.dialog_nv_image, null);
				new AlertDialog.Builder(NvImageActivity.this)
						.setTitle("NV image key code")
						.setView(dialogView)
						.setPositiveButton("OK", new NvImageConfirmListener(NvImageActivity.this, dialogView))
						.setNegativeButton("Cancel", new NvImageCancelListener(NvImageActivity.this))
						.show();
			}
		});

		// Registered here and unregistered in onDestroy. MainActivity rebroadcasts the printer's
		// reply (status message 18) to it.
		registerReceiver(keyCodesReceiver, new IntentFilter("teltato.anction.GET_DEFINED_NV_IMAGE_KEY_CODES"));
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
		// clearMode sends the printer's NV key code request (PrinterConnection command 18).
		MainActivity.printer.clearMode();
	}

	/**
	 * Prints the NV image of the key code typed in the dialog. An empty entry prints nothing.
	 */
	public static void handleConfirm(NvImageActivity activity, View dialogView) {
		String keyCode = ((EditText) dialogView.findViewById(R.id.etNvKeyCode)).getText().toString();
		if (keyCode.length() == 0) {
			Toast.makeText(activity.getApplicationContext(), "input error:" + keyCode, Toast.LENGTH_SHORT).show();
			return;
		}
		// The listed codes are NV graphics key codes (GS ( L); setBarcodeHeight prints one of them
		// (GS ( L fn 69, the key code as two ASCII digits).
		MainActivity.printer.setBarcodeHeight(Integer.parseInt(keyCode), false);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(keyCodesReceiver);
		super.onDestroy();
	}
}
