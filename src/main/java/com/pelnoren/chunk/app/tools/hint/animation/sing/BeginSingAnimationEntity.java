/*
 * Per-use data for the begin-sing animation: the singer's nickname, portrait, yacht level and
 * yacht flag, plus the doll image key and the user-information frame range copied from
 * BeginSingAnimationConfig at construction. The doll width and height are the only mutable fields.
 * replaceDoll registers a bitmap under the doll image key through the base class's bitmap
 * delegate.
 */
package com.pelnoren.chunk.app.tools.hint.animation.sing;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;

public class BeginSingAnimationEntity extends AbsLottieAnimationEntity {
    private final String nickname;
    private final String portrait;
    private final int yachtLevel;
    private final boolean isDisplayYacht;
    private final String dollImage;
    /**
     * Both start at 0 and stay there until their setters are called, so 0 means "not yet set".
     */
    private int dollImageWidth;
    private int dollImageHeight;

    private final int userInformationAppearFrame;
    private final int userInformationDisappearFrame;

    /**
     * config must be non-null because its getters are read here, before any field is assigned from
     * the other arguments.
     */
    public BeginSingAnimationEntity(BeginSingAnimationConfig config, String nickname, String portrait, int yachtLevel, boolean isDisplayYacht) {
        super(config);
        this.dollImage = config.getDollImage();
        this.userInformationAppearFrame = config.getUserInformationAppearFrame();
        this.userInformationDisappearFrame = config.getUserInformationDisappearFrame();
        this.nickname = nickname;
        this.portrait = portrait;
        this.yachtLevel = yachtLevel;
        this.isDisplayYacht = isDisplayYacht;
    }

    public String getDollImage() {
        return dollImage;
    }

    public int getDollImageWidth() {
        return dollImageWidth;
    }

    public void setDollImageWidth(int dollImageWidth) {
        this.dollImageWidth = dollImageWidth;
    }

    public int getDollImageHeight() {
        return dollImageHeight;
    }

    public void setDollImageHeight(int dollImageHeight) {
        this.dollImageHeight = dollImageHeight;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getUserInformationAppearFrame() {
        return userInformationAppearFrame;
    }

    public int getUserInformationDisappearFrame() {
        return userInformationDisappearFrame;
    }

    public int getYachtLevel() {
        return yachtLevel;
    }

    public boolean isDisplayYacht() {
        return isDisplayYacht;
    }

    /**
     * The bitmap is registered under the config's doll image name. The method returns this so the
     * call can be chained after construction.
     */
    public BeginSingAnimationEntity replaceDoll(Bitmap bitmap) {
        super.appendBitmapDelegate(dollImage, bitmap);
        return this;
    }
}
