package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import teltato.App.ConnectSelectActivity;
import teltato.App.MainActivity;
import teltato.App.TestfunctionActivity;
import teltato.printer.R;

/** The connection screen, the test-function screen and the code-page samples (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class ConnectAndTestScreensTest {

	private MainActivity main;

	@Before
	public void openMainScreen() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The connection screen's TCP connect keeps its connection; no per-job reconnect.
		Printer.connectionType = 0;
		MainActivity.connectState = 0;
		PrinterHandler.checkPassed = false;
		// Status bits are static: a status read by an earlier test would stop the Send button.
		Printer.statusBits.clear();
	}

	private static void behindCheck() {
		PrinterHandler.checkPassed = true;
		PrinterHandler.printerSupported = true;
	}

	private static ConnectSelectActivity confirm(int radio, String ip) {
		ConnectSelectActivity screen = Robolectric.buildActivity(ConnectSelectActivity.class).setup().get();
		screen.ipAddress.setText(ip);
		((RadioGroup) screen.findViewById(R.id.RadioConn)).check(radio);
		screen.findViewById(R.id.btnconnSet).performClick();
		return screen;
	}

	@Test
	public void connectsByTcpAndDisconnects() throws Exception {
		try (AnsweringPrinter printer = new AnsweringPrinter()) {
			assertTrue(confirm(R.id.radioWiFi, AnsweringPrinter.ADDRESS).isFinishing());
			// The printer's first query goes out once the connection stands.
			AnsweringPrinter.await(() -> printer.size() > 0);
			assertEquals(AnsweringPrinter.ADDRESS, Printer.statusText);

			behindCheck();
			confirm(R.id.radioWiFi, AnsweringPrinter.ADDRESS);
			assertEquals("Printer is connected allready", ShadowToast.getTextOfLatestToast());

			confirm(R.id.radioDisconn, "");
			AnsweringPrinter.await(printer::closedByPeer);
		}
	}

	@Test
	public void connectsByBluetoothAndUsb() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
		shadowOf(device).setName("BT printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		confirm(R.id.radioBluetooth, "");
		AnsweringPrinter.await(() -> "BT printer".equals(MainActivity.getDeviceName(main)));

		UsbInterface usbInterface = new UsbInterface(0, 0, null, 10, 0, 0);
		// Robolectric's connection sends every bulk transfer into one small pipe, reads included;
		// an IN endpoint with no packet size keeps the reading thread from filling it.
		usbInterface.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 0, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		UsbDevice usbDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, null, null,
				"1.0", new UsbConfiguration[] { configuration }, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
		shadowOf(main.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbDevice, true);
		confirm(R.id.radioUSB, "");
		AnsweringPrinter.await(() -> "/dev/bus/usb/001/002".equals(MainActivity.getDeviceName(main)));
		confirm(R.id.radioDisconn, "");
	}

	@Test
	public void showsTheSelectedTestCommand() {
		TestfunctionActivity screen = Robolectric.buildActivity(TestfunctionActivity.class).setup().get();
		((Spinner) screen.findViewById(R.id.sptestitem)).setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TestfunctionActivity.toHexString(CommandCodes.testItem9Command),
				((EditText) screen.findViewById(R.id.etUserCmd)).getText().toString());
	}

	private static byte[] send(AnsweringPrinter printer, TestfunctionActivity screen, String hex, int count) {
		int from = printer.size();
		((EditText) screen.findViewById(R.id.etUserCmd)).setText(hex);
		screen.findViewById(R.id.btnUserCmd).performClick();
		AnsweringPrinter.await(() -> printer.size() >= from + count);
		return printer.since(from);
	}

	private static String log(TestfunctionActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv)).getText().toString();
	}

	@Test
	public void sendsTypedBytesAndReportsATypo() throws Exception {
		try (AnsweringPrinter printer = new AnsweringPrinter()) {
			printer.connect();
			behindCheck();
			TestfunctionActivity screen = Robolectric.buildActivity(TestfunctionActivity.class).setup().get();
			assertArrayEquals(new byte[] { 0x1b, 0x40 }, send(printer, screen, "1b 40", 2));
			assertTrue(log(screen).endsWith("\nCmd: 1b 40 "));

			// The bad token is reported and goes out as 0.
			assertArrayEquals(new byte[] { 0x1b, 0 }, send(printer, screen, "1b 4x", 2));
			assertEquals("input error:4x", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void clearEmptiesTheLog() throws Exception {
		try (AnsweringPrinter printer = new AnsweringPrinter()) {
			printer.connect();
			behindCheck();
			TestfunctionActivity screen = Robolectric.buildActivity(TestfunctionActivity.class).setup().get();
			int from = printer.size();
			screen.findViewById(R.id.btnClear).performClick();
			assertEquals("", log(screen));
			AnsweringPrinter.await(() -> AnsweringPrinter.contains(printer.since(from), CommandCodes.CMD_45));
		}
	}

	@Test
	public void statusMessageAddsATimedLogLine() {
		TestfunctionActivity screen = Robolectric.buildActivity(TestfunctionActivity.class).setup().get();
		MainActivity.getHandler(main).obtainMessage(2, 6, 0).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(log(screen), log(screen).matches("(?s).*\n\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d <- Cover is Closed\n"));
	}

	private byte[] pickCodePage(AnsweringPrinter printer, int row) {
		int from = printer.size();
		main.findViewById(R.id.button_codepage).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		AnsweringPrinter.await(() -> AnsweringPrinter.contains(printer.since(from), CommandCodes.PARTIAL_CUT));
		return printer.since(from);
	}

	private void assertSample(AnsweringPrinter printer, int row, int page, int sampleId, Charset charset) {
		byte[] sent = pickCodePage(printer, row);
		String sample = main.getString(sampleId);
		byte[] encoded = sample.getBytes(charset);
		assertEquals(sample, new String(encoded, charset));
		assertTrue(AnsweringPrinter.contains(sent, CommandCodes.CODE_PAGE));
		assertEquals(page, sent[CommandCodes.CODE_PAGE.length]);
		assertTrue(PrinterDialogs.codePageNames[row], AnsweringPrinter.contains(sent, encoded));
	}

	@Test
	public void printsCodePageSamplesInTheirPages() throws Exception {
		try (AnsweringPrinter printer = new AnsweringPrinter()) {
			printer.connect();
			behindCheck();
			assertSample(printer, 2, 2, R.string.code_page850, Charset.forName("IBM850"));
			assertSample(printer, 12, 17, R.string.code_page866, Charset.forName("IBM866"));
			assertSample(printer, 9, 14, R.string.code_page737, Charset.forName("x-IBM737"));
			assertSample(printer, 15, 20, R.string.code_page_thai42, new CodePage20Charset());
			assertSample(printer, 42, 50, R.string.code_page_windows1256, Charset.forName("windows-1256"));

			// A row with no case only cuts.
			byte[] sent = pickCodePage(printer, 10);
			assertArrayEquals(CommandCodes.PARTIAL_CUT, Arrays.copyOf(sent, CommandCodes.PARTIAL_CUT.length));
			assertEquals(4, sent.length);
		}
	}

	@Test
	public void parsesSingleDigitsAndOnlyTwoDigitsOfALongerToken() throws Exception {
		try (AnsweringPrinter printer = new AnsweringPrinter()) {
			printer.connect();
			behindCheck();
			TestfunctionActivity screen = Robolectric.buildActivity(TestfunctionActivity.class).setup().get();
			assertArrayEquals(new byte[] { 0x0a, 0x1b, (byte) 0xff }, send(printer, screen, "A 1B40 fF", 3));
		}
	}
}
