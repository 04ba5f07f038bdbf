/*
 * Hashes text encoded as UTF-8 with MD5 and returns the 16-byte digest as 32 lowercase hex digits.
 */
package com.velsadex.gdele.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encode {

    //返回 文本(UTF-8)的MD5 小写十六进制
    public static String encode(String text){
        try {
            byte[] digest=MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex=new StringBuilder();
            for (byte b : digest){
                // For a Byte, %02x prints the unsigned value, so -1 becomes ff and 10 becomes 0a.
                hex.append(String.format("%02x",b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
