package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private FakePrinter printer;

	@Before
	public void setUp() {
		PrinterHandler.checkPassed = false;
		PrinterHandler.printerSupported = false;
		Printer.connectionType = 0;
		Printer.statusBits.clear();
		MainActivity.connected = false;
		MainActivity.connectState = 0;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		controller.destroy();
		if (printer != null) {
			printer.close();
		}
	}

	@Test
	public void startShowsTheMainScreen() {
		assertEquals("Status", ((android.widget.Button) activity.findViewById(R.id.btSGetStat)).getText());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals("", Printer.getLogBuffer().toString());
	}

	@Test
	public void tcpMenuFindsTheSetAddressAndTheCheckRefusesAStandIn() throws Exception {
		printer = new FakePrinter(true);
		shadowOf(activity).clickMenuItem(R.id.item2);
		assertEquals("connecting....", activity.getActionBar().getSubtitle());
		AlertDialog found = waitForDialog();
		assertEquals("127.0.0.1", shadowOf(found).getItems()[0]);
		shadowOf(found).clickOnItem(0);
		// The stand-in names a WP model, then never answers the challenge.
		waitFor(() -> printer.got(new byte[] { 0x1D, 0x69, 0x3A }));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Printer.getLogBuffer().toString().contains("Printer not support!!"));
		assertEquals("not connected", activity.getActionBar().getSubtitle());
		assertEquals(false, Printer.isConnected());
	}

	@Test
	public void bluetoothMenuListsBondedDevicesAndConnectsThePick() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("WP-T810");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// BluetoothService.connect starts the connect thread before it sets timeoutHandler, and
		// Robolectric's socket connects at once; give the thread the handler it expects.
		BluetoothService.timeoutHandler = new android.os.Handler(Looper.getMainLooper());
		shadowOf(activity).clickMenuItem(R.id.item1);
		AlertDialog dialog = waitForDialog();
		assertEquals("WP-T810 00:11:22:33:44:55", shadowOf(dialog).getItems()[0]);
		shadowOf(dialog).clickOnItem(0);
		waitFor(() -> "WP-T810".equals(MainActivity.getDeviceName(activity)));
		assertEquals(1, MainActivity.connectState);
	}

	@Test
	public void usbMenuListsPrintersAndConnectsOnceThePermissionIsGranted() {
		UsbDevice device = usbPrinter();
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, false);
		shadowOf(activity).clickMenuItem(R.id.item3);
		AlertDialog dialog = waitForDialog();
		assertTrue(shadowOf(dialog).getItems()[0].toString().startsWith("Device name: /dev/bus/usb/001/002"));
		shadowOf(dialog).clickOnItem(0);
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
		drainUsbWrites();
		activity.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
				.putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		waitFor(() -> "/dev/bus/usb/001/002".equals(activity.getActionBar().getSubtitle()));
	}

	@Test
	public void usbAttachOffersThePrinterAndDetachDisconnects() {
		UsbDevice device = usbPrinter();
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		assertEquals("Connected USB printers", shadowOf(waitForDialog()).getTitle());
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("not connected", activity.getActionBar().getSubtitle());
	}

	@Test
	public void getStatusAsksToConnectFirst() {
		activity.findViewById(R.id.btSGetStat).performClick();
		assertEquals(activity.getString(R.string.AskConnect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getStatusShowsThePrinterStateAsToasts() throws Exception {
		connect();
		activity.findViewById(R.id.btSGetStat).performClick();
		waitFor(() -> ShadowToast.showedToast("Cover is Opened."));
		assertTrue(Printer.isCoverOpen());
	}

	@Test
	public void partialCutSendsTheCut() throws Exception {
		connect();
		activity.findViewById(R.id.btcutPaper).performClick();
		waitFor(() -> printer.got(new byte[] { 0x1D, 0x56, 0x42, 0x06 }));
	}

	@Test
	public void receiptButtonPrintsTheReceipt() throws Exception {
		connect();
		activity.findViewById(R.id.btPrintRecp1).performClick();
		waitFor(() -> printer.got("Tel:+000-00-0000-0000".getBytes()));
		assertTrue(printer.got(CommandCodes.PAGE_MODE_BEGIN));
	}

	@Test
	public void receiptIsCancelledWhileTheCoverIsOpen() throws Exception {
		connect();
		Printer.statusBits.set(StatusBit.BIT_COVER_OPPEN.ordinal());
		activity.findViewById(R.id.btPrintRecp1).performClick();
		assertEquals("Printer Errors", ShadowToast.getTextOfLatestToast());
		waitFor(() -> printer.got(CommandCodes.CMD_39));
		assertTrue(!printer.got(CommandCodes.PAGE_MODE_BEGIN));
	}

	@Test
	public void resetSendsTheResetSequence() throws Exception {
		connect();
		activity.findViewById(R.id.btnKickDrawer).performClick();
		waitFor(() -> printer.got(CommandCodes.RESET_SEQUENCE));
	}

	@Test
	public void disconnectButtonAndMenuCloseTheConnection() throws Exception {
		connect();
		activity.findViewById(R.id.btnDisconnect).performClick();
		assertEquals("not connected", activity.getActionBar().getSubtitle());
		waitFor(() -> printer.closedByApp);
		assertEquals(false, Printer.isConnected());
		connect();
		shadowOf(activity).clickMenuItem(R.id.item4);
		waitFor(() -> printer.closedByApp);
		assertEquals("not connected", activity.getActionBar().getSubtitle());
	}

	@Test
	public void infoShowsAppAndSdkVersions() {
		shadowOf(activity).clickMenuItem(R.id.itemInfo);
		assertEquals("APP: 1.0.1\r\nSDK: " + Printer.getSdkVersion(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logShowsTheSdkMessages() {
		// With Bluetooth off the SDK answers with notice 17, arg1 2.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		shadowOf(activity).clickMenuItem(R.id.item1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.Msg_m2), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.itemLog);
		ShadowAlertDialog log = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals("Log messages", log.getTitle());
		assertTrue(log.getMessage().toString().contains("[17] 2, 35, Requested that Bluetooth be enabled"));
	}

	@Test
	public void codePageButtonOpensTheCodePageDialog() {
		activity.findViewById(R.id.button_codepage).performClick();
		ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals("Code page", dialog.getTitle());
		assertEquals(PrinterDialogs.codePageNames.length, dialog.getItems().length);
	}

	@Test
	public void openButtonsStartTheirScreens() {
		int[] buttons = { R.id.btPtest, R.id.btn1DBarcode, R.id.btPrintText, R.id.btPrintRecp2,
				R.id.btnPrintimage, R.id.btnArbicDemo, R.id.btSetting };
		Class<?>[] screens = { TestfunctionActivity.class, Print1dBarcodeActivity.class,
				PrintTextActivity.class, PrintReceipt2Activity.class, PrintBitmapAcitivity.class,
				ArbicDemoActivity.class, ConnectSelectActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void firmwareFileIsSentWithTheProgressBarShown() throws Exception {
		connect();
		File firmware = File.createTempFile("firmware", ".bin");
		firmware.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(firmware)) {
			out.write("FIRMWARE-IMAGE".getBytes());
		}
		activity.onActivityResult(Integer.MAX_VALUE, 0x7FFFFFFE,
				new Intent().putExtra("FirmwareFileName", firmware.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		waitFor(() -> printer.got("FIRMWARE-IMAGE".getBytes()));
		waitFor(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE);
	}

	// Dispatch rules of MainHandlerCallback

	@Test
	public void stateConnectedMarksConnectedUnderTheDeviceName() {
		android.os.Handler handler = MainActivity.getHandler(activity);
		android.os.Message name = handler.obtainMessage(4);
		name.getData().putString("device_name", "WP-T810");
		name.sendToTarget();
		handler.obtainMessage(1, 2, -1).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MainActivity.connected);
		assertEquals("WP-T810", activity.getActionBar().getSubtitle());
	}

	@Test
	public void emptyDeviceListsOpenNoDialog() {
		android.os.Handler handler = MainActivity.getHandler(activity);
		handler.obtainMessage(7, null).sendToTarget();
		handler.obtainMessage(11, null).sendToTarget();
		handler.obtainMessage(12, null).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals(3, Printer.getLogBuffer().toString().split("\n").length);
	}

	@Test
	public void missingFirmwareFileHidesTheProgressBar() {
		android.os.Handler handler = MainActivity.getHandler(activity);
		handler.obtainMessage(Integer.MAX_VALUE - 2).sendToTarget();
		handler.obtainMessage(13, 0).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
	}

	// helpers

	/** Connects the app's printer to the fake one and begins behind the check. */
	private void connect() throws Exception {
		if (printer == null) {
			printer = new FakePrinter(false);
		}
		printer.closedByApp = false;
		MainActivity.printer.connectNetwork("127.0.0.1", 9100, 1000);
		waitFor(() -> "/127.0.0.1".equals(activity.getActionBar().getSubtitle()));
		PrinterHandler.checkPassed = true;
		PrinterHandler.printerSupported = true;
	}

	private UsbManager usbManager() {
		return (UsbManager) activity.getSystemService(android.content.Context.USB_SERVICE);
	}

	/**
	 * A USB printer: one CDC data interface (10/0/0) with a bulk OUT and a bulk IN endpoint. The IN
	 * packet is one byte because Robolectric answers every read with a full packet of zeros.
	 */
	private static UsbDevice usbPrinter() {
		UsbInterface data = new UsbInterface(0, 0, "data", 10, 0, 0);
		data.setEndpoints(new Parcelable[] { new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 1, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "config", 0, 0);
		config.setInterfaces(new Parcelable[] { data });
		return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "WP", "WP printer",
				"1.0", new UsbConfiguration[] { config }, "", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
	}

	/**
	 * Robolectric's USB connection pipes every transfer, in and out, into one stream that blocks
	 * when full; this reads it once the SDK's connected thread exists.
	 */
	private static void drainUsbWrites() {
		Thread drain = new Thread(() -> {
			try {
				Field session = Printer.class.getDeclaredField("session");
				Field connection = UsbConnectedThread.class.getDeclaredField("connection");
				session.setAccessible(true);
				connection.setAccessible(true);
				ConnectionManager manager = ((PrinterConnection) session.get(null)).manager;
				while (manager.usbService == null || manager.usbService.connectedThread == null) {
					Thread.sleep(5);
				}
				InputStream in = shadowOf((UsbDeviceConnection) connection.get(manager.usbService.connectedThread))
						.getOutgoingDataStream();
				while (in.read() >= 0) {
				}
			} catch (Exception e) {
				// the connection closed
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	private static AlertDialog waitForDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Runs the main looper until cond holds; the SDK's threads post to it. */
	private static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A printer on 127.0.0.1:9100 that records what it receives. It answers the DLE EOT status
	 * queries (cover open in the second one) and, when asked to, names a WP model.
	 */
	private static final class FakePrinter implements AutoCloseable {
		private final ServerSocket server = new ServerSocket();
		private final ByteArrayOutputStream received = new ByteArrayOutputStream();
		private final boolean namesModel;
		volatile boolean closedByApp;

		FakePrinter(boolean namesModel) throws Exception {
			this.namesModel = namesModel;
			server.setReuseAddress(true);
			// Another run may still hold the port for a moment.
			for (int tries = 0; !server.isBound(); tries++) {
				try {
					server.bind(new InetSocketAddress("127.0.0.1", 9100));
				} catch (java.net.BindException e) {
					if (tries == 50) {
						throw e;
					}
					Thread.sleep(200);
				}
			}
			Thread accept = new Thread(() -> {
				try {
					while (true) {
						Socket socket = server.accept();
						new Thread(() -> serve(socket)).start();
					}
				} catch (Exception e) {
					// closed
				}
			});
			accept.setDaemon(true);
			accept.start();
		}

		private void serve(Socket socket) {
			try (Socket s = socket; InputStream in = s.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					synchronized (received) {
						received.write(buf, 0, n);
					}
					if (n == 3 && buf[0] == 0x10 && buf[1] == 0x04) {
						s.getOutputStream().write(buf[2] == 2 ? 0x16 : 0x12);
					} else if (namesModel && n == 3 && buf[0] == 0x1D && buf[1] == 0x49) {
						s.getOutputStream().write(new byte[] { 0x5F, 'W', 'P', 0 });
					}
				}
				closedByApp = true;
			} catch (Exception e) {
				closedByApp = true;
			}
		}

		byte[] received() {
			synchronized (received) {
				return received.toByteArray();
			}
		}

		boolean got(byte[] part) {
			byte[] all = received();
			outer:
			for (int i = 0; i + part.length <= all.length; i++) {
				for (int j = 0; j < part.length; j++) {
					if (all[i + j] != part[j]) {
						continue outer;
					}
				}
				return true;
			}
			return false;
		}

		@Override
		public void close() throws Exception {
			server.close();
		}
	}
}
