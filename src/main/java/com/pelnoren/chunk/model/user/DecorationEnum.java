/*
 * Maps the three decoration kinds, each identified by a type string, to a fixed level-up
 * notification height in dp and an aspect ratio.
 */
package com.pelnoren.chunk.model.user;

public enum DecorationEnum {
    /**
     * 车饰品
     */
    Car("car", 65, 1.6384616F),
    /**
     * 头饰品
     */
    Pendant("pendant", 100, 185f / 155),
    /**
     * 房间边框
     */
    Panel("panel", 100, 215f / 250);

    private String type;
    private int levelUpNotificationHeightDp;
    private float aspectRatio;

    DecorationEnum(String type, int levelUpNotificationHeightDp, float aspectRatio) {
        this.type = type;
        this.levelUpNotificationHeightDp = levelUpNotificationHeightDp;
        this.aspectRatio = aspectRatio;
    }

    public String getType() {
        return type;
    }

    /**
     * 获取升级提示框高度，单位dp
     */
    public int getLevelUpNotificationHeightDp() {
        return levelUpNotificationHeightDp;
    }


    /**
     * Looks a constant up by exact, case-sensitive type string, for example "pendant" gives
     * Pendant. Unknown strings and null both give null, because equals is called on each
     * constant's own type.
     */
    public static DecorationEnum look(String type) {
        DecorationEnum returnValue = null;
        if (Car.type.equals(type))
            returnValue = Car;
        else if (Pendant.type.equals(type))
            returnValue = Pendant;
        else if (Panel.type.equals(type))
            returnValue = Panel;
        return returnValue;
    }
}
