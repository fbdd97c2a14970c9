/*
 * Decodes print speed and density from an eight-character memory switch and builds a nine-byte
 * memory-switch value from them. The leading switch-number byte shifts each character one place to
 * the right of where the getters read it.
 */
package teltato.printer.property;

public final class PropertyManager {
	/**
	 * Characters 6 and 7 give the speed: "00" gives 2, "01" gives 1, "10" gives 0; "11", null or a
	 * length other than 8 gives 2.
	 */
	public static int getSpeed(byte[] memorySwitch) {
		if(memorySwitch != null && memorySwitch.length == 8) {
			if(memorySwitch[6] == '0' && memorySwitch[7] == '0') {
				return 2;
			}
			else if(memorySwitch[6] == '0' && memorySwitch[7] == '1') {
				return 1;
			}
			else if(memorySwitch[6] == '1' && memorySwitch[7] == '0') {
				return 0;
			}
			else {
				return 2;
			}
		}
		else {
			return 2;
		}
	}
	
	/**
	 * Characters 1 and 2 give the density: "00" gives 0, "01" gives 1, "10" gives 2; anything else
	 * gives 1.
	 */
	public static int getDensity(byte[] memorySwitch) {
		if(memorySwitch != null && memorySwitch.length == 8) {
			if(memorySwitch[1] == '0' && memorySwitch[2] == '0') {
				return 0;
			}
			else if(memorySwitch[1] == '0' && memorySwitch[2] == '1') {
				return 1;
			}
			else if(memorySwitch[1] == '1' && memorySwitch[2] == '0') {
				return 2;
			}
			else {
				return 1;
			}
		}
		else {
			return 1;
		}
	}
	
	/**
	 * Only switch 1 gets speed and density, each set one index above the position the getters
	 * read. Other switch numbers return a zero byte followed by eight '0'. Example: (1, 1, 2)
	 * gives {1,'0','1','0','0','0','0','0','1'}.
	 */
	public static byte[] getMemorySwitch(int memorySwitchNo, int speed, int density) {
		/* default memory switch value */
		byte[] tempChar = new byte[9];
		tempChar[0] = 0;
		
		for(int nPos=1; nPos<9; nPos++) {
			tempChar[nPos] = '0';
		}
		
		/* memory switch 1 */
		if(memorySwitchNo == 1) {
			tempChar[0] = 1;
			
			/* Speed */
			switch(speed) {
			case 0:
				tempChar[7] = '1'; 
				break;
			case 1:
				tempChar[8] = '1';
				break;
			case 2:
				break;
			}
			
			/* Density */
			switch(density) {
			case 2:
				tempChar[2] = '1';
				break;
			case 1:
				tempChar[3] = '1';
				break;
			case 0:
				break;
			}
		}
		
		return tempChar;
	}
}
