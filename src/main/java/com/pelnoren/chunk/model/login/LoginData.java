/*
 * Sends the app's account requests to its server and hands each result to a listener interface:
 * email sign-up and login, email and phone codes, phone-code login, third-party login, profile
 * completion, region update, account removal, guest login, and random avatar or nickname. Every
 * request is an OwnRequest built through OwnRequestBuilder with a callback. For the email,
 * third-party and guest logins, onParseData builds a LoginInfo, stores its settings in
 * BaseUserConfig, HelperUtils and AppStatusConfig, and only then is it passed to onRequestSuccess.
 * Those three logins also share two steps: a share code is read at most until one is attached, and
 * replacement adds adjustId and device-environment fields to the params before sending. The
 * third-party listener is kept in a field; the other listeners are captured by each request's own
 * callback.
 */
package com.pelnoren.chunk.model.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.airbnb.lottie.model.Anti;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.config.init.AppConfigNewbieRedirection;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.MetaDataReader;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoFB;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoGoogle;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoWeChat;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.controller.activity.login.mobile.PhoneLoginStatus;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.plog.PartyLogManager;
import com.tencent.tpns.dataacquisition.DeviceInfos;

import java.util.HashMap;

import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

@SuppressWarnings({"WeakerAccess", "unused"})
public class LoginData {

    // Used to build requests, read the share code and run replacement; getEmailCode, getMobileCode
    // and onMobileLogin take their own Context instead.
    private final Context mContext;
    // Set on every onThreeLanding call and read only when a response arrives, so if two
    // third-party logins overlap, both responses go to the listener given last.
    private IThreeLandingListener mIonThreeLandingListener;

    public LoginData(Context context) {
        mContext = context;
    }

    /**
     * 第三方登录接口回调
     */
    public interface IThreeLandingListener {

        /**
         * From requestThreeLanding the loginInfo argument is always null; the third-party info
         * passed to onThreeLanding comes back so the caller can retry or show it.
         */
        void onError(OtherConfig.LoginType loginType, int errorCode, String msg, LoginInfo loginInfo, TripartiteUserInfo info);

        void onSucceed(OtherConfig.LoginType loginType, LoginInfo loginInfo);

        /**
         * Chosen instead of onSucceed when loginInfo.isPerfectEnable() is true, and it also
         * returns the third-party info that was sent.
         */
        void onSucceedNeedInitialize(OtherConfig.LoginType loginType, LoginInfo loginInfo, TripartiteUserInfo info);
    }

    public interface IAccountRemoveInfoListener {
        void onSuccess(AccountRemoveInfo info);

        void onFailed(int errorCode, String msg);
    }

    public interface IAccountRemoveApplyListener {
        /**
         * coolDownTime is the response's "coolDownTime" read with optLong, so it is 0 when the key
         * is missing.
         */
        void onSuccess(long coolDownTime);

        void onFailed(int errorCode, String msg);
    }

    public interface IAccountListener {
        void onSuccess();

        void onFailed(int errorCode, String msg);
    }

    public interface IEmailListener {
        /**
         * 成功
         */
        void onSuccess();

        /**
         * 失败
         */
        void onFailed(int errorCode, String msg);
    }

    /**
     * 注册完善信息
     */
    public interface IOnPerfectListener {
        void onSuccess();

        void onFail(int errorCode, String msg);
    }


    /**
     * 注册邮箱
     */
    public interface IOnRegisteredEmailListener {
        void onSuccess();

        /**
         * Only the code comes back; onRegisteredEmail and onPwdEmailCode drop the reason text.
         */
        void onError(int errorCode);
    }

    /**
     * 邮箱登录
     */
    public interface IOnEmailLoginListener {
        void onSuccess(LoginInfo loginInfo);

        void onError(int code, String msg);
    }


    // getMobileCode calls onMobileError only for ErrorCodeConfig.MOBILE_VERIFY_CODE_TOO_MANY and
    // onOtherError for every other failure.
    public interface ICaptchaListener {
        void onMobileError(String reason);

        void onOtherError(String reason);
    }

    /**
     * 手机号验证码登录
     */
    public interface OnLoginListener {
        /**
         * onMobileLogin sends MOBILE_CODE_ERROR, LOGIN_CAPTCHA_ERR and LOGIN_CAPTCHA_EXPIRE to
         * onCaptchaError and all other codes to onOtherError; onMobileError is not called from
         * this class.
         */
        void onSuccess(LoginInfo info);

        void onMobileError(String msg);

        void onCaptchaError(String msg);

        void onOtherError(String msg);
    }

    public interface ILoginForTouristListener {
        void onLoginSuccessForTourist(LoginInfo loginInfo);

        void onLoginErrorForTourist(int errorCode, String reason);
    }

    // One listener type serves both requestRandomAvatar and requestRandomNickname, and both report
    // failure through onRandomFail.
    public interface IRandomUserInfoListener {
        void onRandomAvatarSuccess(String portrait);

        void onRandomNickname(String nickname);

        void onRandomFail(int errorCode, String msg);
    }



