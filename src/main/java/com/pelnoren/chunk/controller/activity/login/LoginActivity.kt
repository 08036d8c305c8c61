/*
 * Runs the login screen. It reads launch extras to queue an automatic or third-party login. It
 * loads stored login histories in a task posted with postToBackground, then shows the newest
 * account plus up to five more as tappable items. Every click goes through one LoginClickListener.
 * Each login builds a fresh LoginManager that reports to onLoginListener, and the canLogin flag
 * blocks a second attempt until a callback or onResume reopens it. Third-party results continue
 * through LoginData.onThreeLanding into OtherPlatformLoginListener. A login queued by receiveParam
 * waits in resumePendingRunnable until onResume runs it once, and the companion builds the intents
 * that open this screen.
 */
package com.pelnoren.chunk.controller.activity.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.PelnoRenActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.ApiConfig
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.BitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.other.LoginManager
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.AppUtils
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.auth.AuthenticatorLoginActivity
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity
import com.pelnoren.chunk.controller.activity.users.setting.FeedbackActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.AccountUnavailableActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.chunk.controller.dialog.login.LoginActivityMoreLoginTypeDialog
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.controller.model.log.XLogHelper.Companion.loginClickName
import com.pelnoren.chunk.controller.model.log.XLogHelper.Companion.loginViewName
import com.pelnoren.chunk.controller.model.user.UserDataClear
import com.pelnoren.chunk.controller.model.user.UserSwitch
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.getSerializableExtraCompat
import com.pelnoren.chunk.model.login.AccountBindInfo
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity
import com.pelnoren.chunk.model.login.LoginData
import com.pelnoren.chunk.model.login.LoginInfo
import com.pelnoren.chunk.model.user.HistoryLoginAccountEntity
import com.pelnoren.chunk.model.user.LoginHistoriesRequest
import com.pelnoren.party.R

import java.io.Serializable
import java.util.ArrayList

import org.json.JSONArray

/**
 * receiveParam, initViews and initData are overrides that nothing in this class calls, so their
 * timing comes from the base class. State is shared through mutable fields declared between the
 * methods. mHistories is the one field written inside the task given to postToBackground.
 */
class LoginActivity : AuthenticatorLoginActivity() {
    private var loginActivityTvFeedback: View? = null
    /**
     * Shared by the newest-account avatar and every inflated history avatar. getBuilder is seeded
     * with public_default_head, and CircleBitmapDisplayer draws the loaded portrait as a circle.
     */
    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
        .displayer(CircleBitmapDisplayer() as BitmapDisplayer).build()

    /* frame-layout of the view root */
    private var loginActivity_fl_rootView: View? = null

    /**
     * The list that historyAccountShowAnimation slides upward. That method dereferences it with
     * !!, so the layout must contain this view whenever the opening animation runs.
     */
    private var loginActivity_ll_historyAccounts: View? = null

    /**
     * Tip text faded in last by historyAccountShowAnimation, which also needs it to be non-null.
     */
    private var loginActivity_tv_appTip: View? = null

    /**
     * Found only when histories are non-empty. editLoginHistory hides it and
     * cancelEditLoginHistory shows it again; both skip it while it is still null.
     */
    private var currentAccountLoginIcon: ImageView? = null

    /**
     * The activity-level delete icon. Its tag is set to the newest valid history entry and it
     * shares clickListener, so in edit mode a tap on it takes the deletion path for that entry.
     * cancelEditLoginHistory hides it.
     */
    private var deleteIcon: AppCompatImageView? = null

    /**
     * Set by receiveParam when the auto-login extras are complete. onResume reopens canLogin, runs
     * this and then clears it, so the queued login starts once, on the next resume, with the gate
     * open.
     */
    private var resumePendingRunnable: Runnable? = null

    /**
     * Set only by the back-key exit path. onDestroy checks it together with isFinishing before
     * moving the task back, removing it and killing the process.
     */
    private var isExitApp = false

    /**
     * Handles re-entry while the activity exists. A new resume payload replaces the stored one
     * only when the extra is present; otherwise the earlier value is kept. For a logged-in user
     * the stored payload is offered to WebIntent first, and only a true result from show()
     * finishes here. A null result (no payload) or false hands the incoming intent to
     * toPelnoRenActivity. A user who is not logged in stays on this screen with nothing else
     * changed.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (null != intent && intent.hasExtra("link_resume_process_data")) {
            mWebLinkResumeProcessData = intent.getStringExtra("link_resume_process_data")
        }
        // Checked before the login state, so an intercepted authenticator login finishes even for
        // a logged-in user and no home navigation follows.
        if (interceptAuthenticatorLogin()) {
            // 授权登录
            finish()
            return
        }
        if (BaseUserConfig.ins().isLogin) {
            var result: Boolean? = null
            if (!TextUtils.isEmpty(mWebLinkResumeProcessData)) {
                val webIntent = WebIntent.Builder(this)
                    .setData(mWebLinkResumeProcessData)
                    .build()
                result = webIntent.show()
            }
            if (null != result && result) {
                finish()
            } else {
                toPelnoRenActivity(intent)
            }
        }
    }

    /**
     * Only the first matching extra is handled, checked in this order: auto_login, type,
     * user_new_login, login_visitor_from_logo_fail. An intent carrying both auto_login and type
     * therefore takes the auto-login branch, where type is read as a flavour code, and never the
     * index-based branch below.
     */
    override fun receiveParam() {
        super.receiveParam()
        val intent = intent ?: return
        if (intent.hasExtra("auto_login")) {
            val bAutoLogin = intent.getBooleanExtra("auto_login", false)
            // When lookByFlavourCode gives null, or auto_login is false, nothing is queued.
            val type: LoginType? = LoginType.lookByFlavourCode(intent.getIntExtra("type", -1))
            var hasRequiredParam = false
            // Variables of phone.
            var phoneNumber: String? = null
            var phoneCallCode: CountryCallingCodesEntity? = null
            if (bAutoLogin && type != null) {
                if (type == LoginType.MOBILE_PHONE) {
                    if (intent.hasExtra("phone_number")) {
                        phoneNumber = intent.getStringExtra("phone_number")
                    }
                    if (intent.hasExtra("country_calling_code")) {
                        phoneCallCode = intent.getParcelableExtraCompat(
                            "country_calling_code", CountryCallingCodesEntity::class.java
                        )
                    }
                    // Phone login needs a non-empty number and a parsed calling-code parcel. Every
                    // other type only needs the user_info key to exist; its value is read later
                    // inside the runnable.
                    hasRequiredParam = !phoneNumber.isNullOrEmpty() && phoneCallCode != null
                } else {
                    hasRequiredParam = intent.hasExtra("user_info")
                }
                if (hasRequiredParam) {
                    // UserSwitch.clear runs first for every queued login. The phone branch's !!
                    // holds because hasRequiredParam was true only with both values non-null, and
                    // the lambda captures these locals as they are now.
                    resumePendingRunnable = Runnable {
                        UserSwitch.clear(this@LoginActivity)
                        when (type) {
                            LoginType.MOBILE_PHONE -> {
                                autoLoginFromType(type, phoneNumber!!, phoneCallCode!!)
                            }

                            // The listed third-party types reopen canLogin and dismiss any loading
                            // dialog, then hand the stored user info to onThreeLanding. A
                            // user_info extra that does not read back as TripartiteUserInfo starts
                            // nothing. Other types, such as EMAIL or Visitor, reach the empty else
                            // and do nothing even though the key check passed.
                            LoginType.QQ, LoginType.WEI_BO, LoginType.WE_CHAT, LoginType.FACEBOOK, LoginType.LINE, LoginType.GOOGLE -> {
                                canLogin = true
                                val userInfo: TripartiteUserInfo? = intent.getSerializableExtraCompat(
                                    "user_info", TripartiteUserInfo::class.java
                                )
                                dismissLoadingDialog()
                                if (userInfo != null) {
                                    LoginData(this@LoginActivity).onThreeLanding(
                                        type, userInfo, mIonThreeLandingListener
                                    )
                                }
                            }

                            else -> {}
                        }
                    }
                }
            }
        } else if (intent.hasExtra("type")) {
            // 自动登录按钮第三方登录
            val loginTypes: Array<LoginType> = LoginType.values()
            // Here type is an ordinal into LoginType.values(). With N entries only 0..N-1 is
            // accepted, so the -1 default or N itself starts nothing. isResumeReport is turned off
            // before the login, so the next resume skips the login view report.
            val index = intent.getIntExtra("type", -1)
            if (index >= 0 && loginTypes.size > index) {
                val type = loginTypes[index]
                isResumeReport = false
                loginFromType(type)
            }
        } else if (intent.hasExtra("user_new_login")) {
            // Read by initData to take the new-user branch instead of loading histories.
            isNewUserLogin = intent.getBooleanExtra("user_new_login", false)
        } else if (intent.hasExtra("login_visitor_from_logo_fail")) {
            // Read by the first UI pass of initHistoryLogin, and it matters there only when no
            // history exists.
            isVisitorLoginFailFromLogo = true
        }
    }

