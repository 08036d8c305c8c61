/*
 * Drives the account management screen: it loads phone, email and third-party bind status when the
 * view is created, starts bind or unbind flows through a LoginManager, and passes model request
 * results on to the view as dialogs, toasts or refreshed status. The model subscription is taken
 * in onIViewCreated and released in onIViewDestroyed, and this presenter receives every request
 * result as the model's RequestSubscriber. Each user action replaces mAuthenticator and
 * mCurrentAuthenticationFlavour together, and all authentication callbacks ignore any flavour
 * other than the one most recently started. Activity results must reach handleActivityResult so
 * the current authenticator can finish its flow. When a visitor account binds a phone or
 * third-party login, the account is upgraded and the screen is finished.
 */
package com.pelnoren.chunk.controller.activity.users.account;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.model.login.AccountBindInfo;
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.chunk.model.user.LoginHistoriesRequest;
import com.pelnoren.chunk.model.user.account.EmailBindStatusEntity;
import com.pelnoren.chunk.model.user.account.TelephoneBindStatusEntity;
import com.pelnoren.party.R;

// MVP-P 层
public class AccountManagePresenter extends AccountManageContract.IPresenter implements AccountManageContract.IModel.RequestSubscriber {
    /**
     * Authenticator for the flow in progress. It is null until the first bind or unbind action and
     * is replaced on each one, which is why handleActivityResult and the third-party success
     * callback check it for null.
     */
    private LoginManager mAuthenticator;
    /**
     * Handle returned by subscribeRequest, kept only so onIViewDestroyed can unsubscribe.
     */
    private Subscription mRequestSubscription;
    /**
     * Time in milliseconds of the last accepted click. It starts at 0, so the first click always
     * passes the 500 ms check.
     */
    private long lastClickTime;

    /**
     * Login type of the flow last started. Every callback below returns early when its flavour
     * differs, so a late result from an earlier flow cannot update the screen.
     */
    private OtherConfig.LoginType mCurrentAuthenticationFlavour;

    // 授权结果回调
    private final LoginManager.IOnLoginListener mAuthenticationCallback = new LoginManager.IOnLoginListener() {

        // Visitor callbacks are left empty because this presenter never starts a visitor flow.
        @Override
        public void onVisitorAuthenticationSucceed(int requestCode, OtherConfig.LoginType flavour, Bundle info) {
        }

        @Override
        public void onVisitorAuthenticationFailed(int requestCode, OtherConfig.LoginType flavour, int type, String message) {
        }

        @Override
        public void onTelephoneAuthenticationSucceed(int requestCode, OtherConfig.LoginType flavour, String phoneNumber, CountryCallingCodesEntity code, AccountBindInfo info) {
            if (mCurrentAuthenticationFlavour != flavour) return;

            // Stays empty when no number or calling code came back, and updateUserFlavour then
            // receives the empty string.
            String countryCallingCode = "";
            if (!TextUtils.isEmpty(phoneNumber) && code != null) {
                // 重新绑定成功
                countryCallingCode = code.callingCode;
                // The status is saved into the model before the view is told, so later
                // provideTelephoneBindStatus calls, such as the unbind checks, return the new
                // number.
                TelephoneBindStatusEntity bindStatusEntity = new TelephoneBindStatusEntity(phoneNumber, countryCallingCode);
                mModel.savePhoneBindStatus(bindStatusEntity);
                mView.onReceivedTelephoneBindStatus(bindStatusEntity);
            }
            // Runs whether or not a number came back, and it only changes anything when the user
            // is still logged in as a visitor.
            updateUserFlavour(flavour, phoneNumber, countryCallingCode);
        }

        @Override
        public void onEmailAuthenticationSucceed(int requestCode, OtherConfig.LoginType flavour, String mail) {
            if (mCurrentAuthenticationFlavour != flavour) return;// 防错

            // An empty mail skips the local save, but the refresh below still reloads every status
            // from the server.
            if (!TextUtils.isEmpty(mail)) {
                // 邮箱绑定成功
                EmailBindStatusEntity statusEntity = new EmailBindStatusEntity(mail, false);
                mModel.saveEmailBindStatus(statusEntity);
                mView.onReceivedEmailBindStatus(statusEntity);
            }
            // The refreshed data reaches the view through onRequestRefreshBindStatusSucceed, or a
            // toast through onRequestRefreshBindStatusFailed.
            mModel.requestRefreshBindStatus(mView.onProvideViewInstance());
        }

        @Override
        public void onThirdPlatformAuthenticationSucceed(int requestCode, OtherConfig.LoginType flavour, TripartiteUserInfo info) {
            if (mCurrentAuthenticationFlavour != flavour) return;

            // Closes the loading dialog that changeThirdFlavourBindStatus opens for flavours with
            // EXTRA_LOADING, before the bind request or the failure dialog.
            mView.onReceivedDismissLoadingDialogInstructions();

            if (mAuthenticator != null) {
                if (info != null) {
                    // 处理绑定第三方
                    mModel.requestBindThirdFlavour(mView.onProvideViewInstance(), flavour, info, null);
                } else {
                    // 未成功获取到用户信息
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.login_auth_failed, R.string.confirm, null);
                }
            }
        }

