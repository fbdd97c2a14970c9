package unnamed;

/**
 * Printer code page 5, PC865 (Nordic): the platform's IBM865 table.
 */
final class CodePage5Charset extends CustomCharset {

	CodePage5Charset() {
		
		super("CodePage5", new String[] { "PC865" });
		decodeTable = platformTable("IBM865");
	}
}
