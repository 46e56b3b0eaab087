package com.obdavex.haokanlive.api;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API's body encryption: AES-128/CBC/PKCS5 with the shared key and IV, carried as Base64 text
 * (Base64Util). POST bodies go out encrypted under "body", and POST responses come back the same way.
 */
public class RequestEncryptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Each string is 16 ASCII characters, so 16 bytes: a 128-bit AES key and an IV the size of one
     * AES block.
     */
    private static final byte[] KEY = "hk-live-api-key!".getBytes(UTF8);
    private static final byte[] IV = "hk-live-api-iv!!".getBytes(UTF8);

    public static String encrypt(String plain) {
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8));
            return new String(Base64Util.encode(sealed), UTF8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a Base64 body as it arrives on the wire. */
    public static String decrypt(byte[] base64) throws GeneralSecurityException {
        // The text is trimmed before decoding, so whitespace or a trailing newline around the body
        // on the wire is dropped.
        byte[] sealed = Base64Util.decode(new String(base64, UTF8).trim().getBytes(UTF8));
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(sealed), UTF8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher for every call, because a Cipher keeps state between init and doFinal and
        // must not be shared across threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
