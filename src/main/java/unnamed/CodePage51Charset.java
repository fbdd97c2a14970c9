package unnamed;

/**
 * Printer code page 51, Windows 1257 (Baltic): the platform's windows-1257 table.
 */
final class CodePage51Charset extends CustomCharset {

	CodePage51Charset() {
		
		super("CodePage51", new String[] { "WPC1257" });
		decodeTable = platformTable("windows-1257");
	}
}
