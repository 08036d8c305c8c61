/*
 * Builds the shark bite home screen as the view side of an MVP contract. The presenter pushes
 * loaded user, counter and medal data, permission checks and logo animation commands into the view
 * methods, and the view renders them. Clicks on the avatar, introduction, group and match views go
 * to the presenter, while the record area goes to the parent page's listener. A
 * NestedStateFrameLayout is moved between numbered states, and whether it is in the loading state
 * is passed on to the parent. The match button pulses in a loop run by an ObjectAnimator and a
 * main-thread Handler that restarts it after each run.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomePageChild
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomePageChild.SharkBiteHomePageFragmentListener
import com.pelnoren.chunk.controller.listener.TransPagePermissionListener
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.voicechat.GameHomePageMedalEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBiteCounterEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 * Besides the MVP view contract, it acts as a child of the home page and receives the parent's
 * listener through setChildFragmentListener.
 */
class SharkBiteHomeHomeFragment : BaseMVPFrameFragment2<SharkBiteHomeHomeContract.IPresenter, SharkBiteHomeHomeContract.IModel>(), SharkBiteHomePageChild, SharkBiteHomeHomeContract.IView {

    /**
     * Root state container; its state number decides what is shown, and its change callback feeds
     * _isLoading.
     */
    private var sharkBiteHomeHomeFragment_nsfl_root: NestedStateFrameLayout? = null

    /**
     * Content area, made visible on a successful load and invisible on failure.
     */
    private var sharkBiteHomeHomeFragment_cl_content: ConstraintLayout? = null

    /**
     * Logo animation view, set to loop when it is found; the presenter's instructions start and
     * clear it.
     */
    private var sharkBiteHomeHomeFragment_fsav_logo: FixedSizeAnimationView? = null
    /**游戏介绍*/
    private var sharkBiteHomeHomeFragment_iv_gameIntroduction: ImageView? = null
    /**组队模式按钮*/
    private var sharkBiteHomeHomeFragment_v_groupBtn: View? = null
    /**我要匹配按钮*/
    private var sharkBiteHomeHomeFragment_v_matchBtn: View? = null

    /**身份卡背景*/
    private var sharkBiteHomeHomeFragment_v_cardBg: View? = null
    /**成就旗帜背景*/
    private var sharkBiteHomeHomeFragment_v_flagBg: View? = null
    /**勋章背景*/
    private var sharkBiteHomeHomeFragment_v_medalBg: View? = null
    /**用户头像*/
    private var sharkBiteHomeHomeFragment_pav_avatar: PendantAvatarView? = null
    /**用户昵称*/
    private var sharkBiteHomeHomeFragment_nv_nickname: NicknameView? = null
    /**游戏记录区域*/
    private var sharkBiteHomeHomeFragment_v_recordArea: View? = null
    /**游戏场次*/
    private var sharkBiteHomeHomeFragment_tv_playedCount: TextView? = null
    /**胜利场次*/
    private var sharkBiteHomeHomeFragment_tv_wonCount: TextView? = null
    /**“拔掉的牙”数量*/
    private var sharkBiteHomeHomeFragment_tv_teethCount: TextView? = null
    /**“拔掉的牙”（文字）*/
    private var sharkBiteHomeHomeFragment_tv_teeth: TextView? = null
    /**勋章图标容器*/
    private var sharkBiteHomeHomeFragment_mwv_medal: MedalWallView? = null
    /**勋章名称*/
    private var sharkBiteHomeHomeFragment_tv_medalName: TextView? = null
    /**勋章进度值*/
    private var sharkBiteHomeHomeFragment_tv_medalProgress: TextView? = null
    /**勋章升级最大值*/
    private var sharkBiteHomeHomeFragment_tv_medalMax: TextView? = null
    /**勋章进度条*/
    private var sharkBiteHomeHomeFragment_slpb_medalProgress: SimpleRoundLineProgressBar? = null

