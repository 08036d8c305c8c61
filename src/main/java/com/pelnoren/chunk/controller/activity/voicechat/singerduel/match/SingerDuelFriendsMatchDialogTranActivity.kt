/*
 * A full-screen dialog-style screen where the user picks a singer duel mode (1v1 or 2v2) and a
 * style, then checks their own room and enters a voice chat room with those choices. The screen
 * opens with the last saved mode and the saved style id, loads the style list through the shared
 * request object into the state layout and adapter, and keeps the picked style in selectStyleId.
 * Tapping start runs the room state check first, and roomStateListener then either asks for
 * confirmation or calls joinRoom directly. joinRoom reads the mode field and selectStyleId at that
 * moment, so both must be current before start is tapped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.InfiniteRotateImageView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomTypeEnum
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.controller.adapter.voicechat.singerduel.SingerDuelMatchStyleAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.voicechat.CheckMyRoomStateEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.party.R

/**
 * <pre>
 *     desc   : 独唱厮杀[好友PK] 组队邀约_邀请弹窗页
 * </pre>
 *
 */

class SingerDuelFriendsMatchDialogTranActivity : BaseActivity() {


    //领域请求
    private val singerDuelMatchRequest:SingerDuelMatchRequest by lazy{SingerDuelMatchRequest()}

    //view
    private var flDialogSingerDuelFriendsMatchRoot: FrameLayout? =
        null
    private var clDialogSingerDuelFriendsMatchContainer: ConstraintLayout? =
        null
    private var ivDialogSingerDuelFriendsMatchBg: ImageView? = null
    private var ivDialogSingerDuelFriendsMatchLeftHint: ImageView? =
        null
    private var nsflDialogSingerDuelFriendsMatchRoot: NestedStateFrameLayout? =
        null
    private var clDialogSingerDuelFriendsMatchBody: ConstraintLayout? =
        null
    private var ivDialogSingerDuelFriendsMatch1v1: ImageView? = null
    private var ivDialogSingerDuelFriendsMatch2v2: ImageView? = null
    private var rvDialogSingerDuelFriendsMatchStyleList: RecyclerView? = null
    private var tvDialogSingerDuelFriendsMatchStart: BaseTextView? = null
    private var ivDialogSingerDuelFriendsMatchClose: ImageView? = null

    //data
    private val mAdapter:SingerDuelMatchStyleAdapter by lazy{
        SingerDuelMatchStyleAdapter().apply{
            // The adapter is created on first use, and at that moment its listener gets a
            // reference back to this activity.
            listener = MatchStyleListener(this@SingerDuelFriendsMatchDialogTranActivity)
        }
    }
    /**
     * Holds mode1v1 or mode2v2 from the companion object, but a restored saved value is kept as
     * is; any value other than mode1v1 is treated as 2v2 both visually and in joinRoom.
     */
    private var singerDuelFriendSelectMode: Int=0//独唱厮杀好友PK邀约选择模式

    //数据变量，其他地方自行修改
    @JvmField
    internal var selectStyleId = 0//选中的风格id


    override fun receiveParam() {
        StatusBarUtil.setStatusBarMode(this, R.color.transparent)
        // The starting style comes from the saved 2v2 style id, whichever mode is restored later.
        selectStyleId = HelperUtils.getHelperAppInstance().singerDuel2v2StyleId
    }

