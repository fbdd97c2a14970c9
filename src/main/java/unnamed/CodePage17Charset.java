package unnamed;

/**
 * Printer code page 17, PC866 (Cyrillic #2): the platform's IBM866 table.
 */
final class CodePage17Charset extends CustomCharset {

	CodePage17Charset() {
		
		super("CodePage17", new String[] { "PC866" });
		decodeTable = platformTable("IBM866");
	}
}
