package unnamed;

/**
 * Printer code page 50, Windows 1256 (Arabic): the platform's windows-1256 table.
 */
final class CodePage50Charset extends CustomCharset {

	CodePage50Charset() {
		
		super("CodePage50", new String[] { "WPC1256" });
		decodeTable = platformTable("windows-1256");
	}
}
