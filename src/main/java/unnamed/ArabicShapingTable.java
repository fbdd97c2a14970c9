package unnamed;

/**
 * Arabic letters with their presentation forms (Unicode Arabic Presentation Forms-B). Each row is
 * base letter, isolated, final, initial, medial; 0 where the letter has no such form. Row 0 is
 * hamza, which joins on neither side, so the shaping code can read row 0 as "no joining letter".
 * Rows past the letters are zero. Lam-alef ligatures (U+FEF5 to U+FEFC) are chosen by the shaping
 * code itself.
 * 阿拉伯字形表
 */
public final class ArabicShapingTable {

	public final char[][] table = new char[256][5];

	private static final char[][] letters = {
		{ '\u0621', '\uFE80', 0, 0, 0 },                      // hamza
		{ '\u0622', '\uFE81', '\uFE82', 0, 0 },               // alef with madda above
		{ '\u0623', '\uFE83', '\uFE84', 0, 0 },               // alef with hamza above
		{ '\u0624', '\uFE85', '\uFE86', 0, 0 },               // waw with hamza above
		{ '\u0625', '\uFE87', '\uFE88', 0, 0 },               // alef with hamza below
		{ '\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C' }, // yeh with hamza above
		{ '\u0627', '\uFE8D', '\uFE8E', 0, 0 },               // alef
		{ '\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92' }, // beh
		{ '\u0629', '\uFE93', '\uFE94', 0, 0 },               // teh marbuta
		{ '\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98' }, // teh
		{ '\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C' }, // theh
		{ '\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0' }, // jeem
		{ '\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4' }, // hah
		{ '\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8' }, // khah
		{ '\u062F', '\uFEA9', '\uFEAA', 0, 0 },               // dal
		{ '\u0630', '\uFEAB', '\uFEAC', 0, 0 },               // thal
		{ '\u0631', '\uFEAD', '\uFEAE', 0, 0 },               // reh
		{ '\u0632', '\uFEAF', '\uFEB0', 0, 0 },               // zain
		{ '\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4' }, // seen
		{ '\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8' }, // sheen
		{ '\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC' }, // sad
		{ '\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0' }, // dad
		{ '\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4' }, // tah
		{ '\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8' }, // zah
		{ '\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC' }, // ain
		{ '\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0' }, // ghain
		{ '\u0640', '\u0640', '\u0640', '\u0640', '\u0640' }, // tatweel, joins both sides as is
		{ '\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4' }, // feh
		{ '\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8' }, // qaf
		{ '\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC' }, // kaf
		{ '\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0' }, // lam
		{ '\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4' }, // meem
		{ '\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8' }, // noon
		{ '\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC' }, // heh
		{ '\u0648', '\uFEED', '\uFEEE', 0, 0 },               // waw
		{ '\u0649', '\uFEEF', '\uFEF0', 0, 0 },               // alef maksura
		{ '\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4' }, // yeh
	};

	public ArabicShapingTable() {
		for (int i = 0; i < letters.length; i++) {
			System.arraycopy(letters[i], 0, table[i], 0, 5);
		}
	}
}
