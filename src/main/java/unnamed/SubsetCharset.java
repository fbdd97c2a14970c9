package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * US-ASCII, the part every printer code page shares, so every CustomCharset contains it. Bytes
 * and chars above 127 are refused by AsciiDecoder and AsciiEncoder.
 */
final class SubsetCharset extends Charset {

	SubsetCharset() {
		super("ASCII-Subset", new String[0]);
	}

	@Override
	public boolean contains(Charset charset) {
		return charset instanceof SubsetCharset;
	}

	@Override
	public CharsetDecoder newDecoder() {
		return new AsciiDecoder(SubsetCharset.this);
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new AsciiEncoder(SubsetCharset.this);
	}
}
