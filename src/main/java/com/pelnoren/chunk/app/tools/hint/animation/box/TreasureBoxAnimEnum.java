/*
 * Each treasure box grade is bound to its text colour resources, its full and empty Lottie ids
 * from UnsynchronizedAnimationId, and a lowercase type key. look resolves a box animation id to
 * its grade. lookAnimationId resolves the type string to its grade. Both return null when nothing
 * matches, so callers must handle a missing style.
 */
package com.pelnoren.chunk.app.tools.hint.animation.box;

import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.hint.animation.UnsynchronizedAnimationId;
import com.pelnoren.party.R;

public enum TreasureBoxAnimEnum {
    /**
     * All three grades share white text, stroke colour -1 and hasStroke false, so only the
     * animation ids and type key differ between grades.
     */
    Gold(R.color.white, -1, UnsynchronizedAnimationId.GoldTreasureBoxFull, UnsynchronizedAnimationId.GoldTreasureBoxEmpty, false, "gold"),
    Silver(R.color.white, -1, UnsynchronizedAnimationId.SilverTreasureBoxFull, UnsynchronizedAnimationId.SilverTreasureBoxEmpty, false, "silver"),
    Bronze(R.color.white, -1, UnsynchronizedAnimationId.BronzeTreasureBoxFull, UnsynchronizedAnimationId.BronzeTreasureBoxEmpty, false, "bronze");

    /**
     * 文字颜色
     */
    public final int textColorRes;
    /**
     * 文字描边颜色
     */
    public final int textStrokeColorRes;
    /**
     * 完成动画
     */
    public final int fullAnimId;
    /**
     * 动画结束动画
     */
    public final int emptyAnimId;
    /**
     * 是否描边
     */
    public final boolean hasStroke;

    /**
     * 宝箱类型标识
     */
    public final String type;

    TreasureBoxAnimEnum(int textColorRes, int textStrokeColorRes, int fullAnimId, int emptyAnimId, boolean hasStroke, String type) {
        this.textColorRes = textColorRes;
        this.textStrokeColorRes = textStrokeColorRes;
        this.fullAnimId = fullAnimId;
        this.emptyAnimId = emptyAnimId;
        this.hasStroke = hasStroke;
        this.type = type;
    }

    /**
     * 获取宝箱的文字样式
     */
    public static TreasureBoxAnimEnum look(int boxAnimId) {
        // Only the six full and empty ids (-2 to -7) resolve to a style. For example, -5 gives
        // Silver, while an appear id such as -28 gives null.
        switch (boxAnimId) {
            case UnsynchronizedAnimationId.GoldTreasureBoxFull:
            case UnsynchronizedAnimationId.GoldTreasureBoxEmpty:
                return Gold;
            case UnsynchronizedAnimationId.SilverTreasureBoxFull:
            case UnsynchronizedAnimationId.SilverTreasureBoxEmpty:
                return Silver;
            case UnsynchronizedAnimationId.BronzeTreasureBoxFull:
            case UnsynchronizedAnimationId.BronzeTreasureBoxEmpty:
                return Bronze;
        }
        return null;
    }

    /**
     * 根据类型获取宝箱样式
     */
    public static TreasureBoxAnimEnum lookAnimationId(String type, boolean isBatter) {
        // Scans the constants in declaration order and compares with TextUtils.equals, which is
        // case-sensitive. For example, "silver" returns Silver, but "Silver" or null returns null,
        // because no constant has that type.
        for (TreasureBoxAnimEnum style : values()) {
            if (null != style && TextUtils.equals(type, style.type)) {
                return style;
            }
        }
        return null;
    }
}
