/*
 * Immutable holder for one car decoration animation: it passes the Lottie config to the base class
 * and keeps the user's nickname, portrait URL, user id, yacht level and a yacht display flag.
 */
package com.pelnoren.chunk.app.tools.hint.animation.decoration;

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig;

public class CarDecorationAnimationEntity extends AbsLottieAnimationEntity {

    private final String mNickname;
    private final int userId;
    private final String portraitUrl;
    private final int yachtLevel;
    private final boolean isDisplayYacht;

    /**
     * The parameter order differs from the field order, with portraitUrl before userId, so
     * positional callers must follow this signature and not the getters.
     */
    public CarDecorationAnimationEntity(LottieAnimationConfig config, String mNickname, String portraitUrl, int userId, int yachtLevel,boolean isDisplayYacht) {
        super(config);
        this.mNickname = mNickname;
        this.portraitUrl = portraitUrl;
        this.userId = userId;
        this.yachtLevel = yachtLevel;
        this.isDisplayYacht = isDisplayYacht;
    }

    public String getNickname() {
        return mNickname;
    }

    public int getUserId() {
        return userId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getYachtLevel() {
        return yachtLevel;
    }

    public boolean isDisplayYacht() {
        return isDisplayYacht;
    }
}
