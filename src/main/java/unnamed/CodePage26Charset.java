package unnamed;

/**
 * Printer code page 26, Thai character code 18. Its exact layout is not at hand, so the Thai
 * letters, vowels, tone marks and digits take their TIS-620 places 0xA1 to 0xFB (the platform's
 * TIS-620 table); the page's own extra glyphs, such as box drawing at 0x80 to 0xA0, are left
 * unmapped.
 */
final class CodePage26Charset extends CustomCharset {

	CodePage26Charset() {
		
		super("CodePage26", new String[] { "Thai18" });
		decodeTable = platformTable("TIS-620");
	}
}
