/*
 * Fetches the visitor log from the "/v2/api/user/visits" endpoint as a GET with no loading
 * indicator, parses the JSON into a VisitorLogInfo and hands the result to the ModelCallBack
 * registered through setModelCallBack. Without a VisitsInfo the request carries no offset; with
 * one, its createTime is sent as offsetTime, and the same info object is passed back on success so
 * the receiver can tell the two cases apart. A successful load also clears the chat visitors
 * reminder.
 */
package com.pelnoren.chunk.controller.activity.users.visitor.model;

import android.app.Activity;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.controller.activity.users.visitor.contract.VisitorContract;
import com.pelnoren.chunk.controller.activity.users.visitor.info.VisitorLogInfo;
import com.pelnoren.chunk.controller.activity.users.visitor.info.VisitsInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

/**
 * 来访者数据模型
 *
 */

public class VisitorModel implements VisitorContract.IModel {

    /**
     * Null until setModelCallBack is called; both callbacks check it, so a response arriving with
     * no callback set is dropped.
     */
    private VisitorContract.ModelCallBack modelCallBack;

    @Override
    public void setModelCallBack(VisitorContract.ModelCallBack callBack) {
        this.modelCallBack = callBack;
    }

    @Override
    public void onVisitorData(Activity activity) {
        // Delegates with a null info, so the request goes out without an offsetTime parameter.
        onVisitorData(activity, null);
    }

    @Override
    public void onVisitorData(Activity activity, VisitsInfo info) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<VisitorLogInfo>() {

            @Override
            protected void onRequestSuccess(VisitorLogInfo responseData) {
                if (modelCallBack != null) {
                    // Returns the caller's info unchanged next to the counts and list, letting the
                    // receiver route a first load and a later load differently.
                    modelCallBack.onReverseVisitorSuccess(info, responseData.getToday(), responseData.getTotal(), responseData.getList());
                }
                // Runs even when no callback is registered.
                RemindManager.instance().clearChatVisitorsRemind();
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (modelCallBack != null) {
                    modelCallBack.onReverseVisitorFailed(errorCode, errorMsg);
                }
            }

            @Override
            protected VisitorLogInfo onParseData(JSONObject object) {
                if (object == null) {
                    // An absent JSON body gives no parsed object.
                    return null;
                }
                return new VisitorLogInfo(object);
            }
        }).interfaceName("/v2/api/user/visits")
          .httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // The offset is added before buildOwn so it becomes part of the built request.
        if (null != info) {
            builder.param("offsetTime", String.valueOf(info.getCreateTime()));
        }
        builder.buildOwn().enqueue();
    }

}
