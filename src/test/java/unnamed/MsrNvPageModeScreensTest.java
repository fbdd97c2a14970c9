/*
 * Drives the card-reader, NV-image and page-mode screens under Robolectric against the local
 * TcpPrinter. Each test starts from a MainActivity behind the support check, triggers a request,
 * feeds reply bytes back through TcpPrinter.answer, and then checks the screen that results or the
 * bytes the printer received. The card-reader test keeps one socket open. The NV and page-mode
 * tests use connectThenClose, so each of their jobs reconnects. Where a test expects nothing to be
 * sent, it sleeps and then compares the received byte count.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TcpPrinter.await;
import static unnamed.TcpPrinter.behindCheck;
import static unnamed.TcpPrinter.contains;
import static unnamed.TcpPrinter.idle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import teltato.App.MainActivity;
import teltato.App.MsrActivity;
import teltato.App.NvImageActivity;
import teltato.App.PageModeActivity;
import teltato.printer.R;

/** The MSR, NV-image and page-mode screens (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class MsrNvPageModeScreensTest {

	private MainActivity main;
	private TcpPrinter printer;

	@Before
	public void openMainScreenBehindCheck() throws Exception {
		printer = new TcpPrinter();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Until a test closes the socket as state 44 does, no job reconnects.
		Printer.connectionType = 0;
		// Sets checkPassed and printerSupported, so jobs run without first passing the model
		// check.
		behindCheck();
	}

	@After
	public void closePrinter() throws Exception {
		// Frees port 9100, so the next test's TcpPrinter can bind without waiting out its retries.
		printer.close();
	}

	/** A card-swipe frame as the printer sends it: one, two or three tracks (modes A, C, F). */
	static byte[] swipe(String... tracks) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		// The mode letter comes from the track count, so one track gives 'A', two give 'C' and
		// three give 'F'; calling with no tracks indexes -1 and throws. For example, swipe("",
		// ";5500=2601?") yields 02 'C' 31 31 1C, then 1C ";5500=2601?", then 03 0D 0A.
		frame.writeBytes(new byte[] { 0x02, (byte) "ACF".charAt(tracks.length - 1), '1', '1', 0x1C });
		frame.writeBytes(String.join("\u001C", tracks).getBytes());
		frame.writeBytes(new byte[] { 0x03, 0x0D, 0x0A });
		return frame.toByteArray();
	}

	private static String text(MsrActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the screen shows the tracks, letting the 100 ms track updaters run. */
	private static void awaitTracks(MsrActivity screen, String track1, String track2, String track3) {
		await(() -> {
			// Each poll moves the main looper's clock on by 100 ms, so the delayed track updaters
			// get to run between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return text(screen, R.id.tvTrack1).equals(track1) && text(screen, R.id.tvTrack2).equals(track2)
					&& text(screen, R.id.tvTrack3).equals(track3);
		});
	}

	@Test
	public void msrModeOpensTheScreenAndItShowsEachSwipe() throws Exception {
		printer.connect(MainActivity.printer);
		MainActivity.printer.getMsrMode();
		await(() -> printer.got(CommandCodes.CMD_30));
		// The reply to the CMD_30 query carries mode 'A', which the started intent must pass on as
		// MsrMode.
		printer.answer(new byte[] { 0x37, (byte) 0x80, 'A', 0 });
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MsrActivity.class.getName(), started.getComponent().getClassName());
		// 'A' compares as the int 65, because the mode travels as an int extra.
		assertEquals('A', started.getIntExtra("MsrMode", 0));
		MsrActivity screen = Robolectric.buildActivity(MsrActivity.class, started).setup().get();

		printer.answer(swipe("%B4111^DOE/J^?", ";4111=2512?", ";0123?"));
		awaitTracks(screen, "%B4111^DOE/J^?", ";4111=2512?", ";0123?");
		// This two-track frame must clear track 3 from the previous swipe, which is why an empty
		// string is expected there.
		printer.answer(swipe("", ";5500=2601?"));
		awaitTracks(screen, "", ";5500=2601?", "");
	}

	private static void confirmKeyCode(NvImageActivity screen, String keyCode) {
		// Clicks print, types into the key-code field of the latest dialog and confirms; the final
		// idle runs whatever the click posted to the main looper.
		screen.findViewById(R.id.btnNvPrint).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etNvKeyCode)).setText(keyCode);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void nvScreenListsTheKeyCodesAndPrintsTheConfirmedOne() throws Exception {
		// Leaves connectionType 2 with the socket closed, so the screen's key-code request and the
		// print each open a new connection.
		printer.connectThenClose(MainActivity.printer);
		int from = printer.size();
		NvImageActivity screen = Robolectric.buildActivity(NvImageActivity.class).setup().get();
		await(() -> contains(printer.since(from), CommandCodes.CMD_18));
		printer.answer(new byte[] { 0x37, 0x72, 0x40, '0', '1', '1', '2', 0 });
		// The list only fills once the reply to CMD_18 is parsed, which yields the two codes "1"
		// and "12".
		await(() -> ((ListView) screen.findViewById(R.id.lvNvKeyCodes)).getCount() == 2);
		assertEquals(Arrays.asList("1", "12"), NvImageActivity.getKeyCodeList(screen));

		int sent = printer.size();
		confirmKeyCode(screen, "12");
		// The print command must be followed immediately by the ASCII key code.
		await(() -> contains(printer.since(sent), CommandCodes.NV_IMAGE_PRINT, "12".getBytes()));

		int after = printer.size();
		confirmKeyCode(screen, "");
		assertEquals("input error:", ShadowToast.getTextOfLatestToast());
		// Any job would send from another thread, so the test waits 200 ms before asserting that
		// no bytes arrived.
		Thread.sleep(200);
		assertEquals(after, printer.size());
	}

	@Test
	public void pageModeDialogPrintsItsLayoutAndCancels() throws Exception {
		printer.connectThenClose(MainActivity.printer);
		int from = printer.size();
		Robolectric.buildActivity(PageModeActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Advances the main looper 100 ms before the positive button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> {
			byte[] sent = printer.since(from);
			return contains(sent, CommandCodes.RASTER_IMAGE)
					&& Arrays.equals(CommandCodes.LABEL_PRINT, Arrays.copyOfRange(sent, sent.length - CommandCodes.LABEL_PRINT.length, sent.length));
		});
		assertArrayEquals(CommandCodes.LABEL_MODE_ON, Arrays.copyOf(printer.since(from), CommandCodes.LABEL_MODE_ON.length));

		int after = printer.size();
		Robolectric.buildActivity(PageModeActivity.class).setup();
		AlertDialog cancelled = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button must close the dialog without sending anything, which the
		// sleep-and-size check confirms.
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(cancelled.isShowing());
		Thread.sleep(200);
		assertEquals(after, printer.size());
	}
}
