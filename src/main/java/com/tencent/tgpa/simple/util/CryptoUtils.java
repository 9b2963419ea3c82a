/*
 * Wraps AES-CBC encryption with PKCS7 padding, and Base64 encoding and decoding without line
 * breaks.
 */
package com.tencent.tgpa.simple.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static byte[] encryptAes(byte[] data, String key, String iv)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // The key and IV are the UTF-8 bytes of the given strings, so the key must encode to 16,
        // 24 or 32 bytes and the IV to exactly 16, or init throws.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // Padding rounds the output up to the next multiple of 16 above the input length; for
        // example, 20 bytes become 32 and 16 bytes also become 32.
        return cipher.doFinal(data);
    }


    public static byte[] base64Encode(byte[] src) {
        return Base64.encode(src, Base64.NO_WRAP);
    }


    public static byte[] base64Decode(byte[] src) {
        return Base64.decode(src, Base64.NO_WRAP);
    }
}
