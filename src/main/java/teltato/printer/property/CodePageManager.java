/*
 * Turns text into printer bytes for a numbered code page, picks the printer command that selects a
 * code page, and names the code page behind an eight-character memory-switch pattern. getBytes and
 * getCodePageCommand are separate switches over their own numbering, so a number that selects a
 * charset in one need not select the matching command in the other. The name lookups depend on
 * MEMORY_SWITCH2 and MEMORY_SWITCH12 being index-aligned with the two name arrays. Every member is
 * static and the tables are only read here, so no call order is needed.
 */
package teltato.printer.property;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

import teltato.printer.TeltaTo;
import teltato.printer.charset.Cp437;
import teltato.printer.charset.Cp737;
import teltato.printer.charset.Cp775;
import teltato.printer.charset.Cp850;
import teltato.printer.charset.Cp851;
import teltato.printer.charset.Cp852;
import teltato.printer.charset.Cp853;
import teltato.printer.charset.Cp855;
import teltato.printer.charset.Cp857;
import teltato.printer.charset.Cp858;
import teltato.printer.charset.Cp860;
import teltato.printer.charset.Cp862;
import teltato.printer.charset.Cp863;
import teltato.printer.charset.Cp864;
import teltato.printer.charset.Cp865;
import teltato.printer.charset.Cp866;
import teltato.printer.charset.Farsi;
import teltato.printer.charset.Katakana;
import teltato.printer.charset.Thai11;
import teltato.printer.charset.Thai14;
import teltato.printer.charset.Thai16;
import teltato.printer.charset.Thai18;
import teltato.printer.charset.Thai42;
import teltato.printer.charset.Windows1250;
import teltato.printer.charset.Windows1251;
import teltato.printer.charset.Windows1252;
import teltato.printer.charset.Windows1253;
import teltato.printer.charset.Windows1254;
import teltato.printer.charset.Windows1255;
import teltato.printer.charset.Windows1256;
import teltato.printer.charset.Windows1257;
import teltato.printer.charset.Windows1258;
import teltato.printer.utility.Command;

public final class CodePageManager {
	private static final String TAG = CodePageManager.class.getSimpleName();
	/**
	 * Gates every debug log in getBytes; when false, no Log.d call runs.
	 */
	private static final boolean D = TeltaTo.D;
	
