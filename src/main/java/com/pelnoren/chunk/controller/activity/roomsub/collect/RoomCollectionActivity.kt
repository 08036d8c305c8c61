/*
 * Shows a screen of counters and a paged list of user entries fetched through an MVP presenter,
 * with an invite row shown only to the room owner. initViews binds the views and wires the refresh
 * layout, the retry button and the invite click. initData then hides the content, starts the
 * refresh spinner and asks the presenter for the first page. The presenter answers through the
 * IView callbacks. A first-page result fills the counters and replaces the adapter data, and a
 * load-more result appends to it. Failures, empty data and permission denial switch the state
 * layout and re-enable pull-to-refresh.
 */
package com.pelnoren.chunk.controller.activity.roomsub.collect

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseSoftKeyboardMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.adapter.room.RoomCollectionAdapter
import com.pelnoren.chunk.model.room.RoomCollectionEntity
import com.pelnoren.chunk.model.room.RoomCollectionUserEntity
import com.pelnoren.chunk.setModeDisable
import com.pelnoren.chunk.requestSuccess
import com.pelnoren.chunk.requestMoreSuccess
import com.pelnoren.chunk.setModeRefresh
import com.pelnoren.party.R

class RoomCollectionActivity : BaseSoftKeyboardMVPFrameActivity<RoomCollectionContract.IPresenter, RoomCollectionContract.IModel>(), RoomCollectionContract.IView {
    /**
     * 总内容
     */
    private val roomCollectionActivity_ll_content by lazy {
        findViewById<LinearLayout>(R.id.roomCollectionActivity_ll_content)
    }

    /**
     * All of these are assigned in initViews; the safe calls make any use a no-op while a view is
     * still null.
     */
    private var roomCollectionRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var roomCollectionTotalNum: TextView? = null
    private var roomCollectionTotalToday: TextView? = null
    private var roomCollectionInvitePartyNum: TextView? = null
    private var roomCollectionInviteParty: TextView? = null
    private var midLine: View? = null
    private var inviteLlLayout: LinearLayout? = null
    private var roomCollectionContentList: StateFrameLayout? = null
    private var roomCollectionRecycler: RecyclerView? = null
    private var roomCollectionActivity_sfl_state: StateFrameLayout? = null
    /**
     * Holds the rows currently shown; its last item offset is the key for load-more requests.
     */
    private var collectionAdapter: RoomCollectionAdapter? = null


