package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Each chunk is chunkHeader, width in dots and row count as little-endian 16-bit values, the
 * encoded rows, then chunkFooter.
 */
public class RleCompressor {
	private static final String logTag = "acb";

	private static int maxChunkLength = 600;
	/**
	 * The whole output must fit here; put throws BufferOverflowException otherwise.
	 */
	private static int bufferSize = 768 * 224;

	private static final boolean debugEnabled;
	static { debugEnabled = Printer.ready; }

	private static byte[] chunkHeader = new byte[]{8, (byte)'C', (byte)'R', 0, 0, 0, 0, 0};
	private static byte[] chunkFooter = new byte[]{8, (byte)'C', (byte)'R', (byte)255, 0};

	public static byte[] compress(byte[] prnData, int bmpWidth, int bmpHeight) {
		ByteBuffer buf = ByteBuffer.allocate(bufferSize);

		int abs_idx = 0;
		int amt_total=0;

		int bytesPerRow;
		if(bmpWidth % 8 == 0) {
			bytesPerRow = bmpWidth / 8;
		} else {
			bytesPerRow = bmpWidth / 8 + 1;
		}

		int amt_remaining = bmpHeight;
		int maxChunkLengthStep = maxChunkLength;

		boolean firstRun = true;
		// The first chunk takes up to 600 rows, later ones 300: 1000 rows become 600, 300 and 100.
		while (amt_remaining > 0) {
			if (amt_remaining > maxChunkLengthStep) {
				buf.put(chunkHeader);

				// row width in dots
				int tmp = bytesPerRow * 8;
				buf.put((byte)(tmp % 256)); //LSB
				buf.put((byte)(tmp / 256)); //MSB

				// number of rows in this chunk
				tmp = maxChunkLengthStep;
				buf.put((byte)(tmp % 256)); //LSB
				buf.put((byte)(tmp / 256)); //MSB

				// amt_total marks this chunk's end in prnData, so runs never cross into the next
				// chunk.
				amt_total += bytesPerRow * maxChunkLengthStep;
				if (debugEnabled) { Log.d(logTag, "compress(" + prnData + ", " + buf.position() + ", " + (bytesPerRow * maxChunkLengthStep) + ", " + abs_idx + ", " + amt_total + ")"); }
				abs_idx += encodeRows(prnData, buf, bytesPerRow * maxChunkLengthStep, abs_idx, amt_total);

				buf.put(chunkFooter);
				amt_remaining -= maxChunkLengthStep;
				if (firstRun) {
					// chunks after the first one are smaller
					maxChunkLengthStep = 300;
					firstRun = false;
				}

			} else {
				buf.put(chunkHeader);

				int tmp = bytesPerRow * 8;
				buf.put((byte)(tmp % 256)); //LSB
				buf.put((byte)(tmp / 256)); //MSB

				// number of remaining rows
				tmp = amt_remaining;
				buf.put((byte)(tmp % 256)); //LSB
				buf.put((byte)(tmp / 256)); //MSB

				amt_total += bytesPerRow * amt_remaining;
				abs_idx += encodeRows(prnData, buf, bytesPerRow * amt_remaining, abs_idx, amt_total);
				buf.put(chunkFooter);


				amt_remaining = 0;
			}
		}

		byte[] result = Arrays.copyOfRange(buf.array(), 0, buf.position());

		if (debugEnabled) { Log.i(logTag, "New array lenght: " + result.length); }
		return result;
	}

	/**
	 * Run-length encodes one chunk of raw image data; runs of 0x00 and 0xFF
	 * are written as the value followed by the run length.
	 *
	 * @param imageData raw image data
	 * @param buf output buffer
	 * @param compressStepThreshold number of raw bytes in this chunk
	 * @param compressStepOffset offset of the chunk in the raw data
	 * @param absoluteIndex end of the chunk in the raw data; runs do not go past it
	 * @return number of raw bytes consumed
	 */
	private static int encodeRows(byte[] imageData, ByteBuffer buf, int compressStepThreshold, int compressStepOffset, int absoluteIndex) {
		int i = 0;
		while (i < compressStepThreshold) {
			if (imageData[compressStepOffset + i] == 0x00) {
				// run of 0x00 bytes
				int count = countRun(imageData, (byte) 0, compressStepOffset + i, absoluteIndex);

				// 0x00 and 0xFF always become a value and count pair, even alone; other bytes are
				// copied as is.
				buf.put((byte)0);
				buf.put((byte)count);
				// count is at least 1 since the first byte matched, so i always advances.
				i += (count - 1);
			} else if (((int)imageData[compressStepOffset + i] & 0xFF) == 255) {
				// run of 0xFF bytes
				int count = countRun(imageData, (byte) 0xFF, compressStepOffset + i, absoluteIndex);

				buf.put((byte)255);
				buf.put((byte)count);

				i += (count - 1);
			} else {
				buf.put(imageData[compressStepOffset + i]);
			}
			i++;
		}

		return i;
	}


	private static int countRun(byte[] imageData, byte color, int currentOffset, int availableLength) {
		int count = 0;
		while (currentOffset < availableLength) {
			if (color != imageData[currentOffset]) break;

			count++;
			currentOffset++;
			// The cap keeps the count in one byte; a longer run continues as a new pair.
			if (count == 255) break;
		}
		return count;
	}
}
