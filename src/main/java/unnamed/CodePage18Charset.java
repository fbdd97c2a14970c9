package unnamed;

/**
 * Printer code page 18, PC852 (Latin 2): the platform's IBM852 table.
 */
final class CodePage18Charset extends CustomCharset {

	CodePage18Charset() {
		
		super("CodePage18", new String[] { "PC852" });
		decodeTable = platformTable("IBM852");
	}
}
