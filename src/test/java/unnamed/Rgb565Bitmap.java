package unnamed;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * What the SDK's image code needs of RGB_565 bitmaps that legacy bitmaps lack: the RGB_565 copy
 * BitmapPrinter uses, and scaling an RGB_565 source (BitmapFactory's inPreferredConfig) into pixels
 * the legacy canvas can draw. robolectric.properties applies it to every test.
 */
@Implements(Bitmap.class)
public class Rgb565Bitmap extends ShadowLegacyBitmap {
	@Override
	@Implementation
	protected void copyPixelsToBuffer(Buffer dst) {
		if (getConfig() != Bitmap.Config.RGB_565) {
			super.copyPixelsToBuffer(dst);
			return;
		}
		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < getWidth(); x++) {
				int c = getPixel(x, y), v = (c >> 8 & 0xF800) | (c >> 5 & 0x7E0) | (c >> 3 & 0x1F);
				((ByteBuffer) dst).put((byte) v).put((byte) (v >> 8));
			}
		}
	}

	/** Nearest-neighbour scaling into 4-byte pixels, whatever the source's config. */
	@Implementation
	protected static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
		Bitmap scaled = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < dstHeight; y++) {
			for (int x = 0; x < dstWidth; x++) {
				scaled.setPixel(x, y, src.getPixel(x * src.getWidth() / dstWidth, y * src.getHeight() / dstHeight));
			}
		}
		return scaled;
	}
}
