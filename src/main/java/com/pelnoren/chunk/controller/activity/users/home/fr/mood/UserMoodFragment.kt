package com.pelnoren.chunk.controller.activity.users.home.fr.mood

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.controller.adapter.users.info.UserMoodListAdapter
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

/**
 * The moods a user published, shown on the user's home page; the "userId" argument names the
 * user. Page 0 is requested by the presenter, later pages page on from the last loaded mood's time.
 */
class UserMoodFragment : BaseMVPFrameFragment2<UserMoodContract.IPresenter, UserMoodContract.IModel>(),
    UserMoodContract.IView {

    companion object {
        @JvmStatic
        fun newInstance(userId: String): UserMoodFragment {
            val fragment = UserMoodFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var userMoodFragment_nsfl_state: NestedStateFrameLayout? = null
    private var userMoodFragment_rv_list: RecyclerView? = null

    private val mAdapter: UserMoodListAdapter by lazy {
        UserMoodListAdapter().apply {
            setUserMoodHandListener(object : UserMoodListAdapter.IUserMoodHandleListener {
                override fun onItemClick(position: Int) {
                    // -1 comes back for a cell with no mood.
                    val moodInfo = getUserMoodList().getOrNull(position) ?: return
                    val host = this@UserMoodFragment.activity ?: return
                    if (!host.isFinishing) {
                        MoodDetailV2Activity.startMoodDetailV2Activity(host, moodInfo, MoodDetailV2Type.FROM_USER_DETAIL)
                    }
                }
            })
            setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
                override fun onLoadMore() {
                    // Pages on from the create time of the oldest mood loaded.
                    mPresenter.requestMoodMoreData(getLastTime())
                }
            })
        }
    }

    override fun providePresenter(): UserMoodContract.IPresenter = UserMoodPresenter()

    override fun provideModel(): UserMoodContract.IModel = UserMoodModel()

    override fun provideLayoutResId(): Int = R.layout.fragment_user_mood

    override fun onInitViews(root: View) {
        userMoodFragment_nsfl_state = root.findViewById(R.id.userMoodFragment_nsfl_state)
        userMoodFragment_rv_list = root.findViewById(R.id.userMoodFragment_rv_list)
        userMoodFragment_rv_list?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }
        userMoodFragment_nsfl_state?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                userMoodFragment_nsfl_state?.setState(1)
                mPresenter.requestUserMoodData()
            }
        }
        userMoodFragment_nsfl_state?.setState(1)
    }

    override fun onRequestMoodSuccess(lastTime: Long, list: List<BaseMoodInfo>) {
        if (lastTime <= 0L) {
            // First page: an empty list leaves the adapter as it was, so the empty page is shown
            // only when nothing was loaded before either.
            mAdapter.setData(true, list)
            userMoodFragment_nsfl_state?.setState(if (mAdapter.getUserMoodList().isEmpty()) 4 else 3)
        } else {
            mAdapter.addData(list)
        }
        // An empty page means there is nothing older to load.
        mAdapter.setLoadMoreCompleted(list.isNotEmpty())
    }

    override fun onRequestMoodFail(lastTime: Long, errno: Int, errMsg: String?) {
        if (lastTime <= 0L) {
            if (mAdapter.getUserMoodList().isEmpty()) {
                userMoodFragment_nsfl_state?.setState(2)
            }
            mAdapter.setLoadMoreCompleted(false)
        } else {
            // A failed later page keeps load-more as it was, so scrolling asks again.
            mAdapter.setLoadMoreCompleted()
        }
    }

    override fun refreshMoodData(list: List<BaseMoodInfo>) {
        mAdapter.setData(true, list)
        userMoodFragment_nsfl_state?.setState(if (mAdapter.getUserMoodList().isEmpty()) 4 else 3)
    }
}
