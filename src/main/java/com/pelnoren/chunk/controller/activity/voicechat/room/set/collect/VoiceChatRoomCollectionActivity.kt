/*
 * Shows a voice chat room's collection screen: total and today counters, a paged list of
 * collecting users, and a party-invite row. initViews wires the refresh layout, retry listener and
 * invite click to the presenter. initData and pull-to-refresh call requestRoomCollectionList, and
 * load-more passes the adapter's last item offset to requestRoomCollectionListOffset. The
 * presenter answers through the IView callbacks, which set the StateFrameLayout states, replace or
 * append adapter data, and store the invite counts that the invite click later reads. The invite
 * row shows only when a room manager exists and its owner id equals the logged-in user id.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.set.collect

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.activity.voicechat.room.set.collect.adapter.VoiceChatRoomCollectionAdapter
import com.pelnoren.chunk.model.guess.VoiceChatRoomCollectionEntity
import com.pelnoren.chunk.model.room.RoomCollectionUserEntity
import com.pelnoren.chunk.requestMoreSuccess
import com.pelnoren.chunk.requestSuccess
import com.pelnoren.chunk.setModeDisable
import com.pelnoren.chunk.setModeRefresh
import com.pelnoren.party.R

class VoiceChatRoomCollectionActivity : BaseMVPFrameActivity<VoiceChatRoomCollectionContract.IPresenter, VoiceChatRoomCollectionContract.IModel>(),
        VoiceChatRoomCollectionContract.IView {

    /**
     * Returns a new presenter instance on every call.
     */
    override fun providePresenter(): VoiceChatRoomCollectionContract.IPresenter {
        return VoiceChatRoomCollectionPresenter()
    }

    override fun provideModel(): VoiceChatRoomCollectionContract.IModel {
        return VoiceChatRoomCollectionModel()
    }

    private var roomCollectionRefreshLayout: SwipeRefreshSmartMoreLayout? = null

    private var roomCollectionContent: StateFrameLayout? = null
    private var roomChatCollectionActivityContent: View? = null
    private var midLine: View? = null
    private var inviteLlLayout: View? = null

    private var roomCollectionTotalNum: TextView? = null
    private var roomCollectionTotalToday: TextView? = null
    private var roomCollectionInvitePartyNum: TextView? = null

    private var roomCollectionInviteParty: TextView? = null

    private var roomCollectionContentList: StateFrameLayout? = null
    /**
     * Created in initViews before it is attached to the recycler; load-more reads its last item
     * offset, full results replace its data and paged results append to it.
     */
    private var collectionAdapter: VoiceChatRoomCollectionAdapter? = null
    private var roomCollectionRecycler: RecyclerView? = null

    override fun initViews() {
        setContentView(R.layout.activity_room_collection_layout)

        roomCollectionRefreshLayout = findViewById(R.id.roomCollectionRefreshLayout)
        // The refresh layout starts in disable mode; the empty, fail and denied paths later switch
        // it with setModeRefresh.
        roomCollectionRefreshLayout?.apply {
            this.setModeDisable()
            setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh sets the outer frame to the same state the retry listener
                    // uses, then reloads the first page through initData.
                    roomCollectionContent?.setState(1)
                    initData()
                }

                override fun onLoadMore() {
                    // If the adapter gives no offset, load-more falls back to a full first-page
                    // reload instead of a paged request.
                    val offsetTime = collectionAdapter?.getLastItemOffset()
                    if (offsetTime != null) {
                        mPresenter.requestRoomCollectionListOffset(offsetTime)
                    } else {
                        initData()
                    }
                }
            })
        }

        val topView = findViewById<TopView>(R.id.roomCollectionTitle)
        topView?.initCommonTop(R.string.room_normal_setting_collection)
        supportStatusBar(true)
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        supportTitleView(topView, true)

        // The retry lambda reads the field rather than the apply receiver; this works because the
        // field is assigned before any retry can fire.
        roomCollectionContent = findViewById<StateFrameLayout>(R.id.roomCollectionContent)?.apply {
            resetOnRetryListener {
                roomCollectionContent?.setState(1)
                initData()
            }
        }

        roomChatCollectionActivityContent = findViewById(R.id.roomChatCollectionActivity_ll_content)
        midLine = findViewById(R.id.midLine)
        inviteLlLayout = findViewById(R.id.inviteLlLayout)
        roomCollectionTotalNum = findViewById(R.id.roomCollectionTotalNum)
        roomCollectionTotalToday = findViewById(R.id.roomCollectionTotalToday)
        roomCollectionInvitePartyNum = findViewById(R.id.roomCollectionInvitePartyNum)

        roomCollectionInviteParty = findViewById<TextView>(R.id.roomCollectionInviteParty)?.apply {
            setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    // These counts come from the last list response, and from invite success for
                    // availableTimes; both stay null until a list response arrives, so the click
                    // does nothing before then.
                    val dailyMaxTimes = this@VoiceChatRoomCollectionActivity.dailyMaxTimes
                    val availableTimes = this@VoiceChatRoomCollectionActivity.availableTimes
                    if (dailyMaxTimes != null && availableTimes != null) {
                        // Argument order is max first, then available, matching the presenter's
                        // (maxTimes, times) signature.
                        mPresenter.openOpenRoomCollectionInvitePartyConfirmDialog(dailyMaxTimes, availableTimes)
                    }
                }
            })
        }

        roomCollectionContentList = findViewById(R.id.roomCollectionContentList)
        collectionAdapter = VoiceChatRoomCollectionAdapter(this)
        roomCollectionRecycler = findViewById<RecyclerView>(R.id.roomCollectionRecycler)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = collectionAdapter
        }

    }

    /**
     * Hides the main content and shows the spinner until a callback answers; this is also the
     * fallback for refresh, retry and offset-less load-more.
     */
    override fun initData() {
        roomChatCollectionActivityContent?.visibility = View.INVISIBLE
        roomCollectionRefreshLayout?.setRefreshing(true)
        mPresenter.requestRoomCollectionList()
    }


    /**
     * The counters and invite limits are refreshed on every full result, even an empty one;
     * emptiness only picks the state branch, and an empty result leaves the adapter untouched.
     */
    override fun onReceivedRequestRoomCollectionListSuccess(collectionEntity: VoiceChatRoomCollectionEntity) {
        val emptyData = CollectionUtils.isEmpty(collectionEntity.userEntityList)
        roomCollectionRefreshLayout?.let {
            it.requestSuccess(!emptyData)
        }
        // A null counter gives null text through the safe call rather than the string "null".
        roomCollectionTotalNum?.setText(collectionEntity.collectCounterTotal?.toString())
        roomCollectionTotalToday?.setText(collectionEntity.collectCounterToday?.toString())
        roomCollectionInvitePartyNum?.setText(
                getString(
                        R.string.room_collection_party_invite_tip,
                        collectionEntity.inviteDailyMaxTimes
                )
        )
        // Stored for the invite click; a later invite success overwrites availableTimes only.
        availableTimes = collectionEntity.inviteAvailableTimes
        dailyMaxTimes = collectionEntity.inviteDailyMaxTimes
        if (emptyData) {
            onRequestResultSuccessEmptyData()
        } else {
            onRequestResultSuccess()
            collectionAdapter?.setData(collectionEntity.userEntityList)
        }
        // Three branches, of which only the owner match shows the invite row and divider; no
        // manager or a different owner hides both.
        val voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance()
        if (voiceChatRoomManager != null) {
            val roomOwnerId = voiceChatRoomManager.provideConsole().room().provideRoomOwnerId()
            if (roomOwnerId == BaseUserConfig.ins().userId) {
                inviteLlLayout?.visibility = View.VISIBLE
                midLine?.visibility = View.VISIBLE
            } else {
                inviteLlLayout?.visibility = View.GONE
                midLine?.visibility = View.GONE
            }
        } else {
            inviteLlLayout?.visibility = View.GONE
            midLine?.visibility = View.GONE
        }
        // The list frame becomes visible after every full success, empty or not.
        roomCollectionContentList?.visibility = View.VISIBLE
    }

    /**
     * Stops loading and switches to refresh mode, the same pair the permission-denied path uses,
     * then puts the outer frame in state 2.
     */
    override fun onReceivedRequestRoomCollectionListFail(errno: Int, errMsg: String) {
        roomCollectionRefreshLayout?.apply {
            loadFinish()
            setModeRefresh()
        }
        roomCollectionContent?.setState(2)
    }

    /**
     * A null or empty page calls requestMoreSuccess(false) and appends nothing; the null check
     * also smart-casts the list for appendData.
     */
    override fun onReceivedRequestRoomCollectionListMoreSuccess(userEntityList: ArrayList<RoomCollectionUserEntity>?) {
        val emptyData = CollectionUtils.isEmpty(userEntityList)
        roomCollectionRefreshLayout?.let {
            it.requestMoreSuccess(!emptyData)
        }
        if (!emptyData && userEntityList != null) {
            collectionAdapter?.appendData(userEntityList)
        }
    }

    /**
     * Only stops loading; the current list, counters and frame states stay as they were.
     */
    override fun onReceivedRequestRoomCollectionListMoreFail(errno: Int, errMsg: String) {
        roomCollectionRefreshLayout?.loadFinish()
    }

    override fun onReceivedRequestRoomCollectionListPermissionDenied() {
        roomCollectionRefreshLayout?.apply {
            loadFinish()
            setModeRefresh()
        }
        // Denial carries no errno, so it shows its own image and text instead of the fail state.
        onRequestResultPermissionDenied()
    }

    /**
     * Null until the first full list success; dailyMaxTimes changes only on a full list result.
     */
    private var availableTimes: Int? = null
    private var dailyMaxTimes: Int? = null

    override fun onReceivedRequestRoomInviteSuccess(availableInviteTimes: Int) {
        this.availableTimes = availableInviteTimes
    }

    private fun onRequestResultPermissionDenied() {
        roomCollectionContent?.apply {
            setState(4)
            // Reuses the shared error image and text views inside the outer frame, so the denied
            // drawable and string replace whatever they held.
            findViewById<ImageView>(R.id.roomCollectionErrorImage)?.setImageResource(R.drawable.home_room_collection_access_denied)
            findViewById<TextView>(R.id.roomCollectionErrorText)?.setText(R.string.room_collection_permission_denied)
        }
    }

    private fun onRequestResultSuccess() {
        // Both frames go to state 3, and the content is made visible again after initData set it
        // to INVISIBLE.
        roomCollectionContent?.setState(3)
        roomCollectionContentList?.setState(3)
        roomChatCollectionActivityContent?.visibility = View.VISIBLE
    }

    /**
     * The outer frame and content row match the non-empty path, while only the inner list frame
     * switches to state 4 with the empty drawable and text.
     */
    private fun onRequestResultSuccessEmptyData() {
        roomCollectionContent?.setState(3)
        roomChatCollectionActivityContent?.visibility = View.VISIBLE
        roomCollectionContentList?.apply {
            setState(4)
            findViewById<ImageView>(R.id.roomCollectionErrorImage)?.setImageResource(R.drawable.home_room_collection_empty)
            findViewById<TextView>(R.id.roomCollectionErrorText)?.setText(R.string.room_collection_no_record_history)
        }
        roomCollectionRefreshLayout?.let {
            it.setModeRefresh()
        }

    }

}
