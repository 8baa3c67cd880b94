/*
 * Encrypts and decrypts bytes or strings with a DES key built from a string, and converts
 * ciphertext to lowercase hex text and back. The constructor builds one key and two initialised
 * Cipher objects. The string overloads pass default-charset bytes through the byte overloads and
 * the hex helpers.
 */
package com.talvinix.vvsdk.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Codec {

    private static String defaultKey = "PLACEHOLDER_KEY";

    public Codec() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        this(defaultKey);
    }

    public Codec(String keyString) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Key key = buildKey(keyString.getBytes());
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    /**
     * Field initializers run before the constructor body, so these null assignments do not undo
     * the setup done in the constructor.
     */
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    public static String bytesToHex(byte[] b) {
        int length = b.length;
        StringBuffer sb = new StringBuffer(length * 2);
        for (int i = 0; i < length; i++) {
            // Java bytes are signed, so -1 becomes 255 and prints as "ff". Values under 16 get a
            // leading zero, so 10 gives "0a", and each byte yields exactly two characters.
            int v = b[i];
            while (v < 0)
                v += 256;
            if (v < 16)
                sb.append("0");
            sb.append(Integer.toString(v, 16));
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        byte[] src = hex.getBytes();
        int len = src.length;
        byte[] dest = new byte[len / 2];
        String tmp;
        // Reads two characters per byte, so an odd-length string throws on its last character and
        // non-hex text throws NumberFormatException. "ff" parses to 255, which the cast stores as
        // -1.
        for (int i = 0; i < len; i += 2) {
            tmp = new String(src, i, 2);
            dest[i / 2] = (byte) Integer.parseInt(tmp, 16);
        }
        return dest;
    }

    public byte[] encrypt(byte[] input) throws BadPaddingException, IllegalBlockSizeException {
        return encryptCipher.doFinal(input);
    }

    public String encrypt(String input) throws BadPaddingException, IllegalBlockSizeException {
        return bytesToHex(encrypt(input.getBytes()));
    }

    public byte[] decrypt(byte[] input) throws BadPaddingException, IllegalBlockSizeException {
        return decryptCipher.doFinal(input);
    }

    public String decrypt(String input) throws BadPaddingException, IllegalBlockSizeException {
        return new String(decrypt(fromHex(input)));
    }

    private Key buildKey(byte[] key) {
        byte[] desKey = new byte[8];
        // At most 8 key bytes are copied and the rest stay zero. A 3-byte key gets 5 zero bytes,
        // and bytes past the eighth are ignored.
        for (int i = 0; i < key.length && i < desKey.length; i++) {
            desKey[i] = key[i];
        }
        return new SecretKeySpec(desKey, "DES");
    }

}
