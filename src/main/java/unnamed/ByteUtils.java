package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Byte array helpers: hex dumps, sub ranges, memory switch values and asset files.
 * 位元組陣列工具
 */
public final class ByteUtils {

	/** Upper-case hex with no separator, so {0x1B, 0x40} gives "1B40". */
	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** Hex bytes separated by single spaces, so {0x1B, 0x40} gives "1B 40". */
	public static String toLogString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	/** Bytes from index from up to, not including, index to. */
	public static byte[] copyOfRange(byte[] data, int from, int to) {
		return Arrays.copyOfRange(data, from, to);
	}

	public static byte[] subBytes(byte[] data, int from, int to) {
		return copyOfRange(data, from, to);
	}

	public static byte[] slice(byte[] data, int from, int to) {
		return copyOfRange(data, from, to);
	}

	/**
	 * Print speed from the 8 ASCII bytes of memory switch 1: digits 6 and 7 "10" is 0 (low), "01"
	 * is 1 (medium), anything else 2 (high).
	 */
	public static int printSpeed(byte[] memorySwitch) {
		if (memorySwitch[6] == '1' && memorySwitch[7] == '0') return 0;
		if (memorySwitch[6] == '0' && memorySwitch[7] == '1') return 1;
		return 2;
	}

	/**
	 * Print density from the 8 ASCII bytes of memory switch 1: digits 1 and 2 "00" is 0 (light),
	 * "10" is 2 (dark), anything else 1 (default).
	 */
	public static int printDensity(byte[] memorySwitch) {
		if (memorySwitch[1] == '0' && memorySwitch[2] == '0') return 0;
		if (memorySwitch[1] == '1' && memorySwitch[2] == '0') return 2;
		return 1;
	}

	/**
	 * The 9 bytes that follow CommandCodes.PACKET_START: the switch number, then 8 ASCII digits in
	 * the order printSpeed and printDensity read them. Density goes to digits 1 and 2, speed to
	 * digits 6 and 7; the other digits are '2', which leaves those bits unchanged.
	 */
	public static byte[] buildPacket(int switchNo, int speed, int density) {
		byte[] packet = new byte[9];
		Arrays.fill(packet, (byte) '2');
		packet[0] = (byte) switchNo;
		packet[2] = (byte) (density == 2 ? '1' : '0');
		packet[3] = (byte) (density == 1 ? '1' : '0');
		packet[7] = (byte) (speed == 0 ? '1' : '0');
		packet[8] = (byte) (speed == 1 ? '1' : '0');
		return packet;
	}

	/** Index of the first occurrence of pattern in data, or -1 when there is none. */
	public static int linearSearch(byte[] data, byte[] pattern) {
		for (int i = 0; i + pattern.length <= data.length; i++) {
			int k = 0;
			while (k < pattern.length && data[i + k] == pattern[k]) k++;
			if (k == pattern.length) return i;
		}
		return -1;
	}

	/** The whole content of an asset file; an unreadable file gives an empty array. */
	public static byte[] readAsset(Context context, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = context.getAssets().open(path);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("ByteUtils", "readAsset(" + path + "): " + e);
			return new byte[0];
		}
		return out.toByteArray();
	}
}
