package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

import teltato.App.MainActivity;

/**
 * The printer in the screens' tests: listens on 127.0.0.1:9100, the port their reconnects use,
 * keeps every byte received, and sets MainActivity.printer up as after a TCP connect to it,
 * behind the support check.
 */
public final class TcpPrinter implements Closeable {

	private final ServerSocket server = new ServerSocket();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private int accepted, closed;

	public TcpPrinter() throws IOException, InterruptedException {
		server.setReuseAddress(true);
		// Other test runs on this machine may hold the port for a while.
		for (int i = 0; ; i++) {
			try {
				server.bind(new InetSocketAddress(System.getProperty("printer.tcp.address", "127.0.0.1"), 9100));
				break;
			} catch (BindException e) {
				if (i == 100) throw e;
				Thread.sleep(300);
			}
		}
		new Thread(this::serve).start();
		MainActivity.printer = new Printer(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), null);
		Printer.connectionType = 2;
		Printer.statusText = System.getProperty("printer.tcp.address", "127.0.0.1");
		PrinterHandler.checkPassed = true;
		PrinterHandler.printerSupported = true;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				synchronized (this) { accepted++; }
				socket.getInputStream().transferTo(received);
			} catch (IOException e) {
				// A reset connection ends like a closed one; a closed server ends the loop.
			}
			synchronized (this) { closed++; notifyAll(); }
		}
	}

	/**
	 * Idles the main looper, waits until the connections opened so far are closed and returns all
	 * bytes received.
	 */
	public byte[] received() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (this) {
			for (int i = 0; i < 50 && (accepted == 0 || closed < accepted); i++) wait(100);
		}
		return received.toByteArray();
	}

	/** Clicks a print button behind the check and returns the bytes that click sent. */
	public byte[] click(View button) throws InterruptedException {
		PrinterHandler.checkPassed = true;
		PrinterHandler.printerSupported = true;
		int from = received.size();
		button.performClick();
		byte[] all = received();
		return Arrays.copyOfRange(all, from, all.length);
	}

	/** Whether data holds the parts one right after another. */
	public static boolean contains(byte[] data, byte[]... parts) {
		ByteArrayOutputStream run = new ByteArrayOutputStream();
		for (byte[] part : parts) run.writeBytes(part);
		byte[] r = run.toByteArray();
		for (int i = 0; i + r.length <= data.length; i++) {
			if (Arrays.equals(data, i, i + r.length, r, 0, r.length)) return true;
		}
		return false;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
