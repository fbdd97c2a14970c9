package unnamed;

/**
 * Printer code page 33, PC775 (Baltic): the platform's IBM775 table.
 */
final class CodePage33Charset extends CustomCharset {

	CodePage33Charset() {
		
		super("CodePage33", new String[] { "PC775" });
		decodeTable = platformTable("IBM775");
	}
}
