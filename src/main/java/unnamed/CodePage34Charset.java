package unnamed;

/**
 * Printer code page 34, PC855 (Cyrillic): the platform's IBM855 table.
 */
final class CodePage34Charset extends CustomCharset {

	CodePage34Charset() {
		
		super("CodePage34", new String[] { "PC855" });
		decodeTable = platformTable("IBM855");
	}
}
