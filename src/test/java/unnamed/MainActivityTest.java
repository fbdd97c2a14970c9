/*
 * Robolectric tests that drive the real MainActivity through its menu items, buttons, broadcast
 * receiver and handler messages, with a local TcpPrinter answering over a socket. setUp clears
 * static state in Printer, PrinterHandler and MainActivity before building the activity, because
 * those fields survive from test to test; tearDown destroys the activity and then closes the
 * printer. The tests act as a user would, then use await to wait for bytes at the printer or for
 * UI state, and answer the printer's queries where a flow expects replies. The last group posts
 * messages straight to MainActivity's handler to check how each one is dispatched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TcpPrinter.await;
import static unnamed.TcpPrinter.idle;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import teltato.App.ArbicDemoActivity;
import teltato.App.ConnectSelectActivity;
import teltato.App.MainActivity;
import teltato.App.Print1dBarcodeActivity;
import teltato.App.PrintBitmapAcitivity;
import teltato.App.PrintReceipt2Activity;
import teltato.App.PrintTextActivity;
import teltato.App.TestfunctionActivity;
import teltato.printer.R;

/**
 * The main screen's jobs through the real MainActivity, against a printer played by a local
 * socket on 127.0.0.1:9100 (the SDK's fixed port).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private TcpPrinter printer;

	@Before
	public void setUp() throws Exception {
		printer = new TcpPrinter();
		PrinterHandler.checkPassed = false;
		PrinterHandler.printerSupported = false;
		Printer.connectionType = 0;
		Printer.statusBits.clear();
		MainActivity.connected = false;
		MainActivity.connectionType = 0;
		// The statics are reset before setup so the activity starts out disconnected.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		controller.destroy();
		printer.close();
	}

	@Test
	public void startShowsTheMainScreen() {
		assertEquals("Status", ((android.widget.Button) activity.findViewById(R.id.btSGetStat)).getText());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		// The SDK log starts out empty, which the empty-list test relies on when it counts lines.
		assertEquals("", Printer.getLogBuffer().toString());
	}

	@Test
	public void tcpMenuFindsTheSetAddressAndTheCheckRefusesAStandIn() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.item2);
		// The subtitle changes at once, before any printer is found.
		assertEquals("connecting....", activity.getActionBar().getSubtitle());
		AlertDialog found = waitForDialog();
		// The first listed printer is the address the test printer listens on.
		assertEquals(TcpPrinter.ADDRESS, shadowOf(found).getItems()[0]);
		shadowOf(found).clickOnItem(0);
		// The stand-in names a WP model, then never answers the challenge.
		await(() -> printer.got(CommandCodes.MODEL_NAME_QUERY));
		printer.answer("_WP\0".getBytes());
		// After the model-name answer, the app sends the check's challenge, and the printer never
		// answers it.
		await(() -> printer.got(new byte[] { 0x1D, 0x69, 0x3A }));
		// Advancing the main looper's clock runs tasks posted up to five seconds ahead with no
		// real waiting, which lets the unanswered check end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		idle();
		assertTrue(Printer.getLogBuffer().toString().contains("Printer not support!!"));
		assertEquals("not connected", activity.getActionBar().getSubtitle());
		assertEquals(false, Printer.isConnected());
	}

	@Test
	public void bluetoothMenuListsBondedDevicesAndConnectsThePick() {
		TcpPrinter.bondedPrinter();
		shadowOf(activity).clickMenuItem(R.id.item1);
		AlertDialog dialog = waitForDialog();
		// Each row shows the bonded device's name and its address, separated by a space.
		assertEquals("BT printer 00:11:22:AA:BB:CC", shadowOf(dialog).getItems()[0]);
		shadowOf(dialog).clickOnItem(0);
		await(() -> "BT printer".equals(MainActivity.getDeviceName(activity)));
		// A Bluetooth pick sets MainActivity.connectionType to 1, replacing the 0 set in setUp.
		assertEquals(1, MainActivity.connectionType);
	}

	@Test
	public void usbMenuListsPrintersAndConnectsOnceThePermissionIsGranted() {
		TcpPrinter.usbPrinter(false);
		shadowOf(activity).clickMenuItem(R.id.item3);
		AlertDialog dialog = waitForDialog();
		assertTrue(shadowOf(dialog).getItems()[0].toString().startsWith("Device name: /dev/bus/usb/001/002"));
		// Picking the row alone does not connect; the granted-permission broadcast below makes
		// UsbPermissionReceiver connect the device, and the subtitle then shows its path.
		shadowOf(dialog).clickOnItem(0);
		activity.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
				.putExtra(UsbManager.EXTRA_DEVICE, TcpPrinter.usbPrinter(true)).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		await(() -> "/dev/bus/usb/001/002".equals(activity.getActionBar().getSubtitle()));
	}

	@Test
	public void usbAttachOffersThePrinterAndDetachDisconnects() {
		UsbDevice device = TcpPrinter.usbPrinter(true);
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		// The attach event starts a new USB search, whose dialog carries this title.
		assertEquals("Connected USB printers", shadowOf(waitForDialog()).getTitle());
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		// The detach disconnects because connectionType is still 0.
		idle();
		assertEquals("not connected", activity.getActionBar().getSubtitle());
	}

	@Test
	public void getStatusAsksToConnectFirst() {
		activity.findViewById(R.id.btSGetStat).performClick();
		// Without a connection, the Status button only shows the AskConnect toast.
		assertEquals(activity.getString(R.string.AskConnect), ShadowToast.getTextOfLatestToast());
	}

	/** Connects over the TCP/IP menu and presses Status; the printer reports the cover open. */
	private void statusWithTheCoverOpen() throws Exception {
		printer.connectThenClose(MainActivity.printer);
		activity.findViewById(R.id.btSGetStat).performClick();
		// DLE EOT 1..5, the cover open in the second answer
		for (int n = 1; n <= 5; n++) {
			// Each answer goes out only after its query has arrived, so the replies line up with
			// the five queries in order.
			byte[] query = { 0x10, 0x04, (byte) n };
			await(() -> printer.got(query));
			printer.answer((byte) (n == 2 ? 0x16 : 0x12));
		}
		// showedToast matches any toast shown so far, not just the latest one.
		await(() -> ShadowToast.showedToast("Cover is Opened."));
	}

	@Test
	public void getStatusShowsThePrinterStateAsToasts() throws Exception {
		statusWithTheCoverOpen();
		// The cover state can still be read from the static Printer after the flow.
		assertTrue(Printer.isCoverOpen());
	}

	@Test
	public void partialCutSendsTheCut() throws Exception {
		printer.connect(MainActivity.printer);
		activity.findViewById(R.id.btcutPaper).performClick();
		// The last byte, 6, matches the value PartCutClickListener passes to cutPaper.
		await(() -> printer.got(new byte[] { 0x1D, 0x56, 0x42, 0x06 }));
	}

	@Test
	public void receiptButtonPrintsTheReceipt() throws Exception {
		printer.connect(MainActivity.printer);
		activity.findViewById(R.id.btPrintRecp1).performClick();
		await(() -> printer.got("Tel:+000-00-0000-0000".getBytes()));
		// Page mode is also expected in the same output.
		assertTrue(printer.got(CommandCodes.PAGE_MODE_BEGIN));
	}

	@Test
	public void receiptIsCancelledOnEveryPressWhileTheCoverIsOpen() throws Exception {
		statusWithTheCoverOpen();
		// Two presses show that the refusal repeats for as long as the cover stays open.
		for (int press = 1; press <= 2; press++) {
			// The cancel's DLE EOT 1 gets a real-time reply (offline), handled after the disconnect.
			printer.answerWhenGot(CommandCodes.CMD_39, (byte) 0x1A);
			activity.findViewById(R.id.btPrintRecp1).performClick();
			assertEquals("Printer Errors", ShadowToast.getTextOfLatestToast());
			idle();
		}
		// No press ever reached page mode, so no part of the receipt was printed.
		assertTrue(!printer.got(CommandCodes.PAGE_MODE_BEGIN));
	}

	@Test
	public void resetSendsTheResetSequence() throws Exception {
		printer.connect(MainActivity.printer);
		// The button with id btnKickDrawer is expected to send the reset sequence.
		activity.findViewById(R.id.btnKickDrawer).performClick();
		await(() -> printer.got(CommandCodes.RESET_SEQUENCE));
	}

	@Test
	public void disconnectButtonAndMenuCloseTheConnection() throws Exception {
		printer.connect(MainActivity.printer);
		activity.findViewById(R.id.btnDisconnect).performClick();
		// The subtitle changes at once, while the socket close is awaited.
		assertEquals("not connected", activity.getActionBar().getSubtitle());
		await(() -> printer.closed() == 1);
		assertEquals(false, Printer.isConnected());
		printer.connect(MainActivity.printer);
		// The Disconnect menu item closes a second connection, so the closed count reaches 2.
		shadowOf(activity).clickMenuItem(R.id.item4);
		await(() -> printer.closed() == 2);
		assertEquals("not connected", activity.getActionBar().getSubtitle());
	}

	@Test
	public void infoShowsAppAndSdkVersions() {
		shadowOf(activity).clickMenuItem(R.id.itemInfo);
		// CR LF separates the app and SDK versions in the toast.
		assertEquals("APP: 1.0.1\r\nSDK: " + Printer.getSdkVersion(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logShowsTheSdkMessages() {
		// With Bluetooth off the SDK answers with notice 17, arg1 2.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// With the adapter disabled, the Bluetooth menu leads to the Msg_m2 toast and a log entry.
		shadowOf(activity).clickMenuItem(R.id.item1);
		idle();
		assertEquals(activity.getString(R.string.Msg_m2), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.itemLog);
		ShadowAlertDialog log = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals("Log messages", log.getTitle());
		// A log entry shows the message number in brackets, then arg1, another number and the
		// text.
		assertTrue(log.getMessage().toString().contains("[17] 2, 35, Requested that Bluetooth be enabled"));
	}

	@Test
	public void openButtonsStartTheirScreens() {
		int[] buttons = { R.id.btPtest, R.id.btn1DBarcode, R.id.btPrintText, R.id.btPrintRecp2,
				R.id.btnPrintimage, R.id.btnArbicDemo, R.id.btSetting };
		Class<?>[] screens = { TestfunctionActivity.class, Print1dBarcodeActivity.class,
				PrintTextActivity.class, PrintReceipt2Activity.class, PrintBitmapAcitivity.class,
				ArbicDemoActivity.class, ConnectSelectActivity.class };
		// Each click queues one started activity, and getNextStartedActivity takes them in order,
		// so the two arrays must stay aligned by index.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void firmwareFileIsSentWithTheProgressBarShown() throws Exception {
		printer.connectThenClose(MainActivity.printer);
		File firmware = File.createTempFile("firmware", ".bin");
		firmware.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(firmware)) {
			out.write("FIRMWARE-IMAGE".getBytes());
		}
		// These request and result codes, with the FirmwareFileName extra, lead MainActivity to
		// send the named file to the printer.
		activity.onActivityResult(Integer.MAX_VALUE, 0x7FFFFFFE,
				new Intent().putExtra("FirmwareFileName", firmware.getPath()));
		idle();
		// The progress bar shows while the file goes out and hides again once sending ends.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		await(() -> printer.got("FIRMWARE-IMAGE".getBytes()));
		await(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE);
	}

	// Dispatch rules of MainHandlerCallback

	@Test
	public void stateConnectedMarksConnectedUnderTheDeviceName() {
		android.os.Handler handler = MainActivity.getHandler(activity);
		// Message 4 carries the name in its data bundle; message 1 with arg1 2 then marks the app
		// connected and puts that name in the subtitle.
		android.os.Message name = handler.obtainMessage(4);
		name.getData().putString("device_name", "WP-T810");
		name.sendToTarget();
		handler.obtainMessage(1, 2, -1).sendToTarget();
		idle();
		assertTrue(MainActivity.connected);
		assertEquals("WP-T810", activity.getActionBar().getSubtitle());
	}

	@Test
	public void emptyDeviceListsOpenNoDialog() {
		android.os.Handler handler = MainActivity.getHandler(activity);
		// Messages 7, 11 and 12 with a null list open no dialog and add one log line each, three
		// lines in all.
		handler.obtainMessage(7, null).sendToTarget();
		handler.obtainMessage(11, null).sendToTarget();
		handler.obtainMessage(12, null).sendToTarget();
		idle();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals(3, Printer.getLogBuffer().toString().split("\n").length);
	}

	@Test
	public void missingFirmwareFileHidesTheProgressBar() {
		android.os.Handler handler = MainActivity.getHandler(activity);
		// After these two messages, with message 13 carrying 0 as its object, the progress bar
		// must be hidden.
		handler.obtainMessage(Integer.MAX_VALUE - 2).sendToTarget();
		handler.obtainMessage(13, 0).sendToTarget();
		idle();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
	}

	// helpers

	private static AlertDialog waitForDialog() {
		// A dialog may appear after the menu click returns, so the helper waits for one before
		// casting it.
		await(() -> ShadowAlertDialog.getLatestDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
