/*
 * Runs triple-DES (DESede) in ECB mode with no padding, encrypting one or two 8-byte blocks or
 * decrypting one. Each method first checks the lengths and throws on bad input. It then builds the
 * key spec, gets a cipher and returns the cipher's output. If the cipher step fails, the error is
 * printed and null is returned, so callers must check the result for null.
 */
package com.belrotia.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES算法密钥长度是64位，因为密钥中有8位用作奇偶校验，所以密钥的有效长度是56位
 */
public class DESUtils {
    // 定义 加密算法
    private static final String Algorithm = "DESede";

    /**
     * @param src 8 or 16 Byte
     * @param key 16 or 24 Byte
     * @return 与 src 等长
     */
    public static byte[] encryptMode(byte[] src, byte[] key) throws Exception {
        // With no padding the input must be whole 8-byte blocks, so the output is exactly as long
        // as src.
        if (src == null || (src.length != 8 && src.length != 16))
            throw new Exception("src must be 8 or 16 bytes");
        if (key == null || (key.length != 16 && key.length != 24))
            throw new Exception("key must be 16 or 24 bytes");

        try {// 生成密钥
            SecretKeySpec deskey = new SecretKeySpec(key, Algorithm);

            // 加密
            Cipher c1 = Cipher.getInstance("DESede/ECB/NoPadding");
            c1.init(Cipher.ENCRYPT_MODE, deskey);

            // ECB handles each 8-byte block on its own, so two equal input blocks give two equal
            // output blocks.
            return c1.doFinal(src);
        } catch (java.security.NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (javax.crypto.NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (java.lang.Exception e3) {
            e3.printStackTrace();
        }
        // Reached only when the cipher step threw.
        return null;
    }

    public static byte[] decryptMode(byte[] src, byte[] key) throws Exception {
        // Decryption takes a single 8-byte block, while encryption also takes two.
        if (src == null || src.length != 8)
            throw new Exception("src must be 8 bytes");
        if (key == null || (key.length != 16 && key.length != 24))
            throw new Exception("key must be 16 or 24 bytes");

        try {// 生成密钥
            SecretKeySpec deskey = new SecretKeySpec(key, Algorithm);

            // 解密
            Cipher c1 = Cipher.getInstance("DESede/ECB/NoPadding");
            c1.init(Cipher.DECRYPT_MODE, deskey);

            return c1.doFinal(src);
        } catch (java.security.NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (javax.crypto.NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (java.lang.Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }
}
