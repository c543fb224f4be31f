package com.mm.easy4IpApi;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the outside component's AES-256 decryption. Data is Base64 of a 16-byte IV
 * followed by AES/CBC/PKCS5Padding cipher text; the 256-bit key is the SHA-256 of the key text.
 */
public class Easy4IpComponentApi {
    private static final Easy4IpComponentApi instance = new Easy4IpComponentApi();

    public static Easy4IpComponentApi instance() {
        return instance;
    }

    /** The plain text, or "" when the data is not cipher text under this key. */
    public String AesDecrypt256(String key, String data) {
        try {
            byte[] raw = Base64.getDecoder().decode(data);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                    new IvParameterSpec(raw, 0, 16));
            return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
