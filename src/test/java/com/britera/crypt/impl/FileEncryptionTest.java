/*
 * Checks that FileEncryption, given an AES key wrapped with RSA and the matching RSA private key,
 * turns AES-encrypted bytes back into the original text, using keys generated on the spot.
 */
package com.britera.crypt.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

class FileEncryptionTest {

    @Test
    void decryptsWithKeysMadeInMemory() throws Exception {
        KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        SecretKey aes = KeyGenerator.getInstance("AES").generateKey();
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        // The raw AES key bytes, padded with PKCS#1 v1.5 and encrypted under the public key, form
        // the wrapped key that loadKey receives.
        byte[] cryptedKey = rsaCipher.doFinal(aes.getEncoded());
        // ECB uses no IV, so the ciphertext alone is passed to decrypt.
        Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aesCipher.init(Cipher.ENCRYPT_MODE, aes);
        byte[] text = "{\"license\":{\"id\":7}}".getBytes(StandardCharsets.UTF_8);

        FileEncryption fileEncryption = new FileEncryption();
        // getEncoded on the RSA private key gives its PKCS#8 DER bytes.
        fileEncryption.loadKey(new ByteArrayInputStream(cryptedKey), new ByteArrayInputStream(rsa.getPrivate().getEncoded()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fileEncryption.decrypt(new ByteArrayInputStream(aesCipher.doFinal(text)), out);
        assertArrayEquals(text, out.toByteArray());
    }
}
