/*
 * Shows the state of an account-deletion request and lets the user apply, withdraw or finally
 * confirm it. initData fetches an AccountRemoveInfo through LoginData, and bindUi renders it in
 * one of three modes chosen by coolDownTime: not applied, cooling down, or cool-down over. Clicks
 * go through one shared listener. The apply path runs through ApplyAccountRemoveRuleActivity,
 * whose result updates the cached info and re-binds. The withdraw path calls accountRemoveRecall.
 * The confirm path calls accountRemoveConfirm and then toLoginActivity. mAccountRemoveInfo is the
 * state all these paths read.
 */
package com.pelnoren.chunk.controller.activity.users.account

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.SpanFormatter
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.getQuantityAnnotationText
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.chat.BaseSoftKeyboardActivity
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.login.LoginActivity
import com.pelnoren.chunk.controller.activity.users.home.header.UserHomeHeaderManager
import com.pelnoren.chunk.controller.activity.users.setting.FeedbackActivity
import com.pelnoren.chunk.controller.model.user.UserDataClear
import com.pelnoren.chunk.model.login.AccountRemoveInfo
import com.pelnoren.chunk.model.login.LoginData
import com.pelnoren.chunk.model.user.HistoryLoginAccountEntity
import com.pelnoren.chunk.model.user.LoginHistoriesRequest
import com.pelnoren.chunk.model.user.level.LevelConfigManager
import com.pelnoren.party.R
import org.json.JSONArray

/**
 * 申请注销账号
 */
class ApplyAccountRemoveActivity : BaseSoftKeyboardActivity() {
    /**
     * Created lazily by initData and reused for every later server call. Both accountRemoveRecall
     * and accountRemoveConfirm reach the server only through this instance.
     */
    private var mData: LoginData? = null
    private var mUserHomeHeaderManager: UserHomeHeaderManager? = null

    private var mClUserPageRoot: ConstraintLayout? = null
    private var topIntroLayout: ConstraintLayout? = null
    private var iconTv: ImageView? = null
    private var applyStatusTv: BaseTextView? = null
    private var statusIntroTv: BaseTextView? = null
    private var userInfoLayout: ConstraintLayout? = null
    private var userAvatar: ImageView? = null
    private var userIdTv: BaseTextView? = null
    private var userLevelTv: BaseTextView? = null
    private var contributionValueTv: BaseTextView? = null
    private var charmValueTv: BaseTextView? = null
    private var fashionValueTv: BaseTextView? = null
    private var userRight0: BaseTextView? = null
    private var userRight1: BaseTextView? = null
    private var userRight2: BaseTextView? = null
    private var userRight3: BaseTextView? = null
    private var userRight4: BaseTextView? = null
    private var userRight5: BaseTextView? = null
    private var userRight5Tips: BaseTextView? = null
    private var userRight6: BaseTextView? = null
    private var reasonLayout: LinearLayout? = null
    private var reasonEdit: BaseEditText? = null
    private var nextStepBtn: BaseTextView? = null
    private var vipCancelHintTv: BaseTextView? = null
    private var operationLayout: LinearLayout? = null
    private var cancelRemoveBtn: BaseTextView? = null
    private var removeAccountBtn: BaseTextView? = null

    /**
     * The last info passed to bindUi, which stores it even when null. The click handlers and
     * applyRemoveAccount read it. The result launcher overwrites its coolDownTime in place.
     */
    private var mAccountRemoveInfo: AccountRemoveInfo? = null