	/**
	 * Each row is eight ASCII '0'/'1' characters as memory switch 2 reports them, and row i
	 * belongs to SINGLE_BYTE_CODE_PAGE_NAME[i]. Rows 0 to 31 count up in binary over the first
	 * five characters (row 6 is 00110, the 1252 page). The last row is set apart by a '1' in the
	 * sixth character.
	 */
	private static final byte[][] MEMORY_SWITCH2 = {
			{'0', '0', '0', '0', '0', '0', '0', '0'},	// CODE_PAGE_437_USA
			{'0', '0', '0', '0', '1', '0', '0', '0'},	// CODE_PAGE_KATAKANA
			{'0', '0', '0', '1', '0', '0', '0', '0'},	// CODE_PAGE_850_MULTILINGUAL
			{'0', '0', '0', '1', '1', '0', '0', '0'},	// CODE_PAGE_860_PORTUGUESE
			{'0', '0', '1', '0', '0', '0', '0', '0'},	// CODE_PAGE_863_CCANADIAN_FRENCH
			{'0', '0', '1', '0', '1', '0', '0', '0'},	// CODE_PAGE_865_NORDIC
			{'0', '0', '1', '1', '0', '0', '0', '0'},	// CODE_PAGE_1252_LATIN1
			{'0', '0', '1', '1', '1', '0', '0', '0'},	// CODE_PAGE_866_CYRILLIC2
			{'0', '1', '0', '0', '0', '0', '0', '0'},	// CODE_PAGE_852_LATIN2
			{'0', '1', '0', '0', '1', '0', '0', '0'},	// CODE_PAGE_858_EURO
			{'0', '1', '0', '1', '0', '0', '0', '0'},	// CODE_PAGE_862_HEBREW_DOS_CODE
			{'0', '1', '0', '1', '1', '0', '0', '0'},	// CODE_PAGE_864_ARABIC
			{'0', '1', '1', '0', '0', '0', '0', '0'},	// CODE_PAGE_THAI42
			{'0', '1', '1', '0', '1', '0', '0', '0'},	// CODE_PAGE_1253_GREEK
			{'0', '1', '1', '1', '0', '0', '0', '0'},	// CODE_PAGE_1254_TURKISH
			{'0', '1', '1', '1', '1', '0', '0', '0'},	// CODE_PAGE_1257_BALTIC
			{'1', '0', '0', '0', '0', '0', '0', '0'},	// CODE_PAGE_FARSI
			{'1', '0', '0', '0', '1', '0', '0', '0'},	// CODE_PAGE_1251_CYRILLIC
			{'1', '0', '0', '1', '0', '0', '0', '0'},	// CODE_PAGE_737_GREEK
			{'1', '0', '0', '1', '1', '0', '0', '0'},	// CODE_PAGE_775_BALTIC
			{'1', '0', '1', '0', '0', '0', '0', '0'},	// CODE_PAGE_THAI14
			{'1', '0', '1', '0', '1', '0', '0', '0'},	// CODE_PAGE_HEBREW_OLD_CODE
			{'1', '0', '1', '1', '0', '0', '0', '0'},	// CODE_PAGE_1255_HEBREW_NEW_CODE
			{'1', '0', '1', '1', '1', '0', '0', '0'},	// CODE_PAGE_THAI11
			{'1', '1', '0', '0', '0', '0', '0', '0'},	// CODE_PAGE_THAI18
			{'1', '1', '0', '0', '1', '0', '0', '0'},	// CODE_PAGE_855_CYRILLIC
			{'1', '1', '0', '1', '0', '0', '0', '0'},	// CODE_PAGE_857_TURKISH
			{'1', '1', '0', '1', '1', '0', '0', '0'},	// CODE_PAGE_928_GREEK
			{'1', '1', '1', '0', '0', '0', '0', '0'},	// CODE_PAGE_THAI16
			{'1', '1', '1', '0', '1', '0', '0', '0'},	// CODE_PAGE_1256_ARB
			{'1', '1', '1', '1', '0', '0', '0', '0'},	// CODE_PAGE_1258_VIETNAM
			{'1', '1', '1', '1', '1', '0', '0', '0'},	// CODE_PAGE_KHMER_CAMBODIA
			{'0', '0', '1', '0', '0', '1', '0', '0'},	// CODE_PAGE_1250_CZECH
	};
	
	/**
	 * Patterns for memory switch 12, aligned with DOUBLE_BYTE_CODE_PAGE_NAME, and only the last
	 * two characters vary. The BIG5 and GB2312 rows are equal, so a lookup for that pattern stops
	 * at the BIG5 row.
	 */
	private static final byte[][] MEMORY_SWITCH12 = {
			{'0', '0', '0', '0', '0', '0', '0', '1'},	// KS5601
			{'0', '0', '0', '0', '0', '0', '1', '0'},	// BIG5
			{'0', '0', '0', '0', '0', '0', '1', '0'},	// GB2312
			{'0', '0', '0', '0', '0', '0', '1', '1'},	// SHIFT-JIS
	};
	
