package unnamed;

/**
 * ESC/POS byte sequences sent by Printer, PrinterConnection, PrinterHandler, CodePageEncoder and
 * the test screen. Their lengths are fixed by the buffers the callers build around them.
 * 列印指令位元組
 */
public final class CommandCodes {

	// Initialize printer (ESC @); sending exactly this resets the reply parser.
	public static final byte[] RESET_SEQUENCE = { 0x1B, 0x40 };

	// Justification (ESC a n), 3 bytes each.
	public static final byte[] ALIGN_LEFT = { 0x1B, 0x61, 0x00 };
	public static final byte[] ALIGN_CENTER = { 0x1B, 0x61, 0x01 };
	public static final byte[] ALIGN_RIGHT = { 0x1B, 0x61, 0x02 };

	// Text attributes, 3 bytes each (printText's 21 fixed bytes: 5 x 3 + GS ! + size + ESC d + 1).
	// fontStyle 0x01 / 0x02: character font B / C (ESC M n), otherwise font A.
	public static final byte[] FONT_A = { 0x1B, 0x4D, 0x00 };
	public static final byte[] FONT_B = { 0x1B, 0x4D, 0x01 };
	public static final byte[] FONT_C = { 0x1B, 0x4D, 0x02 };
	// fontStyle 0x04 / 0x08: underline 1 / 2 dots thick (ESC - n), otherwise off.
	public static final byte[] UNDERLINE_OFF = { 0x1B, 0x2D, 0x00 };
	public static final byte[] UNDERLINE_1_DOT = { 0x1B, 0x2D, 0x01 };
	public static final byte[] UNDERLINE_2_DOTS = { 0x1B, 0x2D, 0x02 };
	// fontStyle 0x10: emphasized (ESC E n).
	public static final byte[] BOLD_OFF = { 0x1B, 0x45, 0x00 };
	public static final byte[] BOLD_ON = { 0x1B, 0x45, 0x01 };
	// fontStyle 0x20: white/black reverse (GS B n).
	public static final byte[] REVERSE_OFF = { 0x1D, 0x42, 0x00 };
	public static final byte[] REVERSE_ON = { 0x1D, 0x42, 0x01 };
	// Character size (GS ! n); the caller appends n.
	public static final byte[] CHARACTER_SIZE = { 0x1D, 0x21 };
	// Print and feed n lines (ESC d n); printText appends n = 1.
	public static final byte[] TEXT_SUFFIX = { 0x1B, 0x64 };
	// Print mode (ESC ! n); printEncodedText appends n.
	public static final byte[] PRINT_MODE = { 0x1B, 0x21 };
	// Right-side character spacing 0 (ESC SP 0), before printEncodedText's text.
	public static final byte[] TEXT_PREFIX = { 0x1B, 0x20, 0x00 };
	// UTF-16LE text (FS U pL pH d...); printUnicodeText appends the byte count and the text.
	// Vendor command, ESC/POS has no UTF-16 text command.
	public static final byte[] UNICODE_TEXT = { 0x1C, 0x55 };
	// Line feed (LF), one per line of sendNullBytes.
	public static final byte[] LINE_FEED = { 0x0A };

	// Character code table (ESC t n); the caller appends n.
	public static final byte[] CODE_PAGE = { 0x1B, 0x74 };
	public static final byte[] CODE_PAGE_PREFIX = { 0x1B, 0x74 };

	// Paper cut with feed (GS V m n), 3 bytes; the caller appends n.
	public static final byte[] PARTIAL_CUT = { 0x1D, 0x56, 0x42 };
	public static final byte[] FULL_CUT = { 0x1D, 0x56, 0x41 };

	// Raster bit image (GS v 0 0) after print and feed 0 dots (ESC J 0), 7 bytes; the caller
	// appends xL xH yL yH and the rows.
	public static final byte[] RASTER_IMAGE = { 0x1B, 0x4A, 0x00, 0x1D, 0x76, 0x30, 0x00 };

	// Automatic status back off, then on for drawer, online, error and paper sensor (GS a 0,
	// GS a 0x0F); enabling makes the printer send its 4-byte status at once. 6 bytes.
	public static final byte[] STATUS_REQUEST = { 0x1D, 0x61, 0x00, 0x1D, 0x61, 0x0F };

	// Job brackets of beginPageMode / endPageMode: select printer (ESC = 1), then print the
	// buffer (ESC J 0).
	public static final byte[] PAGE_MODE_BEGIN = { 0x1B, 0x3D, 0x01 };
	public static final byte[] PAGE_MODE_END = { 0x1B, 0x4A, 0x00 };

