package unnamed;

/**
 * Printer code page 41, PC1098 (Farsi): the platform's x-IBM1098 table. Its letters are the
 * presentation forms (U+FBxx, U+FExx), so Farsi text has to be shaped into them first.
 */
final class CodePage41Charset extends CustomCharset {

	CodePage41Charset() {
		
		super("CodePage41", new String[] { "PC1098" });
		decodeTable = platformTable("x-IBM1098");
	}
}
