/*
 * Holds one treasure box animation: the LottieAnimationConfig handed to the superclass, the text
 * drawn on the box, and its TreasureBoxAnimEnum style. Both the text and the style are set once in
 * the constructor and only read afterwards.
 */
package com.pelnoren.chunk.app.tools.hint.animation.box;

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig;

public class TreasureBoxAnimationEntity extends AbsLottieAnimationEntity {
    private final TreasureBoxAnimEnum mBoxEnum;
    private final String mText;

    /**
     * The text and style are stored exactly as passed, with no check, so getBoxStyle returns null
     * if the given style was null.
     */
    public TreasureBoxAnimationEntity(LottieAnimationConfig config, String text, TreasureBoxAnimEnum mBoxEnum) {
        super(config);
        this.mText = text;
        this.mBoxEnum = mBoxEnum;
    }

    /**
     * 获取动画数字
     */
    public String getText() {
        return mText;
    }

    /**
     * 获取动画描述性文字样式
     */
    public TreasureBoxAnimEnum getBoxStyle() {
        return mBoxEnum;
    }

}
