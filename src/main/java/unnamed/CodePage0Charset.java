package unnamed;

/**
 * Printer code page 0, PC437 (USA, standard Europe): the platform's IBM437 table.
 */
final class CodePage0Charset extends CustomCharset {

	CodePage0Charset() {
		
		super("CodePage0", new String[] { "PC437" });
		decodeTable = platformTable("IBM437");
	}
}
