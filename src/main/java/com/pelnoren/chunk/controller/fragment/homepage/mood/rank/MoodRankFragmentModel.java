/*
 * Builds the tab list from MoodRankTabEnum, one tab per constant in declaration order. The REGION
 * tab takes its name and code from a region JSON, and the region built from that JSON is
 * remembered. The JSON comes from the app status config if present; otherwise, with location
 * permission, from the saved user config; otherwise a built-in default is used. The finished list
 * goes synchronously to the callback set through setDataCallback, so the callback must be set
 * before the request is made or the result is dropped.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood.rank;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankTabEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoodRankFragmentModel implements MoodRankFragmentContract.IModel {

    /**
     * Null until setDataCallback is called.
     */
    private MoodRankFragmentContract.IModel.IDataCallback mDataCallback;
    /**
     * Set by saveMoodRankRegionEntity or by parsing the region JSON in requestMoodRankTabList;
     * null until one of these happens.
     */
    private MoodRankRegionEntity mMoodRankRegionEntity;

    @Override
    public void setDataCallback(IDataCallback dataCallback) {
        this.mDataCallback = dataCallback;
    }

    @Override
    public void requestMoodRankTabList(Context context) {
        List<MoodRankTabEntity> requestMoodRankTabList = new ArrayList<>();
        MoodConfig.MoodRankTabEnum[] moodRankTabEnumArray = MoodConfig.MoodRankTabEnum.values();
        if (moodRankTabEnumArray.length > 0) {
            for (int i = 0; i < moodRankTabEnumArray.length; i++) {
                MoodConfig.MoodRankTabEnum moodRankTabEnum = moodRankTabEnumArray[i];
                MoodRankTabEntity moodRankTabEntity = new MoodRankTabEntity(moodRankTabEnum);
                if (TextUtils.equals(moodRankTabEntity.getRankType(), MoodConfig.MoodRankTabEnum.REGION.rankType)) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    String regionJsonStr = "";
                    if (appStatusConfig != null) {
                        JSONObject moodRankRegionInfo = appStatusConfig.getMoodRankRegion();
                        if (moodRankRegionInfo != null) {
                            regionJsonStr = moodRankRegionInfo.toString();
                        }
                    }
                    // A non-empty region from the app status config is used as is, whatever the
                    // permission. Only when it is empty do permission and the saved value decide
                    // the source.
                    if (TextUtils.isEmpty(regionJsonStr)) {
                        if (checkLocationPermission(context)) {
                            if (TextUtils.isEmpty(regionJsonStr)) {
                                regionJsonStr = BaseUserConfig.ins().getMoodRankRegion();
                            }
                            if (TextUtils.isEmpty(regionJsonStr)) {
                                // Built-in default region JSON, identical to the one used when
                                // permission is missing.
                                regionJsonStr = "{\"code\":\"mars\",\"name\":{\"cn\":\"\u706b\u661f\",\"en\":\"Mars\",\"hk\":\"\u706b\u661f\",\"tw\":\"\u706b\u661f\"},\"rankName\":{\"cn\":\"\u706b\u661f\u699c\",\"en\":\"Mars\",\"hk\":\"\u706b\u661f\u699c\",\"tw\":\"\u706b\u661f\u699c\"}}";
                            }
                        } else {
                            regionJsonStr = "{\"code\":\"mars\",\"name\":{\"cn\":\"\u706b\u661f\",\"en\":\"Mars\",\"hk\":\"\u706b\u661f\",\"tw\":\"\u706b\u661f\"},\"rankName\":{\"cn\":\"\u706b\u661f\u699c\",\"en\":\"Mars\",\"hk\":\"\u706b\u661f\u699c\",\"tw\":\"\u706b\u661f\u699c\"}}";
                        }
                    }
                    // If this gives null, the tab keeps the name and code it got from its enum
                    // constant, and mMoodRankRegionEntity keeps its earlier value.
                    JSONObject moodRankJSONObject = JsonUtils.getJSONObject(regionJsonStr);
                    if (moodRankJSONObject != null) {
                        mMoodRankRegionEntity = new MoodRankRegionEntity(moodRankJSONObject);
                        moodRankTabEntity.setName(mMoodRankRegionEntity.getRankName());
                        moodRankTabEntity.setRankCode(mMoodRankRegionEntity.getCode());
                    }
                }
                // Added unconditionally, so the list position of each tab equals its enum
                // constant's ordinal.
                requestMoodRankTabList.add(moodRankTabEntity);

            }
        }

        // Runs on the caller's thread before this method returns; nothing here is asynchronous.
        if (mDataCallback != null) {
            mDataCallback.onReceivedMoodRankTabList(requestMoodRankTabList);
        }
    }

    @Override
    public void saveMoodRankRegionEntity(MoodRankRegionEntity moodRankRegionEntity) {
        mMoodRankRegionEntity = moodRankRegionEntity;
    }

    @Override
    public MoodRankRegionEntity provideMoodRankRegionEntity() {
        return mMoodRankRegionEntity;
    }

    @Override
    public boolean checkLocationPermission(Context context) {
        return PermissionsDispatcher.hasSelfLocationPermissions(context);
    }
}
