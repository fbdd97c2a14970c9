/*
 * Encodes chars to single bytes through a reverse of the charset's decode table, built once per
 * encoder. Any char with no entry, or an entry of 0, is reported as unmappable, except '\0', which
 * is always written as byte 0.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

final class CustomCharsetEncoder extends CharsetEncoder {

    CustomCharsetEncoder(CustomCharset charset) {
    	
        super(charset, 1.0F, 1.0F);
        
        char[] decodeTable = charset.getDecodeTable();
        char maxCode = 0;
        int i;
        
        // First pass: finds the largest mapped char so the reverse table can be a plain array
        // indexed by char. U+FFFD and above are left out, so an unmapped byte does not stretch the
        // array.
        for(i = 0; i < decodeTable.length; i++) {
        	
        	char c = decodeTable[i];
        	
        	if( c > maxCode && c < '\uFFFD' ) {
        		
        		maxCode = c;
        	}
        }
        
        // For an asciiTable charset, if the highest mapped char is U+00FF, the array has 256
        // entries.
        encodeTable = new byte[maxCode + 1];
        
        for(i = 0; i < decodeTable.length; i++) {
        	
        	char c = decodeTable[i];

        	// Char 0 is skipped, so a 0 entry in encodeTable always means "no mapping". When two
        	// bytes decode to the same char, the later, higher byte wins.
        	if( c != 0  &&  c < '\uFFFD' ) {
        	
        		encodeTable[c] = (byte) i;
        	}
        }
    }
    
    private byte[] encodeTable;

    @Override
    protected final CoderResult encodeLoop(CharBuffer cb, ByteBuffer bb) {
    	
    	Byte v = (byte)0;
    	
        while(cb.hasRemaining()) {
        	
        	char c = cb.get();
        	
        	if(bb.hasRemaining()) {
        		
        		// A char beyond the table's end has no mapping, so it takes the same path as a 0
        		// entry.
        		if( c < encodeTable.length ) {
    	    		
        			v = encodeTable[c];
    	    	}
        		else {
        			
        			v = (byte)0;
        		}
        		
        		if(v != 0  ||  c == '\0') {
        	    		
    	        	bb.put((byte)v);
            	}
        		else {
        		
        			// Stepping back leaves the unmappable char at the buffer position, where the
        			// CharsetEncoder error action expects it before it reports, replaces or skips
        			// one char.
        			int pos = cb.position();
        			cb.position( pos - 1 );
	        	
            		return CoderResult.unmappableForLength(1);
        		}
        	}
        	else {
        		
        		// The char was read but not written. Moving back one lets the next call encode it
        		// after the output buffer has space.
        		int pos = cb.position();
        		cb.position( pos - 1 );
        		
            	return CoderResult.OVERFLOW;
        	}
        }

        return CoderResult.UNDERFLOW;
    }
}
