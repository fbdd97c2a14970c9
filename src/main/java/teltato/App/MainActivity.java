/*
 * Runs a demo front end for a receipt printer. onCreate builds one static Printer tied to this
 * activity's main-thread Handler, registers a USB broadcast receiver and gives each button a
 * listener that receives this activity. The options menu starts connections through the Printer
 * object and enables or disables its items from the static connected flag. The static
 * handleNoticeMessage and handleStatusMessage turn Message arg1 and arg2 codes into toasts,
 * broadcasts or new activities, and printReceipt sends a fixed sample receipt once the printer's
 * status flags allow it. The static accessors let the separate listener, receiver and callback
 * classes reach this activity's private fields.
 */
package teltato.App;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Calendar;

import unnamed.GetStatusClickListener;
import unnamed.ConnectDelayTask;
import unnamed.OpenPrintBitmapListener;
import unnamed.OpenArabicDemoListener;
import unnamed.ShowDeviceDialogListener;
import unnamed.DisconnectClickListener;
import unnamed.ResetPrinterClickListener;
import unnamed.MainHandlerCallback;
import unnamed.UsbPermissionReceiver;
import unnamed.OpenTestFunctionListener;
import unnamed.PartCutClickListener;
import unnamed.OpenBarcodeListener;
import unnamed.OpenBarcodeTestListener;
import unnamed.OpenPrintTextListener;
import unnamed.FeedPaperClickListener;
import unnamed.OpenReceiptListener;
import unnamed.OpenConnectSelectListener;
import unnamed.PrinterDialogs;
import unnamed.Printer;
import unnamed.StringHolder;

import teltato.printer.R;

/**
 * Extends ListActivity, so onListItemClick gets taps on the list in activity_main, and that layout
 * must hold a ListView with the android list id.
 */
public class MainActivity extends ListActivity {

	/**
	 * Stays null until setDeviceName stores a name; onDestroy releases and disconnects the printer
	 * only when it is non-null.
	 */
	private String deviceName = null;
	/**
	 * Static, so it outlives any single activity instance; onPrepareOptionsMenu reads it each time
	 * the menu is prepared, and notice code 7 clears it.
	 */
	public static boolean connected;
	private int versionCode;
	private String versionName;
	private UsbManager usbManager;
	private PendingIntent permissionIntent;
	/**
	 * Static and replaced on every onCreate; printReceipt and the menu handlers reach the printer
	 * through this field.
	 */
	public static Printer printer;
	/**
	 * The menu sets it to 1 after item1, 2 for the TCP item and 0 for the USB serial item.
	 */
	public static int connectionType;
	private ProgressBar progressBar;

	private static boolean statusFlag = false;

	static {
		final String[][] GUIHELP = { { "printBitmap",
				"Supported all model" } };
	}

	/**
	 * These static accessors take the activity as an explicit argument, which lets the listener,
	 * receiver and callback classes read or write its private fields. setDeviceName returns the
	 * name it stored, so callers can chain it.
	 */
	public static String setDeviceName(MainActivity activity, String deviceName) {
		activity.deviceName = deviceName;
		return deviceName;
	}

	public static void showSubtitle(MainActivity activity, CharSequence subtitle) {
		activity.setSubtitle(subtitle);
	}

	public static Handler getHandler(MainActivity activity) {
		return activity.handler;
	}

	public static String getDeviceName(MainActivity activity) {
		return activity.deviceName;
	}

	public static ProgressBar getProgressBar(MainActivity activity) {
		return activity.progressBar;
	}

	public static BroadcastReceiver getUsbReceiver(MainActivity activity) {
		return activity.usbReceiver;
	}

