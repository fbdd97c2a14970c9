package unnamed;

/**
 * Printer code page 19, PC858 (Euro): the platform's IBM00858 table.
 */
final class CodePage19Charset extends CustomCharset {

	CodePage19Charset() {
		
		super("CodePage19", new String[] { "PC858" });
		decodeTable = platformTable("IBM00858");
	}
}
