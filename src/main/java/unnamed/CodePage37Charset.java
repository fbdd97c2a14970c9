package unnamed;

/**
 * Printer code page 37, PC864 (Arabic): the platform's IBM864 table. Its letters are the
 * presentation forms (U+FExx), so Arabic text has to be shaped into them first; byte 0x25 is
 * U+066A, the Arabic percent sign.
 */
final class CodePage37Charset extends CustomCharset {

	CodePage37Charset() {
		
		super("CodePage37", new String[] { "PC864" });
		decodeTable = platformTable("IBM864");
	}
}
