/*
 * Runs the two network calls behind the uploaded-accompaniment list: a GET of /v2/api/user/beats
 * by offset, and a DELETE on the same path by beatId. Outcomes are reported only through
 * importModelCallback, which the presenter sets on view creation; if it is null, the results are
 * dropped. While parsing a page, the model also stores the total count and the upload url and text
 * in the HelperUtils app instance, where the presenter's guide dialog reads them. Each parsed item
 * is tagged with the source "importUploaded".
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.content.Context;

import androidx.core.util.Pair;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel;
import com.pelnoren.chunk.model.accompany.AccompanyBeatUploadEntity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccompanyUploadAllModel extends AbsAccompanyBaseModel implements AccompanyUploadAllContract.IModel {

    /**
     * Set by the presenter before its first request; both calls check for null before reporting.
     */
    private ImportModelCallback importModelCallback;

    @Override
    public void setImportModelCallback(ImportModelCallback importModelCallback) {
        this.importModelCallback = importModelCallback;
    }

    /**
     * 获取上传伴奏列表
     */
    @Override
    public void requestUploadData(Context context, final int offset) {
        // offset is captured so the callback reports which page arrived, letting the view choose
        // between replace and append.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<List<AccompanyInfo>, AccompanyBeatUploadEntity>>() {
            @Override
            protected void onRequestSuccess(Pair<List<AccompanyInfo>, AccompanyBeatUploadEntity> data) {
                if (importModelCallback != null) {
                    importModelCallback.requestUploadSuccess(offset, data.first, data.second);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (importModelCallback != null) {
                    importModelCallback.requestUploadFail(errorCode, errorMsg);
                }
            }

            @Override
            protected Pair<List<AccompanyInfo>, AccompanyBeatUploadEntity> onParseData(JSONObject data) {
                // A null body gives no pair at all.
                if (data == null) {
                    return null;
                }
                AccompanyBeatUploadEntity uploadEntity = null;
                List<AccompanyInfo> dataList = new ArrayList<>();
                // optInt gives 0 when "totalCount" is missing. The count is saved on every page,
                // not just the first.
                int totalCount = data.optInt("totalCount");
                HelperUtils.getHelperAppInstance().saveUploadAccompanyCount(totalCount);
                JSONObject uploadObject = data.optJSONObject("upload");
                if (uploadObject != null) {
                    // These stored values feed the presenter's upload guide dialog.
                    HelperUtils.getHelperAppInstance().saveUploadAccompanyUrl(uploadObject.optString("url"));
                    HelperUtils.getHelperAppInstance().saveUploadAccompanyText(uploadObject.optString("text"));
                }
                JSONArray beatArray = data.optJSONArray("beats");
                // A missing or empty "beats" array gives an empty list, which the view treats as
                // the end of paging, or as an empty screen on the first page.
                if (beatArray != null && beatArray.length() > 0) {
                    for (int i = 0; i < beatArray.length(); i++) {
                        AccompanyInfo itemData = new AccompanyInfo(beatArray.optJSONObject(i));
                        itemData.setSource("importUploaded");
                        dataList.add(itemData);
                    }
                }
                // The entity exists only when "upload" is present. When it is null, the fragment
                // keeps its earlier totalCount.
                uploadObject = data.optJSONObject("upload");
                if (uploadObject != null) {
                    uploadEntity = new AccompanyBeatUploadEntity(uploadObject);
                    // The entity carries the top-level total so the view can update its count
                    // label from it.
                    uploadEntity.setTotalCount(totalCount);
                }
                return new Pair<>(dataList, uploadEntity);
            }
        }).interfaceName("/v2/api/user/beats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("offset", String.valueOf(offset))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 删除上传的伴奏
     */
    @Override
    public void requestDeleteAccompany(Context context, int beatId, final int position) {
        // position is not sent to the server; it only travels back so the view knows which row to
        // remove.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (importModelCallback != null) {
                    importModelCallback.deleteUploadAccompanySuccess(position);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (importModelCallback != null) {
                    importModelCallback.deleteUploadAccompanyFail(errorCode, errorMsg);
                }
            }
        }).interfaceName("/v2/api/user/beats")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("beatId", String.valueOf(beatId))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }
}