    /**
     * Any resume payload from the launching intent is stored after super.onCreate. An intent
     * without the extra sets the field to null, unlike onNewIntent, which keeps the old value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent: Intent? = intent
        if (intent != null) {
            mWebLinkResumeProcessData = intent.getStringExtra("link_resume_process_data")
        }
    }

    private var loginActivityHistoryAccountsActionTv: BaseTextView? = null

    private var loginActivityLlHistoryAccount0: View? = null

    private var loginActivityLlHistoryOtherAccountsTitle: View? = null

    private var loginActivityLlHistoryOthers: View? = null

    private var loginActivityLlOtherHistoryAccounts: LinearLayout? = null

    private var loginActivityTvNewAccountsOrHistoriesAccountsHint: View? = null

    private var loginActivityTvTourist: View? = null

    /**
     * Binds views once and wires the shared clickListener to the feedback, hint, visitor,
     * agreement and privacy views. Margins are sized from screen metrics. The history views
     * themselves are filled later by initHistoriesAccountsLogin.
     */
    override fun initViews() {
        // Translucent mode lets the layout draw under the status bar, so the feedback view's top
        // margin then grows by the bar height. Example: a 16px margin with a 72px bar becomes
        // 88px.
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.layout_login_history)
        // 处理状态栏高度
        val statuHeight = StatusBarUtil.getStatusBarHeight(this)
        var lp: ViewGroup.LayoutParams?
        var view = findViewById<View?>(R.id.loginActivity_tv_feedback)
        if (view != null) {
            lp = view.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.topMargin = lp.topMargin + statuHeight
                view.layoutParams = lp
            }
            view.setOnClickListener(clickListener)
        }
        loginActivityTvFeedback = view
        view = findViewById<View?>(R.id.loginActivity_iv_appIcon)
        if (view != null) {
            lp = view.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                // Top margin is 15% of the display height, truncated: 2000px gives 300px.
                // clipToOutline makes the icon's drawing follow its outline shape.
                lp.topMargin = (DeviceConfig.displayHeightPixels() * 0.15f).toInt()
                view.layoutParams = lp
            }
            view.clipToOutline = true
        }
        loginActivityLlHistoryAccount0 = findViewById<View?>(R.id.loginActivity_ll_historyAccount0)
        loginActivityLlHistoryOtherAccountsTitle = findViewById<View?>(R.id.loginActivity_tv_historyAccountsTitle)
        loginActivityLlHistoryOthers = findViewById<View?>(R.id.loginActivity_ll_historyOthers)
        loginActivityLlOtherHistoryAccounts = findViewById<LinearLayout?>(R.id.loginActivity_ll_otherHistoryAccounts)
        //点击其他登录管理/新用户注册切换
        view = findViewById<View?>(R.id.loginActivity_tv_newAccountsOrHistoriesAccountsHint)
        if (view != null) {
            view.setOnClickListener(clickListener)
            lp = view.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                // Margin is 8% of the display height (2000px gives 160px). The same 8% term is
                // added to the history list's starting offset in historyAccountShowAnimation.
                lp.topMargin = (DeviceConfig.displayHeightPixels() * 0.08f).toInt()
                view.layoutParams = lp
            }
        }
        loginActivityTvNewAccountsOrHistoriesAccountsHint = view
        //游客
        val textView = findViewById<TextView?>(R.id.loginActivity_tv_tourist)
        if (textView != null) {
            textView.setOnClickListener(clickListener)
            // The LoginType.Visitor tag routes clicks on this view to the tag-based login branch
            // of LoginClickListener. Paint.underlineColor exists only from API 29, so older
            // systems keep the default underline colour.
            textView.tag = LoginType.Visitor
            val mTextPaint = textView.paint
            mTextPaint.isUnderlineText = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) mTextPaint.underlineColor =
                ContextCompat.getColor(textView.context, R.color.design_80b)
        }
        loginActivityTvTourist = textView
        //协议
        findViewById<View>(R.id.tvAgreement).setOnClickListener(clickListener)
        // 隐私
        findViewById<View>(R.id.tvPrivacy).setOnClickListener(clickListener)
        loginActivity_fl_rootView = findViewById<View?>(R.id.loginActivity_fl_rootView)
        // Kept invisible until initData or the history pass shows it, so the empty layout is not
        // seen while histories load.
        loginActivity_fl_rootView?.visibility = View.INVISIBLE
        loginActivity_ll_historyAccounts = findViewById<View?>(R.id.loginActivity_ll_historyAccounts)
        loginActivity_tv_appTip = findViewById<View?>(R.id.loginActivity_tv_appTip)
    }

    override fun initData() {
        // The new-user path skips the history query. History views are hidden and the root is
        // shown without the opening animation. The other-login hint click is then replayed, so the
        // more-login-types dialog opens if canLogin allows it.
        if (isNewUserLogin) {//new user registry.
            loginActivityLlHistoryAccount0?.visibility = View.INVISIBLE
            loginActivityLlHistoryOthers?.visibility = View.INVISIBLE
            loginActivity_fl_rootView?.visibility = View.VISIBLE
            loginActivityLlOtherHistoryAccounts?.removeAllViews()
            clickListener.onBaseClick(loginActivityTvNewAccountsOrHistoriesAccountsHint)
        } else { //init login histories
            // True enables the opening animation and the visitor-failure check in
            // initHistoryLogin.
            initHistoryLogin(true)
        }
    }

    private var mHistories: List<HistoryLoginAccountEntity>? = null

    /**
     * Passes 6 to requestLocalLoginHistories inside the postToBackground task. Then, only if the
     * activity is not finishing or destroyed, it rebuilds the views in a postToUI task. isInit
     * false serves refreshes: no opening animation and no visitor-failure check. Example: after a
     * visitor login failure started from the logo screen with zero histories, the first pass shows
     * the visitor button, toasts an error and returns before initHistoriesAccountsLogin, so the
     * root appears without animation.
     */
    internal fun initHistoryLogin(isInit: Boolean) {
        // get histories and init view.
        Task(-1, { _, _, _ ->
            mHistories = LoginHistoriesRequest().requestLocalLoginHistories(this@LoginActivity, 6)
            if (!isFinishing && !isDestroyed) {
                Task(-1, { _, _, _ ->
                    if (isInit && isVisitorLoginFailFromLogo) {
                        // 从闪屏页拉起登录页，游客登录失败且无历史登录，提示游客登录失败
                        if (mHistories == null || mHistories!!.isEmpty()) {
                            loginActivityLlHistoryAccount0?.visibility = View.INVISIBLE
                            loginActivityLlHistoryOthers?.visibility = View.INVISIBLE
                            loginActivity_fl_rootView?.visibility = View.VISIBLE
                            loginActivityLlOtherHistoryAccounts?.removeAllViews()
                            loginActivityTvTourist?.visibility = View.VISIBLE
                            ToastUtils.showText(R.string.cos_play_loading_dialog_error)
                            return@Task
                        }
                    }
                    initHistoriesAccountsLogin(isInit)
                }).postToUI()
            }
        }).postToBackground()
    }

    /**
     * Order matters here. canLogin is reopened before resumePendingRunnable runs, because
     * autoLoginFromType refuses to start while it is false. Returning from feedback, agreement or
     * privacy only clears isOtherAppActivity and leaves canLogin as it was. The keyboard is forced
     * hidden, and the login view is reported unless a third-party flow turned isResumeReport off.
     */
    override fun onResume() {
        super.onResume()
        if (isOtherAppActivity) {
            isOtherAppActivity = false
        } else {
            canLogin = true // 放行登录操作
        }
        changeSoftKeyboardSwitch(false)
        SoftKeyboardUtils.closeSoftKeyBoard(this)
        if (isResumeReport) {
            onResumeReport()
        }
        resumePendingRunnable?.apply {
            run()
            resumePendingRunnable = null
        }
    }

    private fun onResumeReport() {
        XLogHelper.reportView(loginViewName.login)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from screens started for login go to the current LoginManager. If no login has
        // started since creation, or after onDestroy, the call is skipped.
        mLoginManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Holds the views currently shown as history entries: the newest-account container first, then
     * each inflated item; spacers are not added. Edit mode and cancel walk this list, and each
     * history pass clears and refills it.
     */
    private val historyItemList = ArrayList<View>(5)

    /**
     * The back key is always consumed, on both key down and key up, after superLogicOnKeyDown sees
     * it. Only a key down with canLogin true exits: ActivityStack.exit runs, this screen finishes
     * and isExitApp is set for onDestroy. While a login holds the gate, the press does nothing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                this.superLogicOnKeyDown(keyCode, event)
                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    if (!onHandleBackPressed()) {
                        ActivityStack.exit()
                        finish()
                        isExitApp = true
                    }
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Drops the LoginManager reference. When the back-key exit path finished this screen, the task
     * is moved back and removed, and AppUtils.killApp runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mLoginManager != null) {
            mLoginManager = null
        }
        if (isFinishing && isExitApp) {
            moveTaskToBack(true)
            finishAndRemoveTask()
            AppUtils.killApp()
        }
    }

    /**
     * Returns true, meaning consumed, while a login holds the gate closed.
     */
    private fun onHandleBackPressed(): Boolean {
        // 如释放登录按钮可以操作，则消费掉，不继续处理
        return !canLogin
    }

    /**
     * Created on demand by showLoadingDialog and set back to null by dismissLoadingDialog.
     */
    private var mLoadingDialog: DialogHint? = null

    /**
     * Replaced for every login start; onActivityResult forwards to whichever one is current.
     */
    private var mLoginManager: LoginManager? = null

    /**
     * Resume payload from the link_resume_process_data extra, used by onNewIntent once the user is
     * logged in.
     */
    private var mWebLinkResumeProcessData: String? = null

    /**
     * Login gate. It is set false when a login starts and true again by onResume or a
     * LoginActivityListener callback. Button, history and queued phone logins check it before
     * starting.
     */
    private var canLogin = true

    /**
     * 点击的列表
     *
     *
     * 一：历史账户登录
     * 二：其他方式Dialog选择
     */
    private inner class LoginClickListener : OnBaseClickListener(4000L) {
        /**
         * Dispatch is by id for feedback, the other-login hint, agreement and privacy, then by tag
         * type for everything else. A LoginType tag starts that login. A HistoryLoginAccountEntity
         * tag logs in or, in edit mode, deletes. An Int tag equal to ClickTagMore opens the
         * more-types dialog. A null view or an unmatched tag does nothing.
         */
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            when (v.getId()) {
                R.id.loginActivity_tv_feedback -> {
                    XLogHelper.reportClick(
                        loginViewName.login,
                        loginClickName.feedback,
                        null
                    )
                    XLogHelper.reportView(loginViewName.feedback)
                    // Marks that the next resume comes back from another screen, so onResume
                    // leaves canLogin unchanged.
                    isOtherAppActivity = true
                    val feedbackIntent = Intent(this@LoginActivity, FeedbackActivity::class.java)
                    feedbackIntent.putExtra("login", "login")
                    startEnterActivity(feedbackIntent)
                }

                R.id.loginActivity_tv_newAccountsOrHistoriesAccountsHint -> {
                    XLogHelper.reportClick(
                        loginViewName.history,
                        loginClickName.otherAccount,
                        null
                    )
                    // The click is reported even when the dialog is not shown because a login
                    // holds the gate.
                    if (canLogin) {
                        // 点击其他登录方式
                        DialogHint.make(
                            LoginActivityMoreLoginTypeDialog(
                                this@LoginActivity,
                                loginMoreTypes,
                                LoginActivityMoreLoginTypeCallback(this@LoginActivity),
                                loginViewName.homeMore
                            )
                        )
                            .show()
                    }
                }

                R.id.tvAgreement -> {
                    XLogHelper.reportClick(
                        loginViewName.login,
                        loginClickName.agreement,
                        null
                    )
                    XLogHelper.reportView(loginViewName.agreement)
                    isOtherAppActivity = true
                    val bundle = Bundle()
                    // Agreement and privacy open the same web screen and differ only in the url
                    // from ApiConfig and the title string.
                    bundle.putString("url", ApiConfig.getAgreementUri())
                    bundle.putString("title", getString(R.string.str_user_agreement))
                    startEnterActivity(WebViewActivityCompat::class.java, bundle)
                }

                R.id.tvPrivacy -> {
                    XLogHelper.reportClick(
                        loginViewName.login,
                        loginClickName.privacy,
                        null
                    )
                    XLogHelper.reportView(loginViewName.privacy)
                    isOtherAppActivity = true
                    val bundle = Bundle()
                    bundle.putString("url", ApiConfig.getPrivacyUri())
                    bundle.putString("title", getString(R.string.str_user_privacy))
                    startEnterActivity(WebViewActivityCompat::class.java, bundle)
                }

                else -> {
                    val tag = v.tag
                    if (tag is LoginType) {
                        if (canLogin) {
                            // The visitor button reports a visitor click. Any other login-type
                            // view reports its platform, and every type except MOBILE_PHONE first
                            // turns off the next resume report. loginFromType checks canLogin
                            // again.
                            if (v.getId() == R.id.loginActivity_tv_tourist) {
                                XLogHelper.reportClick(
                                    loginViewName.home,
                                    loginClickName.visitor,
                                    null
                                )
                            } else {
                                if (tag != LoginType.MOBILE_PHONE) {
                                    isResumeReport = false
                                }
                                XLogHelper.reportClick(
                                    loginViewName.home,
                                    loginClickName.getPlatform(tag)
                                )
                            }
                            loginFromType(tag)
                        }
                        return
                    }
                    // In edit mode a history tag never logs in. The newest-account container
                    // ignores the tap, and visitor entries are never deleted. Any other view with
                    // an entity tag, including the activity-level delete icon, asks
                    // LoginHistoriesRequest to delete that entry by user id and vendor.
                    if (tag is HistoryLoginAccountEntity) {
                        if (isEditModel) {
                            if (v.getId() != R.id.loginActivity_ll_historyAccount0) {
                                val entity = tag
                                if (entity.vendor == LoginType.Visitor.FLAVOUR_CODE) return
                                // 删除历史登录账户
                                XLogHelper.reportClick(
                                    loginViewName.history,
                                    loginClickName.deleteUser,
                                    entity.toJsonObject().toString()
                                )
                                val historiesRequest = LoginHistoriesRequest()
                                historiesRequest.requestDelLoginHistory(
                                    this@LoginActivity, entity.userId, entity.vendor,
                                    LoginHistoryDeleteCallback(
                                        historiesRequest,
                                        tag,
                                        this@LoginActivity
                                    )
                                )
                            }
                            return
                        }
                        val entity = tag
                        // An unknown vendor or a closed gate ignores the tap. Otherwise the gate
                        // closes before the click is reported. Phone entries pass number and
                        // calling code, email entries pass the account, and every other type
                        // passes no bundle and skips the next resume report. Unlike loginFromType,
                        // the loading dialog also shows for Visitor.
                        val loginType = LoginType.lookByFlavourCode(entity.vendor)
                        if (loginType != null && canLogin) {
                            canLogin = false
                            XLogHelper.reportClick(
                                loginViewName.history,
                                loginClickName.getPlatform(loginType),
                                entity.toJsonObject().toString()
                            )
                            var bundle: Bundle? = null

                            when (loginType) {
                                LoginType.MOBILE_PHONE -> {
                                    bundle = Bundle()
                                    bundle.putString("phone_number", entity.account)
                                    bundle.putString("country_calling_code", entity.countryCode)
                                }

                                LoginType.EMAIL -> {
                                    bundle = Bundle()
                                    bundle.putString("email_account", entity.account)
                                }

                                else -> {
                                    isResumeReport = false
                                }
                            }
                            mLoginManager = LoginManager(
                                this@LoginActivity,
                                loginType,
                                onLoginListener
                            )
                            if (loginType.EXTRA_LOADING || loginType == LoginType.Visitor) {
                                showLoadingDialog()
                            }
                            mLoginManager?.login(bundle)
                        }
                        return
                    }
                    // ClickTagMore is 1, so only an Int tag of 1 opens the dialog. This path uses
                    // LoginActivityMoreLoginTypeCallback2 instead of the callback used by the hint
                    // view.
                    if (tag is Int) {
                        if (tag == ClickTagMore) {
                            // 点击更多，弹出更多登录方式选择
                            XLogHelper.reportClick(
                                loginViewName.home,
                                loginClickName.more,
                                loginClickName.more
                            )
                            DialogHint.make(
                                LoginActivityMoreLoginTypeDialog(
                                    this@LoginActivity,
                                    loginMoreTypes,
                                    LoginActivityMoreLoginTypeCallback2(this@LoginActivity),
                                    loginViewName.homeMore
                                )
                            ).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggled by historyAccountsEditListener. It survives history refreshes, which reapply edit
     * mode, and is reset to false when a refresh finds no histories.
     */
    private var isEditModel = false

    /**
     * init login histories and login with selected.
     *
     * @param isShowOpenAnim 是否显示界面展开动画
     */
    private fun initHistoriesAccountsLogin(isShowOpenAnim: Boolean) {
        // Runs in the UI task. The newest valid entry fills the fixed views, and each later valid
        // entry up to index 5 becomes an inflated item in the other-accounts row. Old items are
        // reset and removed first, so a refresh does not stack views.
        if (mHistories != null && !mHistories!!.isEmpty()) {
            deleteIcon = findViewById(R.id.deleteIcon)
            currentAccountLoginIcon = findViewById(R.id.currentAccountLoginIcon)
            // reset previous items firstly.
            for (historyEntity in historyItemList) {
                historyEntity.findViewById<View?>(R.id.deleteIcon)?.visibility = View.GONE
                historyEntity.clearAnimation()
            }
            historyItemList.clear()
            loginActivityLlOtherHistoryAccounts?.removeAllViews()
            loginActivityHistoryAccountsActionTv = findViewById(R.id.loginActivity_tv_historyAccounts_action_tv)
            // The edit/cancel text gets its own listener, not clickListener.
            loginActivityHistoryAccountsActionTv?.setOnClickListener(historyAccountsEditListener)
            val inflater = layoutInflater
            var entity: HistoryLoginAccountEntity
            var itemView: View
            var space: View?
            var avatarIV: ImageView
            var flavourIV: ImageView
            var visitorTV: TextView
            var nicknameTV: TextView?
            var type: LoginType?
            var itemWidth = 0
            val historiesSize = mHistories!!.size
            var loadingFirstAccount = false
            // Indexes past the list size are skipped, as are entries failing assertSelfNonNull or
            // with an unknown vendor. So fewer than six items can appear even when six rows are
            // stored.
            for (loop in 0 until 6) {
                if (loop < historiesSize) {
                    entity = mHistories!!.get(loop)
                    if (!entity.assertSelfNonNull()) continue
                    type = LoginType.lookByFlavourCode(entity.vendor)
                } else {
                    continue
                }
                if (type == null) continue

                // The first valid entry, whatever its index, becomes the newest-account view.
                if (!loadingFirstAccount) {
                    loadingFirstAccount = true
                    // 最后登录的历史登录账号信息
                    avatarIV = findViewById<ImageView>(R.id.loginActivity_iv_historyAccountAvatar0)
                    flavourIV = findViewById<ImageView>(R.id.loginActivity_iv_historyAccountFlavour0)
                    visitorTV = findViewById<TextView>(R.id.visitorIcon)
                    if (type == LoginType.Visitor) {
                        visitorTV.visibility = View.VISIBLE
                        flavourIV.visibility = View.GONE
                    } else {
                        visitorTV.visibility = View.GONE
                        flavourIV.visibility = View.VISIBLE
                    }
                    nicknameTV = findViewById<TextView?>(R.id.loginActivity_tv_historyAccountNickname0)
                    ImageLoader.ins().displayImage(
                        entity.portrait, avatarIV, mOptions
                    )
                    flavourIV.setImageResource(type.LOGIN_HISTORY_ICON)
                    val nickname = entity.nickname
                    if (TextUtils.isEmpty(nickname)) {
                        nicknameTV?.setText(type.LOGIN_HISTORY_DEFAULT_NICKNAME_RES)
                    } else {
                        nicknameTV?.text = nickname
                    }
                    if (loginActivityLlHistoryAccount0 != null) {
                        loginActivityLlHistoryAccount0!!.tag =
                            if (type == LoginType.Visitor) null else type
                        historyItemList.add(loginActivityLlHistoryAccount0!!)
                    }
                    deleteIcon?.tag = entity
                    deleteIcon?.setOnClickListener(clickListener)
                    // The entity tag is the one that stays on the container. Clicks read it for
                    // history login, and editLoginHistory reads it to decide on the delete icon.
                    loginActivityLlHistoryAccount0?.tag = entity
                    loginActivityLlHistoryAccount0?.setOnClickListener(clickListener)
                    // When this first valid entry is also the last stored row, the other-accounts
                    // row is hidden and the loop ends. Example: with one history, loop 0 stops
                    // here; with three rows and row 0 valid, the loop goes on to row 1.
                    if (loop + 1 >= historiesSize) {
                        // 只有一个可用账号无其他账户，不用刷新
                        if (loginActivityLlOtherHistoryAccounts != null) {
                            loginActivityLlOtherHistoryAccounts!!.visibility = View.INVISIBLE
                        }
                        break
                    }
                    continue
                }

                // 其他登录历史
                if (loop > 1) {
                    // 间隔
                    space = inflater.inflate(
                        R.layout.item_history_login_account_space,
                        loginActivityLlOtherHistoryAccounts, false
                    )
                    // Spacers key off the raw index, not the count of shown items. With rows 0..2
                    // valid, row 1 is added alone and row 2 gets a spacer first. If row 0 is
                    // skipped, row 2 becomes the first item and still gets a spacer.
                    if (space != null) {
                        // The gap width is computed once per pass: device width minus five 35dp
                        // widths and twice design_space_96, split into four with integer division.
                        // Example: 1080px width, 105px per 35dp and a 48px dimension give (1080 -
                        // 525 - 96) / 4 = 114px.
                        if (itemWidth == 0) {
                            itemWidth = (DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(35F) * 5 -
                                    resources.getDimensionPixelSize(R.dimen.design_space_96) * 2) / 4
                        }
                        val lp = space.layoutParams
                        lp.width = itemWidth
                        space.layoutParams = lp
                    }
                    loginActivityLlOtherHistoryAccounts?.addView(space)
                }
                itemView = inflater.inflate(
                    R.layout.item_history_login_account,
                    loginActivityLlOtherHistoryAccounts, false
                )
                avatarIV = itemView.findViewById<ImageView>(R.id.itemHistoryLoginAccount_iv_avatar)
                // After these ids are cleared, lookups by them no longer find these views. Ids not
                // reset here keep working for per-item lookups, such as deleteIcon in
                // editLoginHistory.
                avatarIV.id = View.NO_ID
                flavourIV = itemView.findViewById<ImageView>(R.id.itemHistoryLoginAccount_iv_flavour)
                flavourIV.id = View.NO_ID
                visitorTV = itemView.findViewById<TextView>(R.id.itemHistoryLoginAccount_tv_visitorIcon)
                visitorTV.id = View.NO_ID
                if (type == LoginType.Visitor) {
                    visitorTV.visibility = View.VISIBLE
                    flavourIV.visibility = View.GONE
                } else {
                    visitorTV.visibility = View.GONE
                    flavourIV.visibility = View.VISIBLE
                }
                ImageLoader.ins().displayImage(
                    entity.portrait, avatarIV, mOptions
                )
                flavourIV.setImageResource(type.LOGIN_HISTORY_ICON)
                // Inflated items carry the entity tag and clickListener, so a tap logs in with
                // that account or, in edit mode, deletes it.
                itemView.tag = entity
                itemView.setOnClickListener(clickListener)
                historyItemList.add(itemView)
                loginActivityLlOtherHistoryAccounts?.addView(itemView)
            }
            // childCount counts spacers and items alike, and any child makes the other-accounts
            // title and the edit action visible.
            val childCount = if (loginActivityLlOtherHistoryAccounts == null) 0
            else loginActivityLlOtherHistoryAccounts!!.childCount
            if (loginActivityLlHistoryOtherAccountsTitle != null) {
                loginActivityLlHistoryOtherAccountsTitle?.visibility = if(childCount > 0 ) View.VISIBLE else View.INVISIBLE
            }
            loginActivityTvFeedback?.visibility = View.VISIBLE
            // Edit mode is reapplied to the rebuilt items. Otherwise the normal state is restored
            // and the edit action follows childCount.
            if (isEditModel){
                editLoginHistory()
            }else{
                cancelEditLoginHistory()
                loginActivityHistoryAccountsActionTv?.visibility = if(childCount > 0 ) View.VISIBLE else View.INVISIBLE
            }
            XLogHelper.reportView(loginViewName.history)
        } else {
            // With no histories, edit mode is dropped. The root is still shown below, animated
            // when requested.
            if (isEditModel) {
                isEditModel = false
            }
        }
        loginActivity_fl_rootView?.visibility = View.VISIBLE
        if (isShowOpenAnim) historyAccountShowAnimation()
    }

    /**
     * Forwards to the home activity by retargeting the given intent, so its extras travel along;
     * the numeric flags are added to any already set. Visitor permission and reminder state are
     * reset before the start, and this screen finishes afterwards. A null intent does nothing.
     */
    private fun toPelnoRenActivity(intent: Intent?) {
        if (intent == null) {
            return
        }
        BaseApplication.resetHttpVisitorsNotPermission()
        RemindManager.instance().reset()
        intent.setClass(this, PelnoRenActivity::class.java)
        intent.addFlags(339738624)
        HomeRedirection.updateHomeIntent(intent)
        startActivity(intent)
        finish()
    }

    private val clickListener = LoginClickListener()

    /**
     * Uses the default OnBaseClickListener constructor, unlike the 4000L passed by
     * LoginClickListener. Each tap on the action text flips isEditModel, applies or cancels edit
     * mode, and reports the matching click.
     */
    private val historyAccountsEditListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View?) {
            if (view == null) return
            when (view.id) {
                R.id.loginActivity_tv_historyAccounts_action_tv -> {
                    if (isEditModel) {
                        isEditModel = false
                        cancelEditLoginHistory()
                        XLogHelper.reportClick(
                            loginViewName.history,
                            loginClickName.cancelEdit,
                            null
                        )
                    } else {
                        isEditModel = true
                        editLoginHistory()
                        XLogHelper.reportClick(
                            loginViewName.history,
                            loginClickName.edit,
                            null
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Value matched against Int tags in LoginClickListener.
     */
    private val ClickTagMore = 1

    /**
     * 进入历史账号删除编辑
     */
    private fun editLoginHistory() {
        // Enters edit mode: the current-account marker hides and the action text reads cancel.
        // Each item's deleteIcon child shows for entities whose vendor does not map to Visitor; an
        // unknown vendor counts as non-visitor. It becomes invisible for a null tag and is left as
        // it was for other tags. Every item except the newest-account container gets the shake
        // animation.
        currentAccountLoginIcon?.visibility = View.GONE
        loginActivityHistoryAccountsActionTv?.setText(R.string.cancel)
        for (holder in historyItemList) {
            val deleteIV = holder.findViewById<View?>(R.id.deleteIcon)
            deleteIV?.let {
                val tag = holder.getTag()
                if (tag is HistoryLoginAccountEntity) {
                    deleteIV.visibility = if (LoginType.lookByFlavourCode(tag.vendor) != LoginType.Visitor){
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                } else {
                    if (tag == null) {
                        deleteIV.visibility = View.INVISIBLE
                    }
                }
            }
            if (holder.id != R.id.loginActivity_ll_historyAccount0) {
                startAnim(holder)
            }
        }
    }

    /**
     * 关闭删除编辑
     */
    private fun cancelEditLoginHistory() {
        // Leaves edit mode: delete icons hide, animations clear and the marker returns. Title and
        // action visibility are recomputed from childCount, as in the history pass.
        deleteIcon?.visibility = View.GONE
        currentAccountLoginIcon?.visibility = View.VISIBLE
        loginActivityHistoryAccountsActionTv?.setText(R.string.mood_edit_image_custom_edit)
        val childCount = if (loginActivityLlOtherHistoryAccounts == null) 0
        else loginActivityLlOtherHistoryAccounts!!.childCount
        if (loginActivityLlHistoryOtherAccountsTitle != null) {
            loginActivityLlHistoryOtherAccountsTitle?.visibility = if(childCount > 0 ) View.VISIBLE else View.INVISIBLE
        }
        loginActivityHistoryAccountsActionTv?.visibility = if(childCount > 0 ) View.VISIBLE else View.INVISIBLE
        for (holder in historyItemList) {
            val deleteIV = holder.findViewById<View?>(R.id.deleteIcon)
            deleteIV?.visibility = View.GONE
            holder.clearAnimation()
        }
    }

    /**
     * Set before opening feedback, agreement or privacy and cleared by the next onResume, which
     * then leaves canLogin untouched.
     */
    private var isOtherAppActivity = false

    /**
     * 抖动动画
     */
    private fun startAnim(holder: View?) {
        // A null holder loads nothing. Each call loads a new login_history_anim instance and sets
        // it on the view, and cancelEditLoginHistory and the next history pass remove it with
        // clearAnimation.
        val mLoginHistoriesAnimation = holder?.let {
            AnimationUtils.loadAnimation(
                this,
                R.anim.login_history_anim
            )
        }
        mLoginHistoriesAnimation?.let {
            holder.animation = it
        }
    }

    /**
     * Set from user_new_login in receiveParam; initData then skips loading histories.
     */
    private var isNewUserLogin = false

    private var isVisitorLoginFailFromLogo = false

    /**
     * When false, onResume skips the login view report. Third-party starts turn it off, and the
     * hint dialogs turn it back on.
     */
    private var isResumeReport = true

    /**
     * 按登录方式登录
     *
     * @param loginType 登录方式
     */
    internal fun loginFromType(loginType: LoginType) {
        // A closed gate means a login is already running, so the call is ignored. Otherwise the
        // gate closes and a new LoginManager replaces the old one. The loading dialog shows only
        // for types flagged EXTRA_LOADING, and login runs without a bundle. Callers include the
        // login buttons, the index-based type extra and the visitor choice in failure dialogs.
        if (canLogin) { // 不可登录时，不处理
            canLogin = false
            mLoginManager = LoginManager(this, loginType, onLoginListener)
            if (loginType.EXTRA_LOADING) {
                showLoadingDialog()
            }
            mLoginManager?.login()
        }
    }

    /**
     * 登录类型
     */
    private val loginMoreTypes: List<LoginType> by lazy {
        // Built on first use, when one of the more-login-types dialogs opens, then reused.
        LoginType.generateLoginEntries(this)
    }

    /**
     * 自动进入
     *
     * @param loginType 登录方式
     */
    private fun autoLoginFromType(loginType: LoginType, phone: String, phoneCallCode: CountryCallingCodesEntity) {
        // Uses the same gate as loginFromType. The bundle marks the login as automatic and passes
        // the phone number with only the callingCode string of the entity.
        if (canLogin) { // 不可登录时，不处理
            canLogin = false
            mLoginManager = LoginManager(this, loginType, onLoginListener)
            if (loginType.EXTRA_LOADING) {
                showLoadingDialog()
            }
            mLoginManager?.let {
                val bundle = Bundle()
                bundle.putString("phone_number", phone)
                bundle.putString("country_calling_code", phoneCallCode.callingCode)
                bundle.putBoolean("auto_login", true)
                it.login(bundle)
            }
        }
    }

    /**
     * 登录回调
     */
    private val onLoginListener: LoginManager.IOnLoginListener = LoginActivityListener()

    // 处理三方登录完成后的后续动作
    private val mIonThreeLandingListener: LoginData.IThreeLandingListener = OtherPlatformLoginListener()

    /**
     * Receives the result of LoginData.onThreeLanding, started from
     * onThirdPlatformAuthenticationSucceed or a queued auto login. None of these methods changes
     * canLogin.
     */
    private inner class OtherPlatformLoginListener : LoginData.IThreeLandingListener {
        /**
         * 三方登录成功
         */
        override fun onSucceed(type: LoginType, info: LoginInfo) {
            // The success report always comes first. A valid nickname together with isLoginDone
            // finishes the login process directly and adds a loginSuccess report. Otherwise a
            // LoginInfo built from info goes to the not-initialised path for more user data.
            XLogHelper.reportReceive(loginViewName.home, type, "success", info.toJson(), info.userId)
            if (FormatRulesUtils.isNickNameValid(info.nickname) && info.isLoginDone) {
                // 当前用户数据已补充好,可以直接进入大厅
                XLogHelper.reportReceive(loginViewName.login, type, "loginSuccess", info.toJson(), info.userId)
                LoginManager.onLoginProcessDone(this@LoginActivity, false, type.FLAVOUR_CODE, info, null, null)
            } else {
                // 需要进一步填充用户数据
                LoginManager.onLoginProcessNotInitialed(
                    this@LoginActivity, LoginInfo(info),
                    type.FLAVOUR_CODE, null, null
                )
            }
        }

        /**
         * 三方登录成功，需要初始化用户数据
         */
        override fun onSucceedNeedInitialize(type: LoginType, info: LoginInfo, userInfo: TripartiteUserInfo?) {
            // Always takes the not-initialised path with info as given; userInfo is not used.
            XLogHelper.reportReceive(loginViewName.home, type, "success", info.toJson(), info.userId)
            LoginManager.onLoginProcessNotInitialed(this@LoginActivity, info, type.FLAVOUR_CODE, null, null)
        }

        /**
         * 三方登录失败
         */
        override fun onError(type: LoginType, code: Int, errMsg: String?, info: LoginInfo?, userInfo: TripartiteUserInfo?) {
            // 130020 calls openPage when errMsg passes URLUtil.isNetworkUrl and otherwise falls
            // through to the failure report. 130022 always calls openPageRefund. Every other code
            // only reports a failure with code, errMsg and userInfo; no toast or dialog is shown
            // here.
            var isTipError = false
            when (code) {
                130020 -> {
                    if (URLUtil.isNetworkUrl(errMsg)) {
                        // 用户状态指定页
                        AccountUnavailableActivity.openPage(this@LoginActivity, errMsg)
                        XLogHelper.reportView(loginViewName.accountUnavailable)
                    } else {
                        isTipError = true
                    }
                }
                130022 -> {
                    // 已退款
                    AccountUnavailableActivity.openPageRefund(this@LoginActivity, errMsg)
                    XLogHelper.reportView(loginViewName.accountUnavailableRefund)
                }
                else -> {
                    isTipError = true
                }
            }
            if (isTipError) {
                val json = JsonUtils.buildJsonObject(
                    JsonUtils.buildJsonObject(JsonUtils.buildJsonObject("code", code), "errMsg", errMsg),
                    "userInfo", userInfo?.toJson()
                )
                XLogHelper.reportReceive(loginViewName.home, type, "fail", json)
            }
        }
    }

    /**
     * Each callback reopens canLogin except third-party authentication with stored user info,
     * which keeps it closed while onThreeLanding runs. Cancel and error callbacks for most types
     * show a hint through onShowHint, or a dialog or toast when the platform app is missing.
     */
    private inner class LoginActivityListener : LoginManager.IOnLoginListener {
        override fun onTelephoneAuthenticationSucceed(
            type: Int, flavour: LoginType, telephoneNumber: String,
            countryCallingCode: CountryCallingCodesEntity, visitorBindInfo: AccountBindInfo?
        ) {
            // Phone and email success only reopen the gate; the loading dialog is not touched
            // here.
            canLogin = true
        }

        override fun onEmailAuthenticationSucceed(type: Int, flavour: LoginType, mail: String) {
            canLogin = true
        }

        override fun onThirdPlatformAuthenticationSucceed(
            type: Int, flavour: LoginType, thirdPlatformUserInfo: TripartiteUserInfo
        ) {
            // User info is read back through LoginManager.readThirdUserInfo for the flavour; the
            // thirdPlatformUserInfo argument is not used.
            val user = LoginManager.readThirdUserInfo(this@LoginActivity, flavour)
            // 登录成功或回调通过后，销毁加载对话框
            dismissLoadingDialog()
            if (user != null) {
                LoginData(this@LoginActivity).onThreeLanding(flavour, user, mIonThreeLandingListener)
            } else {
                // 未获取到三方登录用户信息，放行登录操作
                canLogin = true
            }
        }

        override fun onVisitorAuthenticationSucceed(
            type: Int, flavour: LoginType, loginSuccessDataBundle: Bundle?
        ) {
            canLogin = true
            // New 登录回调成功后，销毁加载对话框
            dismissLoadingDialog()
        }

        override fun onVisitorAuthenticationFailed(type: Int, flavour: LoginType, errno: Int, errMsg: String?) {
            canLogin = true
            // 特定error在登录失败时进行后续提示
            when (errno) {
                // Only these two errno values toast errMsg. Every other failure is silent apart
                // from closing the dialog.
                240018, 240021 -> ToastUtils.showText(errMsg)
                else -> {}
            }
            // New 登录回调失败后，销毁加载对话框
            dismissLoadingDialog()
        }

        override fun onCancel(type: Int, flavour: LoginType) {
            canLogin = true
            // Login 登录回调如是取消，关闭加载对话框
            dismissLoadingDialog()
            // Phone and email cancels are silent. For other types the visitor option is offered
            // only when CollectionUtils finds mHistories empty and guest login is enabled. The
            // report carries the tips and showTourist as 1 or 0.
            when (flavour) {
                LoginType.MOBILE_PHONE, LoginType.EMAIL -> {}

                else -> {
                    val showVisitor = CollectionUtils.isEmpty(mHistories) &&
                            HelperUtils.getHelperAppInstance().isGuestLoginEnabled
                    val tips = getString(R.string.login_auth_cancel_with_tourist)
                    val json = JsonUtils.buildJsonObject(
                        JsonUtils.buildJsonObject(
                            "tips",
                            tips
                        ),
                        "showTourist",
                        if (showVisitor) 1 else 0
                    )
                    val loginXLog = loginViewName.getLoginCancelHint(flavour)
                    XLogHelper.reportViewJ(loginXLog, json)
                    onShowHint(loginXLog, showVisitor, tips)
                }
            }
        }

        override fun onError(type: Int, flavour: LoginType, error: LoginManager.LoginError?, vararg messages: String?) {
            canLogin = true
            // 关闭加载对话框
            dismissLoadingDialog()
            // Visitor errors are silent. Others add the error name when present and an errorExt
            // array of the non-null messages. Messages (a, null, b) give [a, b], and all-null
            // messages leave errorExt out.
            when (flavour) {
                LoginType.Visitor -> {}
                else -> {
                    val showVisitor = CollectionUtils.isEmpty(mHistories) &&
                            HelperUtils.getHelperAppInstance().isGuestLoginEnabled
                    // 统一授权回调错误提示方式
                    val tips = getString(R.string.login_auth_failed_with_tourist)
                    var json = JsonUtils.buildJsonObject(
                        JsonUtils.buildJsonObject("tips",
                            tips), "showTourist", if (showVisitor) 1 else 0)
                    if (error != null) {
                        json = JsonUtils.buildJsonObject(json, "error", error.name)
                    }
                    val messageArray = JSONArray()
                    for (msg in messages) {
                        if (msg != null) {
                            messageArray.put(msg)
                        }
                    }
                    if (messageArray.length() > 0) {
                        json = JsonUtils.buildJsonObject(json, "errorExt", messageArray)
                    }
                    val loginXLog = loginViewName.getLoginFailHint(flavour)
                    XLogHelper.reportViewJ(
                        loginXLog,
                        json
                    )
                    onShowHint(loginXLog, showVisitor, tips)
                }
            }
        }

        /**
         * QQ, WeChat and Weibo pick a tourist variant of their text when showVisitor holds, while
         * Google always uses one text. Any other flavour leaves tips empty, so only the gate and
         * dialog are handled. With showVisitor, a warning dialog offers visitor login or confirm;
         * without it, a toast is shown and the view reported again.
         */
        override fun onErrorOfInstalled(type: Int, flavour: LoginType) {
            canLogin = true
            // 关闭加载对话框
            dismissLoadingDialog()
            val showVisitor = CollectionUtils.isEmpty(mHistories) &&
                    HelperUtils.getHelperAppInstance().isGuestLoginEnabled
            // 统一授权回调错误提示方式
            var tips = ""
            when (flavour) {
                LoginType.QQ -> tips = if (showVisitor)
                    getString(R.string.login_qq_none_install_with_tourist)
                else getString(R.string.login_qq_none_install)

                LoginType.WE_CHAT -> tips = if (showVisitor)
                    getString(R.string.login_wechat_none_install_with_tourist)
                else getString(R.string.login_wechat_none_install)

                LoginType.WEI_BO -> tips = if (showVisitor)
                    getString(R.string.login_weibo_none_install_with_tourist)
                else getString(R.string.login_weibo_none_install)

                LoginType.GOOGLE -> tips = getString(R.string.login_google_none_install)

                else -> {}
            }
            if (!TextUtils.isEmpty(tips)) {
                val json = JsonUtils.buildJsonObject(
                    JsonUtils.buildJsonObject("tips", tips),
                    "showTourist", if (showVisitor) 1 else 0
                )
                val loginXLog = loginViewName.getLoginFailHint(flavour)
                if (showVisitor) {
                    DialogUtil.showWarningDlgWithoutCancel(this@LoginActivity, tips,
                        R.string.login_tourist, {
                            // 游客登录
                            XLogHelper.reportClick(loginXLog, loginClickName.visitor)
                            loginFromType(LoginType.Visitor)
                        }, R.string.confirm) {
                        // 确定
                        XLogHelper.reportClick(loginXLog, loginClickName.confirm)
                        onResumeReport()
                    }
                    XLogHelper.reportViewJ(loginXLog, json)
                    // Set right after the dialog is shown, so the next resume reports the login
                    // view again.
                    isResumeReport = true
                } else {
                    ToastUtils.showText(tips)
                    XLogHelper.reportViewJ(
                        loginXLog, JsonUtils.buildJsonObject(
                            "tipsType",
                            "Toast"
                        )
                    )
                    isResumeReport = true
                    // 重新记录
                    onResumeReport()
                }
            }
        }

        /**
         * 弹出登录提示,可选择是否支持游客登录
         *
         * @param showVisitor 是否显示游客登录选择
         */
        private fun onShowHint(xLogOfLoginView: String, showVisitor: Boolean, tips: String) {
            // Both variants restore isResumeReport. The visitor variant starts a visitor login
            // from its first button, which passes the gate because both callers reopened canLogin
            // beforehand. Confirm reports the click and logs the view again.
            if (showVisitor) {
                // 可游客登录
                DialogUtil.showWarningDlgWithoutCancel(this@LoginActivity,
                    tips, R.string.login_tourist, {
                        // 游客登录
                        XLogHelper.reportClick(xLogOfLoginView, loginClickName.visitor)
                        loginFromType(LoginType.Visitor)
                        isResumeReport = true
                    }, R.string.confirm) {
                    // 确定
                    XLogHelper.reportClick(xLogOfLoginView, loginClickName.confirm)
                    isResumeReport = true
                    onResumeReport()
                }
            } else {
                DialogUtil.showWarningDlg(this@LoginActivity, tips) {
                    XLogHelper.reportClick(xLogOfLoginView, loginClickName.confirm)
                    isResumeReport = true
                    // 仅退出提示，重新记录
                    onResumeReport()
                }
            }
        }
    }

    /**
     * 展示加载对话框
     */
    private fun showLoadingDialog() {
        // Created lazily, then shown only when not already showing, so repeated calls reuse one
        // dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogHint.makeLoadingDialog(this)
        }
        if (mLoadingDialog != null && !mLoadingDialog!!.isShowing) {
            mLoadingDialog?.show()
        }
    }

    /**
     * 销毁加载对话框
     */
    private fun dismissLoadingDialog() {
        // The field is cleared before dismissing, so the next showLoadingDialog builds a new
        // dialog. A call with nothing showing only clears the field.
        val dialog: DialogHint? = mLoadingDialog
        mLoadingDialog = null
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * 历史账号登录动画
     */
    private fun historyAccountShowAnimation() {
        // Three animators play together with staggered delays: the root fades in over 0 to 500ms,
        // the list slides up over 500 to 1000ms, and the tip fades in over 1000 to 1500ms. The end
        // and cancel hooks of the set and of the two later animators force root, list and tip
        // visible at their final positions.
        val showLoginRootViewAnimator = ObjectAnimator.ofFloat(loginActivity_fl_rootView!!, "alpha", 0f, 1f)
        showLoginRootViewAnimator.setDuration(500)
        showLoginRootViewAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The list and tip stay invisible until their own animators start, even after this
                // fade ends.
                loginActivity_fl_rootView?.setAlpha(0f)
                loginActivity_ll_historyAccounts?.setVisibility(View.INVISIBLE)
                loginActivity_tv_appTip?.setVisibility(View.INVISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                loginActivity_ll_historyAccounts?.setVisibility(View.INVISIBLE)
                loginActivity_tv_appTip?.setVisibility(View.INVISIBLE)
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                loginActivity_ll_historyAccounts?.setVisibility(View.INVISIBLE)
                loginActivity_tv_appTip?.setVisibility(View.INVISIBLE)
            }
        })

        // The start offset is 195dp in pixels plus 8% of the display height, matching the hint
        // margin. At 3x density with a 2000px display that is 585 + 160 = 745px below the final
        // position.
        val hideHistoryAccountsAnimator = ObjectAnimator.ofFloat(
            loginActivity_ll_historyAccounts!!,
            "translationY", DipPxConversion.dip2px(
                loginActivity_ll_historyAccounts!!.getContext(), 195f
            ) * 1f + DeviceConfig.displayHeightPixels() * 0.08f, 0f
        )
        hideHistoryAccountsAnimator.setDuration(500)
        hideHistoryAccountsAnimator.setStartDelay(500)
        hideHistoryAccountsAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                if (loginActivity_ll_historyAccounts != null) {
                    loginActivity_ll_historyAccounts!!.setVisibility(View.VISIBLE)
                    // The start hook also sets translationY to the list's height, and the
                    // animator's own values then take over.
                    loginActivity_ll_historyAccounts!!.setTranslationY(1f * loginActivity_ll_historyAccounts!!.getHeight())
                }
                loginActivity_tv_appTip?.setVisibility(View.INVISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                if (loginActivity_ll_historyAccounts != null) {
                    loginActivity_ll_historyAccounts!!.setVisibility(View.VISIBLE)
                    loginActivity_ll_historyAccounts!!.setTranslationY(0f)
                }
                loginActivity_tv_appTip?.setVisibility(View.INVISIBLE)
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                if (loginActivity_ll_historyAccounts != null) {
                    loginActivity_ll_historyAccounts!!.setVisibility(View.VISIBLE)
                    loginActivity_ll_historyAccounts!!.setTranslationY(0f)
                }
                loginActivity_tv_appTip?.setVisibility(View.INVISIBLE)
            }
        })

        // Requires loginActivity_tv_appTip. Its start hook shows the tip at alpha 0, and the fade
        // brings it to 1.
        val showTipAnimator = ObjectAnimator.ofFloat(loginActivity_tv_appTip!!, "alpha", 0f, 1f)
        showTipAnimator.setDuration(500)
        showTipAnimator.setStartDelay(1000)
        showTipAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                if (loginActivity_ll_historyAccounts != null) {
                    loginActivity_ll_historyAccounts!!.setVisibility(View.VISIBLE)
                    loginActivity_ll_historyAccounts!!.setTranslationY(0f)
                }
                if (loginActivity_tv_appTip != null) {
                    loginActivity_tv_appTip!!.setVisibility(View.VISIBLE)
                    loginActivity_tv_appTip!!.setAlpha(0f)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                if (loginActivity_ll_historyAccounts != null) {
                    loginActivity_ll_historyAccounts!!.setVisibility(View.VISIBLE)
                    loginActivity_ll_historyAccounts!!.setTranslationY(0f)
                }
                if (loginActivity_tv_appTip != null) {
                    loginActivity_tv_appTip!!.setVisibility(View.VISIBLE)
                    loginActivity_tv_appTip!!.setAlpha(1f)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                if (loginActivity_ll_historyAccounts != null) {
                    loginActivity_ll_historyAccounts!!.setVisibility(View.VISIBLE)
                    loginActivity_ll_historyAccounts!!.setTranslationY(0f)
                }
                if (loginActivity_tv_appTip != null) {
                    loginActivity_tv_appTip!!.setVisibility(View.VISIBLE)
                    loginActivity_tv_appTip!!.setAlpha(1f)
                }
            }
        })

        val showAnimatorSet = AnimatorSet()
        // The set's start hook hides the list and tip and sets root alpha to 0. Its end and cancel
        // hooks restore all three.
        showAnimatorSet.playTogether(showLoginRootViewAnimator, hideHistoryAccountsAnimator, showTipAnimator)
        showAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                loginActivity_fl_rootView?.setAlpha(0f)
                loginActivity_ll_historyAccounts?.setVisibility(View.INVISIBLE)
                loginActivity_tv_appTip?.setVisibility(View.INVISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                if (loginActivity_ll_historyAccounts != null) {
                    loginActivity_ll_historyAccounts!!.setVisibility(View.VISIBLE)
                    loginActivity_ll_historyAccounts!!.setTranslationY(0f)
                }
                if (loginActivity_tv_appTip != null) {
                    loginActivity_tv_appTip!!.setVisibility(View.VISIBLE)
                    loginActivity_tv_appTip!!.setAlpha(1f)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                loginActivity_fl_rootView?.setAlpha(1f)
                if (loginActivity_ll_historyAccounts != null) {
                    loginActivity_ll_historyAccounts!!.setVisibility(View.VISIBLE)
                    loginActivity_ll_historyAccounts!!.setTranslationY(0f)
                }
                if (loginActivity_tv_appTip != null) {
                    loginActivity_tv_appTip!!.setVisibility(View.VISIBLE)
                    loginActivity_tv_appTip!!.setAlpha(1f)
                }
            }
        })
        showAnimatorSet.start()
    }

    /**
     * 切换软键盘模式
     *
     * @param open   是否是开启,（在inputview置焦能够弹出软键盘）
     */
    private fun changeSoftKeyboardSwitch(open: Boolean) {
        // ADJUST_NOTHING keeps the layout from resizing for the keyboard, and the state flag
        // either always shows or always hides it. Only false is passed in this class.
        val window = window
        if (null != window) {
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or
                        if (open) WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        else WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
        }
    }

    companion object {

        /**
         * Build a intent(auto login type to login activity).
         *
         * @param context      Context.
         * @param loginType    Other login type.
         * @param platformInfo Platform user info.
         * @return Intent.
         */
        @JvmStatic
        fun buildAutoLoginIntent(context: Context, loginType: LoginType, platformInfo: TripartiteUserInfo): Intent {
            // Delegates with the platform info and no phone data. receiveParam then needs the
            // user_info extra for non-phone types.
            return buildAutoLoginPhoneIntent(context, loginType, platformInfo)
        }

        /**
         * Build a intent(auto login type to login activity).
         *
         * @param context       Context.
         * @param loginType     Other login type.
         * @param platformInfo  Platform user info.
         * @param phoneNumber   Phone number of the login account.
         * @param phoneCallCode Country calling code of phone number.
         * @return Intent.
         */
        @JvmStatic
        fun buildAutoLoginPhoneIntent(
            context: Context,
            loginType: LoginType = LoginType.MOBILE_PHONE,
            platformInfo: TripartiteUserInfo? = null,
            phoneNumber: String? = null,
            phoneCallCode: CountryCallingCodesEntity? = null
        ): Intent {
            // type carries FLAVOUR_CODE, which matches the lookByFlavourCode read in
            // receiveParam's auto-login branch. Optional extras are written only when present, so
            // a phone intent missing number or code queues nothing on arrival. The numeric flags
            // replace any existing ones. Every call lowers LoginCheckActivity.count by one,
            // whether or not the intent is ever started.
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("auto_login", true)
            intent.putExtra("type", loginType.FLAVOUR_CODE)
            if (platformInfo != null) {
                intent.putExtra("user_info", platformInfo as Serializable)
            }
            if (!phoneNumber.isNullOrEmpty()) {
                intent.putExtra("phone_number", phoneNumber)
            }
            if (null != phoneCallCode) {
                intent.putExtra("country_calling_code", phoneCallCode as Parcelable)
            }
            intent.flags = 339771392
            LoginCheckActivity.count = LoginCheckActivity.count - 1
            return intent
        }

        @JvmStatic
        fun buildAutoLoginIntent(context: Context?, content: String?): Intent? {
            // Returns an intent only when context is non-null, ActivityStack.getTopWithoutFinish
            // gives null or a non-LoginActivity, and BaseApplication accepts content. User data is
            // cleared as soon as the first two conditions hold, even when the content check then
            // leads to null.
            if (context != null && null == ActivityStack.getTopWithoutFinish()
                        as? LoginActivity) {
                UserDataClear.clearUserData()
                if (BaseApplication.hasHttpVisitorsNotPermission(content)) {
                    val intent = Intent(context, LoginActivity::class.java)
                    intent.putExtra("http_visitors_not_permission", true)
                    intent.putExtra("http_visitors_not_permission_im", true)
                    // The intent starts in a new task and clears the existing task.
                    intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    return intent
                }
            }
            return null
        }
    }
}
