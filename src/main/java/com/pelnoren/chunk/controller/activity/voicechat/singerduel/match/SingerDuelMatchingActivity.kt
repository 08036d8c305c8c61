/*
 * Runs the singer-duel matching screen: it requests a match, waits, and then opens the matched
 * voice room through a WebIntent. initIntent reads the extras on creation and on every new intent.
 * initData then draws the avatars and, for the inviter or an open match, starts the match request
 * together with a posted task. A match result is used only after both the result has arrived and
 * that task has set hasDelayTime, and whichever comes second calls enterRoom. The invitee side
 * instead waits for IM match-state messages carrying a room and seat. checkCurrentState closes the
 * screen once a room launch has been attempted.
 */
package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.common.intent.WebIntentCreator
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.message.VoiceRoomMatchStateMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.singerduel.match.SingerDuelMatchResultEntity
import com.pelnoren.party.R

class SingerDuelMatchingActivity: BaseActivity(), EventObserver {

    private var flSingerDuelMatchingBack: FrameLayout? = null                       //返回
    private var ivSingerDuelMatchingBg: ImageView? = null                           //背景
    private var ahdavSingerDuelMatchingCenterImg: LottieAnimationView? = null       //匹配状态图片
    private var civSingerDuelMatchingLeftAvatar: CircleImageView? = null            //左头像
    private var civSingerDuelMatchingRightAvatar: CircleImageView? = null           //右头像
    private var ivSingerDuelMatchingState: ImageView? = null                        //当前匹配状态

    private var targetUser: BaseUserEntity? = null                                  //需要邀请的用户（邀请者主动发起对战）
    /**
     * Starts as an empty string, but initIntent replaces it with the raw extra, so it can be null;
     * onNotify ignores messages whose inviteId is null, so a null value never matches.
     */
    private var inviteId: String? = ""                                              //服务器需要的邀请ID
    /**
     * Defaults to 0 when the "userId" extra is missing, and 0 is handled like the inviter case:
     * requests are sent and retried.
     */
    private var inviteUserId: Int = 0                                               //发起邀请的用户ID
    /**
     * Stays -1 when the "style_id" extra is absent, and initIntent then finishes the screen
     * without setting the matching flag.
     */
    private var styleId: Int = -1                                                   //歌曲ID
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    /**
     * Written by the match listener and read by the posted task, so whichever of the two runs
     * later can still see the other's result.
     */
    @Volatile
    private var matchResultEntity: SingerDuelMatchResultEntity? = null

    /**
     * Set after a room launch is attempted or refused; checkCurrentState does nothing until this
     * is true.
     */
    private var isStartIntoWebIntentForRoom: Boolean = false                        //当前是否拉起的WebIntent去进入房间
    /**
     * Lets startJoinRoom finish at once when the join happens after onStop has already run,
     * because onStop will not run again to do it.
     */
    private var isStop: Boolean = false                                             //当前Activity 是否进入Stop状态
    /**
     * Set in finish(), so late task or listener callbacks stop calling enterRoom or startRequest.
     */
    private var isCurrentDestroy: Boolean = false                                   //当前的Activity是否销毁


    private var inviter: Boolean = false                                            //当前用户是否是邀请者
    private var requestTask: Task? = null

    private var matchMode: String = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1.serverName

