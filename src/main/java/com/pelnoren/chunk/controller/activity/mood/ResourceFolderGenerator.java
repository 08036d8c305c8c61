/*
 * Lazily creates and caches the mood cache folders: a root r and a draft folder d side by side
 * under SDCardConfig.MOOD_CACHE_ROOT, plus the short-named subfolders w, o, sc, i, i_chorus, m, s,
 * cho and cb inside r. Each getter reads its volatile field without locking. Only when the field
 * is null does it lock this instance, create the folder if absent and store it, so later calls
 * cost one volatile read. All getters share one monitor. Subfolder getters call
 * generateMoodResourcesFolder while holding it, which works because intrinsic locks are reentrant.
 */
package com.pelnoren.chunk.controller.activity.mood;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.File;

final class ResourceFolderGenerator {
    /**
     * Each field stays null until its folder has been made, then holds that folder for the life of
     * the instance.
     */
    private volatile File resourcesRootFolder;
    private volatile File draftRootFolder;
    private volatile File workFolder;
    private volatile File outputFolder;
    private volatile File scriptFolder;
    private volatile File imageFolder;
    private volatile File chorusImageFolder;
    private volatile File musicFolder;
    private volatile File stickerFolder;
    private volatile File chorusFolder;
    private volatile File tempBackgroundFolder;

    /**
     * The inner null check stops two threads that both saw null outside the lock from each
     * building and storing the root.
     */
    File generateMoodResourcesFolder() {
        if (this.resourcesRootFolder == null) {
            synchronized (this) {
                if (this.resourcesRootFolder == null) {
                    File folder = new File(SDCardConfig.MOOD_CACHE_ROOT + "r" + File.separator);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    this.resourcesRootFolder = folder;
                }
            }
        }
        return this.resourcesRootFolder;
    }

    File generateMoodGenerateWorkFolder() {
        if (this.workFolder == null) {
            synchronized (this) {
                File folder = this.workFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "w");
                }
                // The mkdirs check sits outside the inner null test, and the field is set only
                // after the folder is created; later calls skip it once the field is
                // non-null.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                this.workFolder = folder;
            }
        }
        return this.workFolder;
    }

    /**
     * The draft folder is a sibling of the resources root, not a child, so nothing under r holds
     * drafts.
     */
    File generateMoodDraftFolder() {
        if (this.draftRootFolder == null) {
            synchronized (this) {
                if (this.draftRootFolder == null) {
                    File folder = new File(SDCardConfig.MOOD_CACHE_ROOT + "d" + File.separator);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    this.draftRootFolder = folder;
                }
            }
        }
        return this.draftRootFolder;
    }

    File generateMoodOutPutFolder() {
        if (this.outputFolder == null) {
            synchronized (this) {
                // Rereads the field under the lock, so a thread that lost the race reuses the
                // folder another thread stored rather than building a new File.
                File folder = this.outputFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "o");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                this.outputFolder = folder;
            }
        }
        return this.outputFolder;
    }

    File generateMoodScriptResourcesFolder() {
        if (this.scriptFolder == null) {
            synchronized (this) {
                File folder = this.scriptFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "sc");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                this.scriptFolder = folder;
            }
        }
        return this.scriptFolder;
    }

    File generateMoodImageResourcesFolder() {
        if (this.imageFolder == null) {
            synchronized (this) {
                File folder = this.imageFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "i");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The image, chorus image, music, sticker, chorus and custom background folders
                // also call createNoMedia; the work, output and script folders do not.
                SDCardUtils.createNoMedia(folder);
                this.imageFolder = folder;
            }
        }
        return this.imageFolder;
    }

    File generateMoodChorusImageResourcesFolder() {
        if (this.chorusImageFolder == null) {
            synchronized (this) {
                File folder = this.chorusImageFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "i_chorus");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                SDCardUtils.createNoMedia(folder);
                this.chorusImageFolder = folder;
            }
        }
        return this.chorusImageFolder;
    }

    File generateMoodMusicResourcesFolder() {
        if (this.musicFolder == null) {
            synchronized (this) {
                File folder = this.musicFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "m");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                SDCardUtils.createNoMedia(folder);
                this.musicFolder = folder;
            }
        }
        return musicFolder;
    }

    File generateMoodStickerResourcesFolder() {
        if (this.stickerFolder == null) {
            synchronized (this) {
                File folder = this.stickerFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "s");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                SDCardUtils.createNoMedia(folder);
                this.stickerFolder = folder;
            }
        }
        return stickerFolder;
    }

    /**
     * The sticker work video and chorus source files built by MoodResourcesFileGenerator all
     * resolve into this cho folder.
     */
    File generateMoodChorusResourcesFolder() {
        if (this.chorusFolder == null) {
            synchronized (this) {
                File folder = this.chorusFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "cho");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                SDCardUtils.createNoMedia(folder);
                this.chorusFolder = folder;
            }
        }
        return chorusFolder;
    }

    /**
     * The field is named tempBackgroundFolder, but it holds the cb folder where
     * MoodResourcesFileGenerator places custom background files.
     */
    File generateMoodCustomBackgroundResourcesFolder() {
        if (this.tempBackgroundFolder == null) {
            synchronized (this) {
                File folder = this.tempBackgroundFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "cb");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                SDCardUtils.createNoMedia(folder);
                this.tempBackgroundFolder = folder;
            }
        }
        return tempBackgroundFolder;
    }

}
