/*
 * Two static helpers use a javax.crypto Cipher: one encrypts a string to Base64, the other
 * decrypts Base64 back to a string. Both build the key spec from a caller string fitted to 16
 * characters. Neither method lets an exception escape: any failure is printed and the result is
 * null.
 */
package crypto;

import android.text.TextUtils;

import codec.Base64Codec;

import decoder.StringDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesStringCipher {
    public static String aesEncrypt(String sString, String sKey) {
        String sEncodeBase64 = null;
        try {
            // A null or empty key returns null at once, before any cipher work.
            if (TextUtils.isEmpty(sKey)) {
                System.out.print(StringDecoder.decode(new byte[]{}, ""));
                return null;
            }
            String aesKey = sKey;
            // Trim or pad the key to exactly 16 characters
            if (aesKey.length() != 16) {
                if (aesKey.length() > 16) {
                    aesKey = aesKey.substring(0, 16);
                } else if (aesKey.length() < 16) {
                    // Example: a 20-character key keeps its first 16 characters, while a
                    // 10-character key gets the pad fragment appended 6 times.
                    int add = 16 - aesKey.length();
                    for (int i = 0; i < add; i++) {
                        aesKey = aesKey + StringDecoder.decode(new byte[]{}, "");
                    }
                }
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey.getBytes(StringDecoder.decode(new byte[]{}, "")), StringDecoder.decode(new byte[]{}, ""));
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // The cipher output is returned as Base64 text; the result stays null if any earlier
            // step threw.
            sEncodeBase64 = Base64Codec.encode(cipher.doFinal(sString.getBytes(StringDecoder.decode(new byte[]{}, ""))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sEncodeBase64;
    }

    public static String aesDecrypt(String sDecodeBase64, String sKey) {
        String sDecryString = null;
        try {
            // There is no empty-key check here: a null key throws at length() and is caught below,
            // giving null, while an empty key is padded.
            String aesKey = sKey;
            // Trim or pad the key to exactly 16 characters
            if (aesKey.length() != 16) {
                if (aesKey.length() > 16) {
                    aesKey = aesKey.substring(0, 16);
                } else if (aesKey.length() < 16) {
                    int add = 16 - aesKey.length();
                    for (int i = 0; i < add; i++) {
                        aesKey = aesKey + StringDecoder.decode(new byte[]{}, "");
                    }
                }
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey.getBytes(StringDecoder.decode(new byte[]{}, "")), StringDecoder.decode(new byte[]{}, ""));
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] encryptedBytes = Base64Codec.decode(sDecodeBase64);
            // A failure in doFinal or in building the string is caught here and printed as one
            // line; in either case the method returns null.
            try {
                byte[] decryBytes = cipher.doFinal(encryptedBytes);
                sDecryString = new String(decryBytes, StringDecoder.decode(new byte[]{}, ""));
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return sDecryString;
    }
}
