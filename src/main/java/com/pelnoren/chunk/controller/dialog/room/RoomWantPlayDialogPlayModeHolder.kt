/*
 * Binds one play-mode row: the name, the icon, the queue count, an option button that shows either
 * enroll or cancel, and a nested horizontal list of room cards. The button shows the cancel state
 * while the user has joined and more than one second remains before expiry. While the row is
 * attached to a window it redraws every 300 ms through a handler. Attach state, the bound info and
 * the handler are shared. bind and onTimeCountdownReached both end in checkNeedTimeCountdown,
 * which starts, continues or stops the ticking. Clicks on the button and on room cards go to the
 * listener.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.controller.adapter.room.WantPlayRoomCardAdapter
import com.pelnoren.chunk.model.wantplay.WantPlayCardRoomInfo
import com.pelnoren.chunk.model.wantplay.WantPlayPanelInfo
import com.pelnoren.party.R

/**
 * Description：Adapter Holder
 */
internal class RoomWantPlayDialogPlayModeHolder(itemView: View, private val _listener: RoomWantPlayDialogPlayModeAdapterListener?): RecyclerView.ViewHolder(itemView) {
    private val roomWantPlayDialogPlayModeList_iv_playModeIcon: ImageView =
        itemView.findViewById(R.id.roomWantPlayDialogPlayModeList_iv_playModeIcon)

    private val roomWantPlayDialogPlayModeList_tv_playModeName: TextView =
        itemView.findViewById(R.id.roomWantPlayDialogPlayModeList_tv_playModeName)

    private val roomWantPlayDialogPlayModeList_tv_desc: TextView =
        itemView.findViewById(R.id.roomWantPlayDialogPlayModeList_tv_desc)

    private val roomWantPlayDialogPlayModeList_tv_queueNumber: TextView =
        itemView.findViewById(R.id.roomWantPlayDialogPlayModeList_tv_queueNumber)

    private val roomWantPlayDialogPlayModeList_tv_option: TextView =
        itemView.findViewById(R.id.roomWantPlayDialogPlayModeList_tv_option)

    private val roomWantPlayDialogPlayModeList_rv_roomList: RecyclerView =
        itemView.findViewById(R.id.roomWantPlayDialogPlayModeList_rv_roomList)

    /**
     * Replaced only when the bound play mode differs from the one it was built with, so rebinding
     * the same mode keeps the nested list's adapter.
     */
    private var _adapter: WantPlayRoomCardAdapter? = null

    private var _bindingInfo: WantPlayPanelInfo? = null

    private var _bindingPlayMode: VoiceRoomPlayModeEnum? = null

    /**
     * Guards against repeated attach or detach callbacks, so that each one starts or stops the
     * countdown only once.
     */
    private var _isAttached = false

    private var _timeCountdownHandler: TimeCountdownHandler? = null

