package unnamed;

/**
 * Printer code page 52, Windows 1258 (Vietnamese): the platform's windows-1258 table. Tone marks
 * are combining chars here, so a letter with a tone mark has to come decomposed (NFD) unless the
 * page has it precomposed.
 */
final class CodePage52Charset extends CustomCharset {

	CodePage52Charset() {
		
		super("CodePage52", new String[] { "WPC1258" });
		decodeTable = platformTable("windows-1258");
	}
}