    /**
     * Only looks up views and attaches the header manager. No data is shown until bindUi runs
     * after initData's request succeeds.
     */
    override fun initViews() {
        setContentView(R.layout.apply_account_remove)
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        val mTopView = findViewById<TopView>(R.id.title_layout)
        mTopView.initCommonTop(R.string.account_manage_delete_account)

        topIntroLayout = findViewById(R.id.top_intro_layout)
        iconTv = findViewById(R.id.icon_iv)
        applyStatusTv = findViewById(R.id.apply_status_tv)
        statusIntroTv = findViewById(R.id.status_intro_tv)

        userInfoLayout = findViewById(R.id.user_info_layout)
        userAvatar = findViewById(R.id.user_avatar)
        userRight0 = findViewById(R.id.user_right0)
        userRight1 = findViewById(R.id.user_right1)
        userRight2 = findViewById(R.id.user_right2)
        userRight3 = findViewById(R.id.user_right3)
        userRight4 = findViewById(R.id.user_right4)
        userRight5 = findViewById(R.id.user_right5)
        userRight5Tips = findViewById(R.id.user_right5_tips)
        userRight6 = findViewById(R.id.user_right6)
        reasonEdit = findViewById(R.id.reason_edit)
        nextStepBtn = findViewById(R.id.next_step_btn)

        reasonLayout = findViewById(R.id.reason_layout)
        reasonLayout?.setOnClickListener(clickListener)

        vipCancelHintTv = findViewById(R.id.vip_cancel_hint_tv)
        operationLayout = findViewById(R.id.operation_layout)
        cancelRemoveBtn = findViewById(R.id.cancel_remove_btn)
        removeAccountBtn = findViewById(R.id.remove_account_btn)

        mUserHomeHeaderManager = UserHomeHeaderManager(this)
        // The role is set before setView hands the manager its root layout, and the manager is
        // later filled through bindCancellationWholeInformation.
        mUserHomeHeaderManager?.setRole(2)

        mClUserPageRoot = findViewById(R.id.mClUserPageRoot)
        mUserHomeHeaderManager?.setView(mClUserPageRoot)
    }

    override fun receiveParam() {

    }

    /**
     * Also called again from the launcher result for one error code, so the existing LoginData is
     * kept rather than rebuilt. On failure the callback does nothing, so the screen stays unbound.
     */
    override fun initData()  {
        if (mData == null) {
            mData = LoginData(this)
        }
        mData?.accountRemoveInfo(object : LoginData.IAccountRemoveInfoListener {
            override fun onSuccess(accountRemoveInfo: AccountRemoveInfo?) {
                bindUi(accountRemoveInfo)
            }

            override fun onFailed(errno: Int, errMsg: String?) {

            }
        })
    }

