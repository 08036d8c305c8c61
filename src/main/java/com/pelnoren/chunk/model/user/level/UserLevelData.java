/*
 * Fetches a user's level data, the reward info for a chosen level and the upgrade guide over HTTP
 * GET, turning each JSON response into a UserLevelInfo or UserLevelUpgradeInfo. The first two
 * requests report through listener fields set beforehand with the setters, while the upgrade
 * request takes its listener as an argument. Each request method builds an OwnRequest with an
 * anonymous callback whose onParseData creates the model object that the success handler then
 * passes on.
 */
package com.pelnoren.chunk.model.user.level;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class UserLevelData {

    /**
     * Context handed to every OwnRequest builder this class creates.
     */
    private final Context mContext;

    public UserLevelData(Context context) {
        this.mContext = context;
    }

    public interface IUserLevelListener {
        void onSuccess(UserLevelInfo userLevelInfo);

        void onFail(int code, String msg);
    }

    public interface IUserLevelRewardsListener {
        void onSuccess(UserLevelInfo userLevelInfo);

        void onFail(int code, String msg);
    }

    public interface IUserUpgradeListener {
        void onSuccess(UserLevelUpgradeInfo upgradeInfo);
    }

    /**
     * Read when the response arrives, not when the request is sent, so a listener set or cleared
     * in between is the one that gets the result; when it is null the result is dropped.
     */
    private IUserLevelListener mUserLevelListener;

    public void setUserLevelListener(IUserLevelListener listener) {
        this.mUserLevelListener = listener;
    }

    /**
     * Shared by every call to requestUserLevelRewards, so overlapping calls for different levels
     * all report to this one listener and the listener alone cannot tell them apart.
     */
    private IUserLevelRewardsListener mUserLevelRewardsListener;

    public void setUserLevelRewardsListener(IUserLevelRewardsListener userLevelRewardsListener) {
        this.mUserLevelRewardsListener = userLevelRewardsListener;
    }

    /**
     * Requests the current level data with no level parameter; both success and failure go to
     * mUserLevelListener.
     */
    public void requestUserLevelInfo() {
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<UserLevelInfo>() {
            @Override
            protected void onRequestSuccess(UserLevelInfo data) {
                if (mUserLevelListener != null) mUserLevelListener.onSuccess(data);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mUserLevelListener != null) mUserLevelListener.onFail(errorCode, errorMsg);
            }

            @Override
            protected UserLevelInfo onParseData(JSONObject data) {
                // A null body yields null instead of an empty UserLevelInfo, so no model is built
                // for a missing body.
                if (data == null) return null;
                return new UserLevelInfo(data);
            }
        })
                .interfaceName("/api/user/level")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * 获取指定等级的奖励信息
     *
     * @param level 指定等级，如果level小于1，则强制=1
     */
    public void requestUserLevelRewards(int level) {
        // Uses the same endpoint as requestUserLevelInfo, adding only the level parameter and
        // reporting to mUserLevelRewardsListener instead; level 0 or -3 is sent as "1", level 4 as
        // "4".
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<UserLevelInfo>() {
            @Override
            protected void onRequestSuccess(UserLevelInfo data) {
                if (mUserLevelRewardsListener != null) mUserLevelRewardsListener.onSuccess(data);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mUserLevelRewardsListener != null)
                    mUserLevelRewardsListener.onFail(errorCode, errorMsg);
            }

            @Override
            protected UserLevelInfo onParseData(JSONObject data) {
                if (data == null) return null;
                return new UserLevelInfo(data);
            }
        })
                .interfaceName("/api/user/level")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("level", level >= 1 ? String.valueOf(level) : "1")
                .buildOwn()
                .enqueue();
    }

    /**
     * 请求用户升级提示信息
     */
    public void requestUserUpgradeInfo(final IUserUpgradeListener userUpgradeListener, boolean isShowLoading) {
        // A failed request produces no callback, since IUserUpgradeListener has only onSuccess.
        // isShowLoading drives both the loading mode and the toast flag: false gives
        // HTTP_LOADING_NONE with no toast, true gives the default loading with toasts.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<UserLevelUpgradeInfo>() {
            @Override
            protected void onRequestSuccess(UserLevelUpgradeInfo data) {
                if (userUpgradeListener != null) userUpgradeListener.onSuccess(data);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
            }

            @Override
            protected UserLevelUpgradeInfo onParseData(JSONObject data) {
                if (data == null) return null;
                return new UserLevelUpgradeInfo(data);
            }
        }).interfaceName("/api/user/level/upgrade/guide")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(isShowLoading)
                .buildOwn().enqueue();
    }
}
