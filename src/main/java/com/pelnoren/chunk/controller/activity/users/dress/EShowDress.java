/*
 * Three decoration categories, each paired with a lowercase string value, plus a lookup from a
 * string to its category.
 */
package com.pelnoren.chunk.controller.activity.users.dress;

public enum EShowDress {
    CAR("car"),PENDANT("pendant"),PANEL("panel");

    String value;

    EShowDress(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches the string values case-insensitively. Null or unknown text falls back to CAR:
     * "Pendant" gives PENDANT, while "hat" gives CAR.
     */
    public static EShowDress getType(String type){
        EShowDress eShowDress = EShowDress.CAR;
        if (EShowDress.CAR.getValue().equalsIgnoreCase(type)){
            eShowDress = EShowDress.CAR;
        }else if (EShowDress.PENDANT.getValue().equalsIgnoreCase(type)){
            eShowDress = EShowDress.PENDANT;
        }else if (EShowDress.PANEL.getValue().equalsIgnoreCase(type)){
            eShowDress =EShowDress.PANEL;
        }
        return eShowDress;
    }
}
