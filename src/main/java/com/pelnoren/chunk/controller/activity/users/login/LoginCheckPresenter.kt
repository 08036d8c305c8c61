/*
 * Drives a dialog that lets a user whose stored login flavour is Visitor bind a phone number or a
 * third-party platform account. A bind click creates a fresh LoginManager wired to one shared
 * callback object and records the chosen flavour; each callback first drops events whose flavour
 * does not match that record. On a successful bind, the stored flavour is upgraded, and then the
 * code does one of three things: it opens the profile-completion flow, it offers to replace the
 * local profile with the platform's, or it finishes the view. Activity results come back through
 * handleActivityResult, which either finishes on a profile-flow OK or forwards to the current
 * authenticator. The interfaceName intent extra is carried into every report, bind request and
 * authentication call.
 */
package com.pelnoren.chunk.controller.activity.users.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.AppConfig
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.other.LoginManager
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.login.LoginActivity
import com.pelnoren.chunk.controller.dialog.user.login.UserInfoChangeFromPlatformDialog
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.model.login.AccountBindInfo
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity
import com.pelnoren.chunk.model.user.LoginHistoriesRequest
import com.pelnoren.party.R
import org.json.JSONArray

/**
 * Presenter whose state is rebuilt per bind attempt; mAuthenticator and
 * mCurrentAuthenticationFlavour are always set together in onBindClick.
 */
