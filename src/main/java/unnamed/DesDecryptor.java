/*
 * Decrypts a byte array with Triple DES (DESede) in ECB mode with PKCS5 padding, using the class's
 * fixed 24-byte key. decryptDesEde writes that key out as uppercase hex and parses it back through
 * hexToBytes to build the key spec. A failure at any step prints a stack trace and returns null
 * instead of throwing.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class DesDecryptor {
   /**
    * Key material for the DESede key spec; its 24 bytes are the full three-key length DESede
    * accepts.
    */
   private static final byte[] secretKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   /**
    * Parses hex digits in pairs, high nibble first, and skips whitespace, so "0A 1f" yields {0x0A,
    * 0x1F}. A non-hex character throws RuntimeException. A lone trailing digit is dropped because
    * halving j counts only completed pairs.
    */
   private static byte[] hexToBytes(String hex) {
      char[] data = hex.toCharArray();
      int len = data.length;
      // Sized from the raw character count, which is never below the digit count, so whitespace
      // only leaves spare room that the final copy trims.
      byte[] out = new byte[len / 2];
      int j = 0;
      byte k = 0;

      for(char c : data) {
         if(!Character.isWhitespace(c)) {
            int v = Character.digit(c, 16);
            if(v == -1) {
               throw new RuntimeException("invalid digit");
            }

            if((j & 1) != 0) {
               out[j / 2] = (byte)(k << 4 | v);
               k = 0;
            } else {
               k = (byte)v;
            }

            ++j;
         }
      }

      j /= 2;
      byte[] result = new byte[j];
      System.arraycopy(out, 0, result, 0, result.length);
      return result;
   }

   public static byte[] decryptDesEde(byte[] data) {
      Cipher cipher;
      try {
         cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         return null;
      } catch (NoSuchPaddingException e) {
         e.printStackTrace();
         return null;
      }

      byte[] src = secretKey;
      StringBuilder secretKeyHex = new StringBuilder(src.length * 2);
      for(int i = 0; i < src.length; ++i) {
         // %02X writes each byte as exactly two digits, so 24 bytes become 48 characters and
         // hexToBytes gives back the same 24 bytes.
         secretKeyHex.append(String.format("%02X", Byte.valueOf(src[i])));
      }

      String hexString = secretKeyHex.toString();
      byte[] secretKeyBytes;
      try {
         secretKeyBytes = hexToBytes(hexString);
      } catch (RuntimeException e) {
         e.printStackTrace();
         return null;
      }

      SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyBytes, "DESede");

      try {
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, secretKeySpec);
      } catch (InvalidKeyException e) {
         e.printStackTrace();
         return null;
      }

      try {
         // A data length that is not a whole number of blocks, or bad padding, reaches the null
         // return below.
         return cipher.doFinal(data);
      } catch (IllegalBlockSizeException e) {
         e.printStackTrace();
      } catch (BadPaddingException e) {
         e.printStackTrace();
      }
      return null;
   }
}
