package com.pelnoren.chunk.app.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of strings, files and streams, and SHA-1 of strings, as lowercase hex.
 */
public class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes of text.
     */
    public String md5String(String text) {
        MessageDigest digest = newMd5();
        digest.update((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        return toHexFormatString(digest.digest());
    }

    /**
     * SHA-1 of the UTF-8 bytes of text.
     */
    public String sha1String(String text) {
        MessageDigest digest = newDigest("SHA-1");
        digest.update((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        return toHexFormatString(digest.digest());
    }

    /**
     * MD5 of the file's content, or "" when it cannot be read.
     */
    public String md5File(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            return md5File(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }

    public String md5File(String path) {
        return TextUtils.isEmpty(path) ? "" : md5File(new File(path));
    }

    /**
     * MD5 of everything left in the stream, which is closed afterwards; "" when it cannot be read.
     */
    public String md5File(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        MessageDigest digest = newMd5();
        byte[] buffer = new byte[8192];
        try (InputStream in = inputStream) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return "";
        }
        return toHexFormatString(digest.digest());
    }

    /**
     * Whether the file's MD5 is md5 (case ignored); false for an empty md5.
     */
    public boolean md5FileCheck(String md5, File file) {
        return !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(md5File(file));
    }

    /**
     * The bytes as lowercase hex, two digits each.
     */
    public String toHexFormatString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    private static MessageDigest newMd5() {
        return newDigest("MD5");
    }

    private static MessageDigest newDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
