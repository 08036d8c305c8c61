/*
 * Drives the information header of a voice chat room. It shows the room name, code, password icon,
 * member count, collect button, gift-rank entry, family nameplate and two exclusive seats.
 * onCreateView inflates the layout, looks up every view, wraps each exclusive seat in a
 * VoiceChatExclusiveHolder and attaches one shared click listener. That listener drops clicks
 * within 500 ms of the last accepted one, then routes by view id either to the presenter or
 * straight to the outer IVoiceChatRoomInformationListener. The presenter drives the view through
 * the IView onReceived callbacks, some of which pass clicks back out to that listener; page-scroll
 * offsets slide the header and are reported outward.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.information

import android.content.Intent
import android.graphics.RectF
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.information.VoiceChatRoomInformationContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.room.information.VoiceChatRoomInformationContract.IPresenter
import com.pelnoren.chunk.controller.activity.voicechat.room.information.VoiceChatRoomInformationContract.IView
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberState
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 聊天室主页面 > 房间信息
 */
class VoiceChatRoomInformationHolder : BaseMVPFrameHolder<IView, IPresenter, IModel>, IView {

    //<editor-fold defaultstate="collapsed" desc="布局相关">
    private var room_head_layout: View? = null
    private var room_head_back_img: ImageView? = null
    private var voiceChatRoom_mtv_roomName: MarqueeTextView? = null
    private var voiceChatRoom_igv_password: ImageView? = null
    private var voiceChatRoom_btv_roomCode: BaseTextView? = null
    private var voiceChatRoom_tv_roomNotice: BaseTextView? = null
    private var voiceChatRoom_tv_roomMemberNum: BaseTextView? = null//房间内人数
    private var voiceChatRoom_iv_close: ImageView? = null
    private var voiceChatRoom_ll_roomCollect: LinearLayoutCompat? = null
    private var voiceChatRoom_iv_roomCollect: ImageView? = null
    private var voiceChatRoom_tv_roomCollect: BaseTextView? = null//房间收藏
    private var voiceChatRoom_ll_roomRank: LinearLayoutCompat? = null
    private var voiceChatRoom_fnv_nameplate: FamilyNameplateView? = null//家族名牌
    /**
     * Container of both exclusive seats; only its visibility changes, following the exclusive-seat
     * switch in onReceivedRoomExclusiveSeatSwitchChanged.
     */
    private var exclusiveView: View? = null
    /**
     * The numbered views below come in pairs, suffix 1 for seat 1 and suffix 2 for seat 2, and
     * each pair is handed to one VoiceChatExclusiveHolder in bindMemberHolder.
     */
    private var exclusiveEmptyView1: ImageView? = null
    private var exclusiveEmptyView2: ImageView? = null
    private var exclusiveAvatarView1: PendantAvatarView? = null
    private var exclusiveAvatarView2: PendantAvatarView? = null
    private var speakView1: GuessWordSeatSpeakingView? = null
    private var speakView2: GuessWordSeatSpeakingView? = null
    private var tvExclusive1: BaseTextView? = null
    private var tvExclusive2: BaseTextView? = null
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="专属位">
    private val mMemberHolders: Array<VoiceChatExclusiveHolder?> = arrayOfNulls(2)
    //</editor-fold>

    constructor(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?, listener: IVoiceChatRoomInformationListener?) : super(dependencyActivity, container, intent) {
        // Stored after the superclass constructor has run; every click and callback that reaches
        // the outer layer goes through this reference and is silently dropped while it is null.
        mListener = listener
    }

    constructor(dependencyFragment: Fragment, container: ViewGroup?, intent: Intent?, listener: IVoiceChatRoomInformationListener?) : super(dependencyFragment, container, intent) {
        mListener = listener
    }

