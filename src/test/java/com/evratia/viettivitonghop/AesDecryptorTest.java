/*
 * Round-trip test for AesDecryptor. It encrypts a known URL with AES/ECB/PKCS5Padding,
 * Base64-encodes the result without line wraps and expects decrypt with the same key to return the
 * original text.
 */
package com.evratia.viettivitonghop;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies a working android.util.Base64, which plain JVM unit tests do not have.
 */
@RunWith(RobolectricTestRunner.class)
public final class AesDecryptorTest {

    @Test
    public final void decryptGivesBackThePlainText() throws Exception {
        // Sixteen ASCII characters give a 16-byte, AES-128 key.
        String key = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        String encrypted = Base64.encodeToString(cipher.doFinal("http://localhost/live.m3u8".getBytes()), Base64.NO_WRAP);

        assertEquals("http://localhost/live.m3u8", AesDecryptor.decrypt(encrypted, key));
    }
}
