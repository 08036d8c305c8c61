/*
 * Describes a profile decoration made of two optional layers, background and float, each with a
 * resource URL. Each layer also has an effect flag, a downloaded file and a download status. An
 * empty URL means the layer is absent, and it counts as ready and complete. Readiness is checked
 * in two ways: resIsReady looks at whether files are present or interception applies, and
 * loadComplete looks only at the status codes. The setters return this so calls can be chained.
 */
package com.pelnoren.chunk.model.user;

import android.text.TextUtils;

import java.io.File;

/**
 * <p>
 * 描述：特效信息实体类
 */
public class ProfileEffectsInfo {
    private final String decorationId;
    private final String backgroundResourceUrl;
    private final String floatResourceUrl;
    private final boolean backgroundIsEffect;
    private final boolean floatIsEffect;

    private File backgroundFile;
    @ResFileState
    private int bgResStatus;
    private File floatFile;
    @ResFileState
    private int floatResStatus;
    /**
     * The intercept flags let an effect layer count as ready without a file.
     */
    private boolean bgResIntercept;
    private boolean floatResIntercept;

    public String getDecorationId() {
        return decorationId;
    }

    public String getBackgroundResourceUrl() {
        return backgroundResourceUrl;
    }

    public String getFloatResourceUrl() {
        return floatResourceUrl;
    }

    public boolean backgroundIsEffect() {
        return backgroundIsEffect;
    }

    public boolean floatIsEffect() {
        return floatIsEffect;
    }

    public ProfileEffectsInfo setBackgroundFile(File backgroundFile) {
        this.backgroundFile = backgroundFile;
        return this;
    }

    public File getBackgroundFile() {
        return backgroundFile;
    }

    public File getFloatFile() {
        return floatFile;
    }

    public ProfileEffectsInfo setFloatFile(File floatFile) {
        this.floatFile = floatFile;
        return this;
    }

    public ProfileEffectsInfo(String decorationId, String backgroundResourceUrl, String floatResourceUrl, boolean backgroundEffect, boolean floatEffect) {
        this.decorationId = decorationId;
        this.backgroundResourceUrl = backgroundResourceUrl;
        this.floatResourceUrl = floatResourceUrl;
        this.backgroundIsEffect = backgroundEffect;
        this.floatIsEffect = floatEffect;
    }

    /**
     * Both layers get the same flag. It only affects layers marked as effects; a non-effect layer
     * with a URL still needs a file.
     */
    public ProfileEffectsInfo interceptEffectRes(boolean doIntercept) {
        this.bgResIntercept = doIntercept;
        this.floatResIntercept = doIntercept;
        return this;
    }

    public ProfileEffectsInfo setBgResStatus(@ResFileState int bgResStatus) {
        this.bgResStatus = bgResStatus;
        return this;
    }

    public ProfileEffectsInfo setFloatResStatus(@ResFileState int floatResStatus) {
        this.floatResStatus = floatResStatus;
        return this;
    }

    /**
     * Example: the background URL is set and marked as an effect with no file but intercepted, so
     * bgReady is true; the float URL is empty, so floatReady is true; the result is true.
     */
    public boolean resIsReady() {
        boolean bgReady = true;
        if (!TextUtils.isEmpty(backgroundResourceUrl)) {
            if (backgroundIsEffect) {
                bgReady = backgroundFile != null || bgResIntercept;
            } else {
                bgReady = backgroundFile != null;
            }
        }
        boolean floatReady = true;
        if (!TextUtils.isEmpty(floatResourceUrl)) {
            if (floatIsEffect) {
                floatReady = floatFile != null || floatResIntercept;
            } else {
                floatReady = floatFile != null;
            }
        }
        return bgReady && floatReady;
    }

    /**
     * 效果加载完成（无效果也算加载完成；状态 0 和 2 视为未完成）
     */
    public boolean loadComplete() {
        boolean bgComplete = true;
        if (!TextUtils.isEmpty(backgroundResourceUrl))
            bgComplete = bgResStatus != ResFileState.STATE_NONE && bgResStatus != ResFileState.STATE_DOWNLOADING;
        boolean floatComplete = true;
        if (!TextUtils.isEmpty(floatResourceUrl))
            floatComplete = floatResStatus != ResFileState.STATE_NONE && floatResStatus != ResFileState.STATE_DOWNLOADING;
        return bgComplete && floatComplete;
    }

    /**
     * Unlike the other checks, this ignores whether a URL exists and looks only at the two status
     * values.
     */
    public boolean downloading() {
        return bgResStatus == ResFileState.STATE_DOWNLOADING || floatResStatus == ResFileState.STATE_DOWNLOADING;
    }

    public boolean hasBg() {
        return !TextUtils.isEmpty(backgroundResourceUrl);
    }

    public boolean hasFloat() {
        return !TextUtils.isEmpty(floatResourceUrl);
    }
}