    private val _attachStateListener by lazy {
        object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!_isAttached) {
                    _isAttached = true
                    checkNeedTimeCountdown()
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (_isAttached) {
                    _isAttached = false
                    clearTimeCountdown()
                }
            }
        }
    }

    private val _adapterListener by lazy {
        object : WantPlayRoomCardAdapter.IActionListener {
            override fun onRoomClick(roomInfo: WantPlayCardRoomInfo) {
                _listener?.onRoomClicked(roomInfo)
            }
        }
    }
    /**
     * Assigned in init, where the view fields it compares against are already set.
     */
    private val _clickListener:View.OnClickListener

    init {
        roomWantPlayDialogPlayModeList_rv_roomList.layoutManager = LinearLayoutManager(roomWantPlayDialogPlayModeList_rv_roomList.context, RecyclerView.HORIZONTAL, false)

        _clickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == roomWantPlayDialogPlayModeList_tv_option) {
                    // This is null after a null bind, so button taps are ignored for a hidden row.
                    _bindingPlayMode?.let {
                        _listener?.onOptionBtnClicked(it, _bindingInfo)
                    }
                }
            }
        }
        roomWantPlayDialogPlayModeList_tv_option.setOnClickListener(_clickListener)

        itemView.addOnAttachStateChangeListener(_attachStateListener)
    }

    internal fun bind(position: Int, playModeInfo: WantPlayPanelInfo?) {
        // Cancels any ticks left from the previous binding before this recycled holder shows new
        // data.
        clearTimeCountdown()
        _bindingInfo = playModeInfo
        playModeInfo?.let {
            itemView.visibility = View.VISIBLE
            val playMode = VoiceRoomPlayModeEnum.look(it.playMode)
            _bindingPlayMode = playMode

            roomWantPlayDialogPlayModeList_tv_playModeName.setText(playMode.name)
            // A result of 0 is treated as having no icon. Clearing the drawable keeps a recycled
            // row from showing the previous mode's icon.
            if (VoiceRoomPlayModeEnum.lookWantPlayIconRes(playMode) != 0) {
                roomWantPlayDialogPlayModeList_iv_playModeIcon.setImageResource(VoiceRoomPlayModeEnum.lookWantPlayIconRes(playMode))
            }else {
                roomWantPlayDialogPlayModeList_iv_playModeIcon.setImageDrawable(null)
            }

            roomWantPlayDialogPlayModeList_tv_queueNumber.run {
                // A total of 1500 shows the capped "more than 999" text, 42 shows "42", and 0 or
                // below leaves the text empty.
                if (playModeInfo.total > 999) {
                    text = resources.getString(R.string.want_play_enroll_for_game_title2, resources.getString(R.string.number_more_than_999))
                }else if (playModeInfo.total > 0) {
                    text = resources.getString(R.string.want_play_enroll_for_game_title2, playModeInfo.total.toString())
                }else {
                    text = ""
                }
            }

            refreshBtnState(it)

            // On the first bind _adapter is null, so the comparison is true and an adapter is
            // created.
            if (_adapter?.playMode != playMode) {
                _adapter = WantPlayRoomCardAdapter(roomWantPlayDialogPlayModeList_rv_roomList.context, _adapterListener, playMode)
                roomWantPlayDialogPlayModeList_rv_roomList.adapter = _adapter
            }
            _adapter?.setData(it.rooms)
            // Hidden when rooms is null or empty, so no empty strip takes up space.
            roomWantPlayDialogPlayModeList_rv_roomList.visibility = if (it.rooms.isNullOrEmpty()) View.GONE else View.VISIBLE
        } ?: let {
            itemView.visibility = View.GONE
            _bindingPlayMode = null
        }
        // Runs for both branches. With null info it stops any countdown.
        checkNeedTimeCountdown()
    }
    internal fun onTimeCountdownReached() {
        _bindingInfo?.let {
            refreshBtnState(it)
        }
        checkNeedTimeCountdown()
    }

    // 刷新按钮状态
    private fun refreshBtnState(info: WantPlayPanelInfo) {
        // Uses server time. With expiry 10 000 ms ahead and a join time above 0, the button shows
        // cancel with the remaining duration. With only 800 ms left it returns to the enroll
        // state.
        val leftMillis = info.expireTimeForMe - TimeFormat.getServerTimeMillisByLocal()
        if (info.joinTimeForMe > 0 && leftMillis > 1_000) {
            roomWantPlayDialogPlayModeList_tv_option.setBackgroundResource(R.drawable.shape_stroke_white20_width_1_radius_16dp)
            roomWantPlayDialogPlayModeList_tv_option.setTextColor(ContextCompat.getColor(roomWantPlayDialogPlayModeList_tv_option.context, R.color.yc_white_50))
            roomWantPlayDialogPlayModeList_tv_option.setText(R.string.want_play_enroll_for_cancel)
            roomWantPlayDialogPlayModeList_tv_desc.text = roomWantPlayDialogPlayModeList_tv_desc.resources.getString(R.string.want_play_enroll_for_game_overdue_time, TimeFormat.formatDurationMillisWithHour(leftMillis))
        }else {
            roomWantPlayDialogPlayModeList_tv_option.setBackgroundResource(R.drawable.shape_storke_main_red_radius_16dp)
            roomWantPlayDialogPlayModeList_tv_option.setTextColor(ContextCompat.getColor(roomWantPlayDialogPlayModeList_tv_option.context, R.color.main_red))
            roomWantPlayDialogPlayModeList_tv_option.setText(R.string.want_play_enroll_for_game)
            roomWantPlayDialogPlayModeList_tv_desc.text = roomWantPlayDialogPlayModeList_tv_desc.resources.getString(R.string.want_play_enroll_for_game_hint)
        }
    }

    // 检查是否需要开启倒计时功能
    private fun checkNeedTimeCountdown() {
        val info = _bindingInfo
        // Uses the same test as refreshBtnState, so ticking runs only while the cancel state is
        // shown and the row is attached.
        val isNeedTimeCountdown =  if (_isAttached && info != null) {
            val leftMillis = info.expireTimeForMe - TimeFormat.getServerTimeMillisByLocal()
            info.joinTimeForMe > 0 && leftMillis > 1_000
        }else {
            false
        }

        if (isNeedTimeCountdown.not()) {
            clearTimeCountdown()
        }else {
            // The existing handler is reused if there is one; otherwise one is created and kept so
            // it can be cleared later.
            var mHandler = _timeCountdownHandler
            if (mHandler == null) {
                mHandler = TimeCountdownHandler(this)
                _timeCountdownHandler = mHandler
            }
            // Each check posts one message 300 ms ahead. onTimeCountdownReached calls back into
            // this method, so each tick schedules the next one until the condition fails.
            mHandler.sendEmptyMessageDelayed(-1, 300L)
        }
    }

    // 清除计时功能
    private fun clearTimeCountdown() {
        _timeCountdownHandler?.let {
            // A null token removes all pending messages and callbacks. Dropping the reference
            // means the next start creates a fresh handler.
            it.removeCallbacksAndMessages(null)
            _timeCountdownHandler = null
        }
    }
}
