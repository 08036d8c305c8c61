/*
 * Network model for the user profile screen. It fetches the user's information and phone-bind
 * state, runs a guest OAuth check, and loads profile banners. Each result goes to the single
 * UserMsgCallBack set by the presenter. Banner responses are parsed into BannerEntity, which
 * orders the top banners by weight. The raw recommended-play JSON is also cached through
 * HelperUtils on every parsed response and cleared on failure.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;
import com.pelnoren.chunk.model.guess.BannerPlayItem;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileModel implements UserProfileContract.IUserModel {

    /**
     * Only one receiver is held; each call to the setter replaces it. Results that arrive while it
     * is null are dropped.
     */
    private UserMsgCallBack mCallBack;
    /**
     * Created on the first requestUserMsg with that call's context. It is then reused, so its
     * listener is bound only once.
     */
    private UserInformationData mUserInformationData;

    @Override
    public void UserMsgCallBack(UserMsgCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public void requestGuestOauthCheck(final Context context) {
        // Success and failure are only forwarded while a callback is set. A failure with error
        // code 100005 also opens LoginCheckActivity with this endpoint's path.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (mCallBack != null) {
                    mCallBack.onReceivedGuestSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, final String errorMsg) {
                if (mCallBack != null) {
                    mCallBack.onReceivedGuestFail();
                    if (errorCode == 100005){
                        LoginCheckActivity.open(context,"/v2/api/guest/check/oauth");
                    }

                }
            }

        }).interfaceName("/v2/api/guest/check/oauth")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(240019)
                .param("appTime", String.valueOf(System.currentTimeMillis()))
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestUserMsg(final Context context) {
        if (mUserInformationData == null) {
            mUserInformationData = new UserInformationData(context);
            mUserInformationData.setListener(new UserInformationData.UserInformationListener() {
                @Override
                public void onRequestUserInformationSucceed(UserInformationEntity userInformationEntity) {
                    if (null!=mCallBack){
                        mCallBack.onSuccessUserMsg(userInformationEntity);
                    }
                }

                @Override
                public void onRequestUserInformationFailed(int errorCode, final String errorMsg) {
                    if (null!=mCallBack){
                        mCallBack.onFailedUserMsg(errorCode, errorMsg);
                    }
                }

                @Override
                public void onRequestUserAccountInfoResult(AccountManageResponseEntity entity) {
                    // A null account entity is ignored rather than forwarded.
                    if (null!=mCallBack && entity!=null){
                        mCallBack.onErrorUserMsg(entity);
                    }
                }
            });
        }

        // 非具体场景下禁止频繁刷新手机绑定信息
        mUserInformationData.silenceRequestUserInformation(BaseUserConfig.ins().getUserId());
        // The bind info is fetched only while BaseUserConfig says it has not yet been requested.
        // Repeated profile refreshes therefore skip it.
        if (!BaseUserConfig.ins().isUserTelephoneBindStateRequested()) {
            mUserInformationData.getAccountBindInfo();
        }
    }

    @Override
    public void requestBanner(final Context context) {
        // onParseData runs before onRequestSuccess and builds the BannerEntity that is delivered
        // there.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<BannerEntity>() {
            @Override
            protected void onRequestSuccess(BannerEntity entities) {
                if (mCallBack != null) {
                    mCallBack.onReverseBannerSuccess(entities.banner, entities.list, entities.recommendBannerPlay);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                // On failure, the cached recommended-play string is cleared to null before the
                // callback is told.
                HelperUtils.getHelperAppInstance().saveUserProfileRecommendBanner(null);
                if (mCallBack != null) {
                    mCallBack.onReverseBannerFailed(errorCode, errorMsg);
                }
            }

            @Override
            protected BannerEntity onParseData(JSONObject response) {
                BannerEntity bannerEntities = null;
                if (response != null) {
                    JSONArray playJSONArray = response.optJSONArray("bannerPlays");
                    // Built from the whole response, with the play array passed separately so it
                    // is read only once.
                    bannerEntities = new BannerEntity(response, playJSONArray);
                    // The cache holds the array's JSON text, or null when the response has no
                    // bannerPlays.
                    String recommendPlays = playJSONArray != null ? String.valueOf(playJSONArray) : null;
                    HelperUtils.getHelperAppInstance().saveUserProfileRecommendBanner(recommendPlays);
                }
                // Stays null when the response itself is null.
                return bannerEntities;
            }

        })
                .interfaceName("/api/my/banners")
                .httpMethodEnum(HttpMethodEnum.GET)
                .filterErrorCode(240019)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Parsed banner payload. All three lists are created in the constructor, so they are never
     * null, only possibly empty.
     */
    static class BannerEntity {
        private final ArrayList<RoomMoreDialogAdvertisementEntity> banner;
        private final ArrayList<RoomMoreDialogAdvertisementEntity> list;
        private final ArrayList<BannerPlayItem> recommendBannerPlay;

        public BannerEntity(JSONObject response, JSONArray playJSONArray) {
            ArrayList<RoomMoreDialogAdvertisementEntity> tempList = new ArrayList<>();
            ArrayList<RoomMoreDialogAdvertisementEntity> tempList2 = new ArrayList<>();
            ArrayList<BannerPlayItem> playItems = new ArrayList<>();
            JSONArray jsonArray = response.optJSONArray("banners");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dataJO = jsonArray.optJSONObject(i);
                    // Null entries in banners are skipped.
                    if (dataJO != null) {
                        RoomMoreDialogAdvertisementEntity entity = new RoomMoreDialogAdvertisementEntity(dataJO);
                        tempList.add(entity);
                    }
                }
                // Shuffle, then sort. Collections.sort is stable, so the shuffled order survives
                // among equal weights. For weights 5, 1, 5 the two 5s come first in random order,
                // then the 1.
                if (tempList.size() > 1) {
                    final Random random = new Random();
                    Collections.shuffle(tempList, random);
                    // higher weight first; equal weights get a random order
                    Collections.sort(tempList, new Comparator<RoomMoreDialogAdvertisementEntity>() {
                        @Override
                        public int compare(RoomMoreDialogAdvertisementEntity o1, RoomMoreDialogAdvertisementEntity o2) {
                            // Weights are compared directly rather than subtracted, so large
                            // weight values cannot overflow the comparison.
                            if (o1.getWeight() > o2.getWeight()) {
                                return -1;
                            } else if (o1.getWeight() < o2.getWeight()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
            }
            JSONArray jsonArray2 = response.optJSONArray("bannerSeats");
            if (jsonArray2 != null) {
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject dataJO2 = jsonArray2.optJSONObject(i);
                    // Every index of bannerSeats yields an entry, whatever optJSONObject returns
                    // for it; this list is neither filtered nor reordered.
                    RoomMoreDialogAdvertisementEntity entity2 = new RoomMoreDialogAdvertisementEntity(dataJO2);
                    tempList2.add(entity2);
                }

            }
            if (playJSONArray != null) {
                for (int i = 0; i < playJSONArray.length(); i++) {
                    JSONObject object = playJSONArray.optJSONObject(i);
                    // Play items keep their JSON order. As with bannerSeats, each index produces
                    // one item.
                    playItems.add(new BannerPlayItem(object));
                }
            }
            banner = tempList;
            list = tempList2;
            recommendBannerPlay = playItems;
        }
    }
}
