/*
 * Tracks which sign-in methods (third-party providers, phone number and email) are linked to the
 * current account, and sends the network requests that read or change those links. The state lives
 * in three places: a per-provider flag array, the phone and email entities, and a running count of
 * linked methods. Each method here that changes a link also adjusts that count, so
 * provideBindFlavoursCount stays in step. Request results go to the single subscriber set by
 * subscribeRequest. Results that arrive while no subscriber is set are dropped after the state is
 * updated, so callers should subscribe before they request.
 */
package com.pelnoren.chunk.controller.activity.users.account;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoFB;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoGoogle;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.model.login.AccountBindInfo;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.chunk.model.user.account.EmailBindStatusEntity;
import com.pelnoren.chunk.model.user.account.TelephoneBindStatusEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * <p>
 * 类简述：绑定账号管理 Model Layer
 * </p>
 */
public class AccountManageModel implements AccountManageContract.IModel {

    /**
     * One flag per LoginType, indexed by ordinal and sized to every enum value so any ordinal is
     * in range. Only providers set by the status parse or by bind/unbind ever become true.
     */
    private final boolean[] mBindStatus = new boolean[OtherConfig.LoginType.values().length];
    private EmailBindStatusEntity mEmailBindStatus;
    private TelephoneBindStatusEntity mTelephoneBindStatus;

    /**
     * Number of linked methods: true provider flags plus one for a linked phone plus one for a
     * linked email. For example, Facebook and phone linked gives 2.
     */
    private final AtomicInteger mBindCounts = new AtomicInteger(0);

    /**
     * Only one subscriber is held at a time; each subscribeRequest call replaces the previous one.
     */
    private RequestSubscriber mSubscriber;

    /**
     * Built on the first provideThirdFlavours call and reused after that.
     */
    private LoginType[] mThirdFlavours;

    @Override
    public Subscription subscribeRequest(RequestSubscriber subscriber) {
        // A subscriber registered earlier is replaced here, and its RequestSubscription then
        // reports isUnsubscribed as true.
        this.mSubscriber = subscriber;
        return new RequestSubscription(subscriber);
    }

    @Override
    public void savePhoneBindStatus(TelephoneBindStatusEntity newStatus) {
        // A null entity counts as unlinked. The count moves only when the linked state flips:
        // linked to null decrements by 1, unlinked to linked increments by 1, and linked to linked
        // leaves it unchanged.
        final boolean oldStatus = mTelephoneBindStatus != null && mTelephoneBindStatus.hasBind;
        mTelephoneBindStatus = newStatus;
        final boolean nowBindStatus = mTelephoneBindStatus != null && mTelephoneBindStatus.hasBind;
        if (oldStatus != nowBindStatus) {
            if (oldStatus) {
                mBindCounts.decrementAndGet();
            } else {
                mBindCounts.incrementAndGet();
            }
        }
    }

    @Override
    public void saveEmailBindStatus(EmailBindStatusEntity newStatus) {
        // Same flip-only counting as the phone status. A null entity is treated as unlinked.
        final boolean oldStatus = mEmailBindStatus != null && mEmailBindStatus.hasBind;
        mEmailBindStatus = newStatus;
        final boolean nowBindStatus = mEmailBindStatus != null && mEmailBindStatus.hasBind;
        if (oldStatus != nowBindStatus) {
            if (oldStatus) {
                mBindCounts.decrementAndGet();
            } else {
                mBindCounts.incrementAndGet();
            }
        }
    }

    @Override
    public int provideBindFlavoursCount() {
        return mBindCounts.get();
    }

