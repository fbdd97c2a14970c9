/*
 * Parses magnetic-stripe reader replies into per-track byte arrays and maps four-character
 * memory-switch patterns to a generation-mode letter. handleMsrData checks the reply frame, then
 * allocates fixed-size arrays for the tracks named by the mode byte. It fills them through
 * copyTrackData, which hands back the read position for the next track. The three track fields are
 * replaced on each accepted reply and read back by getTrackDatas, so handleMsrData must succeed
 * before that data means anything.
 */
package teltato.printer.property;

import java.util.Arrays;

import unnamed.ByteUtils;

public final class MsrManager {
	/**
	 * ASCII '1','0','0','0' written as hex.
	 */
	private final static byte[] TRACK123_COMMAND = {0x31, 0x30, 0x30, 0x30};	// Generation - track 123
	
	private final static byte[] TRACK1_AUTO_TRIGGER = { '0', '1', '0', '0' };
	private final static byte[] TRACK2_AUTO_TRIGGER = { '1', '1', '0', '0' };
	private final static byte[] TRACK3_AUTO_TRIGGER = { '0', '0', '1', '0' };
	private final static byte[] TRACK12_AUTO_TRIGGER = { '1', '0', '1', '0' };
	private final static byte[] TRACK23_AUTO_TRIGGER = { '0', '1', '1', '0' };
	private final static byte[] TRACK123_AUTO_TRIGGER = { '1', '1', '1', '0' };
	
	/**
	 * Track arrays are allocated at these sizes and stay zero-filled past the copied bytes, so a
	 * short track ends in zeros.
	 */
	private final static int TRACK1_MAX_DATA_LENGTH = 76;
	private final static int TRACK2_MAX_DATA_LENGTH = 37;
	private final static int TRACK3_MAX_DATA_LENGTH = 104;
	
	private byte[] mTrack1Data;
	private byte[] mTrack2Data;
	private byte[] mTrack3Data;
	
	/* Generation modes: 'A' (track 123) to 'G' (track 123 auto trigger), 'H' if unknown */
	public int getMsrMode(byte[] memory) {
		// Only an exact four-byte match counts; null or any other length falls through to 'H'.
		if (Arrays.equals(memory, TRACK123_COMMAND)) {
			return 'A';
		}
		else if (Arrays.equals(memory, TRACK1_AUTO_TRIGGER)) {
			return 'B';
		}
		else if (Arrays.equals(memory, TRACK2_AUTO_TRIGGER)) {
			return 'C';
		}
		else if (Arrays.equals(memory, TRACK3_AUTO_TRIGGER)) {
			return 'D';
		}
		else if (Arrays.equals(memory, TRACK12_AUTO_TRIGGER)) {
			return 'E';
		}
		else if (Arrays.equals(memory, TRACK23_AUTO_TRIGGER)) {
			return 'F';
		}
		else if (Arrays.equals(memory, TRACK123_AUTO_TRIGGER)) {
			return 'G';
		}
		
		return 'H';
	}
	
	/**
	 * Copies bytes from msrData, starting at offset, into trackData until a terminator appears or
	 * trackData is full, and returns where reading should go on. With separate set, the terminator
	 * is the 0x1C field separator and the return points past it. Otherwise the terminator is 0x03
	 * 0x0D 0x0A and the return points at the 0x03. Example: offset 5 with "1234" and then 0x1C at
	 * 9 returns 10.
	 */
	private int copyTrackData(byte[] trackData, byte[] msrData, int offset, boolean separate) {
		int outOffset;
		if(separate) {
			outOffset = offset;
			
			while(outOffset - offset < trackData.length){
				// msrData must hold a separator, or enough bytes to fill trackData, before its
				// end; otherwise the read goes past the array and throws
				// ArrayIndexOutOfBoundsException.
				if(msrData[outOffset] == 0x1C) {
					break;
				}
				
				trackData[outOffset-offset] = msrData[outOffset];
				outOffset++;
			}
			
			// Steps over one byte, which is the separator only when the loop stopped on one rather
			// than on a full array.
			outOffset++;
		}
		else {
			outOffset = offset;
			
			while(outOffset - offset < trackData.length){
				if(msrData[outOffset] == 0x03 && msrData[outOffset + 1] == 0x0D && msrData[outOffset + 2] == 0x0A){
					break;
				}
				
				trackData[outOffset - offset] = msrData[outOffset];
				outOffset++;
			}
		}
		
		return outOffset;
	}
	
