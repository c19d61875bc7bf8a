/*
 * Public-key RSA encryption of strings of any length, done by splitting the bytes into blocks,
 * each small enough for one RSA operation.
 */
package com.garnevex.wallet.util.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    /**
     * PKCS#1 v1.5 padding takes at least 11 bytes of each block, so that much less than the
     * modulus size is left for data.
     */
    private static final int PKCS1_PADDING_BYTES = 11;

    /**
     * Encrypts the UTF-8 bytes of plain with an RSA public key (RSA/ECB/PKCS1Padding), block by
     * block, and returns the joined blocks as Base64 without line breaks.
     *
     * @param publicKey the PEM text, with or without its line breaks and BEGIN/END lines
     * @return the Base64 text, or null when the key or the encryption fails
     */
    public static String encrypt(String plain, String publicKey) {
        try {
            String base64Key = publicKey.replaceAll("-----(BEGIN|END) PUBLIC KEY-----", "")
                    .replaceAll("\\s", "");
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // For a 2048-bit key, (2048 + 7) / 8 = 256 bytes, minus 11 leaves 245 plain bytes per
            // block, and each block encrypts to 256 bytes.
            int blockSize = (key.getModulus().bitLength() + 7) / 8 - PKCS1_PADDING_BYTES;
            byte[] data = plain.getBytes("utf-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Output length is the block count times the modulus size: 300 bytes with a 2048-bit
            // key make two blocks and 512 bytes before Base64.
            for (int offset = 0; offset < data.length; offset += blockSize) {
                out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
