package com.telbenex.sdk.advert.request;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求加密：AES with the 16-byte MD5 of keyData as the key, returned as Base64 with no line breaks.
 */
public class PayloadEncryptor {

    public static String encrypt(String data, String keyData) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(keyData.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
