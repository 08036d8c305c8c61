/*
 * Bottom-sheet dialog that shows a family's daily call status and lets the user send a call for
 * the family id passed in its arguments. When the view is created it binds views and wires
 * listeners. It then renders a CallInfoEntity handed in through make or setCallInfo, or fetches
 * one through CallData, switching between loading, error and content states. Pressing confirm
 * posts a call, and the result updates the count, gold cost, reward lists, level notice and
 * completed state. Flags gathered across calls are acted on in onViewDestroyed, which may send a
 * group chat message and notify onCallResultListener.
 */
package com.pelnoren.chunk.controller.dialog.family.call

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.richtext.RichTextManager
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.model.family.CallData
import com.pelnoren.chunk.model.family.CallInfoEntity
import com.pelnoren.chunk.model.family.CallInfoResultEntity
import com.pelnoren.chunk.model.family.CallInfoRewardConfig
import com.pelnoren.chunk.model.family.CallInfoRewardTypeConfig
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.party.R
import kotlin.math.abs

class CallDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    /**
     * Read from the "id" argument in initViews; the dialog dismisses itself if it is still NO_ID
     * there.
     */
    private var mFamilyId = NO_ID
    /**
     * Preloaded info; when it is non-null at initData, the first render skips the network request.
     */
    private var mCallInfo: CallInfoEntity? = null
    /**
     * Invoked from onViewDestroyed only when a call result asked for a detail refresh.
     */
    var onCallResultListener: OnCallResultListener? = null

    /**
     * Takes effect only before the view is created, because initData reads mCallInfo just once.
     */
    fun setCallInfo(callInfo: CallInfoEntity) {
        mCallInfo = callInfo
    }

    interface OnCallResultListener {
        /**
         * refreshShowLoading is false after a successful call and true after a failure with error
         * code 460017.
         */
        fun onCallBack(refreshShowLoading: Boolean)
    }

    /**
     * Order matters: initViews reads the family id and finds the views that initEvent attaches
     * listeners to and initData fills.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        initViews()
        initEvent()
        initData()
    }

    /**
     * Uses the preloaded entity when present; otherwise shows the loading state and requests the
     * info.
     */
    private fun initData() {
        if (mCallInfo != null) {
            showSuccessUi(mCallInfo)
        } else {
            getCallInfo()
        }
    }

    private var rootLayout: View? = null
    private var callLogo: View? = null
    private var optionDialog: View? = null
    private var iconCallCountStart: View? = null
    private var iconCallCountEnd: View? = null
    private var explain: View? = null
    private var callCount: TextView? = null
    private var rewardItem: View? = null
    private var mRewardGainedList: RecyclerView? = null
    private var mNextRewardList: RecyclerView? = null
    private var mRewardObtainedAdapter: RewardAdapter? = null
    private var mRewardConfigAdapter: RewardAdapter? = null
    private var useGoldItem: View? = null
    private var useGold: TextView? = null
    private var confirm: ImageFilterView? = null
    private var newMemberHint: TextView? = null
    private var callExplain: TextView? = null
    private var activeTipsItem: View? = null
    private var dialogPageLoadingView: View? = null
    private var dialogPageErrorView: View? = null
    private var confirmLoadingView: View? = null
    private var hideUseGold: TextView? = null
    private var itemRewardGained: View? = null
    private var iconPlayCompleted: View? = null
    private var tvPlayCompleted: View? = null
    private var callCountHintStart: View? = null
    private var callCountHintEnd: View? = null
    /**
     * Calls dismiss when the arguments or the id are missing, leaving every view field null, so
     * the later steps reach views only through null-safe calls.
     */
    private fun initViews() {
        val arguments = arguments
        if (arguments == null) {
            dismiss()
            return
        }
        mFamilyId = arguments.getInt("id", NO_ID)
        if (NO_ID == mFamilyId) {
            dismiss()
            return
        }
        rootLayout = findViewById(R.id.rootLayout)
        callLogo = findViewById(R.id.callLogo)
        optionDialog = findViewById(R.id.optionDialog)
        iconCallCountStart = findViewById(R.id.iconCallCountStart)
        iconCallCountEnd = findViewById(R.id.iconCallCountEnd)
        callCountHintStart = findViewById(R.id.callCountHintStart)
        callCountHintEnd = findViewById(R.id.callCountHintEnd)
        explain = findViewById(R.id.explain)
        callCount = findViewById(R.id.callCount)
        rewardItem = findViewById(R.id.rewardItem)
        useGoldItem = findViewById(R.id.useGoldItem)
        useGold = findViewById(R.id.useGold)
        confirm = findViewById(R.id.confirm)
        newMemberHint = findViewById(R.id.newMemberHint)
        callExplain = findViewById(R.id.callExplain)
        activeTipsItem = findViewById(R.id.activeTipItem)
        dialogPageLoadingView = findViewById(R.id.dialogPageLoadingView)
        dialogPageErrorView = findViewById(R.id.dialogPageErrorView)
        confirmLoadingView = findViewById(R.id.confirmLoadingView)
        hideUseGold = findViewById(R.id.hideUseGold)
        itemRewardGained = findViewById(R.id.itemRewardGained)
        iconPlayCompleted = findViewById(R.id.iconPlayCompleted)
        tvPlayCompleted = findViewById(R.id.tvPlayCompleted)
        initRecyclerView()
        // Confirm stays disabled until showSuccessUi finds the user can call, or until
        // showConfirmLoadingUi(false) re-enables it after a request.
        confirm?.isEnabled = false
    }

    /**
     * The obtained list gets a TYPE_OBTAINED adapter and the next-reward list a TYPE_CONFIG
     * adapter. Both drop their item animators, so change notifications from setData rebind rows
     * without the default change animation.
     */
    private fun initRecyclerView() {
        mRewardGainedList = findViewById(R.id.rewardGainedList)
        mNextRewardList = findViewById(R.id.nextRewardList)
        // If the activity is gone, neither adapter is created, and later setData calls are skipped
        // by the null-safe calls.
        val activity = provideActivity()
        if (activity == null || activity.isFinishing) {
            return
        }
        mRewardObtainedAdapter = RewardAdapter(RewardAdapter.TYPE_OBTAINED)
        val itemDecoration = object : RecyclerView.ItemDecoration() {
        }
        mRewardGainedList?.let {
            it.itemAnimator = null
            it.adapter = mRewardObtainedAdapter
        }
        mRewardConfigAdapter = RewardAdapter(RewardAdapter.TYPE_CONFIG)
        mRewardConfigAdapter?.let {
            // Gift bubbles are requested by RewardConfigViewHolder after layout; this gate limits
            // how often they actually appear.
            it.onGiftPopCallBack = object : RewardAdapter.OnGiftPopCallBack {
                override fun showGiftPopup(showView: View, msg: String) {
                    val activity = provideActivity()
                    if (activity == null || activity.isFinishing) {
                        return
                    }
                    // Once the app-wide show count is above 1, no further bubble is shown.
                    if (HelperUtils.getHelperAppInstance().showGiftPopCount > 1) {
                        return
                    }
                    val lastShowGiftPop = HelperUtils.getHelperAppInstance().lastShowGiftPop
                    // A bubble shows only when the stored timestamp is 0 or does not fall on today
                    // by server time; each shown bubble bumps the count through
                    // addCallGiftPopShowCount.
                    if (0L == lastShowGiftPop || !TimeFormat.isTodayByServerTime(lastShowGiftPop)) {
                        PopupHint.make(
                                PopupConfig.Type.DarkBelow,
                                activity,
                                showView,
                                msg
                        ).show()
                        HelperUtils.getHelperAppInstance().addCallGiftPopShowCount()
                    }
                }
            }
        }
        mNextRewardList?.let {
            it.itemAnimator = null
            it.adapter = mRewardConfigAdapter
            it.addItemDecoration(itemDecoration)
        }
    }

    /**
     * Loading state: the error view is hidden, the spinner is shown and the content is hidden.
     */
    private fun showLoadingUi() {
        dialogPageErrorView?.visibility = View.GONE
        dialogPageLoadingView?.visibility = View.VISIBLE
        hideContentUi()
    }

    /**
     * While a call is posting, confirm is dimmed to 0.1 alpha and disabled. A View passes touches
     * to its OnTouchListener only while enabled, so this also blocks new presses. Restoring sets
     * full alpha and enables confirm regardless of its earlier state.
     */
    private fun showConfirmLoadingUi(show: Boolean) {
        if (show) {
            confirmLoadingView?.visibility = View.VISIBLE
            confirm?.let {
                it.alpha = 0.1f
                it.isEnabled = false
            }
        } else {
            confirmLoadingView?.visibility = View.GONE
            confirm?.let {
                it.alpha = 1f
                it.isEnabled = true
            }
        }


    }

    /**
     * Uses INVISIBLE rather than GONE, so these views keep their layout space while loading or in
     * error.
     */
    private fun hideContentUi() {
        explain?.visibility = View.INVISIBLE
        visibleCallCountItem(View.INVISIBLE)
        rewardItem?.visibility = View.INVISIBLE
        confirm?.visibility = View.INVISIBLE
    }

    /**
     * Toggles the count value together with its two icons and two hint labels.
     */
    private fun visibleCallCountItem(visibility: Int) {
        iconCallCountStart?.visibility = visibility
        iconCallCountEnd?.visibility = visibility
        callCountHintStart?.visibility = visibility
        callCountHintEnd?.visibility = visibility
        callCount?.visibility = visibility
    }

    /**
     * A click on the error view retries the fetch and a click on the root dismisses. callLogo and
     * optionDialog get the same listener but match neither id, so clicks on them are consumed and
     * do not reach the root's dismiss.
     */
    private fun initEvent() {
        val baseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (null == v) {
                    return
                }
                when (v.id) {
                    R.id.dialogPageErrorView -> getCallInfo()

                    R.id.rootLayout -> dismiss()

                    else -> {
                    }
                }
            }
        }
        // Custom tap detection for confirm. A press counts only if it starts at least 500 ms after
        // the previous accepted press, stays within touch slop, and is released before the
        // long-press timeout. Every event is consumed, and none is handled while a call request is
        // pending.
        confirm?.setOnTouchListener(object : View.OnTouchListener {
            private var availableClick: Boolean = false
            private var downX = 0F
            private var downY = 0F
            private var downTime = 0L
            // -1 marks the slop as not yet read; it is loaded once from the view's
            // ViewConfiguration on the first event.
            private var mTouchSlop = -1
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (mTouchSlop == -1 && v != null) {
                    val vc = ViewConfiguration.get(v.context)
                    mTouchSlop = vc.scaledTouchSlop
                }
                if (event != null && !isRequestingCall) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            val currentTimeMillis = System.currentTimeMillis()
                            // preCallTime moves only on an accepted down. Example: an accepted
                            // down at 1000 ms followed by a down at 1300 ms gives 300 < 500, so it
                            // is ignored; a down at 1500 ms would be accepted.
                            if (currentTimeMillis - preCallTime >= 500) {
                                availableClick = true
                                downX = event.x
                                downY = event.y
                                downTime = currentTimeMillis
                                preCallTime = currentTimeMillis
                                // Dims confirm as press feedback; UP and CANCEL restore brightness
                                // 1.
                                confirm?.setBrightness(0.75f)
                            } else {
                                availableClick = false
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (availableClick) {
                                val xDistance = abs(event.x - downX)
                                val yDistance = abs(event.y - downY)
                                // Moving by the slop or more on either axis turns the gesture into
                                // a drag and cancels the tap.
                                if (xDistance >= mTouchSlop || yDistance >= mTouchSlop) {
                                    availableClick = false
                                }
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            // The hold time is measured from the accepted down; a release after
                            // the long-press timeout does not post.
                            if (availableClick && System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
                                postCall()
                            }
                            confirm?.setBrightness(1f)
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            confirm?.setBrightness(1f)
                        }
                        else -> {
                        }
                    }
                }
                return true
            }

        })
        callLogo?.setOnClickListener(baseClickListener)
        optionDialog?.setOnClickListener(baseClickListener)
        rootLayout?.setOnClickListener(baseClickListener)
        dialogPageErrorView?.setOnClickListener(baseClickListener)
    }

    /**
     * Time in ms of the last accepted press on confirm; it is read and written only by the touch
     * listener.
     */
    private var preCallTime: Long = 0

    // <editor-fold defaultstate="collapsed" desc="接口请求">
    private fun getCallInfo() {
        showLoadingUi()
        val activity = provideActivity()
        if (activity == null || activity.isFinishing) {
            return
        }
        // Results arrive on listener callbacks; a failure shows the error view, and a click on it
        // repeats this request.
        CallData().getCallInfo(
                activity, mFamilyId, false, object : CallData.ICallInfoListener {
            override fun onFailed(errno: Int, errMsg: String?) {
                showFailedUi()
                isRequestingCall = false
            }

            // A null entity from a successful response is routed to the error state by
            // showSuccessUi.
            override fun onSuccess(familyId: Int, entity: CallInfoEntity?) {
                showSuccessUi(entity)
            }
        })
    }

    /**
     * True from the moment a call is posted until either callback runs; while it is true, the
     * confirm touch listener ignores all events.
     */
    private var isRequestingCall = false
    /**
     * Vibrates for 300 ms, shows the button spinner, then posts the call. Both callbacks hide the
     * spinner, which re-enables confirm, and clear isRequestingCall.
     */
    private fun postCall() {
        val activity = provideActivity() ?: return
        if (activity.isFinishing) {
            return
        }
        VibratorHelper.vibratorOneshot(activity, 300)
        showConfirmLoadingUi(true)
        isRequestingCall = true
        CallData().postCallInfo(
                activity, mFamilyId, object : CallData.ICallInfoResultListener {
            override fun onFailed(errno: Int, errMsg: String?) {
                showConfirmLoadingUi(false)
                changeCallFailed(errno, errMsg)
                // Only this error code requests a refresh on close, with refreshShowLoading set to
                // true; other failures leave both flags as they were.
                if (460017 == errno) {
                    needRefreshDetail = true
                    refreshShowLoading = true
                }
                isRequestingCall = false
            }

            override fun onSuccess(entity: CallInfoResultEntity?) {
                // Every success asks for a refresh on close without a loading indicator; a later
                // success overwrites an earlier failure's true with false.
                needRefreshDetail = true
                refreshShowLoading = false
                showConfirmLoadingUi(false)
                changeCallSuccess(entity)
                isRequestingCall = false
            }
        })
    }

    /**
     * Error 450003 with a message opens a cancelable dialog whose common_recharge button opens
     * UserAccountActivity. Error 460029 switches to the completed state. Other codes show nothing
     * here.
     */
    private fun changeCallFailed(errno: Int, errMsg: String?) {
        val activity = provideActivity()
        if (!checkRun(activity)) {
            return
        }
        if (450003 == errno) {
            if (errMsg != null) {
                DialogHint.make(
                        DialogConfig.Type.Cancelable,
                        4,
                        activity,
                        errMsg,
                        R.string.common_recharge,
                        {
                            UserAccountActivity.open(
                                    activity, 1
                            )
                        },
                        R.string.cancel,
                        null
                ).show()
            }
        } else if (460029 == errno) {
            showPlayCompletedUi()
        }
    }

    /**
     * Set by call results and read in onViewDestroyed to decide whether to notify
     * onCallResultListener.
     */
    private var needRefreshDetail = false
    private var refreshShowLoading = false
    /**
     * Latest count of today's calls, reused as the count in the group chat message.
     */
    private var todayCallCount = 0
    private var activeScoreOfToday = 0
    /**
     * Gold cost from the latest response; its old value is checked before being overwritten to set
     * hasGoldCalled.
     */
    private var goldCallUse = 0
    /**
     * Family level seen last, used to detect a rise between responses; showFailedUi resets it to
     * 0.
     */
    private var curFamilyLevel: Int = 0
    /**
     * Once true it stays true and makes onViewDestroyed send the group message.
     */
    private var hasGoldCalled = false
    /**
     * Applies a call result in place without reloading. It animates the new count and updates the
     * gold cost and tip, then refreshes both reward lists with the obtained rows animated. It
     * reports level changes last and switches to the completed state when the maximum is reached.
     */
    private fun changeCallSuccess(entity: CallInfoResultEntity?) {
        if (null == entity) {
            return
        }
        todayCallCount = entity.times
        changeCallCount(todayCallCount)
        useGold?.text = entity.config.goldNum.toString()
        // times == 1 means this response brought the count to one, so the gold row slides in at
        // that point.
        if (entity.times == 1) {
            showGold()
        }
        // Example: after a load with goldNum 0, a first success with goldNum 10 leaves
        // hasGoldCalled false and sets goldCallUse to 10. A second success then finds 10 > 0 and
        // sets hasGoldCalled to true.
        if (goldCallUse > 0) {
            hasGoldCalled = true
        }
        goldCallUse = entity.config.goldNum
        if (entity.isShowTip) {
            hideUseGold?.text = goldCallUse.toString()
            showTipUi()
        }
        activeScoreOfToday = entity.activeScoreOfToday
        changConfigUi(entity.config)
        // Enabled before setData, so rows rebound by this update play the title animation; nothing
        // in this class switches it back off.
        mRewardObtainedAdapter?.showAnimation = true
        mRewardObtainedAdapter?.setData(entity.obtained)
        itemRewardGained?.visibility =
                if (if (entity.obtained.size > 0) true else false) View.VISIBLE else View.GONE
        val familyLevel = entity.familyLevel
        // isUpgrade 1 opens the level-up dialog; otherwise a higher level only shows a toast.
        // Example: with curFamilyLevel 3, a response with level 4 and isUpgrade 0 toasts level 4.
        if (1 == entity.isUpgrade) {
            showFamilyUpDialog(familyLevel)
        } else if (curFamilyLevel < familyLevel) {
            activeTipsItem?.context?.let {
                val tip = it.getString(R.string.family_call_leve_up_title, familyLevel)
                ToastUtils.showText(it, tip)
            }
        }
        curFamilyLevel = familyLevel
        if (entity.isCalledMaxTimes) {
            showPlayCompletedUi()
        }
    }

    /**
     * FamilyLevelUpDialog needs a FragmentActivity; with any other activity type nothing is shown.
     */
    private fun showFamilyUpDialog(familyLevel: Int) {
        val activity = provideActivity()
        if (!checkRun(activity)) {
            return
        }
        if (activity is FragmentActivity) {
            FamilyLevelUpDialog.openFamilyLevelUpDialog(activity, familyLevel)
        }
    }

    private var callCountAnimation: Animation? = null
    /**
     * The scale animation is loaded once and reused for each count change.
     */
    private fun changeCallCount(count: Int) {
        val activity = provideActivity()
        if (!checkRun(activity)) {
            return
        }
        if (callCountAnimation == null) {
            callCountAnimation = AnimationUtils.loadAnimation(
                    activity, R.anim.view_scale_180to100_alpha_0to1_time500
            )
        }
        callCount?.text = count.toString()
        callCount?.startAnimation(callCountAnimation)
    }

    private var goldAnimation: Animation? = null
    /**
     * Makes the gold row visible and restarts its slide-in; clearAnimation runs first so an
     * animation still in progress is stopped.
     */
    private fun showGold() {
        val activity = provideActivity()
        if (!checkRun(activity)) {
            return
        }
        if (goldAnimation == null) {
            goldAnimation = AnimationUtils.loadAnimation(activity, R.anim.view_botton_tran_in_500)
        }
        useGoldItem?.visibility = View.VISIBLE
        useGoldItem?.clearAnimation()
        useGoldItem?.startAnimation(goldAnimation)
    }

    /**
     * Completed state: hides confirm, the gold row, the rewards and the hints, and shows the
     * completed icon and text.
     */
    private fun showPlayCompletedUi() {
        iconPlayCompleted?.visibility = View.VISIBLE
        tvPlayCompleted?.visibility = View.VISIBLE
        callExplain?.visibility = View.INVISIBLE
        confirm?.visibility = View.INVISIBLE
        useGoldItem?.let {
            it.clearAnimation()
            // Dropping the cached animation makes a later showGold load a fresh one.
            goldAnimation = null
            it.visibility = View.GONE
        }
        rewardItem?.visibility = View.INVISIBLE
        newMemberHint?.visibility = View.INVISIBLE
        confirmLoadingView?.visibility = View.INVISIBLE
    }

    /**
     * Full render of fetched or preloaded info; a null entity falls back to the error state. The
     * family level stored here becomes the base for later level-change checks.
     */
    private fun showSuccessUi(entity: CallInfoEntity?) {
        if (null == entity) {
            showFailedUi()
            return
        }
        curFamilyLevel = entity.familyLevel
        dialogPageLoadingView?.visibility = View.GONE
        dialogPageErrorView?.visibility = View.GONE
        visibleCallCountItem(View.VISIBLE)
        explain?.visibility = View.VISIBLE
        rewardItem?.visibility = View.VISIBLE
        confirm?.visibility = View.VISIBLE
        todayCallCount = entity.timesOfMine
        val count = todayCallCount.toString()
        callCount?.text = count
        useGold?.text = entity.config.goldNum.toString()
        // When calling is allowed, the gold row appears only if the user has already called today.
        // When it is not allowed, confirm is disabled at 0.3 alpha and newMemberHint is shown
        // instead.
        if (entity.isCanCall) {
            confirm?.let {
                it.isEnabled = true
                it.alpha = 1f
            }
            newMemberHint?.visibility = View.GONE
            if (todayCallCount > 0) {
                useGoldItem?.visibility = View.VISIBLE
            } else {
                useGoldItem?.visibility = View.GONE
            }
        } else {
            confirm?.let {
                it.isEnabled = false
                it.alpha = 0.3f
            }
            useGoldItem?.visibility = View.GONE
            newMemberHint?.visibility = View.VISIBLE
        }
        goldCallUse = entity.config.goldNum
        changConfigUi(entity.config)
        mRewardObtainedAdapter?.setData(entity.obtained)
        itemRewardGained?.visibility =
                if (if (entity.obtained.size > 0) true else false) View.VISIBLE else View.GONE
        if (entity.isCalledMaxTimes) {
            showPlayCompletedUi()
        }
    }

    private var tipInAnimation: Animation? = null
    private var tipOutAnimation: Animation? = null
    /**
     * Each call restarts the 2 s display: the pending hide is removed before a new one is posted,
     * so overlapping tips hide 2 s after the latest one.
     */
    private fun showTipUi() {
        val activity = provideActivity()
        if (activity == null || activity.isFinishing) {
            return
        }
        if (tipInAnimation == null) {
            tipInAnimation =
                    AnimationUtils.loadAnimation(activity, R.anim.view_left_tran_in)
        }
        activeTipsItem?.visibility = View.VISIBLE
        activeTipsItem?.removeCallbacks(hidCallBack)
        activeTipsItem?.clearAnimation()
        activeTipsItem?.startAnimation(tipInAnimation)
        // The Runnable is created once and reused, so removeCallbacks can find the pending post.
        if (hidCallBack == null) {
            hidCallBack = Runnable { hidTip() }
        }
        activeTipsItem?.postDelayed(hidCallBack, 2000)
    }

    private var hidCallBack: Runnable? = null
    /**
     * Loads the slide-out animation once and plays it on the tip row.
     */
    private fun hidTip() {
        val activity = provideActivity()
        if (activity == null || activity.isFinishing) {
            return
        }
        if (tipOutAnimation == null) {
            tipOutAnimation =
                    AnimationUtils.loadAnimation(activity, R.anim.view_left_tran_out)
        }
        activeTipsItem?.clearAnimation()
        activeTipsItem?.startAnimation(tipOutAnimation)
    }

    /**
     * Only the next-reward list depends on the reward config.
     */
    private fun changConfigUi(rewardConfig: CallInfoRewardConfig) {
        mRewardConfigAdapter?.setData(rewardConfig.rewardCall)
    }

    /**
     * Error state: content is hidden as in loading, and the stored level is reset to 0.
     */
    private fun showFailedUi() {
        curFamilyLevel = 0
        dialogPageErrorView?.visibility = View.VISIBLE
        dialogPageLoadingView?.visibility = View.GONE
        hideContentUi()
    }
    // </editor-fold>
    /**
     * 释放动画
     */
    private fun releaseAnimation() {
        // Stops running animations and any pending tip hide, and drops the cached animations so
        // they are reloaded if needed.
        if (callCountAnimation != null) {
            callCount?.clearAnimation()
            callCountAnimation = null
        }
        if (goldAnimation != null) {
            useGoldItem?.clearAnimation()
            goldAnimation = null
        }
        if (tipInAnimation != null || tipOutAnimation != null) {
            activeTipsItem?.removeCallbacks(hidCallBack)
            activeTipsItem?.clearAnimation()
            tipInAnimation = null
            tipOutAnimation = null
            hidCallBack = null
        }
    }

    /**
     * Animations are released first. Then a group message is sent if a gold call happened, and the
     * listener is notified if any result asked for a refresh.
     */
    override fun onViewDestroyed() {
        releaseAnimation()
        super.onViewDestroyed()
        if (hasGoldCalled) {
            onSendGroupMessage()
        }
        if (needRefreshDetail) {
            onCallResultListener?.onCallBack(refreshShowLoading)
        }
    }

    // <editor-fold defaultstate="collapsed" desc="确认是否主动发消息">
    private fun onSendGroupMessage() {
        //向群内发消息
        val userFamily: FamilyEntity? = BaseUserConfig.ins().userFamily
        // Sends only when the user's own family matches this dialog's family.
        if (null == userFamily || userFamily.familyId != mFamilyId) {
            return
        }
        // Looks up the chat group by groupId; on success it posts a task to the UI thread that
        // sends a call message with today's call count and active score.
        IMManagerParty.instance().extChat.findChatGroup(
                1, userFamily.groupId
        ) { success, attPamars ->
            if (success && attPamars != null) {
                Task(-1, { taskId, adjustPriority, isCancelled ->
                    IMManagerParty
                            .instance()
                            .extChat
                            .groupMessageSender(attPamars.chatGroup)
                            .sendCallMessage(todayCallCount, activeScoreOfToday)
                }).postToUI()
            }
        }
    }
    // </editor-fold>

    override fun onDialogCreated(dialog: Dialog) {
        // Back presses and outside touches both cancel the dialog.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        refreshDialogSize()
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_call, container, false)
    }

    /**
     * Sizes the window to full width and wrapped height, anchored to the bottom; returns without
     * change if the dialog, window or attributes are missing.
     */
    private fun refreshDialogSize() {
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val lpWindow = window.attributes ?: return
        lpWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        lpWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lpWindow.gravity = Gravity.BOTTOM
        window.attributes = lpWindow
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return "CallDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    /**
     * Priority reported to DialogHint through AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 150
    }

    /**
     * Single-type adapter: the constructor type decides both getItemViewType and the layout, so
     * each instance shows one kind of row. mData is owned here and is replaced or compared by
     * setData.
     */
    class RewardAdapter constructor(private val type: Int = TYPE_CONFIG) :
            BaseRecyclerViewAdapter<RewardAdapter.BaseRewardViewHolder>() {
        private val mData: MutableList<CallInfoRewardTypeConfig> = ArrayList()
        private val mOptions: DisplayImageOptions =
                LoadImageUtils.getBuilder(R.drawable.default_load).build()
        /**
         * Set by the dialog only after a successful call; while it is false, obtained rows bind
         * without animation.
         */
        var showAnimation = false
        /**
         * Loaded on the first obtained-row bind and shared by every obtained row.
         */
        private var rewardTipAnimation: Animation? = null
        interface OnGiftPopCallBack {
            fun showGiftPopup(showView: View, msg: String)
        }

        var onGiftPopCallBack: OnGiftPopCallBack? = null
        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): BaseRewardViewHolder {
            // Any viewType other than TYPE_OBTAINED gets the config layout.
            return if (viewType == TYPE_OBTAINED) {
                val inflate = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_call_reward_gained_layout, parent, false)
                RewardGainedViewHolder(inflate)
            } else {
                val inflate = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_call_reward_config_layout, parent, false)
                RewardConfigViewHolder(inflate)
            }
        }

        override fun getItemViewType(position: Int): Int = type

        override fun getItemCount(): Int = mData.size

        /**
         * When the new size differs from the current one, the list is replaced and notify gets the
         * old count. With equal sizes, rows are compared pairwise without replacing mData, and
         * only rows where isSameConfigAndChangeData returns false are notified. Example: 3 old
         * rows and 3 new rows with row 1 different notifies row 1; 4 new rows replaces the list.
         * Null counts as size 0.
         */
        fun setData(data: Collection<CallInfoRewardTypeConfig>?) {
            val itemCount = itemCount //旧的数据集合数量
            if ((if (data?.size != null) data.size else 0) != this.itemCount) {

                this.mData.clear()
                data?.let {
                    this.mData.addAll(it)
                }
                notify(itemCount)
            } else data?.forEachIndexed { i, item ->
                if (!this.mData[i].isSameConfigAndChangeData(item)) {
                    notifyItemChanged(i)
                }
            }
        }

        fun getItem(position: Int): CallInfoRewardTypeConfig? {
            // Out-of-range positions return null, which bindBaseUi treats as nothing to bind.
            return if (mData.isNotEmpty() && position in 0 until mData.size) mData[position] else null
        }

        override fun onBindViewHolder(
                holder: BaseRewardViewHolder,
                position: Int
        ) {
            // Obtained rows get the shared animation and the showAnimation flag; config rows get
            // the gift popup callback.
            if (holder is RewardGainedViewHolder) {
                if (rewardTipAnimation == null) {
                    rewardTipAnimation =
                            AnimationUtils.loadAnimation(
                                    holder.itemView.context,
                                    R.anim.view_scale_140to100_alpha_0to1_time500
                            )
                }
                holder.bindUi(getItem(position), mOptions, showAnimation, rewardTipAnimation)
            } else if (holder is RewardConfigViewHolder) {
                holder.bindUi(getItem(position), mOptions, onGiftPopCallBack)
            }
        }

        open class BaseRewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            protected val iconReward: ImageView = itemView.findViewById(R.id.iconReward)
            protected val rewardTitle: TextView = itemView.findViewById(R.id.rewardTitle)

            /**
             * Resolved once per holder from the item view's context.
             */
            private val activeColor: Int =
                    ContextCompat.getColor(itemView.context, R.color.design_main_v2)

            /**
             * A null item returns before the image or title is loaded.
             */
            protected fun bindBaseUi(
                    itemData: CallInfoRewardTypeConfig?,
                    mOptions: DisplayImageOptions
            ) {
                if (null == itemData) {
                    return
                }
                ImageLoader.ins().displayImage(itemData.url, iconReward, mOptions)
                // The title passes through RichTextManager, with activeColor given for both color
                // arguments.
                setFontText(rewardTitle, itemData.title, activeColor)
            }

            private fun setFontText(textView: TextView, source: CharSequence?, color: Int) {
                textView.text = RichTextManager.getInstance().replace(
                        textView.context, source, 0, 4, color, color
                )
            }
        }

        /**
         * Plays the title animation only when the adapter flag is on and the animation was loaded.
         */
        class RewardGainedViewHolder(itemView: View) : BaseRewardViewHolder(itemView) {
            fun bindUi(
                    itemData: CallInfoRewardTypeConfig?,
                    mOptions: DisplayImageOptions,
                    showAnimation: Boolean,
                    rewardTipAnimation: Animation?
            ) {
                bindBaseUi(itemData, mOptions)
                if (showAnimation && rewardTipAnimation != null) {
                    rewardTitle.startAnimation(rewardTipAnimation)
                }
            }
        }

        class RewardConfigViewHolder(itemView: View) : BaseRewardViewHolder(itemView) {
            private val rewardTip: TextView = itemView.findViewById(R.id.rewardTip)

            fun bindUi(
                    itemData: CallInfoRewardTypeConfig?,
                    mOptions: DisplayImageOptions,
                    callBack: OnGiftPopCallBack?
            ) {
                bindBaseUi(itemData, mOptions)
                // The bonus label is hidden when the bonus text is null or empty.
                if (itemData?.bonus.isNullOrEmpty()) {
                    rewardTip.visibility = View.GONE
                } else {
                    rewardTip.visibility = View.VISIBLE
                    rewardTip.text = itemData?.bonus
                }
                val msg = itemData?.bubble
                if (!msg.isNullOrEmpty()) {
                    // The popup waits for the next global layout so the icon has a position to
                    // anchor to. The listener removes itself on its first call, so each bind with
                    // bubble text requests at most one popup.
                    iconReward.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun  onGlobalLayout() {
                            iconReward.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            callBack?.showGiftPopup(iconReward, msg)
                        }
                    }
                    )
                }
            }
        }

        /**
         * TYPE_CONFIG is the constructor default; TYPE_OBTAINED selects the obtained-row layout.
         */
        companion object {
            const val TYPE_CONFIG = 1
            const val TYPE_OBTAINED = 0
        }
    }

    companion object {
        private const val NO_ID = -1

        /**
         * Builds the dialog with the activity, optional preloaded info and result listener, and
         * stores the family id under "id" for initViews to read. Passing callInfo skips the
         * initial fetch; the returned DialogHint wraps the dialog for display.
         */
        @JvmStatic
        fun make(
                activity: FragmentActivity,
                familyId: Int,
                callInfo: CallInfoEntity? = null,
                callBack: OnCallResultListener? = null
        ): DialogHint {
            val dialog = CallDialog()
            dialog.setDependentActivity(activity)
            dialog.mCallInfo = callInfo
            dialog.onCallResultListener = callBack
            val bundle = Bundle()
            bundle.putInt("id", familyId)
            dialog.arguments = bundle
            return DialogHint.make(dialog)
        }
    }
}
