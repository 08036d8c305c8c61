/*
 * Shows a paged list of voice-room gift records for one user, sent or received according to the
 * isSend flag. open packs the user and flag into the intent, and receiveParam reads them back
 * under the same keys. initViews builds the title, state layout and list, and initData starts the
 * first load. Each load calls requestVoiceRoomGiftDetail with an offset: 0 for the first page or a
 * retry, and the adapter's last send time when the list asks for more.
 */
package com.pelnoren.chunk.controller.activity.users.gift

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.users.gift.VoiceRoomGiftDetailAdapter
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.gift.GiftListData
import com.pelnoren.chunk.model.user.gift.VoiceRoomGiftDetailResponse
import com.pelnoren.party.R

class VoiceRoomGiftDetailActivity : BaseActivity() {

    private val mAdapter: VoiceRoomGiftDetailAdapter by lazy { VoiceRoomGiftDetailAdapter() }

    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var subTitle: BaseTextView? = null
    private var recyclerView: RecyclerView? = null
    private var stateFrameLayout: StateFrameLayout? = null

    /**
     * Read from the intent and may be null. In that case the title is empty and requests use user
     * id 0.
     */
    private var user: BaseUserEntity? = null

    private var isSend = false
    /**
     * Created on the first load and reused by every later one.
     */
    private var giftListData: GiftListData? = null

    companion object {
        @JvmStatic
        fun open(context: Context, user: BaseUserEntity?, isSend: Boolean = false) {
            val intent = Intent(context, VoiceRoomGiftDetailActivity::class.java)
            // These keys must match the ones read in receiveParam.
            intent.putExtra("base_user_entity", user)
            intent.putExtra("isSend", isSend)
            context.startActivity(intent)
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.activity_voice_room_gift_detail)
        val topView: TopView = findViewById(R.id.topView)
        // Reads user, which is only filled in receiveParam; if that has not run yet, the title is
        // empty.
        topView.initCommonTop(user?.nickname ?: "")

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        subTitle = findViewById(R.id.subTitle)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        recyclerView = findViewById(R.id.recyclerView)
        // Retry always restarts from offset 0, giving a full reload with the loading state.
        stateFrameLayout?.resetOnRetryListener { load() }

        initRecycler()
    }

    private fun initRecycler() {
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter
            // Load-more passes the adapter's last send time as the offset. If that value were 0,
            // load would treat the request as a first-page load.
            mAdapter.setLoadMoreCallback { load(mAdapter.getLastSendTime()) }
        }
    }

    override fun initData() {
        load()
    }

    private fun load(offset: Long = 0L) {
        // Only a first-page load (offset 0) shows the loading state and the refresh spinner; later
        // pages leave the current content visible.
        if (offset == 0L) {
            // 1: 加载中
            stateFrameLayout?.setState(1)
        }

        if (giftListData == null) {
            giftListData = GiftListData(this)
        }

        swipeRefreshLayout?.isRefreshing = (offset == 0L)

        giftListData?.requestVoiceRoomGiftDetail(isSend, user?.userId ?: 0, offset, object : GiftListData.IRequestVoiceGiftsDetailListener {
            override fun onSuccess(data: VoiceRoomGiftDetailResponse) {
                swipeRefreshLayout?.isRefreshing = false
                // 3: 正常内容
                stateFrameLayout?.setState(3)
                subTitle?.text = CommonUtils.fromHtml(this@VoiceRoomGiftDetailActivity, R.string.voice_room_gift_detail_total, data.total.toString())
                // The second argument is true only for offset 0, which marks the first page to the
                // adapter.
                mAdapter.setData(data.records, offset == 0L)
                // Elvis binds tighter than ==, so this is (size ?: 0) == 50. A page of exactly 50
                // records passes true, and any other count, including a null list, passes false.
                mAdapter.setLoadMoreCompleted(data.records?.size ?: 0 == 50)
            }

            override fun onFail(errNo: Int, errMsg: String?) {
                swipeRefreshLayout?.isRefreshing = false
                mAdapter.setLoadMoreCompleted(true)
                // The error state is shown only when nothing has loaded yet; a failed later page
                // keeps the existing items.
                if (mAdapter.itemCount == 0) {
                    // 2: 加载失败
                    stateFrameLayout?.setState(2)
                }
            }
        })
    }

    override fun receiveParam() {
        val intent: Intent = intent
        user = intent.getParcelableExtraCompat("base_user_entity", BaseUserEntity::class.java)
        // Defaults to false when the extra is absent, matching open's default.
        isSend = intent.getBooleanExtra("isSend", false)
    }
}
