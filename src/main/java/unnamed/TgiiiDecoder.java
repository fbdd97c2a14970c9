/*
 * Decrypts a received command frame with AES in CBC mode. decodeTgiiiCommand checks the frame
 * length and copies the frame into a fixed 22-byte buffer. decryptAes deciphers a slice of that
 * buffer starting at offset 3. The plaintext is then copied into a result sized to whole 16-byte
 * blocks. Logging at each stage runs only when Printer.ready was true at class load.
 */
package unnamed;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TgiiiDecoder {

    private static final String tag = "ach";
    /**
     * AES key for decryptAes; its 16 bytes make it an AES-128 key.
     */
    private static final byte[] aesKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final boolean debugEnabled = Printer.ready;

    private static byte[] decryptAes(byte[] data) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/ZeroBytePadding");
            // Mode 2 is Cipher.DECRYPT_MODE, used with a fixed 16-byte IV for CBC. Any exception
            // from the lookup, init or doFinal is caught below and yields null.
            instance.init(2, secretKeySpec, new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
            // Only the slice from offset 3 to 19 of the buffer is deciphered. The bytes around it
            // are logged but not decrypted.
            byte[] encryptedBlock = ByteUtils.slice(data, 3, 19);
            if (debugEnabled) {
                StringBuilder json = new StringBuilder();
                json.append("AESDecrypt, Cipher.getAlgorithm=");
                json.append(instance.getAlgorithm());
                Log.d(tag, json.toString());
                json = new StringBuilder();
                json.append("AESDecrypt, Cipher.DECRYPT_MODE=");
                json.append(Cipher.DECRYPT_MODE);
                Log.d(tag, json.toString());
                json = new StringBuilder();
                json.append("AESDecrypt,hex( encrypted)=");
                json.append(ByteUtils.toHex(data));
                Log.d(tag, json.toString());
                json = new StringBuilder();
                json.append("AESDecrypt,hex( encrypted1)=");
                json.append(ByteUtils.toHex(encryptedBlock));
                Log.d(tag, json.toString());
            }
            byte[] doFinal = instance.doFinal(encryptedBlock);
            if (debugEnabled) {
                StringBuilder json = new StringBuilder();
                json.append("AESDecrypt, hex(original)=");
                json.append(ByteUtils.toHex(doFinal));
                Log.d(tag, json.toString());
                json = new StringBuilder();
                json.append("AESDecrypt, original=");
                json.append(doFinal);
                Log.d(tag, json.toString());
            }
            return doFinal;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decodeTgiiiCommand(byte[] command) {
        if (debugEnabled) {
            StringBuilder json = new StringBuilder();
            json.append("DecodeTgiiiCommand, cmb=");
            json.append(ByteUtils.toHex(command));
            Log.d(tag, json.toString());
        }
        // The frame must be six bytes plus whole 16-byte blocks. A 22-byte frame passes as one
        // block. A 30-byte frame gives 24 % 16 = 8, logs the error and returns null.
        if ((command.length - 6) % 16 != 0) {
            StringBuilder json = new StringBuilder();
            json.append("++ Receive Data Length Error!, Length=");
            json.append(command.length);
            Log.e(tag, json.toString());
            return null;
        }
        // The result size is the block count times 16, so a 22-byte frame yields a 16-byte result.
        byte[] bas = new byte[(byte) ((command.length - 6) / 16) * 16];
        byte[] bb = new byte[22];
        // The frame is copied to the front of a fixed 22-byte buffer, and any bytes after it stay
        // zero.
        System.arraycopy(command, 0, bb, 0, command.length);
        if (debugEnabled) {
            StringBuilder json = new StringBuilder();
            json.append("DecodeTgiiiCommand, bb=");
            json.append(ByteUtils.toHex(bb));
            Log.d(tag, json.toString());
        }
        byte[] plainBytes = decryptAes(bb);
        if (debugEnabled) {
            StringBuilder json = new StringBuilder();
            json.append("DecodeTgiiiCommand, plainBytes=");
            json.append(ByteUtils.toHex(plainBytes));
            Log.d(tag, json.toString());
        }
        // The plaintext fills the result from index 0.
        System.arraycopy(plainBytes, 0, bas, 0, plainBytes.length);
        if (debugEnabled) {
            StringBuilder json = new StringBuilder();
            json.append("DecodeTgiiiCommand, bas=");
            json.append(ByteUtils.toHex(bas));
            Log.d(tag, json.toString());
        }
        return bas;
    }
}
