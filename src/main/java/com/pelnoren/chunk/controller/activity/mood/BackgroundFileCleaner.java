/*
 * Deletes the given files, and optionally folder contents, in a task posted with postToBackground,
 * so clean returns at once. Null, empty or missing entries are skipped.
 */
package com.pelnoren.chunk.controller.activity.mood;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.CollectionUtils;

import java.io.File;

public class BackgroundFileCleaner {

    public void clean(final File[] files, final boolean deleteIfFolder, final boolean deleteChildFolder) {
        if (null != files && files.length > 0) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] args) {
                    for (final File file : files) {
                        if (file != null && file.exists()) {
                            deleteFile(file, deleteIfFolder, deleteChildFolder);
                        }
                    }
                }
            }).postToBackground();
        }
    }

    /**
     * Recurses depth first, deleting children before the folder itself, since File.delete fails on
     * a non-empty directory. deleteIfFolder decides whether this folder is removed.
     * deleteChildFolder is passed as both flags to every child, so all nested folders follow it.
     * Returns true for a null or missing file.
     */
    protected final boolean deleteFile(final File file, final boolean deleteIfFolder, final boolean deleteChildFolder) {
        boolean success = true;
        if (file != null && file.exists()) {
            success = false;
            if (file.isDirectory()) {
                //如果是文件夹
                File[] files = file.listFiles();
                if (!CollectionUtils.isEmpty(files)) {
                    for (File childFile : files) {
                        success = deleteFile(childFile, deleteChildFolder, deleteChildFolder);
                    }
                }
                if (deleteIfFolder) {
                    success = file.delete();
                }
            } else {
                //如果是文件
                success = file.delete();
            }
        }
        return success;
    }
}
