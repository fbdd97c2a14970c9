package teltato.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import unnamed.PageModeCancelListener;
import unnamed.PageModePrintListener;
import unnamed.Printer;

import teltato.printer.R;

/**
 * Shows a sample layout in a dialog; its print button prints that layout (relativeLayout1) in
 * label mode as a bitmap. Nothing in the app opens it; it starts by intent.
 */
public class PageModeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
		View view = getLayoutInflater().inflate(R.layout.activity_page_mode, null);
		new AlertDialog.Builder(this)
				.setTitle("Page mode")
				.setView(view)
				.setPositiveButton("Print", new PageModePrintListener(this, view))
				.setNegativeButton("Cancel", new PageModeCancelListener(this))
				.show();
	}
}
