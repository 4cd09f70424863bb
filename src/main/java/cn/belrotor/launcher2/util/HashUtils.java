/*
 * Turns a string into the lowercase hex text of its MD5 digest.
 */
package cn.belrotor.launcher2.util;

import java.security.MessageDigest;

/**
 * Hex MD5 of a string's UTF-8 bytes.
 */
public class HashUtils {

    public static String hash(String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 0xff stops negative bytes from sign-extending, so each byte gives exactly two
            // digits and the 16-byte digest gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