	// Label (page) mode: select page mode (ESC L), standard mode (ESC S), print and return to
	// standard mode (FF), print in page mode (ESC FF), feed to the label start (GS FF).
	public static final byte[] LABEL_MODE_ON = { 0x1B, 0x4C };
	public static final byte[] LABEL_MODE_OFF = { 0x1B, 0x53 };
	public static final byte[] LABEL_PRINT = { 0x0C };
	public static final byte[] LABEL_END = { 0x1B, 0x0C };
	public static final byte[] FORM_FEED = { 0x1D, 0x0C };
	// Print area in page mode (ESC W); the caller appends x, y, dx, dy as 16-bit values.
	public static final byte[] LABEL_GEOMETRY = { 0x1B, 0x57 };
	// Print direction in page mode (ESC T n): 1, 2, 3 for positions 1, 2, 3, else 0.
	public static final byte[] LABEL_ALIGN_DEFAULT = { 0x1B, 0x54, 0x00 };
	public static final byte[] LABEL_ALIGN_CENTER = { 0x1B, 0x54, 0x01 };
	public static final byte[] LABEL_ALIGN_RIGHT = { 0x1B, 0x54, 0x02 };
	public static final byte[] LABEL_ALIGN_LEFT = { 0x1B, 0x54, 0x03 };
	// Absolute vertical position in page mode (GS $ nL nH).
	public static final byte[] LABEL_POSITION = { 0x1D, 0x24 };
	// Absolute horizontal position (ESC $ nL nH).
	public static final byte[] ABSOLUTE_POSITION = { 0x1B, 0x24 };
	// Left margin (GS L nL nH).
	public static final byte[] LEFT_POSITION = { 0x1D, 0x4C };

