/*
 * Encrypts text with AES in CBC mode. The key is padded or cut to 16 characters, the key and IV
 * strings become one byte per character through ISO-8859-1, and the result is the Base64 cipher
 * text and the Base64 IV joined by ':'. Any exception prints its stack trace and gives null.
 */
package com.taldelin.dralevia.ui.crypto;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with AES in CBC mode.
 */

public final class AesEncryptor {

    /**
     * PKCS5 padding fills the plain text up to a whole number of 16-byte blocks, so a 5-byte text
     * encrypts to 16 bytes.
     */
    private static String TRANSFORMATION = "AES/CBC/PKCS5PADDING";
    private static int BLOCK_SIZE = 16;

    /**
     * @return the Base64 cipher text and the Base64 IV joined by ':', or null on failure
     */
    public static String encrypt(String keyString, String ivString, String text) {
        // pad the key with '0' or cut it to the block size
        try {
            // For example, key "abc" gets 13 '0' characters to reach 16, and a 20-character key
            // keeps its first 16.
            if (keyString.length() < BLOCK_SIZE) {
                int missingCharacters = BLOCK_SIZE - keyString.length();
                for (int i = 0; i < missingCharacters; i++) {
                    keyString += "0";
                }
            } else if (keyString.length() > BLOCK_SIZE) {
                keyString = keyString.substring(0, BLOCK_SIZE);
            }
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        IvParameterSpec iv;
        try {
            iv = new IvParameterSpec(ivString.getBytes("ISO-8859-1"));
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        SecretKeySpec skeySpec;
        try {
            skeySpec = new SecretKeySpec(keyString.getBytes("ISO-8859-1"), "AES");
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        String encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Throws unless the IV bytes number 16; the catch then returns null.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // Uses the platform default charset, unlike the key and IV.
            byte[] enc = cipher.doFinal(text.getBytes());

            encrypted = Base64.getEncoder().encodeToString(enc);
            encrypted += ":" + Base64.getEncoder().encodeToString(ivString.getBytes("ISO-8859-1"));
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        return encrypted;
    }

}