    /**
     * Parent page listener; it is null until setChildFragmentListener is called, so loading
     * updates and record clicks before then are dropped.
     */
    private var _listener: SharkBiteHomePageFragmentListener? = null

    /**
     * Last user that was loaded; an avatar click does nothing while this is null.
     */
    private var _userInformation: UserInformationEntity? = null

    /**页面是否处于加载状态*/
    private var _isLoading: Boolean = true

    /**
     * Pulse animator for the match button; it is built once per view and nulled in onDestroyView,
     * so a new view gets its own.
     */
    private var _matchBtnAnimator: ObjectAnimator? = null

    /**
     * Schedules each pulse restart; it is created with the animator and cleared with it.
     */
    private var _matchBtnAnimatorRepeatHandler: InnerHandler? = null

    override fun setChildFragmentListener(listener: SharkBiteHomePageFragmentListener?) {
        _listener = listener
        // Reports the current flag at once, so a listener attached after a state change is still
        // in sync; before any state change it receives true, the initial value.
        listener?.onLoadingStateChanged(_isLoading)
    }

    override fun onReceivedRequestHomeDataSucceed(
        userInformation: UserInformationEntity,
        counter: SharkBiteCounterEntity?,
        medals: Array<out GameHomePageMedalEntity>?
    ) {
        // All three parts are filled before the content is made visible, so the content appears
        // already populated.
        refreshUserInformation(userInformation)
        refreshCounter(counter)
        refreshMedal(medals)
        sharkBiteHomeHomeFragment_cl_content?.visibility = View.VISIBLE
        // Moves the root to state 3; the state listener then reports loading as false, since only
        // state 1 counts as loading.
        sharkBiteHomeHomeFragment_nsfl_root?.setState(3)
    }

