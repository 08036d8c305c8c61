/*
 * Describes a mood resource that can be downloaded from a URL, checked by MD5 unless ignored, and
 * stored as a generated local file.
 */
package com.pelnoren.chunk.model.mood;

import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import java.io.File;

public interface DownloadableMoodResource {
    boolean assertSelfNonNull();

    String getUrl();

    String getMd5();

    File getLocalFile();

    boolean ignoreMd5();

    void setResourceFile(File file);

    File generateResourceFile(MoodResourcesFileGenerator fileGenerator, String moodId);

    void setDownloading(boolean isDownloading);
}
