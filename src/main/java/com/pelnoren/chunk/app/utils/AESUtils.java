/*
 * Encrypts and decrypts strings with AES in CBC mode, using Base64 text on the outside. enc builds
 * a key from a string and takes a 16-byte IV from the given vector or a random UUID. It then
 * encrypts and returns Base64 of the IV followed by the ciphertext. des reverses this by splitting
 * the first 16 decoded bytes off as the IV. The public overloads fill in padding and algorithm
 * defaults and funnel into one private worker per direction, and exceptions are caught so failures
 * come back as null.
 */
package com.pelnoren.chunk.app.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Desc AES算法
 */
public final class AESUtils {

    /**
     * NoPadding needs input whose length is a multiple of 16 bytes. The two-argument des uses it
     * and then trims the decrypted text.
     */
    static final String CIPHER_NO_PADDING = "AES/CBC/NoPadding";                                    // 无填充
    static final String CIPHER_PKCS_7_PADDING = "AES/CBC/PKCS7Padding";                             // 填充

    /**
     * Gives null for null input or undecodable Base64 instead of throwing.
     */
    byte[] base64Decode(final String value) {
        byte[] result = null;
        if (value != null) {
            try {
                result = Base64.decode(value.getBytes(), Base64.DEFAULT);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * NO_WRAP keeps the encoded text on one line with no line breaks.
     */
    String base64EncodeToString(final byte[] value) {
        String result = null;
        if (value != null) {
            try {
                result = Base64.encodeToString(value, Base64.NO_WRAP);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * AES 解密
     *
     * @param content 密文
     * @param key     密钥
     * @return 源字符串
     */
    public String des(final String content, final String key) {
        // The key is used exactly as given, without padding, so it must already be 16, 24 or 32
        // bytes. Other lengths fail at cipher init and return null.
        return des(content, key, false, CIPHER_NO_PADDING);
    }

    /**
     * AES 解密
     *
     * @param content   密文
     * @param key       密钥
     * @param algorithm 算法
     * @return 源字符串
     */
    public String des(final String content, final String key, final String algorithm) {
        // Pads or cuts the key to 32 characters, the same key handling as the default enc, then
        // decrypts with the named algorithm.
        return des(content, key, true, algorithm);
    }

    /**
     * AES 解密
     *
     * @param content   密文
     * @param key       密钥
     * @param requisite 是否填充
     * @param algorithm 算法
     * @return 源字符串
     */
    public String des(final String content, final String key, final boolean requisite, final String algorithm) {
        SecretKeySpec secretKey = null;
        try {
            // If building the key throws, secretKey stays null and the worker returns null without
            // trying to decrypt.
            secretKey = transformSecretKeySpec(key, requisite);
        } catch (Exception e) {
        }
        return des(content, secretKey, algorithm);
    }

    /**
     * AES 解密
     *
     * @param content   密文
     * @param secretKey 密钥
     * @param algorithm 算法
     * @return 源字符串
     */
    private String des(final String content, final SecretKeySpec secretKey, final String algorithm) {
        // Expects Base64 of 16 IV bytes followed by the ciphertext, the layout enc produces. For
        // example, 48 decoded bytes give an IV of bytes 0 to 15 and a 32-byte body. Decoded input
        // shorter than 16 bytes makes the body size negative, which throws inside the try and ends
        // in null.
        String result = null;
        if (secretKey != null) {
            try {
                byte[] content_bytes = base64Decode(content);
                if (content_bytes != null) {
                    byte[] v = new byte[16];
                    byte[] body = new byte[content_bytes.length - 16];
                    for (int i = 0; i < content_bytes.length; i++) {
                        if (i < 16) {
                            v[i] = content_bytes[i];
                        } else {
                            body[i - 16] = content_bytes[i];
                        }
                    }
                    IvParameterSpec iv = new IvParameterSpec(v);
                    Cipher cipher = Cipher.getInstance(algorithm);
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                    byte[] decryptByte = cipher.doFinal(body);
                    // Uses the platform default charset, the same as getBytes in enc. trim drops
                    // leading and trailing characters at or below a space, which includes zero
                    // bytes left over from unpadded input.
                    String decrypt_str = new String(decryptByte);
                    result = decrypt_str.trim();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * AES加密
     *
     * @param content 源字符串
     * @param key     密钥
     * @return 加密字符串
     */
    public String enc(final String content, final String key) {
        // The defaults are a key padded to 32 characters, a random IV and PKCS7 padding.
        return enc(content, key, null, CIPHER_PKCS_7_PADDING);
    }

    /**
     * AES加密
     *
     * @param content   源字符串
     * @param key       密钥
     * @param vector    向量
     * @param algorithm 算法
     * @return 加密字符串
     */
    public String enc(final String content, final String key, final String vector, final String algorithm) {
        return enc(content, key, true, vector, algorithm);
    }

    /**
     * AES加密
     *
     * @param content   源字符串
     * @param key       密钥
     * @param requisite 是否填充
     * @param algorithm 算法
     * @return 加密字符串
     */
    public String enc(final String content, final String key, final boolean requisite, final String vector, final String algorithm) {
        SecretKeySpec secretKey = null;
        try {
            // A failure here leaves secretKey null, so the worker returns null.
            secretKey = transformSecretKeySpec(key, requisite);
        } catch (Exception e) {
        }
        return enc(content, secretKey, vector, algorithm);
    }

    /**
     * AES加密
     *
     * @param content   源字符串
     * @param secretKey 密钥
     * @param algorithm 算法
     * @return 加密字符串
     */
    private String enc(final String content, final SecretKeySpec secretKey, final String vector, final String algorithm) {
        String result = null;
        if (content != null && secretKey != null) {
            byte[] content_bytes = content.getBytes();
            String tempVector = vector;
            // Without a vector, a random UUID with its dashes removed gives 32 hex characters.
            // transformIVBytes keeps only the first 16 of them as the IV.
            if (TextUtils.isEmpty(tempVector)) {
                tempVector = UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH).replace("-", "");
            }
            try {
                byte[] v = transformIVBytes(tempVector);
                IvParameterSpec ivParameterSpec = new IvParameterSpec(v);
                Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
                byte[] decryptByte = cipher.doFinal(content_bytes);
                // The IV goes in front of the ciphertext so that des can split it off again
                // without being told it.
                byte[] returnResult = new byte[v.length + decryptByte.length];
                System.arraycopy(v, 0, returnResult, 0, v.length);
                System.arraycopy(decryptByte, 0, returnResult, v.length, decryptByte.length);
                result = base64EncodeToString(returnResult);
            } catch (Exception e) {
                result = base64EncodeToString(null);
            } finally {
                base64EncodeToString(null);
            }
        }
        return result;
    }

    /**
     * 转化Key
     *
     * @param key       目标
     * @param requisite 是否填充
     * @return Key
     */
    private SecretKeySpec transformSecretKeySpec(final String key, final boolean requisite) {
        // A null key becomes an empty string first. When requisite is true, the key "abc" becomes
        // "abc" plus 29 spaces (32 characters), and a 40-character key keeps only its first 32.
        // When it is false, the string is used unchanged.
        String result = key == null ? "" : key;
        StringBuilder builder = new StringBuilder();
        builder.append(result);
        if (requisite) {
            while (builder.length() < 32) {
                builder.append(" ");
            }
            result = builder.substring(0, 32);
        } else {
            result = builder.toString();
        }
        return new SecretKeySpec(result.getBytes(), "AES");
    }

    /**
     * 转化vector为比特数组
     *
     * @param vector 向量
     * @return 比特数组
     */
    private byte[] transformIVBytes(final String vector) {
        // Same pad-or-cut rule at 16 characters: "1234" becomes "1234" followed by 12 spaces, and
        // a 32-character UUID string keeps its first 16.
        String result = vector == null ? "" : vector;
        final int length = 16;
        StringBuilder builder = new StringBuilder(length);
        builder.append(result);
        while (builder.length() < length) {
            builder.append(" ");
        }
        result = builder.substring(0, length);
        return result.getBytes();
    }
}