	/**
	 * Display names indexed like the MEMORY_SWITCH2 rows; the number after "Page" is the printer's
	 * page number, not the array index (index 6 is page 16).
	 */
	private static final String[] SINGLE_BYTE_CODE_PAGE_NAME = {			
			"Page 0 437(USA, standard Europe)",
			"Page 1 Katakana",
			"Page 2 850 (Multilingual)",
			"Page 3 860 (Portuguese)",
			"Page 4 863 (Canadian-French)",
			"Page 5 865 (Nordic)",
			"Page 16 1252 (Latin I)",
			"Page 17 866 (Cyrillic #2)",
			"Page 18 852 (Latin 2)",
			"Page 19 858 (Euro)",
			"Page 21 862 (Hebrew DOS code)",
			"Page 22 864 (Arabic)",
			"Page 23 Thai42",
			"Page 24 1253 (Greek)",
			"Page 25 1254 (Turkish)",
			"Page 26 1257 (Baltic)",
			"Page 27 Farsi",
			"Page 28 1251 (Cyrillic)",
			"Page 29 737 (Greek)",
			"Page 30 775 (Baltic)",
			"Page 31 Thai14",
			"Page 32 Hebrew Old code",
			"Page 33 1255 (Hebrew Newcode)",
			"Page 34 Thai11",
			"Page 35 Thai18",
			"Page 36 855 (Cyrillic)",
			"Page 37 857 (Turkish)",
			"Page 38 928 (Greek)",
			"Page 39 Thai16",
			"Page 40 1256 (ARB)",
			"Page 41 1258 (Vietnam)",
			"Page 42 Khmer (Cambodia)",
			"Page 47 1250 (Czech)"
	};
	
	/**
	 * Names indexed like the MEMORY_SWITCH12 rows.
	 */
	private static String[] DOUBLE_BYTE_CODE_PAGE_NAME = {
		"KS5601",
		"BIG5",
		"GB2312",
		"SHIFT-JIS",
	};
	