	public static PendingIntent getPermissionIntent(MainActivity activity) {
		return activity.permissionIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// FLAG_ONE_SHOT lets this PendingIntent be sent only once. The broadcast it fires carries
		// ACTION_USB_PERMISSION, which the filter below also matches, so the permission answer
		// comes back to usbReceiver.
		permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				ACTION_USB_PERMISSION), PendingIntent.FLAG_ONE_SHOT);

		// One receiver handles the attach, detach and permission broadcasts; onDestroy unregisters
		// it, so registration and unregistration must stay paired.
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction("permission");
		filter.addAction(ACTION_USB_PERMISSION);
		registerReceiver(usbReceiver, filter);

		usbManager = ((UsbManager) getSystemService(Context.USB_SERVICE));

		// If the lookup fails, versionCode keeps 0 and versionName stays null, and the info menu
		// shows those values.
		try {
			PackageInfo pkg = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pkg.versionCode;
			versionName = pkg.versionName;
			Log.d("WpApp", "VersionName: " + versionName
					+ " ,VersionCode: " + versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		final String askConnect = getResources().getString(R.string.AskConnect);

		// StrictMode is switched on only for API 11 and 12. The thread policy only logs disk and
		// network use on the main thread, while the VM policy's penaltyDeath ends the process on a
		// leaked SQLite or closeable object.
		if (Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork() // or
																			// .detectAll()
																			// for
																			// all
																			// detectable
																			// problems
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build());

		}

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// handler already exists here because field initializers run before onCreate; passing it
		// ties the printer's callbacks to this instance's Handler.
		printer = new Printer(this, handler, null);
		// The Log menu shows this buffer. MainHandlerCallback appends every SDK message to it.
		Printer.sharedLog = new StringHolder();
		Printer.sharedLog.buffer = new StringBuffer();

		// Each button gets a listener built with this activity, which it reaches back into through
		// the static accessors.
		Button btnStatus = (Button) findViewById(R.id.btSGetStat);
		btnStatus.setOnClickListener(new GetStatusClickListener(this, askConnect));

		Button btnPrint = (Button) findViewById(R.id.btPtest);
		btnPrint.setOnClickListener(new OpenTestFunctionListener(this));

		Button btnCutPaper = (Button) findViewById(R.id.btcutPaper);
		btnCutPaper.setOnClickListener(new PartCutClickListener(this));

		Button codepage = (Button) findViewById(R.id.button_codepage);
		codepage.setOnClickListener(new OpenBarcodeListener(this));

		Button bc1d = (Button) findViewById(R.id.btn1DBarcode);
		bc1d.setOnClickListener(new OpenBarcodeTestListener(this));

		Button btPrintText = (Button) findViewById(R.id.btPrintText);
		btPrintText.setOnClickListener(new OpenPrintTextListener(this));

		Button btPrintRecp1 = (Button) findViewById(R.id.btPrintRecp1);
		btPrintRecp1.setOnClickListener(new FeedPaperClickListener(this));

		Button btPrintRecp2 = (Button) findViewById(R.id.btPrintRecp2);
		btPrintRecp2.setOnClickListener(new OpenReceiptListener(this));

		Button btnSetting = (Button) findViewById(R.id.btSetting);
		btnSetting.setOnClickListener(new OpenConnectSelectListener(this));

		Button btnPrintImage = (Button) findViewById(R.id.btnPrintimage);
		btnPrintImage.setOnClickListener(new OpenPrintBitmapListener(this));

		Button btnArbicDemo = (Button) findViewById(R.id.btnArbicDemo);
		btnArbicDemo.setOnClickListener(new OpenArabicDemoListener(this));

		// button_codepage was also looked up above. setOnClickListener keeps only the latest
		// listener, so ShowDeviceDialogListener is the one that runs for this button.
		Button btnCodePage = (Button) findViewById(R.id.button_codepage);
		btnCodePage.setOnClickListener(new ShowDeviceDialogListener(this));

		Button btnDisconnect = (Button) findViewById(R.id.btnDisconnect);
		btnDisconnect.setOnClickListener(new DisconnectClickListener(this));

		Button btnKickDrawer = (Button) findViewById(R.id.btnKickDrawer);
		btnKickDrawer.setOnClickListener(new ResetPrinterClickListener(this));

	}

	@Override
	public void onDestroy() {
		this.finish();
		// The receiver is unregistered before super.onDestroy. The printer is released and then
		// disconnected only when a device name was recorded, and an IllegalArgumentException from
		// either call is printed, not rethrown.
		unregisterReceiver(usbReceiver);
		super.onDestroy();
		try {
			if (deviceName != null) {
				printer.release();
				printer.disconnect();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		Log.d("WpApp", "Leave onDestory");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("WpApp", "Leave onStop");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// These are positions in the inflated menu, not IDs, so reordering the menu resource
		// changes which items get toggled, and the menu needs at least six items. While connected,
		// the first three items are disabled and the fourth enabled; when not connected it is the
		// reverse. The fifth and sixth items are enabled in both cases.
		if (connected) {
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(false);
			menu.getItem(3).setEnabled(true);
			menu.getItem(4).setEnabled(true);
			menu.getItem(5).setEnabled(true);
		} else {
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(true);
			menu.getItem(2).setEnabled(true);
			menu.getItem(3).setEnabled(false);
			menu.getItem(4).setEnabled(true);
			menu.getItem(5).setEnabled(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// This case breaks out to the final return false, unlike the other cases, which return
		// true to mark the selection as handled.
		case R.id.item1:
			printer.queryBondedDevices();
			connectionType = 1;
			break;
		case R.id.item2:

			// The host comes from the printer.tcp.address system property, with a built-in
			// default, on port 9100. The subtitle is set at once, before any connect result
			// arrives.
			printer.connectTcpAsync(System.getProperty("printer.tcp.address", "192.168.38.100"), 9100, 3000);
			setSubtitle("connecting....");

			connectionType = 2;
			return true;
		case R.id.item3:
			// HONEYCOMB_MR1 is API 12, where the USB host API appeared. On older versions nothing
			// happens and connectionType keeps its value.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				Toast.makeText(getApplicationContext(), "Try connect wp810 by USB Serial", Toast.LENGTH_SHORT).show();
				printer.findUsbPrintersBySerial();
				connectionType = 0;
			}

			return true;
		case R.id.item4:

			// The subtitle is reset immediately, without waiting for a disconnect notice.
			printer.disconnect();
			setSubtitleRes(R.string.title_not_connected);
			return true;

		case R.id.itemInfo:
			String printSdk = Printer.getSdkVersion();
			
			// Example: versionName 1.0 and versionCode 3 show as "APP: 1.0.3", followed by the SDK
			// line.
			Toast.makeText(
					getApplicationContext(),
					"APP: " + versionName + "." + versionCode + "\r\nSDK: "
							+ printSdk, Toast.LENGTH_SHORT).show();

			return true;
		case R.id.itemLog:
			PrinterDialogs.showLogMessages(MainActivity.this, Printer.getLogBuffer());
			return true;

		default:
			return false;
		}
		return false;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only position 0 opens PrintBitmapAcitivity; taps on other rows do nothing.
		switch(position)
		{
		case 0:
			Intent intent = new Intent(MainActivity.this,
					PrintBitmapAcitivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this exact request and result pair is handled here, and it reads the
		// FirmwareFileName extra from data; every other result goes to super.
		if (requestCode == Integer.MAX_VALUE && resultCode == 0x7FFFFFFE) {
			// file selected
			String firmwareFileName = data
					.getStringExtra("FirmwareFileName");

			// The message carries only its what code and goes to this activity's handler before
			// the TCP retry starts. ConnectDelayTask then runs on its own thread with the file
			// name.
			handler.obtainMessage(Integer.MAX_VALUE - 2)
					.sendToTarget();
			// Over TCP the file goes to a new socket, opened here on the UI thread's looper.
			printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);
			(new Thread(new ConnectDelayTask(
					MainActivity.this, firmwareFileName))).start();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both subtitle setters go through getActionBar, so they depend on the activity having an
	 * action bar.
	 */
	public final void setSubtitleRes(int resId) {
		this.getActionBar().setSubtitle(resId);
	}

	private void setSubtitle(CharSequence subtitle) {
		this.getActionBar().setSubtitle(subtitle);
	}

	/**
	 * Shared by the PendingIntent and the IntentFilter in onCreate; changing one without the other
	 * would stop permission results from reaching usbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	

	/**
	 * Static and driven through the static printer field; the activity supplies only the toast
	 * context and the logo drawable. If paper-end, open cover or an error is reported, the job is
	 * cancelled before anything is printed.
	 */
	public static void printReceipt(MainActivity activity) {
		int i;

		if (Printer.isStoppedByPaperEnd() || Printer.isCoverOpen()
				|| Printer.hasError()) {
			Toast.makeText(
					activity.getApplicationContext(),
					"Printer Errors",
					Toast.LENGTH_SHORT).show();
			printer.cancelPrint();
			return;
		}
		// Continue only while the printer reports no paper-end, open cover or error.
		printer.beginPageMode();

		// The logo drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		Bitmap b = ((BitmapDrawable) activity.getResources().getDrawable(
				R.drawable.logo)).getBitmap();

		// The logo goes out first, and one sendNullBytes call separates it from the address lines.
		printer.printBitmap(b, 1, 0, 50, false, false, false);

		printer.sendNullBytes(1, false);
		// The address lines are plain strings sent with printText, each followed by one
		// sendNullBytes call. The Thai title and the body below go through printUnicodeText
		// instead.
		String msgarr[] = { "4F.No 1 Sample Lane, Example Road   ",
				"Sample Head office :Example City",
				"Tel:+000-00-0000-0000" };
		for (i = 0; i < msgarr.length; i++) {
			String msg = msgarr[i];
			printer.printText(msg, 1, 0, 0, false);
			printer.sendNullBytes(1, false);
		}
		printer.sendNullBytes(2, false);

		String title = "ใบเสร็จรับเงิน";
		printer.printUnicodeText(title, 1, 0, 0x11, false);
		printer.sendNullBytes(1, false);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// %1$02d pads hour and minute to two digits, so 9 and 5 give "09:05". Year, month and day
		// are joined without padding.
		String strTime = String.format("%1$02d", hour) + ":"
				+ String.format("%1$02d", minute);
		String strDate = String.valueOf(year) + "/" + String.valueOf(month)
				+ "/" + String.valueOf(day);
		// The order number is fixed at 1, and %1$09d turns it into "000000001" in the No. line.
		int orderNumber = 1;

		// Receipt details.
		String reciptArr[] = {
				"",
				"No."
						+ String.format("%1$09d", orderNumber).toString()
						+ "   " + strDate + "   " + strTime,
				"--------------------------------",
				"แซนด์วิช                    12.50",
				"แอปเปิ้ล                     11.00",
				"เหล้าวิสกี้                    30.00",
				"สลัด                        10.00",
				"พื้นผิว                       5.50",
				"โคก                         6.50", 
				"ไอศครีม                      7.00", 
				"น้ำแข็ง                      15.00",
				"นม                         10.00",
				"พิซซ่า                       20.00",
				"ชา                          3.50",
				"กาแฟ                        3.50", 
				"", 
				"--------------------------------",
				"        ไม่ทั้งหมด           174.50",
				"        ภาษีการขาย           8.73",
				"        ทั้งหมด             183.23", 
				"", 
				"        เงินสด              200.00", 
				"", 
				"ขอบคุณและเห็นคุณอีกครั้ง!", 
				"", 
				""};

		// Every price and total is literal text and nothing is summed. The last three amounts
		// agree with each other: 174.50 plus 8.73 gives 183.23. Each array entry, the empty ones
		// included, is a separate printUnicodeText call.
		for (i = 0; i < reciptArr.length; i++) {
			String msg = reciptArr[i];
			printer.printUnicodeText(msg, 1, 0, 0, false);
		}

		String barcode = "012345678912";
		// The 12-digit barcode string is sent with the remaining numeric arguments as given; only
		// after it are feedDots and setPrintDensity sent.
		printer.print1dBarcode(barcode, 65, 1, 300, 100, 2, false);

		printer.feedDots((byte) 4);
		printer.setPrintDensity(7, true);
	}




	/**
	 * Field initializers run at construction, so both objects exist before onCreate registers the
	 * receiver and builds the Printer. The Handler binds to the Looper of the constructing thread,
	 * which for an activity is the main thread.
	 */
	private BroadcastReceiver usbReceiver = new UsbPermissionReceiver(this);

	private final Handler handler = new Handler(new MainHandlerCallback(this));

	/**
	 * Dispatches on msg.arg1, and codes not listed here, such as 4, are ignored. Codes 5 and 6
	 * show the same toast, but only 6 also hides the progress bar.
	 */
	public static void handleNoticeMessage(MainActivity parent, Message msg) {
		switch (msg.arg1) {
		case 1:
			Bundle nDataUC = msg.getData();
			Toast.makeText(parent.getApplicationContext(),
					R.string.Msg_m1, Toast.LENGTH_SHORT)
					.show();
			break;
		case 2:
			Log.d("WpApp", "~~~NOTICE2 "
					+ msg.arg1 + "," + msg.arg2 + "," + msg.obj);
			Toast.makeText(parent.getApplicationContext(),
					R.string.Msg_m2, Toast.LENGTH_SHORT)
					.show();
			break;
		case 3:
			Log.d("WpApp", "~~~NOTICE3 "
					+ msg.arg1 + "," + msg.arg2 + "," + msg.obj);
			Toast.makeText(parent.getApplicationContext(),
					R.string.Msg_m3, Toast.LENGTH_SHORT)
					.show();
			break;
		case 5:
			Log.d("WpApp", "~~~"
					+ "unable connect to printer " + msg.arg1 + ","
					+ msg.arg2 + "," + msg.obj);
			Toast.makeText(parent.getApplicationContext(),
					R.string.Msg_unable_connect,
					Toast.LENGTH_SHORT).show();

			break;
		case 6:
			Log.d(
					"WpApp",
					"~~~" + "Connection lost "
							+ msg.arg1 + "," + msg.arg2
							+ "," + msg.obj);
			Toast.makeText(parent.getApplicationContext(),
					R.string.Msg_unable_connect,
					Toast.LENGTH_SHORT).show();

			parent.progressBar.setVisibility(View.INVISIBLE);

			break;
		case 7:
			Log.d(
					"WpApp",
					"SDK Msg up " + msg.arg1
							+ "," + msg.arg2
							+ "," + msg.obj);
			// Code 7 is where this class clears connected, so the next time the menu is prepared
			// the connect items are enabled again.
			parent.setSubtitleRes(R.string.title_not_connected);
			connected = false;
			break;
		}	
	}

	/**
	 * Dispatches on msg.arg1, and some codes also read arg2, obj or the Bundle; codes not listed
	 * are ignored.
	 */
	public static void handleStatusMessage(MainActivity parent, Message msg) {

				switch (msg.arg1) {
				case 5: {

					Bundle nPrinterID = msg.getData();
					// Code 5 toasts the printer_id string from the Bundle, and code 26 below does
					// the same with code_page.
					Toast.makeText(parent.getApplicationContext(),
							nPrinterID.getString("printer_id"), Toast.LENGTH_SHORT)
							.show();
				}
					break;

				case 6: {
					// Summary of the printer state, also sent to the scroll view.
					StringBuffer sb = new StringBuffer();
					if (Printer.isDrawerOutPin()) {
						sb.append("<- Drawer is Open\n");
					}
					// The cover line is appended in both branches, so the text is never empty when
					// it is toasted and broadcast as ScrollView_message.
					if (Printer.isCoverOpen()) {
						sb.append("<- Cover is Opened\n");
					} else {
						sb.append("<- Cover is Closed\n");
					}
					if (Printer.isRollPaperNearEnd()) {
						sb.append("<- Paper near End\n");
					}
					if (Printer.isPaperNotPresent()) {
						sb.append("<- Paper empty\n");
					}
					if (Printer.isPaperFeedByButton()) {
						sb.append("Paper is being fed by the paper feed button A");
					}
					if (sb.capacity() > 0) {
						Toast.makeText(parent.getApplicationContext(),
								sb.toString(), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setAction("ScrollView_message");
						intent.putExtra("SCRmessage", sb.toString());
						parent.sendBroadcast(intent);
					}
				}
					break;

				case 26: {

					Bundle nPageID = msg.getData();
					Toast.makeText(parent.getApplicationContext(),
							nPageID.getString("code_page"), Toast.LENGTH_SHORT)
							.show();
				}
					break;
				case 43:

					// Each flag is tested on its own, so one message can queue several toasts. "No
					// Error." appears only when hasStatus is false.
					if (Printer.isDrawerOutPin()) {
						Toast.makeText(parent.getApplicationContext(),
								"Drawer is Open.", Toast.LENGTH_SHORT).show();
					}

					if (Printer.isOffline()) {
						Toast.makeText(parent.getApplicationContext(),
								"Printer off-line.", Toast.LENGTH_SHORT).show();
					}

					if (Printer.isWaiting()) {
						Toast.makeText(parent.getApplicationContext(),
								"Waiting for online recovery.", Toast.LENGTH_SHORT)
								.show();
					}

					if (Printer.isFeedButtonPressed()) {
						Toast.makeText(
								parent.getApplicationContext(),
								"Paper is being fed by the paper feed button.",
								Toast.LENGTH_SHORT).show();
					}

					if (Printer.isCoverOpen()) {
						Toast.makeText(parent.getApplicationContext(),
								"Cover is Opened.", Toast.LENGTH_SHORT).show();
					}
					if (Printer.isPaperFeedByButton()) {
						Toast.makeText(
								parent.getApplicationContext(),
								"Paper is being fed by the paper feed button A",
								Toast.LENGTH_SHORT).show();
					}

					if (Printer.isStoppedByPaperEnd()) {

						Toast.makeText(parent.getApplicationContext(),
								"Printing stops due to a paper-end.",
								Toast.LENGTH_SHORT).show();
					}
					if (Printer.hasError()) {

						Toast.makeText(parent.getApplicationContext(),
								"Error occurred.", Toast.LENGTH_SHORT).show();
					}
					if (Printer.hasRecoverableError()) {

						Toast.makeText(parent.getApplicationContext(),
								"Recoverable error occurred.",
								Toast.LENGTH_SHORT).show();
					}
					if (Printer.isAutoCutterError()) {

						Toast.makeText(parent.getApplicationContext(),
								"Autocutter error occurred.", Toast.LENGTH_SHORT)
								.show();
					}
					if (Printer.isUnrecoverableError()) {

						Toast.makeText(parent.getApplicationContext(),
								"Unrecoverable error occurred.",
								Toast.LENGTH_SHORT).show();
					}
					if (Printer.isAutoRecoverableError()) {

						Toast.makeText(parent.getApplicationContext(),
								"Auto-recoverable error occurred.",
								Toast.LENGTH_SHORT).show();
					}
					if (Printer.isRollPaperNearEnd()) {

						Toast.makeText(parent.getApplicationContext(),
								"Paper near end.", Toast.LENGTH_SHORT).show();
					}
					if (Printer.isPaperNotPresent()) {

						Toast.makeText(parent.getApplicationContext(),
								"Paper not present.", Toast.LENGTH_SHORT).show();
					}
					if (Printer.isKioskEnd1()) {

						Toast.makeText(parent.getApplicationContext(),
								"Kiosk Par1.", Toast.LENGTH_SHORT).show();
					}
					if (Printer.isKioskEnd2()) {

						Toast.makeText(parent.getApplicationContext(),
								"Kiosk Par2.", Toast.LENGTH_SHORT).show();
					}
					if (!Printer.hasStatus()) {
						Toast.makeText(parent.getApplicationContext(),
								"No Error.", Toast.LENGTH_SHORT).show();
					}
					break;
				case 44: {
					msg.getData();
				}
					break;

				case 9: {
					StringBuffer sb = new StringBuffer();
					Bundle nBundle = msg.getData();
					// Bytes are read up to the first zero or the end of the array. Example: {0x1B,
					// 0x05, 0x00, 0x7F} gives "1b 5 ", because toHexString writes lowercase with
					// no padding and the 0x7F after the zero is never read.
					byte[] DIO = nBundle.getByteArray("direct_io");
					for(int i = 0; i < DIO.length; i++){
						if(DIO[i] == 0)
							break;
						// Masked to its unsigned value, so (byte) 0x80 prints as "80".
						sb.append(Integer.toHexString(DIO[i] & 0xFF) + " ");
					}
					Toast.makeText(parent.getApplicationContext(),
							sb.toString(), Toast.LENGTH_SHORT).show();
				}
					break;

				case 30: {
					// arg2 is forwarded to MsrActivity as the MsrMode extra.
					Intent i = new Intent(parent, MsrActivity.class);

					i.putExtra("MsrMode", msg.arg2);
					parent.startActivity(i);
				}
					break;
					
				case 24: {
					// An arg2 of 0 gives "Power saving mode: false". Any other value, such as 30,
					// gives "Power saving mode: true" with "(Power saving time: 30)" on the next
					// line.
					String powerSaving = msg.arg2 == 0 ? "Power saving mode: " + false : "Power saving mode: true\n(Power saving time: " + msg.arg2 + ")"; 
					Toast.makeText(parent.getApplicationContext(),
							powerSaving, Toast.LENGTH_SHORT).show();
				}
					break;
					
				case 90: {
					// An arg2 of 0 shows "SDK Maker: false"; otherwise obj is cast to String, so
					// it must be a String or null.
					String sdk = msg.arg2 == 0 ? "SDK Maker: " + false : "SDK Maker: (" + (String) msg.obj + ")";
					Toast.makeText(parent.getApplicationContext(),
							sdk, Toast.LENGTH_SHORT).show();
				}
					break;
					
				case 18:{
					// Broadcast with no package set, carrying the nv_image_key_codes int array
					// under NvKeyCodes.
					Intent intent = new Intent();
					intent.setAction("teltato.anction.GET_DEFINED_NV_IMAGE_KEY_CODES");
					
					Bundle bundle = msg.getData();
					
					intent.putExtra("NvKeyCodes", bundle.getIntArray("nv_image_key_codes"));
					
					parent.sendBroadcast(intent);
				}
				break;
				
				case 23:{
					Intent intent = new Intent();
					intent.setAction("teltato.anction.GET_MSR_TRACK_DATA");
					// setPackage limits delivery to receivers in this app, and the whole Bundle
					// travels as MsrTrackData.
					intent.setPackage(parent.getPackageName());
					
					intent.putExtra("MsrTrackData", msg.getData());
					
					parent.sendBroadcast(intent);
				}
				break;
				case 14:
					// Only arg2 values 0 to 2 show a toast; any other speed value shows nothing.
					switch (msg.arg2) {
					case 0:
						Toast.makeText(parent.getApplicationContext(),
								"Print speed: low", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(parent.getApplicationContext(),
								"Print speed: medium", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(parent.getApplicationContext(),
								"Print speed: high", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				case 16:
					// As with speed, only arg2 values 0 to 2 produce a density toast.
					switch (msg.arg2) {
					case 0:
						Toast.makeText(parent.getApplicationContext(),
								"Print density: light", Toast.LENGTH_SHORT)
								.show();
						break;
					case 1:
						Toast.makeText(parent.getApplicationContext(),
								"Print density: default", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:
						Toast.makeText(parent.getApplicationContext(),
								"Print density: dark", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					break;

				}
	}

	public static AlertDialog getAlert(MainActivity parent) {
		return null;
	}

	public static ListView findListView(MainActivity parent) {
		return null;
	}
}
