/*
 * Wraps the user-profile HTTP endpoints: fetching a profile in two chained requests, patching
 * profile fields and privacy switches, reporting location, and adding, removing and listing
 * blocked users. Each request is built with OwnRequest.OwnRequestBuilder and enqueued. In its
 * callback, onParseData reads the JSON and writes side effects into the BaseUserConfig singleton
 * and IMManagerParty, and onRequestSuccess or onRequestFailed forwards the outcome to whichever
 * listener field is set when the callback fires. The context is held weakly, and most entry points
 * return silently once it has been cleared.
 */
package com.pelnoren.chunk.model.user;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.location.LocationDataInfo;
import com.pelnoren.chunk.app.common.location.LocationManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.config.init.AppConfigNewbieRedirection;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance keeps its own listeners. A single instance can serve profile, modify, blacklist
 * and account callbacks at the same time, because each kind of result goes to a separate listener
 * field.
 */
public class UserInformationData {

    /**
     * Held weakly so that a pending request does not keep an Activity alive through this object.
     * get() may return null at any later point.
     */
    private final WeakReference<Context> mContext;
    /**
     * Receives profile-fetch and account-bind results. While it is null, those results are dropped
     * without notice.
     */
    private UserInformationListener mListener;
    /**
     * Receives only the results of requestPrivacyBlackList.
     */
    private IPrivacyBlackListListener mPrivacyBlackListListener;
    /**
     * Receives the outcome of every PATCH sent through modifyUserInfo. This includes the
     * privacy-switch and chat-room setters, but not the location report, which uses its own
     * callback.
     */
    private IModifyListener modifyListener;

    /**
     * Starts with no profile listener. Call setListener before requesting, or fetch results are
     * discarded.
     */
    public UserInformationData(Context context) {
        this(context, null);
    }

    public UserInformationData(Context context, UserInformationListener listener) {
        mContext = new WeakReference<>(context);
        mListener = listener;
    }

    /**
     * Returns this so a caller can chain, for example new
     * UserInformationData(ctx).setUpdateListener(l) followed by a modify call.
     */
    public UserInformationData setUpdateListener(IModifyListener modifyListener) {
        this.modifyListener = modifyListener;
        return this;
    }

