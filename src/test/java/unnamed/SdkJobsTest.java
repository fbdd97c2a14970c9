/*
 * Checks the exact bytes that Printer's jobs send and how it handles replies, over TCP, Bluetooth
 * and USB. The TCP tests read received bytes in order through a cursor, mark, which take advances,
 * so each expect asserts the next bytes and nothing in between. Replies go back on the latest
 * socket, and every message the SDK posts to the app lands in ui, where awaitUi looks it up by
 * what and arg1. The Bluetooth and USB tests reach the connected thread's shadow stream by
 * reflection and read only the first query. Printer's static state is reset before each test
 * because it outlives test instances.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TcpPrinter.await;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's jobs through Printer as the app calls it, each received by a printer on the other end
 * of a real transport: a TCP listener on the loopback address, or Robolectric's Bluetooth and USB
 * shadow streams.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

	/**
	 * Prefixes shared by many expectations; the justification byte follows 1B 61, and RASTER is a
	 * zero feed followed by a raster header with mode 00.
	 */
	static final String LEFT = "1B 61 00 ", CENTER = "1B 61 01 ", RASTER = "1B 4A 00 1D 76 30 00 ";

	private final List<Message> ui = new ArrayList<>();
	/**
	 * The looper recycles a message after dispatch, so a copy is kept for later lookups.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper(), m -> ui.add(Message.obtain(m)));
	/**
	 * Offset into the received bytes up to which take has already consumed.
	 */
	private int mark;
	private TcpPrinter tcpPrinter;
	private Printer printer;

	@Before
	public void reset() throws Exception {
		tcpPrinter = new TcpPrinter();
		// These statics persist between tests, so a code page, paper width or status bit left by
		// one test would change the bytes and flags of the next.
		PrinterHandler.checkPassed = false;
		PrinterHandler.printerSupported = false;
		Printer.codePage = 0;
		Printer.paperWidth = 576;
		Printer.connectionType = 0;
		Printer.statusBits.clear();
		// Printer is built with a fresh handler in every test, so ui only holds messages from this
		// test.
		printer = new Printer(RuntimeEnvironment.getApplication(), uiHandler, null);
	}

	@After
	public void close() throws Exception {
		// Releases the SDK session before the listener closes.
		printer.release();
		tcpPrinter.close();
	}

	/** Connects over TCP as the app does, behind the check; the SDK then asks for the model name. */
	private void connect() throws Exception {
		tcpPrinter.connect(printer);
		expect("1D 49 43");
	}

	/** The next n bytes the printer received. */
	private byte[] take(int n) {
		await(() -> tcpPrinter.size() >= mark + n);
		// copyOfRange reads mark before the += runs. For example, with mark 3 and n 5 it returns
		// bytes 3 to 7 and leaves mark at 8.
		return Arrays.copyOfRange(tcpPrinter.received(), mark, mark += n);
	}

	/** The printer receives exactly these bytes next (hex). */
	private void expect(String hexBytes) {
		String want = hexBytes.trim().replaceAll("\\s+", " ");
		// The byte count comes from the normalised text, so "1D 49 43" (8 chars) gives (8+1)/3 = 3
		// bytes; the trim also absorbs the trailing space that times leaves.
		assertEquals(want, hex(take((want.length() + 1) / 3)));
	}

	private void reply(String hexBytes) throws Exception {
		tcpPrinter.answer(bytes(hexBytes));
	}

	private Message awaitUi(int what, int arg1) {
		Predicate<Message> wanted = m -> m.what == what && m.arg1 == arg1;
		// Matched messages stay in ui, so a later call with the same what and arg1 returns the
		// earlier one.
		await(() -> ui.stream().anyMatch(wanted));
		return ui.stream().filter(wanted).findFirst().get();
	}

	/** The first bytes sent over a Bluetooth or USB transport: the model name query. */
	private static void expectModelQuery(InputStream sink) throws Exception {
		// readNBytes blocks, so it runs on its own thread while await keeps idling the main
		// looper.
		FutureTask<byte[]> read = new FutureTask<>(() -> sink.readNBytes(3));
		new Thread(read).start();
		await(read::isDone);
		assertEquals("1D 49 43", hex(read.get()));
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X ", x));
		return sb.toString().trim();
	}

	static byte[] bytes(String hex) {
		String[] p = hex.trim().split("\\s+");
		byte[] b = new byte[p.length];
		// Parsed as an int and then narrowed, so "FF" becomes 255 and then the byte -1.
		for (int i = 0; i < p.length; i++) b[i] = (byte) Integer.parseInt(p[i], 16);
		return b;
	}

	static String times(String hexByte, int n) {
		// Each repeat carries a trailing space, so the result can be concatenated directly with
		// further hex.
		return (hexByte + " ").repeat(n);
	}

	/** 16 x 2 dots, the left half black. */
	static Bitmap halfBlack() {
		Bitmap b = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		// The left 8 of 16 columns are black, so each packed row is FF 00, which gives the rows
		// string used in printsImages.
		for (int x = 0; x < 8; x++) {
			b.setPixel(x, 0, Color.BLACK);
			b.setPixel(x, 1, Color.BLACK);
		}
		return b;
	}

	@Test
	public void connectsOverBluetooth() throws Exception {
		TcpPrinter.bondedPrinter();
		printer.connectBluetooth(null);
		assertEquals("BT printer", awaitUi(4, 0).getData().getString("device_name"));
		BluetoothService service = ((PrinterConnection) ReflectionHelpers.getStaticField(Printer.class, "session")).manager.bluetoothService;
		// On Bluetooth the SDK's first bytes are again the model query.
		expectModelQuery(shadowOf((BluetoothSocket) ReflectionHelpers.getField(service.connectedThread, "socket")).getOutputStreamSink());
	}

	@Test
	public void reportsATcpConnectionResetByThePrinter() throws Exception {
		connect();
		tcpPrinter.reset();
		// A reset socket must be reported as message 17 with arg1 6, and it must set
		// Printer.aborted.
		assertEquals("Device connection was lost", awaitUi(17, 6).obj);
		assertTrue(Printer.aborted);
	}

	@Test
	public void connectsOverUsb() throws Exception {
		printer.connectUsbDevice(TcpPrinter.usbPrinter(true));
		assertEquals("/dev/bus/usb/001/002", awaitUi(4, 0).getData().getString("device_name"));
		UsbService service = ((PrinterConnection) ReflectionHelpers.getStaticField(Printer.class, "session")).manager.usbService;
		expectModelQuery(shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(service.connectedThread, "connection")).getOutgoingDataStream());
	}

	@Test
	public void printsTextInItsStylesEncodingsAndCodePages() throws Exception {
		connect();
		printer.printText("Hi", 1, 0x35, 0x11, false);
		// Each print resends every style setting before the text and ends with a one-line feed (1B
		// 64 01).
		expect(CENTER + "1B 4D 01 1B 2D 01 1B 45 01 1D 42 01 1D 21 11 48 69 1B 64 01");
		printer.setCodePage(16);
		printer.printText("\u00e9\u20ac", 0, 0, 0, false);
		// Code page 16 goes out as 1B 74 10 ahead of the next text, and é and € encode to E9 and
		// 80.
		expect("1B 74 10 " + LEFT + "1B 4D 00 1B 2D 00 1B 45 00 1D 42 00 1D 21 00 E9 80 1B 64 01");
		printer.setCodePage(1);
		printer.printText("\uff71", 2, 0x12, 0, false);
		expect("1B 74 01 1B 61 02 1B 4D 02 1B 2D 00 1B 45 01 1D 42 00 1D 21 00 B1 1B 64 01");
		printer.printEncodedText("Hi", 2, 0x11, 0x11, false);
		// The encoded variant packs its style into a single 1B 21 byte and sends no trailing feed.
		expect("1B 61 02 1B 21 39 1B 2D 00 1B 20 00 48 69");
		printer.printBig5Text("\u4e2d\u6587", 0, 0x08, 0, false);
		expect(LEFT + "1B 4D 00 1B 2D 02 1B 45 00 1D 42 00 1D 21 00 A4 A4 A4 E5 00");
		printer.printUnicodeText("A\u00e9", 1, 0x20, 2, false);
		// Unicode text goes out as 1C 55, a little-endian length of 4, then two UTF-16LE chars.
		expect(CENTER + "1B 4D 00 1B 2D 00 1B 45 00 1D 42 01 1D 21 22 1C 55 04 00 41 00 E9 00");
		printer.printArabicText("\u0644\u0627", 0, 1, false);
		String listing = "     ISO  Fin  Init Mid \n0644=FEDD,FEDE,FEDF,FEE0\n0627=FE8D,FE8E,0000,0000\n"
				+ "========================\nFEFB,\n";
		assertEquals(listing, new String(take(listing.length()), "US-ASCII"));
		// 576 x 40 dots, the text drawn centred (the legacy canvas draws no glyphs).
		printer.printTextAsImage("Hi", 40, 1, 50, true);
		// The header gives a width of 72 bytes (576 / 8) and a height of 40 rows, both
		// little-endian; take then skips the 2880 image bytes.
		expect(CENTER + RASTER + "48 00 28 00");
		take(72 * 40);
		printer.sendNullBytes(1, false);
		expect("0A");
	}

	@Test
	public void printsBarcodesAndQrCodes() throws Exception {
		connect();
		printer.print1dBarcode("ABC-123", 69, 1, 2, 48, 2, false);
		// Justification 1, width 2, height 48 (30), HRI 2 and type 69 (45) precede the 7 data
		// bytes.
		expect("1B 61 01 1D 77 02 1D 68 30 1D 48 02 1D 6B 45 07 41 42 43 2D 31 32 33");
		printer.print1dBarcode("12AB", 65, 1, 2, 48, 2, false);
		// Type 65 refuses "12AB", so only message 13 follows; the next expect starting with LEFT
		// proves no barcode bytes were sent.
		assertEquals(13, awaitUi(13, 0).what);
		printer.printQrCode("WP", 0, 0x31, 3, true);
		// The store-data block length 05 00 counts the 2 data bytes plus 3 header bytes.
		expect(LEFT + "1D 28 6B 04 00 31 41 31 00 1D 28 6B 03 00 31 43 03 1D 28 6B 03 00 31 45 30 "
				+ "1D 28 6B 05 00 31 50 30 57 50 1D 28 6B 03 00 31 51 30");
	}

	@Test
	public void printsImages() throws Exception {
		connect();
		String rows = "02 00 02 00 FF 00 FF 00";
		printer.printBitmap(halfBlack(), 0, 0, 50, false, false, false);
		expect(LEFT + RASTER + rows);
		printer.printBitmap(halfBlack(), 0, -1, 50, false, true, false);
		// -1 is the printer's width: one chunk 576 dots wide, 2 rows, runs as value and count
		expect(LEFT + "08 43 52 00 00 00 00 00 40 02 02 00 FF 24 00 24 FF 24 00 24 08 43 52 FF 00");
		printer.printBitmapRaster(halfBlack(), 1, 0, 50, false);
		expect(CENTER + RASTER + rows);
		printer.printBitmapColumns(halfBlack(), 2, 0, 50, false);
		// one 24-dot stripe: 16 columns of 3 bytes, the top two dots of the first 8 set
		expect("1B 61 02 1B 2A 21 10 00 " + times("C0 00 00", 8) + times("00", 24) + "1B 4A 18");
		printer.printBitmapAt(halfBlack(), 0, 50, 7);
		// NV graphics: GS ( L, length, 30 43 30, key "07", b 1, 16 x 2 dots, c 0x31, the rows
		expect("1D 28 4C 0F 00 30 43 30 30 37 01 10 00 02 00 31 FF 00 FF 00");
		File png = File.createTempFile("half", ".png");
		BufferedImage image = new BufferedImage(16, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) for (int y = 0; y < 2; y++) image.setRGB(x, y, x < 8 ? 0 : 0xFFFFFF);
		ImageIO.write(image, "png", png);
		printer.printImageFile(png.getPath(), 0, 0, 50, false, false, false);
		// An image file is sent with two justification commands before the raster.
		expect(LEFT + LEFT + RASTER + rows);
		printer.printImageFileAt(png.getPath(), 50, 8, 7);
		// Width 8 halves the 16 x 2 image to 8 x 1, so the single row is F0 and the block length
		// is 12 (0C).
		expect("1D 28 4C 0C 00 30 43 30 30 37 01 08 00 01 00 31 F0");
		png.delete();
	}

	@Test
	public void slicesRasterPast1662Lines() throws Exception {
		connect();
		Bitmap tall = Bitmap.createBitmap(8, 2 * 1662, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.BLACK);
		printer.printBitmapRaster(tall, 0, 0, 50, false);
		// Raster height 7E 06 is 1662, so 3324 one-byte rows go out as two blocks of 1662 rows,
		// each with its own header.
		expect(LEFT + RASTER + "01 00 7E 06 " + times("FF", 1662) + RASTER + "01 00 7E 06 " + times("FF", 1662));
		printer.sendNullBytes(1, false);
		// The feed showing up next proves nothing else was sent after the second block.
		expect("0A");
	}

	@Test
	public void printsLabelsAndPages() throws Exception {
		connect();
		// This first geometry call, made before label mode is on, sends nothing, so the stream
		// opens with 1B 4C.
		printer.setLabelGeometry(400, 240, 24, 0);
		printer.enableLabelMode();
		printer.setLabelGeometry(400, 240, 24, 0);
		printer.setJustification(1);
		printer.setAlignPosition(8);
		printer.setLineHeight(30);
		printer.printQrCode("L", 0, 0x32, 4, false);
		printer.setLabelMode(true);
		printer.printLabelEnd();
		printer.formFeed();
		printer.disableLabelMode();
		printer.setJustification(2);
		printer.beginPageMode();
		printer.endPageMode();
		// Geometry 400, 240 and 24 appear as 90 01, F0 00 and 18 00, and line height 30 as 1E.
		expect("1B 4C 1B 57 90 01 F0 00 18 00 00 00 1B 54 01 1D 24 08 00 1B 24 1E 00 "
				+ "1D 28 6B 04 00 31 41 32 00 1D 28 6B 03 00 31 43 04 1D 28 6B 03 00 31 45 30 "
				+ "1D 28 6B 04 00 31 50 30 4C 1D 28 6B 03 00 31 51 30 "
				+ "0C 1B 0C 1D 0C 1B 53 1B 3D 01 1B 4A 00");
	}

	@Test
	public void cutsFeedsAndBeeps() throws Exception {
		connect();
		printer.cutPaper((byte) 6, CutMode.PART_CUT_MODE, true, true);
		printer.cutPaper((byte) 3, CutMode.FULL_CUT_MODE, true, true);
		printer.sendNullBytes(2, false);
		printer.feedDots((byte) 4);
		printer.setPrintDensity(7, true);
		printer.setLeftPosition(230);
		printer.beep((byte) 0x91);
		printer.setRightSpacing(3);
		// Left position 230 goes out little-endian as E6 00.
		expect("1D 56 42 06 1D 56 41 03 0A 0A 1B 4A 04 1D 56 42 07 1D 4C E6 00 1B 42 01 91 1B 70 01 19 FA");
	}

	@Test
	public void readsStatusAndReplies() throws Exception {
		connect();
		printer.cancelPrint();
		// DLE EOT 1..5, each answered with one byte: offline, cover open, no error, paper end
		// and near end, no kiosk sensor
		String[] answers = { "1A", "16", "12", "7E", "12" };
		for (int n = 1; n <= 5; n++) {
			expect("10 04 0" + n);
			// The loop only sends its reply after the matching query, so the test also shows the
			// queries waiting for each answer in turn.
			reply(answers[n - 1]);
		}
		// The bits from the five answers are reported together as arg2 of message 2/43.
		assertEquals(0x08 | 0x04 | 0x0C | 0x60, awaitUi(2, 43).arg2);
		assertTrue(Printer.isOffline() && Printer.isCoverOpen() && Printer.isRollPaperNearEnd() && Printer.isPaperNotPresent());
		assertFalse(Printer.hasError() || Printer.isAutoCutterError() || Printer.isKioskEnd1());
		printer.requestStatus();
		expect("1D 61 00 1D 61 0F");
		printer.printTestPattern(0);
		expect("1D 49 43");
		// The id reply is 0x5F, the text, then 00; its text is posted as printer_id.
		reply("5F 54 4D 2D 38 38 00");
		assertEquals("TM-88", awaitUi(2, 5).getData().getString("printer_id"));
		printer.setCharacterSpacing();
		expect("1D 49 72");
		// The reply sets Printer.codePage to 3 before message 2/45 is posted.
		reply("5F 33 00");
		awaitUi(2, 45);
		assertEquals(3, Printer.codePage);
		printer.clearMode();
		expect("1D 28 4C 04 00 30 40 4B 43");
		reply("37 72 40 31 32 30 31 00");
		// The SDK acknowledges the key-code list with 06 before it posts the codes as message
		// 2/18.
		expect("06");
		assertEquals("[1, 12]", Arrays.toString(awaitUi(2, 18).getData().getIntArray("nv_image_key_codes")));
	}

	/** The shaped codes printArabicText lists on its last line. */
	private String shaped(String text) throws Exception {
		printer.printArabicText(text, 0, 1, false);
		// Waits for a "=" line followed by one more complete line, which is the end of the
		// listing.
		await(() -> new String(tcpPrinter.since(mark)).matches("(?s).*=\n.*\n"));
		String listing = new String(take(tcpPrinter.size() - mark), "US-ASCII");
		// Returns only the text after the last "=\n"; for example, "FEFB,\n" gives "FEFB,".
		return listing.substring(listing.lastIndexOf("=\n") + 2).trim();
	}

	@Test
	public void shapesArabicJoiningAndLamAlef() throws Exception {
		connect();
		// beh, meem, beh: initial, medial, final
		assertEquals("FE91,FEE4,FE90,", shaped("\u0628\u0645\u0628"));
		// alef does not join the letter after it
		assertEquals("FE91,FE8E,FE8F,", shaped("\u0628\u0627\u0628"));
		// lam then alef become one ligature: final after beh, isolated after a space
		assertEquals("FE91,FEFC,0020,FEFB,", shaped("\u0628\u0644\u0627 \u0644\u0627"));
		// a letter alone is isolated
		assertEquals("FE8F,0020,FE8F,", shaped("\u0628 \u0628"));
	}
}
