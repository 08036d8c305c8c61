/*
 * Shows one room's member list and reports taps on its rows to the presenter, which
 * `providePresenter` and `provideModel` supply to the MVP base class. The member list is loaded in
 * pages: the lazily built adapter asks for each further page using its own `lastJoinTime`, and the
 * retry button on the failure page asks for the first page again. The presenter answers through
 * the `IView` callbacks at the bottom, which drive the swipe layout's loading flag, the adapter's
 * contents and the state of the root frame. The adapter reads the presenter's type when it is
 * built, so the presenter must exist before `mAdapter` is first touched.
 */
package com.pelnoren.chunk.controller.activity.voicechat.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.guess.member.ChatRoomMemberAdapter
import com.pelnoren.chunk.model.guess.ChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.ChatRoomNumEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ChatRoomMemberActivity :
    BaseMVPFrameActivity<ChatRoomMemberContract.IPresenter, ChatRoomMemberContract.IModel>(),
    ChatRoomMemberContract.IView {

    override fun hasTryContentFrameLayout(): Boolean = true

    companion object {
        @JvmStatic
        fun openNoticeMember(
            context: Context?,
            roomId: String?,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            // A null context makes the call do nothing, with no error reported to the caller.
            if (context == null)
                return
            val intent = Intent(context, ChatRoomMemberActivity::class.java)
            intent.putExtra("roomId", roomId)
            // This entry point only ever sends type 0 together with the room id.
            intent.putExtra("type", 0)
            // Starting an activity from a context that is not an activity requires
            // `FLAG_ACTIVITY_NEW_TASK` on Android, so non-activity contexts such as the
            // application context get the flag.
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // With a launcher the caller can receive a result back; without one the screen is
            // started and nothing is returned.
            if (mStartActivityLauncher != null) {
                mStartActivityLauncher.launch(intent)
            } else {
                context.startActivity(intent)
            }
        }
    }

    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var mTvChatRoomMemberView: TopView? = null

    private var mSflChatRoomMemberRootView: NestedStateFrameLayout? = null

    private var mPRvChatRoomMemberView: RecyclerView? = null

    /**
     * The adapter is built on first access, whether that is `initData` or an earlier presenter
     * callback such as a failure. It captures `mPresenter.getType()` at that moment, so the type
     * cannot change for it afterwards.
     */
    private val mAdapter: ChatRoomMemberAdapter by lazy {
        val adapter: ChatRoomMemberAdapter =
            ChatRoomMemberAdapter(this, mPresenter.getType());
        adapter.mOnItemClickListener = (object : ChatRoomMemberAdapter.OnItemClickListener {
            override fun onHeadClick(user: BaseUserEntity) {
                mPresenter.showUserPanel(user);
            }

            override fun onAttentionClick(user: BaseUserEntity) {
                mPresenter.attention(user);
            }

            override fun onNoticeClick(user: BaseUserEntity) {
                mPresenter.noticeUser(user);
            }

            override fun provideSeatNoDisplayText(seatNo: Int): String? {
                return mPresenter.provideSeatNoDisplayText(seatNo);
            }
        });
        // Load-more passes the adapter's `lastJoinTime` to the presenter, and the model sends that
        // value as the paging cursor. A value of 0 would fetch the first page again instead of the
        // next one.
        adapter.setLoadMoreCallback(SwipeRefreshSmartMoreLayout.LoadMoreCallback {
            mPresenter.request(adapter.lastJoinTime);
        })
        adapter
    }

    /**
     * `setContentView` must run before the `findViewById` calls below, or they all return null and
     * every later `?.` use silently does nothing.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_chat_room_member)
        swipeRefreshSmartMoreLayout =
            findViewById<SwipeRefreshSmartMoreLayout>(R.id.swipeRefreshSmartMoreLayout)
        mTvChatRoomMemberView = findViewById<TopView>(R.id.mTvChatRoomMemberView)
        mSflChatRoomMemberRootView =
            findViewById<NestedStateFrameLayout>(R.id.mSflChatRoomMemberRootView)
        mPRvChatRoomMemberView = findViewById<RecyclerView>(R.id.mPRvChatRoomMemberView)

        mTvChatRoomMemberView?.let { topView ->
            topView.setAppTitle(
                if (mPresenter.getType() == 0) {
                    R.string.chat_room_member_list
                } else {
                    R.string.chat_room_member_select_user
                }
            )
            topView.setLeftImageVisibility(View.VISIBLE)
            topView.setLeftImgOnClickListener()
        }
    }

    override fun initData() {
        // Retry asks for the first page (`lastJoinTime` 0) with the loading display turned on,
        // unlike load-more, which uses the default false.
        mSflChatRoomMemberRootView?.setFailedPageClickedListener(object :
            NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.request(0, true)
            }
        })

        mPRvChatRoomMemberView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context);
            recyclerView.adapter = mAdapter;
        }
    }

    override fun providePresenter(): ChatRoomMemberPresenter = ChatRoomMemberPresenter()

    override fun provideModel(): ChatRoomMemberModel = ChatRoomMemberModel()

    override fun onChatRoomMemberSuccess() {
        swipeRefreshSmartMoreLayout?.loadFinish()
        mSflChatRoomMemberRootView?.setState(
            3
        )
    }

    override fun onChatRoomMemberLoading() {
        swipeRefreshSmartMoreLayout?.isRefreshing = true
        mSflChatRoomMemberRootView?.setState(
            1
        )
    }

    /**
     * If rows are already shown, a failed page keeps them and leaves load-more able to try again
     * (the flag is true). With no rows, load-more is closed and the root frame switches to state
     * 2.
     */
    override fun onChatRoomMemberFailure(errno: Int, msg: String?) {
        swipeRefreshSmartMoreLayout?.loadFinish()
        mAdapter.setLoadMoreCompleted(mAdapter.itemCount > 0)
        if (mAdapter.itemCount > 0)
            return
        mSflChatRoomMemberRootView?.setState(
            2
        )
    }

    /**
     * An empty answer only changes the frame state when nothing is listed, so an empty later page
     * does not hide rows that were loaded earlier.
     */
    override fun onChatRoomMemberEmpty() {
        if (mAdapter.itemCount > 0)
            return
        mSflChatRoomMemberRootView?.setState(
            4
        )
    }

    override fun onChatRoomMemberNoMoreData(hasMore: Boolean) {
        mAdapter.setLoadMoreCompleted(hasMore)
    }

    /**
     * `setData` replaces the list, while `onChatRoomMemberAddData` appends to it. The count entity
     * is not used by either.
     */
    override fun onChatRoomMemberSetData(list: List<ChatRoomMemberEntity>?, entity: ChatRoomNumEntity) {
        mAdapter.setData(list)
    }

    override fun onChatRoomMemberAddData(
        list: List<ChatRoomMemberEntity>?,
        entity: ChatRoomNumEntity
    ) {
        mAdapter.addData(list)
    }

    override fun onChatRoomMemberAttention(userId: String?, relationShip: Int) {
        // Only the user id reaches the adapter; the `relationShip` value is ignored here.
        mAdapter.attentionUser(userId)
    }

    /**
     * Hands the presenter the adapter's `datas` list, so the presenter sees exactly what is
     * currently shown.
     */
    override fun onChatRoomMemberDatas(): List<ChatRoomMemberEntity> {
        return mAdapter.datas
    }

    override fun onReceivedRoomPlayModeChanged(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?) {
        mAdapter.setRoomPlayMode(playMode);
    }
}