    /**
     * Looks up all header views by id, then sets up the exclusive seats and click listeners; every
     * later callback depends on these references, and each one null-checks them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView = inflater.inflate(R.layout.holder_voice_chat_room_information, container, false)
        room_head_layout = rootView.findViewById(R.id.room_head_layout)
        room_head_back_img = rootView.findViewById(R.id.room_head_back_img)
        voiceChatRoom_mtv_roomName = rootView.findViewById(R.id.voiceChatRoom_mtv_roomName)
        voiceChatRoom_igv_password = rootView.findViewById(R.id.voiceChatRoom_igv_password)
        voiceChatRoom_btv_roomCode = rootView.findViewById(R.id.voiceChatRoom_btv_roomCode)
        voiceChatRoom_tv_roomNotice = rootView.findViewById(R.id.voiceChatRoom_tv_roomNotice)
        voiceChatRoom_tv_roomMemberNum = rootView.findViewById(R.id.voiceChatRoom_tv_roomMemberNum)
        voiceChatRoom_iv_close = rootView.findViewById(R.id.voiceChatRoom_iv_close)
        voiceChatRoom_ll_roomCollect = rootView.findViewById(R.id.voiceChatRoom_ll_roomCollect)
        voiceChatRoom_iv_roomCollect = rootView.findViewById(R.id.voiceChatRoom_iv_roomCollect)
        voiceChatRoom_tv_roomCollect = rootView.findViewById(R.id.voiceChatRoom_tv_roomCollect)
        voiceChatRoom_ll_roomRank = rootView.findViewById(R.id.voiceChatRoom_ll_roomRank)
        voiceChatRoom_fnv_nameplate = rootView.findViewById(R.id.voiceChatRoom_fnv_nameplate)
        initExclusiveView(rootView)
        setListener()
        return rootView
    }

    /**
     * Looks up the seat views and then builds the seat holders; the lookups must come first
     * because the holders receive the view references at construction.
     */
    private fun initExclusiveView(rootView: View?) {
        exclusiveView = rootView?.findViewById(R.id.exclusiveView)
        exclusiveEmptyView1 = rootView?.findViewById(R.id.exclusiveEmptyView1)
        exclusiveEmptyView2 = rootView?.findViewById(R.id.exclusiveEmptyView2)
        exclusiveAvatarView1 = rootView?.findViewById(R.id.exclusiveAvatarView1)
        exclusiveAvatarView2 = rootView?.findViewById(R.id.exclusiveAvatarView2)
        speakView1 = rootView?.findViewById(R.id.speakView1)
        speakView2 = rootView?.findViewById(R.id.speakView2)
        tvExclusive1 = rootView?.findViewById(R.id.tvExclusive1)
        tvExclusive2 = rootView?.findViewById(R.id.tvExclusive2)
        // Empty placeholders and avatars share one listener; the view id alone tells which seat
        // was clicked and whether it was empty.
        exclusiveEmptyView1?.setOnClickListener(mOnBaseClickListener)
        exclusiveEmptyView2?.setOnClickListener(mOnBaseClickListener)
        exclusiveAvatarView1?.setOnClickListener(mOnBaseClickListener)
        exclusiveAvatarView2?.setOnClickListener(mOnBaseClickListener)
        bindMemberHolder()
    }

    private fun bindMemberHolder() {
        // Holder index is zero-based while seat numbers are one-based, so seat 1 lives at index 0
        // and seat 2 at index 1; the seatNo - 1 lookups further down rely on this.
        mMemberHolders[0] = VoiceChatExclusiveHolder(0, speakView1, exclusiveAvatarView1, exclusiveEmptyView1, tvExclusive1)
        mMemberHolders[1] = VoiceChatExclusiveHolder(1, speakView2, exclusiveAvatarView2, exclusiveEmptyView2, tvExclusive2)
    }

    /**
     * The nameplate listener is attached again in onReceivedFamilyNameplate, so it stays set
     * either way.
     */
    private fun setListener() {
        room_head_layout?.setOnClickListener(mOnBaseClickListener)
        room_head_back_img?.setOnClickListener(mOnBaseClickListener)
        voiceChatRoom_tv_roomMemberNum?.setOnClickListener(mOnBaseClickListener)
        voiceChatRoom_tv_roomNotice?.setOnClickListener(mOnBaseClickListener)
        voiceChatRoom_iv_close?.setOnClickListener(mOnBaseClickListener)
        voiceChatRoom_ll_roomCollect?.setOnClickListener(mOnBaseClickListener)
        voiceChatRoom_ll_roomRank?.setOnClickListener(mOnBaseClickListener)
        voiceChatRoom_fnv_nameplate?.setOnClickListener(mOnBaseClickListener)
    }

