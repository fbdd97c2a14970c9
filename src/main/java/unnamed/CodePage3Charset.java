package unnamed;

/**
 * Printer code page 3, PC860 (Portuguese): the platform's IBM860 table.
 */
final class CodePage3Charset extends CustomCharset {

	CodePage3Charset() {
		
		super("CodePage3", new String[] { "PC860" });
		decodeTable = platformTable("IBM860");
	}
}
