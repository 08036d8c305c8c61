/*
 * Holds the region screen's state: the selectable regions generated once at construction, the
 * current selection, saved login info and at most one attached Binder. The selection defaults
 * lazily to the entry flagged as others, or to a generated default region when none is flagged. It
 * changes only to entries from the model's own list, matched by brevity code, and each change
 * notifies the binder. Two requests send the selected code through LoginData and report success or
 * failure to the binder. A third request PATCHes user information with a special code and stores
 * fields from the response in the user config. Subscriptions returned by bind detach the binder
 * only while it is still the one attached.
 */
package com.pelnoren.chunk.controller.activity.users.me.region;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.init.AppConfigNewbieRedirection;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.login.LoginData;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

class RegionModifyModel implements RegionModifyContract.IModel {
    private LoginInfo mPerfectInfo;
    private RegionCodesEntity mSelectingRegionCode;
    /**
     * Generated once per model, so selection matching and the view's labels use these same
     * instances.
     */
    private final List<RegionCodesEntity> mCanSelectRegionCodes = new RegionCodesGenerator().generateRegionCodes(true);

    /**
     * Only one binder is held; each call to bind replaces the previous one.
     */
    private Binder mBinder;

    @Override
    public Subscription bind(Binder binder) {
        mBinder = binder;
        if (binder != null) {
            // Calling provideSelectedRegionCode here also triggers the lazy default, so a newly
            // bound presenter starts with the current selection.
            binder.onSelectedRegionCodeChanged(provideSelectedRegionCode());
        }
        return new AreaModifyModelSubscription(binder);
    }

    /**
     * 将需要完善的个人信息(可以从中获取必要信息)存储
     */
    @Override
    public void savePerfectInfo(LoginInfo perfectInfo) {
        mPerfectInfo = perfectInfo;
    }

    @Override
    public List<RegionCodesEntity> provideCanSelectRegionCodes() {
        return mCanSelectRegionCodes;
    }

    @Override
    public RegionCodesEntity provideSelectedRegionCode() {
        if (mSelectingRegionCode == null) {
            //默认选中'其他'项
            int size = mCanSelectRegionCodes.size();
            for (int i = 0; i < size; i++) {
                RegionCodesEntity entity = mCanSelectRegionCodes.get(i);
                if (entity != null && entity.isOthers()) {
                    mSelectingRegionCode = entity;
                    break;
                }
            }
        }
        // Reached when the list has no non-null entry flagged as others, including when the list
        // is empty.
        if (mSelectingRegionCode == null) {
            mSelectingRegionCode = new RegionCodesGenerator().generateDefaultRegionCode();
        }
        return mSelectingRegionCode;
    }

    @Override
    public boolean changeSelectedRegionCode(RegionCodesEntity selectedRegionCode) {
        boolean success = false;
        // A null argument or the current instance returns false without any notification. A
        // different instance is resolved to the list's own entry by case-insensitive brevity code,
        // so "ab" matches an entry coded "AB".
        if (selectedRegionCode != null && selectedRegionCode != mSelectingRegionCode) {
            final int size = mCanSelectRegionCodes.size();
            for (int i = 0; i < size; i++) {
                RegionCodesEntity entity = mCanSelectRegionCodes.get(i);
                if (entity != null && entity.brevityCode.equalsIgnoreCase(selectedRegionCode.brevityCode)) {
                    mSelectingRegionCode = entity;
                    success = true;
                    break;
                }
            }

            // The binder hears only about real changes; an unknown code leaves the selection as it
            // was and returns false.
            if (success && mBinder != null) {
                mBinder.onSelectedRegionCodeChanged(mSelectingRegionCode);
            }
        }
        return success;
    }

