/*
 * Counts the pending imported accompaniments held by RecordController and pushes that number to
 * the registered callback.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.RecordController;

import java.util.List;

public class ImportAccompanyModel implements ImportAccompanyContract.IModel{
    private ImportModelCallback importModelCallback;

    @Override
    public void setImportModelCallback(ImportModelCallback importModelCallback) {
        this.importModelCallback = importModelCallback;
    }

    @Override
    public void queryImportAccompanyCount() {
        List<AccompanyDownloadInfo> editAccompanyImportData = RecordController.getInstance().getEditAccompanyImportData();
        // A null list counts as 0. If no callback is set, the count is silently dropped.
        int count = editAccompanyImportData != null ? editAccompanyImportData.size() : 0;
        if(importModelCallback != null){
            importModelCallback.onReceivedImportDataCount(count);
        }
    }
}
