package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import teltato.App.MainActivity;

/**
 * The printer in the connection, test-function, MSR, NV and page-mode tests: listens on
 * 127.0.0.1:9100, keeps its one connection open, keeps every byte received and can answer.
 */
final class AnsweringPrinter implements Closeable {

	static final String ADDRESS = System.getProperty("printer.tcp.address", "127.0.0.1");

	private final ServerSocket server = new ServerSocket();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private volatile Socket socket;
	private volatile boolean closedByPeer;

	AnsweringPrinter() throws IOException, InterruptedException {
		server.setReuseAddress(true);
		// Other test runs on this machine may hold the port for a while.
		for (int i = 0; ; i++) {
			try {
				server.bind(new InetSocketAddress(ADDRESS, 9100));
				break;
			} catch (BindException e) {
				if (i == 100) throw e;
				Thread.sleep(300);
			}
		}
		Thread thread = new Thread(() -> {
			try (Socket s = server.accept()) {
				socket = s;
				s.getInputStream().transferTo(received);
			} catch (IOException e) {
				// A reset connection ends like a closed one.
			}
			closedByPeer = true;
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Connects MainActivity.printer as the connection screen does and waits for its first query. */
	void connect() {
		MainActivity.printer.connectNetwork(ADDRESS, 9100, 1000);
		await(() -> size() > 0);
	}

	int size() {
		return received.size();
	}

	byte[] since(int from) {
		byte[] all = received.toByteArray();
		return Arrays.copyOfRange(all, from, all.length);
	}

	boolean closedByPeer() {
		return closedByPeer;
	}

	void answer(byte... reply) throws IOException {
		socket.getOutputStream().write(reply);
	}

	/** Idles the main looper until the condition holds, for at most five seconds. */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met in 5 s");
	}

	static boolean contains(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) return true;
		}
		return false;
	}

	@Override
	public void close() throws IOException {
		server.close();
		if (socket != null) socket.close();
	}
}
