package com.pelnoren.chunk.model.init;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of accompaniment files (audio, lyric or midi) and their total size in bytes.
 */
public class AccompanyFileExt {
    private final List<File> fileList = new ArrayList<>();
    private long size;

    public void addFile(File file) {
        if (file != null) {
            fileList.add(file);
            size += file.length();
        }
    }

    public void removeFile(File file) {
        if (file != null && fileList.remove(file)) {
            size -= file.length();
        }
    }

    public void clear() {
        fileList.clear();
        size = 0;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public long getSize() {
        return size;
    }
}
