package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * Writes one byte per char. A char above 127 is reported unmappable, and the caller's
 * CodingErrorAction decides whether it is replaced, skipped or raised.
 */
final class AsciiEncoder extends CharsetEncoder {
    AsciiEncoder(Charset cs) {
        super(cs, 1, 1);
    }

    @Override
    protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        while (true) {
            if (!in.hasRemaining()) {
                return CoderResult.UNDERFLOW;
            }
            char c = in.get();
            // only characters below 0x80 (US-ASCII) can be mapped
            if (c > 127) {
                // step back to the unmappable character
                ((Buffer) in).position(in.position() - 1);
                return CoderResult.unmappableForLength(1);
            }
            if (!out.hasRemaining()) {
                // step back so the character is encoded on the next call
                ((Buffer) in).position(in.position() - 1);
                // the output buffer is full
                return CoderResult.OVERFLOW;
            }
            // The cast keeps the low 8 bits, which is exact here since c is at most 127.
            out.put((byte) c);
        }
    }
}