    public void setListener(UserInformationListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The int is converted to a string. A userId of 0 becomes "0", which the private overload then
     * ignores.
     */
    public void requestUserInformation(int userId) {
        requestUserInformation(String.valueOf(userId));
    }

    /**
     * Shows the default loading indicator on the first request only. The second request is always
     * silent.
     */
    public void requestUserInformation(String userId) {
        requestUserInformation(userId, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT, false);
    }

    /**
     * Same as the String overload: no loading indicator.
     */
    public void silenceRequestUserInformation(int userId) {
        silenceRequestUserInformation(String.valueOf(userId));
    }

    /**
     * Silent variant. It uses HTTP_LOADING_NONE, which also makes the first request register error
     * code 240019 with filterErrorCode.
     */
    public void silenceRequestUserInformation(String userId) {
        requestUserInformation(userId, HttpRequestLoadingEnum.HTTP_LOADING_NONE, false);
    }

    /**
     * Silent, and additionally tags both chained requests with uFrom=sync.
     */
    public void silenceRequestUserInformationForLoginProcessDone(String userId) {
        requestUserInformation(userId, HttpRequestLoadingEnum.HTTP_LOADING_NONE, true);
    }

    /**
     * Sends two GETs in sequence. The first builds the entity from /api/user/information. Only
     * after it succeeds is /api/user/information/part2 sent, and its data is merged into that same
     * entity. The listener gets the merged entity on success, or onRequestUserInformationFailed if
     * either request fails, so it is never handed a half-filled entity.
     */
    private void requestUserInformation(final String userId, HttpRequestLoadingEnum hrle, final boolean isSyncLoginProcessDone) {
        // The context is resolved once and captured by both nested callbacks, so the part-two
        // request is built with the same context as part one.
        final Context context = mContext.get();
        if (context == null) {
            return;
        }
        // A blank id or "0" returns before any request is made, and no listener is notified.
        if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, "0")) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(
                context, new OwnRequest.OwnRequestCallback<UserInformationEntity>() {
            @Override
            protected void onRequestSuccess(UserInformationEntity result) {
                // Captured so the part-two callback can merge into the part-one entity. Part two's
                // own result is this same object, returned from its onParseData.
                final UserInformationEntity userInformationEntity = result;
                OwnRequest.OwnRequestBuilder builderPart2 = new OwnRequest.OwnRequestBuilder(
                        context, new OwnRequest.OwnRequestCallback<UserInformationEntity>() {
                    @Override
                    protected void onRequestSuccess(UserInformationEntity result) {
                        // Hands over the outer entity, which already holds the part-two fields
                        // merged during parsing.
                        if (mListener != null) {
                            mListener.onRequestUserInformationSucceed(userInformationEntity);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String msg) {
                        if (mListener != null) {
                            mListener.onRequestUserInformationFailed(code, msg);
                        }
                    }

                    @Override
                    protected UserInformationEntity onParseData(JSONObject data) {
                        // The merge happens in the parse step, which runs before onRequestSuccess.
                        // By the time the listener is called, the entity holds both parts.
                        UserPartInfo2 part2 = new UserPartInfo2(data);
                        userInformationEntity.updatePart2Information(part2);
                        // The entity is persisted into BaseUserConfig only when it passes
                        // assertSelfNonNull and the fetched id is the logged-in user. Viewing
                        // someone else's profile therefore never overwrites the local account
                        // data.
                        if (userInformationEntity.assertSelfNonNull() && BaseUserConfig.ins().isLogin(userId)) {
                            BaseUserConfig.ins().onSave(userInformationEntity);
                        }
                        return userInformationEntity;
                    }
                });
                // Part two always uses HTTP_LOADING_NONE regardless of hrle, and always sends
                // source=profile.
                builderPart2.interfaceName("/api/user/information/part2").httpMethodEnum(HttpMethodEnum.GET)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("userId", userId).param("source", "profile");
                if (isSyncLoginProcessDone) {
                    builderPart2.param("uFrom", "sync");
                }
                // Toasts are off for both requests, so errors reach the user only through whatever
                // the listener does.
                builderPart2.isShowToast(false).buildOwn().enqueue();
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mListener != null) {
                    mListener.onRequestUserInformationFailed(code, msg);
                }
            }

            @Override
            protected UserInformationEntity onParseData(JSONObject data) {
                UserInformationEntity userInformationEntity = null;
                if (data != null) {
                    userInformationEntity = new UserInformationEntity(data);
                    // Runs on every successful part-one parse, including fetches of other users.
                    // optString stores "" when the key is absent.
                    HelperUtils.getHelperAppInstance().setActivityApplyUrl(data.optString("activityApplyUrl"));
                }
                return userInformationEntity;
            }
        });
        builder.interfaceName("/api/user/information").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(hrle)
                .param("userId", userId);
        if (isSyncLoginProcessDone) {
            builder.param("uFrom", "sync");
        }
        // Only silent fetches register 240019 with filterErrorCode. Fetches with the default
        // loading indicator do not.
        if (HttpRequestLoadingEnum.HTTP_LOADING_NONE == hrle) {
            builder.filterErrorCode(240019);
        }
        builder.isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Each single-field modifier wraps its value in one-element arrays through the private
     * overload and uses the default loading indicator. Results go to modifyListener.
     */
    public void modifyUserNickname(String value) {
        modifyUserInfo(UserInformationTypeEnum.NICKNAME, value, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    public void modifySignature(String value) {
        modifyUserInfo(UserInformationTypeEnum.SIGNATURE, value, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    public void modifyGender(String value) {
        modifyUserInfo(UserInformationTypeEnum.GENDER, value, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    /**
     * Sends the birthday and its visibility flag in one PATCH. isPublic true becomes "1", false
     * becomes "0", and both pairs are later applied to BaseUserConfig in array order.
     */
    @Deprecated
    public void modifyBirthday(String birthday, boolean isPublic) {
        modifyUserInfo(new UserInformationTypeEnum[]{UserInformationTypeEnum.BIRTHDAY,
                        UserInformationTypeEnum.BIRTHDAY_SWITCH}, new String[]{birthday, isPublic ? "1" : "0"},
                HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    /**
     * Sends only the birth year. BaseUserConfig stores it as a string, without parsing.
     */
    public void modifyBirthYear(String year) {
        modifyUserInfo(new UserInformationTypeEnum[]{UserInformationTypeEnum.BIRTH_YEAR}, new String[]{year},
                HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    /**
     * A null zodiac is sent as "-1", which synchronizeUserInfo then parses and stores as -1.
     * Otherwise the enum's id is sent.
     */
    public void modifyZodiac(ZodiacEnum zodiac) {
        modifyUserInfo(UserInformationTypeEnum.ZODIAC, zodiac == null ? "-1" : String.valueOf(zodiac.id),
                HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    public void modifyIndustry(String value) {
        modifyUserInfo(UserInformationTypeEnum.INDUSTRY, value, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    public void modifyWorkingField(String value) {
        modifyUserInfo(UserInformationTypeEnum.WORKING_FIELD, value, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    public void modifyEmotional(String value) {
        modifyUserInfo(UserInformationTypeEnum.EMOTIONAL, value, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    /**
     * Convenience overload that turns a single type and value into matching one-element arrays.
     */
    private void modifyUserInfo(UserInformationTypeEnum type, String value, HttpRequestLoadingEnum hrle) {
        modifyUserInfo(new UserInformationTypeEnum[]{type}, new String[]{value}, hrle);
    }

    /**
     * Builds a PATCH to /api/user/information in which type[i] pairs with value[i], keyed by
     * type[i].getKey(). Null arrays, a length mismatch or any null value logs the error and
     * returns before any request, and modifyListener is not called. If two entries share a key,
     * the HashMap keeps the later value, and synchronizeUserInfo also applies pairs in order, so
     * the later one wins locally too.
     */
    private void modifyUserInfo(final UserInformationTypeEnum[] type, final String[] value, HttpRequestLoadingEnum hrle) {
        if (type == null || value == null || type.length != value.length) {
            LogUtil.e("  参数异常");
            return;
        }
        // Capacity is sized to the field count. Duplicate keys only leave it underfilled.
        HashMap<String, String> params = new HashMap<>(type.length);
        boolean hasModifySignature = false;
        int position = 0;
        for (int i = 0, count = type.length; i < count; i++) {
            if (value[i] == null) {
                LogUtil.e("  参数异常");
                return;
            }
            params.put(type[i].getKey(), value[i]);
            // Records the index of the first SIGNATURE entry only, for the write-back below. For
            // example, types {NICKNAME, SIGNATURE} give position 1.
            if (type[i] == UserInformationTypeEnum.SIGNATURE && !hasModifySignature) {
                hasModifySignature = true;
                position = i;
            }
        }
        // Copied into finals so the anonymous callback can capture them.
        final boolean finalHasModifySignature = hasModifySignature;
        final int finalPosition = position;
        new OwnRequest.OwnRequestBuilder(mContext.get(), new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object result) {
                if (modifyListener != null) {
                    modifyListener.onSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (modifyListener != null) {
                    modifyListener.onFailed(code, msg);
                }
            }

            @Override
            protected Object onParseData(JSONObject data) {
                // Every successful modify, whatever field it touched, also refreshes newbie
                // redirection and the mood rank region from the response.
                if (data != null) {
                    BaseUserConfig config = BaseUserConfig.ins();
                    config.setNewbieRedirection(AppConfigNewbieRedirection.NewbieRedirection.look(data.optString("newbieRedirection")));
                    JSONObject moodInfo = data.optJSONObject("feedsRankRegion");
                    // A response without feedsRankRegion stores "" rather than keeping the
                    // previous region.
                    config.setMoodRankRegion(moodInfo != null ? moodInfo.toString() : "");
                    // 保持签名同步
                    if (finalHasModifySignature) {
                        JSONObject profile = data.optJSONObject("profile");
                        // Replaces the sent signature with the one in the server's profile before
                        // caching, so the local store holds what the server returned. The value
                        // array is the one passed in, so that slot of the caller's array is
                        // overwritten.
                        if (profile != null && finalPosition < value.length) {
                            value[finalPosition] = profile.optString("signature");
                        }
                    }
                    // Local config is updated only here, inside the response parse and only when
                    // data is non-null. A failed or empty response leaves the cache unchanged.
                    synchronizeUserInfo(type, value);
                }
                // The callback's result comes from SimpleCallback's default parsing, not from the
                // fields handled above.
                return super.onParseData(data);
            }
        }).interfaceName("/api/user/information").httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(hrle)
                .param(params).isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Writes each type/value pair into BaseUserConfig in array order. Numeric fields go through
     * Integer.parseInt. A non-numeric value throws, which the per-element catch swallows, so only
     * that field is skipped and the loop continues. A type with no case label is ignored.
     */
    private void synchronizeUserInfo(UserInformationTypeEnum[] type, String[] value) {
        final BaseUserConfig config = BaseUserConfig.ins();
        for (int i = 0, count = type.length; i < count; i++) {
            UserInformationTypeEnum typeEnum = type[i];
            String v = value[i];
            try {
                switch (typeEnum) {
                    // For example, "1" calls setGender(1), while "male" throws and leaves the
                    // gender unchanged.
                    case GENDER:
                        config.setGender(Integer.parseInt(v));
                        break;
                    case LOCATION_SWITCH:
                        config.setUserLocationSwitch(Integer.parseInt(v));
                        break;
                    case STEALTH:
                        config.setStealth(Integer.parseInt(v));
                        break;
                    // The nickname is pushed to the IM layer and to the login history under the
                    // current user id, in addition to the config.
                    case NICKNAME:
                        final int userId = BaseUserConfig.ins().getUserIdInt();
                        IMManagerParty.instance().syncUserNickname(userId, v);
                        config.setUserNickname(v);
                        LoginManager.updateLoginHistoryNickname(userId, v);
                        break;
                    case BIRTHDAY:
                        config.setBirthday(v);
                        break;
                    case BIRTH_YEAR:
                        config.setBirthYear(v);
                        break;
                    case BIRTHDAY_SWITCH:
                        config.setBirthdayPublic(Integer.parseInt(v));
                        break;
                    case WORKING_FIELD:
                        config.setWorkingField(Integer.parseInt(v));
                        break;
                    case INDUSTRY:
                        config.setIndustry(Integer.parseInt(v));
                        break;
                    case EMOTIONAL:
                        config.setEmotionalId(Integer.parseInt(v));
                        break;
                    case SIGNATURE:
                        config.setSignature(v);
                        break;
                    case ZODIAC:
                        config.setZodiac(Integer.parseInt(v));
                        break;
                    case MEET_SWITCH:
                        config.setMeetSwitch(Integer.parseInt(v));
                        break;
                    case DISTANCE_SWITCH:
                        config.setDistanceSwitch(Integer.parseInt(v));
                        break;
                    case DRESS_SWITCH:
                        config.setDressSwitch(Integer.parseInt(v));
                        break;
                    case VISIT_STEALTH:
                        config.setVisitStealth(Integer.parseInt(v));
                        break;
                    case DISPLAY_VIP:
                        config.setDisplayVip(Integer.parseInt(v));
                        break;
                    case IS_DISPLAY_YACHT:
                        config.setDisplayYacht(Integer.parseInt(v));
                        break;
                    case FANS_AND_FOLLOW_SWITCH:
                        config.setFansAndFollowSwitch(Integer.parseInt(v));
                        break;
                    // Stored as a boolean: "1" becomes true, and any other integer such as "0" or
                    // "2" becomes false.
                    case SKIP_AD:
                        config.setSkipAd(Integer.parseInt(v) == 1);
                        break;
                    case DECORATION_SHOW:
                        config.setUserHomePageDecorationShow(Integer.parseInt(v));
                        break;
                    case DECORATION_SHOW_CREATE_TIME:
                        config.setUserHomePageDecorationShowCreateTime(Integer.parseInt(v));
                        break;
                    case Charm_Switch:
                        config.setPrivacyCharmSwitch(Integer.parseInt(v));
                        break;
                    case CHAT_ROOM_INVITE:
                        config.setRoomInvite(Integer.parseInt(v));
                        break;
                    case CHAT_ROOM_COLLECT:
                        config.setRoomCollect(Integer.parseInt(v));
                        break;
                    case PROMOTE_ENVELOPE:
                        config.setPromoRedPackets(Integer.parseInt(v));
                        break;
                    case VISIT_REMIND:
                        config.setVisitRemind(Integer.parseInt(v));
                        break;
                    case SHOW_UPLOAD_BEATS:
                        config.setShowUploadBeats(Integer.parseInt(v));
                        break;
                    case SHOW_MEDAL_WALL:
                        config.setPrivacyWallSwitch(Integer.parseInt(v));
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * General entry for privacy switches. The int is converted to its decimal string, so 0 is sent
     * and cached as "0".
     */
    public void modifyPrivacySwitch(UserInformationTypeEnum type, int value) {
        modifyUserInfo(type, String.valueOf(value), HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    /**
     * Returns whether an upload was started, not whether it succeeded. When the user is not logged
     * in, it returns false without touching the mood region. A cleared context, a null info, or
     * info without verify data clears the mood rank region and returns false. A failed request
     * clears it as well.
     */
    public boolean asyncSilentReportLocation(LocationDataInfo info) {
        final BaseUserConfig config = BaseUserConfig.ins();
        if (!config.isLogin()) {
            return false;
        }
        final Context context = mContext.get();
        if (context == null) {
            config.setMoodRankRegion(false, "");
            return false;
        }

        // Both checks are needed: a null info, or one whose hasVerifyInfo is false, is never sent.
        final boolean canUpload = info != null && info.hasVerifyInfo();
        if (canUpload) {
            // The user id is captured at send time. The response is applied only if that same user
            // is still logged in, so logging out or switching accounts mid-request does not write
            // the previous user's location.
            final int userId = BaseUserConfig.ins().getUserIdInt();
            final OwnRequest.SimpleCallback callback = new OwnRequest.SimpleCallback() {
                @Override
                protected void onRequestFailed(int code, String msg) {
                    config.setMoodRankRegion(false, "");
                }

                @Override
                protected Object onParseData(JSONObject data) {
                    if (data != null) {
                        // This local shadows the outer config but reads the same singleton.
                        final BaseUserConfig config = BaseUserConfig.ins();
                        if (config.isLogin(userId)) {
                            JSONObject locationJson = data.optJSONObject("location");
                            if (locationJson != null) {
                                config.setUserCountry(locationJson.optString("country"));
                                config.setUserCity(locationJson.optString("city"));
                                config.setUserProvince(locationJson.optString("province"));
                                config.setUserLatitude(locationJson.optString("latitude"));
                                config.setUserLongitude(locationJson.optString("longitude"));
                            }
                            JSONObject moodInfo = data.optJSONObject("feedsRankRegion");
                            config.setMoodRankRegion(moodInfo != null ? moodInfo.toString() : "");
                        }
                    }
                    // GENERIC_OBJECT is returned whether or not any field was applied.
                    return GENERIC_OBJECT;
                }
            };
            // Built on the application context rather than the weakly held one.
            // requestCounts(true) is set only on this request.
            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context.getApplicationContext(), callback)
                    .interfaceName("/api/user/information").httpMethodEnum(HttpMethodEnum.PATCH)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).requestCounts(true)
                    .param("country", info.getCountry())
                    .param("province", info.getProvince())
                    .param("city", info.getCity())
                    .param("longitude", String.valueOf(info.getLongitude()))
                    .param("latitude", String.valueOf(info.getLatitude()));
            String address = info.getAddress();
            // The address is added only when it is non-null, under the key "locationAdress"
            // spelled as it stands here.
            if (address != null) {
                builder.param("locationAdress", address);
            }
            builder.isShowToast(false).buildOwn().enqueue();
        } else {
            config.setMoodRankRegion(false, "");
        }

        return canUpload;
    }

    /**
     * Reports whatever LocationManager currently holds. The started/not-started result is
     * discarded.
     */
    public void asyncSilentReportLocation() {
        asyncSilentReportLocation(LocationManager.ins().get());
    }

    /**
     * Blocks a user. It returns silently when the context is cleared or userId is not positive.
     * When the response contains blockRelation, the user is added to the IM blacklist, chat
     * settings are reset through restoreChatSettings, and the listener then gets the relation
     * value. Builder toasts are on for this request.
     */
    public void blackAdd(final int userId, String source, final IBlackListener listener) {
        final Context context = mContext.get();
        if (context == null || userId <= 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Integer>() {

            @Override
            protected void onRequestSuccess(Integer result) {
                if (listener != null) {
                    listener.onBlackSuccess(result);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                // A failure is shown only as a toast, and only when
                // ErrorCodeConfig.hasBaseNetError(code) is true. The listener is not told about
                // failures.
                if (ErrorCodeConfig.hasBaseNetError(code)) {
                    ToastUtils.showText(R.string.user_block_fail);
                }
            }

            @Override
            protected Integer onParseData(JSONObject data) {
                Integer result = null;
                // Without blockRelation, nothing is synced to IM, no chat reset happens, and the
                // parsed result is null.
                if (data != null && data.has("blockRelation")) {
                    result = data.optInt("blockRelation");
                    IMManagerParty.instance().addBlackList(userId, false);
                    restoreChatSettings(context, userId);
                }
                return result;
            }
        }).interfaceName("/api/user/blacklist")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("targetUserId", String.valueOf(userId)).param("source", source)
                .isShowToast(true)
                .buildOwn().enqueue();
    }

    /**
     * PATCHes the chat setting for userId to "normal". While parsing the response, it also clears
     * local IM lists: a shielded user is removed from the shield list, and then from the disturb
     * list only after that removal succeeds. An unshielded user in the disturb list is removed
     * directly. If the shield removal errors, the disturb entry stays.
     */
    private void restoreChatSettings(Context context, final int userId) {
        final OwnRequest.OwnRequestCallback<Object> callback = new OwnRequest.OwnRequestCallback<Object>() {
            @Override
            protected Object onParseData(JSONObject data) {
                if (IMManagerParty.instance().getExtChat().isInShieldList(userId)) {
                    IMManagerParty.instance().removeShieldList(userId, new V2TIMValueCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            if (IMManagerParty.instance().getExtChat().isInDisturbList(userId)) {
                                IMManagerParty.instance().removeDisturbList(userId, null);
                            }
                        }

                        @Override
                        public void onError(int code, String s) {

                        }
                    });
                } else if (IMManagerParty.instance().getExtChat().isInDisturbList(userId)) {
                    IMManagerParty.instance().removeDisturbList(userId, null);
                }
                // Returns a non-null value. The success and failure callbacks below have empty
                // bodies, so all the work happens here.
                return true;
            }

            @Override
            protected void onRequestSuccess(Object result) {

            }

            @Override
            protected void onRequestFailed(int code, String msg) {

            }
        };
        new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/v2/api/chat/user/setting")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("userId", String.valueOf(userId))
                .param("setting", "normal")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue();
    }

    /**
     * Unblocks a user, with the same guards as blackAdd. Every failure shows the remove-failed
     * toast, with no error-code check, while builder toasts are off. When blockRelation is
     * present, only the IM blacklist entry is removed; chat settings are not touched.
     */
    public void blackRemove(final int userId, String source, final IBlackListener listener) {
        final Context context = mContext.get();
        if (context == null || userId <= 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Integer>() {

            @Override
            protected void onRequestSuccess(Integer result) {
                if (listener != null) {
                    listener.onBlackSuccess(result);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                ToastUtils.showText(R.string.user_block_remove_fail);
            }

            @Override
            protected Integer onParseData(JSONObject data) {
                Integer result = null;
                if (data != null && data.has("blockRelation")) {
                    result = data.optInt("blockRelation");
                    IMManagerParty.instance().removeBlackList(userId);
                }
                return result;
            }
        }).interfaceName("/api/user/blacklist")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("targetUserId", String.valueOf(userId)).param("source", source)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    public void setPrivacyBlackListListener(IPrivacyBlackListListener listener) {
        mPrivacyBlackListListener = listener;
    }

    /**
     * Fetches the blocked-user list silently, sending search only when it is non-empty. During
     * parsing it builds the entity list and a parallel id array, then hands the ids to IM. A
     * search-filtered response is synced to IM the same way as a full one.
     */
    public void requestPrivacyBlackList(String search) {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<ArrayList<BaseUserEntity>>() {
                    @Override
                    protected void onRequestSuccess(ArrayList<BaseUserEntity> userEntities) {
                        if (mPrivacyBlackListListener != null) {
                            mPrivacyBlackListListener.onRequestPrivacyBlackListSuccess(userEntities);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String msg) {
                        if (mPrivacyBlackListListener != null) {
                            mPrivacyBlackListListener.onRequestPrivacyBlackListError(code, msg);
                        }
                    }

                    @Override
                    protected ArrayList<BaseUserEntity> onParseData(JSONObject data) {
                        ArrayList<BaseUserEntity> blacks = null;
                        int[] blackIds = null;
                        // When the list key is missing or is not an array, blacks and blackIds
                        // stay null. syncBlacklist is still called with null, and the listener
                        // receives a null list.
                        if (data != null && data.has("list")) {
                            JSONArray array = data.optJSONArray("list");
                            if (array != null) {
                                int count = array.length();
                                blacks = new ArrayList<>(count);
                                blackIds = new int[count];
                                JSONObject json;
                                for (int i = 0; i < count; i++) {
                                    json = array.optJSONObject(i);
                                    if (json != null) {
                                        BaseUserEntity entity = new BaseUserEntity(json);
                                        blacks.add(entity);
                                        // Ids are stored by JSON index, not by list position. For
                                        // example, three elements with a non-object in the middle
                                        // give blacks of size 2 and blackIds {a, 0, c}.
                                        blackIds[i] = entity.getUserId();
                                    }
                                }
                            }
                        }
                        // 同步到IM
                        IMManagerParty.instance().syncBlacklist(blackIds);
                        return blacks;
                    }
                });
        builder.interfaceName("/api/user/blacklist").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        if (!TextUtils.isEmpty(search)) {
            builder.param("search", search);
        }
        builder.buildOwn().enqueue();
    }

    /**
     * Fetches account-binding info silently and reports it through onRequestUserAccountInfoResult.
     * A failure is reported as null through that same method, the same value produced when the
     * response data is null.
     */
    public void getAccountBindInfo() {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccountManageResponseEntity>() {

            @Override
            protected void onRequestSuccess(AccountManageResponseEntity value) {
                if (mListener != null) {
                    mListener.onRequestUserAccountInfoResult(value);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mListener != null) {
                    mListener.onRequestUserAccountInfoResult(null);
                }
            }

            @Override
            protected AccountManageResponseEntity onParseData(JSONObject data) {
                AccountManageResponseEntity entity = null;
                if (data != null) {
                    entity = new AccountManageResponseEntity(data);
                }
                return entity;
            }
        }).interfaceName("/api/user/bind/mine").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false)
                .buildOwn().enqueue();
    }

    /**
     * true sends "1" and false sends "0", and the same value is cached in setRoomInvite.
     */
    public void modifyChatRoomInvite(boolean open) {
        modifyUserInfo(UserInformationTypeEnum.CHAT_ROOM_INVITE, String.valueOf(open ? 1 : 0),
                HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    /**
     * true sends "1" and false sends "0", and the same value is cached in setRoomCollect.
     */
    public void modifyChatRoomCollect(boolean open) {
        modifyUserInfo(UserInformationTypeEnum.CHAT_ROOM_COLLECT, String.valueOf(open ? 1 : 0),
                HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    /**
     * The value is inverted: open=true sends "0". synchronizeUserInfo caches the sent value, so
     * setPromoRedPackets stores 0 when open is true.
     */
    public void modifyPromoteEnvelope(boolean open) {
        // 这里服务器控制反向
        modifyUserInfo(UserInformationTypeEnum.PROMOTE_ENVELOPE, String.valueOf(open ? 0 : 1),
                HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    /**
     * true sends "1" and false sends "0", and the same value is cached in setVisitRemind.
     */
    public void modifyChatVisitRemind(boolean open) {
        modifyUserInfo(UserInformationTypeEnum.VISIT_REMIND, String.valueOf(open ? 1 : 0),
                HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
    }

    /**
     * Receives the blockRelation value parsed from blacklist add and remove responses. It is
     * called only on success.
     */
    public interface IBlackListener {

        void onBlackSuccess(int blcokRelation);

    }

    /**
     * Receives the outcome of each modifyUserInfo PATCH. Location reports do not use it.
     */
    public interface IModifyListener {

        void onSucceed();

        void onFailed(int code, String msg);
    }

    /**
     * Receives profile fetches, where success always carries the part-two-merged entity, and
     * account-bind results, where null means failure or no data.
     */
    public interface UserInformationListener {

        void onRequestUserInformationSucceed(UserInformationEntity entity);

        void onRequestUserInformationFailed(int code, String msg);

        void onRequestUserAccountInfoResult(AccountManageResponseEntity value);

    }

    /**
     * Receives blacklist fetch results. A null list means the response had no usable list.
     */
    public interface IPrivacyBlackListListener {

        void onRequestPrivacyBlackListSuccess(List<BaseUserEntity> blackList);

        void onRequestPrivacyBlackListError(int code, String msg);

    }

}
