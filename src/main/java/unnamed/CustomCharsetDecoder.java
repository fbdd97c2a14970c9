/*
 * Decodes each byte to at most one char by looking it up in the 256-entry table taken from its
 * CustomCharset, so both the average and the maximum chars per byte are 1.0. A byte whose entry is
 * U+FFFD is consumed but produces no char.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

final class CustomCharsetDecoder extends CharsetDecoder {

    CustomCharsetDecoder(CustomCharset charset) {
    	
        super(charset, 1.0F, 1.0F);
        
        table = charset.getDecodeTable();
    }
    
    private char[] table;

    @Override
    protected final CoderResult decodeLoop(ByteBuffer bb, CharBuffer cb) {
    	
    	Byte b;
    	int v;
        
        while(bb.hasRemaining()) {
        	
        	b = bb.get();
        	// Masking undoes sign extension: byte 0xE9 is read as -23, and -23 & 255 gives 233, a
        	// valid table index.
        	v = b.intValue() & 255;
        	
        	if(cb.hasRemaining()) {
        		
            	char c = table[v];
            	
            	// '\uFFFD' marks a byte with no mapping
            	if( c != '\uFFFD' ) {
            		
            		cb.put(c);
            	}
            	
        	}
        	else {
        		
        		// The byte was already taken from the input. Stepping back one keeps it there, so
        		// the next call decodes it once the caller has drained the output.
        		int pos = bb.position();
        		bb.position(pos - 1);
        		
            	return CoderResult.OVERFLOW;
        	}
        }
        
        return CoderResult.UNDERFLOW;
    }
}
