package com.pelnoren.chunk.controller.activity.users.home.fr.invite

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.share.batchinvite.ShareBatchInviteActivity
import com.pelnoren.chunk.controller.adapter.mood.chorus.ChorusPopularAdapter
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * The choruses a user sang, shown on the user's home page; the "userId" argument names the user.
 * A row's chorus button joins the chorus on another user's page and invites friends to it on the
 * user's own page. Later pages page on from the last loaded chorus's time.
 */
class UserHomeChorusInviteFragment : BaseMVPFrameFragment2<UserHomeChorusInviteContract.IPresenter, UserHomeChorusInviteContract.IModel>(),
    UserHomeChorusInviteContract.IView {

    companion object {
        @JvmStatic
        fun newInstance(userId: String): UserHomeChorusInviteFragment {
            val fragment = UserHomeChorusInviteFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var userHomeChorusInviteFragment_nsfl_state: NestedStateFrameLayout? = null
    private var userHomeChorusInviteFragment_rv_list: RecyclerView? = null
    private var mLastTime = 0L

    /** The mood detail opened from a row; back from it the list is loaded again. */
    private val mDetailLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            mPresenter.requestChorusList(0)
        }

    /** The friends chosen to invite, sent the chorus by the presenter. */
    private val mInviteLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableArrayListExtra<BaseUserEntity>("key_1")?.let { mPresenter.sendInviteMsg(it) }
            }
        }

    private val mAdapter: ChorusPopularAdapter by lazy {
        ChorusPopularAdapter().apply {
            setOnItemClickListener(object : ChorusPopularAdapter.OnItemClickListener {
                override fun onItemClick(moodInfo: BaseMoodInfo) {
                    mPresenter.onMoodClick(moodInfo)
                }

                override fun onChorusClick(moodInfo: BaseMoodInfo) {
                    mPresenter.sendInvite(moodInfo)
                }

                override fun onPlayMood(moodInfo: BaseMoodInfo, currentPlayId: String?) {
                    mPresenter.onMoodClick(moodInfo)
                }
            })
            setLoadMoreCallback {
                mPresenter.requestChorusList(mLastTime)
            }
        }
    }

    override fun providePresenter(): UserHomeChorusInviteContract.IPresenter = UserHomeChorusInvitePresenter()

    override fun provideModel(): UserHomeChorusInviteContract.IModel = UserHomeChorusInviteModel()

    override fun provideLayoutResId(): Int = R.layout.fragment_user_home_chorus_invite

    override fun onInitViews(root: View) {
        userHomeChorusInviteFragment_nsfl_state = root.findViewById(R.id.userHomeChorusInviteFragment_nsfl_state)
        userHomeChorusInviteFragment_rv_list = root.findViewById(R.id.userHomeChorusInviteFragment_rv_list)
        userHomeChorusInviteFragment_rv_list?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }
        userHomeChorusInviteFragment_nsfl_state?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                userHomeChorusInviteFragment_nsfl_state?.setState(1)
                mPresenter.requestChorusList(0)
            }
        }
        userHomeChorusInviteFragment_nsfl_state?.setState(1)
    }

    override fun onChorusListDataSuccess(moodList: MutableList<BaseMoodInfo>, offset: Long, isSelf: Boolean) {
        if (offset <= 0L) {
            mAdapter.setData(moodList)
            userHomeChorusInviteFragment_nsfl_state?.setState(if (mAdapter.itemCount == 0) 4 else 3)
        } else {
            mAdapter.addData(moodList)
        }
        moodList.lastOrNull()?.let { mLastTime = it.createTime }
        // An empty page means there is nothing older to load.
        mAdapter.setLoadMoreCompleted(moodList.isNotEmpty())
    }

    override fun onChorusListDataFailed(errCode: Int, errMsg: String?, offset: Long) {
        if (offset <= 0L && mAdapter.itemCount == 0) {
            userHomeChorusInviteFragment_nsfl_state?.setState(2)
        }
        mAdapter.setLoadMoreCompleted(false)
    }

    override fun onInviteClick(moodInfo: BaseMoodInfo) {
        val host = activity ?: return
        ShareBatchInviteActivity.open(host, null, mInviteLauncher)
    }

    override fun getStartActivityLauncher(): ActivityResultLauncher<Intent>? = mDetailLauncher
}
