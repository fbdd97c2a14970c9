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
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
		// The TCP connection stays open; no per-job reconnect.
		Printer.connectionType = 0;
		behindCheck();
	}

	@After
	public void closePrinter() throws Exception {
		printer.close();
	}

	private void swipe(String track1, String track2) {
		Message message = MainActivity.getHandler(main).obtainMessage(2, 23, 0);
		Bundle tracks = new Bundle();
		tracks.putByteArray("msr_track1", track1 == null ? null : track1.getBytes());
		tracks.putByteArray("msr_track2", track2.getBytes());
		message.setData(tracks);
		message.sendToTarget();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(MsrActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void msrScreenShowsTheTracksOfEachSwipe() {
		MainActivity.getHandler(main).obtainMessage(2, 30, 1).sendToTarget();
		idle();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MsrActivity.class.getName(), started.getComponent().getClassName());
		MsrActivity screen = Robolectric.buildActivity(MsrActivity.class, started).setup().get();

		swipe("%B4111^DOE/J^?", ";4111=2512?");
		assertEquals("%B4111^DOE/J^?", text(screen, R.id.tvTrack1));
		assertEquals(";4111=2512?", text(screen, R.id.tvTrack2));

		swipe(null, ";5500=2601?");
		assertEquals("", text(screen, R.id.tvTrack1));
		assertEquals(";5500=2601?", text(screen, R.id.tvTrack2));
		assertEquals("", text(screen, R.id.tvTrack3));
	}

	private static void confirmKeyCode(NvImageActivity screen, String keyCode) {
		screen.findViewById(R.id.btnNvPrint).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etNvKeyCode)).setText(keyCode);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void nvScreenListsTheKeyCodesAndPrintsTheConfirmedOne() throws Exception {
		printer.connect(MainActivity.printer);
		int from = printer.size();
		NvImageActivity screen = Robolectric.buildActivity(NvImageActivity.class).setup().get();
		await(() -> contains(printer.since(from), CommandCodes.CMD_18));
		printer.answer(new byte[] { 0x37, 0x72, 0x40, '0', '1', '1', '2', 0 });
		await(() -> ((ListView) screen.findViewById(R.id.lvNvKeyCodes)).getCount() == 2);
		assertEquals(Arrays.asList("1", "12"), NvImageActivity.getKeyCodeList(screen));

		int sent = printer.size();
		confirmKeyCode(screen, "12");
		await(() -> contains(printer.since(sent), CommandCodes.BARCODE_HEIGHT_PREFIX, "12".getBytes()));

		int after = printer.size();
		confirmKeyCode(screen, "");
		assertEquals("input error:", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertEquals(after, printer.size());
	}

	@Test
	public void pageModeDialogPrintsItsLayoutAndCancels() throws Exception {
		printer.connect(MainActivity.printer);
		int from = printer.size();
		Robolectric.buildActivity(PageModeActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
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
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(cancelled.isShowing());
		Thread.sleep(200);
		assertEquals(after, printer.size());
	}
}
