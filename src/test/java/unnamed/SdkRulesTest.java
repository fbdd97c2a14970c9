package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkJobsTest.bytes;
import static unnamed.SdkJobsTest.hex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: reply parsing and status bits, code page tables, barcode data. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	private final List<Message> ui = new ArrayList<>();

	/** Hands the handler one read from the printer and returns what it told the app. */
	private List<Message> read(PrinterHandler handler, String hexBytes) {
		byte[] b = bytes(hexBytes);
		handler.handleMessage(handler.obtainMessage(2, b.length, -1, b));
		shadowOf(Looper.getMainLooper()).idle();
		List<Message> told = new ArrayList<>(ui);
		ui.clear();
		return told;
	}

	@Test
	public void parsesStatusAndReplies() {
		Printer.connectionType = 0;
		Printer.statusBits.clear();
		Handler app = new Handler(Looper.getMainLooper(), m -> ui.add(Message.obtain(m)));
		PrinterHandler handler = new PrinterConnection(7, RuntimeEnvironment.getApplication(), app, null).printerHandler;
		// Status bytes: 0x10 set and 0x83 clear mark them; drawer bit inverted (0x04 clear), offline,
		// cover open; auto-cutter error; paper end (0x0C) but not near end (0x03).
		assertEquals(6, read(handler, "38 08 0C").get(0).arg1);
		assertTrue(Printer.isDrawerOutPin() && Printer.isOffline() && Printer.isCoverOpen() && Printer.isAutoCutterError() && Printer.isPaperNotPresent());
		assertFalse(Printer.isFeedButtonPressed() || Printer.isWaiting() || Printer.isRollPaperNearEnd() || Printer.hasRecoverableError());
		// A chunk without 0x10 is dropped and leaves the bits.
		assertTrue(read(handler, "08 00 00").isEmpty());
		assertTrue(Printer.isOffline());
		// Automatic status back: a changed header gives its bits, the same header again 0.
		assertEquals(0x2C, read(handler, "28 00 0C 0F").get(0).arg2);
		assertEquals(0, read(handler, "28 00 0C 0F").get(0).arg2);
		// Printer id in two reads: 0x5F, text, 0x00.
		handler.setState(5);
		assertTrue(read(handler, "5F 41").isEmpty());
		assertEquals("AB", read(handler, "42 00").get(0).getData().getString("printer_id"));
		// Paper width: three digits after 0x5F; reported, then state 2 for the app.
		handler.setState(44);
		List<Message> told = read(handler, "5F 33 38 34 00");
		assertEquals(384, Printer.paperWidth);
		assertEquals("2/44 1/2", told.get(0).what + "/" + told.get(0).arg1 + " " + told.get(1).what + "/" + told.get(1).arg1);
		Printer.paperWidth = 576;
	}

	static final int[] PAGES = { 0, 1, 2, 3, 4, 5, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 23, 24, 26, 33, 34, 36, 37, 41,
			45, 46, 47, 48, 49, 50, 51, 52 };

	@Test
	public void cardSwipeFramesGiveTheirTracks() {
		PrinterHandler handler = new PrinterConnection(7, RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper(), m -> ui.add(Message.obtain(m))), null).printerHandler;
		Bundle one = read(handler, "02 41 31 31 1C 25 42 34 3F 03 0D 0A").get(0).getData();
		assertEquals("%B4?", new String(one.getByteArray("msr_track1")));
		assertNull(one.getByteArray("msr_track2"));
		// Three tracks split by 1C, the second empty.
		Bundle three = read(handler, "02 46 31 31 1C 25 41 3F 1C 1C 3B 39 3F 03 0D 0A").get(0).getData();
		assertEquals("%A?", new String(three.getByteArray("msr_track1")));
		assertEquals("", new String(three.getByteArray("msr_track2")));
		assertEquals(";9?", new String(three.getByteArray("msr_track3")));
		// A frame that does not start with 02 is dropped.
		assertTrue(read(handler, "05 41 31 31 1C 25 42 34 3F 03 0D 0A").isEmpty());
	}

	@Test
	public void codePagesRoundTripAndMarkUnmappable() throws Exception {
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++) all[i] = (byte) i;
		for (int page : PAGES) {
			CustomCharset charset = (CustomCharset) Class.forName("unnamed.CodePage" + page + "Charset")
					.getDeclaredConstructor().newInstance();
			// Every byte the page maps decodes to one char that encodes back to it; unmapped
			// bytes decode to nothing.
			ByteArrayOutputStream mapped = new ByteArrayOutputStream();
			for (int i = 0; i < 256; i++) if (charset.getDecodeTable()[i] != '\uFFFD') mapped.write(i);
			assertEquals("page " + page, hex(mapped.toByteArray()),
					hex(CodePageEncoder.encode(new String(all, charset), page)));
		}
		// A char the page lacks goes out as '?'.
		assertArrayEquals(bytes("61 3F 80"), CodePageEncoder.encode("a\u4e2d\u20ac", 16));
		// A byte the page lacks decodes to nothing.
		assertEquals("", new String(bytes("81"), new CodePage16Charset()));
	}

	@Test
	public void barcodesRefuseDataTheirTypeCannotHold() {
		String[] valid = { "65 01234567890", "66 123456", "66 01234567", "67 012345678901", "68 0123456",
				"69 AB-12 $", "70 1234", "71 A123B", "72 abc", "73 {B12" };
		String[] invalid = { "65 0123456789", "65 0123456789A", "66 1234567", "68 012345", "69 ab", "70 123",
				"71 1234", "72 \u00e9", "73 12", "74 1" };
		for (String c : valid) {
			byte[] data = c.substring(3).getBytes(Charset.forName("ISO-8859-1"));
			byte[] code = BarcodeEncoder.encode(data, Integer.parseInt(c.substring(0, 2)), 0, 2, 50, 0);
			assertEquals(c, data.length, code[15]);
		}
		for (String c : invalid) {
			assertNull(c, BarcodeEncoder.encode(c.substring(3).getBytes(Charset.forName("ISO-8859-1")),
					Integer.parseInt(c.substring(0, 2)), 0, 2, 50, 0));
		}
		assertNull(BarcodeEncoder.encodeQrCode(new byte[0], 49, 3, 48, 0));
		assertNull(BarcodeEncoder.encodeQrCode(new byte[7090], 49, 3, 48, 0));
		assertNull(BarcodeEncoder.encodeQrCode(new byte[1], 48, 3, 48, 0));
		assertNull(BarcodeEncoder.encodeQrCode(new byte[1], 50, 17, 48, 0));
		assertNull(BarcodeEncoder.encodeQrCode(new byte[1], 50, 3, 52, 0));
	}
}
