/*
 * Fetches one dress-collection ranking over HTTP and hands the parsed result to one registered
 * callback. requestData turns the page type into a rankType query, may add a user id, and enqueues
 * a GET with no loading indicator and no toast. Success and failure both go through mCallBack, so
 * dressCollectionListCallBack must be called before requestData or results are dropped.
 */
package com.pelnoren.chunk.controller.activity.users.dress.rank;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.user.dress.DressCollectionListInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class DressCollectionListModel implements DressCollectionListContract.IDressCollectionListModel {

    /**
     * Only one listener is held; a later registration replaces the earlier one.
     */
    private DressCollectionListCallBack mCallBack;

    @Override
    public void requestData(Context context, int type, String id) {
        // Types 0 to 6 map to a category name; any other type matches no case and keeps this
        // initial value.
        String rankType = "";
        switch (type) {
            case 0:
                rankType = "pendant";
                break;
            case 1:
                rankType = "panel";
                break;
            case 2:
                rankType = "car";
                break;
            case 3:
                rankType = "onMicQueue";
                break;
            case 4:
                rankType = "inMicQueue";
                break;
            case 5:
                rankType = "chatEffect";
                break;
            case 6:
                rankType = "profileEffect";
                break;
        }

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(
                context,
                new OwnRequest.OwnRequestCallback<DressCollectionListInfo>() {
                    @Override
                    protected void onRequestSuccess(DressCollectionListInfo data) {
                        if (mCallBack != null) mCallBack.dressCollectionListSuccess(data);
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String msg) {
                        if (mCallBack != null) mCallBack.dressCollectionListFiled(errorCode, msg);
                    }

                    @Override
                    protected DressCollectionListInfo onParseData(JSONObject dataJson) {
                        // A null data object parses to null instead of building an info object.
                        if (dataJson == null) {
                            return null;
                        }
                        return new DressCollectionListInfo(dataJson);
                    }
                })
                .interfaceName("/api/decoration/rankings")//地址
                .httpMethodEnum(HttpMethodEnum.GET)//请求的方式
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("rankType", rankType);
        // userId is sent only for a non-empty id that differs from the logged-in user's id; an
        // empty id or the user's own id yields a request with rankType alone.
        if (!TextUtils.isEmpty(id) && !id.equals(BaseUserConfig.ins().getUserId())) {
            builder.param("userId", id);
        }
        builder
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void dressCollectionListCallBack(DressCollectionListCallBack callBack) {
        mCallBack = callBack;
    }
}
