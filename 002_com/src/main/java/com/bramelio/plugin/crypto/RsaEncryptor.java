/*
 * Encrypts bytes with an RSA public key given as Base64 X.509 text. Input is cut into chunks small
 * enough for one PKCS#1 v1.5 block, each chunk is encrypted on its own, and the cipher blocks are
 * joined and Base64-encoded. Any failure is printed and yields null.
 */
package com.bramelio.plugin.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaEncryptor {

    private static String cipherAlgorithm = "RSA/ECB/PKCS1Padding";

    private static int keySizeBits = 2048;
    /**
     * 2048 / 8 = 256 bytes, which is the size of every cipher block written to the output.
     */
    private static int bytesPerBlock = keySizeBits / 8;

    /**
     * PKCS#1 v1.5 padding takes at least 11 bytes, so one block holds at most 256 - 11 = 245
     * plaintext bytes.
     */
    private static int paddingBytes = 11;
    /** PKCS#1填充，单次加密字节数 ： 总字节数 - PKCS#1填充字节数 */
    private static int maxChunkSizeForPkcs1Padding = bytesPerBlock - paddingBytes;

    public static String encrypt(String publicKeyStr, byte[] plaintext) {
        // Ceiling division to size the buffer: 500 bytes gives 500 / 245 = 2 with remainder 10, so
        // 3 parts and 768 bytes. Empty input gives 0 parts, the loop never runs, and Base64 of an
        // empty array is returned.
        int partCount = plaintext.length / maxChunkSizeForPkcs1Padding;
        if (plaintext.length % maxChunkSizeForPkcs1Padding != 0) {
            partCount++;
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream(partCount * bytesPerBlock);

        try {
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);

            byte[] encodedKey = Base64.decode(publicKeyStr, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            /** 分块加密 */
            for (int offset = 0; offset < plaintext.length; offset += maxChunkSizeForPkcs1Padding) {
                int inputLen = plaintext.length - offset;
                if (inputLen > maxChunkSizeForPkcs1Padding) {
                    inputLen = maxChunkSizeForPkcs1Padding;
                }
                // Each doFinal encrypts one chunk and resets the cipher, so the same initialised
                // cipher is reused for the next chunk.
                byte[] encryptedBytes = cipher.doFinal(plaintext, offset, inputLen);
                bout.write(encryptedBytes);
            }
            return Base64.encodeToString(bout.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only reached after an exception in the try block.
        return null;
    }

}
