/*
 * Routes login for one chosen login type and finishes the app-side work once a login completes. An
 * instance picks a LoginFlavor for its LoginType, passes authenticate calls and activity results
 * to it, and reports problems through IOnLoginListener. The static methods run after the server
 * answers. onLoginProcessDone saves the user, logs events, builds the extras Bundle for
 * LoginActivity and posts follow-up tasks. The onLoginProcessNotInitialed and
 * onBindProcessNotInitialed variants open PerfectInfoActivity instead, and background Tasks write
 * or update the local login history.
 */
package com.pelnoren.chunk.app.tools.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.branch.analysis.BranchManager;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.login.LoginEmail;
import com.pelnoren.chunk.app.tools.other.login.LoginFlavor;
import com.pelnoren.chunk.app.tools.other.login.LoginMobilePhone;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformFacebook;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformGoogle;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformLine;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformQQ;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformWeChat;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformWeibo;
import com.pelnoren.chunk.app.tools.other.login.LoginVisitor;
import com.pelnoren.chunk.app.tools.user.UserLoginVersionRecorder;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.auth.Authenticator;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.activity.login.PerfectInfoActivity;
import com.pelnoren.chunk.model.login.AccountBindInfo;
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.user.HistoryLoginAccountEntity;
import com.pelnoren.chunk.model.user.LoginHistoriesRequest;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.plog.PartyLogManager;

import java.util.HashMap;
import java.util.Map;

import party.xlog.android.sdk.LogApi;

public class LoginManager {

    private final Context mContext;
    private final IOnLoginListener mIOnLoginListener;
    private final LoginType mLoginType;

    /**
     * Set once by init from the login type; it stays null for a type with no case, and then login
     * and authenticate report LoginError.ERROR.
     */
    private LoginFlavor mLoginFlavor;

    /**
     * Returns null when context or loginInfo is null or the login is not done. Otherwise it
     * returns the Bundle of extras it built, even when result is false and no activity is started,
     * so the caller can forward the Bundle itself.
     */
    public static Bundle onLoginProcessDone(Context context, boolean result, boolean isNewUser, int origin, LoginInfo loginInfo, String accountInput, String countryCodeInput){
        Bundle bundleToActivity = null;

        if (context == null || loginInfo == null){
            return null;
        }

        if (!loginInfo.isLoginDone()){//没有登录完成, 不进行响应
            return null;
        }

        //登录过程完成后统一调用该方法
        //0, 用户基本信息保存
        BaseUserConfig config = BaseUserConfig.ins();
        config.onLoginSave(loginInfo, origin);

        //1, 配置保存
        LogApi.ins().login(loginInfo.getUserId());
        // 登录打点
        new FacebookEventLogger(context).log(FacebookEventLogger.EventEnum.LOGIN);

        // Only origins that lookByFlavourCode resolves to a login type are recorded with
        // BranchManager; any other code skips this block. For example, origin 3 is sent as the
        // "loginType" value "3".
        if (OtherConfig.LoginType.lookByFlavourCode(origin) != null){
            //1.1 Branch 登录记录
            BranchManager.ins().setUserId(BaseApplication.getContext(), loginInfo.getUserId());
            //Branch the new analysis method
            HashMap<String, String> eventParam = new HashMap<>();
            eventParam.put("userId", loginInfo.getUserId());
            eventParam.put("loginType", String.valueOf(origin));

            new BranchAnalysis().eventLogin(BaseApplication.getContext(), eventParam);
        }


        //2, 打点
        PelnoRenActivity.homeFragmentEntranceCount.set(0);

        //3, 用户状态构建
        bundleToActivity = new Bundle();
        // "user_new_login" is always true here; "new_user_login" is added only for a new user, and
        // setFirstLogin mirrors isNewUser in both branches.
        bundleToActivity.putBoolean("user_new_login", true);
        bundleToActivity.putString("hyper_link_data", loginInfo.getLink());//是否有HyperLink

        if (isNewUser){
            bundleToActivity.putBoolean("new_user_login", true);
            config.setFirstLogin(true);
        }else {
            config.setFirstLogin(false);
        }

        bundleToActivity.putBoolean("is_new_device", loginInfo.isNewDevice());

        //4, 页面跳转
        if (result){//结果为true, 将用户引向LoginActivity
            Intent intent = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity forward and closes the
            // activities above it, instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundleToActivity);
            context.startActivity(intent);
        }

        //5, 保存账户登录历史
        saveLoginHistory( origin, loginInfo, accountInput, countryCodeInput);

        //6, 内部逻辑〈耗时很长且可以异步〉
        final ITaskHandler handler = new ITaskHandler() {
            @Override
            public void handler(Task task, int taskNo, Object[] args) {
                // Task 1 is posted to the UI thread. It records the app version for this account,
                // refreshes true time only when the application object is a BaseApplication, then
                // quietly requests the user's information. Task 2 runs in the background.
                if (taskNo == 1){
                    //1, 保存自己的版本号在当前账号下
                    new UserLoginVersionRecorder(context).logicUpdateSync();

                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext instanceof BaseApplication){
                        ((BaseApplication) applicationContext).repostTrueTime();
                    }
                    //3, 更新用户信息
                    new UserInformationData(context).silenceRequestUserInformationForLoginProcessDone(loginInfo.getUserId());
                }else if (taskNo == 2){
                    //2, 登录后清理辅助应用中的该账号数据
                    HelperUtils.getHelperAppInstance().removeAfterSignIn(loginInfo.getUserIdOfInt());

                    //3. 将当前账号添加到系统账户
                    Authenticator.add(context, UserToken.getObfuscated());
                }
            }
        };
        // Both tasks share one handler and are told apart by their task number; neither is
        // awaited, so this method returns before they finish.
        new Task(1, handler).postToUI();
        new Task(2, handler).postToBackground();

