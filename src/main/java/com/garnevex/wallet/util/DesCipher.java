/*
 * Encrypts and decrypts bytes or strings with DES and converts between byte arrays and lowercase
 * hex text. The constructor builds one 8-byte key from the given string and initialises separate
 * encrypt and decrypt ciphers, which the instance methods then reuse. encryptToHex and
 * decryptFromHex pair those ciphers with toHex and fromHex, so a string round-trips through hex
 * text.
 */
package com.garnevex.wallet.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    public static String toHex(byte[] input) throws Exception {
        int len = input.length;
        StringBuffer sb = new StringBuffer(2 * len);
        for (int i = 0; i < len; i++) {
            int j = input[i];
            // Adding 256 turns a negative byte into its unsigned value in 0..255, e.g. -1 becomes
            // 255, written as "ff".
            while (j < 0)
                j = j + 256;
            // The leading zero keeps every byte at two characters, e.g. 10 becomes "0a", so
            // fromHex can read the text in pairs.
            if (j < 16)
                sb.append("0");
            sb.append(Integer.toString(j, 16));
        }

        return sb.toString();
    }

    public static byte[] fromHex(String hex) throws Exception {
        byte[] sourceBytes = hex.getBytes();

        int len = sourceBytes.length;
        byte[] desBytes = new byte[len / 2];
        String temp;
        // The input must have even length, because each output byte comes from one pair of hex
        // digits, e.g. "ff" gives (byte) 255, which is -1.
        for (int i = 0; i < len; i += 2) {
            temp = new String(sourceBytes, i, 2);
            desBytes[i / 2] = (byte) Integer.parseInt(temp, 16);
        }

        return desBytes;
    }

    private static String DEFAULT_KEY = "DES_KEY_PLACEHOLDER";

    public DesCipher() throws Exception {
        this(DEFAULT_KEY);
    }

    public DesCipher(String key) {
        // Any exception is printed and swallowed, and the ciphers then keep their initial null.
        try {
            Key p_key = buildKey(key.getBytes());

            // Both ciphers use the same plain "DES" transformation and key, so they get the same
            // provider-default mode and padding, which lets decrypt undo encrypt.
            encryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, p_key);

            decryptCipher = Cipher.getInstance("DES");
            decryptCipher.init(Cipher.DECRYPT_MODE, p_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(byte[] input) throws Exception {
        return encryptCipher.doFinal(input);
    }

    public String encryptToHex(String input) throws Exception {
        return DesCipher.toHex(this.encrypt(input.getBytes()));
    }

    public byte[] decrypt(byte[] desBuf) throws Exception {
        return decryptCipher.doFinal(desBuf);
    }

    public String decryptFromHex(String input) throws Exception {
        return new String(this.decrypt(DesCipher.fromHex(input)));
    }

    // DES needs an 8-byte key: copy the first 8 bytes, zero-padded
    private Key buildKey(byte[] keyStr) throws Exception {
        byte key[] = new byte[8];
        for (int i = 0; i < keyStr.length && i < key.length; i++) {
            key[i] = keyStr[i];
        }

        return new SecretKeySpec(key, "DES");
    }
}