    /**
     * 请求提交完善个人信息，前置条件是 {@link #provideSelectedRegionCode()}不能返回null
     */
    @Override
    public void requestPerfectInfo(Context context) {
        // The selection is filled only by provideSelectedRegionCode or bind, so if neither has run
        // this returns silently without sending anything.
        if (context == null || mPerfectInfo == null || mSelectingRegionCode == null) {
            return;
        }
        // The code is captured before the request, so a selection change during the request does
        // not alter what is stored on success.
        final String requestedBrevityCode = mSelectingRegionCode.brevityCode;
        LoginData loginData = new LoginData(context);
        loginData.requestUpdateUserRegion(requestedBrevityCode, false, new LoginData.IOnPerfectListener() {
            @Override
            public void onSuccess() {
                // The saved login info takes the new region only after the server accepts it, and
                // it is then handed to the binder.
                mPerfectInfo.setUserRegion(requestedBrevityCode);
                if (mBinder != null) {
                    mBinder.onRequestPerfectInfoSucceed(mPerfectInfo);
                }
            }

            @Override
            public void onFail(int code, String s) {
                // The binder is read when the callback runs, so a binder detached in the meantime
                // receives nothing.
                if (mBinder != null) {
                    mBinder.onRequestPerfectInfoFailed(code, s);
                }
            }
        });
    }

    /**
     * 请求修改地理区域
     */
    @Override
    public void requestUpdateRegionCode(Context context) {
        if (context == null || mSelectingRegionCode == null) {
            return;
        }
        // The entity is captured so that the success callback can report exactly what was sent.
        final RegionCodesEntity requestedRegionCode = mSelectingRegionCode;
        LoginData loginData = new LoginData(context);
        loginData.requestUpdateUserRegion(requestedRegionCode.brevityCode, false, new LoginData.IOnPerfectListener() {
            @Override
            public void onSuccess() {
                // The callback reports the region that was sent with the request, even if the
                // selection changed while the request was in flight.
                if (mBinder != null) {
                    mBinder.onRequestUpdateRegionCodeSucceed(requestedRegionCode);
                }
            }

            @Override
            public void onFail(int code, String s) {
                if (mBinder != null) {
                    mBinder.onRequestUpdateRegionCodeFailed(code, s);
                }
            }
        });
    }

    @Override
    public void notifyServerAreaModifyAutoOpened(Context context) {
        // Sent in the background with no loading indicator and no toast; nothing reports its
        // outcome to the binder.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject result) {
                if (result != null) {
                    JSONObject feedsRankRegion = result.optJSONObject("feedsRankRegion");
                    BaseUserConfig config = BaseUserConfig.ins();
                    // The newbie redirection is looked up from its string value, and
                    // feedsRankRegion is stored as JSON text, or "" when it is absent.
                    config.setNewbieRedirection(AppConfigNewbieRedirection.NewbieRedirection.look(result.optString("newbieRedirection")));
                    config.setMoodRankRegion(feedsRankRegion != null ? feedsRankRegion.toString() : "");
                }
                return super.onParseData(result);
            }
        })
                .interfaceName("/api/user/information")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userRegion", RegionCodesEntity.SPECIAL_BREVITY_CODE_IN_COMPLETE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Ties a subscription to one binder through a weak reference so that it can tell whether that
     * binder is still attached.
     */
    private class AreaModifyModelSubscription implements Subscription {
        private final WeakReference<Binder> mBReference;

        public AreaModifyModelSubscription(Binder binder) {
            mBReference = new WeakReference<>(binder);
        }

        @Override
        public boolean isUnsubscribed() {
            Binder binder = mBReference.get();
            // Counts as unsubscribed once the binder has been garbage-collected or a different
            // binder has been bound since.
            return binder == null || binder != mBinder;
        }

        @Override
        public void unsubscribe() {
            Binder binder = mBReference.get();
            // The model's binder is cleared only if it is still this subscription's binder, so an
            // old subscription cannot detach a newer one; the reference is cleared either way, so
            // isUnsubscribed then returns true.
            if (binder != null && binder == mBinder) {
                mBinder = null;
            }
            mBReference.clear();
        }
    }
}
