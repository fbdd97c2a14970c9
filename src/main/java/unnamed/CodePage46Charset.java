package unnamed;

/**
 * Printer code page 46, Windows 1251 (Cyrillic): the platform's windows-1251 table.
 */
final class CodePage46Charset extends CustomCharset {

	CodePage46Charset() {
		
		super("CodePage46", new String[] { "WPC1251" });
		decodeTable = platformTable("windows-1251");
	}
}
