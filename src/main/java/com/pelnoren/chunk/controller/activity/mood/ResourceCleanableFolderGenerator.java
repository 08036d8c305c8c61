package com.pelnoren.chunk.controller.activity.mood;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.File;

/**
 * Lazily builds folders under the cleanable cache root, using double-checked locking on this.
 */
final class ResourceCleanableFolderGenerator {

    /**
     * Not volatile, so the double-checked reads outside the lock rely on File being immutable once
     * published.
     */
    private File resourcesRootFolder;
    private File preassemblingRootFolder;

    /**
     * Creates the root only the first time; if it is deleted later, it is not recreated here.
     */
    private File generateMoodResourcesFolder() {
        if (this.resourcesRootFolder == null) {
            synchronized (this) {
                if (this.resourcesRootFolder == null) {
                    resourcesRootFolder = new File(SDCardConfig.MOOD_CLEANABLE_CACHE_ROOT + "r" + File.separator);
                    if (!this.resourcesRootFolder.exists()) {
                        this.resourcesRootFolder.mkdirs();
                    }
                }
            }
        }
        return this.resourcesRootFolder;
    }

    File generateMoodPreAssemblingResourcesFolder() {
        if (this.preassemblingRootFolder == null) {
            synchronized (this) {
                if (this.preassemblingRootFolder == null) {
                    preassemblingRootFolder = new File(generateMoodResourcesFolder(), "pa");
                }
                // The exists/mkdirs and createNoMedia steps run only inside the first null branch;
                // after the field is set, a deleted folder is not remade.
                if (!this.preassemblingRootFolder.exists()) {
                    this.preassemblingRootFolder.mkdirs();
                }
                SDCardUtils.createNoMedia(this.preassemblingRootFolder);
            }
        }
        return this.preassemblingRootFolder;
    }

}
