/*
 * Encrypts and decrypts byte arrays or whole input streams with DES in CBC mode with PKCS5
 * padding, using a key built from a string. Every public method first calls getDesKey, then builds
 * a cipher from DES_TRANSFORMATION with the shared eight-byte DES_ENCRYPTION_IV. The array
 * overloads run doFinal once; the stream overloads pump data through a cipher stream into an
 * in-memory buffer. No state changes between calls, and output of either Encrypt overload can be
 * read back by either Decrypt overload given the same key string.
 */
package com.rallefen.xutils.mycustom.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加解密类
 */
public abstract class DESEncrypt {
    /**
     * Algorithm name for SecretKeyFactory; it must match the algorithm named in
     * DES_TRANSFORMATION.
     */
    private static final String DES_ALGORITHM_KEY = "DES";// 加解密算法
    /**
     * CBC needs an IV, and PKCS5 padding makes every ciphertext a multiple of 8 bytes: 5 input
     * bytes become 8, and exactly 8 become 16.
     */
    private static final String DES_TRANSFORMATION = "DES/CBC/PKCS5Padding";
    /**
     * Shared by all four methods, so encryption and decryption see the same IV; both sides must
     * use this exact value.
     */
    private static byte[] DES_ENCRYPTION_IV = { (byte) 0x73, (byte) 0x68, (byte) 0x69, (byte) 0x6E,
            (byte) 0x6F, (byte) 0x77, (byte) 0x49, (byte) 0x56 };

    /**
     * 给加解密密钥
     *
     * @param key 密钥
     * @return DES密钥
     * @throws Exception 抛出错误
     */
    private static Key getDesKey(String key) throws Exception {
        // DESKeySpec uses only the first 8 bytes of the key string, encoded in the platform
        // default charset, so "abcdefgh123" and "abcdefgh" give the same key; fewer than 8 bytes
        // throws InvalidKeyException.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes());
        return SecretKeyFactory.getInstance(DES_ALGORITHM_KEY)
                .generateSecret(keySpec);
    }

    /**
     * DES加密算法
     *
     * @param data 待加密数据
     * @param key  加密密钥
     * @return 加密后的数据
     * @throws Exception 抛出错误
     */
    public static byte[] Encrypt(byte[] data, String key) throws Exception {
        Key deskey = getDesKey(key);
        Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
        // Offset 0 and length 8 take the whole array, matching DES's 8-byte block.
        IvParameterSpec paramSpec = new IvParameterSpec(
                DES_ENCRYPTION_IV, 0, 8);
        cipher.init(Cipher.ENCRYPT_MODE, deskey, paramSpec);
        // doFinal encrypts all of data in one step and appends the padding.
        return cipher.doFinal(data);
    }

    /**
     * DES加密算法
     *
     * @param dataInputStream 待加密数据流
     * @param key             加密密钥
     * @return 加密后的数据
     * @throws Exception 抛出错误
     */
    public static byte[] Encrypt(InputStream dataInputStream, String key)
            throws Exception {
        Key deskey = getDesKey(key);
        CipherInputStream cipherIn = null;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream(1024);
            Cipher cipher = Cipher
                    .getInstance(DES_TRANSFORMATION);
            IvParameterSpec paramSpec = new IvParameterSpec(
                    DES_ENCRYPTION_IV, 0, 8);
            cipher.init(Cipher.ENCRYPT_MODE, deskey, paramSpec);
            // Each read pulls bytes from the caller's stream and returns encrypted bytes; the
            // padded final block only appears once the source reaches its end.
            cipherIn = new CipherInputStream(dataInputStream, cipher);

            byte[] buffer = new byte[1024];
            int r;
            // read returns -1 at end of stream, so the caller's stream is consumed completely.
            while ((r = cipherIn.read(buffer)) >= 0) {
                out.write(buffer, 0, r);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // Closing the cipher stream also closes the caller's input stream.
                if (cipherIn != null) {
                    cipherIn.close();
                }
            } catch (Exception e) {
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its contents can still be read after
        // the finally block.
        return out.toByteArray();
    }

    /**
     * DES解密算法
     *
     * @param dataInputStream 待解密数据流
     * @param key             解密密钥
     * @return 解密后的数据
     * @throws Exception 抛出错误
     */
    public static byte[] Decrypt(InputStream dataInputStream, String key)
            throws Exception {
        Key deskey = getDesKey(key);
        Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
        IvParameterSpec paramSpec = new IvParameterSpec(
                DES_ENCRYPTION_IV, 0, 8);
        // The cipher is set up before the try block, so a bad key fails before any stream is
        // created.
        cipher.init(Cipher.DECRYPT_MODE, deskey, paramSpec);
        ByteArrayOutputStream out = null;
        CipherOutputStream cipherOut = null;
        try {
            out = new ByteArrayOutputStream(1024);
            // Bytes written here are decrypted into out, but the last block and the padding
            // removal only happen when cipherOut is closed.
            cipherOut = new CipherOutputStream(out, cipher);
            byte[] buffer = new byte[1024];
            int r;
            // Unlike the stream Encrypt, the caller's input stream is read to its end but not
            // closed here.
            while ((r = dataInputStream.read(buffer)) >= 0) {
                cipherOut.write(buffer, 0, r);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (cipherOut != null) {
                    // Closing cipherOut finishes the cipher and writes the last decrypted block
                    // into out; out still accepts it because closing a ByteArrayOutputStream has
                    // no effect.
                    cipherOut.close();
                }
            } catch (Exception e) {
            }
        }
        return out.toByteArray();
    }

    /**
     * DES解密算法
     *
     * @param data 待解密数据
     * @param key  解密密钥
     * @return 解密后的数据
     * @throws Exception 抛出错误
     */
    public static byte[] Decrypt(byte[] data, String key)
            throws Exception {
        Key deskey = getDesKey(key);
        Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
        IvParameterSpec paramSpec = new IvParameterSpec(
                DES_ENCRYPTION_IV, 0, 8);
        cipher.init(Cipher.DECRYPT_MODE, deskey, paramSpec);
        // doFinal checks and strips the padding; a wrong key or damaged data usually ends in
        // BadPaddingException.
        return cipher.doFinal(data);
    }
}