        return bundleToActivity;
    }

    /**
     * Convenience form with result fixed to true, so LoginActivity is always opened and the built
     * Bundle is discarded.
     */
    public static void onLoginProcessDone(Context context, boolean isNewUser, int origin, LoginInfo loginInfo, String accountInput, String countryCodeInput){
        onLoginProcessDone(context, true, isNewUser, origin, loginInfo, accountInput, countryCodeInput);
    }

    public static void onLoginProcessNotInitialed(Context context, LoginInfo loginInfo, int origin, String accountInput, String countryCodeInput){
        if (context == null || loginInfo == null){
            return;
        }

        Intent intent = new Intent(context, PerfectInfoActivity.class)
                .putExtra("user_info", loginInfo)
                .putExtra("login_flavour_code", origin)
                .putExtra("account", accountInput)
                .putExtra("country_calling_code", countryCodeInput);

        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

        // History is saved after the activity is started; a null loginInfo never reaches this line
        // because of the check above.
        saveLoginHistory(origin, loginInfo, accountInput, countryCodeInput);
    }

    /**
     * Sends the same extras as the Context form, but starts PerfectInfoActivity for a result with
     * requestCode so the calling Activity hears back; no task flag is needed because the caller is
     * always an Activity.
     */
    public static void onLoginProcessNotInitialed(Activity context, LoginInfo loginInfo, int origin, int requestCode, String accountInput, String countryCodeInput){
        if (context == null || loginInfo == null){
            return;
        }

        Intent intent = new Intent(context, PerfectInfoActivity.class)
                .putExtra("user_info", loginInfo)
                .putExtra("login_flavour_code", origin)
                .putExtra("account", accountInput)
                .putExtra("country_calling_code", countryCodeInput);

        context.startActivityForResult(intent, requestCode);

        saveLoginHistory( origin, loginInfo, accountInput, countryCodeInput);
    }

    /**
     * Opens PerfectInfoActivity to bind a visitor account, passing the profile fields and the
     * "perfect_open_from_visitor_bind" marker; unlike the login variants, it saves no login
     * history.
     */
    public static void onBindProcessNotInitialed(Activity context, LoginInfo loginInfo, int origin, String accountInput, String countryCodeInput, int profileReplace, String portrait, String gender, String nickName, String interfaceName, int requestCode){
        if (context == null || loginInfo == null){
            return;
        }

        Intent intent = new Intent(context, PerfectInfoActivity.class)
                .putExtra("user_info", loginInfo)
                .putExtra("login_flavour_code", origin)
                .putExtra("account", accountInput)
                .putExtra("country_calling_code", countryCodeInput)
                .putExtra("perfect_open_from_visitor_bind", true)
                .putExtra("profileReplaceSwitch", profileReplace)
                .putExtra("user_avatar", portrait)
                .putExtra("user_sex", gender)
                .putExtra("user_nickname", nickName)
                .putExtra("interfaceName", interfaceName);

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取第三方登陆用户信息
     */
    public static TripartiteUserInfo readThirdUserInfo(Context context, LoginType originCode) {
        TripartiteUserInfo data = null;

        // Only the six platform types have a case; any other type leaves data null, and each
        // UserInfoManager reader returns null for a null context.
        switch (originCode){
            case QQ://QQ
                data = UserInfoManager.getQQUserInfo(context);
                break;

            case WEI_BO://WeiBo
                data = UserInfoManager.getWeiBoUserInfo(context);
                break;

            case WE_CHAT://WeChat
                data = UserInfoManager.getWeChatInfo(context);
                break;

            case FACEBOOK://Facebook
                data = UserInfoManager.getFacebookInfo(context);
                break;

            case LINE://Line
                data = UserInfoManager.getLineInfo(context);
                break;

            case GOOGLE://GOOGLE
                data = UserInfoManager.getGoogleUserInfo(context);
        }

        return data;
    }

    /**
     * Shared by the login-done and not-initialised paths; it queues the write and returns without
     * waiting.
     */
    private static void saveLoginHistory(int origin, LoginInfo loginInfo, String accountInput, String countryCodeInput){
        if (loginInfo == null){
            return;
        }

        //记录当前登录的账号
        try {
            // Integer.parseInt throws on a non-numeric or null user id; the catch below swallows
            // that, so no history is written in that case.
            final HistoryLoginAccountEntity loginAccountEntity
                    = new HistoryLoginAccountEntity(Integer.parseInt(loginInfo.getUserId()),
                    loginInfo.getNickname(),
                    loginInfo.getPortrait(),
                    TimeFormat.getServerTimeMillisByLocal(),
                    origin, accountInput, countryCodeInput);

            // Nothing is queued when assertSelfNonNull reports false.
            if (loginAccountEntity.assertSelfNonNull()){
                // The entity is passed as the Task's single argument, and the handler checks the
                // argument count and type before it writes the entry.
                Task task = new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int taskNo, Object[] args) {
                        if (args != null && args.length == 1 && args[0] instanceof HistoryLoginAccountEntity){
                            HistoryLoginAccountEntity entity = (HistoryLoginAccountEntity) args[0];

                            new LoginHistoriesRequest().requestSaveLocalLoginHistory(entity);
                        }
                    }
                }, loginAccountEntity);
                task.postToBackground();
            }
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Queues a background update of the stored nickname for userId. The int is boxed to Integer
     * among the Task arguments and cast back in the handler, which needs exactly two arguments in
     * this order.
     */
    public static void updateLoginHistoryNickname(int userId, String nickname){
        try {
            Task task = new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int taskNo, Object[] args) {
                    if (args != null && args.length == 2){
                        Integer userId = (Integer) args[0];
                        String nickname = (String) args[1];

                        new LoginHistoriesRequest().requestUpdateLocalLoginHistoryNickname(userId, nickname);
                    }
                }
            }, userId, nickname);
            task.postToBackground();
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Follows the same pattern as updateLoginHistoryNickname, but writes the portrait.
     */
    public static void updateLoginHistoryPortrait(int userId, String portrait){
        try {
            Task task = new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int taskNo, Object[] args) {
                    if (args != null && args.length == 2){
                        Integer userId = (Integer) args[0];
                        String portrait = (String) args[1];

                        new LoginHistoriesRequest().requestUpdateLocalLoginHistoryPortrait(userId, portrait);
                    }
                }
            }, userId, portrait);
            task.postToBackground();
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Builds the platform flavour at once, so the login type is fixed for the life of the
     * instance, and starts a new PartyLogManager transaction for each instance created.
     */
    public LoginManager(Context mContext, LoginType mLoginType, IOnLoginListener mIOnLoginListener) {
        this.mContext = mContext;
        this.mLoginType = mLoginType;
        this.mIOnLoginListener = mIOnLoginListener;

        init(mLoginType);

        //创建交易单号
        PartyLogManager.newTransaction();
    }

    /**
     * EMAIL is the only flavour built without a Context.
     */
    private void init(LoginType loginType) {
        switch (loginType){
            case QQ:
                mLoginFlavor = new LoginPlatformQQ(mContext, mIOnLoginListener);
                break;
            case WEI_BO:
                mLoginFlavor = new LoginPlatformWeibo(mContext, mIOnLoginListener);
                break;
            case WE_CHAT:
                mLoginFlavor = new LoginPlatformWeChat(mContext, mIOnLoginListener);
                break;
            case FACEBOOK:
                mLoginFlavor = new LoginPlatformFacebook(mContext, mIOnLoginListener);
                break;
            case LINE:
                mLoginFlavor = new LoginPlatformLine(mContext, mIOnLoginListener);
                break;
            case GOOGLE:
                mLoginFlavor = new LoginPlatformGoogle(mContext, mIOnLoginListener);
                break;
            case MOBILE_PHONE:
                mLoginFlavor = new LoginMobilePhone(mContext, mIOnLoginListener);
                break;
            case EMAIL:
                mLoginFlavor = new LoginEmail(mIOnLoginListener);
                break;
            case Visitor:
                mLoginFlavor = new LoginVisitor(mContext, mIOnLoginListener);
                break;
        }
    }

    public void login(){
        login(null);
    }

    /**
     * Needs an Activity context and a flavour, and then calls authenticate with flavour code 1.
     * Otherwise the listener, if present, gets onError with origin 1 and LoginError.ERROR, and
     * nothing is started.
     */
    public void login(Bundle extras){
        if (mContext instanceof Activity && mLoginFlavor != null){
            authenticate(1, (Activity) mContext, extras);
        }else {
            if (mIOnLoginListener != null){
                mIOnLoginListener.onError(1, mLoginType, LoginError.ERROR);
            }
        }
    }

    /**
     * Entry point for a caller that supplies its own Activity and flavour code; when no flavour
     * exists, that same code is passed back as origin in onError.
     */
    public void authenticate(final int flavorCode, Activity activity, Bundle extras){
        if (mLoginFlavor != null){
            mLoginFlavor.authenticate(flavorCode, activity, extras);
        }else {
            if (mIOnLoginListener != null){
                mIOnLoginListener.onError(flavorCode, mLoginType, LoginError.ERROR);
            }
        }
    }

    /**
     * The host Activity must forward its onActivityResult here so that platform flows which return
     * through an activity result can finish; the call is ignored when there is no flavour.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (mLoginFlavor != null){
            mLoginFlavor.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Result callbacks for a login attempt; this class itself calls only onError, passing the
     * flavour code as origin.
     */
    public interface IOnLoginListener{
        /**
         * 错误响应
         * @param origin
         * @param loginType
         * @param loginError 异常错误详细描述
         * @param args
         */
        void onError(final int origin, final LoginType loginType, LoginError loginError, String... args);

        /**
         * 取消登录
         * @param origin
         * @param loginType
         */
        void onCancel(final int origin, final LoginType loginType);

        /**
         * 应用未安装
         * @param origin
         * @param loginType
         */
        void onErrorOfInstalled(final int origin, final LoginType loginType);

        /**
         * 第三方账号(QQ)登陆成功
         * @param origin
         * @param loginType
         * @param tripartiteUserInfo
         */
        void onThirdPlatformAuthenticationSucceed(final int origin, final LoginType loginType, TripartiteUserInfo tripartiteUserInfo);

        /**
         * 手机号码登陆成功
         *  @param origin
         * @param loginType
         * @param countryCallingCode
         * @param accountInfo
         */
        void onTelephoneAuthenticationSucceed(final int origin, final LoginType loginType, String countryCallingCode, CountryCallingCodesEntity accountInfo, AccountBindInfo accountBindInfo);

        /**
         * 邮箱号码登陆成功
         * @param origin
         * @param loginType
         * @param accountInfo
         */
        void onEmailAuthenticationSucceed(final int origin, final LoginType loginType, String accountInfo);

        /**
         * 游客登陆成功
         * @param origin
         * @param loginType
         * @param data 游客登陆成功返回包
         */
        void onVisitorAuthenticationSucceed(int origin, LoginType loginType, Bundle data);

        /**
         * 游客登陆失败
         *
         * @param origin
         * @param loginType
         * @param result            失败code
         * @param resultText        失败信息
         */
        void onVisitorAuthenticationFailed(int origin, LoginType loginType, int result, String resultText);
    }

    /**
     * Gives every callback an empty body, so a subclass overrides only the results it cares about,
     * such as the visitor methods.
     */
    public static abstract class OnlyVisitorLoginListener implements IOnLoginListener{
        /**
         * Fixed at construction and false for the no-argument constructor; this class never reads
         * it.
         */
        public final boolean isFromLogo;
        public OnlyVisitorLoginListener(){
            super();
            isFromLogo = false;
        }
        public OnlyVisitorLoginListener(boolean isFromLogo){
            super();
            this.isFromLogo = isFromLogo;
        }

        @Override
        public void onError(int origin, LoginType loginType, LoginError loginError, String... args) {

        }

        @Override
        public void onCancel(int origin, LoginType loginType) {

        }

        @Override
        public void onErrorOfInstalled(int origin, LoginType loginType) {

        }

        @Override
        public void onThirdPlatformAuthenticationSucceed(int origin, LoginType loginType, TripartiteUserInfo tripartiteUserInfo) {

        }

        @Override
        public void onTelephoneAuthenticationSucceed(int origin, LoginType loginType, String accountInfo, CountryCallingCodesEntity countryCallingCode, AccountBindInfo accountBindInfo) {

        }

        @Override
        public void onEmailAuthenticationSucceed(int origin, LoginType loginType, String accountInfo) {

        }

        @Override
        public void onVisitorAuthenticationFailed(int origin, LoginType loginType, int result, String resultText) {

        }

        @Override
        public void onVisitorAuthenticationSucceed(int origin, LoginType loginType, Bundle data) {

        }
    }

    /**
     * login and authenticate report ERROR when no Activity context or no flavour is available.
     */
    public enum LoginError{
        MULTI_AUTHENTICATE_REQUEST,//获取基础三方信息正在请求中
        UNKNOWN_AUTHENTICATION_TYPE,
        NOT_INSTALLED,
        ERROR
    }
}
