/*
 * Passes a list of AccompanyInfo between screens through one static slot. buildDataTransform wraps
 * the list in a holder and stores it, and provideDataTransform hands that holder out once and
 * empties the slot.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;

import java.util.List;

/**
 * 批量上传时在Activity之间传递数据，取出后即清空
 */
final class BatchUploadDataTransform {

    private static DataTransformHolder mDataTransformHolder = null;

    static void buildDataTransform(List<AccompanyInfo> accompanyInfoList){
        mDataTransformHolder = new DataTransformHolder(accompanyInfoList);
    }

    static DataTransformHolder provideDataTransform(){
        DataTransformHolder dataTransformHolder = mDataTransformHolder;
        // Clearing the slot means a second read returns null until buildDataTransform runs again,
        // so each stored list is consumed only once.
        mDataTransformHolder = null;
        return dataTransformHolder;
    }

    static class DataTransformHolder{

        public final List<AccompanyInfo> accompanyInfoList;

        private DataTransformHolder(List<AccompanyInfo> accompanyInfoList){
            this.accompanyInfoList = accompanyInfoList;
        }
    }

}
