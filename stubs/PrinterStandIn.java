/*
 * Stand-in for the ESC/POS receipt printer, a device, that the app reaches over TCP.
 *
 * Run:  java stubs/PrinterStandIn.java [--port 9100] [--out FILE] [--cover-open] [--paper-end]
 *                                      [--paper-near-end] [--key-codes 1,12] [--width 576] [--code-page 0]
 *                                      [--msr-mode A] [--swipe "TRACK1/TRACK2/TRACK3"]...
 *
 * It listens on 127.0.0.1 only. It keeps what it is sent: every connection's bytes are appended to
 * FILE (default: printer-standin.bin in the temporary folder), and each read is shown as one hex line
 * on standard output. It answers, from the state given at start, only what a plain ESC/POS printer
 * answers and the SDK waits for:
 *   DLE EOT n (n 1..6)  real-time status, one byte: 0x12 plus
 *                         n=1: 0x08 offline (cover open or paper end)
 *                         n=2: 0x04 cover open, 0x20 printing stopped by paper end
 *                         n=3: none (no errors);  n=5: none (no kiosk sensors)
 *                         n=4: 0x0C paper near end, 0x60 paper end
 *                         n=6: 0x40 cover open (the bit PrinterHandler reads as cover state)
 *   GS I n              printer id: 0x5F, text, 0x00 (model name n=0x43, paper width n=0x71 as three
 *                       digits, code page n=0x72 and character set n=0x73 as one digit, ...)
 *   GS ( L fn 64 "KC"   NV graphics key codes: 37 72 40, each key code as two ASCII digits, 00
 *   GS ( E fn 0x80      MSR mode: 37 80, the --msr-mode letter, 00; then, a second apart, one card
 *                       swipe frame per --swipe: 02, mode, '1', '1', 1C, the tracks split by 1C,
 *                       03 0D 0A. A swipe's tracks are split by '/': one, two or three tracks go
 *                       as mode A (track 1), C (tracks 1 and 2) or F (tracks 1, 2 and 3).
 * Nothing else gets an answer; it holds no key, so the SDK's printer-support challenge goes unanswered.
 * Commands that carry data (images, barcodes, UTF-16 text, GS ( / ESC ( / FS ( blocks) are skipped
 * over, so their data is never read as a query.
 */

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PrinterStandIn {
	static boolean coverOpen, paperEnd, paperNearEnd;
	static int[] keyCodes = {};
	static int width = 576, codePage = 0;
	static char msrMode = 'A';
	static List<String> swipes = new ArrayList<>();
	static OutputStream file;

	public static void main(String[] args) throws IOException {
		int port = 9100;
		String out = new File(System.getProperty("java.io.tmpdir"), "printer-standin.bin").getPath();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--port": port = Integer.parseInt(args[++i]); break;
				case "--out": out = args[++i]; break;
				case "--cover-open": coverOpen = true; break;
				case "--paper-end": paperEnd = true; break;
				case "--paper-near-end": paperNearEnd = true; break;
				case "--key-codes": keyCodes = Arrays.stream(args[++i].split(",")).mapToInt(Integer::parseInt).toArray(); break;
				case "--width": width = Integer.parseInt(args[++i]); break;
				case "--code-page": codePage = Integer.parseInt(args[++i]); break;
				case "--msr-mode": msrMode = args[++i].charAt(0); break;
				case "--swipe": swipes.add(args[++i]); break;
				default: System.err.println("unknown option " + args[i]); System.exit(2);
			}
		}
		new File(out).getAbsoluteFile().getParentFile().mkdirs();
		file = new FileOutputStream(out, true);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("printer stand-in on 127.0.0.1:" + port + ", bytes to " + out);
		for (int id = 1; ; id++) {
			Socket s = server.accept();
			int conn = id;
			new Thread(() -> serve(s, conn)).start();
		}
	}

	static void serve(Socket s, int conn) {
		System.out.println("[" + conn + "] connected");
		try (s; InputStream in = s.getInputStream(); OutputStream reply = s.getOutputStream()) {
			Parser p = new Parser(reply, conn);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				synchronized (file) { file.write(buf, 0, n); file.flush(); }
				System.out.println("[" + conn + "] read " + n + ": " + hex(buf, n));
				p.feed(buf, n);
			}
		} catch (IOException e) {
			System.out.println("[" + conn + "] " + e);
		}
		System.out.println("[" + conn + "] closed");
	}

	static String hex(byte[] b, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(String.format("%02X ", b[i]));
		return sb.toString().trim();
	}

	static int status(int n) {
		int s = 0x12;
		if (n == 1 && (coverOpen || paperEnd)) s |= 0x08;
		if (n == 2 && coverOpen) s |= 0x04;
		if (n == 2 && paperEnd) s |= 0x20;
		if (n == 4 && paperNearEnd) s |= 0x0C;
		if (n == 4 && paperEnd) s |= 0x60;
		if (n == 6 && coverOpen) s |= 0x40;
		return s;
	}

	/** Text of the GS I n reply, null where the stand-in has none. */
	static String idText(int n) {
		switch (n) {
			case 0x01: return "32";                          // printer model id
			case 0x02: return "02";                          // type id: autocutter fitted
			case 0x03: case 0x41: return "1.00";             // firmware version
			case 0x42: return "STAND-IN";                    // maker
			case 0x43: return "STAND-IN RECEIPT";            // model name
			case 0x44: return "00000001";                    // serial number
			case 0x45: return "";                            // multi-byte fonts: none
			case 0x71: return String.format("%03d", width);  // paper width in dots
			case 0x72: case 0x73: return String.valueOf(codePage); // code page, character set
			default: return null;
		}
	}

	/** Splits the byte stream into commands; keeps an unfinished command until its rest arrives. */
	static class Parser {
		// Parameter counts of the short ESC, GS and FS commands by their second byte (others: none).
		static final int[] ESC = args(" 1!1$2%1-131=1?1E1G1J1K1M1R1T1U1V1W8\\2a1d1e1p3r1t1u1{1B2c2");
		static final int[] GS = args("!1$2/1B1E1H1L2P2T1W2\\2^3a1b1f1h1j1r1w1");
		static final int[] FS = args("!1-1C1S2W1p2");
		final OutputStream reply;
		final int conn;
		byte[] pending = new byte[0];
		long skip;	// data bytes of the current command still to come

		Parser(OutputStream reply, int conn) { this.reply = reply; this.conn = conn; }

		static int[] args(String table) {
			int[] a = new int[128];
			for (int i = 0; i < table.length(); i += 2) a[table.charAt(i)] = table.charAt(i + 1) - '0';
			return a;
		}

		void feed(byte[] buf, int n) throws IOException {
			byte[] b = Arrays.copyOf(pending, pending.length + n);
			System.arraycopy(buf, 0, b, pending.length, n);
			int i = 0;
			while (i < b.length) {
				if (skip > 0) {
					int k = (int) Math.min(skip, b.length - i);
					i += k;
					skip -= k;
					continue;
				}
				int used = command(b, i, b.length - i);
				if (used == 0) break;
				i += used;
			}
			pending = Arrays.copyOfRange(b, i, b.length);
		}

		static int u(byte[] b, int i) { return b[i] & 0xFF; }

		/** Length of the command at b[i] (its data beyond that goes to skip); 0 if more bytes are needed. */
		int command(byte[] b, int i, int left) throws IOException {
			int c = u(b, i);
			if (c != 0x10 && c != 0x1B && c != 0x1C && c != 0x1D) return 1;	// text, LF, other controls
			if (left < 2) return 0;
			int f = u(b, i + 1);
			if (c == 0x10) {	// DLE
				if (f == 0x04) {
					if (left < 3) return 0;
					int n = u(b, i + 2);
					if (n == 7 || n == 8 || n == 18) return left < 4 ? 0 : 4;
					if (n >= 1 && n <= 6) send(new byte[] { (byte) status(n) });
					return 3;
				}
				if (f == 0x05) return left < 3 ? 0 : 3;
				if (f == 0x14) return left < 3 ? 0 : (u(b, i + 2) == 8 ? 10 : 5);
				return 1;
			}
			if (f == '(') {	// ESC ( / GS ( / FS ( X pL pH data
				if (left < 5) return 0;
				int p = u(b, i + 3) | u(b, i + 4) << 8;
				if (c == 0x1D && u(b, i + 2) == 'L' && p == 4) {
					if (left < 9) return 0;
					if (u(b, i + 5) == 0x30 && u(b, i + 6) == 0x40 && u(b, i + 7) == 'K' && u(b, i + 8) == 'C') sendKeyCodes();
					return 9;
				}
				if (c == 0x1D && u(b, i + 2) == 'E' && p == 2) {
					if (left < 7) return 0;
					if (u(b, i + 5) == 0x80) sendMsrModeAndSwipes();
					return 7;
				}
				skip = p;
				return 5;
			}
			if (c == 0x1B) {	// ESC
				if (f == '*') {	// bit image: m nL nH, columns of 1 or 3 bytes
					if (left < 5) return 0;
					skip = (long) (u(b, i + 3) | u(b, i + 4) << 8) * (u(b, i + 2) >= 32 ? 3 : 1);
					return 5;
				}
				if (f == 'D') return ends(b, i + 2, left - 2, 2);	// tab positions up to NUL
				if (f == '&') {	// user-defined characters: y c1 c2, then per character x and y*x bytes
					if (left < 5) return 0;
					int y = u(b, i + 2), at = 5;
					for (int ch = u(b, i + 3); ch <= u(b, i + 4); ch++) {
						if (left <= at) return 0;
						at += 1 + y * u(b, i + at);
					}
					return left < at ? 0 : at;
				}
				return fixed(left, 2 + (f < 128 ? ESC[f] : 0));
			}
			if (c == 0x1C) {	// FS
				if (f == 'U') {	// UTF-16LE text: pL pH data
					if (left < 4) return 0;
					skip = u(b, i + 2) | u(b, i + 3) << 8;
					return 4;
				}
				return fixed(left, 2 + (f < 128 ? FS[f] : 0));
			}
			switch (f) {	// GS
				case 'I':
					if (left < 3) return 0;
					String text = idText(u(b, i + 2));
					if (text != null) {
						ByteArrayOutputStream r = new ByteArrayOutputStream();
						r.write(0x5F);
						r.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
						r.write(0x00);
						send(r.toByteArray());
					}
					return 3;
				case '8':	// GS 8 L / GS 8 A: p1..p4 data
					if (left < 7) return 0;
					skip = (u(b, i + 3) | u(b, i + 4) << 8 | u(b, i + 5) << 16 | (long) u(b, i + 6) << 24);
					return 7;
				case 'v':
				case 'Q':	// raster image: 0 m xL xH yL yH, x * y bytes
					if (left < 8) return 0;
					skip = (long) (u(b, i + 4) | u(b, i + 5) << 8) * (u(b, i + 6) | u(b, i + 7) << 8);
					return 8;
				case '*':	// downloaded bit image: x y, x * y * 8 bytes
					if (left < 4) return 0;
					skip = u(b, i + 2) * u(b, i + 3) * 8L;
					return 4;
				case 'k':	// barcode: m 0..6 data NUL, or m 65.. n data
					if (left < 3) return 0;
					if (u(b, i + 2) <= 6) return ends(b, i + 3, left - 3, 3);
					if (left < 4) return 0;
					skip = u(b, i + 3);
					return 4;
				case 'V':	// cut: m, and n for m 65, 66, 97, 98, 103, 104
					if (left < 3) return 0;
					return fixed(left, u(b, i + 2) >= 65 ? 4 : 3);
				case 'i':	// the SDK's printer-support challenge (':' and four bytes): no answer
					return fixed(left, 7);
				default:
					return fixed(left, 2 + (f < 128 ? GS[f] : 0));
			}
		}

		static int fixed(int left, int length) { return left < length ? 0 : length; }

		/** Length up to and including the NUL that ends the data at b[at] (at most 255 bytes of it). */
		static int ends(byte[] b, int at, int left, int head) {
			for (int k = 0; k < left && k < 256; k++) if (b[at + k] == 0) return head + k + 1;
			return left < 256 ? 0 : head;
		}

		void sendKeyCodes() throws IOException {
			StringBuilder sb = new StringBuilder("7r@");	// 37 72 40
			for (int k : keyCodes) sb.append(String.format("%02d", k));
			send((sb + "\0").getBytes(StandardCharsets.US_ASCII));
		}

		void sendMsrModeAndSwipes() throws IOException {
			send(new byte[] { 0x37, (byte) 0x80, (byte) msrMode, 0 });
			new Thread(() -> {
				try {
					for (String swipe : swipes) {
						Thread.sleep(1000);
						String[] tracks = swipe.split("/", -1);
						ByteArrayOutputStream frame = new ByteArrayOutputStream();
						frame.writeBytes(new byte[] { 0x02, (byte) "ACF".charAt(Math.min(tracks.length, 3) - 1), '1', '1', 0x1C });
						frame.writeBytes(String.join("\u001C", tracks).getBytes(StandardCharsets.US_ASCII));
						frame.writeBytes(new byte[] { 0x03, 0x0D, 0x0A });
						send(frame.toByteArray());
					}
				} catch (IOException | InterruptedException e) {
					System.out.println("[" + conn + "] " + e);
				}
			}).start();
		}

		synchronized void send(byte[] r) throws IOException {
			reply.write(r);
			reply.flush();
			System.out.println("[" + conn + "] reply: " + hex(r, r.length));
		}
	}
}
