package com.telbenex.sdk.advert.request;

import java.security.MessageDigest;

/**
 * 请求签名：the MD5 digest of the source text as lowercase hex.
 */
public class TokenSigner {

    public static String sign(String source) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
