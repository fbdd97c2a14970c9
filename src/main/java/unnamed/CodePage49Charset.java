package unnamed;

/**
 * Printer code page 49, Windows 1255 (Hebrew): the platform's windows-1255 table.
 */
final class CodePage49Charset extends CustomCharset {

	CodePage49Charset() {
		
		super("CodePage49", new String[] { "WPC1255" });
		decodeTable = platformTable("windows-1255");
	}
}
