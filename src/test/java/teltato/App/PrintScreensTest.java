/*
 * Robolectric tests that drive each print screen through its widgets and check the bytes a local
 * TcpPrinter receives. Each test gets a new TcpPrinter, and setUp calls the static
 * TcpPrinter.reconnectingPrinter after creating it; tearDown closes it. The print helper wraps one
 * button click in printer.job, so each result holds only that click's bytes and earlier prints on
 * the same screen do not leak into later checks. Gallery is a content provider that serves a
 * temporary PNG, so the bitmap screen can load a picked image by its URI.
 */
package teltato.App;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TcpPrinter.contains;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import teltato.printer.R;
import unnamed.CommandCodes;
import unnamed.TcpPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrintScreensTest {

	/**
	 * Recreated in setUp for each test.
	 */
	private TcpPrinter printer;

	@Before
	public void setUp() throws Exception {
		printer = new TcpPrinter();
		TcpPrinter.reconnectingPrinter();
	}

	@After
	public void tearDown() throws Exception {
		printer.close();
	}

	/**
	 * Sets the field's text directly, without key events.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		// performClick runs the click listener synchronously, so a radio button is checked or a
		// check box toggled before the next line runs.
		screen.findViewById(id).performClick();
	}

	/** Clicks a print button and returns the bytes that click sent. */
	private byte[] print(Activity screen, int id) {
		// The method reference is the work printer.job runs; the returned array is what arrived
		// while it ran.
		return printer.job(screen.findViewById(id)::performClick);
	}

	@Test
	public void printsTypedTextInTwoStyles() throws Exception {
		PrintTextActivity screen = Robolectric.setupActivity(PrintTextActivity.class);
		type(screen, R.id.editText1, "Hello");
		click(screen, R.id.radio1);
		click(screen, R.id.radio4);
		// Going by the expected bytes, check box 1 turns bold on here, and radio1 and radio4 pick
		// centre alignment and font B.
		click(screen, R.id.checkBox1);
		((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(3);
		((SeekBar) screen.findViewById(R.id.seekBar2)).setProgress(5);
		// The byte after CHARACTER_SIZE is expected to be the same in both prints, because the
		// seek bars are set only once.
		byte[] first = print(screen, R.id.button1);
		assertTrue(contains(first, CommandCodes.ALIGN_CENTER, CommandCodes.FONT_B, CommandCodes.UNDERLINE_OFF,
				CommandCodes.BOLD_ON, CommandCodes.REVERSE_OFF, CommandCodes.CHARACTER_SIZE, new byte[] {53},
				"Hello".getBytes(), CommandCodes.TEXT_SUFFIX, new byte[] {1}));

		type(screen, R.id.editText1, "World");
		click(screen, R.id.radio2);
		click(screen, R.id.radio5);
		click(screen, R.id.radio8);
		// This second click clears check box 1, so bold turns off, while check box 2 turns reverse
		// on.
		click(screen, R.id.checkBox1);
		click(screen, R.id.checkBox2);
		byte[] second = print(screen, R.id.button1);
		assertTrue(contains(second, CommandCodes.ALIGN_RIGHT, CommandCodes.FONT_C, CommandCodes.UNDERLINE_2_DOTS,
				CommandCodes.BOLD_OFF, CommandCodes.REVERSE_ON, CommandCodes.CHARACTER_SIZE, new byte[] {53},
				"World".getBytes(), CommandCodes.TEXT_SUFFIX, new byte[] {1}));
	}

	@Test
	public void printsFirstReceiptWhenCreated() throws Exception {
		// The first receipt prints while the screen is being created, so the job wraps
		// setupActivity itself rather than a button click.
		byte[] sent = printer.job(() -> Robolectric.setupActivity(PrintReceipt1Activity.class));
		assertTrue(contains(sent, CommandCodes.RASTER_IMAGE));
		assertTrue(contains(sent, "Sample Receipt".getBytes()));
		// The spaces are part of the expected bytes, so any change to the column layout breaks
		// this check.
		assertTrue(contains(sent, "        TOTAL             183.23".getBytes()));
		assertTrue(contains(sent, "012345678912".getBytes()));
	}

	@Test
	public void printsSecondReceiptWithQrCodes() throws Exception {
		PrintReceipt2Activity screen = Robolectric.setupActivity(PrintReceipt2Activity.class);
		type(screen, R.id.editText1, "電子發票");
		click(screen, R.id.checkBoxQR);
		// The typed value, trailing space included, is expected directly in front of the fixed
		// company name.
		type(screen, R.id.editTextQR, "AB12 ");
		byte[] sent = print(screen, R.id.btnPrintReceipt);
		// The typed Chinese title must arrive in Big5 encoding.
		assertTrue(contains(sent, "電子發票".getBytes("Big5")));
		assertTrue(contains(sent, "10506HE941538087430".getBytes()));
		assertTrue(contains(sent, "AB12 Example Corp".getBytes()));
		assertTrue(contains(sent, "Android POS APP Version 1.0".getBytes()));
	}

	@Test
	public void printsPickedImageAtTypedWidth() throws Exception {
		PrintBitmapAcitivity screen = Robolectric.setupActivity(PrintBitmapAcitivity.class);
		click(screen, R.id.button1);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// Request code 1 is the one PrintButtonListener uses, and the intent is a pick from the
		// image store.
		assertEquals(1, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		Gallery.image = File.createTempFile("picked", ".png");
		Gallery.image.deleteOnExit();
		// The later width check scales from this 400 by 100 size.
		ImageIO.write(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB), "png", Gallery.image);
		Robolectric.setupContentProvider(Gallery.class, "media");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Delivers the pick to the screen's onActivityResult as if the picker had returned this
		// URI.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		click(screen, R.id.radio5);
		type(screen, R.id.editText2, "200");
		type(screen, R.id.editText1, "50");
		byte[] sent = print(screen, R.id.button2);
		// 200 dots wide: 25 bytes a row; 400x100 shrunk to 200 wide: 50 rows.
		assertTrue(contains(sent, CommandCodes.RASTER_IMAGE, new byte[] {25, 0, 50, 0}));

		// An empty threshold is reported and the job ends with nothing printed.
		type(screen, R.id.editText1, "");
		sent = print(screen, R.id.button2);
		assertEquals("Please enter the threshold", ShadowToast.getTextOfLatestToast());
		// Comparing the length proves that nothing but the page-mode begin and end went out; for
		// example, no raster header was sent.
		assertEquals(CommandCodes.PAGE_MODE_BEGIN.length + CommandCodes.PAGE_MODE_END.length, sent.length);
		assertTrue(contains(sent, CommandCodes.PAGE_MODE_BEGIN, CommandCodes.PAGE_MODE_END));
	}

	/** A gallery: serves the image as a file descriptor and its path as the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set the file before Robolectric creates the provider from the
		 * class.
		 */
		static File image;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever the projection or selection, one row is returned, with the DATA column
			// holding the file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { image.getPath() });
			return cursor;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opened read only; the screen may load the image through this descriptor or through
			// the path from query.
			return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes are no-ops, because the screen only reads.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void printsPlaceholderWhenNoImageIsPicked() throws Exception {
		PrintBitmapAcitivity screen = Robolectric.setupActivity(PrintBitmapAcitivity.class);
		click(screen, R.id.radio5);
		type(screen, R.id.editText2, "");
		type(screen, R.id.editText1, "50");
		// With check box 1 ticked, the expected bytes show a partial cut with 6 after page mode
		// ends.
		click(screen, R.id.checkBox1);
		byte[] sent = print(screen, R.id.button2);
		// An empty width is reported, but unlike an empty threshold the job still prints.
		assertEquals("Please enter the width", ShadowToast.getTextOfLatestToast());
		// Width 0 prints the placeholder at its own width.
		int width = ((BitmapDrawable) screen.getResources().getDrawable(R.drawable.seveneleven)).getBitmap().getWidth();
		// Bytes per row are the width capped at 576 dots, rounded up to whole bytes: a 300-dot
		// image gives (300 + 7) / 8 = 38.
		assertTrue(contains(sent, CommandCodes.RASTER_IMAGE, new byte[] {(byte) ((Math.min(width, 576) + 7) / 8)}));
		assertTrue(contains(sent, CommandCodes.PAGE_MODE_END, CommandCodes.PARTIAL_CUT, new byte[] {6}));
	}

	@Test
	public void printsThaiAndArabicLines() throws Exception {
		ArbicDemoActivity screen = Robolectric.setupActivity(ArbicDemoActivity.class);
		// Printed without typing, so the expected Thai line comes from the screen's initial state.
		byte[] thai = print(screen, R.id.btnPrintArbic);
		// 72 bytes a row makes 576 dots wide, over 40 rows.
		assertTrue(contains(thai, CommandCodes.RASTER_IMAGE, new byte[] {72, 0, 40, 0}));
		// The length before the text is little-endian: six UTF-16 code units make 12 bytes, sent
		// as 12, 0.
		assertTrue(contains(thai, CommandCodes.UNICODE_TEXT, new byte[] {12, 0}, "สวัสดี".getBytes(UTF_16LE)));

		type(screen, R.id.etArbic1, "سلام");
		byte[] arabic = print(screen, R.id.btnPrintArbic);
		assertTrue(contains(arabic, CommandCodes.RASTER_IMAGE, new byte[] {72, 0, 40, 0}));
		// Shaped: initial seen, final lam-alef ligature, isolated meem.
		assertTrue(contains(arabic, "FEB3,FEFC,FEE1,".getBytes()));
	}

	@Test
	public void printsTwoBarcodeTypesAndNothingForEmptyData() throws Exception {
		Print1dBarcodeActivity screen = Robolectric.setupActivity(Print1dBarcodeActivity.class);
		byte[] upcA = print(screen, R.id.btnPrintBarcode);
		// Centred, width 2, height 100, HRI below, UPC-A with 12 digits.
		assertTrue(contains(upcA, new byte[] {0x1b, 0x61, 1, 0x1d, 0x77, 2, 0x1d, 0x68, 100, 0x1d, 0x48, 2,
				0x1d, 0x6b, 65, 12}, "012345678912".getBytes()));

		((RadioGroup) screen.findViewById(R.id.radioGroupType)).getChildAt(4).performClick();
		// The fifth radio button in the type group selects the type expected as 69, here with a
		// data length of 6.
		type(screen, R.id.editBarcodeData, "ABC123");
		byte[] code39 = print(screen, R.id.btnPrintBarcode);
		assertTrue(contains(code39, new byte[] {0x1d, 0x6b, 69, 6}, "ABC123".getBytes()));

		type(screen, R.id.editBarcodeData, "");
		// Empty data sends nothing at all, not even alignment or size commands.
		assertEquals(0, print(screen, R.id.btnPrintBarcode).length);
	}
}
