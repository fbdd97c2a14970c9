/*
 * Turns an Android Bitmap into monochrome printer data. bitmap2printerData sizes the image with
 * getBitmapHeight. bitmap2Bytes then renders it onto white as RGB565 and expands it to an array of
 * 4 bytes per pixel (R, G, B, 0xFF), which every later stage indexes as (x + width*y)*4. When
 * dithering is on, convertToGray and makeDiffusionImageData rewrite that array in place. Finally
 * makeMonoImageData packs it into ESC * bands, or makeMonoGsvData packs it into GS v 0 raster
 * rows, each using a threshold given in percent.
 */
package teltato.printer.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.nio.ByteBuffer;

import teltato.printer.TeltaTo;

/**
 * Every member is static and each call works only on its arguments, so no state is shared between
 * calls.
 */
public final class BitmapManager {
	private static final String TAG = BitmapManager.class.getSimpleName();
	private static final boolean D = TeltaTo.D;
	
	/**
	 * Values for the dotMode argument of bitmap2printerData; 8 and 24 are also the number of
	 * vertical dots per ESC * band, and any other value takes the GS v 0 path.
	 */
	public static final int MODE_GSV0 = 0;
	public static final int MODE_ESC_8DOT = 8;
	public static final int MODE_ESC_24DOT = 24;
	
    /**
     * Moves the 5 red bits of an RGB565 word to the top of a byte and adds 4, the middle of the
     * 8-wide gap left by the missing low bits.
     */
    private static int redOf(int word){
    	return (((0xF800 & word) >> 8) + 4);
    }
    
    /**
     * Green has 6 bits, so the gap is 4 wide and 2 is added.
     */
    private static int greenOf(int word){
    	return (((0x07E0 & word) >> 3) + 2);
    }
    
    private static int blueOf(int word){
    	return (((0x001F & word) << 3) + 4);
    }
    
    /**
     * Masks both bytes so sign extension of a negative byte cannot spill into the high bits.
     */
    private static int toWord(byte hiByte, byte loByte){
    	return ((hiByte & 0xFF) << 8) | (loByte & 0xFF);
    }
   
    /**
     * Shrinks the height by the same whole percent as the width, so the aspect ratio is only
     * approximate: 600x400 at printWidth 384 gives 38400/600 = 64 percent and a height of
     * 400*64/100 = 256; a printWidth at or above the image width returns the height unchanged.
     */
    public static int getBitmapHeight(Bitmap logo, int printWidth){
    	int widthOfImage = logo.getWidth();
		int heightOfImage = logo.getHeight();
    	if(printWidth < widthOfImage){
    		int percentOfImage = printWidth*100/widthOfImage;
    		return heightOfImage*percentOfImage/100;
    	} else {
    		return heightOfImage;
    	}
    }
    
	/**
	 * The grayScale argument carries two values: 10000 and above turns on histogram auto leveling
	 * and two-level diffusion, and the remainder is the threshold percent, so 10050 gives auto
	 * leveling, one bit per color and threshold 50, while a plain 50 diffuses to four levels.
	 */
	public static byte[] bitmap2printerData(Bitmap bitmap, int printWidth, int grayScale, int dotMode, boolean dither) {
		boolean autoLeveling = false;
		int bitsPerColor = 2;
		if(grayScale >= 10000){
			autoLeveling = true;
			bitsPerColor = 1;
			grayScale = grayScale - 10000;
		}
		// A zero threshold becomes 1, so the print-every-dot branch for threshold 0 in
		// makeMonoGsvData is not reached through this method.
		if(grayScale == 0) grayScale = 1;
		int printHeight = getBitmapHeight(bitmap, printWidth);	
		byte[] prnData = null;
		
		// Gray conversion and diffusion both rewrite prnData in place, and diffusion reads only
		// channel 0, so the two calls must stay in this order.
		if(dither){
			prnData = bitmap2Bytes(bitmap, printWidth, printHeight, true);
			convertToGray(prnData, printWidth, printHeight, autoLeveling);
			makeDiffusionImageData(prnData, printWidth, printHeight, bitsPerColor);
		} else {
			prnData = bitmap2Bytes(bitmap, printWidth, printHeight, false);
		}
		// Both packers read channels 0 to 2 at a stride of 4, so they take either the dithered or
		// the raw array.
		if(dotMode == MODE_ESC_8DOT || dotMode == MODE_ESC_24DOT){
			prnData = makeMonoImageData(prnData, printWidth, printHeight, grayScale, dotMode);
		} else {
			// false leaves out the 8-byte GS v 0 header, so only the packed rows are returned.
			prnData = makeMonoGsvData(prnData, printWidth, printHeight, grayScale, false);
		}
		return prnData;
	}
    
