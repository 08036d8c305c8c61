/*
 * Claims a grab-ranking reward for the current user by POSTing the reward id, plus optional item
 * ids, to the reward endpoint. Its callback parses the response before success is reported. A "kd"
 * reward type writes the returned count into BaseUserConfig. The caller's listener then gets
 * success, or the error code and message. The Context given at construction is held and used for
 * every request.
 */
package com.pelnoren.chunk.model.user.record;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class GrabRecordData {
    private final Context mContext;

    public GrabRecordData(Context context) {
        this.mContext = context;
    }


    /**
     * rewardId is always sent as a string parameter. songIds is optional and is sent under the key
     * "dressItemIds".
     */
    public void receiveSongPoolRewards(int rewardId, String songIds,IRequestReceiveSongPoolListener iRequestReceiveSongPoolListener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object resultData) {
                if (iRequestReceiveSongPoolListener != null) {
                    iRequestReceiveSongPoolListener.onSuccess();
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMessage) {
                if (iRequestReceiveSongPoolListener != null) {
                    iRequestReceiveSongPoolListener.onFail(errorCode,errorMessage);
                }
            }

            @Override
            protected Object onParseData(JSONObject jsonObject) {
                // Runs on the response body before onRequestSuccess. For a body whose type equals
                // SONG_POOL_REWARD_KD, the returned kdNum replaces the stored count. Any other
                // type leaves it unchanged. A non-null body always yields GENERIC_OBJECT.
                if (jsonObject == null) return null;
                String type = jsonObject.optString("type");
                if (TextUtils.equals(type, SongPoolReward.SongPoolRewardType.SONG_POOL_REWARD_KD)){
                    int kdNum = jsonObject.optInt("kdNum");
                    BaseUserConfig.ins().setKdNum(kdNum);
                }
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/grab/ranking/mine/reward")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("rewardId", String.valueOf(rewardId));
        // The item parameter is added only when songIds is non-empty. So a null or "" value sends
        // rewardId alone, as for a kd reward.
        if (!TextUtils.isEmpty(songIds)){
            builder.param("dressItemIds", songIds);
        }
        // Toasts are enabled for this request before it is built and queued.
        builder.isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Result callback for a reward claim. Exactly one of its methods runs per request, and only if
     * the listener is non-null.
     */
    public interface IRequestReceiveSongPoolListener{

        void onSuccess();


        void onFail(int errorCode, String errorMessage);
    }
}
