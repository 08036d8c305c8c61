/*
 * Encrypts text with AES into a Base64 string whose first 16 decoded bytes are the IV, and
 * reverses that format. A string key becomes a SecretKeySpec through buildAesKey, by default
 * padded with spaces or cut to 32 characters. The encrypt path builds or pads a 16-byte IV, runs
 * the named Cipher transformation, puts the IV in front of the ciphertext and Base64-encodes the
 * whole without line breaks. The decrypt path Base64-decodes, splits off the 16-byte IV and runs
 * the cipher in decrypt mode. Failures come back as null instead of exceptions.
 */
package app.device;

import android.text.TextUtils;
import android.util.Base64;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加、解密辅助类
 */
public final class AesCipherHelper {

    /**
     * base64解码
     * @param base64Str base64字符串
     * @return 解码后的字节，失败时为null
     */
    public byte[] base64Decode(String base64Str) {
        byte[] decodeBytes = null;
        if (base64Str != null) {
            try {
                byte[] base64Data = base64Str.getBytes();
                // Malformed Base64 throws, and the empty catch leaves the result null.
                decodeBytes = Base64.decode(base64Data, Base64.DEFAULT);
            } catch (Exception e) {
            }
        }
        return decodeBytes;
    }

    /**
     * base64编码（不换行）
     * @param contentBytes 要编码的字节
     * @return 编码后的字符串，失败时为null
     */
    public String base64Encode(byte[] contentBytes) {
        String encodeValue = null;
        if (contentBytes != null) {
            try {
                // NO_WRAP emits no line breaks however long the input is.
                encodeValue = Base64.encodeToString(contentBytes, Base64.NO_WRAP);
            } catch (Exception e) {
            }
        }
        return encodeValue;
    }

    /**
     * 解密 密钥key-补码模式
     * <pre>
     *     iv默认为16个byte，最前面16个byte，所以，加密时值必须须包含iv，否则解码出错
     * </pre>
     * @param encryptedBase64Str 已经加密的AES密文以及iv的base64字符串
     * @param key 密钥
     * @param aesCipherTransformation 加密及解密类型，如："AES/CBC/PKCS7Padding"
     * @return 明文，失败时为null
     */
    public String decryptAes(final String encryptedBase64Str, final String key, final String aesCipherTransformation) {
        // The key is always padded or cut to 32 characters here; decryptAesWithMode with false
        // passes it unchanged.
        return decryptAesWithMode(encryptedBase64Str, key, true, aesCipherTransformation);
    }

    /**
     * 将iv转化成字节，并且以空格的形式补全成16字节长度内容
     * @param iv 要转换的字符串
     * @return 16字节的iv
     */
    public final byte[] toIvBytes(final String iv) {
        // A null IV is treated as empty, which gives 16 spaces.
        String xIvStr = iv;
        if (iv == null) {
            xIvStr = "";
        }
        final byte[] ivBytes;
        StringBuilder ivBuilder = new StringBuilder(16);
        ivBuilder.append(xIvStr);
        while (ivBuilder.length() < 16) {
            ivBuilder.append(" ");
        }
        // Example: "abc" becomes "abc" plus 13 spaces, and a 32-character hex string keeps its
        // first 16 characters; the byte count is 16 only when those characters are single-byte in
        // the platform default charset.
        String ivXStr = ivBuilder.substring(0, 16);
        ivBytes = ivXStr.getBytes();
        return ivBytes;
    }

    /**
     * 解密模式
     * @param encryptedBase64Str 已经加密的AES密文以及iv的base64字符串
     * @param key 密钥
     * @param autoCompleteKey 是否将key补全或截取为32字节
     * @param aesCipherTransformation 加密及解密类型，如："AES/CBC/PKCS7Padding"
     * @return 明文，失败时为null
     */
    public String decryptAesWithMode(final String encryptedBase64Str, final String key, final boolean autoCompleteKey, final String aesCipherTransformation) {
        SecretKeySpec xKeySpec = null;
        try {
            // With autoCompleteKey false, a null or empty key gives zero key bytes, which
            // SecretKeySpec rejects; the catch leaves the spec null and decryptWithKeySpec then
            // returns null.
            xKeySpec = buildAesKey(key, autoCompleteKey);
        } catch (Exception e) {
        }
        String value =  decryptWithKeySpec(encryptedBase64Str, xKeySpec, aesCipherTransformation);
        return value;
    }

