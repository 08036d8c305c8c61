package com.pelnoren.chunk.controller.activity.mood;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.File;

/**
 * Lazily builds the mood cache folders; each getter uses double-checked locking on the instance,
 * so all getters share one lock.
 */
final class ResourceFolderGenerator {
    private File resourcesRootFolder;
    private File draftRootFolder;
    private File workFolder;
    private File outputFolder;
    private File scriptFolder;
    private File imageFolder;
    private File chorusImageFolder;
    private File musicFolder;
    private File stickerFolder;
    private File chorusFolder;
    private File tempBackgroundFolder;

    /**
     * The root is made once when first created; child getters call this inside their own lock,
     * which is reentrant on the same monitor.
     */
    File generateMoodResourcesFolder() {
        if (this.resourcesRootFolder == null) {
            synchronized (this) {
                if (this.resourcesRootFolder == null) {
                    resourcesRootFolder = new File(SDCardConfig.MOOD_CACHE_ROOT + "r" + File.separator);
                    if (!this.resourcesRootFolder.exists()) {
                        this.resourcesRootFolder.mkdirs();
                    }
                }
            }
        }
        return this.resourcesRootFolder;
    }

    File generateMoodGenerateWorkFolder() {
        if (this.workFolder == null) {
            synchronized (this) {
                if (this.workFolder == null) {
                    // Each child folder is resolved against the root, so the root always exists
                    // before its children do.
                    workFolder = new File(generateMoodResourcesFolder(), "w");
                }
                // The mkdirs check sits outside the inner null test, so the thread that first sets
                // the field always creates the folder; later calls skip it once the field is
                // non-null.
                if (!this.workFolder.exists()) {
                    this.workFolder.mkdirs();
                }
            }
        }
        return this.workFolder;
    }

    File generateMoodDraftFolder() {
        if (this.draftRootFolder == null) {
            synchronized (this) {
                if (this.draftRootFolder == null) {
                    // Drafts sit beside the "r" tree under MOOD_CACHE_ROOT rather than inside it.
                    draftRootFolder = new File(SDCardConfig.MOOD_CACHE_ROOT + "d" + File.separator);
                    if (!this.draftRootFolder.exists()) {
                        this.draftRootFolder.mkdirs();
                    }
                }
            }
        }
        return this.draftRootFolder;
    }

    File generateMoodOutPutFolder() {
        if (this.outputFolder == null) {
            synchronized (this) {
                if (this.outputFolder == null) {
                    outputFolder = new File(generateMoodResourcesFolder(), "o");
                }
                if (!this.outputFolder.exists()) {
                    this.outputFolder.mkdirs();
                }
            }
        }
        return this.outputFolder;
    }

    File generateMoodScriptResourcesFolder() {
        if (this.scriptFolder == null) {
            synchronized (this) {
                if (this.scriptFolder == null) {
                    scriptFolder = new File(generateMoodResourcesFolder(), "sc");
                }
                if (!this.scriptFolder.exists()) {
                    this.scriptFolder.mkdirs();
                }
            }
        }
        return this.scriptFolder;
    }

    File generateMoodImageResourcesFolder() {
        if (this.imageFolder == null) {
            synchronized (this) {
                if (this.imageFolder == null) {
                    imageFolder = new File(generateMoodResourcesFolder(), "i");
                }
                if (!this.imageFolder.exists()) {
                    this.imageFolder.mkdirs();
                }
                // A .nomedia marker keeps cached images out of media scans. It is written only
                // when the field is first set, just like the folders with music, stickers, chorus
                // files and backgrounds below.
                SDCardUtils.createNoMedia(this.imageFolder);
            }
        }
        return this.imageFolder;
    }

    File generateMoodChorusImageResourcesFolder() {
        if (this.chorusImageFolder == null) {
            synchronized (this) {
                if (this.chorusImageFolder == null) {
                    chorusImageFolder = new File(generateMoodResourcesFolder(), "i_chorus");
                }
                if (!this.chorusImageFolder.exists()) {
                    this.chorusImageFolder.mkdirs();
                }
                SDCardUtils.createNoMedia(this.chorusImageFolder);
            }
        }
        return this.chorusImageFolder;
    }

    File generateMoodMusicResourcesFolder() {
        if (this.musicFolder == null) {
            synchronized (this) {
                if (this.musicFolder == null) {
                    musicFolder = new File(generateMoodResourcesFolder(), "m");
                }
                if (!this.musicFolder.exists()) {
                    this.musicFolder.mkdirs();
                }
                SDCardUtils.createNoMedia(this.musicFolder);
            }
        }
        return musicFolder;
    }

    File generateMoodStickerResourcesFolder() {
        if (this.stickerFolder == null) {
            synchronized (this) {
                if (this.stickerFolder == null) {
                    stickerFolder = new File(generateMoodResourcesFolder(), "s");
                }
                if (!this.stickerFolder.exists()) {
                    this.stickerFolder.mkdirs();
                }
                SDCardUtils.createNoMedia(this.stickerFolder);
            }
        }
        return stickerFolder;
    }

    File generateMoodChorusResourcesFolder() {
        if (this.chorusFolder == null) {
            synchronized (this) {
                if (this.chorusFolder == null) {
                    chorusFolder = new File(generateMoodResourcesFolder(), "cho");
                }
                if (!this.chorusFolder.exists()) {
                    this.chorusFolder.mkdirs();
                }
                SDCardUtils.createNoMedia(this.chorusFolder);
            }
        }
        return chorusFolder;
    }

    File generateMoodCustomBackgroundResourcesFolder() {
        if (this.tempBackgroundFolder == null) {
            synchronized (this) {
                if (this.tempBackgroundFolder == null) {
                    tempBackgroundFolder = new File(generateMoodResourcesFolder(), "cb");
                }
                if (!this.tempBackgroundFolder.exists()) {
                    this.tempBackgroundFolder.mkdirs();
                }
                SDCardUtils.createNoMedia(this.tempBackgroundFolder);
            }
        }
        return tempBackgroundFolder;
    }

}
