/*
 * Sends the HTTP calls of a phone-number sign-in flow: looking up a number's state, sending and
 * checking a verification code, logging in by code or password, setting a password with an access
 * token, and binding a phone to the current account. Each public method checks its inputs and
 * resolves the Context, logs an analytics start event where needed, builds an OwnRequest and
 * enqueues it. Results go to the single MobileLoginRequestCallback, which is read when each
 * response arrives, so it can be set or replaced while requests are in flight. The three login
 * variants build a parameter map, may add a share code, and then all go through
 * requestMobileLogin.
 */
package com.pelnoren.chunk.model.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.init.AppConfigNewbieRedirection;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.MetaDataReader;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.login.mobile.PhoneLoginStatus;
import com.pelnoren.chunk.controller.activity.whatsapp.WhatsAppUtils;
import com.pelnoren.chunk.controller.sn.GPIA;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.plog.PartyLogManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileLoginRequest {
    /**
     * Held weakly so pending requests don't keep an Activity alive; every request method returns
     * silently, with no callback, once the Context has been collected.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * May be null; every success and failure path checks it, so results that arrive with no
     * callback set are dropped.
     */
    private MobileLoginRequestCallback mCallback;

    public MobileLoginRequest(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    public void setCallback(MobileLoginRequestCallback callback) {
        mCallback = callback;
    }

    /**
     * GET /api/login/telphone/state. Returns with no callback for an empty number or a null cc. On
     * success the pair's first value is the "state" field mapped through PhoneLoginStatus.look,
     * and its second wraps the whole response in TelephoneVerifyInfo.
     */
    public void requestPhoneStatus(final String phoneNumber, final CountryCallingCodesEntity cc) {
        if (TextUtils.isEmpty(phoneNumber) || cc == null) {
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        PartyLogManager.logAutoMsg("CheckStateStart", null,
                OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), "start");
        // Sends the number, the calling code, the system locale code, and "1" or "0" for whether
        // WhatsApp is installed. It also sends the log transaction header so the start and end
        // events can be matched, and turns toasts off so errors reach only the callback.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<PhoneLoginStatus, TelephoneVerifyInfo>>() {

            @Override
            protected Pair<PhoneLoginStatus, TelephoneVerifyInfo> onParseData(JSONObject jsonObject) {
                // A null body yields a null pair rather than a pair of empty values.
                if (jsonObject == null) {
                    return null;
                }
                return new Pair<PhoneLoginStatus, TelephoneVerifyInfo>(PhoneLoginStatus.look(jsonObject.optString("state")),
                        new TelephoneVerifyInfo(jsonObject));
            }

            @Override
            protected void onRequestSuccess(Pair<PhoneLoginStatus, TelephoneVerifyInfo> pair) {
                PartyLogManager.logAutoMsg("CheckStateEnd", null,
                        OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), "start");
                if (mCallback != null) {
                    mCallback.onRequestPhoneStatusSucceed(phoneNumber, cc, pair.first, pair.second);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                // The error event repeats the code in its text as "code: message", for example
                // "500: timeout".
                PartyLogManager.logAutoErrorMsg("CheckStateEnd", null,
                        OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), errorCode, errorCode + ": " + errorMsg);
                if (mCallback != null) {
                    mCallback.onRequestPhoneStatusFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/login/telphone/state")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("telphone", phoneNumber)
                .param("countryCode", cc.callingCode)
                .param("systemLang", LangManager.instance().getSystemLocale().code)
                .param("isInstallWhatsApp", WhatsAppUtils.isAppInstalled(context) ? "1" : "0")
                .header(PartyLogManager.getHeaderTransaction())
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Passes a null msgType, so no msgType parameter is sent.
     */
    public void requestPhoneVerifyCode(String phoneNumber, CountryCallingCodesEntity cc, PhoneLoginStatus status) {
        requestPhoneVerifyCodeWithMsgType(phoneNumber, cc, status, null);
    }

    /**
     * GET /api/captcha/telphone. Only the phone number is checked here. Callers must pass a
     * non-null cc and status, because cc.callingCode and status.behavior are read while the
     * parameters are built.
     */
    public void requestPhoneVerifyCodeWithMsgType(final String phoneNumber, final CountryCallingCodesEntity cc, PhoneLoginStatus status,
                                                  String msgType) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        // True only for NewUser, NoPassword and HasPassword. For example, HasPassword logs
        // SendCodeStart and attaches the transaction header, while any other status sends the
        // request with no analytics and no header.
        final boolean isLogin = status == PhoneLoginStatus.NewUser || status == PhoneLoginStatus.NoPassword ||
                status == PhoneLoginStatus.HasPassword;
        if (isLogin) {
            PartyLogManager.logAutoMsg("SendCodeStart", null,
                    OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), null);
        }
        OwnRequest.OwnRequestBuilder onRequestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<TelephoneVerifyInfo>() {
            @Override
            protected TelephoneVerifyInfo onParseData(JSONObject jsonObject) {
                // The body is handed to TelephoneVerifyInfo as it is, with no null check here,
                // unlike the status request.
                return new TelephoneVerifyInfo(jsonObject);
            }

            @Override
            protected void onRequestSuccess(TelephoneVerifyInfo telephoneVerifyInfo) {
                if (isLogin) {
                    PartyLogManager.logAutoMsg("SendCodeEnd", null,
                            OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), null);
                }
                if (mCallback != null) {
                    mCallback.onRequestPhoneVerifyCodeSucceed(phoneNumber, cc, telephoneVerifyInfo);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (isLogin) {
                    PartyLogManager.logAutoErrorMsg("SendCodeEnd", null,
                            OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), null);
                }
                if (mCallback != null) {
                    mCallback.onRequestPhoneVerifyCodeFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/captcha/telphone")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("telphone", phoneNumber)
                .param("countryCode", cc.callingCode)
                .param("behavior", status.behavior)
                .param("systemLang", LangManager.instance().getSystemLocale().code)
                .param("isInstallWhatsApp", WhatsAppUtils.isAppInstalled(context) ? "1" : "0");
        // An empty msgType counts as absent, the same as null.
        if (!TextUtils.isEmpty(msgType)) {
            onRequestBuilder.param("msgType", msgType);
        }
        // The header is sent only when the start and end events are logged, so every transaction
        // the server sees has matching client events.
        if (isLogin) {
            onRequestBuilder.header(PartyLogManager.getHeaderTransaction());
        }
        onRequestBuilder.isShowToast(false)
                .filterErrorCode(130016, 130033)
                .buildOwn()
                .enqueue();
    }

    /**
     * Logs in with a verification code through requestMobileLogin, posting to /api/login/telphone
     * with the CodeLoginStart/CodeLoginEnd events. It is the only login path that also sends
     * userRegion.
     */
    public void requestPhoneLogin(final String phoneNumber, final CountryCallingCodesEntity cc, String verifyCode) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verifyCode) || cc == null) {
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("telphone", phoneNumber);
        params.put("captcha", verifyCode);
        params.put("countryCode", cc.callingCode);
        // Runs before userRegion and shareCode are added, so it sees only the three base keys.
        LoginData.replacement(context, params);

        // The region comes from the device ICC; if no entry matches, userRegion is left out
        // instead of sent empty.
        RegionCodesEntity entity = new RegionCodesGenerator().findRegionCodeByDeviceICC(false, DeviceConfig.getDeviceICC());
        if (entity != null) {
            params.put("userRegion", entity.brevityCode);
        }

        // Captured by the anonymous metadata callback, which keeps the Context strongly reachable
        // until the asynchronous read finishes.
        final Context mContext = context;
        // -1 means no share code has been sent yet. If the metadata read returns a non-empty code,
        // it goes into this login and the flag becomes 1, so later logins skip the read and send
        // no shareCode. An empty read leaves the flag at -1, so the next login reads again.
        int shareCodeUsed = HelperUtils.getHelperAppInstance().getIValue("meta_inf_share_code_used", -1);
        if (shareCodeUsed == -1) {
            MetaDataReader.AsyncReadMetaCode(context, new MetaDataReader.MetaCodeReadCallback() {
                @Override
                public void onReadCompleted(String code) {
                    if (!TextUtils.isEmpty(code)) {
                        params.put("shareCode", code);
                        HelperUtils.getHelperAppInstance().setValue("meta_inf_share_code_used", 1);
                    }
                    // The login goes ahead whether or not a code was found; only the shareCode key
                    // depends on it.
                    requestMobileLogin(mContext, "/api/login/telphone", params, "CodeLoginStart", "CodeLoginEnd");
                }
            });
        } else {
            requestMobileLogin(mContext, "/api/login/telphone", params, "CodeLoginStart", "CodeLoginEnd");
        }
    }

    /**
     * Logs in with a password, posting to /api/login/telphone/password with the
     * LoginStart/LoginEnd events. It uses the same one-time share-code step as the code login but
     * sends no userRegion.
     */
    public void requestPhoneLoginWithPassword(final String phoneNumber, final CountryCallingCodesEntity cc, String password) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password) || cc == null) {
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("telphone", phoneNumber);
        params.put("password", password);
        params.put("countryCode", cc.callingCode);
        LoginData.replacement(context, params);

        final Context mContext = context;
        int shareCodeUsed = HelperUtils.getHelperAppInstance().getIValue("meta_inf_share_code_used", -1);
        if (shareCodeUsed == -1) {
            MetaDataReader.AsyncReadMetaCode(context, new MetaDataReader.MetaCodeReadCallback() {
                @Override
                public void onReadCompleted(String code) {
                    if (!TextUtils.isEmpty(code)) {
                        params.put("shareCode", code);
                        HelperUtils.getHelperAppInstance().setValue("meta_inf_share_code_used", 1);
                    }
                    requestMobileLogin(mContext, "/api/login/telphone/password", params, "LoginStart", "LoginEnd");
                }
            });
        } else {
            requestMobileLogin(mContext, "/api/login/telphone/password", params, "LoginStart", "LoginEnd");
        }
    }

    /**
     * Sets a new password using the accessToken returned by requestVerifyVerifyCode, posting to
     * /api/user/telphone/password with the PWDLoginStart/PWDLoginEnd events. An empty token, for
     * example from a response with no accessToken field, makes this return silently.
     */
    public void requestPhoneLogin(final String phoneNumber, final CountryCallingCodesEntity cc, String accessToken,
                                  String password, PhoneLoginStatus status) {
        if (TextUtils.isEmpty(phoneNumber) || cc == null ||
                TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(password) || status == null) {
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("telphone", phoneNumber);
        params.put("countryCode", cc.callingCode);
        params.put("newPassword", password);
        params.put("accessToken", accessToken);
        LoginData.replacement(context, params);

        final Context mContext = context;
        int shareCodeUsed = HelperUtils.getHelperAppInstance().getIValue("meta_inf_share_code_used", -1);
        if (shareCodeUsed == -1) {
            MetaDataReader.AsyncReadMetaCode(context, new MetaDataReader.MetaCodeReadCallback() {
                @Override
                public void onReadCompleted(String code) {
                    if (!TextUtils.isEmpty(code)) {
                        params.put("shareCode", code);
                        HelperUtils.getHelperAppInstance().setValue("meta_inf_share_code_used", 1);
                    }
                    requestMobileLogin(mContext, "/api/user/telphone/password", params, "PWDLoginStart", "PWDLoginEnd");
                }
            });
        } else {
            requestMobileLogin(mContext, "/api/user/telphone/password", params, "PWDLoginStart", "PWDLoginEnd");
        }
    }

    // Log text of the request params without the credentials
    private static String paramsForLog(HashMap<String, String> params) {
        // The map is copied so the live request map sent by requestMobileLogin keeps its
        // credentials. For example, telphone, captcha and countryCode log as text that holds only
        // telphone and countryCode, while shareCode and userRegion stay visible.
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("password");
        logParams.remove("newPassword");
        logParams.remove("accessToken");
        logParams.remove("captcha");
        return logParams.toString();
    }

    /**
     * Shared POST for the three login variants. It logs startAction before enqueueing and
     * endAction on either outcome, and the end event carries the parameters without their
     * credentials.
     */
    private void requestMobileLogin(final Context context, final String api, final HashMap<String, String> params, final String startAction, final String endAction) {
        PartyLogManager.logAutoMsg(startAction, null,
                OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), "start");
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<LoginInfo>() {

            @Override
            protected LoginInfo onParseData(JSONObject jsonObject) {
                // The side effects below run during parsing, before onRequestSuccess, so stored
                // settings are already updated when the callback fires. A null body returns null
                // and changes nothing.
                LoginInfo loginInfo = null;
                if (jsonObject != null) {
                    loginInfo = new LoginInfo(jsonObject);
                    BaseUserConfig userConfig = BaseUserConfig.ins();
                    // Only the code login, which needs an exact match on the path string, calls
                    // GPIA.async and stores the newbie redirection; the two password paths skip
                    // both.
                    if ("/api/login/telphone".equals(api)) {
                        GPIA.async(context, api, HttpMethodEnum.POST.getName(), loginInfo.getUserIdOfInt());
                        String redirection = loginInfo.getNewbieRedirection();
                        userConfig.setNewbieRedirection(AppConfigNewbieRedirection.NewbieRedirection.look(redirection));
                    }
                    // The feeds rank region, room sort pages and performance values are stored on
                    // every successful parse, whichever login path made the request.
                    userConfig.setMoodRankRegion(loginInfo.getFeedsRankRegion());
                    JSONArray roomSortPages = loginInfo.getRoomSortPages();
                    HelperUtils.getHelperAppInstance().setRoomSortPages(roomSortPages);

                    int performance = loginInfo.getPerformance();
                    int performanceMode = loginInfo.getPerformanceMode();
                    HelperUtils.getHelperAppInstance().setOptimizeInfo(performance, performanceMode);

                    // If the app status config is not available, the optimize state is not applied
                    // there, though the helper has already received the performance values.
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        appStatusConfig.setOptimizeOpen(loginInfo.getOptimizeState());
                        appStatusConfig.setOptimizeSwitchMode(loginInfo.getPerformanceMode());
                    }
                }
                return loginInfo;
            }

            @Override
            protected void onRequestSuccess(LoginInfo loginInfo) {
                // The end event includes the returned user id as well as the parameters without
                // credentials.
                PartyLogManager.logAutoMsg(loginInfo.getUserIdOfInt(), endAction, null,
                        OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), paramsForLog(params));
                if (mCallback != null) {
                    mCallback.onRequestPhoneLoginSucceed(loginInfo);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                PartyLogManager.logAutoErrorMsg(endAction, null,
                        OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), errorCode,
                        errorCode + ", " + errorMsg + ", " + paramsForLog(params));
                if (mCallback != null) {
                    mCallback.onRequestPhoneLoginFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName(api)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .header(PartyLogManager.getHeaderTransaction())
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * POST /api/captcha/telphone/check; success delivers the server's accessToken. A non-null
     * status is needed because status.behavior is sent. Events and the header are used only for
     * NoPassword and NewUser, so HasPassword, which counts as a login when sending the code, is
     * not reported here.
     */
    public void requestVerifyVerifyCode(final String phoneNumber, final CountryCallingCodesEntity cc,
                                        String captcha, PhoneLoginStatus status) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(captcha) || cc == null) {
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        final boolean isReportLog = status == PhoneLoginStatus.NoPassword || status == PhoneLoginStatus.NewUser;
        if (isReportLog) {
            PartyLogManager.logAutoMsg("CheckCodeStart", null,
                    OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), null);
        }
        OwnRequest.OwnRequestBuilder onRequestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<String>() {

            @Override
            protected String onParseData(JSONObject jsonObject) {
                // optString gives "" when the key is missing, so success can deliver an empty
                // token.
                return jsonObject.optString("accessToken");
            }

            @Override
            protected void onRequestSuccess(String accessToken) {
                if (isReportLog) {
                    PartyLogManager.logAutoMsg("CheckCodeEnd", null,
                            OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), null);
                }
                if (mCallback != null) {
                    mCallback.onRequestVerifyVerifyCodeSucceed(phoneNumber, cc, accessToken);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (isReportLog) {
                    PartyLogManager.logAutoErrorMsg("CheckCodeEnd", null,
                            OtherConfig.LoginType.MOBILE_PHONE.getAnalysisEventCode(), errorCode, errorCode + ": " + errorMsg);
                }
                if (mCallback != null) {
                    mCallback.onRequestVerifyVerifyCodeFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/captcha/telphone/check")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("telphone", phoneNumber)
                .param("captcha", captcha)
                .param("countryCode", cc.callingCode)
                .param("behavior", status.behavior);
        if (isReportLog) {
            onRequestBuilder.header(PartyLogManager.getHeaderTransaction());
        }
        onRequestBuilder.isShowToast(false).buildOwn().enqueue();
    }

    /**
     * POST /api/user/bind/telphone, with no analytics events or transaction header.
     * guestBindSource is left out only when it is null; an empty string is still sent, unlike the
     * empty-check used for msgType.
     */
    public void requestBindTelephone(final String phoneNumber, final CountryCallingCodesEntity cc,
                                     String verifyCode, String guestBindSource) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verifyCode) || cc == null) {
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccountBindInfo>() {

            @Override
            protected AccountBindInfo onParseData(JSONObject jsonObject) {
                return new AccountBindInfo(jsonObject);
            }

            @Override
            protected void onRequestSuccess(AccountBindInfo loginInfo) {
                if (mCallback != null) {
                    mCallback.onRequestBindTelephoneSucceed(phoneNumber, cc, loginInfo);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onRequestBindTelephoneFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/user/bind/telphone")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        builder.param("telphone", phoneNumber)
                .param("captcha", verifyCode)
                .param("countryCode", cc.callingCode);
        if (guestBindSource != null) {
            builder.param("guestBindSource", guestBindSource);
        }
        builder.isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Holds one succeeded and one failed method for each request kind. Each failed method receives
     * the error code and message from OwnRequest.
     */
    public interface MobileLoginRequestCallback {
        void onRequestPhoneStatusSucceed(String phoneNumber, CountryCallingCodesEntity cc,
                                         PhoneLoginStatus status, TelephoneVerifyInfo verifyEntity);

        void onRequestPhoneStatusFailed(int errorCode, String errorMsg);

        void onRequestPhoneVerifyCodeSucceed(String phoneNumber, CountryCallingCodesEntity cc,
                                             TelephoneVerifyInfo verifyEntity);

        void onRequestPhoneVerifyCodeFailed(int errorCode, String errorMsg);

        void onRequestVerifyVerifyCodeSucceed(String phoneNumber, CountryCallingCodesEntity cc, String accessToken);

        void onRequestVerifyVerifyCodeFailed(int errorCode, String errorMsg);

        void onRequestPhoneLoginSucceed(LoginInfo loginInfo);

        void onRequestPhoneLoginFailed(int errorCode, String errorMsg);

        void onRequestBindTelephoneSucceed(String phoneNumber, CountryCallingCodesEntity cc, AccountBindInfo accountBindInfo);

        void onRequestBindTelephoneFailed(int errorCode, String errorMsg);
    }

    /**
     * Has empty bodies so a caller can override only the results it handles.
     */
    public static class MobileLoginRequestCallbackAdapter implements MobileLoginRequestCallback {

        @Override
        public void onRequestPhoneStatusSucceed(String phoneNumber, CountryCallingCodesEntity cc, PhoneLoginStatus status, TelephoneVerifyInfo verifyEntity) {
        }

        @Override
        public void onRequestPhoneStatusFailed(int errorCode, String errorMsg) {
        }

        @Override
        public void onRequestPhoneVerifyCodeSucceed(String phoneNumber, CountryCallingCodesEntity cc, TelephoneVerifyInfo verifyEntity) {
        }

        @Override
        public void onRequestPhoneVerifyCodeFailed(int errorCode, String errorMsg) {
        }

        @Override
        public void onRequestVerifyVerifyCodeSucceed(String phoneNumber, CountryCallingCodesEntity cc, String accessToken) {
        }

        @Override
        public void onRequestVerifyVerifyCodeFailed(int errorCode, String errorMsg) {
        }

        @Override
        public void onRequestPhoneLoginSucceed(LoginInfo loginInfo) {
        }

        @Override
        public void onRequestPhoneLoginFailed(int errorCode, String errorMsg) {
        }

        @Override
        public void onRequestBindTelephoneSucceed(String phoneNumber, CountryCallingCodesEntity cc, AccountBindInfo accountBindInfo) {
        }

        @Override
        public void onRequestBindTelephoneFailed(int errorCode, String errorMsg) {
        }
    }
}