    /**
     * 解密
     * @param encryptedBase64Str 已经加密的AES密文以及iv的base64字符串
     * @param key 密钥
     * @param aesCipherTransformation 加密及解密类型
     * @return 明文，失败时为null
     */
    public final String decryptWithKeySpec(final String encryptedBase64Str, final SecretKeySpec key, final String aesCipherTransformation) {
        String value = null;
        if (key != null) {
            try {
                byte[] xDecodedValue = base64Decode(encryptedBase64Str);
                if (xDecodedValue != null) {
                    // Example: 48 decoded bytes split into a 16-byte IV and 32 bytes of
                    // ciphertext; fewer than 16 bytes make the array size negative, and that
                    // exception is logged and null returned.
                    int ivByteCount = 16;
                    byte[] ivBytes = new byte[ivByteCount];
                    byte[] encryptedBytes = new byte[xDecodedValue.length - ivByteCount];
                    for(int i = 0; i < xDecodedValue.length; i ++) {
                        if(i < ivByteCount) {
                            ivBytes[i] = xDecodedValue[i];
                        } else {
                            encryptedBytes[i - ivByteCount] = xDecodedValue[i];
                        }
                    }
                    Cipher xCipher = Cipher.getInstance(aesCipherTransformation);
                    IvParameterSpec iv = new IvParameterSpec(ivBytes);
                    // An unknown transformation or a key that is not 16, 24 or 32 bytes throws
                    // here or at getInstance; a wrong key usually fails as bad padding in doFinal,
                    // and all of these end in the logged catch.
                    xCipher.init(Cipher.DECRYPT_MODE, key, iv);
                    byte[] xEncyptedBytes = xCipher.doFinal(encryptedBytes);
                    // The plaintext is read with the platform default charset, matching
                    // text.getBytes() on the encrypt side.
                    value = new String(xEncyptedBytes);
                }
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }
        return value;
    }

    /**
     * 加密指定的内容-“AES/CBC/PKCS7Padding”模式 密钥key-补码模式，iv随机生成
     * @param encryptedBase64Str 加密的内容
     * @param key 密钥
     * @return base64以及iv的字符串
     */
    public String decryptAesDefault(final String encryptedBase64Str, final String key) {
        // Encrypts the given text with AES/CBC/PKCS7Padding; the null IV makes encryptWithKeySpec
        // draw a random one, and the key is padded or cut to 32 characters.
        return encryptAes(encryptedBase64Str, key, null, "AES/CBC/PKCS7Padding");
    }

    /**
     * 加密指定的内容 密钥key-补码模式
     * @param text 加密的内容
     * @param key 密钥
     * @param iv iv值，仅会取前16个byte，为空时随机生成
     * @param aesCipherTransformation 加密及解密类型，如："AES/CBC/PKCS7Padding"
     * @return base64以及iv的字符串
     */
    public String encryptAes(final String text, final String key, final String iv, String aesCipherTransformation) {
        return encryptAesWithMode(text, key, true, iv, aesCipherTransformation);
    }

    /**
     * 加密指定的内容 密钥key-指定补码模式
     * @param text 加密的内容
     * @param key 密钥
     * @param autoCompleteKey 是否将key补全或截取为32字节
     * @param iv iv值，仅会取前16个byte，为空时随机生成
     * @param aesCipherTransformation 加密及解密类型
     * @return base64以及iv的字符串
     */
    public String encryptAesWithMode(final String text, final String key, final boolean autoCompleteKey, final String iv, String aesCipherTransformation) {
        SecretKeySpec xKeySpec = null;
        try {
            // As on the decrypt side, a key that cannot be built leaves the spec null, so the
            // result is null.
            xKeySpec = buildAesKey(key, autoCompleteKey);
        } catch (Exception e) {
        }
        String value = encryptWithKeySpec(text, xKeySpec,iv, aesCipherTransformation);
        return value;
    }

    /**
     * 进行加密
     * @param text 加密的内容
     * @param key 密钥
     * @param iv iv值，为空时随机生成
     * @param aesCipherTransformation 加密及解密类型
     * @return base64以及iv的字符串，失败时为null
     */
    public final String encryptWithKeySpec(final String text, final SecretKeySpec key, final String iv, String aesCipherTransformation) {
        String value = null;
        // Null text or a null key spec skips encryption and returns null.
        if (text != null && key != null) {
            byte[] publicKeyBytes = text.getBytes();
            String xIv = iv;
            if(TextUtils.isEmpty(xIv)){
                // A null or empty IV is replaced by a random UUID without dashes, 32 lowercase hex
                // characters, of which toIvBytes keeps the first 16.
                xIv = String.valueOf(UUID.randomUUID().toString().toLowerCase().replace("-", ""));
            }
            byte[] combinedBytes = null;
            try {
                byte[] ivBytes = toIvBytes(xIv);
                Cipher xCipher = Cipher.getInstance(aesCipherTransformation);
                IvParameterSpec xIvSpec = new IvParameterSpec(ivBytes);
                xCipher.init(Cipher.ENCRYPT_MODE, key, xIvSpec);
                byte[] xEncyptedBytes = xCipher.doFinal(publicKeyBytes);
                // Layout is IV bytes then ciphertext, e.g. 16 + 32 = 48 bytes for 20 bytes of text
                // under PKCS7 padding, and decryptWithKeySpec expects exactly this layout.
                combinedBytes = new byte[ivBytes.length + xEncyptedBytes.length];
                System.arraycopy(ivBytes,0,combinedBytes,0,ivBytes.length);
                System.arraycopy(xEncyptedBytes,0,combinedBytes,ivBytes.length,xEncyptedBytes.length);
                value = base64Encode(combinedBytes);
            } catch (Exception e) {
                // base64Encode(null) returns null, so any cipher failure yields null.
                value = base64Encode(null);
            }finally {
                base64Encode(combinedBytes);
            }
        }
        return value;
    }

    /**
     * 构造AES Key信息
     * @param keyStr 密钥
     * @param autoCompleteKey 是否将key补全或截取为32字节
     * @return AES密钥
     */
    public final SecretKeySpec buildAesKey(String keyStr, boolean autoCompleteKey) {
        // A null key is treated as empty.
        keyStr = keyStr == null ? "" : keyStr;
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(keyStr);
        if(autoCompleteKey) {
            while (keyBuilder.length() < 32) {
                keyBuilder.append(" ");
            }
            // Example: "secret" gets 26 spaces appended, which selects AES-256 when all characters
            // are single-byte.
            keyStr = keyBuilder.substring(0, 32);
        } else {
            // Without padding the key is used as given, so its byte length must already be 16, 24
            // or 32 for the cipher to accept it.
            keyStr = keyBuilder.toString();
        }
        // Bytes come from the platform default charset, so multibyte characters make the byte
        // length exceed the character count.
        byte[] keyBytes = keyStr.getBytes();
        return new SecretKeySpec(keyBytes, "AES");
    }
}
