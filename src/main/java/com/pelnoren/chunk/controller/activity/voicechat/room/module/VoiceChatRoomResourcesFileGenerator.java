/*
 * Lazily creates and caches two directories: the guess-word cache root from SDCardConfig, and an
 * "sr" folder inside it. Each is made on disk only if missing. New screen-record file paths inside
 * the "sr" folder are named from the current time in milliseconds.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.module;

import com.pelnoren.chunk.app.config.SDCardConfig;

import java.io.File;

/**
 * 语聊房资源文件生成器
 */
public class VoiceChatRoomResourcesFileGenerator {
    private File resourcesRootFolder;
    private File screenRecordFolder;

    /**
     * Uses double-checked locking on this instance, so concurrent first calls create the File and
     * run mkdirs once. Later calls return the cached folder without locking.
     */
    private File generateGuessWordRootFolder() {
        if (resourcesRootFolder == null) {
            synchronized (this) {
                if (resourcesRootFolder == null) {
                    resourcesRootFolder = new File(SDCardConfig.GUESS_WORD_CACHE_ROOT);
                    if (!resourcesRootFolder.exists()) {
                        resourcesRootFolder.mkdirs();
                    }
                }
            }
        }
        return resourcesRootFolder;
    }

    private File generateGuessWordScreenRecordFolder() {
        if (screenRecordFolder == null) {
            synchronized (this) {
                if (screenRecordFolder == null) {
                    // Resolving the root through its own getter first guarantees the parent
                    // directory exists before mkdirs runs on the child.
                    screenRecordFolder = new File(generateGuessWordRootFolder(), "sr");
                    if (!screenRecordFolder.exists()) {
                        screenRecordFolder.mkdirs();
                    }
                }
            }
        }
        return screenRecordFolder;
    }

    public File generateGuessWordScreenRecordFile(){
        // Only the path is built and no file is created. The name is "rec_" plus the millisecond
        // clock with no extension, so two calls in the same millisecond yield the same path.
        return new File(generateGuessWordScreenRecordFolder(),"rec_" + System.currentTimeMillis());
    }
}