        @Override
        public void onCancel(int requestCode, final OtherConfig.LoginType flavour) {
            if (mCurrentAuthenticationFlavour != flavour) return;

            // The dialog and toast work is passed through onPostToUi instead of being run directly
            // in the callback.
            mView.onPostToUi(new Runnable() {
                @Override
                public void run() {
                    mView.onReceivedDismissLoadingDialogInstructions();// 隐藏进度条
                    // Cancelling a phone or email flow only closes the loading dialog. Only
                    // third-party cancels show the toast.
                    if (flavour != OtherConfig.LoginType.MOBILE_PHONE && flavour != OtherConfig.LoginType.EMAIL) {
                        mView.onReceivedToastNotify(R.string.login_auth_cancel);
                    }
                }
            });
        }

        @Override
        public void onError(int requestCode, OtherConfig.LoginType flavour, LoginManager.LoginError error, String... message) {
            if (mCurrentAuthenticationFlavour != flavour) return;

            mView.onPostToUi(new Runnable() {
                @Override
                public void run() {
                    mView.onReceivedDismissLoadingDialogInstructions();// 隐藏进度条
                    mView.onReceivedToastNotify(R.string.login_auth_failed);
                }
            });
        }

        @Override
        public void onErrorOfInstalled(int requestCode, OtherConfig.LoginType flavour) {
            if (mCurrentAuthenticationFlavour != flavour) return;

            mView.onReceivedDismissLoadingDialogInstructions();// 隐藏进度条

            Resources resources = mView.onProvideViewInstance().getResources();
            // The toast text is formatted with the flavour's display name from BIND_STR_RES.
            mView.onReceivedToastNotify(resources.getString(R.string.account_manage_not_install, resources.getString(flavour.BIND_STR_RES)));
        }
    };

    @Override
    protected void onIViewCreated() {
        // Subscribes before the first request so that its result has a receiver.
        mRequestSubscription = mModel.subscribeRequest(this);
        // 初始化时请求绑定状态
        requestBindStatus();
    }

    @Override
    protected void onIViewDestroyed() {
        // The field is cleared before unsubscribing, so a second destroy call finds null and does
        // nothing.
        Subscription release = mRequestSubscription;
        mRequestSubscription = null;

        if (release != null) {
            release.unsubscribe();
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 在此处理授权登录接收回调
        if (mAuthenticator != null) {
            // Only the authenticator from the latest flow gets the result. Results that arrive
            // before any flow has started are dropped.
            mAuthenticator.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void requestBindStatus() {
        mModel.requestBindStatus(mView.onProvideViewInstance());
    }

    @Override
    public void changePhoneBindStatus() {
        // Taps within 500 ms of the last accepted tap are ignored, so a double tap cannot start
        // two flows.
        if (!checkClickTimeInterval()) return;

        TelephoneBindStatusEntity bindStatus = mModel.provideTelephoneBindStatus();
        FragmentActivity activity = mView.onProvideViewInstance();

        // Nothing happens until bind status has loaded or while no activity is available.
        if (bindStatus == null || activity == null) return;

        // The authenticator and the flavour are set together before authenticate, so the callbacks
        // for this flow pass the flavour check.
        mAuthenticator = new LoginManager(activity, OtherConfig.LoginType.MOBILE_PHONE, mAuthenticationCallback);
        mCurrentAuthenticationFlavour = OtherConfig.LoginType.MOBILE_PHONE;

        Bundle extra = new Bundle();
        if (bindStatus.hasBind) {
            // 手机_解绑
            extra.putString("phone_number", bindStatus.phoneNumber);
            extra.putString("country_calling_code", bindStatus.countryCode);
            // Request code 3 starts the unbind flow with the current number and calling code, and
            // code 2 below starts a fresh bind.
            mAuthenticator.authenticate(3, activity, extra);
        } else {
            // 手机_绑定
            extra.putString("interfaceName", null);
            mAuthenticator.authenticate(2, activity, extra);
        }
    }

    @Override
    public void changeMailBindStatus() {
        if (!checkClickTimeInterval()) return;

        EmailBindStatusEntity bindStatus = mModel.provideEmailBindStatus();
        FragmentActivity activity = mView.onProvideViewInstance();

        if (bindStatus == null || activity == null) return;

        // A bound email can be unbound only when checkIsLastBindFlavour returns false. When it
        // returns true, that method has already shown its dialog and nothing more happens here.
        if (bindStatus.hasBind) {
            // 邮箱_解绑
            if (!checkIsLastBindFlavour()) {
                // 不是最后一个绑定方式
                TelephoneBindStatusEntity phoneBindStatus = mModel.provideTelephoneBindStatus();
                // A null phone status does not block the unbind. Only a loaded status showing no
                // phone bind shows the alert.
                if (phoneBindStatus != null && !phoneBindStatus.hasBind) {
                    // 未绑定手机号时不允许解绑
                    DialogHint dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, 2, activity, activity.getResources().getString(R.string.account_manage_unbind_alert_content), R.string.confirm, null);
                    dialogHint.show();
                    return;
                }
                // Unbinding email passes no extras, unlike the phone unbind.
                mAuthenticator = new LoginManager(mView.onProvideViewInstance(), OtherConfig.LoginType.EMAIL, mAuthenticationCallback);
                mCurrentAuthenticationFlavour = OtherConfig.LoginType.EMAIL;
                mAuthenticator.authenticate(3, mView.onProvideViewInstance(), null);
            }
        } else {
            // An unbound status that still holds a mail address with verified false means
            // verification is pending. The user then gets a choice to resend the mail or cancel
            // the bind instead of starting a new bind.
            if (!TextUtils.isEmpty(bindStatus.mail) && !bindStatus.verified) {
                // 邮箱_未激活
                FragmentActivity activityContext = mView.onProvideViewInstance();
                Resources resources = activityContext.getResources();
                OperatorConfig.OneItem resend = new OperatorConfig.OneItem(resources.getString(R.string.account_manage_resend_verify_mail));
                resend.showSelected(false);
                // The action reads bindStatus.mail when tapped, so it resends to the address
                // captured when the sheet was built.
                resend.setAction(new HintAction2<Void>() {
                    @Override
                    public void onAction(Void aVoid) {
                        // 重发
                        mModel.requestResendVerifyMail(mView.onProvideViewInstance(), bindStatus.mail);
                    }
                });
                OperatorConfig.OneItem cancelBind = new OperatorConfig.OneItem(resources.getString(R.string.account_manage_cancel_bind_mail));
                cancelBind.showSelected(false);
                cancelBind.setAction(new HintAction2<Void>() {
                    @Override
                    public void onAction(Void aVoid) {
                        // 解绑
                        mModel.requestCancelBindEmail(mView.onProvideViewInstance());
                    }
                });
                // Builds a one-type operator sheet holding the resend item and the cancel-bind
                // item.
                OperatorTable operatorTable = OperatorTable.make(OperatorConfig.Type.One, activityContext)
                        .addItems(resend, cancelBind);
                operatorTable.show();
            } else {
                // 邮箱_绑定邮箱
                Bundle bundle = new Bundle();
                bundle.putString("interfaceName", null);
                // Same pairing as the phone flow: the authenticator and the flavour are set before
                // authenticate with request code 2.
                mAuthenticator = new LoginManager(mView.onProvideViewInstance(), OtherConfig.LoginType.EMAIL, mAuthenticationCallback);
                mCurrentAuthenticationFlavour = OtherConfig.LoginType.EMAIL;
                mAuthenticator.authenticate(2, mView.onProvideViewInstance(), bundle);
            }
        }
    }

    @Override
    public void changeThirdFlavourBindStatus(final OtherConfig.LoginType flavour) {
        if (!checkClickTimeInterval()) return;

        final FragmentActivity activity = mView.onProvideViewInstance();

        if (flavour == null || activity == null) return;

        // True means this flavour is currently bound, so the unbind branch runs.
        if (mModel.provideThirdFlavourBindStatus(flavour)) {
            // 第三方_解绑
            TelephoneBindStatusEntity phoneBindStatus = mModel.provideTelephoneBindStatus();
            // Third-party unbind is blocked when the phone status shows no phone bind. Unlike
            // email, there is no last-flavour count check here.
            if (phoneBindStatus != null && !phoneBindStatus.hasBind) {
                // 未绑定手机号时不允许解绑
                DialogHint dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, 2, activity, activity.getResources().getString(R.string.account_manage_unbind_alert_content), R.string.confirm, null);
                dialogHint.show();
                return;
            }
            Resources resources = activity.getResources();
            // Shows a confirm dialog, and only its action sends the unbind request. The flavour's
            // display name fills the hint text.
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.account_manage_unbind_third_flavour, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    mModel.requestUnbindThirdFlavour(activity, flavour);
                }
            }, null, R.string.account_manage_unbind_hint_third_flavour, resources.getString(flavour.BIND_STR_RES));

        } else {
            // 第三方_绑定
            mAuthenticator = new LoginManager(activity, flavour, mAuthenticationCallback);
            // Set before the loading dialog and authenticate so that the third-party callbacks for
            // this flow are accepted.
            mCurrentAuthenticationFlavour = flavour;

            // 需要额外 loading 的方式先显示进度条
            if (flavour.EXTRA_LOADING) mView.onReceivedShowLoadingDialogInstructions();

            Bundle extra = new Bundle();
            extra.putString("interfaceName", null);
            mAuthenticator.authenticate(2, activity, extra);
        }
    }

    @Override
    public void onRequestBindStatusSucceed() {
        // Sends all three kinds of status to the view at once. The third-party list is built from
        // provideFragmentAct here, while the refresh path uses onProvideViewInstance.
        mView.onReceivedRequestBindStatusSucceed(mModel.provideTelephoneBindStatus(), mModel.provideEmailBindStatus(),
                mModel.provideThirdFlavours(mView.provideFragmentAct()), mModel.provideThirdFlavoursBindStatus());
    }

    @Override
    public void onRequestBindStatusFailed(int type, String message) {
        mView.onReceivedRequestBindStatusFailed();
        // Type 3 replaces the model's message with the local no-network string, and any other type
        // shows the message as given. Several failure handlers below use the same mapping.
        if (3 == type) {
            message = mView.onProvideViewInstance().getResources().getString(R.string.http_network_none);
        }
        mView.onReceivedToastNotify(message);
    }

    @Override
    public void onRequestRefreshBindStatusSucceed() {
        // Pushes each status to the view separately, unlike the initial load, which reports them
        // together.
        mView.onReceivedTelephoneBindStatus(mModel.provideTelephoneBindStatus());
        mView.onReceivedEmailBindStatus(mModel.provideEmailBindStatus());
        mView.onReceivedThirdFlavoursBindStatus(mModel.provideThirdFlavours(mView.onProvideViewInstance()),
                mModel.provideThirdFlavoursBindStatus());
    }

    @Override
    public void onRequestRefreshBindStatusFailed(int errorCode, String errorMessage) {
        if (3 == errorCode) {
            errorMessage = mView.onProvideViewInstance().getResources().getString(R.string.http_network_none);
        }
        mView.onReceivedToastNotify(errorMessage);
    }

    @Override
    public void onRequestUnbindThirdFlavourSucceed(OtherConfig.LoginType flavour, boolean bindStatus) {
        mView.onReceivedThirdFlavourBindStatusUpdated(flavour, bindStatus);
    }

    @Override
    public void onRequestUnbindThirdFlavourFailed(int errorCode, String errorMessage, OtherConfig.LoginType flavour) {
        // When the server refuses the unbind, its own message is shown in a dialog instead of a
        // toast.
        if (errorCode == ErrorCodeConfig.ACCOUNT_MANAGE_CAN_NOT_UNBINDE_OR_CHANGE) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, errorMessage, R.string.confirm, null);
        } else {
            if (3 == errorCode) {
                errorMessage = mView.onProvideViewInstance().getResources().getString(R.string.http_network_none);
            }
            mView.onReceivedToastNotify(errorMessage);
        }
    }

    /**
     * Runs updateUserFlavour before the view update, so a visitor account is upgraded and the
     * screen is told to finish.
     */
    @Override
    public void onRequestBindThirdFlavourSucceed(OtherConfig.LoginType flavour, boolean bindStatus) {
        // 升级 UserFlavour
        updateUserFlavour(flavour, null, null);

        mView.onReceivedThirdFlavourBindStatusUpdated(flavour, bindStatus);
    }

    @Override
    public void onRequestBindThirdFlavourFailed(int errorCode, String errorMessage, OtherConfig.LoginType flavour) {
        // When the third-party account is already bound to another user, a dialog naming the
        // flavour is shown. Every other error uses the toast path.
        if (errorCode == ErrorCodeConfig.ACCOUNT_MANAGE_MULTI_OAUTH_THIRD) {
            // 该第三方已被其他账号绑定
            Resources resources = mView.onProvideViewInstance().getResources();
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.account_manage_bind_failed_third_flavour,
                    resources.getString(R.string.account_manage_bind_failed_hint_third_flavour, resources.getString(flavour.BIND_STR_RES)),
                    R.string.confirm, null);
        } else {
            if (3 == errorCode) {
                errorMessage = mView.onProvideViewInstance().getResources().getString(R.string.http_network_none);
            }
            mView.onReceivedToastNotify(errorMessage);
        }
    }

    @Override
    public void onRequestResendVerifyMailSucceed() {
        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Succeed, R.string.account_manage_resend_verify_mail_succeed);
    }

    @Override
    public void onRequestResendVerifyMailFailed(int errorType, String errorMessage) {
        if (3 == errorType) {
            errorMessage = mView.onProvideViewInstance().getResources().getString(R.string.http_network_none);
        }
        mView.onReceivedToastNotify(errorMessage);
    }

    @Override
    public void onRequestCancelBindMailSucceed() {
        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Succeed, R.string.account_manage_cancel_bind_mail_succeed);
        // The email status is re-read from the model after the cancel, so the view shows the
        // model's current state.
        mView.onReceivedEmailBindStatus(mModel.provideEmailBindStatus());
    }

    @Override
    public void onRequestCancelBindMailFailed(int errorCode, String errorMessage) {
        if (errorCode == ErrorCodeConfig.ACCOUNT_MANAGE_CAN_NOT_UNBINDE_OR_CHANGE) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, errorMessage, R.string.confirm, null);
        } else {
            if (3 == errorCode) {
                errorMessage = mView.onProvideViewInstance().getResources().getString(R.string.http_network_none);
            }
            mView.onReceivedToastNotify(errorMessage);
        }
    }

    private boolean checkIsLastBindFlavour() {
        // A count of 1 or less counts as the last bind. For example, with only email bound the
        // count is 1, so this returns true, the dialog shows, and the email unbind stops.
        boolean lastBindFlavour = mModel.provideBindFlavoursCount() <= 1;
        if (lastBindFlavour) {
            showLastBindFlavourHint();
        }
        return lastBindFlavour;
    }

    private void showLastBindFlavourHint() {
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.account_manage_cannot_unbind_or_change, R.string.confirm, null);
    }

    private void updateUserFlavour(OtherConfig.LoginType flavour, String phoneNumber, String countryCallingCode) { // 升级 UserFlavour
        // Acts only when the current login is a visitor: it records the new flavour in the local
        // login history, stores it as the login flavour, then finishes the screen. For other
        // accounts it does nothing.
        if (BaseUserConfig.ins().getLoginFlavourCode() == OtherConfig.LoginType.Visitor.FLAVOUR_CODE) {
            new LoginHistoriesRequest().requestUpdateLocalLoginHistoryFlavour(BaseUserConfig.ins().getUserIdInt(), flavour, phoneNumber, countryCallingCode);
            BaseUserConfig.ins().updateLoginFlavourCode(flavour);
            mView.onReceivedFinishInstructions();
        }
    }

    /**
     * true，当前可以响应点击
     */
    private boolean checkClickTimeInterval() {
        // For example, with the last accepted click at 1000 and now at 1400, the gap is 400, which
        // is not over 500, so this returns false and keeps 1000. The next tap is still measured
        // from the last accepted click.
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime > 500) {
            lastClickTime = currentClickTime;
            return true;
        }
        return false;
    }
}
