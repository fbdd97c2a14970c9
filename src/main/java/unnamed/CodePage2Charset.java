package unnamed;

/**
 * Printer code page 2, PC850 (Multilingual): the platform's IBM850 table.
 */
final class CodePage2Charset extends CustomCharset {

	CodePage2Charset() {
		
		super("CodePage2", new String[] { "PC850" });
		decodeTable = platformTable("IBM850");
	}
}
