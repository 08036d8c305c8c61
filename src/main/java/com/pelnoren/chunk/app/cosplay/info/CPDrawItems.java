/*
 * Immutable holder of a side flag, a gender int and a list of CosPlayInfo entries. The list is
 * kept by reference, so later changes to it show through.
 */
package com.pelnoren.chunk.app.cosplay.info;

import java.util.ArrayList;

/**
 * cospaly 可绑制的资源列表
 */
public final class CPDrawItems {

    public final boolean isLeft;
    public final int gender;
    public final ArrayList<CosPlayInfo> items;

    public CPDrawItems(boolean isLeft, int gender, ArrayList<CosPlayInfo> items) {
        this.isLeft = isLeft;
        this.gender = gender;
        this.items = items;
    }
}
