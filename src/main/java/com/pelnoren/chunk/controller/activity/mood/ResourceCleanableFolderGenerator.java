/*
 * Lazily creates and caches the folder pa under a root folder r beneath
 * SDCardConfig.MOOD_CLEANABLE_CACHE_ROOT, using double-checked locking on this instance.
 */
package com.pelnoren.chunk.controller.activity.mood;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.File;

final class ResourceCleanableFolderGenerator {

    /**
     * Volatile, and set only after the folder is made, so a read outside the lock never sees a
     * folder that does not exist yet.
     */
    private volatile File resourcesRootFolder;
    private volatile File preassemblingRootFolder;

    /**
     * Reached only through the pre-assembling getter, which already holds the lock. Intrinsic
     * locks are reentrant, so the nested synchronized block does not block.
     */
    private File generateMoodResourcesFolder() {
        if (this.resourcesRootFolder == null) {
            synchronized (this) {
                if (this.resourcesRootFolder == null) {
                    File folder = new File(SDCardConfig.MOOD_CLEANABLE_CACHE_ROOT + "r" + File.separator);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    this.resourcesRootFolder = folder;
                }
            }
        }
        return this.resourcesRootFolder;
    }

    File generateMoodPreAssemblingResourcesFolder() {
        if (this.preassemblingRootFolder == null) {
            synchronized (this) {
                File folder = this.preassemblingRootFolder;
                if (folder == null) {
                    folder = new File(generateMoodResourcesFolder(), "pa");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Runs inside the lock before the field is published. Once the field is set, later
                // calls return early and skip this.
                SDCardUtils.createNoMedia(folder);
                this.preassemblingRootFolder = folder;
            }
        }
        return this.preassemblingRootFolder;
    }

}
