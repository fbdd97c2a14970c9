package unnamed;

/**
 * Printer code page 23, Thai character code 14. Its exact layout is not at hand, so the Thai
 * letters, vowels, tone marks and digits take their TIS-620 places 0xA1 to 0xFB (the platform's
 * TIS-620 table); the page's own extra glyphs, such as box drawing at 0x80 to 0xA0, are left
 * unmapped.
 */
final class CodePage23Charset extends CustomCharset {

	CodePage23Charset() {
		
		super("CodePage23", new String[] { "Thai14" });
		decodeTable = platformTable("TIS-620");
	}
}
