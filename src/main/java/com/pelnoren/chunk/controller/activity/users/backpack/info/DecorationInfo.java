/*
 * Immutable value holding type, day and icon, all fixed by the constructor and exposed only
 * through getters.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.info;

public class DecorationInfo {

    @DecorationInfoType.DecorationInfoTypeDef
    private final String type;
    private final int day;
    private final String icon;

    public DecorationInfo(String type, int day, String icon) {
        this.type = type;
        this.day = day;
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public int getDay() {
        return day;
    }

    public String getIcon() {
        return icon;
    }
}
