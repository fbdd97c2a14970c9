package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import teltato.App.MainActivity;

/**
 * The printer in the tests: listens on 127.0.0.1:9100, the port the app's connects and reconnects
 * dial, takes any number of connections, keeps every byte received and answers on the latest
 * connection. Also the setup and waiting the tests share.
 */
public final class TcpPrinter implements Closeable {

	public static final String ADDRESS = System.getProperty("printer.tcp.address", "127.0.0.1");

	private final ServerSocket server = new ServerSocket();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final List<Socket> sockets = new CopyOnWriteArrayList<>();
	private volatile int closed;

	public TcpPrinter() throws IOException, InterruptedException {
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
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					sockets.add(s);
					Thread serve = new Thread(() -> serve(s));
					serve.setDaemon(true);
					serve.start();
				}
			} catch (IOException e) {
				// the server closed
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket s) {
		try (s; InputStream in = s.getInputStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) >= 0; ) {
				synchronized (received) { received.write(b, 0, n); }
			}
		} catch (IOException e) {
			// A reset connection ends like a closed one.
		}
		synchronized (this) { closed++; }
	}

	/**
	 * Connects a printer to this one as the connection screen does, waits for its first query
	 * and begins behind the check.
	 */
	public void connect(Printer printer) {
		int from = size();
		printer.connectNetwork(ADDRESS, 9100, 1000);
		await(() -> size() > from);
		behindCheck();
	}

	/**
	 * Connects as the TCP menu leaves the printer (connectionType 2) and closes the socket as the
	 * last connect step (state 44) does after a passed check; each job then reconnects.
	 */
	public void connectThenClose(Printer printer) {
		connect(printer);
		Printer.connectionType = 2;
		int was = closed;
		Printer.disconnectTcp();
		await(() -> closed > was);
	}

	/** Drops the latest connection with a reset, as a printer switched off mid-job does. */
	public void reset() throws IOException {
		Socket s = sockets.get(sockets.size() - 1);
		s.setSoLinger(true, 0);
		s.close();
	}

	/**
	 * Sets MainActivity.printer up as after a TCP connect to this printer: each print button then
	 * connects, prints and disconnects.
	 */
	public static void reconnectingPrinter() {
		MainActivity.printer = new Printer(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), null);
		Printer.connectionType = 2;
		Printer.tcpAddress = ADDRESS;
	}

	/** Runs a job that connects and disconnects, behind the check, and returns the bytes it sent. */
	public byte[] job(Runnable job) {
		behindCheck();
		int from = size(), opened = sockets.size();
		job.run();
		await(() -> sockets.size() > opened && closed == sockets.size());
		return since(from);
	}

	public int size() {
		synchronized (received) { return received.size(); }
	}

	public byte[] received() {
		synchronized (received) { return received.toByteArray(); }
	}

	public byte[] since(int from) {
		byte[] all = received();
		return Arrays.copyOfRange(all, from, all.length);
	}

	/** Whether the printer received the parts one right after another. */
	public boolean got(byte[]... parts) {
		return contains(received(), parts);
	}

	public int closed() {
		return closed;
	}

	/** Answers on the latest connection. */
	public void answer(byte... reply) throws IOException {
		sockets.get(sockets.size() - 1).getOutputStream().write(reply);
	}

	/**
	 * Answers on the latest connection, from another thread, once the printer gets the query after
	 * what it has now: for a job that holds the main thread until it disconnects.
	 */
	public void answerWhenGot(byte[] query, byte... reply) {
		int from = size();
		Thread answering = new Thread(() -> {
			try {
				while (!contains(since(from), query)) Thread.sleep(5);
				answer(reply);
			} catch (IOException | InterruptedException e) {
				// The test fails on what the job then does.
			}
		});
		answering.setDaemon(true);
		answering.start();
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

	/** Begins behind the printer-support check, as after a passed check. */
	public static void behindCheck() {
		PrinterHandler.checkPassed = true;
		PrinterHandler.printerSupported = true;
	}

	/** Runs the main looper's due messages; the SDK's threads post to it. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met in 10 s");
	}

	/** A bonded Bluetooth printer "BT printer", the adapter on. */
	public static void bondedPrinter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(device).setName("BT printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/**
	 * An attached USB printer /dev/bus/usb/001/002: one CDC data interface (10/0/0) with a bulk
	 * OUT and a bulk IN endpoint. Robolectric's connection sends every bulk transfer into one
	 * small pipe, reads included; an IN endpoint with no packet size keeps the reading thread
	 * from filling it.
	 */
	public static UsbDevice usbPrinter(boolean permitted) {
		UsbInterface data = new UsbInterface(0, 0, null, 10, 0, 0);
		data.setEndpoints(new Parcelable[] { new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 0, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
		configuration.setInterfaces(new Parcelable[] { data });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[] { configuration }, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permitted);
		return device;
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket s : sockets) s.close();
	}
}
