/*
 * Immutable description of one effect, either a Lottie animation or an MP4 video; the constructor
 * used decides which fields are filled. The two Lottie constructors differ in where the images
 * live: an external folder marks the config as remote, and an assets folder name marks it as
 * local. The canvas size and frame count getters switch on the effect type, reading the Lottie
 * content for type 1 and the video fields for type 2. isValid checks that the resources for that
 * type are present.
 */
package com.pelnoren.chunk.app.tools.hint.animation;

import com.pelnoren.chunk.app.tools.hint.animation.core.LottieAnimationContent;
import com.pelnoren.chunk.app.tools.other.ResConfManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Lottie动画的资源描述对象
 */
public class LottieAnimationConfig {

    private final int animationId; // 动画编号
    @ResConfManager.EffectType
    private final int effectType; // 动画类型(1: Lottie, 2: MP4)
    /**
     * May be null, in which case getReplaceImagesName hands out an empty map.
     */
    private final HashMap<String, String> replaceImagesName; // 需要替换的动画关联图片名
    private final List<String> multiLanguageImageNames; // 多语言图片的名称列表
    // -----------------------------------------------------------------------------------------------------------------------
    private final LottieAnimationContent animationContent; // 动画内容对象
    /**
     * Set only by the remote Lottie constructor and null otherwise.
     */
    private final File imagesFolder; // 动画包含图片所在的文件夹(外部存储)
    /**
     * Set only by the local Lottie constructor; when it is non-null on a local config, isValid
     * skips the folder check.
     */
    private final String assetsImagesFolder;
    private final boolean isLocalAnimationConfig; // 是否为本地Lottie动画

    // -----------------------------------------------------------------------------------------------------------------------
    private final File videoResourcesFile; //MP4类型动画资源
    /**
     * Filled only for MP4 effects and 0 for Lottie configs, whose frame count is read from the
     * content instead.
     */
    private final int videoFrameCount;
    private final int videoResourceHeight; //MP4资源画布尺寸
    private final int videoResourceWidth;

    // 点击关闭按钮区域
    private final ClickAreaConfig mCloseArea;

    /**
     * 远程资源专用
     */
    public LottieAnimationConfig(int animationId, HashMap<String, String> replaceImagesName, List<String> multiLanguageImageNames, // 需要替换的图片名
                                 File imagesFolder, // 包含图片的文件夹位置
                                 LottieAnimationContent animationContent, // 动画内容对象
                                 ClickAreaConfig mCloseArea) {
        // Remote Lottie: an external images folder, no assets folder, and all video fields zeroed.
        this.animationId = animationId;
        this.effectType = 1; // Lottie类型动画
        this.replaceImagesName = replaceImagesName;
        this.multiLanguageImageNames = multiLanguageImageNames;
        // ---------------------------------------------------------------------------------
        this.imagesFolder = imagesFolder; // 外部存储空间
        this.animationContent = animationContent;
        // ---------------------------------------------------------------------------------
        this.mCloseArea = mCloseArea;
        // ---------------------------------------------------------------------------------
        assetsImagesFolder = null;
        isLocalAnimationConfig = false;
        // ---------------------------------------------------------------------------------
        videoResourcesFile = null;
        videoFrameCount = 0;
        videoResourceHeight = 0;
        videoResourceWidth = 0;
    }

    /**
     * 本地资源专用
     */
    public LottieAnimationConfig(int animationId, HashMap<String, String> replaceImagesName, List<String> multiLanguageImageNames,            // 需要替换的图片名
                                 String assetsImagesFolder, // 包含图片的文件夹位置
                                 LottieAnimationContent animationContent, // 动画内容对象
                                 ClickAreaConfig mCloseArea) {
        // Local Lottie: an assets folder name and no external folder; isLocalAnimationConfig is
        // what marks it local.
        this.animationId = animationId;
        this.effectType = 1; // Lottie类型动画
        this.replaceImagesName = replaceImagesName;
        this.multiLanguageImageNames = multiLanguageImageNames;
        // ---------------------------------------------------------------------------------
        this.animationContent = animationContent;
        // ---------------------------------------------------------------------------------
        this.mCloseArea = mCloseArea;
        // ---------------------------------------------------------------------------------
        this.assetsImagesFolder = assetsImagesFolder;
        imagesFolder = null;
        isLocalAnimationConfig = true;
        // ---------------------------------------------------------------------------------
        videoResourcesFile = null;
        videoFrameCount = 0;
        videoResourceHeight = 0;
        videoResourceWidth = 0;
    }

