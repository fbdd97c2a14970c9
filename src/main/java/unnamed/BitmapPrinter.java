/*
 * Turns an Android Bitmap into printer-ready bytes. encodeBitmap scales the image to the print
 * width and can convert it to gray, auto-level it and error-diffuse it. It then packs the result
 * either as ESC * bit-image commands, one per stripe, or as one-bit-per-pixel raster rows. Every
 * path first goes through bitmapToRgb565Bytes, which flattens the image onto white at 16-bit depth
 * and expands it with rgb565ToRgba to four bytes per pixel. All later passes index that array as
 * (y * width + x) * 4, and the gray and dithering passes rewrite it in place before it is packed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BitmapPrinter {
	private final static String logTag = "aca";
	/**
	 * Gates only the diagnostic logging, and is copied from Printer.ready once when the class
	 * loads.
	 */
	private final static boolean debugEnabled;
	static {debugEnabled = Printer.ready;}
	
	/**
	 * Computes the aspect-kept height through a whole-number percentage: a 300x450 bitmap at
	 * widthTo 200 gives 200*100/300 = 66, then 450*66/100 = 297. When widthTo is at or above the
	 * bitmap width, the height comes back unchanged.
	 */
	public static int scaledHeightAt(Bitmap bitmap, int widthTo) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if(widthTo < width) { height = (height * (widthTo * 100/width)) / 100; }
		return height;
	}
	

	/**
	 * threshold is a percentage of full brightness used when packing bits, and adding 10000 to it
	 * turns on auto leveling. lineSpace 8 or 24 selects bit-image stripes, and any other value
	 * selects raster data. Leveling and dithering happen only when useRichGrayScale is true.
	 */
	public static byte[] encodeBitmap(Bitmap bitmap, int prnWidth, int threshold, int lineSpace, 
			boolean useRichGrayScale) {
		boolean doAutoLeveling = false;
		// Scheme 2 quantizes to four gray levels, while scheme 1, chosen together with auto
		// leveling, quantizes to black or white.
		int ditherScheme = 2;
		
		/* a threshold of 10000 or more requests auto leveling */
		if (threshold >= 10000) {
			// For example, 10050 enables leveling, switches to two-level dithering and leaves a
			// threshold of 50.
			doAutoLeveling = true;
			ditherScheme = 1;
			threshold -= 10000;
		}
		
		// A zero threshold, including 10000 once the offset is removed, becomes 1, so
		// toMonoGsvData's print-everything branch is not reached from here.
		if(threshold == 0) { threshold = 1; }
		
		/* check whether to use Rich Gray Scale, convert to Gray Scale if required */
		int prnHeight = BitmapPrinter.scaledHeightAt(bitmap, prnWidth);
		byte[] imageData;
		
		if (useRichGrayScale) {
			imageData = bitmapToRgb565Bytes(bitmap, prnWidth, prnHeight, true);
			/* Gray Scale from RGB565 */
			int r, g, b;
			double brightness;
			
			int bin[] = new int[256];
			if(debugEnabled) {
				Log.i(logTag, "start to make GRAY SCALE with Auto Leveling");
			}
			/* first pass, create histogram */
			for (int y = 0; y < prnHeight; y++) {
				int id1 = y * prnWidth * 4;
				for (int x = 0; x < prnWidth; x++) {
	
					int id2 = x * 4 + id1;
					r = imageData[id2 + 0] & 0xff;
					g = imageData[id2 + 1] & 0xff;
					b = imageData[id2 + 2] & 0xff;
	
					// These are luminance weights for red, green and blue; the gray value is
					// written back to all three channels, and alpha is left as it is.
					brightness = 0.2125 * r + 0.7154 * g + 0.0721 * b;
	
					imageData[id2 + 0] = (byte) brightness;
					imageData[id2 + 1] = imageData[id2 + 0];
					imageData[id2 + 2] = imageData[id2 + 0];
					
					// Counts how many pixels hold each gray value, for the leveling pass.
					bin[(int) imageData[id2] & 0xff]++;
				}
			}
			
			/* second pass, scale image using the histogram */
			if (doAutoLeveling) {
			    float v, scale;
				scale = (float) (255.0 / (prnWidth * prnHeight));
				int sum = 0;
				// Makes the histogram cumulative, so bin[v] becomes the number of pixels at or
				// below gray v, and scaling by 255 over the pixel count spreads values over the
				// full range. With 100 pixels, a value that has 50 pixels at or below it maps to
				// round(50 * 2.55) = 128.
				for (int y = 0; y < 256; y++) {
					sum += bin[y];
					bin[y] = sum;
				}
				for (int y = 0; y < prnHeight; y++) {
					int id1 = y * prnWidth * 4;
					for (int x = 0; x < prnWidth; x++) {
						int id2 = x * 4 + id1;
						v = Math.round((float) bin[(int) imageData[id2] & 0xff] * scale);
						// Keeps the stored value within a byte should the float product round
						// above 255 at the top of the range.
						imageData[id2] = (byte) (v > 255 ? 255 : v);
						imageData[id2 + 1] = imageData[id2];
						imageData[id2 + 2] = imageData[id2];
					}
				}
			}

			if(debugEnabled) {
				Log.i(logTag, "make_diffusion_image_data: " + ditherScheme);
			}
			/* third pass, perform diffusion dithering (error diffusion) */
	
			double factorR = 7. / 16;
	        // These are Floyd–Steinberg weights: 7/16 of each pixel's error goes right, 3/16
	        // down-left, 5/16 down and 1/16 down-right. They sum to 1, so average brightness is
	        // kept.
	        double factorLD = 3. / 16;
	        double factorD = 5. / 16;
	        double factorRD = 1. / 16;
	        double factors[] = {0.0, 0.0, 0.0, 0.0};
	        
	        int k;
	        int val, out, error;
	        
			for (int y = 0; y < prnHeight; y++) {
				for (int x = 0; x < prnWidth; x++) {
					k = y * prnWidth + x;
	
					// Only the first channel is read and corrected during diffusion; green and
					// blue are overwritten from it once the pixel is finished.
					val = (int) imageData[k * 4 + 0] & 0xff;
					
					switch(ditherScheme) {
			        case 1:
			        	out = (val < 128) ? 0 : 255;
			        	break;
			        case 2:
			        	// Keeps the top two bits and centres the result in its band, so val 100
			        	// gives 64 + 32 = 96 and passes an error of 4 on.
			        	out = ((val / 64) * 64) + 32;
			           	break;
			        case 3:
			        	out = ((val / 32) * 32) + 16;
			           	break;
			        default:
			        	out = (val < 128) ? 0 : 255;
			        	break;
			        }

					// A positive error means the output came out darker than the input, so the
					// neighbours are brightened, and a negative error darkens them.
					error = val - out;
					imageData[k * 4 + 0] = (byte) out;
	
					// Each neighbour gets its share of the error clamped to 0..255, and the update
					// is skipped where that neighbour would fall outside the right column or the
					// last row.
					if (x + 1 < prnWidth) {
						factors[0] = error * factorR + (imageData[(k + 1) * 4 + 0] & 0xff);
						if (factors[0] < 0.) {
							imageData[(k + 1) * 4 + 0] = (byte) 0;
						} else if (factors[0] >= 0. && factors[0] < 255.) {
							imageData[(k + 1) * 4 + 0] = (byte) Math.round(factors[0]);
						} else {
							imageData[(k + 1) * 4 + 0] = (byte) 255;
						}
					}
	
					if (y + 1 < prnHeight && x - 1 >= 0) {
						factors[1] = error * factorLD
								+ (imageData[(k + prnWidth - 1) * 4 + 0] & 0xff);
						if (factors[1] < 0.) {
							imageData[(k + prnWidth - 1) * 4 + 0] = (byte) 0;
						} else if (factors[1] >= 0. && factors[1] < 255.) {
							imageData[(k + prnWidth - 1) * 4 + 0] = (byte) Math
									.round(factors[1]);
						} else {
							imageData[(k + prnWidth - 1) * 4 + 0] = (byte) 255;
						}
					}
	
					if (y + 1 < prnHeight) {
						factors[2] = error * factorD
								+ (imageData[(k + prnWidth) * 4 + 0] & 0xff);
						if (factors[2] < 0.) {
							imageData[(k + prnWidth) * 4 + 0] = (byte) 0;
						} else if (factors[2] >= 0. && factors[2] < 255.) {
							imageData[(k + prnWidth) * 4 + 0] = (byte) Math
									.round(factors[2]);
						} else {
							imageData[(k + prnWidth) * 4 + 0] = (byte) 255;
						}
					}
	
					if (y + 1 < prnHeight && x + 1 < prnWidth) {
						factors[3] = error * factorRD
								+ (imageData[(k + prnWidth + 1) * 4 + 0] & 0xff);
						if (factors[3] < 0.) {
							imageData[(k + prnWidth + 1) * 4 + 0] = (byte) 0;
						} else if (factors[3] >= 0. && factors[3] < 255.) {
							imageData[(k + prnWidth + 1) * 4 + 0] = (byte) Math
									.round(factors[3]);
						} else {
							imageData[(k + prnWidth + 1) * 4 + 0] = (byte) 255;
						}
					}
	
					// Copies the final value into green and blue, because the packers test all
					// three channels.
					imageData[k * 4 + 0] = (byte) out;
					imageData[k * 4 + 1] = imageData[k * 4 + 0];
					imageData[k * 4 + 2] = imageData[k * 4 + 0];
				}
			}
		} else {
			// Without rich gray, the colour pixels go straight to packing and are thresholded per
			// channel.
			imageData = bitmapToRgb565Bytes(bitmap, prnWidth, prnHeight, false);
		}

		/* now convert this to bit image commands (8 or 24 dot lines) or mono raster data */
		if(lineSpace == 8 || lineSpace == 24) {
			return buildRasterCommands(imageData, prnWidth, prnHeight, threshold, lineSpace);
		} else {
			return toMonoGsvData(imageData, prnWidth, prnHeight, threshold, false);
		}	
	}
	
	/**
	 * Scales to prnWidth x prnHeight (scaled is passed as the filter flag) and draws the result
	 * over a white-filled RGB_565 bitmap, so transparent areas become white. The intermediate
	 * bitmaps are recycled only when hashCode differs from the caller's bitmap.
	 */
	private static byte[] bitmapToRgb565Bytes(Bitmap bmp, int prnWidth,
			int prnHeight, boolean scaled) {
		Bitmap dest = Bitmap.createScaledBitmap(bmp, prnWidth, prnHeight, scaled);
		Bitmap rgbImage = Bitmap.createBitmap(dest.getWidth(), dest.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas();
		Paint paint = new Paint();
		paint.setDither(false);
		Paint paint_wb = new Paint();
		paint_wb.setColor(Color.WHITE);
		canvas.setBitmap(rgbImage);
		canvas.drawRect(0, 0, prnWidth, prnHeight, paint_wb);
		canvas.drawBitmap(dest, 0, 0, paint);
		if(dest.hashCode() != bmp.hashCode()) { dest.recycle(); }
		
		if(debugEnabled) {
			Log.i("Support", "source image has alpha channel. ( converted to RGB565: 16bit )");
		}
		
		// Sized at two bytes per RGB_565 pixel, from the same dimensions the bitmap was scaled to.
		ByteBuffer bfr = ByteBuffer.allocate(prnWidth * prnHeight * 2);
		rgbImage.copyPixelsToBuffer(bfr);
		if (debugEnabled) {
			Log.i(logTag, "scaledImage " + rgbImage.getConfig());
		}
		if(bmp.hashCode() != rgbImage.hashCode()) { rgbImage.recycle(); }
		
		((Buffer) bfr).position(0);
		// The position is reset after copyPixelsToBuffer advanced it, so remaining() is the full
		// pixel byte count.
		byte[] prnData = rgb565ToRgba(bfr, bfr.remaining(), prnWidth, prnHeight);
		((Buffer) bfr).clear();
		
		if (debugEnabled) {
			Log.i(logTag, "prnDataSize " + prnData.length + "[" + prnData.length
					+ "]");
		}
		return prnData;
	}
	
	/**
	 * Expands each 16-bit pixel to R, G, B and A bytes, shifting each field to the top of a byte
	 * and adding a small offset. For example, 0xFFFF gives 0xFC, 0xFE, 0xFC and alpha 255.
	 */
	private static byte[] rgb565ToRgba(ByteBuffer bfr, int bfrSize,
			int prnWidth, int prnHeight) {
		byte[] prnData = new byte[prnWidth * prnHeight * 4];
		int k = 0;
		int j = 0;
		while (k < bfrSize) {
			// little-endian RGB565 pixel
			int color = ((bfr.get(k + 1) & 0xff) << 8) | (bfr.get(k) & 0xff);

			prnData[j++] = (byte) (((color & 0xf800) >> 8) + 4);
			prnData[j++] = (byte) (((color & 0x07e0) >> 3) + 2);
			prnData[j++] = (byte) (((color & 0x001f) << 3) + 4);
			prnData[j++] = (byte) (255);

			k += 2;
		}
		return prnData;
	}
	
	/**
	 * Emits one ESC * command per stripe of lineSpace rows, then ESC J to feed that many dots.
	 * Each stripe takes 5 header bytes, w * lineSpace / 8 data bytes and 3 feed bytes. The stripe
	 * count rounds up: h 50 at lineSpace 24 gives 3 stripes, the last with 2 real rows and 22
	 * padded white ones.
	 */
	private static byte[] buildRasterCommands(byte[] imageData, int w, int h,
			int threshold, int lineSpace) {

		int stripeHeight, byteCount;
		stripeHeight = h / lineSpace;
		stripeHeight = stripeHeight + ((h % lineSpace != 0) ? 1 : 0);

		byteCount = (lineSpace / 8);
		byte[] output = new byte[(3 + w * byteCount + 5) * stripeHeight];

		int pos = 0;
		int addr, colData = 0;
		int absY = 0;
		int pixelCol;
		int cutoff;
		int bRed, bGreen, bBlue;

		byte[] line = new byte[lineSpace];

		while (absY < h) {
			output[pos++] = 0x1b; // ESC + '*'
			output[pos++] = 0x2a;
			// The mode byte 0x21 selects 24-dot columns and 0x01 selects 8-dot columns.
			if (lineSpace == 24) {
				output[pos++] = 0x21;
			} else if (lineSpace == 8) {
				output[pos++] = 0x01;
			}
			// Writes the column count as a little-endian 16-bit value, so 384 gives 128 then 1.
			output[pos++] = (byte) (w % 256);
			output[pos++] = (byte) (w / 256);
			for (int x = 0; x < w; ++x) {
				for (int k = 0; k < lineSpace; k++) {
					
					if ((absY + k) < h) // si estamos en la imagen. si no, pad.
					{
						addr = ((absY + k) * w + x) * 4;

						bRed = imageData[addr + 0];
						bGreen = imageData[addr + 1];
						bBlue = imageData[addr + 2];

						// A dot prints (1) unless all three channels exceed threshold percent of
						// 255; threshold 50 gives a cutoff of 127.
						cutoff = threshold * 255 / 100;
						pixelCol = (bRed & 0xff) > cutoff
								&& (bGreen & 0xff) > cutoff
								&& (bBlue & 0xff) > cutoff ? 0 : 1;
						line[k] = (byte) pixelCol;

					} else {
						line[k] = 0;
					}
				}

				for (int bi = 0; bi < byteCount; bi++) {

					int _idx = bi * 8;

					// Packs eight vertical dots per byte with the topmost in the high bit, so a
					// 24-dot column yields three bytes from top to bottom.
					colData = (line[_idx + 0] == 1 ? 1 << 7 : 0)
							+ ((line[_idx + 1] == 1 ? 1 << 6 : 0))
							+ ((line[_idx + 2] == 1 ? 1 << 5 : 0))
							+ ((line[_idx + 3] == 1 ? 1 << 4 : 0))
							+ ((line[_idx + 4] == 1 ? 1 << 3 : 0))
							+ ((line[_idx + 5] == 1 ? 1 << 2 : 0))
							+ ((line[_idx + 6] == 1 ? 1 << 1 : 0))
							+ ((line[_idx + 7] == 1 ? 1 << 0 : 0));

					output[pos++] = (byte) colData;

				}
			}
			

			output[pos++] = 0x1b;
			output[pos++] = 0x4a;
			if (lineSpace == 24) {
				output[pos++] = 0x18;
			} else if (lineSpace == 8) {
				output[pos++] = 0x08;
			}

			absY += lineSpace;
		}

		return output;
	}
	
	/**
	 * Rounds the width up to whole bytes: 384 dots gives 48 and 385 gives 49.
	 */
	public static int bytesPerRow(int prnWidth) {
		return prnWidth/8 + ((prnWidth % 8 != 0) ? 1 : 0);
	}
	
	/**
	 * Packs one bit per pixel, leftmost in the most significant bit, with each row padded to
	 * bytesPerRow bytes and no command header. A pixel prints when any of its channels is below
	 * the cutoff.
	 */
	private static byte[] toMonoGsvData(byte[] imageData, int width,
			int height, int threshold, boolean full) {
		int inc = bytesPerRow(width);
		int outsz = inc * height;
		if (debugEnabled) {
			Log.i(logTag, "makeMonoGsvData[" + imageData.length + "]:" + outsz);
		}
		byte[] prnData = new byte[outsz];

		int cutoff;
		int addr;

		int outb = 0;
		int out = 0;
		int r, g, b;
		int n = 0;
		for (int y = 0; y < height; y++) {

			for (int x = 0; x < width; x++) {

				// whether to print
				addr = (y * width + x) * 4;
				r = imageData[addr + 0] & 0xff;
				g = imageData[addr + 1] & 0xff;
				b = imageData[addr + 2] & 0xff;

				cutoff = (int) (threshold * 255.0 / 100.0);

				if (threshold == 0) {
					out = 1;
				} else {
					out = (r < cutoff || g < cutoff || b < cutoff) ? 1
							: 0;
				}

				// Adding sets the bit because the array starts zeroed and each bit position is
				// written only once.
				outb = (prnData[n] & 0xff) + (out << (7 - x % 8));
				prnData[n] = (byte) outb;

				if ((x % 8) == 7) {
					n++;
				}
			}

			// Steps past a partly filled last byte: at width 10, x 0-7 fill byte 0 and x 8-9 fill
			// byte 1, so the next row starts at byte 2.
			if ((width % 8) != 0) {
				n++;
			}
		}

		return prnData;
	}
}
