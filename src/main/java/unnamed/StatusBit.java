package unnamed;

/**
* Realtime Status (parser only)
*/
public enum StatusBit {

	/**
	 * Drawer kick-out connector pin 3 is low
	 */
	BIT_DRAWER_OUT_PIN(0x00000001),

	/**
	 * Offline
	 */
	BIT_OFFLINE(0x00000002),

	/**
	 * Waiting for external device
	 */
	BIT_WAITING(0x00000004),

	/**
	 * Feed by pressing feed button
	 */
	BIT_FEDBUTTON(0x00000008),

	/**
	 * Cover-open request
	 */
	BIT_COVER_OPPEN(0x00000010),

	/**
	 * Stop printing by feed button press
	 */
	BIT_PAPERFEED_BY_BUTTON(0x00000020),

	/**
	 * Stop printing by paper end (Receipt sensor reacts, but Near-end sensor does not)
	 */
	BIT_STOP_BY_PAPEREND(0x00000040),

	/**
	 * Has error (other than mechanical or auto-cutter error)
	 */
	BIT_HAS_ERROR(0x00000080),

	/**
	 * Has recoverable error
	 */
	BIT_HAS_RECOVERABLE_ERROR(0x00000100),

	/**
	 * Auto-cutter error
	 */
	BIT_AUTOCUTTER_ERROR(0x00000200),

	/**
	 * Unrecoverable error
	 */
	BIT_UNRECOVERABLE_ERROR(0x00000400),

	/**
	 * Auto recoverable error
	 */
	BIT_AUTO_RECOVERABLE_ERROR(0x00000800),

	/**
	 * Near-end sensor reacts
	 */
	BIT_ROLLPAPER_NEAR_END(0x00001000),

	/**
	 * No paper is present
	 */
	BIT_PAPERNOTPRESENT(0x00004000),

	/**
	 * First station paper end
	 */
	BIT_KIOSK_END1(0x00010000),

	/**
	 * Second station paper end
	 */
	BIT_KIOSK_END2(0x00020000),

	/**
	 * Third station paper end
	 */
	BIT_KIOSK_END3(0x00040000),

	/**
	 * Each mask is a single bit, doubling per entry, except that 0x2000 and 0x8000 are skipped.
	 */
	BIT_KIOSK_END4(0x00080000),

	/**
	 * This last bit follows the kiosk station bits.
	 */
	BIT_END(0x00100000);

	/**
	 * The mask argument is accepted but not stored, so the constants differ only by name and
	 * ordinal.
	 */
	private StatusBit(long value) {
	}
}