	// Beeper (ESC B n t); the caller appends t.
	public static final byte[] BEEP = { 0x1B, 0x42, 0x01 };
	// QR code module size (GS ( k 3 0 49 67 n), 7 bytes; the caller appends n.
	public static final byte[] QR_MODULE_SIZE = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43 };

	// NV graphics (GS ( L). Define raster data: GS ( L pL pH, then m fn a, kc1 kc2, b, x, y, c.
	public static final byte[] BMP_HEADER = { 0x1D, 0x28, 0x4C };
	public static final byte[] BMP_PARAMS = { 0x30, 0x43, 0x30 };
	// Print NV graphics kc1 kc2 at scale x1 y1 (fn 69), 7 + 2 + 2 bytes.
	public static final byte[] NV_IMAGE_PRINT = { 0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45 };
	public static final byte[] NV_IMAGE_SCALE = { 0x01, 0x01 };
	// Delete NV graphics kc1 kc2 (fn 66), 7 + 2 bytes.
	public static final byte[] NV_IMAGE_DELETE = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x42 };
	// Delete all NV graphics (fn 65 "CLR").
	public static final byte[] NV_IMAGE_DELETE_ALL = { 0x1D, 0x28, 0x4C, 0x05, 0x00, 0x30, 0x41, 0x43, 0x4C, 0x52 };

	// Printer ID queries (GS I n), 3 bytes each; replies 0x5F ... 0x00.
	public static final byte[] CMD_5_1 = { 0x1D, 0x49, 0x01 };
	public static final byte[] CMD_5_2 = { 0x1D, 0x49, 0x02 };
	public static final byte[] CMD_5_3 = { 0x1D, 0x49, 0x03 };
	public static final byte[] CMD_5_65 = { 0x1D, 0x49, 0x41 };
	public static final byte[] CMD_5_66 = { 0x1D, 0x49, 0x42 };
	public static final byte[] CMD_5_67 = { 0x1D, 0x49, 0x43 };
	public static final byte[] CMD_5_68 = { 0x1D, 0x49, 0x44 };
	// Model name, sent on connect; the reply holds "WP".
	public static final byte[] MODEL_NAME_QUERY = { 0x1D, 0x49, 0x43 };
	// Supported fonts / double-byte font (GS I 69).
	public static final byte[] CMD_13 = { 0x1D, 0x49, 0x45 };
	// Vendor GS I queries: power saving mode (5F 01 n 00), maximum width ("_576" 00), default
	// code page and character set ("_n").
	public static final byte[] CMD_24 = { 0x1D, 0x49, 0x70 };
	public static final byte[] CMD_44 = { 0x1D, 0x49, 0x71 };
	public static final byte[] CMD_45 = { 0x1D, 0x49, 0x72 };
	public static final byte[] CMD_46 = { 0x1D, 0x49, 0x73 };

	// Real-time status (DLE EOT n); each reply is one byte with 0x12 set. Printer, offline cause,
	// error cause, roll paper sensor; 5 (kiosk sensor) and 6 (power state) are vendor values.
	public static final byte[] CMD_39 = { 0x10, 0x04, 0x01 };
	public static final byte[] CMD_40 = { 0x10, 0x04, 0x02 };
	public static final byte[] CMD_41 = { 0x10, 0x04, 0x03 };
	public static final byte[] CMD_42 = { 0x10, 0x04, 0x04 };
	public static final byte[] CMD_43 = { 0x10, 0x04, 0x05 };
	public static final byte[] CMD_25 = { 0x10, 0x04, 0x06 };
	// Read timeout test: a status query that no state parses.
	public static final byte[] CMD_91 = { 0x10, 0x04, 0x01 };

	// NV graphics key code list (GS ( L fn 64 "KC"); reply 37 72 40 ... 00.
	public static final byte[] CMD_18 = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 0x4B, 0x43 };

	// Cash drawer pulse on pin 2 / pin 5 (ESC p m t1 t2), 5 bytes.
	public static final byte[] CMD_32_OFF = { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA };
	public static final byte[] CMD_32_ON = { 0x1B, 0x70, 0x01, 0x19, (byte) 0xFA };

	// User setting commands (GS ( E). Memory switch transmit (fn 4): PARAM_PREFIX + switch
	// number; reply 37 21, 8 ASCII '0'/'1' bytes, 00. Switch 1 holds density and speed, switch 4
	// the single-byte code page.
	public static final byte[] PARAM_PREFIX = { 0x1D, 0x28, 0x45, 0x02, 0x00, 0x04 };
	public static final byte[] CMD_26 = { 0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x04 };
	public static final byte[] CMD_27 = { 0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x04 };
	// Change into user setting mode (fn 1 "IN"); reply 37 20 00.
	public static final byte[] READ_NEXT = { 0x1D, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4E };
	public static final byte[] CMD_11 = { 0x1D, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4E };
	public static final byte[] CMD_28 = { 0x1D, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4E };
	// MSR reader mode (vendor fn 0x80); reply 37 80 n 00.
	public static final byte[] CMD_30 = { 0x1D, 0x28, 0x45, 0x02, 0x00, (byte) 0x80, 0x00 };
	// Change one memory switch (fn 3): PACKET_START, then switch number and 8 bytes
	// '0' / '1' / '2' (2 leaves the bit unchanged).
	public static final byte[] PACKET_START = { 0x1D, 0x28, 0x45, 0x0A, 0x00, 0x03 };
	// End the user setting session (fn 2 "OUT"); the printer then resets.
	public static final byte[] PACKET_END = { 0x1D, 0x28, 0x45, 0x04, 0x00, 0x02, 0x4F, 0x55, 0x54 };
	// Switch 2 bit 1: double-byte font on.
	public static final byte[] FONT_DOWNLOAD_BEGIN = { 0x02, '2', '2', '2', '2', '2', '2', '2', '1' };
	// Select printer (ESC = 1).
	public static final byte[] FONT_DOWNLOAD_END = { 0x1B, 0x3D, 0x01 };
	// Switch 3 bits 2..1: double-byte code page, 01 KS5601, 10 Big5 / GB2312, 11 Shift_JIS.
	public static final byte[] fontSet124 = { 0x03, '2', '2', '2', '2', '2', '2', '0', '1' };
	public static final byte[] fontSet125 = { 0x03, '2', '2', '2', '2', '2', '2', '1', '0' };
	public static final byte[] fontSet127 = { 0x03, '2', '2', '2', '2', '2', '2', '1', '1' };
	public static final byte[] FONT_DOWNLOAD_OPTION = fontSet124;

	// Test screen samples (spinner rows 0..12; rows 5, 6 and 8 append n to rows 3 and 7).
	public static final byte[] testItem0Command = { 0x1B, 0x40 };                         // initialize
	public static final byte[] testItem1Command = { 0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02 }; // self-test
	public static final byte[] testItem2Command = { 0x1D, 0x49, 0x01 };                   // printer ID
	public static final byte[] testItem3Command = { 0x1B, 0x4A };                         // feed n dots
	public static final byte[] testItem4Command = { 0x0A };                               // line feed
	public static final byte[] testItem7Command = { 0x1B, 0x64 };                         // feed n lines
	public static final byte[] testItem9Command = { 0x1D, 0x56, 0x01 };                   // partial cut
	public static final byte[] testItem10Command = { 0x1D, 0x56, 0x00 };                  // full cut
	public static final byte[] testItem11Command = { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA }; // drawer
	public static final byte[] testItem12Command = { 0x10, 0x04, 0x01 };                  // status
}
