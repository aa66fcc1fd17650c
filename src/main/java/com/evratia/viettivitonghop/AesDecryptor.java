/*
 * Decodes a Base64 string (NO_WRAP), then decrypts it with AES in ECB mode with PKCS5 padding,
 * using the key string's bytes in the platform default charset as the AES key; that byte length
 * must be 16, 24 or 32.
 */
package com.evratia.viettivitonghop;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {
    public static String decrypt(String encString, String key) {
        byte[] decrypted = null;

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypted = cipher.doFinal(Base64.decode(encString, Base64.NO_WRAP));
        } catch (Exception e) {
            AppUtils.log(e.toString());
        }

        return new String(decrypted);
    }

}
