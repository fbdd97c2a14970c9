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

	/**
	 * The table of a charset the platform has: bytes 0 to 255 decoded with it, where a byte it
	 * cannot map comes out as U+FFFD, which marks it unmapped here too.
	 */
	static char[] platformTable(String charsetName) {
		
		byte[] bytes = new byte[256];
		
		for(int i = 0; i < 256; i++) {
			
			bytes[i] = (byte) i;
		}
		
		return new String(bytes, Charset.forName(charsetName)).toCharArray();
	}

	/**
	 * Bytes 0 to 127 decode as ASCII and bytes 128 to 255 as the 128 chars of upper, in order.
	 */
	static char[] asciiTable(String upper) {
		
		char[] table = new char[256];
		
		for(int i = 0; i < 128; i++) {
			
			table[i] = (char) i;
			table[i + 128] = upper.charAt(i);
		}
		
		return table;
	}

	@Override
	public CharsetDecoder newDecoder() {
		
        return new CustomCharsetDecoder(CustomCharset.this);
	}

	@Override
	public CharsetEncoder newEncoder() {
		
        return new CustomCharsetEncoder(CustomCharset.this);
	}
}
