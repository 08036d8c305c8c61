/*
 * Shows the 2v2 team-up panel for a singer duel: an inviter waits for one partner, both members
 * see the same selected music style, and the inviter starts matching for the pair. The companion
 * open methods put the role, the invite id and the inviter data into the intent. receiveParam
 * reads them, initViews binds the views, and initData fills both user slots, loads the style list,
 * registers for IM events 1222 and 1223 and, for an invitee, announces the join. Each IM event
 * becomes a Task run by iTaskHandler, which updates the partner slot, syncs the selected style or
 * hands the invitee off to SingerDuelMatchingActivity. The paths share inviteId, isInviter, user
 * and selectStyleId, and the isGoToMatch and isRequestLeave flags decide whether finish or
 * onDestroy sends a cancel request.
 */
package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.message.SingerDuelMatchTeamMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomMatchStateMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.InfiniteRotateImageView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.voicechat.singerduel.SingerDuelMatchStyleAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.dialog.SingerDuelGameExplainDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.party.R

/**
 * Implements EventObserver so that onNotify receives the IM events registered in initData. Screen
 * transitions are switched off in finish and in overridePendingTransition.
 */
class SingerDuel2v2MatchDialogTranActivity: BaseActivity(), EventObserver {
    companion object {
        /**
         * Task message codes. onNotify wraps event 1222 as TEAM_MEG and event 1223 as MATCH_MEG,
         * so iTaskHandler can tell the two apart.
         */
        private const val MATCH_MEG = 2
        private const val TEAM_MEG = 1
        /**
         * Values of the "type" extra. initIntent reads it with a default of 0, so an intent
         * without a type is treated as TYPE_INVITE.
         */
        private const val TYPE_INVITE = 0       //邀请
        private const val TYPE_INVITEES = 1     //被邀请

        @JvmStatic
        fun open(context: Context?, inviteesEntity: SingerDuelForInviteesEntity?) {
            if (context == null) return
            if (ActivityStack.isExist(SingerDuel2v2MatchDialogTranActivity::class.java)) {
                ActivityStack.killActivity(SingerDuel2v2MatchDialogTranActivity::class.java);
            }
            val intent = Intent(context, SingerDuel2v2MatchDialogTranActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("type", TYPE_INVITEES)
            intent.putExtra("invite_data", inviteesEntity)
            context.startActivity(intent)
        }

        @JvmStatic
        fun open(context: Context?, inviteId: String? = null, inviteUserId: Int = 0) {
            if (context == null) return
            val intent = Intent(context, SingerDuel2v2MatchDialogTranActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("type", TYPE_INVITE)
            intent.putExtra("invite_id", inviteId)
            intent.putExtra("invite_user_id", inviteUserId)
            context.startActivity(intent)
        }
    }

    /**
     * Request helper created on first use. It is shared by the style loading and by the two cancel
     * requests in requestLeave.
     */
    private val singerDuelMatchRequest by lazy {
        SingerDuelMatchRequest()
    }

    private var flDialogSingerDuel2v2Root: FrameLayout? = null
    //Content
    private var clDialogSingerDuel2v2Root: ConstraintLayout? = null
    private var nsflDialogSingerDuel2v2Root: NestedStateFrameLayout? = null
    private var clDialogSingerDuel2v2ContentRoot: ConstraintLayout? = null
    private var ivDialogSingerDuel2v2Bg: ImageView? = null
    private var ivDialogSingerDuel2v2LeftHint: ImageView? = null
    private var ivDialogSingerDuel2v2RightQuestion: ImageView? = null
    private var rvDialogSingerDuel2v2List: RecyclerView? = null
    private var viDialogSingerDuel2v2UserBg: View? = null

    //user
    private var pavDialogSingerDuel2v2UserLeftAvatar: CircleImageView? = null
    private var pavDialogSingerDuel2v2UserRightAvatar: CircleImageView? = null
    private var ivDialogSingerDuel2v2UserRightAvatarBg: ImageView? = null
    private var nnvDialogSingerDuel2v2UserLeftName: NicknameView? = null
    private var nnvDialogSingerDuel2v2UserRightName: NicknameView? = null
    private var tvDialogSingerDuel2v2WaitOrStart: BaseTextView? = null

    //close
    private var ivDialogSingerDuel2v2Close: ImageView? = null
    private var ivDialogSingerDuel2v2HintBg: ImageView? = null
    private var tvDialogSingerDuel2v2HintDesc: BaseTextView? = null

    /**
     * Screen width in pixels, read in initData to clamp the panel width.
     */
    private var windowWidth = 0
    /**
     * Id of the team invite. Every outgoing message carries it, and incoming messages with a
     * different non-null inviteId are dropped. If it is still empty after initIntent, the activity
     * finishes.
     */
    private var inviteId = ""
    /**
     * Set from BaseUserConfig.isLogin(inviteUserId). It decides which slot shows whom, who may
     * start matching and which cancel request is sent.
     */
    internal var isInviter = false
        private set

    /**
     * Id of the inviting user. It goes into every team message and is the inviter id passed on
     * when the invitee hands off to matching.
     */
    private var inviteUserId = 0
    private var inviteesEntity: SingerDuelForInviteesEntity? = null
    /**
     * Style currently shown as selected. Invitees take it from the invite data and inviters from
     * the helper app's stored 2v2 style. It falls back to the first loaded style when no list
     * entry matches.
     */
    internal var selectStyleId = 0

    /**
     * The other member. For an inviter it is the partner, null while the right slot is empty. For
     * an invitee it is the inviter, taken from the invite data.
     */
    private var user: BaseUserEntity? = null
    /**
     * Set just before finish when the pair hands off to SingerDuelMatchingActivity. While it is
     * true, requestLeave and the cancel callbacks send nothing.
     */
    private var isGoToMatch = false
    /**
     * Guards requestLeave so the cancel runs at most once. initIntent also sets it when there is
     * no invite id, so that case sends no cancel.
     */
    private var isRequestLeave = false

    /**
     * Options for loading portraits, with the default head drawable as the placeholder.
     */
    private val option: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(true)
            .build()

    /** ********************** Adapter Start ********************** */
    private val mAdapter by lazy {
        // Created on first use, which is normally when initData attaches it to the list.
        SingerDuelMatchStyleAdapter().apply {
            listener = MatchStyleListener(this@SingerDuel2v2MatchDialogTranActivity)
        }
    }

    /** ********************** Adapter End ********************** */

    /** ********************** Click Start ********************** */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        // One listener serves every clickable view, routed by id. Inviter-only actions check
        // isInviter again here because the listener is shared.
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.ivDialogSingerDuel2v2RightQuestion -> {        //问号
                    DialogHint.make(
                        SingerDuelGameExplainDialog.make(
                            this@SingerDuel2v2MatchDialogTranActivity,
                            SingerDuelGameExplainDialog.GameExplainSource.homeInstruction
                        )
                    ).show()
                }

                R.id.tvDialogSingerDuel2v2WaitOrStart -> {          //开始匹配
                    if (isInviter)
                        goToMatch()
                }

                // The right avatar opens the share screen to invite a partner, but only while the
                // inviter has no partner yet.
                R.id.pavDialogSingerDuel2v2UserRightAvatar -> {     //邀请用户
                    if (isInviter && user == null)
                        startShare()
                }

                // Closing asks for confirmation first. Only the confirm button finishes the
                // activity.
                R.id.ivDialogSingerDuel2v2Close -> {                //关闭页面
                    closeDialog()
                }
            }
        }
    }

    /** ********************** Click End ********************** */


    /** ********************** AppRequest Start ********************** */
    private val stylesListener = object : SingerDuelMatchRequest.ISingerDuelStylesListener {
        // Null or empty data shows state 4 and no list. Otherwise each entry whose styleId equals
        // selectStyleId is marked, and the index of the last match is kept. Example: selectStyleId
        // 5 with styleIds [3, 5, 7] marks the second entry and scrolls to index 1.
        override fun onSingerDuelStylesSuccess(data: List<SingerDuelStyleEntity>?) {
            if (data.isNullOrEmpty()) {
                nsflDialogSingerDuel2v2Root?.setState(4)
            } else {
                nsflDialogSingerDuel2v2Root?.setState(3)
                clDialogSingerDuel2v2ContentRoot?.visibility = View.VISIBLE
                var index = 0
                var isSelect = false
                data.forEachIndexed { i, singerDuelStyleEntity ->
                    if (singerDuelStyleEntity != null && selectStyleId == singerDuelStyleEntity.styleId) {
                        isSelect = true
                        index = i
                        singerDuelStyleEntity.isSelect = true
                    }
                }
                // No entry matched, so the first entry is selected and selectStyleId follows it.
                // Later team messages therefore carry a style that exists in the list. The scroll
                // index stays 0.
                if (!isSelect) {
                    data[0]?.apply {
                        this.isSelect = true
                        selectStyleId = styleId
                    }
                }
                mAdapter.setData(data)

                rvDialogSingerDuel2v2List?.apply {
                    // The scroll is posted 200 ms after setData instead of running at once.
                    postDelayed({
                        smoothScrollToPosition(index)
                    }, 200)
                }
            }
        }

        // Failure shows state 2 and hides the content while it keeps its place in the layout. The
        // failed-page listener set in initData retries the request.
        override fun onSingerDuelStylesFailed() {
            nsflDialogSingerDuel2v2Root?.setState(2)
            clDialogSingerDuel2v2ContentRoot?.visibility = View.INVISIBLE
        }
    }

    internal val chooseStyleListener = com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.ChooseStyleListener(this)

    /**
     * Callbacks for the inviter's cancel request sent from requestLeave.
     */
    private val inviteOrCancelListener = object : SingerDuelMatchRequest.ISingerDuelInviteOrCancelListener {
        override fun onSingerDuelInviteOrCancelSuccess(isInvite: Boolean, inviteId: String?) {
            // After a cancel that did not lead to matching, a leave team message is broadcast so
            // the other member learns of it. Invite results and failures do nothing here.
            if (!isInvite && !isGoToMatch) {
                notifyTeamInfo(selectStyleId, true, user)
            }
        }

        override fun onSingerDuelInviteOrCancelFailed(isInvite: Boolean, errno: Int, errMsg: String?) {
        }
    }

    private val acceptOrCancelListener = object : SingerDuelMatchRequest.ISingerDuelAcceptOrCancelListener {
        // Same rule as the invite listener, applied to the invitee's cancel request.
        override fun onSingerDuelAcceptOrCancelSuccess(isAccept: Boolean, inviteId: String?) {
            if (!isAccept && !isGoToMatch) {
                notifyTeamInfo(selectStyleId, true, user)
            }
        }

        override fun onSingerDuelAcceptOrCancelFailed(isAccept: Boolean, errno: Int, errMsg: String?) {
        }

    }

    /** ********************** AppRequest END ********************** */

    /** ********************** ReceiveParam Start ********************** */
    override fun receiveParam() {
        StatusBarUtil.setStatusBarMode(this, R.color.transparent)

        // initIntent may already finish the activity here when the invite id is empty.
        initIntent(intent)

        // If a matching screen exists and matching is still in progress, this panel closes at once
        // instead of forming a second team.
        if (ActivityStack.isExist(SingerDuelMatchingActivity::class.java)) {
            if(BaseUserConfig.ins().isSingerDuelMatching()){
                finish()
            }
        }
    }

    /**
     * Only passes the new intent on to the base class. initIntent does not run again, so the
     * fields keep the values from the first intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /** ********************** ReceiveParam END ********************** */

    private fun initIntent(intent: Intent?) {
        // Every field is reset first, so values from an earlier intent cannot carry over into this
        // role.
        intent?.also {
            inviteId = ""
            inviteUserId = 0
            inviteesEntity = null
            user = null
            selectStyleId = 0

            if (intent.getIntExtra("type", 0) == TYPE_INVITE) {
                inviteId = intent.getStringExtra("invite_id") ?: ""
                inviteUserId = intent.getIntExtra("invite_user_id", 0)
            } else {
                // For invitees every value comes from the parcelable. If the entity is missing,
                // inviteId stays empty and the check below closes the panel.
                inviteesEntity = intent.getParcelableExtraCompat("invite_data", SingerDuelForInviteesEntity::class.java)
                inviteesEntity?.apply {
                    this@SingerDuel2v2MatchDialogTranActivity.user = user
                    selectStyleId = styleId
                    this@SingerDuel2v2MatchDialogTranActivity.inviteId = inviteId
                    this@SingerDuel2v2MatchDialogTranActivity.inviteUserId = inviteUserId
                }
            }
        }

        // Without an invite id there is no team. isRequestLeave is set before finish so that
        // requestLeave sends no cancel.
        if (TextUtils.isEmpty(inviteId)) {
            isRequestLeave = true
            finish()
            return
        }

        isInviter = BaseUserConfig.ins().isLogin(inviteUserId)

        // The inviter's style is restored from the helper app's stored 2v2 style, replacing the 0
        // set above.
        if (isInviter) {
            selectStyleId = HelperUtils.getHelperAppInstance().singerDuel2v2StyleId
        }
    }

    /** ********************** InitViews Start ********************** */
    override fun initViews() {
        setContentView(R.layout.activity_singer_duel_2v2_match_layout)

        flDialogSingerDuel2v2Root = findViewById(R.id.flDialogSingerDuel2v2Root)
        //Content
        clDialogSingerDuel2v2Root = findViewById(R.id.clDialogSingerDuel2v2Root)
        nsflDialogSingerDuel2v2Root = findViewById(R.id.nsflDialogSingerDuel2v2Root)
        clDialogSingerDuel2v2ContentRoot = findViewById(R.id.clDialogSingerDuel2v2ContentRoot)
        ivDialogSingerDuel2v2Bg = findViewById(R.id.ivDialogSingerDuel2v2Bg)
        ivDialogSingerDuel2v2LeftHint = findViewById(R.id.ivDialogSingerDuel2v2LeftHint)
        ivDialogSingerDuel2v2RightQuestion = findViewById(R.id.ivDialogSingerDuel2v2RightQuestion)
        rvDialogSingerDuel2v2List = findViewById(R.id.rvDialogSingerDuel2v2List)
        viDialogSingerDuel2v2UserBg = findViewById(R.id.viDialogSingerDuel2v2UserBg)

        //user
        pavDialogSingerDuel2v2UserLeftAvatar = findViewById(R.id.pavDialogSingerDuel2v2UserLeftAvatar)
        pavDialogSingerDuel2v2UserRightAvatar = findViewById(R.id.pavDialogSingerDuel2v2UserRightAvatar)
        ivDialogSingerDuel2v2UserRightAvatarBg = findViewById(R.id.ivDialogSingerDuel2v2UserRightAvatarBg)
        nnvDialogSingerDuel2v2UserLeftName = findViewById(R.id.nnvDialogSingerDuel2v2UserLeftName)
        nnvDialogSingerDuel2v2UserRightName = findViewById(R.id.nnvDialogSingerDuel2v2UserRightName)
        tvDialogSingerDuel2v2WaitOrStart = findViewById(R.id.tvDialogSingerDuel2v2WaitOrStart)

        //close
        ivDialogSingerDuel2v2Close = findViewById(R.id.ivDialogSingerDuel2v2Close)
        ivDialogSingerDuel2v2HintBg = findViewById(R.id.ivDialogSingerDuel2v2HintBg)
        tvDialogSingerDuel2v2HintDesc = findViewById(R.id.tvDialogSingerDuel2v2HintDesc)

        // Panel images are loaded by file name through SingerDuelConfig.Resources rather than from
        // drawables.
        SingerDuelConfig.Resources.displayImageResource("music_killers_introduce_img_panel.webp", ivDialogSingerDuel2v2Bg, false)
        SingerDuelConfig.Resources.displayImageResource("music_killers_panel_word01.webp", ivDialogSingerDuel2v2LeftHint, true)
        SingerDuelConfig.Resources.displayImageResource("music_killers_panel_img_hint.webp", ivDialogSingerDuel2v2HintBg, false)
        SingerDuelConfig.Resources.displayImageResource("music_killers_icn_panel_invite.webp", ivDialogSingerDuel2v2UserRightAvatarBg, false)
    }

    /** ********************** InitViews End ********************** */

    /** ********************** InitData Start ********************** */
    override fun initData() {
        //Content
        nsflDialogSingerDuel2v2Root?.apply {
            // The state layout shows the loading look until stylesListener replies. Its failed
            // page repeats the same style request.
            showLoading()

            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    showLoading()

                    getSingerDuelStyles()
                }
            })
        }
        flDialogSingerDuel2v2Root?.setOnClickListener(mOnBaseClickListener)

        clDialogSingerDuel2v2Root?.apply {
            //获取屏幕宽度
            val dm: DisplayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            windowWidth = dm.widthPixels
            // The panel width is the smaller of the screen width and 343 dp, with height wrapping
            // its content. Example: at density 3, 343 dp is 1029 px, so a 1080 px screen gets 1029
            // px and a 720 px screen keeps 720 px.
            val maxWidth = DipPxConversion.dip2px(343f)
            layoutParams.also {
                it.width = if (windowWidth > maxWidth) maxWidth else windowWidth
                it.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                requestLayout()
            }
        }

        ivDialogSingerDuel2v2RightQuestion?.setOnClickListener(mOnBaseClickListener)

        //user
        pavDialogSingerDuel2v2UserLeftAvatar?.apply {
            // Left slot: the inviter sees their own portrait, and an invitee sees the inviter from
            // the invite data.
            if (isInviter) {
                ImageLoader.ins().displayImage(BaseUserConfig.ins().userPortrait, this, option)
            } else {
                ImageLoader.ins().displayImage(user?.portrait, this, option)
            }
        }
        nnvDialogSingerDuel2v2UserLeftName?.apply {
            if (isInviter) {
                setNickname(BaseUserConfig.ins().newUserEntity())
            } else {
                setNickname(user)
            }
        }

        // Right slot: an invitee sees their own portrait. An inviter sees the partner, or a dark
        // circle with the invite overlay while no partner has joined. Only the inviter's right
        // avatar gets the click listener that opens sharing.
        pavDialogSingerDuel2v2UserRightAvatar?.apply {
            if (!isInviter) {
                ImageLoader.ins().displayImage(BaseUserConfig.ins().userPortrait, this, option)
            } else {
                setOnClickListener(mOnBaseClickListener)

                if (user == null) {
                    ivDialogSingerDuel2v2UserRightAvatarBg?.visibility = View.VISIBLE

                    setImageResource(R.drawable.circle_1f1d21)
                } else {
                    ivDialogSingerDuel2v2UserRightAvatarBg?.visibility = View.INVISIBLE
                    ImageLoader.ins().displayImage(user?.portrait, this, option)
                }
            }
        }

        notifyRightNickname()

        // Only the inviter gets a click listener and full alpha. The invitee's label is dimmed to
        // 0.6 and shows a wait text instead.
        tvDialogSingerDuel2v2WaitOrStart?.apply {
            val text = if (isInviter) {
                setOnClickListener(mOnBaseClickListener)

                alpha = 1f
                context.getString(R.string.singer_duel_matching_hint)
            } else {
                alpha = 0.6f
                context.getString(R.string.singer_duel_match_wait_for_start_hint)
            }
            setText(text)
        }

        //close
        ivDialogSingerDuel2v2Close?.setOnClickListener(mOnBaseClickListener)

        //Style RecyclerView
        val midItem = DipPxConversion.dip2px(10f)
        // Items are spaced by 10 dp through SingerDuelMatchItemDecoration.
        rvDialogSingerDuel2v2List?.apply {
            addItemDecoration(SingerDuelMatchItemDecoration(midItem))
            adapter = mAdapter
        }

        // Registered for both event ids before the join message below is sent. onDestroy removes
        // both.
        IMManagerParty.instance().messageDispenser.apply {
            addListener(this@SingerDuel2v2MatchDialogTranActivity, 1222, 1223)
        }

        getSingerDuelStyles()

        //通知服务器 加入房间
        if (!isInviter) {
            // The invitee announces itself to the team with the current style, and user (the
            // inviter) as userInfo. The inviter's TEAM_MEG branch then takes the sender as its
            // partner.
            notifyTeamInfo(selectStyleId, false, user)
        }
    }

    /** ********************** InitData END ********************** */

    /** ********************** Lifecycle Start ********************** */
    override fun onDestroy() {
        // The cancel is attempted before teardown. If finish already sent it, isRequestLeave makes
        // this call do nothing.
        requestLeave()
        super.onDestroy()

        IMManagerParty.instance().messageDispenser.apply {
            removeListener(1222, this@SingerDuel2v2MatchDialogTranActivity)
            removeListener(1223, this@SingerDuel2v2MatchDialogTranActivity)
        }
    }

    /** ********************** Lifecycle END ********************** */

    /** ********************** OnBackPressed Start ********************** */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back goes through the same confirmation as the close button instead of finishing
        // directly.
        closeDialog()
    }

    /** ********************** OnBackPressed END ********************** */

    override fun finish() {
        // requestLeave runs here as well, so a finish from any path sends the cancel once.
        // Transitions are turned off.
        super.finish()
        requestLeave()
        overridePendingTransition(0, 0)
    }

    /**
     * Every transition request is replaced with no animation, whatever ids are passed in.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(0, 0)
    }

    /**
     * Runs at most once per instance, because both finish() and onDestroy() call it and the
     * isRequestLeave flag blocks the second call. A member who has already gone to match, inviter
     * or invitee, sends no cancel, so the team is not torn down after the hand-off.
     */
    private fun requestLeave() {
        if (!isRequestLeave) {
            isRequestLeave = true
            val inviteId = this.inviteId
            if (isInviter) {
                if (!isGoToMatch) {
                    singerDuelMatchRequest.requestSingerDuelInviteCancel(this, inviteId, inviteOrCancelListener)
                }
            } else if (!isGoToMatch) {
                singerDuelMatchRequest.requestSingerDuelCancel(this, inviteId, acceptOrCancelListener)
            }
        }
    }

    /** **********************IM消息 Start********************** */
    private val iTaskHandler = object : ITaskHandler {
        // Runs the posted IM tasks. args[0] is the message object taken from the event in
        // onNotify.
        override fun handler(task: Task?, msg: Int, args: Array<out Any>?) {
            if (args == null) return
            when (msg) {
                TEAM_MEG -> { //组队
                    val message = args[0] as SingerDuelMatchTeamMessage?
                    message?.apply {
                        // Messages for another invite are dropped. A message with a null inviteId
                        // is accepted.
                        if (inviteId != null && inviteId != this@SingerDuel2v2MatchDialogTranActivity.inviteId) return
                        // This local selectStyleId shadows the field, so the field is reached
                        // through this@ below.
                        val selectStyleId = styleId

                        // The check below requires inviteUserId to differ from the local user id,
                        // so within it the alpha passed on is 0.7.
                        val alpha = if (inviteUserId == BaseUserConfig.ins().userIdInt) {
                            1f
                        } else {
                            0.7f
                        }

                        // A style chosen by the other member is applied to the list. The list
                        // scrolls only when notifySelect returns a non-negative position.
                        if (selectStyleId != null && inviteUserId != BaseUserConfig.ins().userIdInt) {
                            val position = mAdapter.notifySelect(selectStyleId, alpha)
                            if (position >= 0)
                                rvDialogSingerDuel2v2List?.smoothScrollToPosition(position)
                        }

                        // Inviter side: a leave message frees the right slot and clears user, so
                        // the avatar can invite again. Any other message takes its sender as the
                        // partner.
                        if (isInviter) {
                            if (isLeave == true) {
                                pavDialogSingerDuel2v2UserRightAvatar?.apply {
                                    ivDialogSingerDuel2v2UserRightAvatarBg?.visibility = View.VISIBLE
                                    setImageResource(R.drawable.circle_1f1d21)
                                }
                                user = null
                                notifyRightNickname()
                            } else {
                                user = sender
                                pavDialogSingerDuel2v2UserRightAvatar?.apply {
                                    if (user == null) {
                                        ivDialogSingerDuel2v2UserRightAvatarBg?.visibility = View.VISIBLE
                                        setImageResource(R.drawable.circle_1f1d21)
                                    } else {
                                        ivDialogSingerDuel2v2UserRightAvatarBg?.visibility = View.INVISIBLE
                                        ImageLoader.ins().displayImage(user?.portrait, this, option)
                                    }
                                }
                                notifyRightNickname()

                                // If the partner's message carries a different style, the inviter
                                // resends its own so both sides show the same one. Example: the
                                // inviter is on style 3 and the partner joins with 5, so a team
                                // message with 3 goes out.
                                if (this@SingerDuel2v2MatchDialogTranActivity.selectStyleId != selectStyleId) {
                                    notifyTeamInfo(this@SingerDuel2v2MatchDialogTranActivity.selectStyleId, userInfo = user)
                                }
                            }
                        } else {
                            //邀请者解散房间
                            if (isLeave == true) {
                                // Invitee side: the inviter dissolved the team. An uncancelable
                                // notice is shown, and confirming it finishes the activity, which
                                // runs requestLeave.
                                DialogHint.make(
                                    DialogConfig.Type.UnCancelable,
                                    4,
                                    this@SingerDuel2v2MatchDialogTranActivity,
                                    R.string.singer_duel_2v2_match_dismiss_hint,
                                    R.string.confirm
                                ) {
                                    finish()
                                }.show()
                            }
                        }
                    }
                }

                MATCH_MEG -> {  //匹配中
                    // Only invitees react to match-state messages. The inviter starts matching
                    // itself in goToMatch.
                    if (isInviter) return // 邀请人不处理

                    val message = args[0] as VoiceRoomMatchStateMessage?
                    message?.apply {
                        if (inviteId != null && inviteId != this@SingerDuel2v2MatchDialogTranActivity.inviteId) return
                        val selectStyleId = styleId

                        val appStatusConfig = BaseApplication.getAppStatusConfig()
                        // The invitee closes instead of matching if a room type is set, a room is
                        // being requested, or doHyperLink(null) returns false. That finish still
                        // sends the cancel.
                        val isInRoom = if (appStatusConfig != null) {
                            appStatusConfig.currentRoomType != null || !appStatusConfig.isNotRequestingAnyRoom() || !appStatusConfig.doHyperLink(null)
                        } else {
                            false
                        }

                        if (isInRoom) {  //在房间内或即将进入房间
                            finish()
                            return
                        }

                        // A matching run is already in progress, so this panel is closed rather
                        // than starting another one.
                        if (BaseUserConfig.ins().isSingerDuelMatching()) {  //正在匹配中
                            finish()
                            return
                        }

                        when (state) {
                            // State 1 with a style hands the invitee to the matching screen, using
                            // the message's inviter id or 0 if it is null. isGoToMatch is set
                            // before finish so requestLeave sends no cancel.
                            1 -> {
                                if (selectStyleId != null) {
                                    //开始匹配
                                    SingerDuelMatchingActivity.open(
                                        this@SingerDuel2v2MatchDialogTranActivity,
                                        selectStyleId,
                                        inviteId,
                                        inviteUserId ?: 0,
                                        user,
                                        VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2.serverName
                                    )
                                    isGoToMatch = true
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /** **********************IM消息 End********************** */

    /** **********************SocketListener Start********************** */
    override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {
        // Only events with exactly one argument are used. The message is wrapped in a Task and
        // handed to iTaskHandler through postToUI.
        if (eventId == 1222 && args.size == 1) {
            com.pelnoren.chunk.app.common.task.Task(TEAM_MEG, iTaskHandler, args[0]).postToUI()
        } else if (eventId == 1223 && args.size == 1) {
            com.pelnoren.chunk.app.common.task.Task(MATCH_MEG, iTaskHandler, args[0]).postToUI()
        }
    }
    /** **********************SocketListener End********************** */

    private fun notifyRightNickname() {
        // The colour is reset to white first, so the dimmed hint colour does not stay on a real
        // nickname.
        nnvDialogSingerDuel2v2UserRightName?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.white))
            if (!isInviter) {
                setNickname(BaseUserConfig.ins().newUserEntity())
            } else {
                if (user != null) {
                    setNickname(user)
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.design_white_40))
                    setNickname(R.string.singer_duel_match_invite_hint, null, 0.8f)
                }
            }
        }
    }

     /**
      * Also the retry target of the failed page set in initData.
      */
     internal fun getSingerDuelStyles() {
        singerDuelMatchRequest.requestSingerDuelStyles(this, stylesListener)
    }

    /**
     * 队伍信息
     */
    private fun notifyTeamInfo(styleId: Int, isLeave: Boolean = false, userInfo: BaseUserEntity?) {
        // Sends the team message for this invite. A null userInfo sends 0 as the user id. It is
        // called for the invitee's join in initData, for the leave after a successful cancel, and
        // for the inviter's style resync.
        IMManagerParty.instance().extChat.messageSender.sendSingerDuelMatchTeam(styleId, inviteId, isLeave, inviteUserId, userInfo?.userId ?: 0)
    }

    /**
     * Uses full alpha when isLogin matches inviteUserId and 0.7 otherwise. The position returned
     * by the adapter is ignored here.
     */
    internal fun notifySelect(styleId: Int) {
        val alpha = if (BaseUserConfig.ins().isLogin(inviteUserId)) {
            1f
        } else {
            0.7f
        }
        mAdapter.notifySelect(styleId, alpha)
    }

    private fun goToMatch() {
        // With a partner, isGoToMatch takes the result of sendSingerDuelMatchState, so nothing
        // happens if that returns false. Without a partner, the inviter goes to match alone at
        // once.
        isGoToMatch = if (user != null) {
            IMManagerParty.instance().extChat.messageSender.sendSingerDuelMatchState(
                selectStyleId,
                inviteId,
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type,
                1,
                BaseUserConfig.ins().userIdInt,
                user?.userId ?: 0,
                "",
                -2
            )
        } else {
            true
        }

        if (isGoToMatch) {
            // The inviter opens the matching screen with its own id as the inviter. isGoToMatch is
            // already true, so the finish below sends no cancel.
            SingerDuelMatchingActivity.open(
                this,
                selectStyleId,
                inviteId,
                BaseUserConfig.ins().userIdInt,
                user,
                VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2.serverName
            )
            finish()
        }
    }

    private fun startShare() {
        // The share screen receives the invite id, the current style and the 2v2 room mode name.
        val intent = Intent(this, NewShareActivity::class.java)
        intent.putExtra("share_index", 29)
        intent.putExtra("invite_id", inviteId)
        intent.putExtra("style_id", selectStyleId)   //风格id
        intent.putExtra("roomMode", VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2.serverName)
        startActivity(intent)
    }

    private fun closeDialog() {
        // Cancelable confirmation with a message that depends on the role. An inviter's leave
        // reaches the invitee as the dissolve notice in the TEAM_MEG branch.
        DialogHint.make(
            DialogConfig.Type.Cancelable,
            4,
            this,
            if (isInviter) R.string.singer_duel_2v2_match_exit_dismiss_hint else R.string.singer_duel_2v2_match_team_exit_hint,
            R.string.confirm,
            {
                finish()
            },
            R.string.cancel,
            null
        ).show()
    }

    private fun showLoading() {
        nsflDialogSingerDuel2v2Root?.apply {
            // Sets state 1 and loads the spinner image into the rotating view inside the state
            // layout. It runs again before each retry.
            setState(1)

            val rotateLoading = findViewById<InfiniteRotateImageView>(R.id.ivRotateLoading)
            SingerDuelConfig.Resources.displayImageResource("music_killers_icn_loading02.webp", rotateLoading, false)
        }
    }
}
