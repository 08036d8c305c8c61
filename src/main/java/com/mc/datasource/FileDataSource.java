/*
 * Feeds a local file into a MediaExtractor by file descriptor; nothing is held afterwards, so
 * release has nothing to free.
 */
package com.mc.datasource;

import android.media.MediaExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FileDataSource implements DataSource {
    public final File file;

    public FileDataSource(File file) {
        this.file = file;
    }

    @Override
    public synchronized void setDataSource(MediaExtractor extractor) throws IOException {
        // Each bad case throws FileNotFoundException with its own message; an unreadable file
        // fails later, when FileInputStream opens it.
        if (file == null) {
            throw new FileNotFoundException("can not use a null file for extract.");
        } else if (!file.exists()) {
            throw new FileNotFoundException("can not use not exists file for extract.");
        } else if (file.isDirectory()) {
            throw new FileNotFoundException("can not use a directory for extract.");
        } else {
            final FileInputStream inputStream = new FileInputStream(file);
            try {
                extractor.setDataSource(inputStream.getFD());
            } finally {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public boolean isAvailable() {
        // Stricter than setDataSource: it also requires a regular, readable file.
        return file != null && file.exists() && file.isFile() && file.canRead();
    }

    @Override
    public synchronized void release() {

    }

}
