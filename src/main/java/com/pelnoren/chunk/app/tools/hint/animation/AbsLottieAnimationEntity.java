/*
 * Holds one animation's settings, copied from a LottieAnimationConfig at construction, plus three
 * mutable tables that let callers substitute bitmaps, texts and text colors by key. Substitutes
 * are registered with the append methods and read back through the delegate lookup methods, which
 * return null for a null key or a missing entry. release recycles and drops every substituted
 * bitmap; the text and color tables are left as they are.
 */
package com.pelnoren.chunk.app.tools.hint.animation;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieImageAsset;
import com.pelnoren.chunk.app.tools.hint.animation.core.LottieAnimationContent;
import com.pelnoren.chunk.app.tools.other.ResConfManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AbsLottieAnimationEntity {

    private final int id;
    @ResConfManager.EffectType
    private final int effectType;

    private final HashMap<String, Bitmap> mDelegateBitmaps;
    private final HashMap<String, String> mDelegateTexts;
    private final HashMap<String, Integer> mDelegateTextColors;
    private final LottieAnimationContent mAnimationContent;
    private final ClickAreaConfig mCloseArea;
    private final int mWidth;
    private final int mHeight;
    private final int mFrameCount;

    private final File videoResourcesFile;

    private final String localAssetImagesFolder;

    public AbsLottieAnimationEntity(LottieAnimationConfig config) {
        id = config.getAnimationId();
        effectType = config.getEffectType();
        mDelegateBitmaps = new HashMap<>();
        mDelegateTexts = new HashMap<>();
        mDelegateTextColors = new HashMap<>();
        mAnimationContent = config.getAnimationContent();
        mCloseArea = config.getCloseArea();
        mWidth = config.getCanvasWidth();
        mHeight = config.getCanvasHeight();
        mFrameCount = config.getFrameCount();

        // The images folder is kept only for local configs, so isLocalAnim is true exactly when a
        // local config supplied a non-null folder.
        if (config.isLocalAnimationConfig()) {
            localAssetImagesFolder = config.getAssetsImagesFolder();
        } else {
            localAssetImagesFolder = null;
        }

        videoResourcesFile = config.getVideoResourcesFile();
    }

    public int getId() {
        return id;
    }

    @ResConfManager.EffectType
    public int getEffectType() {
        return effectType;
    }

    /**
     * Effect type 1 is treated as Lottie and 2 as video; any other value makes both checks false.
     */
    public boolean isLottieEffect() {
        return effectType == 1;
    }

    public boolean isVideoEffect() {
        return effectType == 2;
    }

    /**
     * 添加替代的bitmap图片
     * @param imageName 图片名称
     * @param bitmap 图片
     */
    public void appendBitmapDelegate(String imageName, Bitmap bitmap) {
        // An existing entry under the same name is replaced without being recycled.
        mDelegateBitmaps.put(imageName, bitmap);
    }

    /**
     * 移除替代的bitmap图片
     * @param imageName 图片名称
     */
    public Bitmap removeBitmapDelegate(String imageName) {
        return mDelegateBitmaps.remove(imageName);
    }

    /**
     * Only forgets the bitmaps; unlike release, it does not recycle them.
     */
    public void clearBitmapDelegate() {
        mDelegateBitmaps.clear();
    }

    public void release() {
        try {
            // iterate over a copy so entries can be removed inside the loop
            Set<String> keys = new HashSet<>(mDelegateBitmaps.keySet());
            Bitmap bitmap;
            for (String key : keys) {
                // Each bitmap is removed before it is recycled, so the map is empty after the
                // loop; bitmaps already recycled are skipped.
                bitmap = mDelegateBitmaps.remove(key);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {}
    }

    public Bitmap delegateBitmapLoading(LottieImageAsset bitmapAssets) {
        // Keyed by the asset's file name, so a bitmap appended under that name stands in for the
        // asset; a null asset gives null.
        return bitmapAssets == null ? null : mDelegateBitmaps.get(bitmapAssets.getFileName());
    }

    public LottieAnimationContent getAnimationContent() {
        return mAnimationContent;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFrameCount() {
        return mFrameCount;
    }

    public ClickAreaConfig getCloseArea() {
        return mCloseArea;
    }

    public String getLocalAssetImagesFolder() {
        return localAssetImagesFolder;
    }

    public boolean isLocalAnim() {
        return localAssetImagesFolder != null;
    }

    public File getVideoResourcesFile() {
        return videoResourcesFile;
    }

    public Bitmap delegateBitmapLoading(String key) {
        return key == null ? null : mDelegateBitmaps.get(key);
    }

    public void appendTextDelegate(String key, String text) {
        // Null keys or texts are ignored rather than stored.
        if (key != null && text != null) {
            mDelegateTexts.put(key, text);
        }
    }

    public String delegateTextLoading(String key) {
        return key == null ? null : mDelegateTexts.get(key);
    }

    public void appendTextColorDelegate(String key, int color) {
        if (key != null) {
            mDelegateTextColors.put(key, color);
        }
    }

    public Integer delegateTextColor(String key) {
        // Returns a boxed Integer, so a missing color comes back as null rather than a default
        // value; unboxing it directly would throw.
        return key == null ? null : mDelegateTextColors.get(key);
    }

}
