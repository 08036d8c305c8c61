/*
 * Asks the server for family member changes since the last known join and removal times, and
 * reports the result through a callback. It sends a GET with no loading indicator and no toast.
 * onParseData reports success with hasChanged true when the parsed page passes its own check.
 * onRequestSuccess reports success with hasChanged false. Both report the two times that were
 * passed in, so the caller can match the result to its request.
 */
package com.pelnoren.chunk.app.im.module;

import android.content.Context;

import com.pelnoren.chunk.app.im.enity.FamilyUserSynchronizePage;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

/**
 * Description: 家族成员同步模块
 */
public final class FamilyUserSynchronizeModule {

    /**
     * familyEntity is used without a null check when the familyId parameter is added, so it must
     * not be null.
     */
    public void startSynchronize(Context context, FamilyEntity familyEntity, final long maxJoinTime, final long maxRemoveTime, final FamilyUserSynchronizeModuleCallback callback){
        // Returns silently and sends no request, so the callback is never called.
        if (context == null || callback == null){
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<FamilyUserSynchronizePage>() {

                    @Override
                    protected void onRequestSuccess(FamilyUserSynchronizePage familyUserSynchronizePage) {
                        // Reports hasChanged false, which separates this call from the one made in
                        // onParseData.
                        callback.onSynchronizeSucceed(false,maxJoinTime,maxRemoveTime,familyUserSynchronizePage);
                    }

                    @Override
                    protected void onRequestFailed(int code, String detailCode) {
                        callback.onSynchronizeFailed(maxJoinTime,maxRemoveTime,code,detailCode);
                    }

                    @Override
                    protected FamilyUserSynchronizePage onParseData(JSONObject json) {
                        if (json == null){
                            return null;
                        }
                        FamilyUserSynchronizePage page = new FamilyUserSynchronizePage(json);
                        if (page.assertSelfNonNull()){
                            // hasChanged true is sent only for a page that passes
                            // assertSelfNonNull; the page is returned either way.
                            callback.onSynchronizeSucceed(true,maxJoinTime,maxRemoveTime,page);
                        }
                        return page;
                    }
                });
        builder.interfaceName("/v2/api/family/sync/members").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false);
        // A negative time leaves the parameter out, for example -1 drops lastJoinTime, while 0 is
        // sent as "0".
        if (maxJoinTime >= 0) {
            builder.param("lastJoinTime",String.valueOf(maxJoinTime));
        }
        if (maxRemoveTime >= 0){
            builder.param("lastRemoveTime",String.valueOf(maxRemoveTime));
        }
        builder.param("familyId",String.valueOf(familyEntity.getFamilyId()));
        builder.buildOwn().enqueue();
    }

    public interface FamilyUserSynchronizeModuleCallback{
        void onSynchronizeSucceed(boolean hasChanged ,long maxJoinTime, long maxRemoveTime, FamilyUserSynchronizePage familyUserSynchronizePage);
        void onSynchronizeFailed(long maxJoinTime, long maxRemoveTime, int code, String detailCode);
    }
}