    @Override
    public LoginType[] provideThirdFlavours(Context context) {
        // The user counts as a guest when the stored login flavour code equals the visitor's code.
        final boolean isGuest = BaseUserConfig.ins().getLoginFlavourCode() == LoginType.Visitor.FLAVOUR_CODE;
        // Guest status and Google Play availability are read only when the list is first built. A
        // later change to either does not alter the cached list.
        if (mThirdFlavours == null) {
            // Abroad channel lists always include Google and never include QQ, and guests lose
            // Weibo. Other channels include Google only when Google Play is available, and guests
            // lose both QQ and Weibo.
            if (AppConfig.isAbroadChannel()) {
                if (isGuest) {
                    mThirdFlavours = new LoginType[]{LoginType.FACEBOOK, LoginType.LINE, LoginType.GOOGLE, LoginType.WE_CHAT};
                } else {
                    mThirdFlavours = new LoginType[]{LoginType.FACEBOOK, LoginType.LINE, LoginType.GOOGLE, LoginType.WE_CHAT, LoginType.WEI_BO};
                }
            } else {
                final boolean isSupportGooglePlay = CommonUtils.isGooglePlayAvailable(context);
                if (isGuest) {
                    if (isSupportGooglePlay) {
                        mThirdFlavours = new LoginType[]{LoginType.FACEBOOK, LoginType.LINE, LoginType.GOOGLE, LoginType.WE_CHAT};
                    } else {
                        mThirdFlavours = new LoginType[]{LoginType.FACEBOOK, LoginType.LINE, LoginType.WE_CHAT};
                    }
                } else {
                    if (isSupportGooglePlay) {
                        mThirdFlavours = new LoginType[]{LoginType.FACEBOOK, LoginType.LINE, LoginType.GOOGLE, LoginType.WE_CHAT,
                                LoginType.QQ, LoginType.WEI_BO};
                    } else {
                        mThirdFlavours = new LoginType[]{LoginType.FACEBOOK, LoginType.LINE, LoginType.WE_CHAT,
                                LoginType.QQ, LoginType.WEI_BO};
                    }
                }
            }
        }
        return mThirdFlavours;
    }

    @Override
    public TelephoneBindStatusEntity provideTelephoneBindStatus() {
        return mTelephoneBindStatus;
    }

    @Override
    public EmailBindStatusEntity provideEmailBindStatus() {
        return mEmailBindStatus;
    }

    @Override
    public boolean[] provideThirdFlavoursBindStatus() {
        // Returns the live array that this model updates, indexed by LoginType ordinal.
        return mBindStatus;
    }

    @Override
    public boolean provideThirdFlavourBindStatus(LoginType loginType) {
        // A null login type yields false instead of indexing the array.
        return loginType != null && mBindStatus[loginType.ordinal()];
    }

