package com.britera.crypt.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts license files: the content is encrypted with an AES key, which itself is encrypted with an RSA public key.
 */
public class FileEncryption {

    private static final String AES = "AES/ECB/PKCS5Padding";
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    /**
     * Null until loadKey succeeds; decrypt before then fails in Cipher.init with
     * InvalidKeyException.
     */
    private SecretKeySpec aesKey;

    /**
     * Load the AES key, decrypting it with the RSA private key.
     * @param aesKey the AES key, encrypted with the RSA public key.
     * @param privateKey the RSA private key, PKCS#8 DER encoded.
     * @throws IOException a key could not be read, or is missing (null).
     * @throws GeneralSecurityException a key is not valid.
     */
    public void loadKey(InputStream aesKey, InputStream privateKey) throws IOException, GeneralSecurityException {
        // Checked first, so a missing resource gives an IOException rather than a
        // NullPointerException from readAllBytes.
        if (aesKey == null || privateKey == null) {
            throw new IOException("Key resource missing");
        }
        // readAllBytes reads each stream to its end; neither stream is closed here.
        PrivateKey rsaKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey.readAllBytes()));
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, rsaKey);
        // The decrypted bytes are the raw key; decrypt accepts only 16, 24 or 32 of them, for
        // AES-128, -192 or -256.
        this.aesKey = new SecretKeySpec(cipher.doFinal(aesKey.readAllBytes()), "AES");
    }

    /**
     * Decrypt with the loaded AES key.
     * @param in the encrypted data.
     * @param out receives the decrypted data.
     * @throws IOException reading or writing failed.
     * @throws GeneralSecurityException the data can't be decrypted with the loaded key.
     */
    public void decrypt(InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        // A new Cipher on every call, as a Cipher keeps state and is not thread-safe.
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        // The whole input and the whole output are held in memory; a wrong key usually fails here
        // with BadPaddingException.
        out.write(cipher.doFinal(in.readAllBytes()));
    }
}
