/*
 * Compresses packed 1-bit raster rows into blocks. encode cuts the rows into blocks of 600 rows
 * and then 300 rows. For each block it writes a header with the width in dots and the row count,
 * then the output of compress, then a fixed footer, all into one ByteBuffer that is trimmed at the
 * end. compress turns runs of 0x00 or 0xFF into a code byte followed by a count and copies every
 * other byte as it is. getCodeCount limits each run to 255 bytes and to the end of the current
 * block.
 */
package teltato.printer.print;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

import teltato.printer.TeltaTo;

public class RunLengthEncoding {
	private static final String TAG = RunLengthEncoding.class.getSimpleName();
	private static final boolean D = TeltaTo.D;

	/**
	 * Only the first three bytes are set and the last five stay zero; encode follows the header
	 * with four bytes for width and height.
	 */
	private static byte[] RLE_BLOCK_HEADER = new byte[8];
	static{
		RLE_BLOCK_HEADER[0] = 0x08;
		RLE_BLOCK_HEADER[1] = 0x43;
		RLE_BLOCK_HEADER[2] = 0x52;
	}
	/**
	 * Written after every block's data.
	 */
	private static byte[] RLE_BLOCK_FOOTER =  {0x08, 0x43, 0x52, (byte) 0xFF, 0x00};
	
	private static int HEIGHT_OFFSET = 600;
	private static int CAPACITY = 172032;
	
	
	/**
	 * Splits packed rows into blocks of 600 rows first, then 300 rows each. Example: 1000 rows
	 * give blocks of 600, 300 and 100. Each block is a header, its data and RLE_BLOCK_FOOTER. Output
	 * beyond CAPACITY makes ByteBuffer.put throw.
	 */
	public static byte[] encode(byte[] bitmap, final int bitmapWidth, int bitmapHeight) {
				
		ByteBuffer buffer = ByteBuffer.allocate(CAPACITY);
		
		//Initiate values for first encoding
		int bytesWithWidth = 0;
   	 	// Rounding up to whole bytes means the width written to the header is bytesWithWidth*8:
   	 	// 385 dots become 49 bytes, announced as 392 dots.
   	 	if (bitmapWidth % 8 == 0) {
   	 		bytesWithWidth = bitmapWidth / 8; 
   	 	} else {
   	 		bytesWithWidth = bitmapWidth / 8 + 1;
   	 	}
   	 	// bit_bitmapindex holds the start of the current block and byte_bitmapindex its end; the
   	 	// end is moved forward before compress is called so that runs stop at it.
   	 	int bit_bitmapindex = 0;
   	 	int byte_bitmapindex = 0;
   	 	boolean firstCompression = true;
   	 	int heightOffset = HEIGHT_OFFSET;
		// Run the encoding with the given parameters
		while(bitmapHeight > 0) {
   	 		// A block is full only when more rows remain than the offset: exactly 600 rows make
   	 		// one block, while 601 make 600 and then 1.
   	 		if (bitmapHeight > heightOffset) {
		   	 	buffer.put(RLE_BLOCK_HEADER);
		   	 	buffer.put((byte)((bytesWithWidth*8)%256));
		   	 	buffer.put((byte)((bytesWithWidth*8)/256));
		   	 	buffer.put((byte)((heightOffset)%256));
		   	 	buffer.put((byte)((heightOffset)/256));
		   	 	byte_bitmapindex += bytesWithWidth * heightOffset;
		   	 	if(D) Log.d(TAG, "compress("+bitmap+", "+buffer.position()+", "+(bytesWithWidth * heightOffset)+", "+bit_bitmapindex+", "+byte_bitmapindex+")");
		   	 	bit_bitmapindex += compress(bitmap, buffer, bytesWithWidth * heightOffset, bit_bitmapindex, byte_bitmapindex);
		   	 	buffer.put(RLE_BLOCK_FOOTER);
		   	 	bitmapHeight -= heightOffset;
		   	 	
		   	 	//Calculate size of first encoding and all the rest
		   	 	if (firstCompression) {
		   	 		heightOffset = 300;
		   	 		firstCompression = false;
		   	 	}
	   	 	} else {
		   	 	buffer.put(RLE_BLOCK_HEADER);
		   	 	buffer.put((byte)((bytesWithWidth*8)%256));
		   	 	buffer.put((byte)((bytesWithWidth*8)/256));
		   	 	buffer.put((byte)(bitmapHeight%256));
		   	 	buffer.put((byte)(bitmapHeight/256));
		   	 	byte_bitmapindex += bytesWithWidth * bitmapHeight;
		   	 	bit_bitmapindex += compress(bitmap, buffer, bytesWithWidth * bitmapHeight, bit_bitmapindex, byte_bitmapindex);
		   	 	buffer.put(RLE_BLOCK_FOOTER);
		   	 	bitmapHeight = 0;
	   	 	}
		}
		byte[] newArray = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
		if(D) Log.i(TAG, "New array lenght: " + newArray.length);
    	return newArray;
   	}
	
	/**
	 * Runs of the same byte are written as a code and a count: 00 00 00 5A FF FF becomes 00 03 5A
	 * FF 02, and 300 zero bytes become 00 FF 00 2D. The return value is the block length, because
	 * runs cannot go past the block end.
	 */
	private static int compress(byte[] bitmap, ByteBuffer buffer, int input_data_length, int bit_bitmapindex, int byte_bitmapindex) {
		int bitMapIndex;
		for(bitMapIndex = 0; bitMapIndex < input_data_length; bitMapIndex++){
			if(bitmap[bitMapIndex + bit_bitmapindex] == 0x00){
				int cnt = getCodeCount(bitmap, (byte)0x00, bitMapIndex + bit_bitmapindex, byte_bitmapindex);
				buffer.put((byte)0x00);
				buffer.put((byte)cnt);
				bitMapIndex += cnt - 1;
			}
			else if((bitmap[bitMapIndex + bit_bitmapindex] & 0xFF) == 0xFF){
				int cnt = getCodeCount(bitmap, (byte)0xFF, bitMapIndex + bit_bitmapindex, byte_bitmapindex);
				buffer.put((byte)0xFF);
				buffer.put((byte)cnt);
				bitMapIndex += cnt - 1;
				}
			else buffer.put(bitmap[bitMapIndex + bit_bitmapindex]);
		}
		return bitMapIndex;
	}
	
	/**
	 * Counts equal bytes from the offset up to the block end, not including the end, and stops at
	 * 255 so the count fits in one byte.
	 */
	private static int getCodeCount(byte[] bitmap, byte code, int bit_index_offset, int byte_index_offset){
		int cnt;
		for(cnt = 0; (bit_index_offset < byte_index_offset) && (code == bitmap[bit_index_offset]); bit_index_offset++){
			cnt++;
			if(cnt == 0xFF) return cnt;
		}
		return cnt;
	}
}
