/*
 * Describes the original video of a chorus source as a downloadable resource with a URL, MD5 and
 * byte size. The parsed fields decide completeness, and a downloader supplies the local file
 * through setResourceFile after writing it to the generator's chorus source-video path.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.mood.DownloadableMoodResource;
import com.pelnoren.chunk.model.room.IEntity;

import java.io.File;

import org.json.JSONObject;

/**
 * @description 配音源视频信息，配音演唱使用
 */
public final class ChorusSingSourceOriginalVideoEntity implements IEntity, DownloadableMoodResource {

    private File localFile;
    private String url;
    private String md5;
    private long size;

    public ChorusSingSourceOriginalVideoEntity(JSONObject result) {
        initSelf(result);
    }

    @Override
    public void initSelf(JSONObject result) {
        // optString without a default returns an empty string for a missing key, and a missing
        // size becomes -1; a null object sets null URL and MD5.
        if (result!=null) {
            this.url = result.optString("url");
            this.md5 = result.optString("md5");
            this.size = result.optLong("size", -1);
        }else {
            this.url = null;
            this.md5 = null;
            this.size = -1;
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public boolean ignoreMd5() {
        return false;
    }

    @Override
    public File getLocalFile() {
        return localFile;
    }

    @Override
    public File generateResourceFile(MoodResourcesFileGenerator generator, String simpleName) {
        return generator.generateMoodChorusSourceVideoResourceFile(simpleName);
    }

    @Override
    public void setResourceFile(File resourceFile) {
        this.localFile = resourceFile;
    }

    @Override
    public void setDownloading(boolean downloading) {

    }

    @Override
    public boolean assertSelfNonNull() {
        // A size of 0 or the -1 default makes the entity incomplete even when the URL and MD5 are
        // present.
        return url != null && url.length() > 0 && md5 != null && md5.length() > 0 && size > 0;
    }
}
