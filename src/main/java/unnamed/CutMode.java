package unnamed;

/**
 * Full and Part Cut
 */
public enum CutMode {

	/**
	 * Part cut
	 */
	PART_CUT_MODE,

	/**
	 * Full cut
	 */
	FULL_CUT_MODE

}
