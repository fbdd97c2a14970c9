package unnamed;

/**
 * Printer code page 14, PC737 (Greek): the platform's x-IBM737 table.
 */
final class CodePage14Charset extends CustomCharset {

	CodePage14Charset() {
		
		super("CodePage14", new String[] { "PC737" });
		decodeTable = platformTable("x-IBM737");
	}
}