	/**
	 * Encodes text with a charset chosen by codePage. Each listed number uses a charset class from
	 * the charset package, built fresh on each call; any other number falls through to an encoding
	 * picked from the device's default locale. Example: 16 encodes with Windows1252, while 99 on a
	 * Korean-locale device encodes as EUC_KR. text must not be null, since every branch calls
	 * text.getBytes.
	 */
	public static byte[] getBytes(String text, int codePage) {
		byte[] returnBytes;
		
		switch (codePage) {
		case 0:
			returnBytes = text.getBytes(new Cp437());
			break;
		case 1:
			returnBytes = text.getBytes(new Katakana());
			break;
		case 2:
			returnBytes = text.getBytes(new Cp850());
			break;
		case 3:
			returnBytes = text.getBytes(new Cp860());
			break;
		case 4:
			returnBytes = text.getBytes(new Cp863());
			break;
		case 5:
			returnBytes = text.getBytes(new Cp865());
			break;
		case 11:
			returnBytes = text.getBytes(new Cp851());
			break;
		case 12:
			returnBytes = text.getBytes(new Cp853());
			break;
		case 13:
			returnBytes = text.getBytes(new Cp857());
			break;
		case 14:
			returnBytes = text.getBytes(new Cp737());
			break;
			
		// The Windows code pages sit at 45 to 52, apart from 1252, which is case 16.
		case 45:
			returnBytes = text.getBytes(new Windows1250());
			break;
		case 46:
			returnBytes = text.getBytes(new Windows1251());
			break;
		case 16:
			returnBytes = text.getBytes(new Windows1252());
			break;
		case 47:
			returnBytes = text.getBytes(new Windows1253());
			break;
		case 48:
			returnBytes = text.getBytes(new Windows1254());
			break;
		case 49:
			returnBytes = text.getBytes(new Windows1255());
			break;
		case 50:
			returnBytes = text.getBytes(new Windows1256());
			break;
		case 51:
			returnBytes = text.getBytes(new Windows1257());
			break;
		case 52:
			returnBytes = text.getBytes(new Windows1258());
			break;
		case 33:
			returnBytes = text.getBytes(new Cp775());
			break;
		case 34:
			returnBytes = text.getBytes(new Cp855());
			break;
		case 17:
			returnBytes = text.getBytes(new Cp866());
			break;
		case 18:
			returnBytes = text.getBytes(new Cp852());
			break;
		case 19:
			returnBytes = text.getBytes(new Cp858());
			break;
		case 36:
			returnBytes = text.getBytes(new Cp862());
			break;
		case 37:
			returnBytes = text.getBytes(new Cp864());
			break;
		case 20:
			returnBytes = text.getBytes(new Thai42());
			break;
		case 21:
			returnBytes = text.getBytes(new Thai11());
			break;
		case 23:
			returnBytes = text.getBytes(new Thai14());
			break;
		case 24:
			returnBytes = text.getBytes(new Thai16());
			break;
		case 26:
			returnBytes = text.getBytes(new Thai18());
			break;
		case 41:
			returnBytes = text.getBytes(new Farsi());
			break;
			
		// Numbers with no case above end here, including 124 to 127, which getCodePageCommand
		// treats as double-byte pages. The language picks the encoding: ko gives EUC_KR, ja
		// SHIFT_JIS, zh EUC_CN or BIG5 by country, hi UTF-16BE, and anything else the platform
		// default charset.
		default :
			/* Getting default locale */
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			String country = locale.getCountry();
			if(D) {
				Log.d(TAG, "Default Locale: " + locale + ", Language: " + language + ", Country: " + country);
			}
			
			/* Getting encoding for language */
			try {
				if(language.equals(new Locale("ko").getLanguage())) {
					returnBytes = text.getBytes("EUC_KR");
					if(D) {
						Log.d(TAG, "EUC_KR: " + new String(returnBytes, "EUC_KR"));
					}
				}
				else if(language.equals(new Locale("ja").getLanguage())) {
					returnBytes = text.getBytes("SHIFT_JIS");
					if(D) {
						Log.d(TAG, "SHIFT_JIS: " + new String(returnBytes, "SHIFT_JIS"));
					}
				}
				else if(language.equals(new Locale("zh").getLanguage())) {
					// Only country CN selects EUC_CN; any other country under zh, or none, gets
					// BIG5.
					if(country.equals("CN")) {
						returnBytes = text.getBytes("EUC_CN");
						if(D) {
							Log.d(TAG, "EUC_CN: " + new String(returnBytes, "EUC_CN"));
						}
					}
					else {
						returnBytes = text.getBytes("BIG5");
						if(D) {
							Log.d(TAG, "BIG5: " + new String(returnBytes, "BIG5"));
						}
					}
				}
				else if(language.equals(new Locale("hi").getLanguage())) {
					// UTF-16BE writes two bytes per BMP character with no byte-order mark, so
					// "abc" becomes six bytes.
					returnBytes = text.getBytes("UTF-16BE");
					if(D) {
						Log.d(TAG, "UTF-16BE: " + new String(returnBytes, "UTF-16BE"));
					}
				}
				else {
					returnBytes = text.getBytes();
				}
			} catch (UnsupportedEncodingException e) {
				// An encoding name the runtime lacks falls back to the default charset, so the
				// method still returns bytes; the stack trace is the only sign of it.
				e.printStackTrace();
				returnBytes = text.getBytes();
			}
			break;
		}
		
		// The logged char and byte counts show the encoding at work: three characters in UTF-16BE
		// report 6 bytes.
		if(D && text != null) {
			Log.d(TAG, "Text length: " + text.length() + ", Bytes Length: " + returnBytes.length);
		}
		
		return returnBytes;
	}
	
