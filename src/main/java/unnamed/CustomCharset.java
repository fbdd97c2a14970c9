package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Single-byte charset where decodeTable maps each byte value 0 to 255 to a char; subclasses fill
 * the table.
 */
abstract class CustomCharset extends Charset {

	CustomCharset(String canonicalName, String[] aliases) {
		super(canonicalName, aliases);
	}

	protected char[] decodeTable;

	@Override
	public boolean 
	contains(Charset charset) {
		
		// Contains only SubsetCharset instances and charsets of exactly the same concrete class.
		if(charset instanceof SubsetCharset ||
			charset.getClass() == CustomCharset.this.getClass()) {
			
			return true;
		}
		
		return false;
	}

	final char[] getDecodeTable() { return decodeTable; }

	@Override
	public CharsetDecoder newDecoder() {
		
        return new CustomCharsetDecoder(CustomCharset.this);
	}

	@Override
	public CharsetEncoder newEncoder() {
		
        return new CustomCharsetEncoder(CustomCharset.this);
	}
}
