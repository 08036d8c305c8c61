/*
 * Pairs an int date with a list of string ids; the list itself stays mutable.
 */
package com.pelnoren.chunk.model.ad;

import java.util.ArrayList;

public class CurrentRoundViewedAdEntity {
    public final int date;
    public final ArrayList<String> ids;

    public CurrentRoundViewedAdEntity(int date, ArrayList<String> ids) {
        this.date = date;
        this.ids = ids;
    }
}