	/**
	 * Maps codePage to the Command constant that selects that page on the printer. With
	 * doubleByteFont set, only 124 to 127 are known: 124 gives KS5601, 125 and 126 share
	 * BIG5_GB2312, and 127 gives SHIFT_JIS. Any unlisted number returns null, so callers must
	 * check the result before sending it.
	 */
	public static byte[] getCodePageCommand(int codePage, boolean doubleByteFont) {
		byte[] command;
		
		if(doubleByteFont) {
			switch (codePage) {
			case 124:
				command = Command.KS5601;
				break;
			case 125:
			case 126:
				command = Command.BIG5_GB2312;
				break;
			case 127:
				command = Command.SHIFT_JIS;
				break;
			default:
				command = null;
				break;
			}
		}
		else {
			// Single-byte cases follow the page numbers in SINGLE_BYTE_CODE_PAGE_NAME, so 16
			// yields the 1252 command and 47 the 1250 one. Page 32 has no case here and yields
			// null.
			switch (codePage) {
			case 0:
				command = Command.CODE_PAGE_437_USA;
				break;
			case 1:
				command = Command.CODE_PAGE_KATAKANA;
				break;
			case 2:
				command = Command.CODE_PAGE_850_MULTILINGUAL;
				break;
			case 3:
				command = Command.CODE_PAGE_860_PORTUGUESE;
				break;
			case 4:
				command = Command.CODE_PAGE_863_CCANADIAN_FRENCH;
				break;
			case 5:
				command = Command.CODE_PAGE_865_NORDIC;
				break;
			case 16:
				command = Command.CODE_PAGE_1252_LATIN1;
				break;
			case 17:
				command = Command.CODE_PAGE_866_CYRILLIC2;
				break;
			case 18:
				command = Command.CODE_PAGE_852_LATIN2;
				break;
			case 19:
				command = Command.CODE_PAGE_858_EURO;
				break;
			case 23:
				command = Command.CODE_PAGE_THAI42;
				break;
			case 21:
				command = Command.CODE_PAGE_862_HEBREW_DOS_CODE;
				break;
			case 22:
				command = Command.CODE_PAGE_864_ARABIC;
				break;
			case 24:
				command = Command.CODE_PAGE_1253_GREEK;
				break;
			case 25:
				command = Command.CODE_PAGE_1254_TURKISH;
				break;
			case 26:
				command = Command.CODE_PAGE_1257_BALTIC;
				break;
			case 27:
				command = Command.CODE_PAGE_FARSI;
				break;
			case 28:
				command = Command.CODE_PAGE_1251_CYRILLIC;
				break;
			case 29:
				command = Command.CODE_PAGE_737_GREEK;
				break;
			case 30:
				command = Command.CODE_PAGE_775_BALTIC;
				break;
			case 31:
				command = Command.CODE_PAGE_THAI14;
				break;
			case 33:
				command = Command.CODE_PAGE_1255_HEBREW_NEW_CODE;
				break;
			case 34:
				command = Command.CODE_PAGE_THAI11;
				break;
			case 35:
				command = Command.CODE_PAGE_THAI18;
				break;
			case 36:
				command = Command.CODE_PAGE_855_CYRILLIC;
				break;
			case 37:
				command = Command.CODE_PAGE_857_TURKISH;
				break;
			case 38:
				command = Command.CODE_PAGE_928_GREEK;
				break;
			case 39:
				command = Command.CODE_PAGE_THAI16;
				break;
			case 40:
				command = Command.CODE_PAGE_1256_ARB;
				break;
			case 41:
				command = Command.CODE_PAGE_1258_VIETNAM;
				break;
			case 42:
				command = Command.CODE_PAGE_KHMER_CAMBODIA;
				break;
			case 47:
				command = Command.CODE_PAGE_1250_CZECH;
				break;
			default:
				command = null;
				break;
			}
		}
		
		return command;
	}
	
	/**
	 * Finds the MEMORY_SWITCH2 row equal to codePageMemory and returns the name at the same index.
	 * Arrays.equals needs the same length and content, so null, or input that is not exactly eight
	 * matching bytes, returns null. Example: {'0','0','1','1','0','0','0','0'} is row 6, giving
	 * "Page 16 1252 (Latin I)".
	 */
	public static String getSingleByteCodePageName(byte[] codePageMemory) {
		for(int nPos = 0; nPos < MEMORY_SWITCH2.length; nPos++) {
			if(Arrays.equals(codePageMemory, MEMORY_SWITCH2[nPos])) {
				return SINGLE_BYTE_CODE_PAGE_NAME[nPos];
			}
		}
		
		return null;
	}
	
	/**
	 * Same lookup over MEMORY_SWITCH12. The BIG5 row comes first, so
	 * {'0','0','0','0','0','0','1','0'} returns "BIG5", never "GB2312".
	 */
	public static String getDoubleByteCodePageName(byte[] codePageMemory) {
		for(int i = 0; i < MEMORY_SWITCH12.length; i++) {
			if(Arrays.equals(codePageMemory, MEMORY_SWITCH12[i])) {
				return DOUBLE_BYTE_CODE_PAGE_NAME[i];
			}
		}
		
		return null;
	}
}
