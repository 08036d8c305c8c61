/*
 * Renders and edits the settings panel of a voice chat room under an MVP split. onInitViews binds
 * the views, builds the animator for the advanced section and wires one shared click listener, and
 * that listener turns taps into presenter calls or host callbacks. The presenter pushes room state
 * back through the IView methods. The two refresh methods among them do nothing unless the
 * fragment is visible. Each refresh first picks, by isAdmin, which rows are editable controls and
 * which are read-only labels, then calls the per-setting methods in a fixed order, so later calls
 * can override visibility set by earlier ones. Besides view references, the fragment keeps only
 * the host listener, the animator and the expanded flag.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.animator.ViewHeightAnimator
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.app.widget.VariableListImage
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomMicPermissionEnum
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode
import com.pelnoren.chunk.controller.dialog.EditPasswordDialog
import com.pelnoren.chunk.controller.fragment.voicechat.room.settings.VoiceChatRoomSettingsContract
import com.pelnoren.chunk.controller.fragment.voicechat.room.settings.VoiceChatRoomSettingsModel
import com.pelnoren.chunk.controller.fragment.voicechat.room.settings.VoiceChatRoomSettingsPresenter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * Settings screen for a voice chat room that acts as the IView of VoiceChatRoomSettingsContract.
 * The presenter and model come from the provide methods, and the host activity or fragment
 * receives navigation events through VoiceChatRoomSettingsFragmentListener. Most setting rows
 * exist twice, as an admin control and as a non-manager label. The refresh methods show exactly
 * one of each pair according to the isAdmin flag they receive.
 */