    //<editor-fold defaultstate="collapsed" desc="mvp模式">
    override fun providePresenter(): IPresenter {
        return VoiceChatRoomInformationPresenter()
    }

    override fun provideModel(): IModel {
        return VoiceChatRoomInformationModel()
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="回调消息">
    override fun onReceivedRoomMemberNumChanged(memberNum: Int) {
        // Written as a plain decimal string, the same way refreshRoomMembersCount writes it, for
        // example 37 shows as "37".
        voiceChatRoom_tv_roomMemberNum?.text = memberNum.toString()
    }

    override fun onReceivedIsAutoStartRoom(isAutoStartRoom: Boolean) {
        // The gift-rank entry is hidden in auto-start rooms and shown in all others.
        voiceChatRoom_ll_roomRank?.visibility = if (isAutoStartRoom) View.GONE else View.VISIBLE
    }

    /**
     * Empty or null names clear the text and stop scrolling. Otherwise the marquee is stopped
     * before being started so that it restarts from the beginning with the new text.
     */
    override fun onReceivedRoomNameChanged(roomName: String?) {
        if (TextUtils.isEmpty(roomName)) {
            voiceChatRoom_mtv_roomName?.setText("")
            voiceChatRoom_mtv_roomName?.stopMarquee()
        } else {
            voiceChatRoom_mtv_roomName?.setText(roomName)
            voiceChatRoom_mtv_roomName?.stopMarquee()
            voiceChatRoom_mtv_roomName?.startMarquee()
        }
    }

    /**
     * Null and empty codes both end up as an empty label.
     */
    override fun onReceivedRoomCodeChanged(roomCode: String?) {
        if (TextUtils.isEmpty(roomCode)) {
            voiceChatRoom_btv_roomCode?.text = ""
        } else {
            voiceChatRoom_btv_roomCode?.text = roomCode
        }
    }

    override fun onReceivedRoomPasswordStateChanged(hasPassword: Boolean) {
        if (hasPassword) {
            voiceChatRoom_igv_password?.visibility = View.VISIBLE
        } else {
            voiceChatRoom_igv_password?.visibility = View.GONE
        }
    }

    /**
     * roomOwnerId is ignored; the collect button is hidden every time this arrives.
     */
    override fun onReceivedShowRoomCollect(roomOwnerId: String?) {
        //不可见了就不要显示了
        voiceChatRoom_ll_roomCollect?.visibility = View.GONE
    }

    /**
     * Background, icon and label switch together, so the three never show mixed states.
     */
    override fun onReceivedRoomCollectStateChanged(isCollect: Boolean) {
        if (isCollect) {
            voiceChatRoom_ll_roomCollect?.setBackgroundResource(R.drawable.shape_solid_white_10_stroke_none_radius_7_5dp)
            voiceChatRoom_iv_roomCollect?.setImageResource(R.drawable.public_icn_collected_yellow_30)
            voiceChatRoom_tv_roomCollect?.setText(R.string.chat_room_collected)
        } else {
            voiceChatRoom_ll_roomCollect?.setBackgroundResource(R.drawable.shape_color_ff583c_alpha_50_radius_7_5dp)
            voiceChatRoom_iv_roomCollect?.setImageResource(R.drawable.public_icn_collect_white_30)
            voiceChatRoom_tv_roomCollect?.setText(R.string.chat_room_collect)
        }
    }

    /**
     * The presenter calls this after the member count is clicked; it passes the event on to the
     * outer listener.
     */
    override fun roomMemberClick() {
        mListener?.roomMemberClick()
    }

    override fun roomNoticeClick() {
        mListener?.roomNoticeClick()
    }

    override fun collectOrCancelCollectRoom() {
        mListener?.collectOrCancelCollectRoom()
    }

    /**
     * Passes every argument unchanged to the presenter; no view is touched here directly.
     */
    fun refreshRoomInformation(
        isAutoStartRoom: Boolean,
        roomName: String?,
        roomCode: String?,
        roomPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
        roomPasswordOn: Boolean,
        roomOwnerId: String?,
        ranking: List<BaseUserEntity>?,
        isExclusiveSeatSwitch: Boolean,
        family: FamilyEntity?
    ) {
        mPresenter.refreshRoomInformation(
            isAutoStartRoom,
            roomName,
            roomCode,
            roomPlayMode,
            roomPasswordOn,
            roomOwnerId,
            ranking,
            isExclusiveSeatSwitch,
            family
        )
    }

    /**
     * Sets the count directly, without going through the presenter, using the same format as
     * onReceivedRoomMemberNumChanged.
     */
    fun refreshRoomMembersCount(count: Int) {
        voiceChatRoom_tv_roomMemberNum?.text = count.toString()
    }

    override fun roomGiftRankClick() {
        mListener?.roomGiftRankClick()
    }

    /**
     * The ranking list is accepted and ignored.
     */
    override fun onReceivedGiftRankingChanged(rank: List<BaseUserEntity?>?) {

    }

    /**
     * The family is stored in the view tag so that the click handler can read it back; a null
     * family hides the nameplate.
     */
    override fun onReceivedFamilyNameplate(family: FamilyEntity?) {
        if (family != null) {
            voiceChatRoom_fnv_nameplate?.visibility = View.VISIBLE
            voiceChatRoom_fnv_nameplate?.loadResById(family.level, family.getNameplateText(), family.getNameplateID())
            voiceChatRoom_fnv_nameplate?.tag = family
            voiceChatRoom_fnv_nameplate?.setOnClickListener(mOnBaseClickListener)
        } else {
            voiceChatRoom_fnv_nameplate?.visibility = View.GONE
        }
    }

    /**
     * Single debounce for all header views. A click is acted on only if more than 500 ms have
     * passed since the last accepted one, and only accepted clicks move mPreClickTime. For
     * example, with clicks at 1000, 1400 and 1600 ms, the 1400 click is dropped, while the 1600
     * click runs because 1600 - 1000 = 600.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View?) {
            if (view == null) {
                return
            }
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - mPreClickTime > 500) {
                mPreClickTime = currentTimeMillis
                when (view.id) {
                    R.id.room_head_back_img,
                    R.id.voiceChatRoom_iv_close -> mListener?.handleBackPressed()
                    R.id.voiceChatRoom_tv_roomMemberNum -> mPresenter.roomMemberClick()
                    R.id.voiceChatRoom_tv_roomNotice -> mPresenter.roomNoticeClick()
                    R.id.voiceChatRoom_ll_roomCollect -> mPresenter.collectOrCancelCollectRoom()
                    R.id.voiceChatRoom_ll_roomRank -> mPresenter.roomGiftRankClick()
                    R.id.voiceChatRoom_fnv_nameplate -> {
                        //点击家族旗帜跳转到家族主页
                        val entity = view.tag as FamilyEntity? ?: return
                        mPresenter.roomOpenFamilyHome(entity)
                    }
                    R.id.exclusiveEmptyView1 -> {
                        // Empty seats report one-based seat numbers, here seat 1.
                        mListener?.onAddExclusiveSeat(1)
                    }
                    R.id.exclusiveEmptyView2 -> {
                        mListener?.onAddExclusiveSeat(2)
                    }
                    R.id.exclusiveAvatarView1,
                    R.id.exclusiveAvatarView2 -> {
                        //点击专属座位
                        val tag = view.tag
                        // Only a VoiceChatRoomMemberEntity tag opens the user panel; any other
                        // tag, or none, leaves the click unused.
                        if (tag is VoiceChatRoomMemberEntity) {
                            mListener?.onReceivedOpenUserPanel(tag)
                        }
                    }
                }
            }
        }
    }

    /**
     * Regular seat changes do not affect this header, so nothing happens here.
     */
    override fun onReceivedMemberListChanged(members: Array<VoiceChatRoomMemberEntity?>, @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?, lockSeats: List<Int>, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, gameMemberStateArray: Array<VoiceChatRoomMemberState>?) {
    }

    /**
     * 刷新专属位座位状态
     */
    override fun onExclusiveMembersChanged(members: Array<VoiceChatRoomMemberEntity?>) {
        // Loops over the incoming array's own indices. An array longer than two would go past
        // mMemberHolders, while a shorter one leaves the remaining holders as they were. A null
        // entry is passed to bind as is.
        for (i in members.indices) {
            val userEntity = members.getOrNull(i)
            val holder = mMemberHolders[i]
            holder?.bind(userEntity)
        }
    }

    override fun onReceivedRequestSeatLocation(seatNo: Int, location: IntArray): Boolean {
        // Seat numbers are one-based: 1 maps to holder 0 and 2 to holder 1, while 0 or 3 give null
        // and return false with location untouched.
        val holder = mMemberHolders.getOrNull(seatNo - 1)
        if (holder != null) {
            holder.findSeatLocation(location)
            return true
        }
        return false
    }

    /**
     * Same mapping as the location lookup: the rect is filled only for seats 1 and 2.
     */
    override fun onReceivedRequestSeatAvatarRectF(seatNo: Int, rectF: RectF): Boolean {
        val holder = mMemberHolders.getOrNull(seatNo - 1)
        if (holder != null) {
            holder.findSeatRectF(rectF)
            return true
        }
        return false
    }

    /**
     * Null for any seat number other than 1 or 2.
     */
    override fun onReceivedRequestAvatarViewSize(seatNo: Int): IntArray? {
        val holder = mMemberHolders.getOrNull(seatNo - 1)
        return holder?.avatarViewSize
    }

    override fun onReceivedRoomExclusiveSeatSwitchChanged(isSwitch: Boolean) {
        exclusiveView?.visibility = if (isSwitch) View.VISIBLE else View.GONE
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="外部接口">
    fun onReceivedPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Moves the header with the pager. At page 0 it is pushed right by its width minus the
        // scrolled pixels; for a width of 1080 and 270 scrolled pixels, that is 810, reaching 0
        // once the page finishes. At page 1 the content scrolls left of origin by the back icon's
        // width times the offset; with a 100 px icon at offset 0.5 that gives (-50 + 0.5).toInt()
        // = -49. Page 2 holds the full icon width. Any other page changes nothing, so scrollX
        // stays 0.
        if (room_head_layout == null) {
            return
        }
        var scrollX = 0
        when (position) {
            0 -> {
                room_head_layout?.translationX = room_head_layout!!.width - positionOffsetPixels.toFloat()
                room_head_back_img?.setVisibility(View.GONE)
                room_head_layout?.scrollTo(0, 0)
            }
            1 -> {
                room_head_back_img?.setVisibility(View.VISIBLE)
                room_head_layout?.translationX = 0.0f
                scrollX = ((room_head_back_img?.width ?: 0) * -positionOffset + 0.5f).toInt()
                room_head_layout?.scrollTo(scrollX, 0)
            }
            2 -> {
                room_head_layout?.translationX = 0.0f
                scrollX = -(room_head_back_img?.width ?: 0)
                room_head_layout?.scrollTo(scrollX, 0)
            }
        }
        // Reports the resulting translation and scroll to the outer listener; the vertical scroll
        // is always 0.
        mListener?.onReceivedTranslationX(room_head_layout!!.translationX, scrollX, 0)
    }

    /**
     * Game-box and normal mode switches have no effect on this header.
     */
    override fun switchToChatGameBoxMode(isInitial: Boolean) {
        //NOOP
    }

    override fun switchToChatNormalMode(isInitial: Boolean) {
        //NOOP
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="【变量】">
    private var mPreClickTime: Long = 0
    /**
     * Set only by the constructors.
     */
    private var mListener: IVoiceChatRoomInformationListener? = null
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="【接口】">
    interface IVoiceChatRoomInformationListener {
        fun handleBackPressed()
        fun roomGiftRankClick()
        fun roomMemberClick()
        fun roomNoticeClick()
        fun collectOrCancelCollectRoom()
        /**
         * Receives the header's translationX and horizontal scroll from onReceivedPageScrolled, so
         * the caller can follow the header's movement.
         */
        fun onReceivedTranslationX(translationX: Float, scrollX: Int, scrollY: Int)
        fun onReceivedOpenUserPanel(userEntity: VoiceChatRoomMemberEntity?)
        /**
         * seatNo is one-based, 1 or 2, matching the empty seat that was clicked.
         */
        fun onAddExclusiveSeat(seatNo: Int)
    }
    //</editor-fold>
}
