/*
 * Asks the server for follow and unfollow changes since the given times, and reports the result
 * through a callback. It sends a GET with no loading indicator and no toast. onParseData reports
 * success with hasChanged true when the parsed page passes its own check. onRequestSuccess reports
 * success with hasChanged false. Each callback gets the two times that were requested, so the
 * caller can tell which sync the result belongs to.
 */
package com.pelnoren.chunk.app.im.module;

import android.content.Context;

import com.pelnoren.chunk.app.im.enity.RelationshipSynchronizePage;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

/**
 * Description:关系链同步模块
 */
public final class RelationshipSynchronizeModule {

    public void startSynchronize(Context context, final long followTimeMillis, final long unfollowTimeMillis, final RelationshipSynchronizeModuleCallback callback){
        // Returns silently and sends no request, so the callback is never called.
        if (context == null || callback == null){
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<RelationshipSynchronizePage>() {

                    @Override
                    protected void onRequestSuccess(RelationshipSynchronizePage relationshipSynchronizePage) {
                        // Reports hasChanged false, which separates this call from the one made in
                        // onParseData.
                        callback.onSynchronizeSucceed(false,followTimeMillis,unfollowTimeMillis,relationshipSynchronizePage);
                    }

                    @Override
                    protected void onRequestFailed(int code, String detailCode) {
                        callback.onSynchronizeFailed(followTimeMillis,unfollowTimeMillis,code,detailCode);
                    }

                    @Override
                    protected RelationshipSynchronizePage onParseData(JSONObject json) {
                        // A null body gives null, and no success call is made from this method.
                        if (json == null){
                            return null;
                        }
                        RelationshipSynchronizePage relationshipSynchronizePage = new RelationshipSynchronizePage(json);
                        if (relationshipSynchronizePage.assertSelfNonNull()){
                            // hasChanged true is sent only when the page passes assertSelfNonNull;
                            // the page is returned either way.
                            callback.onSynchronizeSucceed(true,followTimeMillis,unfollowTimeMillis,relationshipSynchronizePage);
                        }
                        return relationshipSynchronizePage;
                    }
                });
        builder.interfaceName("/api/follow/sync").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false);
        // A negative time leaves the parameter out, for example -1 drops lastFollowTime, while 0
        // is sent as "0".
        if (followTimeMillis >= 0) {
            builder.param("lastFollowTime",String.valueOf(followTimeMillis));
        }
        if (unfollowTimeMillis >= 0){
            builder.param("lastUnFollowTime",String.valueOf(unfollowTimeMillis));
        }
        builder.buildOwn().enqueue();
    }

    public interface RelationshipSynchronizeModuleCallback{
        void onSynchronizeSucceed(boolean hasChanged ,long followTimeMillis, long unfollowTimeMillis, RelationshipSynchronizePage relationshipSynchronizePage);
        void onSynchronizeFailed(long followTimeMillis,long unfollowTimeMillis,int code,String detailCode);
    }
}