	/**
	 * Returns false, leaving the track fields as they were, when the frame check fails. Otherwise
	 * it replaces all three fields, nulling the tracks the mode byte leaves out, and returns true.
	 */
	public boolean handleMsrData(byte[] buffer) {
		int nCheckStart = 1;
		int nCheckEnd = 1;
		int nBufferPos = 0;
		
		// The header must hold, and 0x03 0x0D 0x0A must end the buffer or stand after the header.
		if(!(buffer.length>8 && buffer[nCheckStart-1] == 0x02 && buffer[nCheckStart] >= 0x41 && buffer[nCheckStart] <= 0x46 && buffer[nCheckStart+1] == 0x31 && buffer[nCheckStart+2] == 0x31 && buffer[nCheckStart+3] == 0x1C	&&	(buffer[buffer.length - nCheckEnd - 2] == 0x03 && buffer[buffer.length - nCheckEnd - 1] == 0x0D && buffer[buffer.length - nCheckEnd] == 0x0A	||
			(ByteUtils.linearSearch(buffer, new byte[]{0x03, 0x0D, 0x0A}) > 0)))
		) {
			return false;
		}
		
		switch (buffer[1]) {
		case 0x41: // track1
			mTrack1Data = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrack2Data = null;
			mTrack3Data = null;
			
			// Track data starts after the 5-byte header 0x02, mode, '1', '1', 0x1C.
			nBufferPos = 5;
			nBufferPos = copyTrackData(mTrack1Data, buffer, nBufferPos, false);		
			break;
		case 0x42: // track2
			mTrack1Data = null;
			mTrack2Data = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrack3Data = null;
			
			nBufferPos = 5;
			nBufferPos = copyTrackData(mTrack2Data, buffer, nBufferPos, false);
			break;
		case 0x44: // track3
			mTrack1Data = null;
			mTrack2Data = null;
			mTrack3Data = new byte[TRACK3_MAX_DATA_LENGTH];
			
			nBufferPos = 5;
			nBufferPos = copyTrackData(mTrack3Data, buffer, nBufferPos, false);
			break;
		case 0x43: // track1/2
			mTrack1Data = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrack2Data = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrack3Data = null;
			
			nBufferPos = 5;
			// Multi-track replies separate earlier tracks with 0x1C and end the last track with
			// 0x03 0x0D 0x0A. Example: 02 'C' '1' '1' 1C "1234" 1C "56" 03 0D 0A gives track 1
			// "1234" and track 2 "56", each padded with zeros.
			nBufferPos = copyTrackData(mTrack1Data, buffer, nBufferPos, true);
			nBufferPos = copyTrackData(mTrack2Data, buffer, nBufferPos, false);
			break;
		case 0x45: // track2/3
			mTrack1Data = null;
			mTrack2Data = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrack3Data = new byte[TRACK3_MAX_DATA_LENGTH];
			
			nBufferPos = 5;
			nBufferPos = copyTrackData(mTrack2Data, buffer, nBufferPos, true);
			nBufferPos = copyTrackData(mTrack3Data, buffer, nBufferPos, false);
			break;
		case 0x46: // track1/2/3
			mTrack1Data = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrack2Data = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrack3Data = new byte[TRACK3_MAX_DATA_LENGTH];
			
			nBufferPos = 5;
			nBufferPos = copyTrackData(mTrack1Data, buffer, nBufferPos, true);
			nBufferPos = copyTrackData(mTrack2Data, buffer, nBufferPos, true);
			nBufferPos = copyTrackData(mTrack3Data, buffer, nBufferPos, false);
			break;
		default :
			break;
		}
		
		return true;
	}
	
	/**
	 * Builds a new outer array on each call, but the inner arrays are the stored fields, so
	 * writing into them changes this object's data. Absent tracks are null, and so are all three
	 * before any accepted reply.
	 */
	public byte[][] getTrackDatas() {
		return new byte[][]{mTrack1Data, mTrack2Data, mTrack3Data};
	}
}
