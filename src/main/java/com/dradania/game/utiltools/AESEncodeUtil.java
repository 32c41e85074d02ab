/*
 * Encrypts text as UTF-8 bytes using AES in CBC mode with a fixed 16-byte key and 16-byte IV, then
 * returns Base64 without line breaks; decrypt reverses each step. A new Cipher is built on every
 * call, so calls share no cipher state.
 */
package com.dradania.game.utiltools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK 与游戏服务器之间的加密：AES/CBC/PKCS5Padding，密文为 Base64 文本
 */
public class AESEncodeUtil {

    private static final byte[] KEY = "mgame-sdk-aeskey".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "mgame-sdk-aes-iv".getBytes(StandardCharsets.UTF_8);

    public String encrypt(String content) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Input that is not valid Base64, or whose padding does not check out after decryption, raises
     * an exception to the caller.
     */
    public String decrypt(String content) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
