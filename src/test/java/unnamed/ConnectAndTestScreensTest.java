/*
 * Robolectric tests of the connection-choice screen, the test-function screen and the code-page
 * sample dialog, all run against a local TcpPrinter. A real MainActivity is built first, and later
 * checks use its static printer and its handler. setUp resets static fields of Printer,
 * MainActivity and PrinterHandler, because those fields survive from test to test. Most checks use
 * await, since the bytes or state they look for may come after the click returns, and they read
 * new bytes with printer.since from a size taken before the action.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TcpPrinter.await;
import static unnamed.TcpPrinter.behindCheck;
import static unnamed.TcpPrinter.contains;
import static unnamed.TcpPrinter.idle;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import teltato.App.ConnectSelectActivity;
import teltato.App.MainActivity;
import teltato.App.TestfunctionActivity;
import teltato.printer.R;

/** The connection screen, the test-function screen and the code-page samples (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class ConnectAndTestScreensTest {

	private MainActivity main;
	private TcpPrinter printer;

	@Before
	public void openMainScreen() throws Exception {
		printer = new TcpPrinter();
		// MainActivity is built before any other screen; the tests then use its static printer and
		// its handler.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The connection screen's TCP connect keeps its connection; no per-job reconnect.
		Printer.connectionType = 0;
		MainActivity.connectionType = 0;
		// A check passed in an earlier test would otherwise carry over.
		PrinterHandler.checkPassed = false;
		// Status bits are static: a status read by an earlier test would stop the Send button.
		Printer.statusBits.clear();
	}

	@After
	public void closePrinter() throws Exception {
		printer.close();
	}

	private static ConnectSelectActivity confirm(int radio, String ip) {
		// Builds a fresh screen each time, sets the address field directly, picks the connection
		// radio button and presses the confirm button.
		ConnectSelectActivity screen = Robolectric.buildActivity(ConnectSelectActivity.class).setup().get();
		screen.ipAddress.setText(ip);
		((RadioGroup) screen.findViewById(R.id.RadioConn)).check(radio);
		screen.findViewById(R.id.btnconnSet).performClick();
		return screen;
	}

	@Test
	public void connectsByTcpAndDisconnects() throws Exception {
		// A successful confirm finishes the screen.
		assertTrue(confirm(R.id.radioWiFi, TcpPrinter.ADDRESS).isFinishing());
		// The printer's first query goes out once the connection stands.
		await(() -> printer.size() > 0);
		assertEquals(TcpPrinter.ADDRESS, Printer.tcpAddress);

		// behindCheck runs before the second confirm, which must then report the connection as
		// already made.
		behindCheck();
		confirm(R.id.radioWiFi, TcpPrinter.ADDRESS);
		assertEquals("Printer is connected allready", ShadowToast.getTextOfLatestToast());

		// The disconnect radio button ignores the address; a rising closed count shows the socket
		// was shut.
		confirm(R.id.radioDisconn, "");
		await(() -> printer.closed() > 0);
	}

	@Test
	public void connectsByBluetoothAndUsb() {
		// The device name shows the Bluetooth printer's name first, then the USB device path after
		// the USB confirm.
		TcpPrinter.bondedPrinter();
		confirm(R.id.radioBluetooth, "");
		await(() -> "BT printer".equals(MainActivity.getDeviceName(main)));
		TcpPrinter.usbPrinter(true);
		confirm(R.id.radioUSB, "");
		await(() -> "/dev/bus/usb/001/002".equals(MainActivity.getDeviceName(main)));
		confirm(R.id.radioDisconn, "");
	}

	@Test
	public void showsTheSelectedTestCommand() {
		TestfunctionActivity screen = Robolectric.buildActivity(TestfunctionActivity.class).setup().get();
		((Spinner) screen.findViewById(R.id.sptestitem)).setSelection(9);
		idle();
		// Spinner item 9 fills the command field with testItem9Command as written by toHexString.
		assertEquals(TestfunctionActivity.toHexString(CommandCodes.testItem9Command),
				((EditText) screen.findViewById(R.id.etUserCmd)).getText().toString());
	}

	/**
	 * Records the printer's size first, so since(from) returns only this send; count is how many
	 * bytes to wait for, and with 0 the await passes at once.
	 */
	private byte[] send(TestfunctionActivity screen, String hex, int count) {
		int from = printer.size();
		((EditText) screen.findViewById(R.id.etUserCmd)).setText(hex);
		screen.findViewById(R.id.btnUserCmd).performClick();
		await(() -> printer.size() >= from + count);
		return printer.since(from);
	}

	private static String log(TestfunctionActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv)).getText().toString();
	}

	@Test
	public void sendsTypedBytesAndReportsATypo() throws Exception {
		printer.connect(MainActivity.printer);
		TestfunctionActivity screen = Robolectric.buildActivity(TestfunctionActivity.class).setup().get();
		// The log line for a send lists each byte in hex, each followed by a space.
		assertArrayEquals(new byte[] { 0x1b, 0x40 }, send(screen, "1b 40", 2));
		assertTrue(log(screen).endsWith("\nCmd: 1b 40 "));

		// A bad token or empty input is reported and nothing goes out; runs of spaces are fine.
		int from = printer.size();
		send(screen, "1b 4x", 0);
		assertEquals("input error:4x", ShadowToast.getTextOfLatestToast());
		send(screen, "", 0);
		assertEquals("input error:", ShadowToast.getTextOfLatestToast());
		// Leading, trailing and doubled spaces are skipped, so only 0x40 arrives; since(from) also
		// covers the two refused sends, which proves they sent nothing.
		send(screen, " 40  ", 1);
		assertArrayEquals(new byte[] { 0x40 }, printer.since(from));
		// Single digits count; a longer token gives its first two digits.
		assertArrayEquals(new byte[] { 0x0a, 0x1b, (byte) 0xff }, send(screen, "A 1B40 fF", 3));
	}

	@Test
	public void clearEmptiesTheLog() throws Exception {
		printer.connect(MainActivity.printer);
		TestfunctionActivity screen = Robolectric.buildActivity(TestfunctionActivity.class).setup().get();
		int from = printer.size();
		// Clear empties the on-screen log and also sends CMD_45 to the printer.
		screen.findViewById(R.id.btnClear).performClick();
		assertEquals("", log(screen));
		await(() -> contains(printer.since(from), CommandCodes.CMD_45));
	}

	@Test
	public void statusMessageAddsATimedLogLine() {
		TestfunctionActivity screen = Robolectric.buildActivity(TestfunctionActivity.class).setup().get();
		// Message 2 with arg1 6 is expected to add the cover-closed line, stamped with a two-digit
		// date pair and a time.
		MainActivity.getHandler(main).obtainMessage(2, 6, 0).sendToTarget();
		idle();
		// (?s) lets .* span earlier log lines, and the pattern requires this line to be the last
		// one.
		assertTrue(log(screen), log(screen).matches("(?s).*\n\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d <- Cover is Closed\n"));
	}

	private byte[] pickCodePage(int row) {
		int from = printer.size();
		main.findViewById(R.id.button_codepage).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		// A sample job ends with the partial cut, so its arrival marks the job as complete.
		await(() -> contains(printer.since(from), CommandCodes.PARTIAL_CUT));
		return printer.since(from);
	}

	private void assertSample(int row, int page, int sampleId, Charset charset) {
		byte[] sent = pickCodePage(row);
		String sample = main.getString(sampleId);
		byte[] encoded = sample.getBytes(charset);
		// getBytes replaces characters the charset lacks, so this round trip first proves that the
		// sample fits the charset.
		assertEquals(sample, new String(encoded, charset));
		assertTrue(contains(sent, CommandCodes.CODE_PAGE));
		// The code-page command must open the job, with the page number as the very next byte; for
		// example, row 12 expects 17.
		assertEquals(page, sent[CommandCodes.CODE_PAGE.length]);
		// The row's name labels the check if it fails.
		assertTrue(PrinterDialogs.codePageNames[row], contains(sent, encoded));
	}

	@Test
	public void printsCodePageSamplesInTheirPages() throws Exception {
		printer.connect(MainActivity.printer);
		// Row and page numbers differ, so each pair is checked against its own sample string and
		// Java charset; page 20 uses CodePage20Charset.
		assertSample(2, 2, R.string.code_page850, Charset.forName("IBM850"));
		assertSample(12, 17, R.string.code_page866, Charset.forName("IBM866"));
		assertSample(9, 14, R.string.code_page737, Charset.forName("x-IBM737"));
		assertSample(15, 20, R.string.code_page_thai42, new CodePage20Charset());
		assertSample(42, 50, R.string.code_page_windows1256, Charset.forName("windows-1256"));

		// A row with no case only cuts.
		byte[] sent = pickCodePage(10);
		assertArrayEquals(CommandCodes.PARTIAL_CUT, Arrays.copyOf(sent, CommandCodes.PARTIAL_CUT.length));
		// The cut opens the job and the job is only four bytes long, so no code-page command or
		// sample goes with it.
		assertEquals(4, sent.length);
	}
}
