/*
 * Saves an object to a file with Java serialization and loads it back. write serializes into a
 * byte array before the file is opened, so a failure while serializing leaves an existing file
 * untouched; a successful write replaces the file's contents. Both methods log exceptions through
 * LogUtil.e and swallow them, and read returns null on any failure.
 */
package com.pelnoren.chunk.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化封装
 */
public class ObjectWriter {
    public static void write(Object object, String destinationPath) {
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
            bos.close();
            // The bytes are taken after oos.close(), so all buffered output is included.
            byte[] bytes = bos.toByteArray();
            File file = new File(destinationPath);
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    public static Object read(String destinationPath) {
        Object object = null;
        FileInputStream fis = null;
        try {
            File file = new File(destinationPath);
            fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            object = ois.readObject();
            ois.close();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (fis != null) {
                try {
                    // This close covers the paths where the ObjectInputStream constructor or
                    // readObject throws before ois.close().
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return object;
    }
}