class LoginCheckPresenter : LoginCheckContract.IPresenter() {
    /**
     * Null until the first bind click and replaced on each later click; handleActivityResult
     * forwards every result other than requestCode to whichever instance is current.
     */
    private var mAuthenticator: LoginManager? = null
    /**
     * Every non-empty callback compares its flavour against this and returns early on mismatch, so
     * late events for a type the user has since switched away from are dropped.
     */
    private var mCurrentAuthenticationFlavour: OtherConfig.LoginType? = null
    /**
     * Taken from the "interfaceName" intent extra and passed to reports, the bind request, the
     * profile-completion flow and the authenticate extras; stays null when the extra is absent.
     */
    internal var mInterfaceName: String? = null
    /**
     * Handed to LoginManager.onBindProcessNotInitialed as the request code; handleActivityResult
     * uses it to tell profile-flow results apart from platform SDK results.
     */
    internal val requestCode = 1001

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        parseIntent(intent)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        parseIntent(intent)
    }

    /**
     * Runs for both first and new intents and always overwrites mInterfaceName, so a new intent
     * without the extra resets it to null; the bind-show report is sent only when a name is
     * present.
     */
    private fun parseIntent(intent: Intent?) {
        mInterfaceName = intent?.getStringExtra("interfaceName")
        mInterfaceName?.let { interfaceName ->
            mModel.reportBindShow(mView.onProvideViewInstance(), interfaceName)
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Uses whatever value parseIntent last stored, which may be null.
        XLogHelper.reportView(XLogHelper.loginHistoryViewName.loginDialog, mInterfaceName)
    }

    /**
     * Results for requestCode never reach the authenticator, and all other codes never finish the
     * view directly.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this.requestCode == requestCode) {
            // -1 is Activity.RESULT_OK; a cancelled profile flow (0) leaves the dialog open so the
            // user can pick again.
            if (-1 == resultCode) {
                mView.onReceivedFinishInstructions()
            }
        } else {
            mAuthenticator?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Changes nothing unless the stored flavour code is Visitor. The history row is updated first,
     * while the config still holds the visitor user id and flavour, and then the config flavour is
     * switched. For example, a visitor binding phone 555 with code 86 gets the history row set to
     * that phone flavour, account and code; an already-bound user sees no change.
     */
    internal fun updateUserFlavour(flavour: OtherConfig.LoginType, account: String?, countryCode: String?) {
        if (BaseUserConfig.ins().loginFlavourCode == OtherConfig.LoginType.Visitor.FLAVOUR_CODE) {
            LoginHistoriesRequest().requestUpdateLocalLoginHistoryFlavour(
                BaseUserConfig.ins().userIdInt,
                flavour, account, countryCode
            )
            BaseUserConfig.ins().updateLoginFlavourCode(flavour)
        }
    }

    /**
     * A single listener instance is shared by every LoginManager created in onBindClick, which is
     * why each handler checks mCurrentAuthenticationFlavour.
     */
    private val mAuthenticationCallback = object : LoginManager.IOnLoginListener {
        override fun onVisitorAuthenticationSucceed(type: Int, flavour: OtherConfig.LoginType, loginSuccessDataBundle: Bundle?) {
        }

        override fun onVisitorAuthenticationFailed(type: Int, flavour: OtherConfig.LoginType, errno: Int, errMsg: String?) {
        }

        // Phone bind succeeded: the stored flavour is upgraded, then bindInfo decides the next
        // screen.
        override fun onTelephoneAuthenticationSucceed(type: Int, flavour: OtherConfig.LoginType, telephoneNumber: String, countryCallingCode: CountryCallingCodesEntity, visitorBindInfo: AccountBindInfo?) {
            if (mCurrentAuthenticationFlavour != flavour) {
                return
            }
            // The calling code is kept only alongside a non-empty number; an empty number stores
            // "" for both account and code.
            val callingCode = if (!TextUtils.isEmpty(telephoneNumber)) countryCallingCode.callingCode else ""
            updateUserFlavour(flavour, telephoneNumber, callingCode)
            mView.onReceivedDismissLoadingInstructions()
            // Improve-profile takes priority over the replace switch; a null bindInfo or both
            // flags off finishes the view.
            if (visitorBindInfo != null && visitorBindInfo.isImproveProfile() == true) {
                // A phone has no platform profile, so the replace switch is passed as 0 and
                // avatar, gender and nickname are passed as null.
                LoginManager.onBindProcessNotInitialed(mView.onProvideViewInstance(), BaseUserConfig.ins().newLoginInfo(
                    visitorBindInfo.birthYearOption(),
                    visitorBindInfo.displayUserRegion(), visitorBindInfo.improveProfile()
                ),flavour.FLAVOUR_CODE,telephoneNumber,callingCode, 0,null,null,null,mInterfaceName,requestCode)
            } else if (visitorBindInfo != null && visitorBindInfo.isProfileReplaceSwitch() == true) {
                // With a null avatar and nickname, openReplaceDialog fails its first check and
                // simply finishes the view, so this branch ends the dialog without showing a
                // replace prompt.
                openReplaceDialog(flavour, null, null, "")
            } else {
                mView.onReceivedFinishInstructions()
            }
        }

        override fun onEmailAuthenticationSucceed(type: Int, flavour: OtherConfig.LoginType, mail: String) {

        }

        // Platform auth succeeded; the loading indicator is hidden before the server bind request
        // starts, and nothing happens at all if mAuthenticator is null.
        override fun onThirdPlatformAuthenticationSucceed(type: Int, flavour: OtherConfig.LoginType, thirdPlatformUserInfo: TripartiteUserInfo?) {
            if (mCurrentAuthenticationFlavour != flavour) {
                return
            }
            mView.onReceivedDismissLoadingInstructions()
            // The elvis branch shows the auth-failed dialog whenever the inner let yields null,
            // which includes a null thirdPlatformUserInfo.
            mAuthenticator?.let { thirdAuthenticator ->
                thirdPlatformUserInfo?.let { thirdUserInfo ->
                    mModel.requestBindThirdFlavour(
                        mView.onProvideViewInstance(),
                        flavour,
                        thirdUserInfo,
                        mInterfaceName,
                        object : LoginCheckContract.IModel.IRequestBindListener {
                            // Logs the bind, upgrades the flavour if the user was a visitor, then
                            // routes exactly as the phone path does, but with the platform avatar,
                            // gender and nickname available for the profile flow or the replace
                            // dialog.
                            override fun onRequestBindSuccess(loginType: OtherConfig.LoginType, bindInfo: AccountBindInfo) {
                                XLogHelper.reportReceive(
                                    XLogHelper.loginHistoryViewName.loginDialog,
                                    loginType, "success", bindInfo.toJson(), BaseUserConfig.ins().userId
                                )
                                updateUserFlavour(flavour, null, null)
                                if (bindInfo.isImproveProfile() == true) {
                                    LoginManager.onBindProcessNotInitialed(mView.onProvideViewInstance(), BaseUserConfig.ins().newLoginInfo(
                                        bindInfo.birthYearOption(),
                                        bindInfo.displayUserRegion(), bindInfo.improveProfile()
                                    ), flavour.FLAVOUR_CODE, null, null, bindInfo.profileReplaceSwitch(),
                                        thirdUserInfo.avatarUrl, thirdUserInfo.gender, thirdUserInfo.nickname,
                                        mInterfaceName,requestCode)
                                }else if (bindInfo.isProfileReplaceSwitch() == true) {
                                    openReplaceDialog(flavour, thirdUserInfo.avatarUrl, thirdUserInfo.nickname, thirdUserInfo.gender)
                                } else {
                                    mView.onReceivedFinishInstructions()
                                }
                            }

                            // Every failure is logged after the user-facing response, whatever the
                            // errno.
                            override fun onRequestBindFail(loginType: OtherConfig.LoginType, errno: Int, errMsg: String?) {
                                when (errno) {
                                    // The account cannot be unbound or changed, so the server
                                    // message is shown in a cancelable dialog instead of a toast.
                                    ErrorCodeConfig.ACCOUNT_MANAGE_CAN_NOT_UNBINDE_OR_CHANGE -> {
                                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, errMsg, R.string.confirm, null)
                                    }
                                    // The platform account is already tied to another account, so
                                    // LoginActivity is opened with an auto-login intent; the cast
                                    // throws if the view instance is not a FragmentActivity.
                                    ErrorCodeConfig.ACCOUNT_MANAGE_MULTI_OAUTH_THIRD -> {
                                        mView.onProvideViewInstance().let {
                                            mView.onReceivedOpenActivityInstructions(LoginActivity.buildAutoLoginIntent(it as FragmentActivity, loginType,thirdUserInfo), false)
                                        }
                                    }
                                    else -> {
                                        // errno 3 is shown as the local "no network" string; any
                                        // other code shows the server's errMsg.
                                        mView.onReceivedToastNotify(if (3 == errno) mView.onProvideViewInstance().resources.getString(R.string.http_network_none) else errMsg)
                                    }
                                }
                                // The nested builder calls produce one object holding code, errMsg
                                // and userInfo.
                                XLogHelper.reportReceive(
                                    XLogHelper.loginHistoryViewName.loginDialog, loginType,"fail",
                                    JsonUtils.buildJsonObject(JsonUtils.buildJsonObject(
                                        JsonUtils.buildJsonObject("code",errno),"errMsg",errMsg),
                                        "userInfo",thirdUserInfo.toJson()))
                            }
                        })
                } ?: mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.login_auth_failed, R.string.confirm, null)
            }
        }

        // UI changes are posted with onPostToUi, but the failure report is built and sent on the
        // calling thread.
        override fun onError(type: Int, flavour: OtherConfig.LoginType, error: LoginManager.LoginError?, vararg msg: String?) {
            if (mCurrentAuthenticationFlavour != flavour) {
                return
            }
            mView.onPostToUi {
                mView.onReceivedDismissLoadingInstructions()
                mView.onReceivedToastNotify(R.string.login_auth_failed)
            }
            val tips = mView.onProvideViewInstance().getString(R.string.login_auth_failed_with_tourist)
            // The report always carries tips, adds error only when an error is given, and adds
            // errorExt only when at least one message is non-null; for example msg ("a", null)
            // yields errorExt ["a"].
            var jsonObject = JsonUtils.buildJsonObject("tips", tips)
            error?.let {
                jsonObject = JsonUtils.buildJsonObject(jsonObject, "error", it.name)
            }
            val jsonArray = JSONArray()
            msg.forEach {
                it?.let {
                    jsonArray.put(it)
                }
            }
            if (jsonArray.length() > 0) {
                jsonObject = JsonUtils.buildJsonObject(jsonObject, "errorExt", jsonArray)
            }
            XLogHelper.reportViewJ(XLogHelper.loginViewName.getLoginFailHint(flavour), jsonObject)
        }

        // The platform app is missing; the toast names the platform through the flavour's
        // BIND_STR_RES string.
        override fun onErrorOfInstalled(type: Int, flavour: OtherConfig.LoginType) {
            if (mCurrentAuthenticationFlavour != flavour) {
                return
            }
            mView.onReceivedDismissLoadingInstructions()
            val resource = mView.onProvideViewInstance().resources
            mView.onReceivedToastNotify(resource.getString(R.string.account_manage_not_install, resource.getString(flavour.BIND_STR_RES)))

            XLogHelper.reportViewJ(XLogHelper.loginViewName.getLoginFailHint(flavour), JsonUtils.buildJsonObject("tipsType", "Toast"))
        }

        // Phone and email cancels hide the loading indicator without a toast; every cancel is
        // still reported.
        override fun onCancel(type: Int, flavour: OtherConfig.LoginType) {
            if (mCurrentAuthenticationFlavour != flavour) {
                return
            }
            mView.onPostToUi {
                mView.onReceivedDismissLoadingInstructions()
                if (flavour != OtherConfig.LoginType.MOBILE_PHONE && flavour != OtherConfig.LoginType.EMAIL) {
                    mView.onReceivedToastNotify(R.string.login_auth_cancel)
                }
            }
            XLogHelper.reportViewJ(XLogHelper.loginViewName.getLoginCancelHint(flavour),
                JsonUtils.buildJsonObject("tips", mView.onProvideViewInstance().getString(R.string.login_auth_cancel_with_tourist)))
        }
    }

    /**
     * Offers to overwrite the local portrait, gender and nickname with the platform's; every way
     * the dialog closes finishes the view through the dismiss listener.
     */
    internal fun openReplaceDialog(
        loginType: OtherConfig.LoginType,
        platformAvatarUrl: String?,
        platformNickname: String?,
        platformGender: String?
    ) {
        // Both an avatar and a nickname are required; without either, the prompt is skipped and
        // the view finishes.
        if (platformAvatarUrl.isNullOrEmpty() || platformNickname.isNullOrEmpty()) {
            mView.onReceivedFinishInstructions()
            return
        }
        // If no FragmentActivity is available, nothing is shown and the view is not finished
        // either.
        mView.provideFragmentAct()?.let { activity ->
            val model = LoginCheckModel()

            // The dialog compares the current local profile with the platform profile; a null
            // platform gender is shown as "".
            val dialog = UserInfoChangeFromPlatformDialog()
            dialog.setDependentActivity(activity)
            val config = BaseUserConfig.ins()
            val userPortrait = config.userPortrait
            val gender = config.gender
            val userNickname = config.userNickname
            dialog.setData(
                loginType, userPortrait, gender, userNickname, platformAvatarUrl, platformGender ?: "", platformNickname
            )
            // On confirm, a loading dialog is shown and the avatar is replaced before the gender
            // and nickname, so a failed avatar upload skips the information update.
            dialog.setListener {
                model.reportChangeReplaceClick(activity)
                DialogHint.makeLoadingDialog(activity).show()
                if (!TextUtils.isEmpty(platformAvatarUrl)) {
                    model.replaceAvatar(activity, platformAvatarUrl!!, object : LoginCheckContract.IModel.IReplaceListener {
                        override fun onRequestSuccess(returnData: UploadResultParamEntity?, returnGender: Int?, returnNickname: String?) {
                            // Only the first upload entry's url becomes the new portrait; a null
                            // or empty result keeps the old portrait but still goes on to the
                            // information update.
                            returnData?.completeInfo?.takeIf { it.size > 0 }?.get(0)?.let { uploadInfo ->
                                BaseUserConfig.ins().userPortrait = uploadInfo.url
                            }
                            // Replace callbacks hide the loading dialog and toast the outcome;
                            // only success dismisses the replace dialog, so after a failure the
                            // user can confirm again.
                            model.replaceInformation(activity, platformGender, platformNickname, object : LoginCheckContract.IModel.IReplaceListener {
                                override fun onRequestSuccess(returnData: UploadResultParamEntity?, returnGender: Int?, returnNickname: String?) {
                                    // Gender is updated only when the server returns one, and
                                    // nickname only when it is non-empty, so missing values keep
                                    // the local profile fields.
                                    BaseUserConfig.ins()?.apply {
                                        returnGender?.let { setGender(it) }
                                        if (!returnNickname.isNullOrEmpty()) {
                                            setUserNickname(returnNickname)
                                        }
                                    }
                                    DialogHint.hideBelowPriority(activity, -2)
                                    ToastUtils.showText(R.string.user_bind_replace_info_dialog_success)
                                    dialog.dismiss()
                                }

                                override fun onRequestFail() {
                                    DialogHint.hideBelowPriority(activity, -2)
                                    ToastUtils.showText(R.string.user_bind_replace_info_dialog_fail)
                                }
                            })
                        }

                        override fun onRequestFail() {
                            DialogHint.hideBelowPriority(activity, -2)
                            ToastUtils.showText(R.string.user_bind_replace_info_dialog_fail)
                        }
                    })
                } else {
                    model.replaceInformation(activity, platformGender, platformNickname, object : LoginCheckContract.IModel.IReplaceListener {
                        override fun onRequestSuccess(returnData: UploadResultParamEntity?, returnGender: Int?, returnNickname: String?) {
                            BaseUserConfig.ins().apply {
                                returnGender?.let { setGender(it) }
                                if (!returnNickname.isNullOrEmpty()) {
                                    setUserNickname(returnNickname)
                                }
                            }
                            DialogHint.hideBelowPriority(activity, -2)
                            ToastUtils.showText(R.string.user_bind_replace_info_dialog_success)
                            dialog.dismiss()
                        }

                        override fun onRequestFail() {
                            DialogHint.hideBelowPriority(activity, -2)
                            ToastUtils.showText(R.string.user_bind_replace_info_dialog_fail)
                        }
                    })
                }
            }
            // Dismissal finishes the view, so a successful replace, and any other close of the
            // dialog, ends the login-check screen.
            DialogHint.make(dialog).extraSetDismissListener {
                mView.onReceivedFinishInstructions()
            }.show()
            model.reportChangeShow(activity, mInterfaceName)
        }
    }

    /**
     * Every click is reported; EMAIL, WEI_BO and QQ start no authentication and show nothing.
     */
    override fun onBindClick(type: OtherConfig.LoginType) {
        XLogHelper.reportClick(XLogHelper.loginHistoryViewName.loginDialog, XLogHelper.loginClickName.getPlatform(type))
        when (type) {
            OtherConfig.LoginType.EMAIL, OtherConfig.LoginType.WEI_BO, OtherConfig.LoginType.QQ -> {
            }
            else -> {
                mView.provideFragmentAct()?.let {
                    // Authentication starts only when checkRun accepts the activity.
                    if (checkRun(it)) {
                        // The flavour is recorded before authenticate runs, so a callback fired
                        // during that call already passes the flavour check.
                        mAuthenticator = LoginManager(it, type, mAuthenticationCallback)
                        mCurrentAuthenticationFlavour = type
                        val extra = Bundle()
                        extra.putString("interfaceName", mInterfaceName)
                        mAuthenticator?.authenticate(2, it, extra)
                        // The loading indicator is shown only for types flagged EXTRA_LOADING and
                        // is hidden again by the success, error, missing-app and cancel handlers.
                        if (type.EXTRA_LOADING) {
                            mView.onReceivedDisplayLoadingInstructions()
                        }
                    }
                }
            }
        }
    }

    /**
     * The abroad channel and devices where Google Play is available get the same five types;
     * otherwise GOOGLE is dropped, leaving phone, Facebook, LINE and WeChat.
     */
    override fun provideLoginTypeList(): List<OtherConfig.LoginType> {
        return if (AppConfig.isAbroadChannel()) {
            listOf(OtherConfig.LoginType.MOBILE_PHONE, OtherConfig.LoginType.FACEBOOK, OtherConfig.LoginType.LINE,
                OtherConfig.LoginType.GOOGLE, OtherConfig.LoginType.WE_CHAT)
        } else if (CommonUtils.isGooglePlayAvailable(mView.onProvideViewInstance())) {
            listOf(
                OtherConfig.LoginType.MOBILE_PHONE, OtherConfig.LoginType.FACEBOOK, OtherConfig.LoginType.LINE,
                OtherConfig.LoginType.GOOGLE, OtherConfig.LoginType.WE_CHAT)
        } else {
            listOf(
                OtherConfig.LoginType.MOBILE_PHONE, OtherConfig.LoginType.FACEBOOK, OtherConfig.LoginType.LINE, OtherConfig.LoginType.WE_CHAT)
        }
    }
}
