package unnamed;

/**
 * Printer code page 45, Windows 1250 (Latin 2, Czech): the platform's windows-1250 table.
 */
final class CodePage45Charset extends CustomCharset {

	CodePage45Charset() {
		
		super("CodePage45", new String[] { "WPC1250" });
		decodeTable = platformTable("windows-1250");
	}
}
