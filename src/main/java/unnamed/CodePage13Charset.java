package unnamed;

/**
 * Printer code page 13, PC857 (Turkish): the platform's IBM857 table.
 */
final class CodePage13Charset extends CustomCharset {

	CodePage13Charset() {
		
		super("CodePage13", new String[] { "PC857" });
		decodeTable = platformTable("IBM857");
	}
}
