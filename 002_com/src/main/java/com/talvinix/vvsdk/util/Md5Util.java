/*
 * MD5 helpers that return 32-character hex strings. md5Upper and md5Lower hash the string's
 * default-charset bytes through md5UpperBytes. md5Hex has its own lower-case encoding loop.
 */
package com.talvinix.vvsdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public Md5Util() {
    }

    /**
     * Null or empty input returns null, so md5Upper("") gives null, while md5Upper(null) gives "".
     */
    public static String md5UpperBytes(byte[] input) {
        try {
            if (input == null || input.length == 0) {
                return null;
            }
            MessageDigest message = MessageDigest.getInstance("MD5");
            message.update(input);
            byte[] b = message.digest();
            StringBuffer hexString = new StringBuffer(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                // Each byte yields both nibbles as lower-case digits, so 0x0A becomes "0a" and the
                // length stays 32 before upper-casing.
                hexString.append(Character.forDigit(((b[i] & 0xf0) >> 4), 16));
                hexString.append(Character.forDigit((b[i] & 0x0f), 16));
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String md5Upper(String input) {
        if (input == null) {
            return "";
        }
        return md5UpperBytes(input.getBytes());

    }

    public static String md5Lower(String input) {
        if (input == null) {
            return "";
        }
        return md5UpperBytes(input.getBytes()).toLowerCase();
    }

    /**
     * Null input throws NullPointerException, which is not caught. toHexString drops leading
     * zeros, so values below 16 get an explicit '0', e.g. 10 gives "0a".
     */
    public static String md5Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuffer hexString = new StringBuffer();
            md.reset();
            md.update(input.getBytes());
            byte[] bytes = md.digest();
            hexString.setLength(0);
            for (int i = 0; i < bytes.length; i++) {
                int val = ((int) bytes[i]) & 0xff;
                if (val < 16) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(val));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