    /**
     * MP4 only: every Lottie field and the close area are null, so getCloseArea returns null for
     * video effects.
     */
    public LottieAnimationConfig(int animationId, File videoResourcesFile, int videoResourceWidth, int videoResourceHeight,
                                 int videoFrameCount) {
        this.animationId = animationId;
        this.effectType = 2; // Mp4类型动画
        this.replaceImagesName = null;
        this.multiLanguageImageNames = null;
        this.animationContent = null;
        this.mCloseArea = null;
        assetsImagesFolder = null;
        imagesFolder = null;
        isLocalAnimationConfig = false;
        this.videoResourcesFile = videoResourcesFile;
        this.videoFrameCount = videoFrameCount;
        this.videoResourceWidth = videoResourceWidth;
        this.videoResourceHeight = videoResourceHeight;
    }

    public int getAnimationId() {
        return animationId;
    }

    @ResConfManager.EffectType
    public int getEffectType() {
        return effectType;
    }

    public boolean isLottieEffect() {
        return effectType == 1;
    }

    public boolean isVideoEffect() {
        return effectType == 2;
    }

    public HashMap<String, String> getReplaceImagesName() {
        // A fresh empty map is returned when none was given, so changes a caller makes to it are
        // not kept.
        return replaceImagesName == null ? new HashMap<String, String>() : replaceImagesName;
    }

    public File getImagesFolder() {
        return imagesFolder;
    }

    public String getAssetsImagesFolder() {
        return assetsImagesFolder;
    }

    public LottieAnimationContent getAnimationContent() {
        return animationContent;
    }

    public ClickAreaConfig getCloseArea() {
        return mCloseArea;
    }

    /**
     * Lottie width comes from the content's design width, or 0 without content; video width comes
     * from the constructor; any other type gives 0.
     */
    public int getCanvasWidth() {
        if (isLottieEffect()) {
            return animationContent != null ? animationContent.designWidthPx : 0;
        } else if (isVideoEffect()) {
            return videoResourceWidth;
        }
        return 0;
    }

    public int getCanvasHeight() {
        if (isLottieEffect()) {
            return animationContent != null ? animationContent.designHeightPx : 0;
        } else if (isVideoEffect()) {
            return videoResourceHeight;
        }
        return 0;
    }

    /**
     * Same switch as the canvas getters: a Lottie config without content reports 0 frames.
     */
    public int getFrameCount() {
        if (isLottieEffect()) {
            return animationContent != null ? animationContent.frameCount : 0;
        } else if (isVideoEffect()) {
            return videoFrameCount;
        }
        return 0;
    }

    public boolean isLocalAnimationConfig() {
        return isLocalAnimationConfig;
    }

    public List<String> getMultiLanguageImageNames() {
        return multiLanguageImageNames;
    }

    public File getVideoResourcesFile() {
        return videoResourcesFile;
    }

    /**
     * 有效性检查
     */
    public boolean isValid() {
        if (isLottieEffect()) { // 先本地后远程
            // A local config with an assets folder skips the file check. A local config whose
            // assets folder is null falls through and fails, because its imagesFolder is null.
            if (isLocalAnimationConfig && assetsImagesFolder != null) { // 本地assets动图无需检查图片文件夹
            } else { // 下载到外部存储的远程Lottie动画
                if (imagesFolder == null) {
                    return false;
                }
                else if (!imagesFolder.exists()) {
                    return false;
                }
            }
            // Both kinds of Lottie config must also carry content that passes checkAvailable.
            return animationContent != null && animationContent.checkAvailable();
        }
        else if (isVideoEffect()) {
            // Valid only if the file exists at check time; FixedSizeAnimationView checks existence
            // again before playing.
            return videoResourcesFile != null && videoResourcesFile.exists();
        }
        // Any other effect type is invalid.
        return false;
    }

}
