package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's jobs through Printer as the app calls it, each received by a printer on the other end
 * of a real transport: a TCP listener on the loopback address, or Robolectric's Bluetooth and USB
 * shadow streams. Runs in the legacy graphics mode, which has no Linux Arm limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkJobsTest.Rgb565Bitmap.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SdkJobsTest {

	static final String HOST = System.getProperty("printer.tcp.address", "127.0.0.1");
	static final String LEFT = "1B 61 00 ", CENTER = "1B 61 01 ", RASTER = "1B 4A 00 1D 76 30 00 ";

	/** Legacy bitmaps copy out only 4-byte pixels; this adds the RGB_565 copy BitmapPrinter uses. */
	@Implements(Bitmap.class)
	public static class Rgb565Bitmap extends ShadowLegacyBitmap {
		@Override
		@Implementation
		protected void copyPixelsToBuffer(Buffer dst) {
			if (getConfig() != Bitmap.Config.RGB_565) {
				super.copyPixelsToBuffer(dst);
				return;
			}
			for (int y = 0; y < getHeight(); y++) {
				for (int x = 0; x < getWidth(); x++) {
					int c = getPixel(x, y), v = (c >> 8 & 0xF800) | (c >> 5 & 0x7E0) | (c >> 3 & 0x1F);
					((ByteBuffer) dst).put((byte) v).put((byte) (v >> 8));
				}
			}
		}
	}

	private final List<Message> ui = new ArrayList<>();
	private final Handler uiHandler = new Handler(Looper.getMainLooper(), m -> ui.add(Message.obtain(m)));
	private final ByteArrayOutputStream got = new ByteArrayOutputStream();
	private volatile boolean closed;
	private int mark;
	private ServerSocket server;
	private Socket link;
	private Printer printer;

	@Before
	public void reset() {
		PrinterHandler.checkPassed = false;
		PrinterHandler.printerSupported = false;
		Printer.codePage = 0;
		Printer.paperWidth = 576;
		Printer.connectionType = 0;
		Printer.statusBits.clear();
		printer = new Printer(RuntimeEnvironment.getApplication(), uiHandler, null);
	}

	@After
	public void close() throws Exception {
		printer.release();
		if (server != null) server.close();
		if (link != null) link.close();
	}

	/** Connects over TCP as the app does; the SDK then asks for the model name. */
	private void connect() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getByName(HOST));
		server.setSoTimeout(5000);
		printer.connectNetwork(HOST, server.getLocalPort(), 3000);
		link = server.accept();
		drain(link.getInputStream());
		expect("1D 49 43");
	}

	private void behindCheck() throws Exception {
		connect();
		PrinterHandler.checkPassed = true;
		PrinterHandler.printerSupported = true;
	}

	private void drain(InputStream in) {
		Thread t = new Thread(() -> {
			byte[] b = new byte[8192];
			try (in) {
				for (int n; (n = in.read(b)) >= 0; ) {
					synchronized (got) { got.write(b, 0, n); }
				}
			} catch (Exception e) {
				// closed by the test's end
			}
			closed = true;
		});
		t.setDaemon(true);
		t.start();
	}

	private byte[] received() {
		synchronized (got) { return got.toByteArray(); }
	}

	/** Idles the main looper, where the SDK's messages run, until done holds; at most 10 s. */
	private void await(Predicate<byte[]> done) throws InterruptedException {
		for (long end = System.nanoTime() + 10_000_000_000L; !done.test(received()); Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.nanoTime() > end) fail("printer got: " + hex(Arrays.copyOfRange(received(), mark, received().length)));
		}
	}

	/** The next n bytes the printer received. */
	private byte[] take(int n) throws InterruptedException {
		await(all -> all.length >= mark + n);
		return Arrays.copyOfRange(received(), mark, mark += n);
	}

	/** The printer receives exactly these bytes next (hex). */
	private void expect(String hexBytes) throws InterruptedException {
		String want = hexBytes.trim().replaceAll("\\s+", " ");
		assertEquals(want, hex(take((want.length() + 1) / 3)));
	}

	private void reply(String hexBytes) throws Exception {
		link.getOutputStream().write(bytes(hexBytes));
	}

	private Message awaitUi(int what, int arg1) throws InterruptedException {
		for (int i = 0; i < 2000; i++, Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : ui) if (m.what == what && m.arg1 == arg1) return m;
		}
		throw new AssertionError("no message " + what + "/" + arg1);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X ", x));
		return sb.toString().trim();
	}

	static byte[] bytes(String hex) {
		String[] p = hex.trim().split("\\s+");
		byte[] b = new byte[p.length];
		for (int i = 0; i < p.length; i++) b[i] = (byte) Integer.parseInt(p[i], 16);
		return b;
	}

	static String times(String hexByte, int n) {
		return (hexByte + " ").repeat(n);
	}

	/** 16 x 2 dots, the left half black. */
	static Bitmap halfBlack() {
		Bitmap b = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		for (int x = 0; x < 8; x++) {
			b.setPixel(x, 0, Color.BLACK);
			b.setPixel(x, 1, Color.BLACK);
		}
		return b;
	}

	@Test
	public void connectsOverBluetooth() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
		shadowOf(device).setName("BT printer");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		printer.connectBluetooth(null);
		assertEquals("BT printer", awaitUi(4, 0).getData().getString("device_name"));
		BluetoothService service = ((PrinterConnection) ReflectionHelpers.getStaticField(Printer.class, "session")).manager.bluetoothService;
		drain(shadowOf((BluetoothSocket) ReflectionHelpers.getField(service.connectedThread, "socket")).getOutputStreamSink());
		expect("1D 49 43");
	}

	@Test
	public void connectsOverUsb() throws Exception {
		UsbInterface usbInterface = new UsbInterface(0, 0, null, 10, 0, 0);
		usbInterface.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[] { configuration }, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
		printer.connectUsbDevice(device);
		UsbService service = ((PrinterConnection) ReflectionHelpers.getStaticField(Printer.class, "session")).manager.usbService;
		for (int i = 0; i < 1000 && service.connectedThread == null; i++) Thread.sleep(5);
		// The shadow connection also writes each polling read's buffer (zeros) to the outgoing
		// stream and reports it as read: drain it at the pace of the 10 ms read timeout.
		InputStream out = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(service.connectedThread, "connection")).getOutgoingDataStream();
		drain(new InputStream() {
			public int read() { return 0; }
			public int read(byte[] b, int off, int len) throws IOException {
				int n = out.read(b, off, Math.min(len, 64)), k = 0;
				for (int i = 0; i < n; i++) if (b[off + i] != 0) b[off + k++] = b[off + i];
				try { Thread.sleep(5); } catch (InterruptedException e) { return -1; }
				return n < 0 ? -1 : k;
			}
		});
		assertEquals("/dev/bus/usb/001/002", awaitUi(4, 0).getData().getString("device_name"));
		expect("1D 49 43");
	}

	@Test
	public void printsTextInItsStylesEncodingsAndCodePages() throws Exception {
		behindCheck();
		printer.printText("Hi", 1, 0x35, 0x11, false);
		expect(CENTER + "1B 4D 01 1B 2D 01 1B 45 01 1D 42 01 1D 21 11 48 69 1B 64 01");
		printer.setCodePage(16);
		printer.printText("\u00e9\u20ac", 0, 0, 0, false);
		expect("1B 74 10 " + LEFT + "1B 4D 00 1B 2D 00 1B 45 00 1D 42 00 1D 21 00 E9 80 1B 64 01");
		printer.setCodePage(1);
		printer.printText("\uff71", 2, 0x12, 0, false);
		expect("1B 74 01 1B 61 02 1B 4D 02 1B 2D 00 1B 45 01 1D 42 00 1D 21 00 B1 1B 64 01");
		printer.printEncodedText("Hi", 2, 0x11, 0x11, false);
		expect("1B 61 02 1B 21 39 1B 2D 00 1B 20 00 48 69");
		printer.printBig5Text("\u4e2d\u6587", 0, 0x08, 0, false);
		expect(LEFT + "1B 4D 00 1B 2D 02 1B 45 00 1D 42 00 1D 21 00 A4 A4 A4 E5 00");
		printer.printUnicodeText("A\u00e9", 1, 0x20, 2, false);
		expect(CENTER + "1B 4D 00 1B 2D 00 1B 45 00 1D 42 01 1D 21 22 1C 55 04 00 41 00 E9 00");
		printer.printArabicText("\u0644\u0627", 0, 1, false);
		String listing = "     ISO  Fin  Init Mid \n0644=FEDD,FEDE,FEDF,FEE0\n0627=FE8D,FE8E,0000,0000\n"
				+ "========================\nFEFB,\n";
		assertEquals(listing, new String(take(listing.length()), "US-ASCII"));
		// 576 x 40 dots, the text drawn centred (the legacy canvas draws no glyphs).
		printer.printTextAsImage("Hi", 40, 1, 50, true);
		expect(CENTER + RASTER + "48 00 28 00");
		take(72 * 40);
		printer.sendNullBytes(1, false);
		expect("0A");
	}

	@Test
	public void printsBarcodesAndQrCodes() throws Exception {
		behindCheck();
		printer.print1dBarcode("ABC-123", 69, 1, 2, 48, 2, false);
		expect("1B 61 01 1D 77 02 1D 68 30 1D 48 02 1D 6B 45 07 41 42 43 2D 31 32 33");
		printer.print1dBarcode("12AB", 65, 1, 2, 48, 2, false);
		assertEquals(13, awaitUi(13, 0).what);
		printer.printQrCode("WP", 0, 0x31, 3, true);
		expect(LEFT + "1D 28 6B 04 00 31 41 31 00 1D 28 6B 03 00 31 43 03 1D 28 6B 03 00 31 45 30 "
				+ "1D 28 6B 05 00 31 50 30 57 50 1D 28 6B 03 00 31 51 30");
	}

	@Test
	public void printsImages() throws Exception {
		behindCheck();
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
		expect(LEFT + LEFT + RASTER + rows);
		png.delete();
	}

	@Test
	public void slicesRasterPast1662Lines() throws Exception {
		behindCheck();
		Bitmap tall = Bitmap.createBitmap(8, 2 * 1662, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.BLACK);
		printer.printBitmapRaster(tall, 0, 0, 50, false);
		expect(LEFT + RASTER + "01 00 7E 06 " + times("FF", 1662) + RASTER + "01 00 7E 06 " + times("FF", 1662));
		printer.sendNullBytes(1, false);
		expect("0A");
	}

	@Test
	public void printsLabelsAndPages() throws Exception {
		behindCheck();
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
		expect("1B 4C 1B 57 90 01 F0 00 18 00 00 00 1B 54 01 1D 24 08 00 1B 24 1E 00 "
				+ "1D 28 6B 04 00 31 41 32 00 1D 28 6B 03 00 31 43 04 1D 28 6B 03 00 31 45 30 "
				+ "1D 28 6B 04 00 31 50 30 4C 1D 28 6B 03 00 31 51 30 "
				+ "0C 1B 0C 1D 0C 1B 53 1B 3D 01 1B 4A 00");
	}

	@Test
	public void cutsFeedsAndBeeps() throws Exception {
		behindCheck();
		printer.cutPaper((byte) 6, CutMode.PART_CUT_MODE, true, true);
		printer.cutPaper((byte) 3, CutMode.FULL_CUT_MODE, true, true);
		printer.sendNullBytes(2, false);
		printer.feedDots((byte) 4);
		printer.setPrintDensity(7, true);
		printer.setLeftPosition(230);
		printer.beep((byte) 0x91);
		expect("1D 56 42 06 1D 56 41 03 0A 0A 1B 4A 04 1D 56 42 07 1D 4C E6 00 1B 42 01 91");
	}

	@Test
	public void readsStatusAndReplies() throws Exception {
		behindCheck();
		printer.cancelPrint();
		// DLE EOT 1..5, each answered with one byte: offline, cover open, no error, paper end
		// and near end, no kiosk sensor
		String[] answers = { "1A", "16", "12", "7E", "12" };
		for (int n = 1; n <= 5; n++) {
			expect("10 04 0" + n);
			reply(answers[n - 1]);
		}
		assertEquals(0x08 | 0x04 | 0x0C | 0x60, awaitUi(2, 43).arg2);
		assertTrue(Printer.isOffline() && Printer.isCoverOpen() && Printer.isRollPaperNearEnd() && Printer.isPaperNotPresent());
		assertFalse(Printer.hasError() || Printer.isAutoCutterError() || Printer.isKioskEnd1());
		printer.requestStatus();
		expect("1D 61 00 1D 61 0F");
		reply("28 00 0C 0F");
		assertEquals(0x2C, awaitUi(2, 6).arg2);
		printer.printTestPattern(0);
		expect("1D 49 43");
		reply("5F 54 4D 2D 38 38 00");
		assertEquals("TM-88", awaitUi(2, 5).getData().getString("printer_id"));
		printer.setCharacterSpacing();
		expect("1D 49 72");
		reply("5F 33 00");
		awaitUi(2, 45);
		assertEquals(3, Printer.codePage);
		printer.clearMode();
		expect("1D 28 4C 04 00 30 40 4B 43");
		reply("37 72 40 31 32 30 31 00");
		expect("06");
		assertEquals("[1, 12]", Arrays.toString(awaitUi(2, 18).getData().getIntArray("nv_image_key_codes")));
	}

	@Test
	public void refusesAPrinterThatDoesNotAnswerTheCheck() throws Exception {
		connect();
		reply("5F 57 50 2D 54 38 30 00");
		expect("1D 69 3A");
		take(4);
		// The printer stays silent; the SDK's 5 s timeout runs on the main looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Printer not support!!", awaitUi(2, 0).obj);
		assertFalse(PrinterHandler.isCheckPassed());
		await(all -> closed);
	}

	/** The shaped codes printArabicText lists on its last line. */
	private String shaped(String text) throws Exception {
		printer.printArabicText(text, 0, 1, false);
		await(all -> new String(all, mark, all.length - mark).matches("(?s).*=\n.*\n"));
		String listing = new String(take(received().length - mark), "US-ASCII");
		return listing.substring(listing.lastIndexOf("=\n") + 2).trim();
	}

	@Test
	public void shapesArabicJoiningAndLamAlef() throws Exception {
		behindCheck();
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
