/*
 * Encrypts a UTF-8 string with DES in ECB mode under a fixed built-in key and returns the
 * ciphertext as single-line Base64.
 */
package com.altemex.device;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES（ECB，PKCS5 填充）加密，结果为 Base64 文本
 */
public class DesUtils {
    private static final String KEY = "AltemexD";

    private DesUtils() {
    }

    public static String encode(String data) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec reads the first 8 bytes of the key bytes, and PKCS5 padding fills the
            // input up to a multiple of 8 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null data, is printed here and ends in a null return.
            e.printStackTrace();
        }
        return null;
    }
}