    override fun onReceivedRequestHomeDataFailed(errno: Int, errMsg: String?) {
        // INVISIBLE hides the old content but keeps its layout space.
        sharkBiteHomeHomeFragment_cl_content?.visibility = View.INVISIBLE
        sharkBiteHomeHomeFragment_nsfl_root?.let {
            it.setState(2)
            // The retry handler removes itself before reloading, so more taps on the failed page
            // start no extra request until the next failure installs a new handler.
            it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    it.setFailedPageClickedListener(null)
                    // State 1 is the loading state, so the parent is told loading is true again
                    // before the request starts.
                    it.setState(1)
                    mPresenter.processRefreshData()
                }
            })
        }
    }

    /**
     * Opens the permission page for microphone chat-room access and runs the given action only
     * when permission is granted; a denial or onEnumIsNull does nothing, so the action is dropped.
     */
    override fun onReceivedPermissionCheck(context: Context, runnable: Runnable) {
        TransPagePermissionActivity.openTransPagePermission(context,
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM,
            object : TransPagePermissionListener() {
                override fun onPermissionResult(
                    hasPermissions: Boolean,
                    typeV2: PermissionsTypeV2?,
                    intervalTime: Long
                ) {
                    if (hasPermissions) {
                        runnable.run()
                    }
                }

                override fun onEnumIsNull() {
                }

            })
    }

    override fun onReceivedCreateLogoAnimationInstructions() {
        // Plays the named Lottie resource in the logo view, which repeats because setLoop(true)
        // was applied in onInitViews.
        SharkBiteConfig.Resources.displayLottieResourceWithConfig(
            "shark_bite_homepage_logo",
            sharkBiteHomeHomeFragment_fsav_logo)
    }

    override fun onReceivedDestroyLogoAnimationInstructions() {
        // Does nothing when the logo view was not found.
        sharkBiteHomeHomeFragment_fsav_logo?.clear()
    }

    override fun providePresenter() = SharkBiteHomeHomePresenter()

    override fun provideModel() = SharkBiteHomeHomeModel()

    /**
     * Has no body; in this class, reloads run only through processRefreshData from the failed-page
     * handler.
     */
    override fun refresh() {
    }

    /**
     * Looks up every view, applies the themed backgrounds, loads the counter font and wires the
     * listeners; the lazy listeners are created on first use here.
     */
    override fun onInitViews(content: View) {
        content.let {
            sharkBiteHomeHomeFragment_nsfl_root = it.findViewById(R.id.sharkBiteHomeHomeFragment_nsfl_root)
            sharkBiteHomeHomeFragment_cl_content = it.findViewById(R.id.sharkBiteHomeHomeFragment_cl_content)
            sharkBiteHomeHomeFragment_fsav_logo = it.findViewById<FixedSizeAnimationView>(R.id.sharkBiteHomeHomeFragment_fsav_logo)?.apply { setLoop(true) }
        sharkBiteHomeHomeFragment_iv_gameIntroduction = it.findViewById(R.id.sharkBiteHomeHomeFragment_iv_gameIntroduction)
            sharkBiteHomeHomeFragment_v_groupBtn = it.findViewById(R.id.sharkBiteHomeHomeFragment_v_groupBtn)
            sharkBiteHomeHomeFragment_v_matchBtn = it.findViewById(R.id.sharkBiteHomeHomeFragment_v_matchBtn)
            sharkBiteHomeHomeFragment_v_cardBg = it.findViewById(R.id.sharkBiteHomeHomeFragment_v_cardBg)
            sharkBiteHomeHomeFragment_v_flagBg = it.findViewById(R.id.sharkBiteHomeHomeFragment_v_flagBg)
            sharkBiteHomeHomeFragment_v_medalBg = it.findViewById(R.id.sharkBiteHomeHomeFragment_v_medalBg)
        sharkBiteHomeHomeFragment_pav_avatar = it.findViewById(R.id.sharkBiteHomeHomeFragment_pav_avatar)
            sharkBiteHomeHomeFragment_nv_nickname = it.findViewById(R.id.sharkBiteHomeHomeFragment_nv_nickname)
            sharkBiteHomeHomeFragment_v_recordArea = it.findViewById(R.id.sharkBiteHomeHomeFragment_v_recordArea)
            sharkBiteHomeHomeFragment_tv_playedCount = it.findViewById(R.id.sharkBiteHomeHomeFragment_tv_playedCount)
            sharkBiteHomeHomeFragment_tv_wonCount = it.findViewById(R.id.sharkBiteHomeHomeFragment_tv_wonCount)
            sharkBiteHomeHomeFragment_tv_teethCount = it.findViewById(R.id.sharkBiteHomeHomeFragment_tv_teethCount)
            sharkBiteHomeHomeFragment_tv_teeth = it.findViewById(R.id.sharkBiteHomeHomeFragment_tv_teeth)
            sharkBiteHomeHomeFragment_mwv_medal = it.findViewById(R.id.sharkBiteHomeHomeFragment_mwv_medal)
            sharkBiteHomeHomeFragment_tv_medalName = it.findViewById(R.id.sharkBiteHomeHomeFragment_tv_medalName)
            sharkBiteHomeHomeFragment_tv_medalProgress = it.findViewById(R.id.sharkBiteHomeHomeFragment_tv_medalProgress)
            sharkBiteHomeHomeFragment_tv_medalMax = it.findViewById(R.id.sharkBiteHomeHomeFragment_tv_medalMax)
            sharkBiteHomeHomeFragment_slpb_medalProgress = it.findViewById(R.id.sharkBiteHomeHomeFragment_slpb_medalProgress)

            // The card background is loaded as a nine-patch so it can stretch with the card; the
            // last argument is false for the three decorations and true for the two buttons.
            SharkBiteConfig.Resources.displayNineResource(
                "shark_bite_home_img_idcard.9.png",
                sharkBiteHomeHomeFragment_v_cardBg,
                false)
            SharkBiteConfig.Resources.displayViewBackground(
                "shark_bite_home_img_achieve_flag.webp",
                sharkBiteHomeHomeFragment_v_flagBg,
                false)
            SharkBiteConfig.Resources.displayViewBackground(
                "shark_bite_home_img_achieve_badge.webp",
                sharkBiteHomeHomeFragment_v_medalBg,
                false)
            SharkBiteConfig.Resources.displayViewBackground(
                "shark_bite_btn_teamup.webp",
                sharkBiteHomeHomeFragment_v_groupBtn,
                true)
            SharkBiteConfig.Resources.displayViewBackground(
                "shark_bite_btn_quickmatch.webp",
                sharkBiteHomeHomeFragment_v_matchBtn,
                true)

            // Loading the asset font can throw; the catch leaves the three counters in their
            // default typeface, and the page goes on.
            try {
                val typeface = Typeface.createFromAsset(it.context.assets, "fonts/Kelson Sans Bold.ttf")
                sharkBiteHomeHomeFragment_tv_playedCount?.typeface = typeface
                sharkBiteHomeHomeFragment_tv_wonCount?.typeface = typeface
                sharkBiteHomeHomeFragment_tv_teethCount?.typeface = typeface
            } catch (e: Exception) {
            }

            // Listeners are registered after all lookups, so the click listener can compare
            // against view fields that are already set.
            sharkBiteHomeHomeFragment_nsfl_root?.setStateLayoutChangeListener(_stateChangeListener)
            sharkBiteHomeHomeFragment_pav_avatar?.setOnClickListener(_clickListener)
            sharkBiteHomeHomeFragment_iv_gameIntroduction?.setOnClickListener(_clickListener)
            sharkBiteHomeHomeFragment_v_groupBtn?.setOnClickListener(_clickListener)
            sharkBiteHomeHomeFragment_v_matchBtn?.setOnClickListener(_clickListener)
            sharkBiteHomeHomeFragment_v_recordArea?.setOnClickListener(_clickListener)
        }
    }

    /**
     * Layout whose ids are looked up in onInitViews.
     */
    override fun provideLayoutResId() = R.layout.fragment_shark_bite_home_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the animator only when none exists; onDestroyView nulls it, so a recreated view
        // gets a fresh one for its new button. If the match button was not found, no animator is
        // made and the button does not pulse.
        if (null == _matchBtnAnimator) {
            sharkBiteHomeHomeFragment_v_matchBtn?.let {
                // The keyframes 1, 1.05, 0.95, 1.05 and 1 are spread evenly over the duration, so
                // each step takes 640 / 4 = 160 ms and the button ends at normal size.
                _matchBtnAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    it,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.05f, .95f, 1.05f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.05f, .95f, 1.05f, 1f))
                    .apply {
                        // startDelay applies to every start(), so each cycle is 2000 ms delay +
                        // 640 ms pulse + 2000 ms handler wait = 4640 ms between pulse starts.
                        startDelay = 2000
                        duration = 640
    
                        // The handler holds the fragment only weakly, so pending repeats do not
                        // keep a destroyed fragment alive.
                        _matchBtnAnimatorRepeatHandler = InnerHandler(this@SharkBiteHomeHomeFragment)
    
                        addListener(object : AnimatorListenerAdapter() {
    
                            override fun onAnimationEnd(animation: Animator) {
                                // Rather than using a repeat count, each end posts a delayed
                                // message that calls start() again, which creates the pause
                                // between pulses.
                                _matchBtnAnimatorRepeatHandler?.postRepeat()
                            }
    
                        })
                    }
                _matchBtnAnimator?.start()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _matchBtnAnimator?.apply {
            // Listeners are removed first because end() fires onAnimationEnd, which would
            // otherwise post another repeat after teardown.
            removeAllListeners()
            end()
        }
        _matchBtnAnimator = null
        // Drops any repeat already queued; together with nulling both fields, this ends the loop.
        _matchBtnAnimatorRepeatHandler?.removeCallbacksAndMessages(null)
        _matchBtnAnimatorRepeatHandler = null
        // Resets the button's scale so it is at normal size wherever the pulse was stopped.
        sharkBiteHomeHomeFragment_v_matchBtn?.run {
            scaleX = 1f
            scaleY = 1f
        }
    }

    /**设置用户信息*/
    private fun refreshUserInformation(userInformation: UserInformationEntity) {
        // The medal wall is tagged with the user, and the user is also kept for the avatar click.
        sharkBiteHomeHomeFragment_mwv_medal?.setTagUser(userInformation)
        _userInformation = userInformation
        // When pendant is null, null is passed as the slice image.
        sharkBiteHomeHomeFragment_pav_avatar?.displayAvatarAndPendant(userInformation.portrait, userInformation.pendant?.sliceImage)
        sharkBiteHomeHomeFragment_nv_nickname?.setNickname(userInformation)
    }

    /**设置游戏数据*/
    private fun refreshCounter(counter: SharkBiteCounterEntity?) {
        // A null counter clears the three numbers instead of keeping earlier values.
        if (null != counter) {
            sharkBiteHomeHomeFragment_tv_playedCount?.text = counter.play.toString()
            sharkBiteHomeHomeFragment_tv_wonCount?.text = counter.win.toString()
            sharkBiteHomeHomeFragment_tv_teethCount?.text = counter.toothNum.toString()
            sharkBiteHomeHomeFragment_tv_teeth?.run {
                // The quantity is at least 1: toothNum 0 selects the form for 1, and toothNum 5
                // selects the form for 5; the form for 1 is also used when counter is null.
                text = resources.getQuantityText(R.plurals.shark_bite_home_record_teeth, 1.coerceAtLeast(counter.toothNum))
            }
        } else {
            sharkBiteHomeHomeFragment_tv_playedCount?.text = ""
            sharkBiteHomeHomeFragment_tv_wonCount?.text = ""
            sharkBiteHomeHomeFragment_tv_teethCount?.text = ""
            sharkBiteHomeHomeFragment_tv_teeth?.run {
                text = resources.getQuantityText(R.plurals.shark_bite_home_record_teeth, 1)
            }
        }
    }

    /**设置勋章信息
     * @param medals 必须是单元素数组，如果不是单元素，超出部分会被丢弃*/
    private fun refreshMedal(medals: Array<out GameHomePageMedalEntity>?) {
        // Only the first medal is used; a null or empty array takes the run branch below.
        medals?.getOrNull(0)?.also {
            // The level is set and the wall shown for both acquired and unacquired medals, with
            // the acquired flag passed along.
            sharkBiteHomeHomeFragment_mwv_medal?.setLevel(it, it.isAcquired())
            sharkBiteHomeHomeFragment_mwv_medal?.visibility = View.VISIBLE
            if (it.isAcquired()) {
                sharkBiteHomeHomeFragment_tv_medalName?.text = it.name
                // At the top level there is no next target, so the progress text, maximum and bar
                // are all removed with GONE.
                if (it.maxLevel == it.level) {
                    sharkBiteHomeHomeFragment_tv_medalProgress?.visibility = View.GONE
                    sharkBiteHomeHomeFragment_tv_medalMax?.visibility = View.GONE
                    sharkBiteHomeHomeFragment_slpb_medalProgress?.visibility = View.GONE
                } else {
                    sharkBiteHomeHomeFragment_tv_medalProgress?.run {
                        // The current value is formatted by NumberUtil, and the next row shows the
                        // next target through a format string.
                        text = NumberUtil.formatNumber(context, it.currentProgressValue)
                        visibility = View.VISIBLE
                    }
                    sharkBiteHomeHomeFragment_tv_medalMax?.run {
                        text = resources.getString(R.string.game_home_page_medal_max_format,
                            NumberUtil.formatNumber(context, it.nextProgressValue))
                        visibility = View.VISIBLE
                    }
                    sharkBiteHomeHomeFragment_slpb_medalProgress?.run {
                        // The next target and current progress are passed as the first two
                        // arguments after toInt(); for example, current 30 of next 100 passes 100
                        // and 30.
                        config(it.nextProgressValue.toInt(), it.currentProgressValue.toInt(), 0)
                        visibility = View.VISIBLE
                    }
                }
            } else {
                // An unacquired medal shows the not-unlocked text; the two progress texts become
                // INVISIBLE and keep their space, while the bar becomes GONE.
                sharkBiteHomeHomeFragment_tv_medalName?.run {
                    text = context.getString(R.string.singer_duel_home_not_unlocked)
                }
                sharkBiteHomeHomeFragment_tv_medalProgress?.visibility = View.INVISIBLE
                sharkBiteHomeHomeFragment_tv_medalMax?.visibility = View.INVISIBLE
                sharkBiteHomeHomeFragment_slpb_medalProgress?.visibility = View.GONE
            }
        } ?: run {
            // With no medal, the texts are blanked but keep whatever visibility earlier calls set;
            // the wall and the bar become INVISIBLE.
            sharkBiteHomeHomeFragment_mwv_medal?.visibility = View.INVISIBLE
            sharkBiteHomeHomeFragment_tv_medalName?.text = ""
            sharkBiteHomeHomeFragment_tv_medalProgress?.text = ""
            sharkBiteHomeHomeFragment_tv_medalMax?.text = ""
            sharkBiteHomeHomeFragment_slpb_medalProgress?.visibility = View.INVISIBLE
        }
    }

    /**
     * Called from InnerHandler on the main looper; it does nothing once onDestroyView has nulled
     * the animator.
     */
    private fun processMatchBtnAnimatorRepeat() {
        _matchBtnAnimator?.start()
    }

    /**
     * Shared by all five clickable views; the when branch is picked by comparing the clicked view
     * with the stored view fields.
     */
    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v) {
                    sharkBiteHomeHomeFragment_iv_gameIntroduction -> {
                        mPresenter.processGameIntroductionClicked()
                    }
                    sharkBiteHomeHomeFragment_pav_avatar -> {
                        // Ignored until a successful load has stored the user.
                        _userInformation?.run {
                            mPresenter.processAvatarClicked(this)
                        }
                    }
                    sharkBiteHomeHomeFragment_v_groupBtn -> {
                        mPresenter.processGroupClicked()
                    }
                    sharkBiteHomeHomeFragment_v_matchBtn -> {
                        mPresenter.processMatchClicked()
                    }
                    // Routed to the parent listener rather than the presenter, so it does nothing
                    // before setChildFragmentListener is called.
                    sharkBiteHomeHomeFragment_v_recordArea -> {
                        _listener?.onSharkBiteRecordsClicked()
                    }
                }
            }
        }
    }

    private val _stateChangeListener: NestedStateFrameLayout.StateLayoutChangeListener by lazy {
        object : NestedStateFrameLayout.StateLayoutChangeListener {

            override fun onStateLayoutChange(state: Int) {
                // state 1 is the loading page
                val isLoading = state == 1
                // Only transitions are reported: a move from state 2 to 3 gives false both times
                // and sends nothing, while a move from 1 to 3 sends false once.
                if (_isLoading != isLoading) {
                    _isLoading = isLoading
                    _listener?.onLoadingStateChanged(_isLoading)
                }
            }

        }
    }

    /**
     * Bound to the main looper, so restarts run on the main thread like the rest of this view
     * code.
     */
    private class InnerHandler(f: SharkBiteHomeHomeFragment) : Handler(Looper.getMainLooper()) {

        private companion object {
            /**
             * Message code for a restart; handleMessage does not check it, so any message restarts
             * the pulse.
             */
            const val TYPE_REPEAT = -1
            /**
             * Wait after each pulse ends before start() is called again.
             */
            const val DELAY_REPEAT_TIME = 2000L
        }

        private val _fragmentRef = WeakReference(f)

        internal fun postRepeat() {
            sendEmptyMessageDelayed(TYPE_REPEAT, DELAY_REPEAT_TIME)
        }

        override fun handleMessage(msg: Message) {
            // If the fragment has been collected, the message is ignored.
            _fragmentRef.get()?.processMatchBtnAnimatorRepeat()
        }

    }

}
