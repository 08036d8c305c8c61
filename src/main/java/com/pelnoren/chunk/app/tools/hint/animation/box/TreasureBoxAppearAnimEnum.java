/*
 * Maps each numeric appear-animation id to a box type and a combo flag, stored as isBatter. The
 * combo entries also carry a changeText string, which is empty for the plain entries. look
 * resolves an entry by id, and lookAnimationId resolves it by type and flag.
 */
package com.pelnoren.chunk.app.tools.hint.animation.box;

import android.text.TextUtils;

/**
 * 宝箱出现动效(animId，type)
 */
public enum TreasureBoxAppearAnimEnum {
    Gold(-28, "gold", "",false),
    Gold_Batter(-29, "gold", "Combo_gold",true),

    Silver(-30, "silver", "",false),
    Silver_Batter(-31, "silver", "Combo_silver",true),

    Bronze(-32,"bronze", "",false),
    Bronze_Batter(-33,"bronze", "Combo_copper",true),
    ;

    public final int animId;
    public final String type;
    private final boolean isBatter;
    public final String changeText;

    private TreasureBoxAppearAnimEnum(int animId, String type, String changeText,boolean isBatter) {
        this.animId = animId;
        this.type = type;
        this.isBatter = isBatter;
        this.changeText = changeText;
    }



    /**
     * Any id outside -28 to -33 returns null.
     */
    public static TreasureBoxAppearAnimEnum look(int animId) {
        return animId == -28 ? Gold : (animId == -29 ? Gold_Batter : (animId == -30 ? Silver :(animId == -31 ? Silver_Batter :(animId ==-32 ? Bronze :(animId == -33?Bronze_Batter : null)))));
    }

    /**
     * Scans in declaration order and returns the first entry whose type matches exactly,
     * case-sensitively and null-tolerantly, and whose flag matches. For example, "silver" with
     * true gives Silver_Batter (-31), and an unknown type gives null.
     */
    public static TreasureBoxAppearAnimEnum lookAnimationId(String type, boolean isBatter) {
        TreasureBoxAppearAnimEnum targetEffect = null;
        TreasureBoxAppearAnimEnum[] effects = values();
        int length = effects.length;
        for (int i = 0; i < length; i++) {
            TreasureBoxAppearAnimEnum effect = effects[i];
            if (effect != null && TextUtils.equals(type, effect.type) && isBatter == effect.isBatter) {//连击
                targetEffect = effect;
                break;
            }
        }
        return targetEffect;
    }
}
