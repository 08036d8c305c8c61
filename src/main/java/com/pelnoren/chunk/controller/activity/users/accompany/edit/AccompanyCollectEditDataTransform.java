/*
 * Hands an already-loaded list and its total count to the edit screen through a single static
 * slot. buildEditDataTransform fills the slot before the screen opens. provideEditDataTransform
 * returns it once and clears it, so a second read gets null and the slot no longer holds the list.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;

import java.util.List;

public final class AccompanyCollectEditDataTransform {

    private static DataTransformHolder mDataTransformHolder;

    public static void buildEditDataTransform(List<AccompanyInfo> infoList, int totalCount) {
        mDataTransformHolder = new DataTransformHolder(infoList, totalCount);
    }

    static DataTransformHolder provideEditDataTransform() {
        DataTransformHolder holder = mDataTransformHolder;
        mDataTransformHolder = null;
        return holder;
    }

    public static class DataTransformHolder {
        public final List<AccompanyInfo> accompanyInfoList;
        public final int totalCount;

        private DataTransformHolder(List<AccompanyInfo> accompanyInfoList, int totalCount) {
            this.accompanyInfoList = accompanyInfoList;
            this.totalCount = totalCount;
        }
    }
}