    /**
     * Shared by the next-step, remove and cancel buttons; each branch is chosen by the clicked
     * view's id.
     */
    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.next_step_btn -> applyRemoveAccount()
                R.id.remove_account_btn -> {
                    mAccountRemoveInfo?.let {
                        // Decides again at click time rather than trusting the label bindUi set.
                        // While the cool-down time has not passed, the button withdraws the
                        // request. Once it has passed, the user must accept an uncancelable dialog
                        // before accountRemoveConfirm runs.
                        if (it.coolDownTime >= TimeFormat.getServerTimeMillisByLocal()) {
                            accountRemoveRecall()
                        } else if (it.coolDownTime < TimeFormat.getServerTimeMillisByLocal()) {
                            DialogHint.make(
                                DialogConfig.Type.UnCancelable, 1, this@ApplyAccountRemoveActivity,
                                R.string.account_manage_delete_last_hint,
                                R.string.str_confirm, { accountRemoveConfirm() },
                                R.string.cancel, null).show()
                        }
                    }
                }
                R.id.cancel_remove_btn -> accountRemoveRecall()
            }
        }

    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as AndroidX
     * requires for result launchers. It handles the result returned by
     * ApplyAccountRemoveRuleActivity.
     */
    private val mStartActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.let { data ->
                if (data.getBooleanExtra("applySuccess", false)) {
                    // A missing extra gives 0, which sends bindUi into the not-applied branch. If
                    // no info was cached yet, bindUi returns early after storing null.
                    mAccountRemoveInfo?.coolDownTime = data.getLongExtra("coolDownTime", 0)
                    bindUi(mAccountRemoveInfo)
                } else {
                    // Any other code, including the default -1, leaves the screen unchanged.
                    when (data.getIntExtra("errnoCode", -1)) {
                        130022 -> {
                            initData()
                        }
                        130023 -> {
                            toLoginActivity()
                        }
                        460029 -> { // 车队或者队长 不可注销
                            showFamilyCannotRemove()
                        }
                    }
                }
            }
        } else if (it.resultCode == Activity.RESULT_CANCELED) {
            // Backing out of the rule screen closes this screen too.
            finish()
        }
    }

    /**
     * Public so initData's callback can call it. The header manager receives the whole info first,
     * then the avatar, rights rows and state-specific controls are set. Everything below runs only
     * when userEntity is non-null.
     */
    fun bindUi(accountRemoveInfo: AccountRemoveInfo?) {
        this.mAccountRemoveInfo = accountRemoveInfo
        if (accountRemoveInfo == null) return
        mUserHomeHeaderManager?.bindCancellationWholeInformation(accountRemoveInfo)

        val mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false).displayer(CircleBitmapDisplayer(0))
            .build()
        val userEntity = accountRemoveInfo.userEntity
        if (userEntity != null) {
            ImageLoader.ins().displayImage(userEntity.portrait, userAvatar, mDisplayImageOptions)
            userInfoLayout?.visibility = View.VISIBLE
            // Computed once here and reused both for the VIP rights row and for the VIP hint in
            // the expired branch.
            val isVip = userEntity.isVipAvailable(TimeFormat.getServerTimeMillisByLocal())
            userIdTv?.text = getString(R.string.user_id, userEntity.userId.toString())
            val levelConfigInfo = LevelConfigManager.ins().getLevelConfigInfo(userEntity.level)
            if (levelConfigInfo != null) {
                userLevelTv?.text = getString(R.string.account_manage_user_level, userEntity.level.toString(), levelConfigInfo.levelTitle)
            }

            contributionValueTv?.text = accountRemoveInfo.contribution.toString()
            charmValueTv?.text = accountRemoveInfo.charm.toString()
            fashionValueTv?.text = accountRemoveInfo.fashion.toString()

            userRight0?.let {
                if (!userEntity.isYachtVip(TimeFormat.getServerTimeMillisByLocal())) {
                    it.visibility = View.GONE
                } else {
                    // A lookup result of -1 means no string resource exists for that level, so the
                    // title is left empty instead of passed to getString.
                    val yachtTitle = if (YachtConfig.getYachtLevelCorrespondLan(userEntity.yachtLevel) == -1) "" else
                        it.context.getString(YachtConfig.getYachtLevelCorrespondLan(userEntity.yachtLevel))
                    it.text = HtmlCompat.fromHtml(
                        getString(R.string.account_manage_user_right0, yachtTitle, TimeFormat.getDays(userEntity.yachtExpires)), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    it.visibility = View.VISIBLE
                }
            }

            userRight1?.let {
                // Hidden only when both balances are zero. For example, kd 0 and gold 5 still
                // shows the row with both numbers.
                if (accountRemoveInfo.kd == 0 && accountRemoveInfo.gold == 0) {
                    it.visibility = View.GONE
                } else {
                    it.text = CommonUtils.fromHtml(it.context, R.string.account_manage_user_right1, accountRemoveInfo.kd, accountRemoveInfo.gold)
                    it.visibility = View.VISIBLE
                }
            }

            userRight2?.let {
                if (accountRemoveInfo.lesson > 0) {
                    it.text = CommonUtils.fromHtml(it.context, R.string.account_manage_user_right2, accountRemoveInfo.lesson)
                    it.visibility = View.VISIBLE
                } else it.visibility = View.GONE
            }
            userRight3?.let {
                if (accountRemoveInfo.beatCount > 0) {
                    it.text = CommonUtils.fromHtml(it.context, R.string.account_manage_user_right3, accountRemoveInfo.beatCount)
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }
            if (isVip) {
                userRight4?.visibility = View.VISIBLE
                userRight4?.setText(R.string.account_manage_user_right4)
            } else {
                userRight4?.visibility = View.GONE
            }

            // These two rows are only ever made visible here. When coupleInfo or family is null,
            // their visibility stays as the layout defines it.
            accountRemoveInfo.coupleInfo?.let {
                userRight5?.visibility = View.VISIBLE
                userRight5Tips?.visibility = View.VISIBLE
                userRight5?.text = CommonUtils.fromHtml(this, R.string.log_out_cp_title, it.nickname)
                // getLogoutCpTips caches its text, so only the first bind's duration and number
                // are shown.
                userRight5Tips?.text = getLogoutCpTips(it.duration, it.coupleNum)
            }

            accountRemoveInfo.family?.let {
                userRight6?.visibility = View.VISIBLE
                userRight6?.text = getString(R.string.family_remove_account_already_joined, it.name)
            }

            val currentTime = TimeFormat.getServerTimeMillisByLocal()
            // The branch order matters. Any coolDownTime of zero or below counts as not applied
            // before it is compared with the clock. For example, with coolDownTime 0 and any
            // current time, the first branch wins.
            when {
                accountRemoveInfo.coolDownTime <= 0 -> { // 未申请注销 或者 已撤回注销 状态
                    reasonLayout?.visibility = View.VISIBLE
                    // The next-step button's enabled state follows the reason field, and its click
                    // handler is attached only in this branch.
                    reasonEdit?.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }

                        override fun afterTextChanged(s: Editable?) {
                            nextStepBtn?.isEnabled = s!!.isNotEmpty()
                        }
                    })

                    userInfoLayout?.alpha = 1f
                    mClUserPageRoot?.alpha = 1f

                    nextStepBtn?.setOnClickListener(clickListener)
                }
                // Still inside the cool-down period. The single operation button is relabelled and
                // routed to the remove_account_btn branch, which withdraws the request because
                // coolDownTime is still ahead of the clock.
                currentTime < accountRemoveInfo.coolDownTime -> { // 冷静期 申请中
                    reasonLayout?.visibility = View.GONE
                    topIntroLayout?.visibility = View.VISIBLE
                    iconTv?.visibility = View.VISIBLE
                    applyStatusTv?.apply {
                        visibility = View.VISIBLE
                        setText(R.string.account_manage_delete_applied)
                    }
                    statusIntroTv?.apply {
                        visibility = View.VISIBLE
                        text = getString(R.string.account_manage_delete_cool_down_time,
                                TimeFormat.getTime(accountRemoveInfo.coolDownTime, TimeFormat.Pattern.yyyy_MM_dd_3)
                        )
                    }
                    vipCancelHintTv?.visibility = View.GONE
                    operationLayout?.visibility = View.VISIBLE
                    cancelRemoveBtn?.visibility = View.GONE
                    removeAccountBtn?.setText(R.string.account_manage_delete_cancel_apply)
                    removeAccountBtn?.setOnClickListener(clickListener)

                    userInfoLayout?.alpha = 0.5f
                    mClUserPageRoot?.alpha = 0.5f
                }
                else -> { // 冷静期 过期
                    reasonLayout?.visibility = View.GONE
                    topIntroLayout?.visibility = View.VISIBLE
                    iconTv?.visibility = View.GONE
                    applyStatusTv?.visibility = View.GONE
                    statusIntroTv?.apply {
                        visibility = View.VISIBLE
                        // Both values are whole-day counts from integer division by the
                        // milliseconds in a day. The end day is the cool-down end plus seven days.
                        val a = TimeFormat.getServerTimeMillisByLocal() / (24 * 60 * 60 * 1000)
                        val b = (7*24*60*60*1000 + accountRemoveInfo.coolDownTime) / (24 * 60 * 60 * 1000)
                        // Worked example: cool-down ending on day 100 with today being day 103
                        // gives a = 103 and b = 107, so dif = 107 - 103 + 1 = 5. A negative dif
                        // leaves the text unchanged.
                        val dif = (b - a + 1).toInt()
                        if (dif >= 0) {
                            statusIntroTv?.text = getString(R.string.account_manage_delete_think_about, dif)
                        }
                    }
                    userInfoLayout?.alpha = 0.5f
                    mClUserPageRoot?.alpha = 0.5f

                    vipCancelHintTv?.visibility = if (isVip) View.VISIBLE else View.GONE
                    operationLayout?.visibility = View.VISIBLE
                    cancelRemoveBtn?.visibility = View.VISIBLE
                    cancelRemoveBtn?.setOnClickListener(clickListener)
                    removeAccountBtn?.setText(R.string.account_manage_delete_sure)
                    removeAccountBtn?.setOnClickListener(clickListener)
                }
            }
        }
    }

    /**
     * Checks run in order, and each can stop the request. A family owner with at least two members
     * gets the cannot-remove dialog. An owner whose family has one member passes. An empty reason
     * returns silently. Only then is the reason handed to the rule screen through the launcher.
     */
    fun applyRemoveAccount() {
        val family = mAccountRemoveInfo?.family
        if (family != null) {
            val look = FamilyConfig.MemberRole.look(family.role)
            if (look == FamilyConfig.MemberRole.Owner && family.memberNum >= 2) {
                showFamilyCannotRemove()
                return
            }
        }

        // The button is enabled only when the text watcher sees a non-empty reason, but the reason
        // is checked again here before launching.
        val reason = reasonEdit?.text.toString()
        if (TextUtils.isEmpty(reason)) return

        val intent = Intent(this, ApplyAccountRemoveRuleActivity::class.java)
        intent.putExtra("reason", reason)
        mStartActivityLauncher.launch(intent)
    }

    /**
     * Called both from the cooling-down remove button and from the cancel button after expiry. On
     * success the screen is switched to the withdrawn layout in place, with no new fetch. On
     * failure nothing changes.
     */
    fun accountRemoveRecall() {
        mData?.accountRemoveRecall(object : LoginData.IAccountListener {
            override fun onSuccess() {
                reasonLayout?.visibility = View.GONE
                topIntroLayout?.visibility = View.VISIBLE
                iconTv?.visibility = View.GONE
                applyStatusTv?.apply {
                    visibility = View.VISIBLE
                    setText(R.string.account_manage_delete_recall)
                    (layoutParams as ConstraintLayout.LayoutParams).topMargin = resources.getDimensionPixelOffset(R.dimen.margin_huge)
                }
                statusIntroTv?.visibility = View.GONE
                vipCancelHintTv?.visibility = View.GONE
                operationLayout?.visibility = View.GONE

                userInfoLayout?.visibility = View.VISIBLE
                userInfoLayout?.alpha = 1f
                mClUserPageRoot?.alpha = 1f
            }

            override fun onFailed(errno: Int, errMsg: String?) {

            }
        })
    }

    /**
     * Only reached after the confirmation dialog. A successful server call leads to
     * toLoginActivity, and a failure leaves the screen as it is.
     */
    fun accountRemoveConfirm() {
        mData?.accountRemoveConfirm(object : LoginData.IAccountListener {
            override fun onSuccess() {
                toLoginActivity()
            }

            override fun onFailed(errno: Int, errMsg: String?) {
            }

        })
    }

    /**
     * Also called for one error code from the rule screen's result. It rewrites the local login
     * history without entries whose userId matches the current user, then clears the user data,
     * then opens the login screen in a new task.
     */
    fun toLoginActivity() {
        val mLoginHistoriesRequest = LoginHistoriesRequest()

        // Read before UserDataClear.clearUserData runs, so the filter uses the id of the account
        // being removed.
        val userId = BaseUserConfig.ins().getUserIdInt()
        val historyAccounts = mLoginHistoriesRequest.requestAllLocalLoginHistories()
        val list = ArrayList<HistoryLoginAccountEntity>()
        if (historyAccounts != null) {
            val size: Int = historyAccounts.size
            for (i in 0 until size) {
                val loginEntity = historyAccounts[i]
                // Entries are copied in their original order. For example, a history for users 5,
                // 9 and 5 with current user 5 is saved as just 9.
                if (loginEntity.userId != userId) {
                    list.add(loginEntity)
                }
            }
        }
        val jsonArray = JSONArray()
        list.forEach {
            jsonArray.put(it.toJsonObject())
        }
        // Replaces the stored history with the filtered array. When no history exists, an empty
        // array is saved.
        mLoginHistoriesRequest.requestSaveLoginHistories2Local(jsonArray)

        UserDataClear.clearUserData()

        val intent = Intent(this@ApplyAccountRemoveActivity, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startEnterActivity(intent)
    }

    /**
     * The result is cached in logoutCpTips on the first call. Later calls return the first text,
     * whatever days and number they pass.
     */
    private fun getLogoutCpTips(days : Int, number : Int): CharSequence? {
        if (logoutCpTips == null) {
            logoutCpTips = SpanFormatter.format(this@ApplyAccountRemoveActivity.getQuantityAnnotationText(
                    R.plurals.log_out_cp_hint,
                    days,
                    true,
                    false), days, NumberUtil.formatNumber(this@ApplyAccountRemoveActivity, number))
        }
        return logoutCpTips
    }

    /**
     * Null until getLogoutCpTips first runs, and kept for the life of this activity instance.
     */
    private var logoutCpTips: CharSequence? = null


    /**
     * Returns without a dialog when the cached info has no family name. The first button's action
     * is empty. The second button opens FeedbackActivity on top of this screen.
     */
    private fun showFamilyCannotRemove() {
        val name = mAccountRemoveInfo?.family?.name ?: return
        DialogHint.make(DialogConfig.Type.UnCancelable, 4, this,
                getString(R.string.family_remove_account_failed_tip, name),
                getString(R.string.family_call_reward_dialog_confirm), {
        }, getString(R.string.accompany_search_feedback), {
            val intent = Intent(this, FeedbackActivity::class.java)
            startActivity(intent)
        }).title(R.string.family_remove_account_failed).show()
    }
}
