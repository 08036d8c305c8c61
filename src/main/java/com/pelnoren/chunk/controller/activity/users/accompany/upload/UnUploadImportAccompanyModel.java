/*
 * Loads the pending imports from RecordController's edit-import data and passes them as
 * AccompanyInfo to the callback set with setImportCallback. The work runs synchronously on the
 * calling thread.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：待上传的一键导入页面数据处理层
 */
public class UnUploadImportAccompanyModel  extends AbsAccompanyBaseModel implements UnUploadImportAccompanyContract.IModel {
    /**
     * Null until setImportCallback is called, and in that state requestImportData does the loading
     * but reports nothing.
     */
    private UnUploadImportAccompanyContract.IModel.IModelCallback mCallback;

    /**
     * Package-private, so only classes in this package, such as the activity's provideModel, can
     * create the model.
     */
    UnUploadImportAccompanyModel() {
    }

    @Override
    public void setImportCallback(UnUploadImportAccompanyContract.IModel.IModelCallback mCallback) {
        this.mCallback = mCallback;
    }


    @Override
    public void requestImportData() {
        List<AccompanyDownloadInfo> accompanyDownloadInfoList = RecordController.getInstance().getEditAccompanyImportData();
        // A null source list counts as zero items and yields an empty result rather than an error.
        int count = accompanyDownloadInfoList == null ? 0 : accompanyDownloadInfoList.size();
        List<AccompanyInfo> accompanyList = new ArrayList<>();
        if (count > 0) {
            // Null entries are skipped, and each AccompanyDownloadInfo is added directly as an
            // AccompanyInfo, so a source list of [a, null, b] becomes [a, b].
            for (AccompanyDownloadInfo accompanyInfo : accompanyDownloadInfoList) {
                if (accompanyInfo != null) {
                    accompanyList.add(accompanyInfo);
                }
            }
        }
        // The callback fires even when the list is empty, which lets the view show its empty
        // state.
        if (mCallback != null) {
            mCallback.requestImportDataSuccess(accompanyList);
        }
    }
}