class VoiceChatRoomSettingsFragment:
    BaseMVPFrameFragment2<VoiceChatRoomSettingsContract.IPresenter, VoiceChatRoomSettingsContract.IModel>(),
    VoiceChatRoomSettingsContract.IView {
    /**
     * Host callback for back, notice and user-panel events. It may be null, and every use goes
     * through a safe call, so those taps simply do nothing when no listener is set.
     */
    private var mSettingsFragmentListener: VoiceChatRoomSettingsFragmentListener? = null
    /**
     * Returns this so the caller can chain the setter right after constructing the fragment.
     * Passing null clears any earlier listener.
     */
    fun setSettingsFragmentListener(listener:VoiceChatRoomSettingsFragmentListener?): VoiceChatRoomSettingsFragment {
        this.mSettingsFragmentListener = listener
        return this
    }

    /**
     * Creates a fresh presenter each time the base class asks. The base class exposes it as
     * mPresenter, which every click branch below calls into.
     */
    override fun providePresenter(): VoiceChatRoomSettingsContract.IPresenter {
        return VoiceChatRoomSettingsPresenter()
    }

    /**
     * Creates a fresh model instance for the base MVP class to pair with the presenter.
     */
    override fun provideModel(): VoiceChatRoomSettingsContract.IModel {
        return VoiceChatRoomSettingsModel()
    }

    /**
     * Layout inflated by the base class. Every findViewById in onInitViews looks up an id from
     * this layout.
     */
    override fun provideLayoutResId(): Int {
        return R.layout.fragment_voice_chat_room_settings
    }

    /**
     * Header row: room name text, the edit icon that only admins see, the room code text and the
     * back button.
     */
    private var tv_room_name: BaseTextView? = null

    private var iv_edit_room_name: ImageView? = null

    private var tv_room_code: BaseTextView? = null

    private var iv_back: ImageView? = null

    /**
     * Owner avatar and its placeholder text. The refresh shows exactly one of the two, depending
     * on whether an owner entity was supplied.
     */
    private var iv_room_owner: ImageView? = null

    private var iv_room_owner_none: TextView? = null

    /**
     * Manager row. Its clickability and the arrow icon are toggled together in
     * onReceivedManagerListChanged. The list widget shows the administrators' images.
     */
    private var ll_manager: LinearLayout? = null
    private var room_manage_list: VariableListImage? = null
    private var img_manage_arrow: ImageView? = null

    /**
     * Read-only play mode display for non-managers: a container, a mode name label and a mode
     * icon. For SingerDuel the icon is set by the seat-mode method, not the play-mode method.
     */
    private var ll_room_play_mode_non_manager: LinearLayout? = null

    private var tv_room_play_mode_non_manager: BaseTextView? = null

    private var img_play_mode_non_manager: ImageView? = null

    /**
     * Container for the selectable play mode tiles that admins see. It is hidden for non-managers,
     * who get the read-only row above instead.
     */
    private var ll_room_play_mode_admin: LinearLayout? = null

    /**
     * Each play mode tile below is a clickable ConstraintLayout plus two image views, a selection
     * background and a selection mark. onReceivedRoomPlayModeChanged shows the pair only on the
     * selected tile.
     */
    private var cl_room_play_chat: ConstraintLayout? = null

    private var iv_chat_select_bg: ImageView? = null

    private var iv_chat_select: ImageView? = null

    private var cl_room_play_guess: ConstraintLayout? = null

    private var iv_guess_select_bg: ImageView? = null

    private var iv_guess_select: ImageView? = null

    private var cl_room_play_guess_song: ConstraintLayout? = null

    private var iv_guess_song_select_bg: ImageView? = null

    private var iv_guess_song_select: ImageView? = null

    private var cl_room_play_guess_draw: ConstraintLayout? = null

    private var iv_guess_draw_select_bg: ImageView? = null

    private var iv_guess_draw_select: ImageView? = null

    private var cl_room_play_sharkBite : ConstraintLayout? = null

    private var iv_sharkBite_select_bg : ImageView? = null

    private var iv_sharkBite_select : ImageView? = null

    private var cl_room_play_singerDuel : ConstraintLayout? = null

    private var iv_singerDuel_select_bg : ImageView? = null

    private var iv_singerDuel_select : ImageView? = null

    /**
     * Seat or mic mode row. Its title text switches between the generic seat-mode title for Chat
     * and a SingerDuel-specific title, and the value text shows the current seat mode's name.
     */
    private var ll_room_mic_mode: LinearLayout? = null
    private var roomSettingsFragmentTvMicModeTitle: TextView? = null
    private var roomSettingsFragmentTvMicMode: TextView? = null

    /**
     * ll_room_notice_item is the outer container hidden for non-managers. ll_room_notice inside it
     * is the clickable row that reports to the host listener.
     */
    private var ll_room_notice_item: LinearLayout? = null
    private var ll_room_notice: LinearLayout? = null
    private var ll_room_background : LinearLayout? = null

    /**
     * Exclusive seat setting: an admin switch, or an on/off label for everyone else.
     */
    private var switch_exclusive_seat: SwitchView? = null
    private var tv_room_exclusive_seat_on: BaseTextView? = null
    /**
     * Password setting. For admins the text view shows the password itself and, like the edit
     * icon, opens the edit flow when tapped. For non-managers the text view shows only an on/off
     * label.
     */
    private var tv_room_password: BaseTextView? = null
    private var iv_edit_room_pwd: ImageView? = null
    private var switch_password: SwitchView? = null
    /**
     * Public-room setting: an admin switch, or an on/off label for non-managers. The switch is on
     * when the room is not private.
     */
    private var switch_public: SwitchView? = null
    private var tv_public_state: BaseTextView? = null
    /**
     * Divider, title bar, arrow icon and body of the collapsible advanced section. All four are
     * hidden together for non-managers.
     */
    private var lineAdvanced: View? = null
    private var rl_advanced_title: RelativeLayout? = null
    private var iv_advanced: ImageView? = null
    private var ll_advanced: LinearLayout? = null

    private var ll_room_lock: LinearLayout? = null
    private var ll_room_collect: LinearLayout? = null
    private var ll_room_support: LinearLayout? = null
    private var ll_room_mic_permission: LinearLayout? = null
    private var tv_room_mic_permission: BaseTextView? = null
    private var ll_room_treasure_box_receive: LinearLayout? = null
    /** 宝箱领取方式 */
    private var tv_treasure_box_receive: BaseTextView? = null

    /**
     * Non-manager copies of the mic permission and treasure box rows. No click listener is
     * attached to them, so they are display-only.
     */
    private var ll_room_mic_permission_non_manager: LinearLayout? = null
    private var tv_room_mic_permission_non_manager: BaseTextView? = null
    private var ll_room_treasure_box_receive_non_manager: LinearLayout? = null
    /** 宝箱领取方式 */
    private var tv_treasure_box_receive_on_manager: BaseTextView? = null

    /** 是否展现高级设置 true 展现, false 收起 */
    private var isShowAdvanced: Boolean = false

    /**
     * Drives expand and collapse of ll_advanced, with iv_advanced passed along. It stays null if
     * ll_advanced is missing from the layout, and every use is a safe call.
     */
    private var advancedSettingsAnimator: ViewHeightAnimator? = null

    private var iv_play_mode_singerDuel : ImageView? = null

    override fun onInitViews(content: View) {
        supportTitleView(content,true)

        // Binds every view by id. Each field is nullable and each later access is a safe call, so
        // a view missing from the layout is skipped instead of causing a crash.
        tv_room_name = content.findViewById(R.id.tv_room_name)
        iv_edit_room_name = content.findViewById(R.id.iv_edit_room_name)
        tv_room_code = content.findViewById(R.id.tv_room_code)
        iv_back = content.findViewById(R.id.iv_back)
        iv_room_owner = content.findViewById(R.id.iv_room_owner)
        iv_room_owner_none = content.findViewById(R.id.iv_room_owner_none)
        ll_manager = content.findViewById(R.id.ll_manager)
        room_manage_list = content.findViewById(R.id.room_manage_list)
        img_manage_arrow = content.findViewById(R.id.img_manage_arrow)

        ll_room_play_mode_non_manager = content.findViewById(R.id.ll_room_play_mode_non_manager)
        tv_room_play_mode_non_manager = content.findViewById(R.id.tv_room_play_mode_non_manager)
        img_play_mode_non_manager = content.findViewById(R.id.img_play_mode_non_manager)

        ll_room_play_mode_admin = content.findViewById(R.id.ll_room_play_mode_admin)
        /** 聊天模式 */
        cl_room_play_chat = content.findViewById(R.id.cl_room_play_chat)
        iv_chat_select_bg = content.findViewById(R.id.iv_chat_select_bg)
        iv_chat_select = content.findViewById(R.id.iv_chat_select)

        /** 猜歌模式 */
        cl_room_play_guess = content.findViewById(R.id.cl_room_play_guess)
        iv_guess_select_bg = content.findViewById(R.id.iv_guess_select_bg)
        iv_guess_select = content.findViewById(R.id.iv_guess_select)


        /** 猜歌名模式 */
        cl_room_play_guess_song = content.findViewById(R.id.cl_room_play_guess_song)
        iv_guess_song_select_bg = content.findViewById(R.id.iv_guess_song_select_bg)
        iv_guess_song_select = content.findViewById(R.id.iv_guess_song_select)

        /** 你画我猜 */
        cl_room_play_guess_draw = content.findViewById(R.id.cl_room_play_guess_draw)
        iv_guess_draw_select_bg = content.findViewById(R.id.iv_guess_draw_select_bg)
        iv_guess_draw_select = content.findViewById(R.id.iv_guess_draw_select)

        /** SharkBite 模式*/
        cl_room_play_sharkBite = content.findViewById(R.id.cl_room_play_sharkBite)
        iv_sharkBite_select_bg = content.findViewById(R.id.iv_sharkBite_select_bg)
        iv_sharkBite_select = content.findViewById(R.id.iv_sharkBite_select)

        /** SingerDuel 模式*/
        cl_room_play_singerDuel = content.findViewById(R.id.cl_room_play_singerDuel)
        iv_singerDuel_select_bg = content.findViewById(R.id.iv_singerDuel_select_bg)
        iv_singerDuel_select = content.findViewById(R.id.iv_singerDuel_select)

        ll_room_mic_mode = content.findViewById(R.id.ll_room_mic_mode)
        roomSettingsFragmentTvMicModeTitle = content.findViewById(R.id.roomSettingsFragmentTvMicModeTitle)
        roomSettingsFragmentTvMicMode = content.findViewById(R.id.roomSettingsFragmentTvMicMode)


        ll_room_notice_item = content.findViewById(R.id.ll_room_notice_item)
        ll_room_notice = content.findViewById(R.id.ll_room_notice)
        ll_room_background = content.findViewById(R.id.ll_room_background)
        switch_exclusive_seat = content.findViewById(R.id.switch_exclusive_seat)
        tv_room_exclusive_seat_on = content.findViewById(R.id.tv_room_exclusive_seat_on)
        tv_room_password = content.findViewById(R.id.tv_room_password)
        iv_edit_room_pwd = content.findViewById(R.id.iv_edit_room_pwd)
        switch_password = content.findViewById(R.id.switch_password)
        switch_public = content.findViewById(R.id.switch_public)
        tv_public_state = content.findViewById(R.id.tv_public_state)
        lineAdvanced = content.findViewById(R.id.lineAdvanced)
        rl_advanced_title = content.findViewById(R.id.rl_advanced_title)
        iv_advanced = content.findViewById(R.id.iv_advanced)
        ll_advanced = content.findViewById(R.id.ll_advanced)
        ll_room_lock = content.findViewById(R.id.ll_room_lock)
        ll_room_collect = content.findViewById(R.id.ll_room_collect)
        ll_room_support = content.findViewById(R.id.ll_room_support)
        ll_room_mic_permission = content.findViewById(R.id.ll_room_mic_permission)
        tv_room_mic_permission = content.findViewById(R.id.tv_room_mic_permission)
        ll_room_treasure_box_receive = content.findViewById(R.id.ll_room_treasure_box_receive)
        tv_treasure_box_receive = content.findViewById(R.id.tv_treasure_box_receive)

        ll_room_mic_permission_non_manager = content.findViewById(R.id.ll_room_mic_permission_non_manager)
        tv_room_mic_permission_non_manager = content.findViewById(R.id.tv_room_mic_permission_non_manager)

        ll_room_treasure_box_receive_non_manager = content.findViewById(R.id.ll_room_treasure_box_receive_non_manager)
        tv_treasure_box_receive_on_manager = content.findViewById(R.id.tv_treasure_box_receive_on_manager)

        // Must run after ll_advanced and iv_advanced are bound. Building the animator earlier
        // would capture null views. The first constructor argument is passed as false.
        if(ll_advanced !=null )advancedSettingsAnimator = ViewHeightAnimator(false,ll_advanced!!,iv_advanced)

        iv_play_mode_singerDuel = content.findViewById(R.id.iv_play_mode_singerDuel)

        // Listeners are attached last, once all fields are bound. onClickListener is a property
        // initializer, so it already exists from construction time, before onInitViews runs.
        initListener()
    }

    /**
     * Attaches the one shared listener to every interactive view. Views left out here, such as the
     * non-manager rows and img_manage_arrow, do not react to taps.
     */
    private fun initListener(){
        iv_room_owner?.setOnClickListener(onClickListener)
        iv_edit_room_name?.setOnClickListener(onClickListener)
        iv_back?.setOnClickListener(onClickListener)
        ll_manager?.setOnClickListener(onClickListener)
        ll_room_mic_mode?.setOnClickListener(onClickListener)
        ll_room_notice?.setOnClickListener(onClickListener)
        ll_room_background?.setOnClickListener(onClickListener)
        switch_exclusive_seat?.setOnClickListener(onClickListener)
        cl_room_play_chat?.setOnClickListener(onClickListener)
        cl_room_play_guess?.setOnClickListener(onClickListener)
        cl_room_play_guess_song?.setOnClickListener(onClickListener)
        cl_room_play_guess_draw?.setOnClickListener(onClickListener)
        switch_password?.setOnClickListener(onClickListener)
        tv_room_password?.setOnClickListener(onClickListener)
        iv_edit_room_pwd?.setOnClickListener(onClickListener)
        switch_public?.setOnClickListener(onClickListener)
        ll_room_support?.setOnClickListener(onClickListener)
        ll_room_mic_permission?.setOnClickListener(onClickListener)
        ll_room_treasure_box_receive?.setOnClickListener(onClickListener)
        rl_advanced_title?.setOnClickListener(onClickListener)
        ll_room_lock?.setOnClickListener(onClickListener)
        ll_room_collect?.setOnClickListener(onClickListener)
        cl_room_play_sharkBite?.setOnClickListener(onClickListener)
        cl_room_play_singerDuel?.setOnClickListener(onClickListener)
    }

    /**
     * Single dispatcher for all settings taps, keyed on the view id. Most branches forward to the
     * presenter; back and notice go to the host listener; the advanced title is handled locally.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view can't be matched to any id, so the tap is dropped.
            v ?: return
            when(v.id){
                R.id.iv_room_owner -> mPresenter.openUserPanel()
                R.id.iv_edit_room_name -> mPresenter.editRoomName()
                R.id.iv_back -> mSettingsFragmentListener?.onBackToMainClick()
                R.id.ll_manager ->{
                    mPresenter.onRoomManagerClick()
                }
                R.id.cl_room_play_chat -> {
                    mPresenter.onPlayModeChangeClick(VoiceRoomPlayModeEnum.Chat)
                }
                R.id.cl_room_play_guess -> {
                    mPresenter.onPlayModeChangeClick(VoiceRoomPlayModeEnum.Guess)
                }
                R.id.cl_room_play_guess_song-> {
                    mPresenter.onPlayModeChangeClick(VoiceRoomPlayModeEnum.GuessSong)
                }
                R.id.cl_room_play_guess_draw-> {
                    mPresenter.onPlayModeChangeClick(VoiceRoomPlayModeEnum.GuessDraw)
                }

                R.id.cl_room_play_sharkBite -> {
                    mPresenter.onPlayModeChangeClick(VoiceRoomPlayModeEnum.SharkBite)
                }

                R.id.cl_room_play_singerDuel -> {
                    mPresenter.onPlayModeChangeClick(VoiceRoomPlayModeEnum.SingerDuel)
                }

                R.id.ll_room_mic_mode -> {
                    mPresenter.onSeatModeClick()
                }

                R.id.ll_room_notice -> mSettingsFragmentListener?.onRoomNoticeClick()
                R.id.ll_room_background -> mPresenter.setRoomBackground()
                // Each switch reports the state it should move to, not the state it is in. For
                // example, tapping an exclusive-seat switch that is currently off sends true. The
                // presenter decides whether to apply it, and the switch is redrawn when state
                // comes back.
                R.id.switch_exclusive_seat -> switch_exclusive_seat?.run { mPresenter.onRoomExclusiveSwitchClick(!this.isSwitchOn) }
                // Tapping the password switch while off sends true, which asks the presenter to
                // turn the password on. Tapping it while on sends false.
                R.id.switch_password -> switch_password?.run { mPresenter.onRoomPasswordClicked(!this.isSwitchOn) }
                // Tapping the password text or the edit icon always sends true, so it reaches the
                // same path as switching the password on, whatever the current state.
                R.id.tv_room_password,R.id.iv_edit_room_pwd -> {
                    mPresenter.onRoomPasswordClicked(true)
                }
                // Unlike the other switches, this one passes its current state unchanged, because
                // the presenter takes a private flag and the switch is on when public. Example:
                // the switch is on, the room is public, and a tap sends true, meaning make it
                // private.
                R.id.switch_public -> switch_public?.run { mPresenter.setRoomPrivateState(this.isSwitchOn) }
                R.id.ll_room_support -> {
                    mPresenter.onRoomSupportClick()
                }
                R.id.ll_room_mic_permission -> mPresenter.onRoomMicModeClick()
                R.id.ll_room_treasure_box_receive -> mPresenter.onRoomTreasureBoxReceiveClick()
                // Runs the animation that matches the current flag, then flips the flag. The
                // refresh later reads the flag to restore the same state without animating.
                R.id.rl_advanced_title -> {
                    if(!isShowAdvanced){
                        advancedSettingsAnimator?.expand(true)
                    }else {
                        advancedSettingsAnimator?.shrink(true)
                    }
                    isShowAdvanced = !isShowAdvanced
                }
                R.id.ll_room_lock -> mPresenter.onRoomBlacklistClick()
                R.id.ll_room_collect -> mPresenter.onRoomCollectClick()
                else -> {}
            }
        }
    }

    /**
     * Public entry for the host to ask for a refresh. It only forwards to the presenter; the view
     * is updated through the IView methods below.
     */
    fun onReceivedRefreshRoomInfo(){
        mPresenter.onReceivedRefreshRoomInfo()
    }

    /** 仅在页面可见时刷新设置项 */
    private fun checkIsForce() : Boolean{
        // Both refresh methods call this and skip all view updates while the fragment is not
        // visible. State pushed while hidden is therefore lost until the next refresh.
        return isVisible
    }
    /** 刷新设置项 */
    override fun onReceivedRefreshRoomInfo(
        isAdmin:Boolean,
        roomName: String?,
        roomCode:String?,
        roomOwner: BaseUserEntity?,
        password:String?,
        isPasswordOn:Boolean,
        playMode: VoiceRoomPlayModeEnum?,
        exclusiveSeatSwitchOn:Boolean,
        supportUrl:String?,
        micMode:VoiceRoomMicPermissionEnum?,
        treasureBoxReceiveMode : VoiceRoomTreasureBoxReceiveMode?,
        seatMode: VoiceChatRoomSeatMode?,
        showSeatMode:Boolean) {
        // Order inside this block matters. Role-based visibility is applied first; then play mode,
        // seat mode, password, mic permission, exclusive seat and treasure box are applied in that
        // order, and the avatar last. The seat-mode call runs after the play-mode call, so its
        // visibility and non-manager icon changes for SingerDuel are the ones that remain.
        if(checkIsForce()){
            // Admin branch: shows the editable controls and the advanced section and hides the
            // read-only copies. The non-manager treasure row is hidden here too, so the treasure
            // method only needs to manage the admin row.
            if(isAdmin){
                iv_edit_room_name?.setVisibility(View.VISIBLE)
                ll_room_notice_item?.setVisibility(View.VISIBLE)
                lineAdvanced?.visibility = View.VISIBLE
                rl_advanced_title?.visibility = View.VISIBLE
                ll_advanced?.visibility = View.VISIBLE
                ll_room_play_mode_non_manager?.visibility = View.GONE
                ll_room_play_mode_admin?.visibility = View.VISIBLE
                // ll_advanced has just been made visible. The animator then re-applies the saved
                // expanded or collapsed state with false, so the section does not flash open or
                // animate on every refresh.
                if(!isShowAdvanced){
                    advancedSettingsAnimator?.shrink(false)
                }
                else {
                    advancedSettingsAnimator?.expand(false)
                }
                ll_room_mic_permission_non_manager?.visibility = View.GONE
                ll_room_treasure_box_receive_non_manager?.visibility = View.GONE
            }
            else {
                // Non-manager branch: hides every editing control and the whole advanced section
                // and shows the read-only rows. The treasure method may hide the non-manager
                // treasure row again if that feature switch is off.
                iv_edit_room_name?.setVisibility(View.GONE)
                ll_room_notice_item?.setVisibility(View.GONE)
                lineAdvanced?.visibility = View.GONE
                rl_advanced_title?.visibility = View.GONE
                ll_advanced?.visibility = View.GONE
                ll_room_play_mode_admin?.visibility = View.GONE
                ll_room_play_mode_non_manager?.visibility = View.VISIBLE
                ll_room_mic_permission_non_manager?.visibility = View.VISIBLE
                ll_room_treasure_box_receive_non_manager?.visibility = View.VISIBLE
            }


            /** 房间名字*/
            onReceivedRoomNameChanged(roomName)
            /** 房间号*/
            onReceivedRoomCodeChanged(roomCode)
            /** 模式*/
            onReceivedRoomPlayModeChanged(playMode,isAdmin,showSeatMode)
            /** 麦位*/
            onReceivedRoomSeatModeChanged(playMode,seatMode,isAdmin,showSeatMode)
            /** 设置密码*/
            onReceivedRoomPasswordChanged(password, isPasswordOn,isAdmin)
            /** 麦位权限*/
            onReceivedRoomMicPermissionChanged(micMode,isAdmin)
            /** 独占座位*/
            onReceivedRoomExclusiveSeatSwitchChanged(exclusiveSeatSwitchOn,isAdmin)
            /** 宝箱领取方式*/
            onReceivedRoomTreasureBoxReceiveModeChanged(HelperUtils.getHelperAppInstance().isVoiceChatRoomTreasureCaptchaSwitch(),treasureBoxReceiveMode,isAdmin)
            /** 头像 */
            if(roomOwner != null){
                // The avatar is loaded with a circle displayer and a default head drawable, and
                // the placeholder text is hidden. When roomOwner is null, the placeholder is shown
                // and the image view is hidden instead.
                ImageLoader.ins().displayImage(roomOwner.portrait,iv_room_owner, LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build())
                iv_room_owner_none?.visibility = View.GONE
                iv_room_owner?.visibility = View.VISIBLE
            }
            else {
                iv_room_owner_none?.visibility = View.VISIBLE
                iv_room_owner?.visibility = View.GONE
            }
        }
    }

    /**
     * Second refresh path for manager list and public state. It uses the same visibility guard as
     * the main refresh.
     */
    override fun onReceivedRefreshRoomSettingInfo(isAdmin:Boolean,
                                                  roomRole: RoomConfig.RoleEnum?,
                                                  administrators: Array<BaseUserEntity>?,
                                                  roomPrivate: Boolean) {
        if(checkIsForce()){
            // Converts the nullable array to a list. A null array stays null, and the manager
            // method then takes its empty-list branch.
            onReceivedManagerListChanged(administrators?.toList(),roomRole)
            onRoomPrivateStateChanged(roomPrivate,isAdmin)
        }

    }

    /**
     * The manager row is disabled only when the admin list is empty and the current role is not
     * OWNER. Example: an owner with no admins still gets the arrow and a clickable row, presumably
     * to add some; a non-owner with an empty list gets neither. The image list is refreshed in
     * both cases.
     */
    override fun onReceivedManagerListChanged(admins: List<BaseUserEntity>?, identity: RoomConfig.RoleEnum?) {
        if(CollectionUtils.isEmpty(admins) && identity != RoomConfig.RoleEnum.OWNER){
            img_manage_arrow?.visibility = View.GONE
            ll_manager?.isClickable = false
        }
        else {
            img_manage_arrow?.visibility = View.VISIBLE
            ll_manager?.isClickable = true
        }
        // Passes the list as received, together with a string and a color resource. The widget
        // uses them; this method does not decide what an empty list looks like.
        room_manage_list?.setImage(admins,R.string.public_none,R.color.yc_white_60)
    }

    /**
     * Sets the room name text directly; a null name gives empty text.
     */
    override fun onReceivedRoomNameChanged(roomName: String?) {
        tv_room_name?.text = roomName
    }

    fun onReceivedRoomCodeChanged(roomCode: String?) {
        // The room code goes into the str_no format string instead of being shown raw.
        tv_room_code?.text = getString(R.string.str_no,roomCode)
    }


    /** 切换玩法模式的选中状态 */
    override fun onReceivedRoomPlayModeChanged(playMode: VoiceRoomPlayModeEnum?,isAdmin:Boolean,showSeatMode:Boolean) {
        // A null play mode leaves both the tiles and the non-manager label exactly as they were.
        playMode ?: return

        if(isAdmin) {
            // Each admin branch resets all six tiles. Only the selected tile gets its distinct
            // background drawable and visible selection images; the other five get their normal
            // drawable. This keeps exactly one tile marked whatever was selected before. Any new
            // mode added to the enum needs a branch here that resets all tiles.
            when(playMode){
                VoiceRoomPlayModeEnum.Guess -> {
                    cl_room_play_chat?.setBackgroundResource(R.drawable.shape_solid_eedd55_25_stroke_eedd55_16_1dp_radius_10)
                    iv_chat_select_bg?.visibility = View.GONE
                    iv_chat_select?.visibility = View.GONE

                    cl_room_play_guess?.setBackgroundResource(R.drawable.shape_solid_4b94ff_25_stroke_4b94ff_1_5dp_radius_10)
                    iv_guess_select_bg?.visibility = View.VISIBLE
                    iv_guess_select?.visibility = View.VISIBLE

                    cl_room_play_guess_song?.setBackgroundResource(R.drawable.shape_solid_d76df3_25_stroke_d76df3_16_1dp_radius_10)
                    iv_guess_song_select_bg?.visibility = View.GONE
                    iv_guess_song_select?.visibility = View.GONE

                    cl_room_play_guess_draw?.setBackgroundResource(R.drawable.shape_solid_f958bc_25_stroke_f958bc_16_1dp_radius_10)
                    iv_guess_draw_select_bg?.visibility = View.GONE
                    iv_guess_draw_select?.visibility = View.GONE

                    cl_room_play_sharkBite?.setBackgroundResource(R.drawable.shape_solid_4cdeca_25_stroke_4cdeca_16_1dp_radius_10)
                    iv_sharkBite_select_bg?.visibility = View.GONE
                    iv_sharkBite_select?.visibility = View.GONE

                    cl_room_play_singerDuel?.setBackgroundResource(R.drawable.shape_solid_75c1de_25_stroke_75c1de_16_1dp_radius_10)
                    iv_singerDuel_select_bg?.visibility = View.GONE
                    iv_singerDuel_select?.visibility = View.GONE

                    // In Guess mode the seat-mode row is hidden and the background row stays
                    // visible.
                    ll_room_mic_mode?.visibility = View.GONE
                    ll_room_background?.visibility = View.VISIBLE
                }
                VoiceRoomPlayModeEnum.GuessSong -> {
                    cl_room_play_chat?.setBackgroundResource(R.drawable.shape_solid_eedd55_25_stroke_eedd55_16_1dp_radius_10)
                    iv_chat_select_bg?.visibility = View.GONE
                    iv_chat_select?.visibility = View.GONE

                    cl_room_play_guess?.setBackgroundResource(R.drawable.shape_solid_4b94ff_25_stroke_4b94ff_16_1dp_radius_10)
                    iv_guess_select_bg?.visibility = View.GONE
                    iv_guess_select?.visibility = View.GONE

                    cl_room_play_guess_song?.setBackgroundResource(R.drawable.shape_solid_d76df3_25_stroke_d76df3_1_5dp_radius_10)
                    iv_guess_song_select_bg?.visibility = View.VISIBLE
                    iv_guess_song_select?.visibility = View.VISIBLE

                    cl_room_play_guess_draw?.setBackgroundResource(R.drawable.shape_solid_f958bc_25_stroke_f958bc_16_1dp_radius_10)
                    iv_guess_draw_select_bg?.visibility = View.GONE
                    iv_guess_draw_select?.visibility = View.GONE

                    cl_room_play_sharkBite?.setBackgroundResource(R.drawable.shape_solid_4cdeca_25_stroke_4cdeca_16_1dp_radius_10)
                    iv_sharkBite_select_bg?.visibility = View.GONE
                    iv_sharkBite_select?.visibility = View.GONE

                    cl_room_play_singerDuel?.setBackgroundResource(R.drawable.shape_solid_75c1de_25_stroke_75c1de_16_1dp_radius_10)
                    iv_singerDuel_select_bg?.visibility = View.GONE
                    iv_singerDuel_select?.visibility = View.GONE

                    ll_room_mic_mode?.visibility = View.GONE
                    // INVISIBLE rather than GONE keeps the background row's space in the layout
                    // while hiding it for GuessSong. The same applies in GuessDraw, SharkBite and
                    // SingerDuel.
                    ll_room_background?.visibility = View.INVISIBLE
                }
                VoiceRoomPlayModeEnum.GuessDraw -> {
                    cl_room_play_chat?.setBackgroundResource(R.drawable.shape_solid_eedd55_25_stroke_eedd55_16_1dp_radius_10)
                    iv_chat_select_bg?.visibility = View.GONE
                    iv_chat_select?.visibility = View.GONE

                    cl_room_play_guess?.setBackgroundResource(R.drawable.shape_solid_4b94ff_25_stroke_4b94ff_16_1dp_radius_10)
                    iv_guess_select_bg?.visibility = View.GONE
                    iv_guess_select?.visibility = View.GONE

                    cl_room_play_guess_song?.setBackgroundResource(R.drawable.shape_solid_d76df3_25_stroke_d76df3_16_1dp_radius_10)
                    iv_guess_song_select_bg?.visibility = View.GONE
                    iv_guess_song_select?.visibility = View.GONE

                    cl_room_play_guess_draw?.setBackgroundResource(R.drawable.shape_solid_f958bc_25_stroke_f958bc_1_5dp_radius_10)
                    iv_guess_draw_select_bg?.visibility = View.VISIBLE
                    iv_guess_draw_select?.visibility = View.VISIBLE

                    cl_room_play_sharkBite?.setBackgroundResource(R.drawable.shape_solid_4cdeca_25_stroke_4cdeca_16_1dp_radius_10)
                    iv_sharkBite_select_bg?.visibility = View.GONE
                    iv_sharkBite_select?.visibility = View.GONE

                    cl_room_play_singerDuel?.setBackgroundResource(R.drawable.shape_solid_75c1de_25_stroke_75c1de_16_1dp_radius_10)
                    iv_singerDuel_select_bg?.visibility = View.GONE
                    iv_singerDuel_select?.visibility = View.GONE

                    ll_room_mic_mode?.visibility = View.GONE
                    ll_room_background?.visibility = View.INVISIBLE
                }
                VoiceRoomPlayModeEnum.Chat -> {
                    cl_room_play_chat?.setBackgroundResource(R.drawable.shape_solid_eedd55_25_stroke_eedd55_1_5dp_radius_10)
                    iv_chat_select_bg?.visibility = View.VISIBLE
                    iv_chat_select?.visibility = View.VISIBLE

                    cl_room_play_guess?.setBackgroundResource(R.drawable.shape_solid_4b94ff_25_stroke_4b94ff_16_1dp_radius_10)
                    iv_guess_select_bg?.visibility = View.GONE
                    iv_guess_select?.visibility = View.GONE

                    cl_room_play_guess_song?.setBackgroundResource(R.drawable.shape_solid_d76df3_25_stroke_d76df3_16_1dp_radius_10)
                    iv_guess_song_select_bg?.visibility = View.GONE
                    iv_guess_song_select?.visibility = View.GONE

                    cl_room_play_guess_draw?.setBackgroundResource(R.drawable.shape_solid_f958bc_25_stroke_f958bc_16_1dp_radius_10)
                    iv_guess_draw_select_bg?.visibility = View.GONE
                    iv_guess_draw_select?.visibility = View.GONE

                    cl_room_play_sharkBite?.setBackgroundResource(R.drawable.shape_solid_4cdeca_25_stroke_4cdeca_16_1dp_radius_10)
                    iv_sharkBite_select_bg?.visibility = View.GONE
                    iv_sharkBite_select?.visibility = View.GONE

                    cl_room_play_singerDuel?.setBackgroundResource(R.drawable.shape_solid_75c1de_25_stroke_75c1de_16_1dp_radius_10)
                    iv_singerDuel_select_bg?.visibility = View.GONE
                    iv_singerDuel_select?.visibility = View.GONE
                    // Chat is the only branch besides Guess that leaves the background row
                    // visible.
                    ll_room_background?.visibility = View.VISIBLE

                    // Chat shows the seat-mode row only when the presenter asked for it via
                    // showSeatMode. The seat-mode method then sets the row again with the same
                    // admin-and-showSeatMode rule.
                    ll_room_mic_mode?.visibility = if(showSeatMode) View.VISIBLE else View.GONE
                }
                VoiceRoomPlayModeEnum.SharkBite -> {
                    cl_room_play_chat?.setBackgroundResource(R.drawable.shape_solid_eedd55_25_stroke_eedd55_16_1dp_radius_10)
                    iv_chat_select_bg?.visibility = View.GONE
                    iv_chat_select?.visibility = View.GONE

                    cl_room_play_guess?.setBackgroundResource(R.drawable.shape_solid_4b94ff_25_stroke_4b94ff_16_1dp_radius_10)
                    iv_guess_select_bg?.visibility = View.GONE
                    iv_guess_select?.visibility = View.GONE

                    cl_room_play_guess_song?.setBackgroundResource(R.drawable.shape_solid_d76df3_25_stroke_d76df3_16_1dp_radius_10)
                    iv_guess_song_select_bg?.visibility = View.GONE
                    iv_guess_song_select?.visibility = View.GONE

                    cl_room_play_guess_draw?.setBackgroundResource(R.drawable.shape_solid_f958bc_25_stroke_f958bc_16_1dp_radius_10)
                    iv_guess_draw_select_bg?.visibility = View.GONE
                    iv_guess_draw_select?.visibility = View.GONE

                    cl_room_play_sharkBite?.setBackgroundResource(R.drawable.shape_solid_4cdeca_25_stroke_4cdeca_1_5dp_radius_10)
                    iv_sharkBite_select_bg?.visibility = View.VISIBLE
                    iv_sharkBite_select?.visibility = View.VISIBLE

                    cl_room_play_singerDuel?.setBackgroundResource(R.drawable.shape_solid_75c1de_25_stroke_75c1de_16_1dp_radius_10)
                    iv_singerDuel_select_bg?.visibility = View.GONE
                    iv_singerDuel_select?.visibility = View.GONE

                    ll_room_mic_mode?.visibility = View.GONE
                    ll_room_background?.visibility = View.INVISIBLE

                }
                VoiceRoomPlayModeEnum.SingerDuel -> {
                    cl_room_play_chat?.setBackgroundResource(R.drawable.shape_solid_eedd55_25_stroke_eedd55_16_1dp_radius_10)
                    iv_chat_select_bg?.visibility = View.GONE
                    iv_chat_select?.visibility = View.GONE

                    cl_room_play_guess?.setBackgroundResource(R.drawable.shape_solid_4b94ff_25_stroke_4b94ff_16_1dp_radius_10)
                    iv_guess_select_bg?.visibility = View.GONE
                    iv_guess_select?.visibility = View.GONE

                    cl_room_play_guess_song?.setBackgroundResource(R.drawable.shape_solid_d76df3_25_stroke_d76df3_16_1dp_radius_10)
                    iv_guess_song_select_bg?.visibility = View.GONE
                    iv_guess_song_select?.visibility = View.GONE

                    cl_room_play_guess_draw?.setBackgroundResource(R.drawable.shape_solid_f958bc_25_stroke_f958bc_16_1dp_radius_10)
                    iv_guess_draw_select_bg?.visibility = View.GONE
                    iv_guess_draw_select?.visibility = View.GONE

                    cl_room_play_sharkBite?.setBackgroundResource(R.drawable.shape_solid_4cdeca_25_stroke_4cdeca_16_1dp_radius_10)
                    iv_sharkBite_select_bg?.visibility = View.GONE
                    iv_sharkBite_select?.visibility = View.GONE

                    cl_room_play_singerDuel?.setBackgroundResource(R.drawable.shape_solid_75c1de_25_stroke_75c1de_1_5dp_radius_10)
                    iv_singerDuel_select_bg?.visibility = View.VISIBLE
                    iv_singerDuel_select?.visibility = View.VISIBLE

                    // SingerDuel also shows the seat-mode row only when showSeatMode is set.
                    // During a refresh, the seat-mode method that runs next may still make the row
                    // visible for a 1V1 or 2V2 seat mode.
                    ll_room_mic_mode?.visibility = if(showSeatMode) View.VISIBLE else View.GONE
                    ll_room_background?.visibility = View.INVISIBLE
                }
                else -> {
                    // Any other enum value leaves the tiles unchanged and only hides the seat-mode
                    // row.
                    ll_room_mic_mode?.visibility = View.GONE
                }
            }
        }
        else {
            // Non-manager path: shows the current mode as text. Any mode without a branch keeps
            // the previous text.
            when(playMode){
                VoiceRoomPlayModeEnum.Guess -> tv_room_play_mode_non_manager?.setText(R.string.room_guess_create_room_guess_mode)
                VoiceRoomPlayModeEnum.GuessSong -> tv_room_play_mode_non_manager?.setText(R.string.room_guess_create_room_song_mode)
                VoiceRoomPlayModeEnum.GuessDraw -> tv_room_play_mode_non_manager?.setText(R.string.room_guess_create_room_guess_draw_mode)
                VoiceRoomPlayModeEnum.SharkBite -> tv_room_play_mode_non_manager?.setText(R.string.shark_bite)
                VoiceRoomPlayModeEnum.SingerDuel -> tv_room_play_mode_non_manager?.setText(R.string.singer_duel)
                VoiceRoomPlayModeEnum.Chat -> tv_room_play_mode_non_manager?.setText(R.string.room_guess_create_room_chat_mode)
                else -> {}
            }

            // The icon mapping has no SingerDuel entry. For that mode,
            // onReceivedRoomSeatModeChanged picks the icon from the seat mode, and otherwise the
            // previous icon stays.
            when(playMode){
                VoiceRoomPlayModeEnum.Guess ->  img_play_mode_non_manager?.setImageResource(R.drawable.chatroom_icn_guess_80)
                VoiceRoomPlayModeEnum.GuessSong -> img_play_mode_non_manager?.setImageResource(R.drawable.songquiz_public_title_icon)
                VoiceRoomPlayModeEnum.GuessDraw -> img_play_mode_non_manager?.setImageResource(R.drawable.chatroom_icn_drawguesshandle_80)
                VoiceRoomPlayModeEnum.SharkBite -> img_play_mode_non_manager?.setImageResource(R.drawable.home_chatroom_card_shark_bite)
                VoiceRoomPlayModeEnum.Chat -> img_play_mode_non_manager?.setImageResource(R.drawable.chatroom_icn_chat_80)
                else -> {}
            }
            // Non-managers never see the seat-mode row from this method, though the seat-mode
            // method can show it again for SingerDuel.
            ll_room_mic_mode?.visibility = View.GONE
        }
    }



    /**
     * Updates the seat-mode row according to the play mode. Chat uses the generic title and the
     * seat mode's localized name. SingerDuel uses its own title, and its icon and text depend on
     * the duel format. Every other mode hides the row.
     */
    override fun onReceivedRoomSeatModeChanged(playMode: VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomSeatMode?,isAdmin: Boolean,showSeatMode: Boolean) {
        if(playMode == VoiceRoomPlayModeEnum.Chat){
            roomSettingsFragmentTvMicModeTitle?.setText(R.string.voice_chat_room_setting_dialog_seat_mode_choose)
            // A null seat mode leaves the previous value text in place, while the title and
            // visibility are still updated.
            if (seatMode != null) {
                roomSettingsFragmentTvMicMode?.setText(roomSettingsFragmentTvMicMode?.context?.getString(seatMode.localNameRes))
            }
            // Only admins see the Chat seat-mode row, and only when showSeatMode is true.
            ll_room_mic_mode?.visibility = if(isAdmin && showSeatMode) View.VISIBLE else View.GONE
        }
       else if(playMode == VoiceRoomPlayModeEnum.SingerDuel){
            roomSettingsFragmentTvMicModeTitle?.setText(R.string.singer_duel_seat_mode_title)
           // For SINGER_DUEL_1V1 and SINGER_DUEL_2V2, this sets the non-manager play mode icon and
           // shows the row without checking isAdmin or showSeatMode. Any other seat mode leaves
           // icon, text and visibility as they were.
           if(seatMode == VoiceChatRoomSeatMode.SINGER_DUEL_1V1){
               img_play_mode_non_manager?.setImageResource(R.drawable.music_killers_icn_1v1)
               ll_room_mic_mode?.visibility = View.VISIBLE
               roomSettingsFragmentTvMicMode?.setText(seatMode.localNameRes)
           }else if(seatMode == VoiceChatRoomSeatMode.SINGER_DUEL_2V2){
               img_play_mode_non_manager?.setImageResource(R.drawable.music_killers_icn_2v2)
               ll_room_mic_mode?.visibility = View.VISIBLE
               roomSettingsFragmentTvMicMode?.setText(seatMode.localNameRes)
           }

       }
        else {
            ll_room_mic_mode?.visibility = View.GONE
        }

    }

    override fun onReceivedRoomIdentify(isOwner: Boolean) {
        // Only the owner gets the support entry; any other role has it removed from the layout.
        ll_room_support?.visibility = if(isOwner) View.VISIBLE else View.GONE
    }

    /** 密码设置，管理员可编辑 */
    override fun onReceivedRoomPasswordChanged(password: String?, passwordOn: Boolean,isAdmin:Boolean) {
        // Admins see the actual password text and the edit icon only when the password is on, plus
        // a switch that is always visible. The text stays clickable and opens the edit flow.
        if(isAdmin){
            tv_room_password?.let {
                it.text = password
                it.visibility = if (passwordOn) View.VISIBLE else View.GONE
                it.isClickable = true
            }

            iv_edit_room_pwd?.visibility = if (passwordOn) View.VISIBLE else View.GONE
            switch_password?.visibility = View.VISIBLE
        }
        else {
            tv_room_password?.let {
                // Non-managers never see the password itself, only an on or off label, and the
                // label can't be clicked.
                it.setText(if(!passwordOn) R.string.public_off else  R.string.public_on)
                it.visibility = View.VISIBLE
                it.isClickable = false
            }
            switch_password?.visibility = View.GONE
            iv_edit_room_pwd?.visibility = View.GONE
        }
        // The switch state is synced in both branches, so it is already correct if the same
        // fragment later refreshes with isAdmin true.
        switch_password?.isSwitchOn = passwordOn
    }

    /** 是否需要申请上麦*/
    override fun onReceivedRoomMicPermissionChanged(mode: VoiceRoomMicPermissionEnum?,isAdmin:Boolean) {
        // Only FreeWheat shows the free-mic text. Every other value, including null, shows the
        // request-to-speak text. Both the admin and the non-manager labels are written whatever
        // the role, because visibility was already settled by the refresh.
        if (mode == VoiceRoomMicPermissionEnum.FreeWheat) {
            tv_room_mic_permission?.setText(R.string.room_guess_create_room_mic_free)
            tv_room_mic_permission_non_manager?.setText(R.string.room_guess_create_room_mic_free)
        } else {
            tv_room_mic_permission?.setText(R.string.room_guess_create_room_mic_request)
            tv_room_mic_permission_non_manager?.setText(R.string.room_guess_create_room_mic_request)
        }
    }

    /**
     * Forwards the presenter's request to the host, which opens the user panel. Nothing happens
     * when no host listener is set.
     */
    override fun onReceiveOpenUserPanel(user: BaseUserEntity) {
        mSettingsFragmentListener?.onReceiveOpenUserPanel(user)
    }

    /** 设置密码*/
    override fun onReceivedEditRoomPasswordInstructions(activity: Activity,currentPassword:String?, hintAction2: HintAction2<String>) {
        // The dialog needs a FragmentActivity, so any other Activity ends the method without
        // showing anything.
        val fragmentActivity = activity as? FragmentActivity
        fragmentActivity ?: return
        // A null current password is passed as an empty string. The hint action handles the
        // dialog's String result, which this fragment never reads itself.
        val dialog = EditPasswordDialog.make(1,fragmentActivity,currentPassword?:"",false,hintAction2)
        DialogHint.make(dialog).show()
    }

    /** 独占座位 */
    override fun onReceivedRoomExclusiveSeatSwitchChanged(exclusiveSeatSwitchOn: Boolean,isAdmin:Boolean) {
        // Admins get the switch, set to the current value. Non-managers get an on or off label
        // instead, with the switch removed.
        if(isAdmin){
            switch_exclusive_seat?.visibility = View.VISIBLE
            switch_exclusive_seat?.isSwitchOn = exclusiveSeatSwitchOn
            tv_room_exclusive_seat_on?.visibility = View.GONE
        }
        else {
            switch_exclusive_seat?.visibility = View.GONE
            tv_room_exclusive_seat_on?.visibility = View.VISIBLE
            tv_room_exclusive_seat_on?.setText(if(!exclusiveSeatSwitchOn) R.string.public_off else R.string.public_on)
        }
    }

    /**
     * 显示宝箱领取模式
     * @param roomTreasureCaptchaSwitch 为true时显示宝箱领取设置，并按treasureBoxReceiveMode显示文字；否则隐藏
     * @param treasureBoxReceiveMode
     */
    override fun onReceivedRoomTreasureBoxReceiveModeChanged(roomTreasureCaptchaSwitch:Boolean,treasureBoxReceiveMode: VoiceRoomTreasureBoxReceiveMode?,isAdmin:Boolean) {
        // roomTreasureCaptchaSwitch is a feature flag taken from the HelperUtils app instance in
        // the refresh. When it is on, only the row matching the role is shown, and both labels get
        // the mode's name. A null mode keeps the earlier text.
        if(roomTreasureCaptchaSwitch){
            if(isAdmin)ll_room_treasure_box_receive?.visibility = View.VISIBLE
            else ll_room_treasure_box_receive_non_manager?.visibility = View.VISIBLE
            treasureBoxReceiveMode?.run {
                val string = this.nameResId
                tv_treasure_box_receive?.setText(string)
                tv_treasure_box_receive_on_manager?.setText(string)
            }
        }
        else {
            // With the flag off, only the role's own row is hidden. The other row was already
            // hidden by the role branch of the refresh.
            if(isAdmin)ll_room_treasure_box_receive?.visibility = View.GONE
            else ll_room_treasure_box_receive_non_manager?.visibility = View.GONE
        }
    }


    /** 房间公开状态，roomPrivate 为 true 时公开开关关闭 */
    override fun onRoomPrivateStateChanged(roomPrivate:Boolean,isAdmin: Boolean) {
        // Example: roomPrivate true makes the admin switch off and the non-manager label read the
        // public_off string. roomPrivate false makes the switch on and the label read public_on.
        if(isAdmin){
            switch_public?.visibility = View.VISIBLE
            switch_public?.isSwitchOn = !roomPrivate
            tv_public_state?.visibility = View.GONE
        }
        else {
            switch_public?.visibility = View.GONE
            tv_public_state?.visibility = View.VISIBLE
            tv_public_state?.setText(if(roomPrivate) R.string.public_off else R.string.public_on)
        }
    }


    /**
     * Both subscription hooks required by the base class are left empty. This fragment registers
     * nothing beyond the click listeners set in initListener.
     */
    override fun subscribeSetListener() {

    }

    override fun unsubscribeSetListener() {

    }



    /**
     * Callbacks the host must implement for events this fragment does not handle: opening the room
     * notice, going back to the main room view, and opening a user's panel after the presenter
     * resolves the owner.
     */
    interface VoiceChatRoomSettingsFragmentListener {
        fun onRoomNoticeClick()
        fun onBackToMainClick()
        fun onReceiveOpenUserPanel(user: BaseUserEntity)
    }

}
