package unnamed;

/**
 * Printer code page 4, PC863 (Canadian-French): the platform's IBM863 table.
 */
final class CodePage4Charset extends CustomCharset {

	CodePage4Charset() {
		
		super("CodePage4", new String[] { "PC863" });
		decodeTable = platformTable("IBM863");
	}
}
