/*
 * Example: gameId=1001 and userName=player1 with secret S hash the text
 * gameId=1001&userName=player1S.
 */
package com.dradania.game.utiltools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名 paramSign：参数按 key 排序拼成 k1=v1&k2=v2，再接上客户端密钥，取小写十六进制 MD5
 */
public class MD5Tools {

    public static String getMd5Sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts keys in String order, so insertion order never changes the
        // sign; an empty map hashes the secret alone.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // %032x restores the leading zeros that BigInteger drops, so the sign is always 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
