package unnamed;

/**
 * Printer code page 48, Windows 1254 (Turkish): the platform's windows-1254 table.
 */
final class CodePage48Charset extends CustomCharset {

	CodePage48Charset() {
		
		super("CodePage48", new String[] { "WPC1254" });
		decodeTable = platformTable("windows-1254");
	}
}