    /**
     * Resizes the bitmap, draws it on white as RGB565 and expands it to 4 bytes per pixel (R, G, B, 0xFF).
     * @param bitmap Source Bitmap
     * @return 4 bytes per pixel data
     */
    private static byte[] bitmap2Bytes(Bitmap bitmap, int printWidth, int printHeight, boolean filtering){
    	// When filtering is true, createScaledBitmap smooths while scaling; the dither path passes
    	// true and the raw path passes false.
    	Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap, printWidth, printHeight, filtering);
    	Bitmap rgb565Image = Bitmap.createBitmap(scaledImage.getWidth(), scaledImage.getHeight(), Bitmap.Config.RGB_565);
    	Paint setDither = new Paint();
    	setDither.setDither(false);
    	Paint fill = new Paint();
    	fill.setColor(Color.WHITE);
    	Canvas myCvs = new Canvas();
    	myCvs.setBitmap(rgb565Image);
    	// RGB565 has no alpha, so the canvas is filled white first and transparent source pixels
    	// come out white, which the packers treat as no dot.
    	myCvs.drawRect(0f, 0f, printWidth, printHeight, fill);
    	myCvs.drawBitmap(scaledImage, 0f, 0f, setDither);
    	// Recycles the scaled copy only when its hash code differs from the source, so the
    	// caller's own bitmap is not recycled when createScaledBitmap hands it back.
    	if(scaledImage.hashCode() != bitmap.hashCode()) scaledImage.recycle();
    	
