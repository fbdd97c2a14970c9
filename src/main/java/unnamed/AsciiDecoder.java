/*
 * Decodes bytes as US-ASCII, one char per byte. A negative byte (0x80 and above) or a full output
 * buffer steps the input back by one and stops, so that byte is reported as malformed or retried
 * on the next call. For example, bytes 0x41 0xC3 give 'A', then a malformed result of length 1.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

final class AsciiDecoder extends CharsetDecoder {
    AsciiDecoder(Charset cs) {
        super(cs, 1, 1);
    }

    @Override
    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        while (true) {
            if (!in.hasRemaining()) {
                return CoderResult.UNDERFLOW;
            }
            byte b = in.get();
            if (b < 0) { // bytes 0x80 and above are negative
                ((Buffer) in).position(in.position() - 1);
                return CoderResult.malformedForLength(1);
            }
            if (!out.hasRemaining()) {
                ((Buffer) in).position(in.position() - 1);
                return CoderResult.OVERFLOW;
            }
            out.put((char) b);
        }
    }
}
