/*
 * File helpers for writing and reading strings, reading raw bytes, making compressed
 * per-conversation copies of chat images, and deriving a name from a URL. The read and write
 * methods catch every exception, log it and report failure through their return value rather than
 * throwing: null for writes and byte reads, an empty or partial result for string reads. chatCopy
 * reads the current user ids from BaseUserConfig and writes under SDCardConfig.CHAT_IMAGE. If it
 * fails, it returns the input path unchanged.
 */
package com.pelnoren.chunk.app.utils;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FileUtils {

    /**
     * 保存一个String 字符串  filePath 为绝对地址
     */
    public static File saveStr2File(String result, String filePath) {
        File destFile = null;
        FileOutputStream fos = null;
        try {
            destFile = new File(filePath);
            if (!destFile.exists()) {
                File parentFile = destFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                destFile.createNewFile();
            }
            fos = new FileOutputStream(destFile);
            // getBytes() uses the platform default charset, while readStrFromFile decodes as
            // UTF-8; the two match only where the default is UTF-8.
            fos.write(result.getBytes());
            fos.flush();
        } catch (Exception e) {
            LogUtil.e(e);
            destFile = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return destFile;
    }


    /**
     * 保存一个String 字符串 到指定地址下
     *
     * @param result 需要保存的字符串
     * @param path   目录
     * @param name   文件名
     */
    public static File saveStr2File(String result, String path, String name) {
        File destFile = null;
        FileOutputStream fos = null;
        try {
            destFile = new File(path, name);
            if (!destFile.exists()) {
                File parentFile = destFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                destFile.createNewFile();
            }
            fos = new FileOutputStream(destFile);
            fos.write(result.getBytes());
            fos.flush();
        } catch (Exception e) {
            LogUtil.e(e);
            destFile = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return destFile;
    }

    /**
     * 从指定路径 下读 一个String 字符串
     *
     * @param name 文件名
     */
    public static String readStrFromFile(String path, String name) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        String result = "";
        try {

            File file = new File(path, name);
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                return "";
            }
            fis = new FileInputStream(file);
            byte[] temp = new byte[1024];
            int len = 0;
            bos = new ByteArrayOutputStream();
            // Copies the file in 1024-byte chunks until read returns -1 at end of file.
            while ((len = fis.read(temp)) != -1) {
                bos.write(temp, 0, len);
            }
            result = new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return result;
    }

    /**
     * 从指定文件中读取二进制文件
     *
     * @param path 文件路径
     */
    public static byte[] readFile(String path) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] result = null;
        try {

            File file = new File(path);
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                return null;
            }
            fis = new FileInputStream(file);
            byte[] temp = new byte[1024];
            int len = 0;
            bos = new ByteArrayOutputStream();
            while ((len = fis.read(temp)) != -1) {
                bos.write(temp, 0, len);
            }
            result = bos.toByteArray();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return result;
    }

    private static final int MAX_WIDTH = 1080;
    private static final int MAX_HEIGHT = 1920;
    /**
     * 200 * 1024 = 204800 bytes, passed to BitmapUtil.zipBitmap together with the 1080x1920
     * bounds.
     */
    private static final long MAX_SIZE = 200 * 1024;

    /**
     * 聊天界面复制并缩放
     *
     * @param path 本来地址
     */
    public static String chatCopy(String path) {
        String resultPath = path;
        InputStream ins = null;
        FileOutputStream fos = null;
        long timeMills = TimeFormat.getServerTimeMillisByLocal();
        String dirPathFormat = "%1$s%2$d/%3$s";
        String dirPath = String.format(Locale.ENGLISH, dirPathFormat, SDCardConfig.CHAT_IMAGE, BaseUserConfig.ins().getUserIdInt(), BaseUserConfig.ins().getAnswerUserId());
        String filePathFormat = "%1$s/%2$s";
        String copyPath = String.format(filePathFormat, dirPath, String.format(Locale.ENGLISH, "%1$d", timeMills));
        File destDir = new File(dirPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        try {
            // Any failure in compression or writing is caught below, and the original path is
            // returned instead of the copy.
            byte[] data = BitmapUtil.zipBitmap(MAX_SIZE, MAX_WIDTH, MAX_HEIGHT, path);
            ins = new ByteArrayInputStream(data);
            fos = new FileOutputStream(copyPath);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = ins.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            ins.close();
            LogUtil.d("复制 压缩 成功-->" + copyPath);
            // The copy path is reported only after every byte has been written.
            resultPath = copyPath;
        } catch (Exception e) {
            LogUtil.e("复制 压缩 失败");
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return resultPath;
    }

    /**
     * Returns null for a null or empty url. Otherwise it splits the generated name on literal dots
     * and returns the text before the first one; for example, a generated "abc123.jpg" gives
     * "abc123", and a name without a dot comes back whole.
     */
    public static String splitUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        HashCodeFileNameGenerator fileName = new HashCodeFileNameGenerator();
        String uri = fileName.generateWithExt(url);
        // A bare "." in a regex would match any character, so it is escaped to split on literal
        // dots.
        String pros="\\.";
        String[] result=uri.split(pros);
        if(result==null||result.length==0){
            return null;
        }else{
            return result[0];
        }
    }
}
