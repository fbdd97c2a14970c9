package unnamed;

/**
 * Printer code page 24, Thai character code 16. Its exact layout is not at hand, so the Thai
 * letters, vowels, tone marks and digits take their TIS-620 places 0xA1 to 0xFB (the platform's
 * TIS-620 table); the page's own extra glyphs, such as box drawing at 0x80 to 0xA0, are left
 * unmapped.
 */
final class CodePage24Charset extends CustomCharset {

	CodePage24Charset() {
		
		super("CodePage24", new String[] { "Thai16" });
		decodeTable = platformTable("TIS-620");
	}
}