		if(D) Log.i("Support", "source image has alpha channel. ( converted to RGB565: 16bit )");
		// Two bytes per RGB565 pixel; copyPixelsToBuffer throws if the buffer is smaller than the
		// bitmap's pixel data.
		ByteBuffer dataRgb = ByteBuffer.allocate(printWidth*printHeight*2);
    	rgb565Image.copyPixelsToBuffer(dataRgb);
    	if(D) Log.i(TAG, "scaledImage "+ rgb565Image.getConfig());
    	if(bitmap.hashCode() != rgb565Image.hashCode()) rgb565Image.recycle(); 
    	// copyPixelsToBuffer leaves the position at the end, and without this reset remaining()
    	// would be 0 and no pixel would be converted.
    	dataRgb.position(0);
    	byte[] prnData = byteBuffer2Bytes(dataRgb, dataRgb.remaining(), printWidth, printHeight);
    	dataRgb.clear();
    	if(D) Log.i(TAG, "prnDataSize "+ prnData.length +"["+prnData.length+"]");
		return prnData;
    }
    
    /**
     * Expands little-endian RGB565 words to 4 bytes per pixel (R, G, B, 0xFF).
     */
    public static byte[] byteBuffer2Bytes(ByteBuffer byteBuffer, int capacity, int widthOfImage, int heightOfImage) {

		// The output size comes from the dimensions while the loop runs over capacity bytes, so
		// capacity must not exceed width*height*2.
		byte[] bytes = new byte[widthOfImage*heightOfImage*4];
		int index = 0;
		for(int i = 0; i < capacity; i=i+2){
			// Byte i+1 is taken as the high byte, so the words are read little-endian: bytes 1F 00
			// give 0x001F, which gives red 4, green 2 and blue 0xFC.
			int word = toWord(byteBuffer.get(i+1), byteBuffer.get(i));
			int red = redOf(word); //[0,0xf8] - >[4,0xfc]
			int green = greenOf(word); //[0,0xfc] - >[2,0xfe]
			int blue = blueOf(word); //[0,0xf8] - >[4,0xfc]
			bytes[index++] = (byte) red;
			bytes[index++] = (byte) green;
			bytes[index++] = (byte) blue;
			bytes[index++] = (byte)0xff; //alpha 255
		}
		
		return bytes;
    }

	// Converts the pixels to gray in place; with auto leveling the histogram is equalized.
	public static void convertToGray(byte[] pixels, int widthOfImage, int heightOfImage, boolean autoLeveling){
		int coeffInt = 255;
		int[] histgram = new int[256];
		float coeff;
		if(D) Log.i(TAG, "start to make GRAY SCALE with Auto Leveling");
		int n;
		for(int h =0; h < heightOfImage; h++){
			for(int w = 0; w < widthOfImage; w++){
				int red = byte2Int(pixels[(w + widthOfImage*h)*4]);
				int green = byte2Int(pixels[(w + widthOfImage*h)*4 + 1]);
				int blue = byte2Int(pixels[(w + widthOfImage*h)*4 + 2]);
				// With the weights above, the largest expanded input (0xFC, 0xFE, 0xFC) gives 253,
				// so gray always fits in a byte; the fourth (alpha) byte is never touched.
				int gray = (int)(red *0.2125 + green *0.7154 + blue *0.0721);
				pixels[(w + widthOfImage*h)*4] = (byte) gray;
				pixels[(w + widthOfImage*h)*4 + 1] = (byte) gray;
				pixels[(w + widthOfImage*h)*4 + 2] = (byte) gray;
				
				n = gray;
				n = n & 0xFF;
				// The histogram is filled on every call but is used only when autoLeveling is
				// true.
				histgram[n] ++;
			}
		}
		byte g;
		if(autoLeveling){
			// Scales the cumulative counts to 0..255: with 100 pixels, half at gray 10 and half at
			// 200, cdf[10] = 50 maps to round(50*2.55) = 128 and cdf[200] = 100 maps to 255.
			coeff = (float)(coeffInt/(double)(widthOfImage*heightOfImage));
			for(int i = 1; i < 256; i++){
				histgram[i] = histgram[i] + histgram[i-1];
			}
			for(int h =0; h < heightOfImage; h++){
				for(int w = 0; w < widthOfImage; w++){
					int gray_level = pixels[(w + widthOfImage*h)*4] & 0xFF;
					int gray_auto = Math.round(histgram[gray_level] * coeff);
					// Clamps in case float rounding of the top cumulative count goes past 255.
					g = (gray_auto > 255) ? (byte)255 : (byte) gray_auto;
					pixels[(w + widthOfImage*h)*4] = g;
					pixels[(w + widthOfImage*h)*4 + 1] = g;
					pixels[(w + widthOfImage*h)*4 + 2] = g;
				}
			}
		}
	}

	/**
	 * Case 2 gives four levels, 32, 96, 160 and 224 (for example 200/64 = 3, so 224); case 3 gives
	 * eight levels from 16 to 240.
	 */
	public static  int getNearest(int val, int bitsPerColor)
	{
	    switch(bitsPerColor)
	    {
	    case 1: return (val < 128) ? 0 : 255;   // 8ビットモノクロ
	    case 2: return (byte)(val / 64) * 64 + 32;      // 8ビットRGB 各2ビットx3色
	    case 3: return (byte)(val / 32) * 32 + 16;      // 16ビットハイカラー
	    }
	    
	    return (val < 128) ? 0 : 255;       // 不明な場合は8ビットモノクロとして処理
	}

	// Error diffusion on the first channel; each pixel is quantized with getNearest.
	public static void makeDiffusionImageData(byte[] pixels, int widthOfImage, int heightOfimage, int bitsPerColor)
	{
	    double temp0, temp1, temp2, temp3;
	    int i, j;
	    int err;
	    int channel = 0;

	    if(D) Log.i(TAG, "make_diffusion_image_data: " + bitsPerColor);
	    
	    // Only channel 0 is read, so this relies on convertToGray having made the three channels
	    // equal; each pixel writes its level to all three channels when it is visited, so the
	    // packers later see consistent channels.
	    for(j = 0; j < heightOfimage; j++)
	    {
	    	for(i = 0; i < widthOfImage; i++)
	    	{
	    		channel = 0;
	            err = byte2Int(pixels[(i + widthOfImage*j)*4 + channel]);
	            
	            // Error is the gray value minus its level: gray 100 with one bit per color goes to
	            // 0, leaving err 100.
	            int nearest = getNearest(err, bitsPerColor);
	            err = err - nearest;
	
	            pixels[(i + widthOfImage*j)*4 + channel] = (byte) nearest;
	            
	            // Floyd-Steinbergのアルゴリズム
	            if((i + 1) < widthOfImage)
	            {
	                // With err 100 the right neighbour gains 43.75; every sum below 0 is stored as
	                // 0 and every sum at or above 255 as 255, so neighbours stay valid bytes.
	                temp0 = ((double) err) * 7.0 / 16.0;    // Right
	                temp1 = (double)byte2Int(pixels[(i+1+widthOfImage*j)*4 + channel]);
	                temp2 = temp0 + temp1;
	                if( temp2 < 0.0)
	                    pixels[(i+1+widthOfImage*j)*4 + channel] = 0;
	                else if( temp2 >= 0.0 && temp2 < 255.0)
	                    pixels[(i+1+widthOfImage*j)*4 + channel] = (byte)Math.round(temp2);
	                else
	                    pixels[(i+1+widthOfImage*j)*4 +channel] = (byte)255;
	            }
	            // The bottom-left share is skipped in the first column and the bottom shares in
	            // the last row, so that part of the error is dropped.
	            if((j + 1 < heightOfimage) && (i - 1 >= 0))
	            {
	                temp0 = ((double) err) * 3.0 / 16.0;    // Left-Bottom
	                temp1 = (double)byte2Int(pixels[(i-1+widthOfImage*(j+1))*4 + channel]);
	                temp2 = temp0 + temp1;
	                if(temp2 < 0.0)
	                    pixels[(i-1+widthOfImage*(j+1))*4 + channel] = 0;
	                else if(temp2 >= 0 && temp2 < 255.0)
	                    pixels[(i-1+widthOfImage*(j+1))*4 + channel] = (byte)Math.round(temp2);
	                else
	                    pixels[(i-1+widthOfImage*(j+1))*4 +channel] = (byte)255;
	            }
	            if((j + 1) < heightOfimage)
	            {
	                temp0 = ((double) err) * 5.0 / 16.0;    // Bottom
	                temp1 = (double)byte2Int(pixels[(i+widthOfImage*(j+1))*4 + channel]);
	                temp2 = temp0 + temp1;
	                if(temp2 < 0.0)
	                    pixels[(i+widthOfImage*(j+1))*4 + channel] = 0;
	                else if(temp2 >= 0 && temp2 < 255.0)
	                    pixels[(i+widthOfImage*(j+1))*4 + channel] = (byte)Math.round(temp2);
	                else
	                    pixels[(i+widthOfImage*(j+1))*4 +channel] = (byte)255;
	            }
	            if((j + 1) < heightOfimage && (i+1 < widthOfImage))
	            {
	                temp0 = ((double) err) * 1.0 / 16.0;    // Right-Bottom
	                temp1 = (double)byte2Int(pixels[(i+1+widthOfImage*(j+1))*4 + channel]);
	                temp2 = (temp0 + temp1);
	                if(temp2 < 0.0)
	                    pixels[(i+1+widthOfImage*(j+1))*4 + channel] = 0;
	                else if(temp2 >= 0 && temp2 < 255.0)
	                    pixels[(i+1+widthOfImage*(j+1))*4 + channel] = (byte)Math.round(temp2);
	                else
	                    pixels[(i+1+widthOfImage*(j+1))*4 +channel] = (byte)255;
	            }
	            
	            pixels[(i + widthOfImage*j)*4 + channel] = (byte)nearest;
	            pixels[(i + widthOfImage*j)*4 + 1] = (byte)nearest;
	            pixels[(i + widthOfImage*j)*4 + 2] = (byte)nearest;
	        }
	    }
	}

	/**
	 * The threshold is a percent of 255 (50 gives 127); it returns 1 (dot) unless all three
	 * channels are strictly above that value.
	 */
	private static byte getMonoDot(byte r, byte g, byte b, int threshold){
		int threashold = threshold * 255 / 100;
		if(byte2Int(r) > threashold && byte2Int(g) > threashold && byte2Int(b) > threashold){
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Each band of dotMode rows becomes ESC * m nL nH, then dotMode/8 bytes for each column, then
	 * ESC J n to feed by the band height.
	 */
	public static byte[] makeMonoImageData(byte[] image, int widthOfImage, int heightOfImage, int threshold, int dotMode){
		// The source image holds 4 bytes per dot (R, G, B, A).
		int bytePerDot = 4;
		int zNum = 3;
		int rNum = 0;
		int gNum = 1;
		int bNum = 2;
		byte[] column = new byte[dotMode];
		// Band count rounded up: 50 rows at 24 dots give 2 + 1 = 3 bands.
		int packSerialLength = heightOfImage/dotMode + ((heightOfImage%dotMode != 0) ? 1 : 0);
		// 5 header bytes and 3 feed bytes per band: width 384, 50 rows and 24 dots give (5 + 3*384
		// + 3)*3 = 3480 bytes.
		int packLength = (5 + (dotMode /8)*widthOfImage + zNum) * packSerialLength;
		byte[] prnData = new byte[packLength];
		int c = 0;
		for(int h = 0; h < heightOfImage; h=h+dotMode){
			prnData[c++] = (byte)0x1B;
			prnData[c++] = (byte)0x2A;
			if(dotMode == 24) {
				prnData[c++] = (byte)0x21;
			} else if (dotMode == 8){
				prnData[c++] = (byte)0x01;
			}
			prnData[c++] = (byte) (widthOfImage % 256);
			prnData[c++] = (byte) (widthOfImage / 256);
			for(int w = 0; w < widthOfImage; w++){
				for(int i = 0; i < dotMode; i++){
					// Rows past the image height are filled with 0, so the last band is padded
					// with blank dots.
					if(h+i < heightOfImage){
						// byte to int
						int tr = byte2Int(image[(bytePerDot * (widthOfImage*(h+i) + w) + rNum)]);
						int tg = byte2Int(image[(bytePerDot * (widthOfImage*(h+i) + w) + gNum)]);
						int tb = byte2Int(image[(bytePerDot * (widthOfImage*(h+i) + w) + bNum)]);
						column[i] = getMonoDot((byte)tr, (byte)tg, (byte)tb, threshold);
					} else {
						column[i] = 0;
					}
				}
				for(int i = 0; i < dotMode / 8; i++){
					int dot8Pack = 0;
					// The top dot of each group of 8 goes into the most significant bit.
					dot8Pack |= (column[i*8 + 0] == 1) ? 0x80 : 0x00;
					dot8Pack |= (column[i*8 + 1] == 1) ? 0x40 : 0x00;
					dot8Pack |= (column[i*8 + 2] == 1) ? 0x20 : 0x00;
					dot8Pack |= (column[i*8 + 3] == 1) ? 0x10 : 0x00;
					dot8Pack |= (column[i*8 + 4] == 1) ? 0x08 : 0x00;
					dot8Pack |= (column[i*8 + 5] == 1) ? 0x04 : 0x00;
					dot8Pack |= (column[i*8 + 6] == 1) ? 0x02 : 0x00;
					dot8Pack |= (column[i*8 + 7] == 1) ? 0x01 : 0x00;
					prnData[c++] = (byte)dot8Pack;
				}
			}
			prnData[c++] = (byte)0x1B; // esc
			prnData[c++] = (byte)0x4A; // J
			if(dotMode == 24) {
				prnData[c++] = (byte)0x18;
			} else if (dotMode == 8){
				prnData[c++] = (byte)0x08;
			}
		}

		return prnData;
	}
	
	/**
	 * Renders n as 32 binary digits in groups of four, each followed by a space: 0x1A gives seven
	 * groups of 0000 and then 0001 1010; for 0 the padded string has 33 digits, but only the first
	 * 32 are used.
	 */
	public static String log(int n){
		String s = ""; String w = "";
		for(int i = 0; i < Integer.numberOfLeadingZeros(n); i++){
			s += "0";
		}
		s += Integer.toBinaryString(n);
		for(int i = 0; i< 32; i+=4){
			w += s.substring(i, i+4) +" ";
		}

		return w;
	}

	/** Unsigned value of a byte. **/
	static int byte2Int(byte n){ return (n & 0xFF); }

    /**
     * Bytes per row, rounded up: 385 dots need 49 bytes.
     */
    public static int bytesOfWidth(int printWidth){
    	return printWidth/8 + ((printWidth%8 != 0) ? 1 : 0);
    }

    /**
     * Rows are packed 1 bit per dot with the most significant bit first, and each row ends on a
     * byte boundary; with the header flag, an 8-byte GS v 0 header holds the row width in bytes
     * and the height, each low byte first.
     */
    public static byte[] makeMonoGsvData(byte[] image, int widthOfImage, int heightOfImage, int threshold, boolean addHeaderFot80mmPrinter){
		int bytePerDot = 4;
		int dotCounter = 0;
		int byteCounter = 0;
    	int bytesOfWidth = bytesOfWidth(widthOfImage);
		int heaederSize;
		int lengthOfPrnData;
		
		if(addHeaderFot80mmPrinter){
			heaederSize = 8;
			lengthOfPrnData = heaederSize + bytesOfWidth * heightOfImage;
		} else {
			lengthOfPrnData = bytesOfWidth * heightOfImage;
		}
		if(D) Log.i(TAG, "makeMonoGsvData["+image.length+"]:"+lengthOfPrnData);
		byte[] prnData = new byte[lengthOfPrnData];
		if(addHeaderFot80mmPrinter){
			prnData[byteCounter++] = 0x1d; // GS , 1D
			prnData[byteCounter++] = 0x76; // v	, 76
			prnData[byteCounter++] = 0x30; // 0	, 30
			prnData[byteCounter++] = 0x00; // mode
			prnData[byteCounter++] = (byte)(bytesOfWidth % 256); // xL
			prnData[byteCounter++] = (byte)(bytesOfWidth / 256); // xH
			prnData[byteCounter++] = (byte)(heightOfImage % 256); // yL
			prnData[byteCounter++] = (byte)(heightOfImage / 256); // yH
		}

		for(int h = 0; h < heightOfImage; h++){
			dotCounter = 0;
			
			for(int w = 0; w < widthOfImage; w++){
				// byte to int
				int tr = byte2Int(image[(bytePerDot * (w + widthOfImage*h))]);
				int tg = byte2Int(image[(bytePerDot * (w + widthOfImage*h) + 1)]);
				int tb = byte2Int(image[(bytePerDot * (w + widthOfImage*h) + 2)]);
				int threashold = (int)(threshold * 255 / 100.0);
				// Threshold 0 marks every pixel as a dot; otherwise a pixel is blank only when all
				// three channels are at or above the scaled threshold.
				int b = (threshold == 0) ? 1 : (tr >= threashold && tg >= threashold && tb >= threashold) ? 0 : 1 ;
				// The array starts at zero and each bit of a byte is added once, so += works like
				// OR; w%8 matches dotCounter because every row starts on a new byte.
				prnData[byteCounter] += (byte)(b << (7 - w%8));
				if(dotCounter == 7){
					byteCounter++;
					dotCounter = 0;
				} else {
					dotCounter++;
				}
			}
			// A partial last byte is closed off: width 10 uses 2 bytes per row, and pixels 8 and 9
			// take bits 7 and 6 of the second byte.
			if(dotCounter != 0) byteCounter++;
		}
		
		return prnData;
    }

}
