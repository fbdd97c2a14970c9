package unnamed;

/**
 * Printer code page 36, PC862 (Hebrew DOS code): the platform's IBM862 table.
 */
final class CodePage36Charset extends CustomCharset {

	CodePage36Charset() {
		
		super("CodePage36", new String[] { "PC862" });
		decodeTable = platformTable("IBM862");
	}
}