    override fun receiveParam() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)

        initIntent(intent)

        // Uses the same ids that onNotify branches on and that onDestroy removes; 1223 carries IM
        // match-state messages and 82 carries the kill event.
        IMManagerParty.instance().messageDispenser.addListener(this, 1223)

        EventProxy.addEventListener(this, 82)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Re-reads the extras and reruns initData so the existing screen restarts matching; the
        // views from initViews are reused.
        initIntent(intent)

        initData()
    }

    private fun initIntent(intent: Intent?){
        if(intent == null){
            return
        }

        // Resets every field first, so a value from the previous intent cannot survive into the
        // next one when an extra is missing.
        styleId = -1
        inviteId = ""
        inviteUserId = 0
        matchMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1.serverName
        targetUser = null
        val tempStyleId = intent.getIntExtra("style_id", -1)
        val tempInviteId = intent.getStringExtra("invite_id")
        val userId = intent.getIntExtra("userId", 0)
        val tempMatchMode = intent.getStringExtra("singer_duel_mode")
        val user = intent.getParcelableExtraCompat<BaseUserEntity>("base_user_entity", BaseUserEntity::class.java)
        styleId = tempStyleId
        inviteId = tempInviteId
        inviteUserId = userId
        // A missing "singer_duel_mode" extra keeps the 1v1 server name set just above.
        matchMode = tempMatchMode ?: matchMode
        targetUser = user
        // True only when the invite's user id equals the logged-in user's id.
        inviter = inviteUserId == BaseUserConfig.ins().userIdInt
        if(this.styleId == -1){
            finish()
            return
        }

        BaseUserConfig.ins().setSingerDuelMatching(true)
    }

    override fun initViews() {
        setContentView(R.layout.activity_singer_duel_matching)

        flSingerDuelMatchingBack = findViewById(R.id.flSingerDuelMatchingBack)
        ivSingerDuelMatchingBg = findViewById(R.id.ivSingerDuelMatchingBg)
        ahdavSingerDuelMatchingCenterImg = findViewById(R.id.ahdavSingerDuelMatchingCenterImg)
        civSingerDuelMatchingLeftAvatar = findViewById(R.id.civSingerDuelMatchingLeftAvatar)
        civSingerDuelMatchingRightAvatar = findViewById(R.id.civSingerDuelMatchingRightAvatar)
        ivSingerDuelMatchingState = findViewById(R.id.ivSingerDuelMatchingState)

        // The status bar was made translucent in receiveParam, so the back button gets a top
        // margin equal to the status bar height to sit below it.
        flSingerDuelMatchingBack?.let { backFl ->
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(backFl.context)

            (backFl.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, statusBarHeight, 0, 0)
            backFl.requestLayout()
            backFl.setOnClickListener(object: OnBaseClickListener(){
                override fun onBaseClick(v: View) {
                    this@SingerDuelMatchingActivity.onBackPressed()
                }
            })
        }

        SingerDuelConfig.Resources.displayViewBackground("music_killers_room_bottom_bg.webp", ivSingerDuelMatchingBg, false)
        SingerDuelConfig.Resources.displayViewBackground("music_killers_panel_word03.webp", ivSingerDuelMatchingState, true)

        ahdavSingerDuelMatchingCenterImg?.let { lottieAnim ->
            SingerDuelConfig.Resources.displayLottieResource("singerduel_match_loading", lottieAnim)
            lottieAnim.repeatCount = LottieDrawable.INFINITE
            lottieAnim.playAnimation()
        }
    }

    override fun initData() {
        // Closes any 1v1 or 2v2 match dialog activity still on the stack before matching starts.
        if(ActivityStack.isExist(SingerDuel2v2MatchDialogTranActivity::class.java)) {
            ActivityStack.killActivity(SingerDuel2v2MatchDialogTranActivity::class.java)
        }
        if(ActivityStack.isExist(SingerDuel1v1MatchDialogTranActivity::class.java)) {
            ActivityStack.killActivity(SingerDuel1v1MatchDialogTranActivity::class.java)
        }

        if(targetUser != null){
            civSingerDuelMatchingLeftAvatar?.visibility = View.VISIBLE
            civSingerDuelMatchingRightAvatar?.visibility = View.VISIBLE

            // The invitee sees the target user's portrait on the left and its own on the right;
            // the inviter sees the reverse.
            if(!inviter) {
                ImageLoader.ins().displayImage(targetUser!!.portrait, civSingerDuelMatchingLeftAvatar, options)
                ImageLoader.ins().displayImage(BaseUserConfig.ins().userPortrait, civSingerDuelMatchingRightAvatar, options)
            } else {
                ImageLoader.ins().displayImage(targetUser!!.portrait, civSingerDuelMatchingRightAvatar, options)
                ImageLoader.ins().displayImage(BaseUserConfig.ins().userPortrait, civSingerDuelMatchingLeftAvatar, options)
            }
        } else {
            civSingerDuelMatchingLeftAvatar?.visibility = View.INVISIBLE
            civSingerDuelMatchingRightAvatar?.visibility = View.INVISIBLE
        }

        // Cancels any earlier task first, so a second initData call from onNewIntent does not
        // leave two pending tasks. A result that arrives before the task runs is only stored and
        // is entered when the task fires. A result that arrives after it is entered at once by the
        // listener.
        if(inviter || inviteUserId == 0) {
            requestTask?.cancel()
            requestTask = null
            requestTask = Task(1){ _, _, _ ->
                hasDelayTime = true
                matchResultEntity?.let { entity ->
                    enterRoom(entity)
                }
            }.also { it.postToUI(2000) }

            startRequest()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With a target user, back shows a dialog that cannot be dismissed; confirm finishes the
        // screen and cancel keeps matching. Without a target user, back closes the screen
        // directly.
        targetUser?.let {
            DialogHint.make(DialogConfig.Type.UnCancelable, 4, this, getString(R.string.singer_duel_matching_exit_hint),
                R.string.confirm, { finish() }, R.string.cancel, null).show()
            return
        }
        super.onBackPressed()
    }

    /**
     * Marks the screen as gone before destruction, so pending callbacks are ignored, and clears
     * the matching flag.
     */
    override fun finish() {
        super.finish()

        isCurrentDestroy = true

        BaseUserConfig.ins().setSingerDuelMatching(false)
    }

    /**
     * Cancels the posted task and unregisters both listeners with the ids used in receiveParam.
     */
    override fun onDestroy() {
        requestTask?.cancel()
        requestTask = null

        IMManagerParty.instance().messageDispenser.removeListener(1223, this)

        EventProxy.removeEventListener(82, this)

        super.onDestroy()
        isStartIntoWebIntentForRoom = false

        BaseUserConfig.ins().setSingerDuelMatching(false)
    }

    override fun onResume() {
        super.onResume()
        isStop = false
    }

    override fun onPause() {
        super.onPause()
        // onPause passes false, which only clears the matching flag after a room launch; onStop
        // passes true, which also finishes the screen.
        checkCurrentState(false)
    }

    override fun onStop() {
        super.onStop()
        checkCurrentState(true)
        isStop = true
    }

    /**
     * Skipped when checkRun() is false or the screen has been finished.
     */
    private fun enterRoom(entity: SingerDuelMatchResultEntity) {
        if (!checkRun() || isCurrentDestroy) {
            return
        }

        // Sends state 2 to the target with the room id and the target's own seat, so that side
        // joins through onNotify; this side then joins with its own seat.
        targetUser?.let {
            IMManagerParty.instance().extChat.messageSender.sendSingerDuelMatchState(styleId, inviteId, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type, 2, BaseUserConfig.ins().userIdInt, it.userId, entity.roomId, entity.getSeatNoForUserId(it.userId))
        }

        startJoinRoom(entity.roomId, entity.getSeatNoForUserId(BaseUserConfig.ins().userIdInt))
    }

    private fun startJoinRoom(roomId: String?, seatNo: Int) {
        val appConfig = BaseApplication.getAppStatusConfig()
        // When the app already has a current room type, is requesting a room, or doHyperLink(null)
        // returns false, no room is opened. The launch flag is still set and
        // checkCurrentState(true) finishes the screen.
        if (appConfig != null && (appConfig.currentRoomType != null || !appConfig.isNotRequestingAnyRoom || !appConfig.doHyperLink(null))) {
            isStartIntoWebIntentForRoom = true
            checkCurrentState(true)
            return
        }


        // Builds a voice-chat room intent with source "match" and the given seat; it is passed
        // base64-encoded as the WebIntent data.
        val webIntent = WebIntentCreator().buildVoiceRoomAutoSeatNoIntent(roomId, "match", RoomConfig.RoomTypeEnum.VoiceChat.type, seatNo)
        WebIntent.Builder(this).setData(webIntent.generateBase64()).build().show()
        isStartIntoWebIntentForRoom = true

        if(isStop) {
            checkCurrentState(true)
        }
    }

    /**
     * State 3 goes out with an empty room id and seat -2; a receiver matching the invite finishes
     * its screen on state 3.
     */
    private fun sendMatchError() {
        targetUser?.let {
            IMManagerParty.instance().extChat.messageSender.sendSingerDuelMatchState(styleId, inviteId, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type, 3, BaseUserConfig.ins().userIdInt, it.userId, "", -2)
        }
    }

    @Volatile
    private var hasDelayTime = false                                                //是否进入等待时间

    private val listener = object : SingerDuelMatchRequest.ISingerDuelMatchListener {
        override fun onSingerDuelMatchSuccess(entity: SingerDuelMatchResultEntity) {
            matchResultEntity = entity
            if(hasDelayTime){
                enterRoom(entity)
            }
        }

        // Errors 443150, 444004 and 444005 notify the target and close the screen. Any other error
        // repeats the request, but only for the inviter or an open match (inviteUserId 0).
        override fun onSingerDuelMatchFailed(errno: Int) {
            when(errno){
                443150, 444004, 444005 -> {
                    sendMatchError()
                    finish()
                }
                else -> {
                    if(inviter || inviteUserId == 0) {
                        startRequest()
                    }
                }
            }
        }
    }

    /**
     * Created on the first startRequest call and reused for every retry.
     */
    private val singerDuelMatchRequest by lazy { SingerDuelMatchRequest() }
    private fun startRequest(){
        if (!checkRun() || isCurrentDestroy) {
            return
        }

        // styleId is sent as a string, and the target user id is 0 when there is no target.
        singerDuelMatchRequest.requestSingerDuelMatch(this, matchMode, styleId.toString(), inviteId, targetUser?.userId ?: 0, listener)
    }

    //检查是否需要自杀的当前用户状态
    private fun checkCurrentState(needKillSelf: Boolean) {
        // Does nothing until a room launch was attempted; after that it clears the flag, and
        // finishes the screen only when needKillSelf is true.
        if (isStartIntoWebIntentForRoom) {
            BaseUserConfig.ins().setSingerDuelMatching(false)
            if (needKillSelf) {
                finish()
            }
        }
    }

    override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {
        if(eventId == 1223) {
            // Handled inside a Task posted to the UI, and checkRun() is checked again when it
            // runs.
            Task(1) {_, _, _ ->
                if(!checkRun()) {
                    return@Task
                }

                val message = args[0] as VoiceRoomMatchStateMessage?
                if (message != null && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type.equals(message.roomTypeValue)) {
                    // Only messages for the singer-duel room type and the same non-null inviteId
                    // count. State 2 joins the given room, using seat -2 when seatNo is null, and
                    // state 3 closes the screen.
                    if(message.inviteId != null && message.inviteId == inviteId) {
                        if(message.state == 2){
                            startJoinRoom(message.roomIdValue, message.seatNo ?: -2)
                        } else if(message.state == 3) {
                            finish()
                        }
                    }
                }
            }.postToUI()
        } else if(eventId == 82) {
            if(!checkRun()) {
                return
            }

            // A null argument counts as 1; only 1 runs checkCurrentState(true), and any other
            // value is ignored.
            val killAll = (args[0] as Int?) ?: 1
            if(killAll == 1) {
                checkCurrentState(true)
            }
        }
    }

    companion object{

        /**
         * A null context does nothing. Any existing matching screen is closed first, so only the
         * new one stays on the stack with these extras.
         */
        @JvmStatic
        fun open(context: Context?, styleId: Int, inviteId: String?, inviteUserId: Int = 0, targetUser: BaseUserEntity? = null, matchMode: String = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1.serverName) {
            context ?: return

            if(ActivityStack.isExist(SingerDuelMatchingActivity::class.java)) {
                // 强制将当前的上个匹配界面关闭
                ActivityStack.killActivity(SingerDuelMatchingActivity::class.java)
            }

            val intent = Intent(context, SingerDuelMatchingActivity::class.java)

            intent.putExtra("style_id", styleId)
            intent.putExtra("invite_id", inviteId)
            intent.putExtra("userId", inviteUserId)
            intent.putExtra("base_user_entity", targetUser as Parcelable?)
            intent.putExtra("singer_duel_mode", matchMode)

            // This adds FLAG_ACTIVITY_NEW_TASK only when the context is not an Activity.
            if(context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }
    }

}
