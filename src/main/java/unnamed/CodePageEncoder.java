/*
 * Converts text to printer bytes for a numeric code page by encoding it with a matching Charset
 * instance. When the number has no case, it picks an encoding from the default locale instead. It
 * also hands out font data arrays held in CommandCodes. It maps an eight-byte code page pattern to
 * a readable name through two parallel tables. Apart from the flag that gates logging, every
 * member is static and keeps no state.
 */
package unnamed;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public final class CodePageEncoder {
	private final static String logTag = "acc";
	/**
	 * Copied from Printer.ready when the class loads, and controls only the debug logs.
	 */
	private final static boolean debugEnabled;
	static { debugEnabled = Printer.ready; }

	/**
	 * Each row is eight ASCII '0'/'1' bytes, and row i pairs with entry i of codePageNames by
	 * position. The trailing numbers here are row indexes, so row 6 maps to the 'Page 16 1252
	 * (Latin I)' name.
	 */
	private final static byte[][] codePageBits = {
		{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30}, // 0
		{0x30, 0x30, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30}, // 1
		{0x30, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30}, // 2
		{0x30, 0x30, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30}, // 3
		{0x30, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30}, // 4
		{0x30, 0x30, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30}, // 5
		{0x30, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30}, // 6
		{0x30, 0x30, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30}, // 7
		{0x30, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30}, // 8
		{0x30, 0x31, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30}, // 9
		{0x30, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30}, // 10
		{0x30, 0x31, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30}, // 11
		{0x30, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30}, // 12
		{0x30, 0x31, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30}, // 13
		{0x30, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30}, // 14
		{0x30, 0x31, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30}, // 15
		{0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30}, // 16
		{0x31, 0x30, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30}, // 17
		{0x31, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30}, // 18
		{0x31, 0x30, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30}, // 19
		{0x31, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30}, // 20
		{0x31, 0x30, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30}, // 21
		{0x31, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30}, // 22
		{0x31, 0x30, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30}, // 23
		{0x31, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30}, // 24
		{0x31, 0x31, 0x30, 0x30, 0x31, 0x30, 0x30, 0x30}, // 25
		{0x31, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30}, // 26
		{0x31, 0x31, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30}, // 27
		{0x31, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30}, // 28
		{0x31, 0x31, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30}, // 29
		{0x31, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30}, // 30
		{0x31, 0x31, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30}, // 31
		{0x30, 0x30, 0x31, 0x30, 0x30, 0x31, 0x30, 0x30}, // 32
	};
	
	static {
		byte[][] characterSetBits = {
			{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31}, // KS5601
			{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30}, // BIG5
			{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30}, // GB2312
			{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x31}, // SHIFT-JIS
		};
	}
	
	/**
	 * Holds 33 names, one per row of codePageBits. Both tables must keep the same length and
	 * order, because the lookup relies on position alone.
	 */
	private final static String[] codePageNames = {
		"Page 0 437(USA, standard Europe)",	// 0
		"Page 1 Katakana",					// 1
		"Page 2 850 (Multilingual)",		// 2
		"Page 3 860 (Portuguese)",			// 3
		"Page 4 863 (Canadian-French)",		// 4
		"Page 5 865 (Nordic)",				// 5

		"Page 16 1252 (Latin I)",			// 16
		"Page 17 866 (Cyrillic #2)",		// 17
		"Page 18 852 (Latin 2)",			// 18
		"Page 19 858 (Euro)",				// 19
		"Page 21 862 (Hebrew DOS code)",	// 21
		"Page 22 864 (Arabic)",				// 22
		"Page 23 Thai42",					// 23
		"Page 24 1253 (Greek)",				// 24
		"Page 25 1254 (Turkish)",			// 25
		"Page 26 1257 (Baltic)",			// 26

		"Page 27 Farsi",					// 27
		"Page 28 1251 (Cyrillic)",			// 28
		"Page 29 737 (Greek)",				// 29
		"Page 30 775 (Baltic)",				// 30
		"Page 31 Thai14",					// 31

		"Page 32 Hebrew Old code",			// 32
		"Page 33 1255 (Hebrew Newcode)",	// 33
		"Page 34 Thai11",					// 34
		"Page 35 Thai18",					// 35
		"Page 36 855 (Cyrillic)",			// 36
		"Page 37 857 (Turkish)",			// 37
		"Page 38 928 (Greek)",				// 38
		"Page 39 Thai16",					// 39
		"Page 40 1256 (ARB)",				// 40
		"Page 41 1258 (Vietnam)",			// 41
		"Page 42 Khmer (Cambodia)", 		// 42
		
		"Page 47 1250 (Czech)",				// 47
	};
	
	static {
		String[] characterSetNames = {
			"KS5601",	// 0
			"BIG5",		// 1
			"GB2312",	// 2
			"SHIFT-JIS"	// 3
		};
	}
	
	/**
	 * cp selects a charset by number, and numbers with no case here, such as 6 to 10, 15, 22 or
	 * 25, fall to the locale-based default. Each call creates a new Charset object for the chosen
	 * page.
	 */
	public static byte[] encode(String text, int cp) {
		byte[] etext;
		
		switch(cp) {
		case 0:  etext = text.getBytes(new CodePage0Charset());  break;
		case 1:  etext = text.getBytes(new CodePage1Charset()); break;
		case 2:  etext = text.getBytes(new CodePage2Charset());  break;

		case 3:  etext = text.getBytes(new CodePage3Charset()); break;
		case 4:  etext = text.getBytes(new CodePage4Charset()); break;
		case 5:  etext = text.getBytes(new CodePage5Charset()); break;

		case 11: etext = text.getBytes(new CodePage11Charset());  break;
		case 12: etext = text.getBytes(new CodePage12Charset()); break;
		case 13: etext = text.getBytes(new CodePage13Charset()); break;
		case 14: etext = text.getBytes(new CodePage14Charset());  break;

		case 16: etext = text.getBytes(new CodePage16Charset()); break;
		case 17: etext = text.getBytes(new CodePage17Charset()); break;
		case 18: etext = text.getBytes(new CodePage18Charset()); break;
		case 19: etext = text.getBytes(new CodePage19Charset()); break;
		case 20: etext = text.getBytes(new CodePage20Charset()); break;
		case 21: etext = text.getBytes(new CodePage21Charset()); break;
		case 23: etext = text.getBytes(new CodePage23Charset()); break;
		case 24: etext = text.getBytes(new CodePage24Charset()); break;
		case 26: etext = text.getBytes(new CodePage26Charset()); break;
		
		case 33: etext = text.getBytes(new CodePage33Charset());  break;
		case 34: etext = text.getBytes(new CodePage34Charset());  break;
		case 36: etext = text.getBytes(new CodePage36Charset());  break;
		case 37: etext = text.getBytes(new CodePage37Charset());  break;
		case 41: etext = text.getBytes(new CodePage41Charset());  break;
		
		case 45: etext = text.getBytes(new CodePage45Charset());  break;
		case 46: etext = text.getBytes(new CodePage46Charset());  break;
		case 47: etext = text.getBytes(new CodePage47Charset());  break;
		case 48: etext = text.getBytes(new CodePage48Charset());  break;
		case 49: etext = text.getBytes(new CodePage49Charset());  break;
		case 50: etext = text.getBytes(new CodePage50Charset());  break;
		case 51: etext = text.getBytes(new CodePage51Charset());  break;
		case 52: etext = text.getBytes(new CodePage52Charset());  break;
		
		default: {
			// no code page selected: choose an encoding from the default locale
			Locale locale = Locale.getDefault();
			// Each language is compared with the code Locale produces for the same tag, so both
			// sides of the comparison use the same form.
			String language = locale.getLanguage();
			String country = locale.getCountry();
			
			if(debugEnabled) {
				Log.d(logTag, "Default Locale: " + locale + ", Language: " + language + ", Country: " + country);
			}
			try {
				if(language.equals((new Locale("ko")).getLanguage())) {
					etext = text.getBytes("EUC_KR");
					if(debugEnabled) {
						// Decodes the bytes again so the log shows whether the text survives the
						// round trip.
						Log.d(logTag, "EUC_KR: " + new String(etext, "EUC_KR"));
					}
				} else if(language.equals((new Locale("ja")).getLanguage())) {
					etext = text.getBytes("SHIFT_JIS");
					if(debugEnabled) {
						Log.d(logTag, "SHIFT_JIS: " + new String(etext, "SHIFT_JIS"));
					}
				} else if(language.equals((new Locale("zh")).getLanguage())) {
					// Chinese with country CN gets EUC_CN, and any other country, including an
					// empty one, gets BIG5.
					if(country.equals("CN")) {
						etext = text.getBytes("EUC_CN");
						if(debugEnabled) {
							Log.d(logTag, "EUC_CN: " + new String(etext, "EUC_CN"));
						}
					} else {
						etext = text.getBytes("BIG5");
						if(debugEnabled) {
							Log.d(logTag, "BIG5: " + new String(etext, "BIG5"));
						}
					}
				} else if(language.equals((new Locale("hi")).getLanguage())) {
					// Hindi text is sent as two-byte big-endian UTF-16, without a byte order mark.
					etext = text.getBytes("UTF-16BE");
					if(debugEnabled) {
						Log.d(logTag, "UTF-16BE: " + new String(etext, "UTF-16BE"));
					}
				} else {
					// Other languages use the platform default charset.
					etext = text.getBytes();
				}
			} catch (UnsupportedEncodingException e) {
				// When the named charset is unavailable, the exception is printed and the platform
				// default is used, so bytes are still returned.
				e.printStackTrace();
				etext = text.getBytes();
			}
		}
		}
		
		// The byte length can exceed the text length for multi-byte charsets; for example, two
		// Hangul characters take four bytes in EUC_KR.
		if(debugEnabled) {
			if(text != null) {
				Log.d(logTag, "Text length: " + text.length() + ", Bytes Length: " + etext.length);
			}
		}
		return etext;
	}
	
	/**
	 * Returns the CommandCodes array itself, so a caller's changes affect every later caller.
	 * Numbers 125 and 126 share fontSet125, and any other number yields null.
	 */
	public static byte[] getFontBytes(int cset_num, boolean italic) {
		byte[] data = null;
		
		switch(cset_num) {
		case 124: data = CommandCodes.fontSet124; break;
		case 125:
		case 126: data = CommandCodes.fontSet125; break;
		case 127: data = CommandCodes.fontSet127; break;
		}
		
		return data;
	}
	
	/**
	 * Scans the 33 patterns in order and returns the first name whose row equals codeBits byte for
	 * byte, length included. It returns null when nothing matches or codeBits is null.
	 */
	public static String getCodePageName(byte[] codeBits) {
		String codeName = null;
		for(int i = 0; i < 33; i++) {
			if(Arrays.equals(codeBits, codePageBits[i])) {
				codeName = codePageNames[i];
				break;
			}
		}
		return codeName;
	}
}
