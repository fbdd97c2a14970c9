package unnamed;

/**
 * Printer code page 47, Windows 1253 (Greek): the platform's windows-1253 table.
 */
final class CodePage47Charset extends CustomCharset {

	CodePage47Charset() {
		
		super("CodePage47", new String[] { "WPC1253" });
		decodeTable = platformTable("windows-1253");
	}
}