    override fun initViews() {
        setContentView(R.layout.layout_room_collection)
        roomCollectionRefreshLayout = findViewById<SwipeRefreshSmartMoreLayout>(R.id.roomCollectionRefreshLayout)
        roomCollectionRefreshLayout?.apply {
            // Pulling starts disabled; the fail, empty and permission-denied paths turn it back on
            // with setModeRefresh.
            setModeDisable()
            setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Sets the same state value that the retry button sets before reloading the
                    // first page.
                    roomCollectionActivity_sfl_state?.setState(1)
                    initData()
                }

                override fun onLoadMore() {
                    collectionAdapter?.let {
                        // Paging continues from the offset of the last loaded row, passed
                        // unchanged to the presenter.
                        val lastItemOffset = it.getLastItemOffset()
                        if (lastItemOffset != null) {
                            mPresenter.requestRoomCollectionListOffset(lastItemOffset)
                            // Returning here skips the fallback below, which reloads the whole
                            // list when there is no adapter or no last offset to page from.
                            return
                        }
                    }
                    initData()
                }

            })
        }

        val roomCollectionTitle = findViewById<TopView>(R.id.roomCollectionTitle)
        roomCollectionTitle.initCommonTop(R.string.room_normal_setting_collection)
        supportStatusBar(true)
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        supportTitleView(roomCollectionTitle, true)

        roomCollectionActivity_sfl_state = findViewById(R.id.roomCollectionActivity_sfl_state)
        // Retry from the state layout repeats the pull-to-refresh path: it sets state 1 and then
        // reloads the first page.
        roomCollectionActivity_sfl_state?.resetOnRetryListener {
            roomCollectionActivity_sfl_state?.setState(1)
            initData()
        }

        inviteLlLayout = findViewById(R.id.inviteLlLayout)
        midLine = findViewById(R.id.midLine)
        roomCollectionTotalNum = findViewById(R.id.roomCollectionTotalNum)
        roomCollectionTotalToday = findViewById(R.id.roomCollectionTotalToday)
        roomCollectionInvitePartyNum = findViewById(R.id.roomCollectionInvitePartyNum)
        roomCollectionInviteParty = findViewById(R.id.roomCollectionInviteParty)
        roomCollectionInviteParty?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                // The presenter owns the invite dialog; the entered text is expected back through
                // requestRoomInvite.
                mPresenter.openRoomCollectionInvitePartyEditDialog()
            }
        })


        roomCollectionContentList = findViewById(R.id.roomCollectionContentList)
        roomCollectionRecycler = findViewById(R.id.roomCollectionRecycler)
        // The adapter is created once here; later results only replace or append its data.
        collectionAdapter = RoomCollectionAdapter(this@RoomCollectionActivity)
        roomCollectionRecycler?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = collectionAdapter
        }
    }


    override fun initData() {
        // INVISIBLE rather than GONE keeps the content's layout space while the request runs.
        roomCollectionActivity_ll_content.visibility = View.INVISIBLE
        roomCollectionRefreshLayout?.setRefreshing(true)
        mPresenter.requestRoomCollectionList()
    }


    override fun providePresenter(): RoomCollectionContract.IPresenter = RoomCollectionPresenter()

    override fun provideModel(): RoomCollectionContract.IModel = RoomCollectionModel()


    override fun onReceivedRequestRoomCollectionListSuccess(collectionEntity: RoomCollectionEntity) {
        // An empty page, as judged by CollectionUtils.isEmpty, means no more data: the refresh
        // layout is told nothing further can load, and the empty state is shown instead of the
        // list.
        val isNoMore = CollectionUtils.isEmpty(collectionEntity.userEntityList)

        roomCollectionRefreshLayout?.let {
            it.requestSuccess(!isNoMore)
        }

        // A null counter yields a null text, which clears the view instead of keeping an old
        // value.
        roomCollectionTotalNum?.text = collectionEntity.collectCounterAll?.toString()
        roomCollectionTotalToday?.text = collectionEntity.collectCounterToday?.toString()
        // The daily invite limit is formatted into the string resource as its argument.
        roomCollectionInvitePartyNum?.text = getString(R.string.room_collection_party_invite_tip, collectionEntity.inviteDailyMaxTimes)

        if (isNoMore) {
            onRequestResultSuccessEmptyData()
        } else {
            onRequestResultSuccess()
            collectionAdapter?.let {
                it.setData(collectionEntity.userEntityList)
            }
        }
        // The invite row and its divider are shown only when a current room exists and the user's
        // identity in it is OWNER; any other role, or no room at all, hides both.
        val manager = RoomManager.currentNullableInstance()
        manager?.let {
            if (it.configurationManager.identity == RoomConfig.RoleEnum.OWNER) {
                inviteLlLayout?.visibility = View.VISIBLE
                midLine?.visibility = View.VISIBLE
            } else {
                inviteLlLayout?.visibility = View.GONE
                midLine?.visibility = View.GONE
            }
        } ?: kotlin.run {
            inviteLlLayout?.visibility = View.GONE
            midLine?.visibility = View.GONE
        }
        // Made visible on both the empty and the non-empty branch, so the inner state layout can
        // show either the list or the empty message.
        roomCollectionContentList?.visibility = View.VISIBLE
    }

    override fun onReceivedRequestRoomCollectionListFail(errno: Int, errMsg: String) {
        // A failed first page stops the spinner, re-enables pulling so the user can retry, and
        // switches the outer state layout to state 2.
        roomCollectionRefreshLayout?.loadFinish()
        roomCollectionRefreshLayout?.setModeRefresh()
        roomCollectionActivity_sfl_state?.setState(2)
    }


    override fun onReceivedRequestRoomCollectionListMoreSuccess(userEntityList: ArrayList<RoomCollectionUserEntity>?) {
        // Same rule as the first page: an empty page tells the refresh layout there is nothing
        // further to load.
        val isNoMore = CollectionUtils.isEmpty(userEntityList)

        roomCollectionRefreshLayout?.let {
            it.requestMoreSuccess(!isNoMore)
        }

        // The extra null check lets the compiler smart-cast the list for appendData.
        if (!isNoMore && userEntityList != null) {
            collectionAdapter?.let {
                it.appendData(userEntityList)
            }
        }
    }

    override fun onReceivedRequestRoomCollectionListMoreFail(errno: Int, errMsg: String) {
        // A failed load-more only stops the loading indicator; rows already shown stay in place.
        roomCollectionRefreshLayout?.loadFinish()
    }

    override fun onReceivedRequestRoomCollectionListPermissionDenied() {
        roomCollectionRefreshLayout?.loadFinish()
        onRequestResultPermissionDenied()
    }

    private fun onRequestResultPermissionDenied() {
        roomCollectionActivity_sfl_state?.setState(4)
        // The error image and text views are shared with the empty-data path, so each path sets
        // both its own image and its own text.
        roomCollectionActivity_sfl_state?.findViewById<ImageView>(R.id.roomCollectionErrorImage)?.setImageResource(R.drawable.home_room_collection_access_denied)
        roomCollectionActivity_sfl_state?.findViewById<TextView>(R.id.roomCollectionErrorText)?.setText(R.string.room_collection_permission_denied)
        roomCollectionRefreshLayout?.setModeRefresh()
    }

    private fun onRequestResultSuccess() {
        roomCollectionActivity_sfl_state?.setState(3)
        roomCollectionContentList?.setState(3)
        roomCollectionActivity_ll_content.visibility = View.VISIBLE
    }

    private fun onRequestResultSuccessEmptyData() {
        // The outer layout gets the same state 3 as on success; only the inner content list
        // switches to state 4 to show the empty message.
        roomCollectionActivity_sfl_state?.setState(3)
        roomCollectionActivity_ll_content.visibility = View.VISIBLE
        roomCollectionContentList?.setState(4)
        roomCollectionActivity_sfl_state?.findViewById<ImageView>(R.id.roomCollectionErrorImage)?.setImageResource(R.drawable.home_room_collection_empty)
        roomCollectionActivity_sfl_state?.findViewById<TextView>(R.id.roomCollectionErrorText)?.setText(R.string.room_collection_no_record_history)
        roomCollectionRefreshLayout?.setModeRefresh()
    }

    override fun onReceivedSetCollectionEditContent(roomName: String?, roomCode: String?) {

    }

}
