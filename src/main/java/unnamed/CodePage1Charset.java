package unnamed;

/**
 * Printer code page 1, Katakana: ASCII below 0x80 and the JIS X 0201 half-width katakana
 * (U+FF61 to U+FF9F) at 0xA1 to 0xDF. The page's other glyphs are left unmapped.
 */
final class CodePage1Charset extends CustomCharset {

	CodePage1Charset() {
		
		super("CodePage1", new String[] { "Katakana" });
		decodeTable = new char[256];
		
		for(int i = 0; i < 256; i++) {
			
			if(i < 0x80) {
				
				decodeTable[i] = (char) i;
			}
			else if(i >= 0xA1  &&  i <= 0xDF) {
				
				decodeTable[i] = (char) (0xFF61 + i - 0xA1);
			}
			else {
				
				decodeTable[i] = '\uFFFD';
			}
		}
	}
}
