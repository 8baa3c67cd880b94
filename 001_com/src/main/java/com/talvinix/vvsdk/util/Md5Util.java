/*
 * Produces MD5 digests as 32-character hex strings, in upper or lower case, from strings or raw
 * bytes. The string variants encode with the platform default charset.
 */
package com.talvinix.vvsdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Null or empty input returns null. md5Upper passes that through, so md5Upper("") gives null
     * while md5Upper(null) gives "".
     */
    public static String md5UpperBytes(byte[] str) {
        if (str == null || str.length == 0) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str);
            byte[] bytes = messageDigest.digest();

            StringBuffer buffer = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes two hex digits, high nibble first. For example, 0xAB gives 'a'
                // then 'b', which are uppercased to "AB" at the end.
                buffer.append(Character.forDigit((bytes[i] & 0xF0) >> 4, 16));
                buffer.append(Character.forDigit(bytes[i] & 15, 16));
            }
            return buffer.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    public static String md5Upper(String str) {
        if (str == null) {
            return "";
        }
        return md5UpperBytes(str.getBytes());
    }

    public static String md5Lower(String str) {
        if (str == null) {
            return "";
        }
        String upper = md5UpperBytes(str.getBytes());
        // md5Lower maps the null from empty input to "", so both null and "" yield "".
        return upper == null ? "" : upper.toLowerCase();
    }

    /**
     * A null source throws NullPointerException here, since only NoSuchAlgorithmException is
     * caught.
     */
    public static String md5Hex(String source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuffer hexString = new StringBuffer();
            md.reset();
            md.update(source.getBytes());
            byte[] hash = md.digest();
            int halfbyte = 0;
            hexString.setLength(0);
            for (int i = 0; i < hash.length; i++) {
                // Masking gives 0..255. Values below 0x10 get a leading zero because toHexString
                // drops it, so 0x0A becomes "0a" and the output is always lowercase.
                halfbyte = (hash[i] & 0xFF);
                if (halfbyte < 0x10)
                    hexString.append('0');
                hexString.append(Integer.toHexString(halfbyte));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {

        }
        return "";
    }

}
