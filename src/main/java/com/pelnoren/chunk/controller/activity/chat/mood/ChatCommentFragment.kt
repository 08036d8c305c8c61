package com.pelnoren.chunk.controller.activity.chat.mood

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.chat.mood.contract.CommentContract
import com.pelnoren.chunk.controller.activity.chat.mood.model.CommentModel
import com.pelnoren.chunk.controller.activity.chat.mood.presenter.CommentPresenter
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.controller.adapter.chat.ChatCommentAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.chat.mood.FeedCommentInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

/**
 * Tab fragment of ChatCommentActivity listing comments on the user's moods; it loads like
 * ChatLikeFragment, once, when it is the current tab or later through loadData.
 */
class ChatCommentFragment : BaseMVPFrameFragment2<CommentContract.IPresenter, CommentContract.IModel>(), CommentContract.IView {
    private var callback: ChatStateFragmentCallback? = null
    private var mListView: RecyclerView? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var initLoadData = true

    private val mChatCommentAdapter: ChatCommentAdapter by lazy {
        ChatCommentAdapter().apply {
            setOnCommentItemClickListener(object : ChatCommentAdapter.OnCommentItemClickListener {
                override fun onCommentItemClick(info: FeedCommentInfo) {
                    val activity = activity ?: return
                    MoodDetailV2Activity.startMoodDetailV2Activity(activity, info.feedId, MoodDetailV2Type.FROM_COMMENT, info.commentId)
                }

                override fun onCommentItemAvatarClick(user: BaseUserEntity) {
                    val activity = activity ?: return
                    UserPanelDialog.show(activity, "chat_comment", user.userId, user, false, FollowConfig.FollowSource.MOOD_FOLLOW, null)
                }
            })
        }
    }

    override fun providePresenter(): CommentPresenter = CommentPresenter()

    override fun provideModel(): CommentModel = CommentModel()

    override fun provideLayoutResId(): Int = R.layout.chat_like_layout

    override fun onInitViews(view: View) {
        mListView = view.findViewById(R.id.list_view)
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        stateFrameLayout?.setState(1)
        mListView?.adapter = mChatCommentAdapter
        mChatCommentAdapter.setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
            override fun onLoadMore() {
                mPresenter.onRefresh(mChatCommentAdapter.getLastInfoId())
            }
        })
        if (callback?.currentItem(this) == true && initLoadData) {
            initLoadData = false
            mPresenter.onRefresh(0)
        }
    }

    override fun onCommentSuccessful(messages: List<FeedCommentInfo>?, page: Int) {
        showLoading(false)
        if (page == 0) {
            mChatCommentAdapter.setDataSource(messages)
            stateFrameLayout?.setState(if (messages.isNullOrEmpty()) 4 else 3)
        } else {
            mChatCommentAdapter.addDataSource(messages)
        }
        mChatCommentAdapter.setLoadMoreCompleted((messages?.size ?: 0) > 0)
    }

    override fun showLoading(isLoading: Boolean) {
        val activity = activity ?: return
        if (activity.isFinishing) return
        if (activity is ChatCommentActivity) {
            activity.showLoading(isLoading, "ChatCommentFragment")
        }
    }

    fun setCallback(callback: ChatStateFragmentCallback?) {
        this.callback = callback
    }

    fun loadData() {
        if (mPresenter != null && mChatCommentAdapter.itemCount == 0 && initLoadData) {
            mPresenter.onRefresh(0)
            initLoadData = false
        }
    }
}
