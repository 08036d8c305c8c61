/*
 * Shows a two-column grid of guess-word voice rooms with pull-to-refresh, plus entry points to
 * search, my room, leaderboard, record and an intro panel. The activity is the view of a
 * presenter–model pair: user actions go to the presenter, and the presenter answers through the
 * IView callbacks. Those callbacks move the refresh indicator and switch the state layout between
 * the loading, failed, empty and data pages. The presenter can gate an action behind
 * onReceivedPermissionCheck, which runs it only once the chat-room microphone permission is
 * granted.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.RoomSearchActivity
import com.pelnoren.chunk.controller.adapter.home.VoiceRoomGuessWordCardAdapter
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

class VoiceRoomGameGuessWordActivity : BaseMVPFrameActivity<VoiceRoomGameGuessWordPresenter, VoiceRoomGameGuessWordModel>(), VoiceRoomGameGuessWordContract.IView {

    private var mSrlRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var mIvPlayModeBg: ImageView? = null
    private var mIvTitle: ImageView? = null
    private var viewDisplayArea: View? = null
    private var mRecordView: View? = null
    private var mTvRecord: BaseTextView? = null
    private var mIvRecord: ImageView? = null
    private var mTvLeaderboard: BaseTextView? = null
    private var mIvLeaderboard: ImageView? = null
    private var mIvPlayMode: ImageView? = null
    private var mRecyclerView: RecyclerView? = null// 房间列表
    private var mNestedStateFrameLayout: NestedStateFrameLayout? = null// 房间列表状态
    private var mMyRoom: View? = null
    private var mGroupButtonMyRoom: View? = null
    private var mGroupButtonQuickStart: View? = null

    private var mAdapter: VoiceRoomGuessWordCardAdapter? = null

    /**
     * Created together with the activity and reused for every permission prompt raised through
     * onReceivedPermissionCheck.
     */
    private val mPermissionNoticeUtils: PermissionNoticeUtils = PermissionNoticeUtils(this)
    private var chatQueryRoomDialog: DialogHint? = null

    companion object {

        @JvmStatic
        fun getIntent(context: Context): Intent {
            return Intent(context, VoiceRoomGameGuessWordActivity::class.java)
        }
    }

    /**
     * The layout must be set before any findViewById. initEvent runs last because it registers
     * listeners on the views and adapter looked up here.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.activity_voice_room_game_guess_word_preview)

        mSrlRefreshLayout = findViewById(R.id.mSrlRefreshLayout)
        val topView: View = findViewById(R.id.topView)
        // When the status bar is made translucent, content would draw beneath it, so the top view
        // is pushed down by the status bar height. The cast requires topView's parent to be a
        // ConstraintLayout.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            val layoutParams = topView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = getStatusBarHeight()
            topView.layoutParams = layoutParams
        }
        mIvPlayModeBg = findViewById(R.id.mIvPlayModeBg)
        mIvTitle = findViewById(R.id.mIvTitle)
        viewDisplayArea = findViewById(R.id.viewDisplayArea)
        mRecordView = findViewById(R.id.mRecordView)
        mTvRecord = findViewById(R.id.mTvRecord)
        mIvRecord = findViewById(R.id.mIvRecord)
        mTvLeaderboard = findViewById(R.id.mTvLeaderboard)
        mIvLeaderboard = findViewById(R.id.mIvLeaderboard)
        mIvPlayMode = findViewById(R.id.mIvPlayMode)
        mRecyclerView = findViewById(R.id.roomsListRecyclerView)
        mNestedStateFrameLayout = findViewById(R.id.nestedStateFrameLayout)
        mMyRoom = findViewById(R.id.mMyGuessWordRoom)

        // The adapter is created only when the list view exists; otherwise mAdapter stays null and
        // every later mAdapter call is skipped.
        mRecyclerView?.let {
            it.layoutManager = GridLayoutManager(this, 2)
            mAdapter = VoiceRoomGuessWordCardAdapter()
            it.adapter = mAdapter
        }

        initEvent()
    }

    private fun initEvent() {
        mSrlRefreshLayout?.let {
            it.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                override fun onRefresh() {
                    onSwipeRefresh()
                }

                // Load-more does nothing: the screen reloads the list only as a whole, through
                // refresh.
                override fun onLoadMore() {

                }

            })
            // Shows the refresh indicator at once, so the screen opens looking busy before any
            // result arrives.
            it.setRefreshing(true)
        }

        findViewById<View>(R.id.mIvBack).setOnClickListener(onClickListener)
        findViewById<View>(R.id.search_container).setOnClickListener(onClickListener)
        mIvTitle?.let { it.setOnClickListener(onClickListener) }
        mTvRecord?.let { it.setOnClickListener(onClickListener) }
        mIvRecord?.let { it.setOnClickListener(onClickListener) }
        mTvLeaderboard?.let { it.setOnClickListener(onClickListener) }
        mIvLeaderboard?.let { it.setOnClickListener(onClickListener) }
        mMyRoom?.let { it.setOnClickListener(onClickListener) }
        mGroupButtonMyRoom?.let { it.setOnClickListener(onClickListener) }
        mGroupButtonQuickStart?.let { it.setOnClickListener(onClickListener) }
        // A tap on a room card hands its entity to the presenter, which decides how the room is
        // entered.
        mAdapter?.setVoiceRoomCallbackListener(object : VoiceRoomGuessWordCardAdapter.IVoiceRoomGuessWordCallbackListener {
            override fun onEnterRoom(entity: VoiceChatCardEntity) {
                mPresenter.onEnterRoom(entity)
            }
        })
        // Tapping the failed page retries through the same path as pull-to-refresh.
        mNestedStateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                onSwipeRefresh()
            }
        })
    }

    /**
     * Nothing loads here. In this class refreshData is reached only from pull-to-refresh and from
     * the failed-page tap.
     */
    override fun initData() {
    }

    private fun onSwipeRefresh() {
        mPresenter.refreshData()
    }

    override fun providePresenter() = VoiceRoomGameGuessWordPresenter()

    override fun provideModel() = VoiceRoomGameGuessWordModel()


    /**
     * Called by the presenter when a request begins. It sets both the pull indicator and the state
     * layout, so both visible cues show loading.
     */
    override fun onReceivedShowLoading() {
        mSrlRefreshLayout?.setRefreshing(true)
        // 加载中
        mNestedStateFrameLayout?.setState(1)
    }

    /**
     * Only stops the indicator; the state page is left for onRequestSuccess or onRequestFailed to
     * decide.
     */
    override fun onReceivedHideLoading() {
        mSrlRefreshLayout?.loadFinish()
    }

    /**
     * The adapter gets the list even when it is null or empty, which replaces the old cards. State
     * 4 or 3 is then chosen: an empty list shows the empty page, and five rooms show the grid.
     */
    override fun onRequestSuccess(roomList: ArrayList<VoiceChatCardEntity>?) {
        mAdapter?.setData(roomList)

        if (roomList.isNullOrEmpty()) {
            // 空列表
            mNestedStateFrameLayout?.setState(4)
        } else {
            // 有数据
            mNestedStateFrameLayout?.setState(3)
        }
    }

    /**
     * The error code and message are not shown. Every failure maps to the failed page, and tapping
     * that page retries.
     */
    override fun onRequestFailed(errno: Int, errMsg: String?) {
        // 请求失败
        mNestedStateFrameLayout?.setState(2)
    }

    /**
     * The action runs only if permission is granted. A denial or a dismissed dialog drops it with
     * no feedback from this method.
     */
    override fun onReceivedPermissionCheck(runnable: Runnable) {
        mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.MICROPHONE_CHAT_ROOM, object : SimpleIonDialogClickListener() {
            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                if (hasPermissions) {
                    runnable.run()
                }
            }

            override fun onDismiss() {
            }
        })
    }

    /**
     * A single handler for the back, header, record, leaderboard and my-room taps, dispatched by
     * view id. Ids with no branch are ignored.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.mIvBack -> {
                        onReceivedFinishInstructions()
                    }
                    R.id.mMyGuessWordRoom -> {
                        // 打开我的房间
                        mPresenter.openMyRoom()
                    }
                    R.id.mIvLeaderboard, R.id.mTvLeaderboard -> {
                        // 排行榜
                        mPresenter.openLeaderboard()
                    }
                    R.id.mIvRecord, R.id.mTvRecord -> {
                        // 战绩
                        mPresenter.openRecord()
                    }
                    R.id.mIvTitle -> {
                        mPresenter.openIntroPanel()
                    }
                    // Search is opened through the base helper with a bundle that carries
                    // share_index as 1.
                    R.id.search_container -> {
                        val bundle = Bundle()
                        bundle.putInt("share_index", 1)
                        onReceivedOpenActivityInstructions(RoomSearchActivity::class.java, bundle, false)
                    }
                }
            }
        }
    }

}
