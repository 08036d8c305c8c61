/*
 * Shows the current user's received likes as a paged list inside a chat page and lets them open
 * the liked mood or the liker's profile panel. The presenter loads pages by id: 0 fetches the
 * first page and the adapter's last info id fetches the next. Each result comes back through
 * onLikeSuccessful, which replaces the list for id 0 and appends otherwise. The initLoadData flag
 * lets the first load run only once, whether onInitViews or an outside call to loadData starts it.
 */
package com.pelnoren.chunk.controller.activity.chat.mood

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.chat.mood.contract.LikeContract
import com.pelnoren.chunk.controller.activity.chat.mood.model.LikeModel
import com.pelnoren.chunk.controller.activity.chat.mood.presenter.LikePresenter
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.controller.adapter.chat.ChatLikeAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.chat.mood.FeedLikeInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class ChatLikeFragment : BaseMVPFrameFragment2<LikeContract.IPresenter, LikeContract.IModel>(), LikeContract.IView {
    private var callback: ChatStateFragmentCallback? = null
    private var mPullToRefreshListView: RecyclerView? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var initLoadData = true

    /**
     * Built lazily with its click listeners attached. Each listener looks up the host activity at
     * click time and does nothing once the fragment is detached.
     */
    private val mChatLikeAdapter: ChatLikeAdapter by lazy {
        ChatLikeAdapter().apply {
            setOnLikeItemClickListener(object : ChatLikeAdapter.OnLikeItemClickListener {
                override fun onLikeItemClick(info: FeedLikeInfo) {
                    val activity = activity ?: return
                    MoodDetailV2Activity.startMoodDetailV2Activity(activity, info.feedId, MoodDetailV2Type.FROM_LIKE, info.commentId)
                }

                override fun onLikeItemAvatarClick(user: BaseUserEntity) {
                    val activity = activity ?: return
                    UserPanelDialog.show(activity, "chat_like", user.userId, user, false, FollowConfig.FollowSource.MOOD_FOLLOW, null)
                }
            })
        }
    }

    override fun providePresenter(): LikePresenter = LikePresenter()

    override fun provideModel(): LikeModel = LikeModel()

    override fun provideLayoutResId(): Int = R.layout.chat_like_layout

    override fun onInitViews(view: View) {
        mPullToRefreshListView = view.findViewById(R.id.list_view)
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        stateFrameLayout?.state = 1
        mPullToRefreshListView?.adapter = mChatLikeAdapter
        // Load-more sends the last item's id as the cursor. Any nonzero id then takes the append
        // branch of onLikeSuccessful.
        mChatLikeAdapter.setLoadMoreCallback {
            mPresenter.onRefresh(mChatLikeAdapter.getLastInfoId())
        }
        // Loads only when the host callback reports this fragment as the current page. Otherwise
        // loadData starts the load later. Clearing the flag keeps the two paths from both firing.
        if (callback?.currentItem(this) == true && initLoadData) {
            initLoadData = false
            mPresenter.onRefresh(0)
        }
    }

    override fun onLikeSuccessful(feedCommentInfo: List<FeedLikeInfo>?, id: Int) {
        showLoading(false)
        // Id 0 matches the first-page request, so the list is replaced and the frame state is
        // chosen. A null or empty page gives state 4, and one or more items gives 3.
        if (id == 0) {
            mChatLikeAdapter.setDataSource(feedCommentInfo)
            if (feedCommentInfo.isNullOrEmpty()) {
                stateFrameLayout?.state = 4
            } else {
                stateFrameLayout?.state = 3
            }
        } else {
            mChatLikeAdapter.addDataSource(feedCommentInfo)
        }
       // Passes true only when this page held at least one item. A null page counts as 0 and
       // passes false.
       mChatLikeAdapter.setLoadMoreCompleted((feedCommentInfo?.size ?: 0) > 0)
    }

    /**
     * The loading indicator belongs to the host and is driven only when the host is a
     * ChatCommentActivity that is not finishing. The fragment name is passed as the caller tag.
     */
    override fun showLoading(isShow: Boolean) {
        val activity = activity ?: return
        if (activity.isFinishing) return
        if (activity is ChatCommentActivity) {
            activity.showLoading(isShow, "ChatLikeFragment")
        }
    }

    fun setCallback(callback: ChatStateFragmentCallback?) {
        this.callback = callback
    }

    /**
     * Outside trigger for the first load. It is skipped if the adapter already has items or the
     * initial load has already run.
     */
    fun loadData() {
        if (mPresenter != null && mChatLikeAdapter.itemCount == 0 && initLoadData) {
            mPresenter.onRefresh(0)
            initLoadData = false
        }
    }
}
