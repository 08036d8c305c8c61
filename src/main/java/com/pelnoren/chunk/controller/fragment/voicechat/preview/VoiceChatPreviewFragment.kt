/*
 * Shows a room preview list by reusing the voice chat list fragment with its own model and
 * adapter, and reports refresh progress to the hosting activity. Loading starts through swipe
 * refresh or onReceivedShowLoading, which sets the content state to loading and posts true under a
 * shared fragment-result key. Success or failure later posts false. On success, the room list is
 * filtered to room cards and the listener gets the intro images. A teaching hint dialog may then
 * open for guess song mode, before the parent renders the list.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.preview

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.RoomSearchActivity
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.introduction.TeachingStartHintDialog
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.home.VoiceChatCardAdapter
import com.pelnoren.chunk.controller.adapter.voicechat.preview.VoiceChatCardPreviewAdapter
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.VoiceChatListFragment
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.VoiceChatListModel
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.VoiceChatListPresenter
import com.pelnoren.chunk.model.guess.NoviceTaskInfoEntity
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.party.R

/**
 * 房间的预览页面
 */
class VoiceChatPreviewFragment : VoiceChatListFragment() {

    /** 当前是否在刷新 */
    private var currentRefreshing: Boolean = false;

    private var mSelfRoomEntity: VoiceChatCardEntity? = null;

    /** 刷新成功回调监听 */
    interface IRequestListener {
        /**
         * Receives the intro images from each successful load, which may be null. It is called
         * before the parent class renders the list.
         */
        fun onRequestSuccess(introImages: List<String>?)
    }

    private var mRequestListener: IRequestListener? = null;
    /**
     * Returns this fragment so the call can be chained after newInstance. Passing null stops the
     * callbacks.
     */
    fun setRequestListener(listener: IRequestListener?): VoiceChatPreviewFragment {
        this.mRequestListener = listener
        return this
    }

    companion object {

        @JvmStatic
        fun newInstance(playModeEnum: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, careWantPlay: Boolean): VoiceChatPreviewFragment {
            // The flag is stored under the key "is" and the mode as its ordinal, so reading the
            // mode back depends on the enum order staying the same.
            val fragment = VoiceChatPreviewFragment();
            val args = Bundle();
            args.putBoolean("is", careWantPlay);
            args.putInt("room_play_mode_ordinal", playModeEnum.ordinal);
            fragment.arguments = args;
            return fragment;
        }

    }

    override fun providePresenter(): VoiceChatListPresenter = VoiceChatListPresenter();

    override fun provideModel(): VoiceChatListModel = VoiceChatPreviewModel();

    override fun provideAdapter(): VoiceChatCardAdapter = VoiceChatCardPreviewAdapter();

    /**
     * Clears the refreshing flag after the parent has handled the error, so fragment-result
     * listeners see false.
     */
    override fun onRequestFail(errno: Int, errMsg: String?, tagType: Int) {
        super.onRequestFail(errno, errMsg, tagType);
        currentRefreshing = false;
        notifyRefreshState();
    }

    override fun onRequestSuccess(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                                  roomList: List<Any>?,
                                  tagType: Int,
                                  wantPlayInfo: List<RoomListWantPlayInfo>?,
                                  taskInfo: NoviceTaskInfoEntity?,
                                  introImages: List<String>?,
                                  flashRoomConfig: VoiceRoomResultEntity.FlashRoomConfig?) {
        currentRefreshing = false;
        notifyRefreshState();

        mRequestListener?.onRequestSuccess(introImages)

        // Copies the list and keeps only room cards. A null roomList stays null and is passed on
        // as null.
        var mutableList = roomList?.toMutableList();
        mutableList?.removeAll {
            it !is VoiceChatCardEntity
        };

        // The adapter receives the task info before the parent renders the list.
        mAdapter?.setNoviceTaskInfo(taskInfo);
        notifyTeachingState(playMode, taskInfo)
        // Passes the filtered list and null want-play info, so the parent gets no want-play
        // entries from this fragment.
        super.onRequestSuccess(playMode, mutableList, tagType, null, taskInfo, introImages, flashRoomConfig);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sets the list's top margin to zero, then reassigns layoutParams so the view lays itself
        // out again with the change. This runs before the parent's onViewCreated.
        mRefreshRecyclerView?.run {
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                (layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            }
            layoutParams = layoutParams
        }
        // The preview's own empty layout is set before the parent sets up the view.
        voiceChatListFragment_nsfl_content?.setEmptyRes(R.layout.layout_state_empty_voice_chat_room_preview);
        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * Posts currentRefreshing under "result_key" to any listener registered for "request_key" on
     * the activity's fragment manager. Nothing is sent when the fragment has no activity.
     */
    private fun notifyRefreshState() {
        activity.let {
            it?.supportFragmentManager?.setFragmentResult("request_key", Bundle().apply {
                putBoolean("result_key", currentRefreshing)
            });
        };
    }

    /**
     * The hint opens only when taskInfo is present, novice teaching is on, checkRun passes for the
     * activity, the mode is guess song, and both the today count and the per-client count are
     * below their limits. For example, with a daily limit of 2 and a today count of 2, no dialog
     * opens.
     */
    private fun notifyTeachingState(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, taskInfo: NoviceTaskInfoEntity?) {
        taskInfo?.also {
            if (!it.isNoviceTeaching) return
            var activity = activity;
            if (checkRun(activity)) {
                if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.type == playMode?.type) {
                    //猜歌房间才行
                    if (HelperUtils.getHelperAppInstance().showNoviceTaskTodayCount >= it.dayNoviceTeachingLimit) return;
                    if (HelperUtils.getHelperAppInstance().showNoviceTaskCount >= it.perClientNoviceTeachingLimit) return;
                    activity?.also {
                        TeachingStartHintDialog.make(it, true).show();
                    }
                }
            }
        }
    }

    override fun swipeRefresh() {
        // Marks loading and notifies listeners before the parent starts the refresh.
        onReceivedShowLoading()
        super.swipeRefresh()
    }

    override fun onReceivedShowLoading() {
        // 1 is the loading state
        voiceChatListFragment_nsfl_content?.state = 1;
        currentRefreshing = true;
        notifyRefreshState();
    }

    /**
     * 暂无更多初始房间，自己去耍吧
     */
    fun onNoMoreRoomClick() {
        // Ignores the click while the content is in the loading state. Otherwise it asks the
        // presenter to enter a room with the source "myHome".
        if (voiceChatListFragment_nsfl_content?.state != 1)
            mPresenter.enterRoom("", "myHome");
    }

    fun onSearchClick() {
        var bundle = Bundle();
        // Opens the search screen with share_index set to 1. The false flag is passed through to
        // onReceivedOpenActivityInstructions unchanged.
        bundle.putInt("share_index", 1);
        onReceivedOpenActivityInstructions(RoomSearchActivity::class.java, bundle, false)
    }

}
