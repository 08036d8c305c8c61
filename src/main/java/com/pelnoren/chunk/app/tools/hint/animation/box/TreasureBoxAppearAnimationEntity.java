/*
 * Holds the data for a box-appear animation: the Lottie configuration, which is passed to the base
 * entity, plus the nickname, portrait URL and appear-enum entry given at construction. Callers
 * read these through getters, and getBoxStyle returns the enum entry.
 */
package com.pelnoren.chunk.app.tools.hint.animation.box;

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig;

/**
 * 宝箱出现动画实体
 */
public class TreasureBoxAppearAnimationEntity extends AbsLottieAnimationEntity {

    private final String mNickName;
    private final String portraitUrl;
    private final TreasureBoxAppearAnimEnum mBoxEnum;

    public TreasureBoxAppearAnimationEntity(final LottieAnimationConfig mLottieConfig, final String mNickName,String portraitUrl,TreasureBoxAppearAnimEnum mBoxEnum) {
        super(mLottieConfig);
        this.mNickName = mNickName;
        this.portraitUrl = portraitUrl;
        this.mBoxEnum = mBoxEnum;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public TreasureBoxAppearAnimEnum getBoxStyle() {
        return mBoxEnum;
    }
}