    @Override
    public void requestBindStatus(Context context) {
        // This is a silent fetch: no loading indicator and no toast. onParseData rebuilds all
        // state before onRequestSuccess notifies the subscriber, so the subscriber can read fresh
        // values through the provide methods.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccountManageResponseEntity>() {
            @Override
            protected void onRequestSuccess(AccountManageResponseEntity data) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestBindStatusSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestBindStatusFailed(code, message);
                }
            }

            @Override
            protected AccountManageResponseEntity onParseData(JSONObject jsonObject) {
                // A null body returns null without touching any stored state.
                if (jsonObject == null) {
                    return null;
                }
                final AccountManageResponseEntity data = new AccountManageResponseEntity(jsonObject);
                // The count is reset and recounted from scratch, so it never depends on earlier
                // increments. Example: Facebook=1, Google=1, phone linked and email unlinked gives
                // 3.
                mBindCounts.set(0);
                // 第三方账号绑定
                mBindStatus[LoginType.FACEBOOK.ordinal()] = data.getFacebook() == 1;
                if (mBindStatus[LoginType.FACEBOOK.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                mBindStatus[LoginType.LINE.ordinal()] = data.getLine() == 1;
                if (mBindStatus[LoginType.LINE.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                mBindStatus[LoginType.GOOGLE.ordinal()] = data.getGoogle() == 1;
                if (mBindStatus[LoginType.GOOGLE.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                mBindStatus[LoginType.WE_CHAT.ordinal()] = data.getWeixin() == 1;
                if (mBindStatus[LoginType.WE_CHAT.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                mBindStatus[LoginType.WEI_BO.ordinal()] = data.getSina() == 1;
                if (mBindStatus[LoginType.WEI_BO.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                // QQ is read and counted only outside the abroad channel. In the abroad channel
                // the QQ flag keeps its previous value and is not counted.
                if (!AppConfig.isAbroadChannel()) {
                    mBindStatus[LoginType.QQ.ordinal()] = data.getQq() == 1;
                    if (mBindStatus[LoginType.QQ.ordinal()]) {
                        mBindCounts.incrementAndGet();
                    }
                }
                // 手机号绑定
                mTelephoneBindStatus = new TelephoneBindStatusEntity(data.getTelphone(), data.getTelphoneCountryCode());
                if (mTelephoneBindStatus.hasBind) {
                    mBindCounts.incrementAndGet();
                }
                // 邮箱
                mEmailBindStatus = new EmailBindStatusEntity(data.getEmail(), data.getEmailVerified() == 1);
                if (mEmailBindStatus.hasBind) {
                    mBindCounts.incrementAndGet();
                }
                return data;
            }
        })
                .interfaceName("/api/user/bind/mine")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestRefreshBindStatus(Context context) {
        // Same fetch and parse as requestBindStatus, but it shows the default loading indicator
        // and reports through the refresh callbacks.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccountManageResponseEntity>() {
            @Override
            protected void onRequestSuccess(AccountManageResponseEntity data) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestRefreshBindStatusSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestRefreshBindStatusFailed(code, message);
                }
            }

            @Override
            protected AccountManageResponseEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                final AccountManageResponseEntity data = new AccountManageResponseEntity(jsonObject);
                mBindCounts.set(0);
                // 第三方账号绑定
                mBindStatus[LoginType.FACEBOOK.ordinal()] = data.getFacebook() == 1;
                if (mBindStatus[LoginType.FACEBOOK.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                mBindStatus[LoginType.LINE.ordinal()] = data.getLine() == 1;
                if (mBindStatus[LoginType.LINE.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                mBindStatus[LoginType.GOOGLE.ordinal()] = data.getGoogle() == 1;
                if (mBindStatus[LoginType.GOOGLE.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                mBindStatus[LoginType.WE_CHAT.ordinal()] = data.getWeixin() == 1;
                if (mBindStatus[LoginType.WE_CHAT.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                mBindStatus[LoginType.WEI_BO.ordinal()] = data.getSina() == 1;
                if (mBindStatus[LoginType.WEI_BO.ordinal()]) {
                    mBindCounts.incrementAndGet();
                }
                if (!AppConfig.isAbroadChannel()) {
                    mBindStatus[LoginType.QQ.ordinal()] = data.getQq() == 1;
                    if (mBindStatus[LoginType.QQ.ordinal()]) {
                        mBindCounts.incrementAndGet();
                    }
                }
                // 手机号绑定
                mTelephoneBindStatus = new TelephoneBindStatusEntity(data.getTelphone(), data.getTelphoneCountryCode());
                if (mTelephoneBindStatus.hasBind) {
                    mBindCounts.incrementAndGet();
                }
                // 邮箱
                mEmailBindStatus = new EmailBindStatusEntity(data.getEmail(), data.getEmailVerified() == 1);
                if (mEmailBindStatus.hasBind) {
                    mBindCounts.incrementAndGet();
                }
                return data;
            }
        })
                .interfaceName("/api/user/bind/mine")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestBindThirdFlavour(final Context context, final LoginType loginType, TripartiteUserInfo userInfo, final String guestBindSource) {
        // The parameter map is filled only from what is available. If userInfo is null, no
        // provider or identity fields are sent.
        final HashMap<String, String> hashMap = new HashMap<>(11);
        // Null nickname, user id and union id are sent as empty strings, so those keys are always
        // present whenever userInfo is given.
        if (userInfo != null) {
            hashMap.put("provider", loginType.PROVIDER);
            String nickName = userInfo.getNickname();
            if (nickName == null) {
                nickName = "";
            }
            hashMap.put("nickname", nickName);
            String userId = userInfo.getUserId();
            if (userId == null) {
                userId = "";
            }
            hashMap.put("oauthUid", userId);
            String unionId = userInfo.getUnionId();
            if (unionId == null) {
                unionId = "";
            }
            hashMap.put("unionId", unionId);
            // 头像
            if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
                hashMap.put("portrait", userInfo.getAvatarUrl());
            }
        }
        // fb 信息
        if (loginType == LoginType.FACEBOOK && userInfo instanceof TripartiteUserInfoFB) {
            final TripartiteUserInfoFB fbInfo = (TripartiteUserInfoFB) userInfo;
            // fb 邮箱
            if (!TextUtils.isEmpty(fbInfo.getEmail())) {
                hashMap.put("email", fbInfo.getEmail());
            }
            // fb 生日 MM/dd/yyyy 转为 yyyy-MM-dd
            final String birthday = fbInfo.getVendorBirthday();
            if (!TextUtils.isEmpty(birthday)) {
                // A value in MM/dd/yyyy splits into three parts that are re-joined as
                // parts[2]-parts[0]-parts[1], giving yyyy-MM-dd. Any other number of parts leaves
                // the birthday out.
                String[] tmp = birthday.split("/");
                if (tmp.length == 3) {
                    hashMap.put("vendorBirthday", String.format("%1$s-%2$s-%3$s", tmp[2], tmp[0], tmp[1]));
                }
            }
            final String gender = fbInfo.getVendorGender();
            if (!TextUtils.isEmpty(gender)) {
                hashMap.put("vendorGender", gender);
            }
        }
        // google 信息
        else if (loginType == LoginType.GOOGLE && userInfo instanceof TripartiteUserInfoGoogle) {
            final TripartiteUserInfoGoogle googleInfo = (TripartiteUserInfoGoogle) userInfo;
            // google 邮箱
            if (!TextUtils.isEmpty(googleInfo.getEmail())) {
                hashMap.put("email", googleInfo.getEmail());
            }
        }
        // guest 来源
        if (guestBindSource != null) {
            hashMap.put("guestBindSource", guestBindSource);
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccountBindInfo>() {

            @Override
            protected void onRequestSuccess(AccountBindInfo data) {
                // The flag is set and the count raised only if the provider was unlinked before.
                // Binding an already-linked provider again therefore does not count it twice.
                boolean oldBindStatus = mBindStatus[loginType.ordinal()];
                mBindStatus[loginType.ordinal()] = true;
                if (!oldBindStatus) {
                    mBindCounts.incrementAndGet();
                }
                if (mSubscriber != null) {
                    mSubscriber.onRequestBindThirdFlavourSucceed(loginType, true);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestBindThirdFlavourFailed(code, message, loginType);
                }
            }

            @Override
            protected AccountBindInfo onParseData(JSONObject jsonObject) {
                // Unlike the status parse, there is no null check here. The JSON is handed
                // straight to AccountBindInfo.
                return new AccountBindInfo(jsonObject);
            }
        })
                .interfaceName("/api/user/bind/oauth")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(hashMap)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestUnbindThirdFlavour(final Context context, final LoginType loginType) {
        // The unlink request is a DELETE on the same endpoint as binding, identified only by the
        // provider parameter.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                // The count drops only if the provider was linked. Unlinking an already-unlinked
                // provider leaves the count unchanged.
                boolean oldBindStatus = mBindStatus[loginType.ordinal()];
                mBindStatus[loginType.ordinal()] = false;
                if (oldBindStatus) {
                    mBindCounts.decrementAndGet();
                }
                if (mSubscriber != null) {
                    mSubscriber.onRequestUnbindThirdFlavourSucceed(loginType, false);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestUnbindThirdFlavourFailed(code, message, loginType);
                }
            }
        })
                .interfaceName("/api/user/bind/oauth")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("provider", loginType.PROVIDER)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestResendVerifyMail(Context context, String email) {
        // Only asks for the verification mail to be sent again. No bind state or count changes on
        // success or failure.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestResendVerifyMailSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestResendVerifyMailFailed(code, message);
                }
            }
        })
                .interfaceName("/api/my/email/verify")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("email", email)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestCancelBindEmail(Context context) {
        // On success the email is treated as unlinked. The phone and provider state are left as
        // they are.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                // Email is reset to an unbound empty entity through saveEmailBindStatus, so
                // mBindCounts is decremented here when the email was bound.
                saveEmailBindStatus(new EmailBindStatusEntity("", false));
                if (mSubscriber != null) {
                    mSubscriber.onRequestCancelBindMailSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestCancelBindMailFailed(code, message);
                }
            }
        })
                .interfaceName("/api/user/bind/email")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void onReportBind(final Context context, String source) {
        // A null or empty source sends nothing.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        // A statistics report that records the panel being opened. Its result is never forwarded
        // to the subscriber.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v2/api/guest/bind/panel/stat")
                .httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("action", "open").param("source", source).isShowToast(false)
                .buildOwn().enqueue();
    }

    /**
     * A handle tied to one subscriber. It checks and clears the model's subscriber only while that
     * subscriber is still the current one.
     */
    private class RequestSubscription implements Subscription {
        private RequestSubscriber rs;

        private RequestSubscription(RequestSubscriber rs) {
            this.rs = rs;
        }

        @Override
        public boolean isUnsubscribed() {
            // Reports unsubscribed once this handle has been cleared, or once another subscriber
            // has replaced it in the model.
            return rs == null || rs != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            // The handle drops its own reference first. It clears the model's subscriber only if
            // that is still this handle's subscriber, so an old handle cannot detach a newer one.
            RequestSubscriber tmp = rs;
            rs = null;
            if (tmp != null && tmp == mSubscriber) {
                mSubscriber = null;
            }
        }
    }
}
