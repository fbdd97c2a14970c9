/*
 * Builds a random security byte sequence for the printer. Two random values, chosen under
 * divisibility rules, are framed by fixed command bytes and followed by zero padding with one of
 * five printer commands set into it. getRandom feeds getSecurityCode, which derives the padding
 * lengths and the inserted command from those two values.
 */
package teltato.printer.property;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;

public final class SecurityManager {
	private static final byte[] SECURITY_COMMAND1 = {0x1B, 0x1D};
	private static final byte[] SECURITY_COMMAND2 = {0x1C, 0x7A};
	private static byte[] PRINTMODE_COMMAND = {0x1B, 0x21, 0x10};	//DoubleHeight
	private static byte[] JUSTIFICATION_COMMAND = {0x1B, 0x61, 0x02};//Right
	private static byte[] CHARACTERSIZE_COMMAND = {0x1D, 0x21, 0x10};	//DoubleWidth
	private static byte[] CUTTING_COMMAND = {0x1D, 0x56, 0x42};	//CutPaperWithFeeding
	private static byte[] NVDOWNLOAD_COMMAND = {0x1C, 0x71, 0x01};	//NvStoreGraphic
	private static byte[] SECURITY_DATA = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
		0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	/**
	 * Returns a value in start..end. nextInt(Short.MAX_VALUE) is never negative, and the modulo
	 * folds it into the span, so (0, 300) gives 0 to 300.
	 */
	private static int getRandom(int start, int end) {
		Random r = new Random();
		int randomNo = 0;
		
		randomNo = r.nextInt(Short.MAX_VALUE);
		if (randomNo < 0) {
			randomNo = -randomNo;
		}
		
		return (randomNo%(end-start+1) + start);
	}
	
	public static byte[] getSecurityCode() {
		int nRandomMaxValue = 0;
		int nRandomCodeChar = 0;
		int nIndex = 0;
		int nPrinterCommand = 0;
		
		nRandomMaxValue = 300;
		for(;;) {
			nRandomCodeChar = getRandom(0, nRandomMaxValue);
			// Loops until the value ends in 81 to 99, which keeps nIndex in that range.
			nIndex = nRandomCodeChar%100;
			
			if(nIndex>=81 && nIndex<100) {
				break;
			}
		}
		
		for(;;) {
			nRandomCodeChar = getRandom(0, nRandomMaxValue);
			nPrinterCommand = nRandomCodeChar%30;
			
			// nPrinterCommand is 1 to 29 and must not divide nIndex, so nSecurityCode below is 1
			// to 28 and never zero.
			if((nPrinterCommand>0) && (nPrinterCommand<30) && (nIndex%nPrinterCommand!=0)) {
				break;
			}
		}
		
		int nSecurityCode = nIndex%nPrinterCommand;
		int nSecurityCodeNo = nSecurityCode/5;
		int nSecurityCodeChar = nSecurityCode%5;
		// nSecurityCodeNo is at most 5 and nSecurityCodeChar at most 4, so the sum is at most 9
		// and the terminator becomes 20 minus it, which is 11 to 20.
		int nRandomTerminator = nSecurityCodeNo + nSecurityCodeChar;
		
		if(nRandomTerminator<10) {
			nRandomTerminator = 20-nRandomTerminator;
		}
		
		/* Creating security code */
		ByteBuffer writeBuffer = ByteBuffer.allocate(128);
		// Layout: 1B 1D, nIndex, 1C 7A, nPrinterCommand, nSecurityCodeChar+2 zeros, the chosen
		// command, then zeros up to nRandomTerminator+6 bytes in total. Example: nIndex 87 and
		// nPrinterCommand 10 give code 7, char 2 and terminator 17, producing 1B 1D 57 1C 7A 0A,
		// four zeros, 1D 21 10, then ten zeros, 23 bytes in all.
		writeBuffer.put(SECURITY_COMMAND1);
		writeBuffer.put((byte)(nIndex & 0xFF));
		writeBuffer.put(SECURITY_COMMAND2);
		writeBuffer.put((byte)(nPrinterCommand & 0xFF));
		writeBuffer.put(SECURITY_DATA, 0, nSecurityCodeChar + 2);
		
		switch(nSecurityCodeChar) {
		case 0 : writeBuffer.put(PRINTMODE_COMMAND); break;
		case 1 : writeBuffer.put(JUSTIFICATION_COMMAND); break;
		case 2 : writeBuffer.put(CHARACTERSIZE_COMMAND); break;
		case 3 : writeBuffer.put(CUTTING_COMMAND); break;
		case 4 : writeBuffer.put(NVDOWNLOAD_COMMAND); break;
		default : writeBuffer.put(PRINTMODE_COMMAND); break;
		}
		// Reading resumes in SECURITY_DATA where the first padding stopped; offset plus length is
		// at most 17 of its 30 bytes.
		writeBuffer.put(SECURITY_DATA, nSecurityCodeChar + 2, nRandomTerminator - (nSecurityCodeChar + 5));
		
		// Only the written part of the 128-byte buffer is copied into the result.
		int bytesRead = writeBuffer.position();
		((Buffer) writeBuffer).position(0);
		byte[] writeBytes = new byte[bytesRead];
		writeBuffer.get(writeBytes, 0, bytesRead);
		
		return writeBytes;
	}
}
