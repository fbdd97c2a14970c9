package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Builds ESC/POS barcode commands: 1D symbols with GS k m n (m 65 to 73) and QR codes with
 * GS ( k. Data a symbology cannot hold gives null.
 * 條碼指令
 */
public final class BarcodeEncoder {

	/**
	 * ESC a alignment, GS w module width, GS h height in dots, GS H HRI position (0 none, 1 above,
	 * 2 below, 3 both), then GS k type n data. The setting values are sent as single bytes.
	 * Returns null when the data breaks the rules of the symbology.
	 */
	public static byte[] encode(byte[] data, int type, int alignment, int width, int height, int hri) {
		if (!isValid(data, type)) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x1B); out.write(0x61); out.write(alignment);
		out.write(0x1D); out.write(0x77); out.write(width);
		out.write(0x1D); out.write(0x68); out.write(height);
		out.write(0x1D); out.write(0x48); out.write(hri);
		out.write(0x1D); out.write(0x6B); out.write(type); out.write(data.length);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	// Length and character rules of GS k m = 65 to 73.
	private static boolean isValid(byte[] d, int type) {
		int n = d.length;
		if (n == 0 || n > 255) return false;
		switch (type) {
			case 65: // UPC-A
				return (n == 11 || n == 12) && allIn(d, 0, n, "0123456789");
			case 66: // UPC-E: 6 digits, or 7, 8, 11, 12 starting with 0
				return (n == 6 || ((n == 7 || n == 8 || n == 11 || n == 12) && d[0] == '0'))
						&& allIn(d, 0, n, "0123456789");
			case 67: // EAN-13
				return (n == 12 || n == 13) && allIn(d, 0, n, "0123456789");
			case 68: // EAN-8
				return (n == 7 || n == 8) && allIn(d, 0, n, "0123456789");
			case 69: // CODE39
				return allIn(d, 0, n, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./");
			case 70: // ITF: an even number of digits
				return n % 2 == 0 && allIn(d, 0, n, "0123456789");
			case 71: // CODABAR: start and stop characters A to D
				return n >= 2 && allIn(d, 0, 1, "ABCDabcd") && allIn(d, n - 1, n, "ABCDabcd")
						&& allIn(d, 1, n - 1, "0123456789$+-./:");
			case 72: // CODE93
				return allAscii(d, 0, n);
			case 73: // CODE128: "{A", "{B" or "{C" selects the first code set
				return n >= 2 && d[0] == '{' && d[1] >= 'A' && d[1] <= 'C' && allAscii(d, 0, n);
			default:
				return false;
		}
	}

	private static boolean allIn(byte[] d, int from, int to, String chars) {
		for (int i = from; i < to; i++) {
			if (d[i] < 0 || chars.indexOf(d[i]) < 0) return false;
		}
		return true;
	}

	private static boolean allAscii(byte[] d, int from, int to) {
		for (int i = from; i < to; i++) {
			if (d[i] < 0) return false;
		}
		return true;
	}

	/**
	 * GS ( k for QR code: model (49 model 1, 50 model 2), module size 1 to 16, error correction
	 * level 48 to 51 (L, M, Q, H), store the data, print it. version 0 leaves the size to the
	 * printer, the only value ESC/POS offers. Returns null for empty data, data over 7089 bytes
	 * or values outside those ranges.
	 */
	public static byte[] encodeQrCode(byte[] data, int model, int size, int level, int version) {
		if (data.length == 0 || data.length > 7089) return null;
		if (model != 49 && model != 50) return null;
		if (size < 1 || size > 16) return null;
		if (level < 48 || level > 51) return null;
		int k = data.length + 3;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, (byte) model, 0x00 }, 0, 9);
		out.write(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) size }, 0, 8);
		out.write(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) level }, 0, 8);
		out.write(new byte[] { 0x1D, 0x28, 0x6B, (byte) (k % 256), (byte) (k / 256), 0x31, 0x50, 0x30 }, 0, 8);
		out.write(data, 0, data.length);
		out.write(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 }, 0, 8);
		return out.toByteArray();
	}
}