    /**
     * 邮箱注册 账号
     */
    public void onRegisteredEmail(String email, String password, final IOnRegisteredEmailListener loginListener) {
        // The early return happens only when both email and password are empty; if just one is
        // empty the request is still sent. The early return gives the listener no callback.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password)) {
            return;
        }
        OwnRequest.OwnRequestCallback<JSONObject> callback = new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject jsonsResult) {
                if (loginListener != null) {
                    loginListener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (loginListener != null) {
                    loginListener.onError(errorCode);
                }
            }
        };

        new OwnRequest.OwnRequestBuilder(mContext, callback)
                .interfaceName("/api/register/email")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("email", email)
                .param("password", password)
                .filterErrorCode(120004)
                .buildOwn()
                .enqueue();
    }

    /**
     * 邮箱登录
     */
    public void onEmailLogin(String email, String password, final IOnEmailLoginListener loginListener) {
        // Skips the request only when email and password are both empty and no user is logged in;
        // otherwise it goes ahead, and the early return gives no callback.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password)&&!BaseUserConfig.ins().isLogin()) {
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // Region comes from the device ICC; when no entity matches, userRegion is left out and the
        // server gets no region.
        RegionCodesEntity entity = new RegionCodesGenerator().findRegionCodeByDeviceICC(false, DeviceConfig.getDeviceICC());
        if (null != entity) {
            params.put("userRegion", entity.brevityCode);
        }

        // -1 means no share code has been attached yet. Once a non-empty code is read the flag
        // becomes 1 and later logins skip the read. An empty read leaves it at -1, so the next
        // login reads again.
        if (HelperUtils.getHelperAppInstance().getIValue("meta_inf_share_code_used", -1) == -1) {
            MetaDataReader.AsyncReadMetaCode(mContext, new MetaDataReader.MetaCodeReadCallback() {
                @Override
                public void onReadCompleted(String shareCode) {
                    if (!TextUtils.isEmpty(shareCode)) {
                        params.put("shareCode", shareCode);
                        HelperUtils.getHelperAppInstance().setValue("meta_inf_share_code_used", 1);
                    }
                    // Login goes ahead from the read callback whether or not a share code was
                    // found, so the request is sent only after the asynchronous read completes.
                    requestEmailLogin(loginListener,params);
                }
            });
        } else {
            requestEmailLogin(loginListener, params);
        }
    }

    private void requestEmailLogin(IOnEmailLoginListener loginListener,HashMap<String, String> params){
        // replacement runs before the log copy is made, so the logged params include adjustId and
        // the device fields but not the password.
        replacement(mContext, params);
        // 日志中不记录密码
        final HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("password");
        PartyLogManager.logAutoMsg("LoginStart", null, OtherConfig.LoginType.EMAIL.getAnalysisEventCode(), "start");
        OwnRequest.OwnRequestCallback<LoginInfo> callback = new OwnRequest.OwnRequestCallback<LoginInfo>() {

            @Override
            protected void onRequestSuccess(LoginInfo loginInfo) {
                // The user-id overload of logAutoMsg is used only when the server returned a user
                // id; otherwise the end event is logged without one.
                if (!TextUtils.isEmpty(loginInfo.getUserId())) {
                    PartyLogManager.logAutoMsg(loginInfo.getUserIdOfInt(), "LoginEnd", null, OtherConfig.LoginType.EMAIL.getAnalysisEventCode(), logParams.toString());
                } else {
                    PartyLogManager.logAutoMsg("LoginEnd", null, OtherConfig.LoginType.EMAIL.getAnalysisEventCode(), logParams.toString());
                }
                if (loginListener != null) {
                    loginListener.onSuccess(loginInfo);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                PartyLogManager.logAutoErrorMsg("LoginEnd", null, OtherConfig.LoginType.EMAIL.getAnalysisEventCode(), errorCode, reason + ", " + logParams.toString());
                if (loginListener != null) {
                    loginListener.onError(errorCode, reason);
                }
            }

            @Override
            protected LoginInfo onParseData(JSONObject object) {
                if (object != null) {
                    LoginInfo loginInfo = new LoginInfo(object);
                    // setNewbieRedirection returns the BaseUserConfig, which lets
                    // setMoodRankRegion be chained on the same instance.
                    BaseUserConfig.ins().setNewbieRedirection(AppConfigNewbieRedirection.NewbieRedirection.look(loginInfo.getNewbieRedirection())).setMoodRankRegion(loginInfo.getFeedsRankRegion());
                    HelperUtils.getHelperAppInstance().setRoomSortPages(loginInfo.getRoomSortPages());
                    HelperUtils.getHelperAppInstance().setOptimizeInfo(loginInfo.getPerformance(), loginInfo.getPerformanceMode());
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    // With no AppStatusConfig, the optimize flags are kept only through
                    // HelperUtils.setOptimizeInfo.
                    if (null != appStatusConfig) {
                        appStatusConfig.setOptimizeOpen(loginInfo.getOptimizeState());
                        appStatusConfig.setOptimizeSwitchMode(loginInfo.getPerformanceMode());
                    }
                    return loginInfo;
                }
                return null;
            }
        };
        new OwnRequest.OwnRequestBuilder(mContext, callback)
                .interfaceName("/api/login/email")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .filterErrorCode(120005, 130020)
                .header(PartyLogManager.getHeaderTransaction())
                .buildOwn()
                .enqueue();
    }


    /**
     * 发送验证码
     */
    public void getEmailCode(Context context, String email, boolean accountFind, final TimeCountDown.ITimeCount timeCountListener) {
        OwnRequest.OwnRequestCallback<JSONObject> callback = new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject jsonsResult) {
                if (!TextUtils.isEmpty(jsonsResult.toString()) && timeCountListener != null) {
                    // 60 * 1000 ms total with a 1000 ms step gives a 60-second resend countdown in
                    // 60 ticks, created anew for each successful send.
                    TimeCountDown timeCountDown = new TimeCountDown(60 * 1000, 1000);
                    timeCountDown.start();
                    timeCountDown.setOnTimeCountListener(timeCountListener);
                }

            }
        };
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, callback);
        // accountFind picks the password-recovery endpoint instead of the email-verify one; both
        // are GET requests with only the email param.
        builder.interfaceName(accountFind ? "/api/my/password/back" : "/api/my/email/verify")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("email", email);
        // There is no onRequestFailed override here, so a failed send never reaches
        // timeCountListener and no countdown starts.
        builder.isShowToast(true).buildOwn().enqueue();
    }


    /**
     * 发送手机验证码; the number is a mainland one (CommonUtils.isMobileNO), so the calling code is 0086.
     * Too many codes for the number goes to onMobileError; other failures are toasted by the request.
     */
    public void getMobileCode(Context context, String phone, final TimeCountDown.ITimeCount timeCountListener, final ICaptchaListener captchaListener) {
        OwnRequest.OwnRequestCallback<JSONObject> callback = new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject jsonsResult) {
                if (timeCountListener != null) {
                    // Same 60-second, 1-second-step countdown as getEmailCode; here the listener
                    // is attached before start().
                    TimeCountDown timeCountDown = new TimeCountDown(60 * 1000, 1000);
                    timeCountDown.setOnTimeCountListener(timeCountListener);
                    timeCountDown.start();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (captchaListener != null) {
                    // MOBILE_VERIFY_CODE_TOO_MANY is also the code passed to filterErrorCode
                    // below; every other code goes to onOtherError.
                    if (errorCode == ErrorCodeConfig.MOBILE_VERIFY_CODE_TOO_MANY) {
                        captchaListener.onMobileError(reason);
                    } else {
                        captchaListener.onOtherError(reason);
                    }
                }
            }
        };
        new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/api/captcha/telphone")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("telphone", phone)
                .param("countryCode", "0086")
                .param("behavior", PhoneLoginStatus.NewUser.behavior)
                .filterErrorCode(ErrorCodeConfig.MOBILE_VERIFY_CODE_TOO_MANY)
                .buildOwn()
                .enqueue();
    }

    /**
     * 手机号验证码登录, through the code login of MobileLoginRequest (share code, region, settings).
     * A wrong or expired code goes to onCaptchaError, any other failure to onOtherError.
     */
    public void onMobileLogin(Context context, String phone, String code, final OnLoginListener loginListener) {
        // A new MobileLoginRequest is made per call, and only its success and failure callbacks
        // are overridden.
        MobileLoginRequest request = new MobileLoginRequest(context);
        request.setCallback(new MobileLoginRequest.MobileLoginRequestCallbackAdapter() {
            @Override
            public void onRequestPhoneLoginSucceed(LoginInfo loginInfo) {
                if (loginListener != null) {
                    loginListener.onSuccess(loginInfo);
                }
            }

            @Override
            public void onRequestPhoneLoginFailed(int errorCode, String errorMsg) {
                if (loginListener == null) {
                    return;
                }
                // All three code-related errors count as a captcha problem, so the UI can tell a
                // bad code apart from other failures.
                if (errorCode == ErrorCodeConfig.MOBILE_CODE_ERROR || errorCode == ErrorCodeConfig.LOGIN_CAPTCHA_ERR
                        || errorCode == ErrorCodeConfig.LOGIN_CAPTCHA_EXPIRE) {
                    loginListener.onCaptchaError(errorMsg);
                } else {
                    loginListener.onOtherError(errorMsg);
                }
            }
        });
        request.requestPhoneLogin(phone, new RegionCodesGenerator().findCountryCallingCodeByCallingCode("0086"), code);
    }

    /**
     * 完成找回密码并设置新的密码
     */
    public void onPwdEmailCode(String email, String code, String pawd, final IOnRegisteredEmailListener loginListener) {

        // Uses the same path as getEmailCode with accountFind set, but as a POST that adds the
        // code and the new password.
        OwnRequest.OwnRequestCallback<JSONObject> callback = new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject jsonsResult) {
                if (loginListener != null) {
                    loginListener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (loginListener != null) {
                    loginListener.onError(errorCode);
                }
            }
        };

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, callback);
        builder.interfaceName("/api/my/password/back")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("email", email)
                .param("code", code)
                .param("password", pawd);

        builder.isShowToast(true).buildOwn().enqueue();
    }


    /**
     * 完善用户信息
     */
    public void onPerfectInfo(String loginUid, LoginInfo userInfo, String birthYear, final IOnPerfectListener onPerfectListener) {
        // Stops only when loginUid is empty or "0" and nobody is logged in; loginUid itself is
        // never sent, and the early return gives no callback.
        if (TextUtils.isEmpty(loginUid) || TextUtils.equals("0", loginUid)) {
            if (!BaseUserConfig.ins().isLogin()) {
                return;
            }
        }
        OwnRequest.OwnRequestCallback<Object> callback = new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject data) {
                if (null != data) {
                    BaseUserConfig.ins().setNewbieRedirection(AppConfigNewbieRedirection.NewbieRedirection.look(data.optString("newbieRedirection")));
                    JSONObject feedsRankRegion = data.optJSONObject("feedsRankRegion");
                    // A missing feedsRankRegion is stored as an empty string, which replaces any
                    // earlier value.
                    BaseUserConfig.ins().setMoodRankRegion(feedsRankRegion != null ? feedsRankRegion.toString() : "");
                }
                return null != data ? GENERIC_OBJECT : null;
            }

            @Override
            protected void onRequestSuccess(Object object) {
                if (onPerfectListener != null) {
                    onPerfectListener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (onPerfectListener != null) {
                    onPerfectListener.onFail(errorCode, reason);
                }
            }
        };

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, callback);
        builder.interfaceName("/api/user/information")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(130011)
        ;
        // With a null userInfo no field is added, not even birthYear, which is checked inside this
        // block, and the PATCH is sent with no params.
        if (null != userInfo) {
            if (!TextUtils.isEmpty(String.valueOf(userInfo.getGender()))) {
                builder.param("gender", String.valueOf(userInfo.getGender()));
            }
            if (!TextUtils.isEmpty(userInfo.getNickname())) {
                builder.param("nickname", userInfo.getNickname());
            }
            if (!TextUtils.isEmpty(birthYear)) {
                builder.param("birthYear", birthYear);
            }

            String userRegion = userInfo.getUserRegion();
            if(!TextUtils.isEmpty(userRegion)){
                builder.param("userRegion", userRegion);
            }
            String portrait = userInfo.getPortrait();
            // The portrait is sent only when the user chose a random avatar and a URL is present;
            // other portraits are not changed through this call.
            if(userInfo.isRandomAvatar()&& !TextUtils.isEmpty(portrait)){
                builder.param("portrait", portrait);
            }
        }
        builder.buildOwn().enqueue();
    }

    /**
     * 更新用户地区
     *
     * @param userRegion        用户地区
     * @param onPerfectListener listener
     */
    public void requestUpdateUserRegion(String userRegion,boolean noLoading, final IOnPerfectListener onPerfectListener) {

        // An empty region fails at once with code 0 and an empty message, and no request is sent.
        if (TextUtils.isEmpty(userRegion)) {
            if (null != onPerfectListener) {
                onPerfectListener.onFail(0, "");
            }
            return;
        }

        OwnRequest.OwnRequestCallback<Object> callback = new OwnRequest.OwnRequestCallback<Object>() {
            @Override
            protected void onRequestSuccess(Object object) {
                if (onPerfectListener != null) {
                    onPerfectListener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (onPerfectListener != null) {
                    onPerfectListener.onFail(errorCode, reason);
                }
            }

            @Override
            protected Object onParseData(JSONObject object) {
                if (object != null) {
                    JSONObject feedsRankRegion = object.optJSONObject("feedsRankRegion");
                    BaseUserConfig.ins().setMoodRankRegion(feedsRankRegion != null ? feedsRankRegion.toString() : "");
                }
                // GENERIC_OBJECT is returned even for null data, unlike onPerfectInfo, which
                // returns null in that case.
                return GENERIC_OBJECT;
            }
        };

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, callback)
                .interfaceName("/api/user/information")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("userRegion", userRegion);

        // Both branches turn toasts off; noLoading only picks whether the default loading
        // indicator is shown.
        if(noLoading){
            builder.isShowToast(false).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        }else{
            builder.isShowToast(false).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        }
        builder.buildOwn().enqueue();
    }


    /**
     * 三方登录
     */
    public void onThreeLanding(final OtherConfig.LoginType loginType, final TripartiteUserInfo tripartiteUserInfo, IThreeLandingListener listener) {
        mIonThreeLandingListener = listener;

        // The 5 is only an initial capacity; the map grows as provider fields, share code, region
        // and device fields are added.
        final HashMap<String, String> params = new HashMap<>(5);
        // With null third-party info, only the share code, region and replacement fields reach the
        // server.
        if (tripartiteUserInfo != null) {
            if (!TextUtils.isEmpty(tripartiteUserInfo.getPlatformName())) {
                params.put("provider", tripartiteUserInfo.getPlatformName());
            }

            if (!TextUtils.isEmpty(tripartiteUserInfo.getNickname())) {
                params.put("nickname", tripartiteUserInfo.getNickname());
            }
            if (!TextUtils.isEmpty(tripartiteUserInfo.getUserId())) {
                params.put("oauthUid", tripartiteUserInfo.getUserId());
            }
            if (!TextUtils.isEmpty(tripartiteUserInfo.getUnionId())) {
                params.put("unionId", tripartiteUserInfo.getUnionId());
            }
            if (!TextUtils.isEmpty(tripartiteUserInfo.getAvatarUrl())) {
                params.put("portrait", tripartiteUserInfo.getAvatarUrl());
            }
            if (!TextUtils.isEmpty(tripartiteUserInfo.getGender())) {
                params.put("gender", tripartiteUserInfo.getGender());
            }

        }
        // Same share-code step as the email login: read only while the flag is -1, set it to 1
        // once a non-empty code is attached, and always continue to the request.
        if(HelperUtils.getHelperAppInstance().getIValue("meta_inf_share_code_used", -1) == -1){
            MetaDataReader.AsyncReadMetaCode(mContext, new MetaDataReader.MetaCodeReadCallback() {
                @Override
                public void onReadCompleted(String shareCode) {
                    if (!TextUtils.isEmpty(shareCode)) {
                        params.put("shareCode", shareCode);
                        HelperUtils.getHelperAppInstance().setValue("meta_inf_share_code_used", 1);
                    }
                    requestThreeLanding(loginType, params, tripartiteUserInfo);
                }
            });
        }else{
            requestThreeLanding(loginType, params, tripartiteUserInfo);
        }
    }

    private void requestThreeLanding(final OtherConfig.LoginType loginType, HashMap<String, String> params,
                                     final TripartiteUserInfo userInfo) {
        // The login type's analysis event code tags both the start log and the end log of this
        // attempt.
        final String vendor = loginType.getAnalysisEventCode();
        PartyLogManager.logAutoMsg("LoginStart", null, vendor, "start");

        if (params != null) {
            // Extra fields are added only when the login type and the runtime class of userInfo
            // both match. For example, a FACEBOOK type with a plain TripartiteUserInfo gets no
            // email, birthday or gender.
            if (loginType == OtherConfig.LoginType.FACEBOOK && userInfo instanceof TripartiteUserInfoFB) {
                TripartiteUserInfoFB tripartiteUserInfoFB = (TripartiteUserInfoFB) userInfo;
                if (!TextUtils.isEmpty(tripartiteUserInfoFB.getEmail())) {
                    params.put("email", tripartiteUserInfoFB.getEmail());
                }
                String vendorBirthday = tripartiteUserInfoFB.getVendorBirthday();
                if (!TextUtils.isEmpty(vendorBirthday)) {
                    params.put("vendorBirthday", vendorBirthday);
                }
                String vendorGender = tripartiteUserInfoFB.getVendorGender();
                if (!TextUtils.isEmpty(vendorGender)) {
                    params.put("vendorGender", vendorGender);
                }
            } else if (loginType == OtherConfig.LoginType.GOOGLE && userInfo instanceof TripartiteUserInfoGoogle) {
                TripartiteUserInfoGoogle tripartiteUserInfoGoogle = (TripartiteUserInfoGoogle) userInfo;
                if (!TextUtils.isEmpty(tripartiteUserInfoGoogle.getEmail())) {
                    params.put("email", tripartiteUserInfoGoogle.getEmail());
                }
            } else if (loginType == OtherConfig.LoginType.WE_CHAT && userInfo instanceof TripartiteUserInfoWeChat) {
                if (((TripartiteUserInfoWeChat) userInfo).isFromScan()) {
                    // A WE_CHAT login that came from a scan sends scan "1"; otherwise the key is
                    // left out.
                    params.put("scan", String.valueOf(1));
                }
            }

            // The region is added here rather than in onThreeLanding, so it is also set when the
            // share-code read finishes later.
            RegionCodesEntity regionCodesEntity = new RegionCodesGenerator().findRegionCodeByDeviceICC(false,DeviceConfig.getDeviceICC());
            if(null != regionCodesEntity){
                params.put("userRegion", regionCodesEntity.brevityCode);
            }
        }

        // replacement goes after the region so the device fields land in the same map that is sent
        // and logged.
        replacement(mContext, params);
        final String ANALYSIS_EVENT_CODE = vendor;
        // These names point to the same map that is sent, so the end logs hold every param,
        // including adjustId and device fields.
        final HashMap<String, String> ANALYSIS_EVENT_ATTRIBUTES = params;
        OwnRequest.OwnRequestCallback<LoginInfo> callback = new OwnRequest.OwnRequestCallback<LoginInfo>() {
            @Override
            protected void onRequestSuccess(LoginInfo loginInfo) {
                PartyLogManager.logAutoMsg(loginInfo.getUserIdOfInt(), "LoginEnd", null, ANALYSIS_EVENT_CODE, ANALYSIS_EVENT_ATTRIBUTES == null ? "" : ANALYSIS_EVENT_ATTRIBUTES.toString());
                if (mIonThreeLandingListener != null) {
                    // isPerfectEnable picks the callback, so accounts that still need profile
                    // setup go through onSucceedNeedInitialize.
                    if(loginInfo.isPerfectEnable()){
                        mIonThreeLandingListener.onSucceedNeedInitialize(loginType, loginInfo, userInfo);
                    }else{
                        mIonThreeLandingListener.onSucceed(loginType, loginInfo);
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                PartyLogManager.logAutoErrorMsg("LoginEnd", null, ANALYSIS_EVENT_CODE, errorCode, reason + ", " + (ANALYSIS_EVENT_ATTRIBUTES == null ? "" : ANALYSIS_EVENT_ATTRIBUTES.toString()));
                if (mIonThreeLandingListener != null) {
                    mIonThreeLandingListener.onError(loginType, errorCode, reason, null, userInfo);
                }
            }

            @Override
            protected LoginInfo onParseData(JSONObject object) {
                if (object != null) {
                    LoginInfo loginInfo = new LoginInfo(object);
                    BaseUserConfig.ins().setNewbieRedirection(AppConfigNewbieRedirection.NewbieRedirection.look(loginInfo.getNewbieRedirection())).setMoodRankRegion(loginInfo.getFeedsRankRegion());
                    HelperUtils.getHelperAppInstance().setRoomSortPages(loginInfo.getRoomSortPages());
                    HelperUtils.getHelperAppInstance().setOptimizeInfo(loginInfo.getPerformance(), loginInfo.getPerformanceMode());
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (null != appStatusConfig) {
                        appStatusConfig.setOptimizeOpen(loginInfo.getOptimizeState());
                        appStatusConfig.setOptimizeSwitchMode(loginInfo.getPerformanceMode());
                    }
                    return loginInfo;
                }
                return null;
            }
        };
        new OwnRequest.OwnRequestBuilder(mContext, callback)
                .interfaceName("/api/login/oauth")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .header(PartyLogManager.getHeaderTransaction())
                .param(params)
                .filterErrorCode(130020)
                .isShowToast(true)
                .setURLParamValueURLEncode(true)
                .buildOwn()
                .enqueue();
    }

    /******************************************************注销账号******************************************************/

    /**
     * 查看账号注销信息
     */
    public void accountRemoveInfo(final IAccountRemoveInfoListener listener) {
        // Account removal uses one path for four verbs: GET reads the status here, POST applies,
        // DELETE recalls and PUT confirms.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<AccountRemoveInfo>() {
            @Override
            protected void onRequestSuccess(AccountRemoveInfo info) {
                if (null != listener) {
                    listener.onSuccess(info);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (null != listener) {
                    listener.onFailed(errorCode, reason);
                }
            }

            @Override
            protected AccountRemoveInfo onParseData(JSONObject jsonsResult) {
                // Null data gives a null AccountRemoveInfo instead of one built from an empty
                // object.
                if (null == jsonsResult) {
                    return null;
                }
                return new AccountRemoveInfo(jsonsResult);
            }
        }).interfaceName("/api/account/remove/apply")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }


    /**
     * 发起账号注销申请
     *
     * @param reason 注销原因
     */
    public void applyAccountRemove(String reason, final IAccountRemoveApplyListener listener) {
        OwnRequest.OwnRequestCallback<Long> callback = new OwnRequest.OwnRequestCallback<Long>() {
            @Override
            protected void onRequestSuccess(Long coolDownTime) {
                if(null != listener){
                    listener.onSuccess(coolDownTime);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if(null != listener){
                    listener.onFailed(errorCode,reason);
                }
            }

            @Override
            protected Long onParseData(JSONObject jsonsResult) {
                if(null == jsonsResult){
                    return null;
                }
                // optLong gives 0 when coolDownTime is missing or not a number.
                return jsonsResult.optLong("coolDownTime");
            }
        };
        new OwnRequest.OwnRequestBuilder(mContext, callback).interfaceName("/api/account/remove/apply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("reason", reason)
                .buildOwn()
                .enqueue();
    }


    /**
     * 撤回账号注销申请
     */
    public void accountRemoveRecall(final IAccountListener listener) {
        // DELETE on the removal path withdraws a pending request; success carries no data.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                if(null != listener){
                    listener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if(null != listener){
                    listener.onFailed(errorCode,reason);
                }
            }
        }).interfaceName("/api/account/remove/apply")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }


    /**
     * 完成账号注销申请
     */
    public void accountRemoveConfirm(final IAccountListener listener) {
        // PUT on the removal path completes the removal; success carries no data.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                if(null != listener){
                    listener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if(null != listener){
                    listener.onFailed(errorCode,reason);
                }
            }
        }).interfaceName("/api/account/remove/apply")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }


    /**
     * 发起邮箱免密注册
     */
    public void emailFreeRegistration(final IEmailListener listener){
        // GET on the same path that onRegisteredEmail POSTs to, with no params; it relies on the
        // server knowing the current session.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                if(null != listener){
                    listener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if(null != listener){
                    listener.onFailed(errorCode,reason);
                }
            }
        }).interfaceName("/api/register/email")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * 游客登录
     */
    public void onLoginForVisitor(String deviceIDentifier, final ILoginForTouristListener listener) {
        final HashMap<String, String> params = new HashMap<>();
        // The caller's device identifier is sent as uniqueId, and the server ties the guest
        // account to it.
        params.put("uniqueId", deviceIDentifier);

        RegionCodesEntity regionCodesEntity = new RegionCodesGenerator().findRegionCodeByDeviceICC(false,DeviceConfig.getDeviceICC());
        if(null != regionCodesEntity){
            params.put("userRegion", regionCodesEntity.brevityCode);
        }

        // Same share-code read-once step as the other logins, then loginForVisitor is called
        // either way.
        if(HelperUtils.getHelperAppInstance().getIValue("meta_inf_share_code_used", -1) == -1){
            MetaDataReader.AsyncReadMetaCode(mContext, new MetaDataReader.MetaCodeReadCallback() {
                @Override
                public void onReadCompleted(String shareCode) {
                    if (!TextUtils.isEmpty(shareCode)) {
                        params.put("shareCode", shareCode);
                        HelperUtils.getHelperAppInstance().setValue("meta_inf_share_code_used", 1);
                    }
                    loginForVisitor(params,listener);
                }
            });
        }else{
            loginForVisitor(params,listener);
        }

    }

    private void loginForVisitor(final HashMap<String, String> params, final ILoginForTouristListener listener){
        // This runs on the same map that is logged below, so the guest log entries include
        // uniqueId, share code, region and device fields.
        replacement(mContext, params);
        PartyLogManager.logAutoMsg("LoginStart", null, OtherConfig.LoginType.Visitor.getAnalysisEventCode(), "start");
        OwnRequest.OwnRequestCallback<LoginInfo> callback = new OwnRequest.OwnRequestCallback<LoginInfo>() {

            @Override
            public void onRequestSuccess(LoginInfo loginInfo) {
                if (!TextUtils.isEmpty(loginInfo.getUserId())) {
                    PartyLogManager.logAutoMsg(loginInfo.getUserIdOfInt(), "LoginEnd", null, OtherConfig.LoginType.Visitor.getAnalysisEventCode(), params.toString());
                } else {
                    PartyLogManager.logAutoMsg("LoginEnd", null, OtherConfig.LoginType.Visitor.getAnalysisEventCode(), params.toString());
                }
                if (listener != null) {
                    listener.onLoginSuccessForTourist(loginInfo);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String reason) {
                PartyLogManager.logAutoErrorMsg("LoginEnd", null, OtherConfig.LoginType.Visitor.getAnalysisEventCode(), errorCode, reason + ", " + params.toString());
                if (listener != null) {
                    listener.onLoginErrorForTourist(errorCode, reason);
                }
            }

            @Override
            protected LoginInfo onParseData(JSONObject object) {
                if (object != null) {
                    LoginInfo loginInfo = new LoginInfo(object);
                    BaseUserConfig.ins().setNewbieRedirection(AppConfigNewbieRedirection.NewbieRedirection.look(loginInfo.getNewbieRedirection())).setMoodRankRegion(loginInfo.getFeedsRankRegion());
                    HelperUtils.getHelperAppInstance().setRoomSortPages(loginInfo.getRoomSortPages());
                    HelperUtils.getHelperAppInstance().setOptimizeInfo(loginInfo.getPerformance(), loginInfo.getPerformanceMode());
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (null != appStatusConfig) {
                        appStatusConfig.setOptimizeOpen(loginInfo.getOptimizeState());
                        appStatusConfig.setOptimizeSwitchMode(loginInfo.getPerformanceMode());
                    }
                    return loginInfo;
                }
                return null;
            }
        };
        new OwnRequest.OwnRequestBuilder(mContext, callback)
                .interfaceName("/api/login/guest")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .header(PartyLogManager.getHeaderTransaction())
                .param(params)
                .filterErrorCode(240021, 240018)
                .buildOwn()
                .enqueue();
    }

    /**
     * 随机头像
     */
    public void requestRandomAvatar(int gender, final IRandomUserInfoListener randomUserInfoListener) {
        // Avatar and nickname share one endpoint: field "1" with gender asks for a portrait, and
        // field "2" without gender asks for a nickname.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<String>() {

            @Override
            public void onRequestSuccess(String portrait) {
                if (null != randomUserInfoListener) {
                    randomUserInfoListener.onRandomAvatarSuccess(portrait);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String reason) {
                if (null != randomUserInfoListener) {
                    randomUserInfoListener.onRandomFail(errorCode, reason);
                }
            }

            @Override
            protected String onParseData(JSONObject jsonsResult) {
                if (null == jsonsResult) {
                    // Null data or a missing key gives an empty string, so onRandomAvatarSuccess
                    // can receive "".
                    return "";
                }
                return jsonsResult.optString("portrait", "");
            }
        })
                .interfaceName("/api/user/random/profile")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("field", "1")
                .param("gender", String.valueOf(gender))
                .header(PartyLogManager.getHeaderTransaction())
                .buildOwn()
                .enqueue();
    }

    /**
     * 随机昵称
     */
    public void requestRandomNickname(final IRandomUserInfoListener randomUserInfoListener) {
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<String>() {

            @Override
            public void onRequestSuccess(String nickname) {
                if (null != randomUserInfoListener) {
                    randomUserInfoListener.onRandomNickname(nickname);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String reason) {
                if (null != randomUserInfoListener) {
                    randomUserInfoListener.onRandomFail(errorCode, reason);
                }
            }

            @Override
            protected String onParseData(JSONObject jsonsResult) {
                if (null == jsonsResult) {
                    // As with the avatar, null data or no nickname gives "" rather than a failure.
                    return "";
                }
                return jsonsResult.optString("nickname", "");
            }
        })
                .interfaceName("/api/user/random/profile")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("field", "2")
                .header(PartyLogManager.getHeaderTransaction())
                .buildOwn()
                .enqueue();
    }

    /**
     * 采集设备环境信息，写入 object 的 "opt" 字段
     */
    public static void replacement(Context context, JSONObject object) {
        // A null object is left as is. Otherwise the collected values go under the "opt" key as a
        // nested JSON object, not as top-level fields.
        if (object == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // The Anti calls share one try, so if one throws, the Anti values after it are missing.
        // The finally block still collects the simulator, USB, developer and launcher values.
        try {
            // The same timestamp is passed to hasMechanic and stored under "cs", so the two match.
            long currentTimeMillis = System.currentTimeMillis();
            Anti anti = new Anti();
            map.put("an", anti.checkX(context));
            Pair<?, ?> pair = anti.hasMechanic(context, currentTimeMillis);
            map.put("me", pair.first);
            map.put("ops", pair.second == null ? "" : pair.second);
            map.put("cs", currentTimeMillis);
        } catch (Exception ignored) {
        } finally {
            try {
                int simulator = DeviceInfos.checkSimulator(context) ? 1 : 0;
                String simulatorModel = DeviceInfos.getSimulatorModel(context);
                // A null simulator model becomes "" so the key is always present once this block
                // succeeds.
                map.put("ts", simulatorModel == null ? "" : simulatorModel.trim());
                map.put("tc", simulator);
            } catch (Exception ignored) {
            }
            try {
                map.put("bu", DeviceConfig.usbStatus(context));
            } catch (Exception ignored) {
            }
            try {
                map.put("bd", DeviceConfig.devStatus(context));
            } catch (Exception ignored) {
            }
            try {
                String launcherPackageName = CommonUtils.getLauncherPackageName(context);
                // A null or blank launcher package name is stored as "".
                map.put("lpn", launcherPackageName != null && launcherPackageName.trim().length() != 0
                        ? launcherPackageName.trim() : "");
            } catch (Exception ignored) {
            }
        }
        // "opt" is written only if at least one probe succeeded and JsonUtils could build the
        // object.
        if (map.size() > 0) {
            JSONObject opt = JsonUtils.buildJsonObject(map);
            if (opt != null) {
                JsonUtils.buildJsonObject(object, "opt", opt);
            }
        }
    }

    // Same as the three-argument form with checkM false, so the extra checkM probe is skipped.
    public static void replacement(Context context, HashMap<String, String> map) {
        replacement(context, map, false);
    }

    /**
     * 向登录请求参数中加入 adjustId 及设备环境信息
     *
     * @param checkM 是否额外执行 checkM 检测
     */
    public static void replacement(Context context, HashMap<String, String> map, boolean checkM) {
        // Nothing is added, not even adjustId, when the map or context is null.
        if (map == null || context == null) {
            return;
        }
        // adjustId is added before the hasVMReport check, so it is sent even when device reporting
        // is off.
        map.put("adjustId", Adjust.getAdid());
        // When HelperUtils reports no device report, the map gets only adjustId.
        if (!HelperUtils.getHelperAppInstance().hasVMReport()) {
            return;
        }
        HashMap<String, String> devInfo = new HashMap<>();
        // The version code is put first, outside any try, so devInfo has at least this entry when
        // the Anti probes fail.
        devInfo.put("vc", String.valueOf(AppConfig.appVersionCode()));
        // Declared outside the try so the finally block can reuse it; it stays null if the
        // constructor throws, and then checkM is skipped.
        Anti anti = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();
            anti = new Anti();
            devInfo.put("an", String.valueOf(anti.checkX(context)));
            Pair<?, ?> pair = anti.hasMechanic(context, currentTimeMillis);
            devInfo.put("me", String.valueOf(pair.first));
            // pair.second is cast to String; any other type throws ClassCastException, which is
            // caught below, and "cs" is then left out.
            devInfo.put("ops", pair.second == null ? "" : (String) pair.second);
            devInfo.put("cs", String.valueOf(currentTimeMillis));
        } catch (Exception e) {
            // Each failure is reported to LogApi under "Login" and collection goes on, so one bad
            // probe does not block the login.
            LogApi.ins().report(e, "Login");
        } finally {
            // checkM runs only when the caller asked for it and Anti was built. Its duration in
            // milliseconds is written to the debug log.
            if (checkM && anti != null) {
                try {
                    long start = System.currentTimeMillis();
                    devInfo.put("am", String.valueOf(anti.checkM(context)));
                    LogUtil.d("checkM", "\u8017\u65f6:" + (System.currentTimeMillis() - start));
                } catch (Exception e) {
                    LogApi.ins().report(e, "Login");
                }
            }
        }
        // Each probe from here has its own try, so a failing probe only leaves out its own keys.
        try {
            int simulator = DeviceInfos.checkSimulator(context) ? 1 : 0;
            String simulatorModel = DeviceInfos.getSimulatorModel(context);
            devInfo.put("ts", simulatorModel == null ? "" : simulatorModel.trim());
            // tc is "1" when DeviceInfos detects a simulator and "0" otherwise.
            devInfo.put("tc", String.valueOf(simulator));
        } catch (Exception e) {
            LogApi.ins().report(e, "Login");
        }
        try {
            devInfo.put("bu", String.valueOf(DeviceConfig.usbStatus(context)));
        } catch (Exception e) {
            LogApi.ins().report(e, "Login");
        }
        try {
            devInfo.put("bd", String.valueOf(DeviceConfig.devStatus(context)));
        } catch (Exception e) {
            LogApi.ins().report(e, "Login");
        }
        try {
            String launcherPackageName = CommonUtils.getLauncherPackageName(context);
            devInfo.put("lpn", launcherPackageName != null && launcherPackageName.trim().length() != 0
                    ? launcherPackageName.trim() : "");
        } catch (Exception e) {
            LogApi.ins().report(e, "Login");
        }
        // The three extra version fields are added only on devices DeviceConfig reports as
        // HarmonyOS, and they share one try.
        if (DeviceConfig.isHarmonyOS()) {
            try {
                devInfo.put("hos", DeviceConfig.getHarmonyOSVersion());
                devInfo.put("hosApi", String.valueOf(DeviceConfig.getHarmonyApiVersion()));
                devInfo.put("hosBuild", DeviceConfig.getHarmonyBuildOSVersion());
            } catch (Exception e) {
                LogApi.ins().report(e, "Login");
            }
        }
        // devInfo is reported under "DevS" before the merge, so the report and the request carry
        // the same values.
        LogApi.ins().report("DevS", devInfo);
        if (devInfo.size() > 0) {
            // putAll overwrites request params that have the same keys; for example, a caller's
            // "vc" would be replaced by the version code.
            map.putAll(devInfo);
        }
    }
}