    override fun initViews() {
        setContentView(R.layout.dialog_singer_duel_friends_match_layout)
        flDialogSingerDuelFriendsMatchRoot =
            findViewById(R.id.flDialogSingerDuelFriendsMatchRoot)
        flDialogSingerDuelFriendsMatchRoot?.setOnClickListener(clickListener)
        clDialogSingerDuelFriendsMatchContainer =
            findViewById(R.id.clDialogSingerDuelFriendsMatchContainer)
        ivDialogSingerDuelFriendsMatchBg =
            findViewById(R.id.ivDialogSingerDuelFriendsMatchBg)
        // The background gets the shared listener but matches no branch in it, so taps on the
        // panel are taken by the image and do nothing, instead of reaching the root frame, which
        // closes the screen.
        ivDialogSingerDuelFriendsMatchBg?.setOnClickListener(clickListener)
        ivDialogSingerDuelFriendsMatchLeftHint =
            findViewById(R.id.ivDialogSingerDuelFriendsMatchLeftHint)
        nsflDialogSingerDuelFriendsMatchRoot =
            findViewById(R.id.nsflDialogSingerDuelFriendsMatchRoot)
        clDialogSingerDuelFriendsMatchBody =
            findViewById(R.id.clDialogSingerDuelFriendsMatchBody)
        ivDialogSingerDuelFriendsMatch1v1 =
            findViewById(R.id.ivDialogSingerDuelFriendsMatch1v1)
        ivDialogSingerDuelFriendsMatch1v1?.setOnClickListener(clickListener)
        ivDialogSingerDuelFriendsMatch2v2 =
            findViewById(R.id.ivDialogSingerDuelFriendsMatch2v2)
        ivDialogSingerDuelFriendsMatch2v2?.setOnClickListener(clickListener)
        rvDialogSingerDuelFriendsMatchStyleList =
            findViewById(R.id.rvDialogSingerDuelFriendsMatchStyleList)
        tvDialogSingerDuelFriendsMatchStart =
            findViewById(R.id.tvDialogSingerDuelFriendsMatchStart)
        tvDialogSingerDuelFriendsMatchStart?.setOnClickListener(clickListener)
        ivDialogSingerDuelFriendsMatchClose =
            findViewById(R.id.ivDialogSingerDuelFriendsMatchClose)
        ivDialogSingerDuelFriendsMatchClose?.setOnClickListener(clickListener)

        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_introduce_img_panel.webp",
            ivDialogSingerDuelFriendsMatchBg, false
        )//弹窗背景
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_btn_1v1_select.webp",
            ivDialogSingerDuelFriendsMatch1v1, false
        )//1v1 图片
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_btn_2v2_select.webp",
            ivDialogSingerDuelFriendsMatch2v2, false
        )//2v2 图片
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_panel_word04.webp",
            ivDialogSingerDuelFriendsMatchLeftHint, true
        )//左侧信息提示
        // Runs after every view is found so the alpha change can reach both mode images;
        // notifyModeSelect also saves the mode back unchanged.
        singerDuelFriendSelectMode =
            HelperUtils.getHelperAppInstance().singerDuelFriendSelectMode
        notifyModeSelect(singerDuelFriendSelectMode)
    }

    override fun initData() {
        //状态布局初始化
        nsflDialogSingerDuelFriendsMatchRoot?.let{
            // The loading state is set before the failed-page listener is attached, and a tap on
            // that page shows loading again and repeats the style request.
            showLoading()
            it.setFailedPageClickedListener(
                object: NestedStateFrameLayout.StateClickedListener{
                    override fun onClicked() {
                        showLoading()
                        getSingerDuelStyles()
                    }

                }
            )
        }

        //body视图初始化
        clDialogSingerDuelFriendsMatchBody?.let{ body->
            val outMetrics=DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(outMetrics)
            val screenWidth=outMetrics.widthPixels
            val designWidth= DipPxConversion.dip2px(343.0f)
            val layoutParams=body.layoutParams
            // The body width is the smaller of the screen width and 343dp in pixels, e.g. screen
            // 1000 px and designWidth 1029 px gives 1000, while screen 1440 px gives 1029.
            layoutParams.width=if(screenWidth>designWidth){//最大宽343dp
                designWidth
            }else{
                screenWidth
            }
            layoutParams.height= ConstraintLayout.LayoutParams.WRAP_CONTENT
            body.requestLayout()
        }


        //styles列表初始化
        rvDialogSingerDuelFriendsMatchStyleList?.let{ rv->
            val spacing= DipPxConversion.dip2px(10.0f)
            // The decoration is added inside let, so it is added once here, and the adapter is
            // attached before the request below can deliver data to it.
            rv.addItemDecoration(
                SingerDuelMatchItemDecoration(spacing)
            )
            rv.adapter=mAdapter
        }
        // The request starts only after the state layout, body and list are set up, because its
        // callback writes to all three.
        getSingerDuelStyles()
    }






    //监听
    private val clickListener=object:OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            val viewId=v?.id
            when(viewId){
                // The outer frame and the close icon both close the screen, and finish also turns
                // off the exit animation.
                R.id.flDialogSingerDuelFriendsMatchRoot,R.id.ivDialogSingerDuelFriendsMatchClose->{
                    finish()
                }
                R.id.ivDialogSingerDuelFriendsMatch1v1->{
                    notifyModeSelect(mode1v1)
                }
                R.id.ivDialogSingerDuelFriendsMatch2v2->{
                    notifyModeSelect(mode2v2)
                }
                R.id.tvDialogSingerDuelFriendsMatchStart->{

                    // Starting does not enter a room straight away; the result of the room state
                    // check goes to roomStateListener, which decides between a hint dialog and
                    // joinRoom.
                    singerDuelMatchRequest.requestSingerDuelCheckMyRoomState(this@SingerDuelFriendsMatchDialogTranActivity, roomStateListener)
                }
            }
        }

    }


    //请求监听

    private val stylesListener=object: SingerDuelMatchRequest.ISingerDuelStylesListener{
        override fun onSingerDuelStylesSuccess(data: List<SingerDuelStyleEntity>?) {
            // Uses state codes 4 for null or empty data, 3 for shown content, 2 for failure and 1
            // from showLoading; the body only becomes visible on the content path.
            if(data.isNullOrEmpty()){
                nsflDialogSingerDuelFriendsMatchRoot?.setState(4)
            }else{
                nsflDialogSingerDuelFriendsMatchRoot?.setState(3)
                clDialogSingerDuelFriendsMatchBody?.visibility =
                    View.VISIBLE
                var initialPos=0
                var notContainsStyle=true
                // Each entry whose styleId equals selectStyleId is marked selected, and initialPos
                // ends on the last such index, e.g. ids [5, 8, 8] with selectStyleId 8 gives
                // initialPos 2.
                data.forEachIndexed { index, it->
                    if(it!=null&&selectStyleId==it.styleId){
                        it.isSelect=true
                        initialPos=index
                        notContainsStyle=false
                    }
                }
                // With no match, the first entry is marked and its id becomes selectStyleId, so
                // joinRoom gets a style that really exists in the list; if that first entry is
                // null, nothing is marked and the old id stays.
                if(notContainsStyle){//未选中时默认第一个选中
                    data[0]?.let{ entity->
                        entity.isSelect=true
                        selectStyleId=entity.styleId
                    }
                }
                mAdapter.setData(data)
                rvDialogSingerDuelFriendsMatchStyleList?.let{ rv->
                    rv.postDelayed({
                        rv.smoothScrollToPosition(initialPos)
                    },200)
                }

            }

        }

        override fun onSingerDuelStylesFailed() {
            // The body is hidden with INVISIBLE, not GONE, so it still takes up its space while
            // the failed state is shown.
            nsflDialogSingerDuelFriendsMatchRoot?.setState(2)
            clDialogSingerDuelFriendsMatchBody?.visibility =
                View.INVISIBLE
        }

    }

    private val roomStateListener=object:SingerDuelMatchRequest.ISingerDuelCheckMyRoomStateListener{
        override fun onSingerDuelCheckMyRoomStateSuccess(entity: CheckMyRoomStateEntity?) {
            // Responses that arrive after the screen started closing, or that carry no entity, are
            // dropped without any message.
            if(isFinishing){
                return
            }
            if(entity==null){
                return
            }
            val playMode=
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(entity.playMode)
            val seatMode = VoiceChatRoomSeatMode.lookForServerName(
                entity.seatMode,
                VoiceChatRoomSeatMode.SINGER_DUEL_1V1
            )
            // The seat mode name is appended only for a singer duel room whose seat mode could be
            // resolved; otherwise only the play mode name is used, e.g. a plain room gives just
            // its play mode text.
            val modeName:String=
                if(playMode==VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    &&seatMode!=null){//独唱厮杀,且已取到厮杀的模式（排除服务器传错mode字段的情况）
                    "${getString(playMode.name)}${getString(seatMode.localNameRes)}"
                }else{
                    getString(playMode.name)
                }
            val perMsg=getString(
                R.string.singer_duel_friends_match_room_gaming_hint,
                modeName
                )
            // A game in progress and a user sitting on a seat each show a confirmation, and
            // answering yes enters the room anyway through joinRoom; only the remaining case
            // enters straight away.
            if(entity.isPlaying()){//游戏中
                showHintDialog(perMsg)
            }else{
                if(entity.isUserOnSeat()){//麦位上
                    val msg=getString(R.string.singer_duel_friends_match_room_has_seats_hint)
                    showHintDialog(msg)
                }else{//进入“我的”房间
                    joinRoom()
                }
            }
        }

        // A failed check does nothing, so the user stays on this screen with no feedback.
        override fun onSingerDuelCheckMyRoomStateFailed(errno: Int, errMsg: String?) {
        }

        // With no room of their own, the user goes straight in with the current mode and style.
        override fun onSingerDuelCheckMyRoomStateNoRoomSuccess() {//没有房间，直接进房
            joinRoom()
        }

    }

    /**
     * Exposed as a field that other classes in the module can reach, bound to this activity when
     * it is built.
     */
    @JvmField
    internal val chooseStyleListener=ChooseStyleListener(this)



    //非网络请求方法

    private fun showLoading(){
        // Called at start and again on each retry, so the loading image is loaded into the state
        // layout's rotating view every time.
        nsflDialogSingerDuelFriendsMatchRoot?.let{
            it.setState(1)
            val ivLoading=it.findViewById<InfiniteRotateImageView>(R.id.ivRotateLoading)
            SingerDuelConfig.Resources.displayImageResource(
                "music_killers_icn_loading02.webp",
                ivLoading, false
            )
        }
    }



    /**
     * Exactly one mode image is fully opaque and the other is at half alpha; the mode is stored in
     * this field and saved, so joinRoom and the next opening both use it.
     */
    private fun notifyModeSelect(mode:Int=mode1v1){
        if(mode==mode1v1){
            ivDialogSingerDuelFriendsMatch1v1?.alpha=1f
            ivDialogSingerDuelFriendsMatch2v2?.alpha=0.5f
        }else{
            ivDialogSingerDuelFriendsMatch1v1?.alpha=0.5f
            ivDialogSingerDuelFriendsMatch2v2?.alpha=1f
        }


        singerDuelFriendSelectMode=mode
        HelperUtils.getHelperAppInstance().saveSingerDuelFriendSelectMode(mode)
    }

    //获取风格列表
    private fun getSingerDuelStyles(){
        singerDuelMatchRequest.requestSingerDuelStyles(this,stylesListener)
    }

    //风格选中
    internal fun notifySelect(styleId: Int){
        // Passes the style id on to the adapter, which handles the selection change.
        mAdapter.notifySelect(styleId, 1.0f)
    }


    private fun showHintDialog(msg:String){
        // Posted to the UI thread so the dialog can be shown from the request callbacks whatever
        // thread they run on.
        runOnUiThread {
            DialogHint.make(
                DialogConfig.Type.Cancelable,
                4, this,
                msg, R.string.yes,
                { joinRoom() }, R.string.no, null
            ).show()
        }
    }

    private fun joinRoom(){
        // Guards both the direct path and the dialog's yes button, which can be pressed after the
        // screen started closing.
        if(isFinishing){
            return
        }
        // The seat mode is read from the field at call time, so a mode switch made while the hint
        // dialog is open also takes effect here.
        val seatMode= if(singerDuelFriendSelectMode== mode1v1){
            VoiceChatRoomSeatMode.SINGER_DUEL_1V1
        }else{
            VoiceChatRoomSeatMode.SINGER_DUEL_2V2
        }
        // autoCreateRoom(false) is set, and the play mode, seat mode and style id are passed in
        // one call so they stay together.
        val enterBuilder=EnterRoomConfig.Builder("", RoomTypeEnum.VoiceChat)
            .autoCreateRoom(false)
            .setPlayModeSeatModeStyleId(
                VoiceRoomPlayModeEnum.SingerDuel, seatMode,
                selectStyleId)
        // The screen closes only after the room has been entered.
        EnterRoomUtils(this).enterRoom(enterBuilder.build(), object: EnterRoomUtils.IEnterRoomListener {
            override fun onSuccess(roomId: String?, roomType: RoomTypeEnum?) {
                finish()
            }

            // A failed entry is ignored, so the screen stays open and start can be tapped again.
            override fun onFailed(errno: Int, failMessage: String?, roomId: String?) {
            }

        })
    }





    companion object{
        private const val mode1v1 = 0
        /**
         * These two values are the ones saved by notifyModeSelect and compared in joinRoom, so
         * changing them changes how saved modes are read back.
         */
        private const val mode2v2 = 2

        @JvmStatic
        fun open(context: Context?) {
            // A null context is ignored quietly, without starting anything.
            if (context == null) return
            Intent(context, SingerDuelFriendsMatchDialogTranActivity::class.java).apply {
                // Android needs a new task flag to start an activity from a context that is not an
                // activity, such as an application context.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(this)
            }

        }
    }

    override fun finish() {
        super.finish()
        // Turns off the closing animation; with the override below, any arguments would be
        // replaced by 0, 0 anyway.
        overridePendingTransition(0, 0)//关闭动画
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        // The requested animations are ignored and 0, 0 is always passed on, so every call made
        // through this activity, including ones from its base class, removes the transition.
        super.overridePendingTransition(0, 0)
    }
}
