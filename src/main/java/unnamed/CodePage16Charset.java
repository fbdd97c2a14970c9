package unnamed;

/**
 * Printer code page 16, Windows 1252 (Latin I): the platform's windows-1252 table.
 */
final class CodePage16Charset extends CustomCharset {

	CodePage16Charset() {
		
		super("CodePage16", new String[] { "WPC1252" });
		decodeTable = platformTable("windows-1252");
	}
}
