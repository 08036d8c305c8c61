package com.pelnoren.chunk.controller.activity.users.home.fr.accompany

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.adapter.users.me.accompany.UserHomeAccompanyAdapter
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.party.R

/**
 * The accompaniments a user uploaded, shown on the user's home page. Page 0 of
 * AccompanyAndGroupContainerFragment; the "userId" argument names the user.
 */
class UserHomeAccompanyFragment : BaseMVPFrameFragment2<UserHomeAccompanyContract.IPresenter, UserHomeAccompanyContract.IModel>(),
    UserHomeAccompanyContract.IView {

    companion object {
        @JvmStatic
        fun newInstance(userId: String): UserHomeAccompanyFragment {
            val fragment = UserHomeAccompanyFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var userHomeAccompanyFragment_nsfl_state: NestedStateFrameLayout? = null
    private var userHomeAccompanyFragment_rv_list: RecyclerView? = null

    private val mAdapter: UserHomeAccompanyAdapter by lazy {
        UserHomeAccompanyAdapter().apply {
            mListener = object : UserHomeAccompanyAdapter.IAccompanyBeatListener {
                override fun deleteAccompany(info: AccompanyInfo, position: Int) {
                    mPresenter.deleteAccompany(info, position)
                }

                override fun onCollectAccompany(accompanyInfo: AccompanyInfo, position: Int) {
                    mPresenter.onCollectAccompany(accompanyInfo, position)
                }

                override fun onRoomSong(accompany: AccompanyInfo) {
                    mPresenter.onRoomSong(accompany)
                }

                override fun onMoodRecord(accompanyInfo: AccompanyInfo) {
                    mPresenter.onMoodRecord(accompanyInfo)
                }

                override fun onOpenAccompanySingTypeSelectActivity(accompanyInfo: AccompanyInfo) {
                    mPresenter.onOpenAccompanySingTypeSelectActivity(accompanyInfo)
                }

                override fun toAccompanyDetail(songInfo: AccompanyInfo) {
                    mPresenter.toAccompanyDetail(songInfo)
                }
            }
            setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
                override fun onLoadMore() {
                    // The presenter pages from the adapter's item count.
                    mPresenter.requestAccompanyList()
                }
            })
        }
    }

    override fun providePresenter(): UserHomeAccompanyContract.IPresenter = UserHomeAccompanyPresenter()

    override fun provideModel(): UserHomeAccompanyContract.IModel = UserHomeAccompanyModel()

    override fun provideLayoutResId(): Int = R.layout.fragment_user_home_accompany

    override fun onInitViews(root: View) {
        userHomeAccompanyFragment_nsfl_state = root.findViewById(R.id.userHomeAccompanyFragment_nsfl_state)
        userHomeAccompanyFragment_rv_list = root.findViewById(R.id.userHomeAccompanyFragment_rv_list)
        userHomeAccompanyFragment_rv_list?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }
        userHomeAccompanyFragment_nsfl_state?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                userHomeAccompanyFragment_nsfl_state?.setState(1)
                mPresenter.requestAccompanyList()
            }
        }
        // On the user's own page the empty page leads to the upload guide.
        userHomeAccompanyFragment_nsfl_state?.emptyPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                if (BaseUserConfig.ins().userId == arguments?.getString("userId")) {
                    mPresenter.openAccompanyGuide()
                }
            }
        }
        userHomeAccompanyFragment_nsfl_state?.setState(1)
    }

    override fun notifyAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    override fun notifyItemChangedById(beatId: Int) {
        mAdapter.notifyItemChangedById(beatId)
    }

    override fun notifyCollectState(position: Int) {
        mAdapter.notifyCollectState(position)
    }

    override fun onReceivedShowRoomRestrictWarning() {
        val activity = activity ?: return
        if (!activity.isFinishing) {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.room_restrict_sing_error_hint,
                R.string.confirm, null).show()
        }
    }

    override fun onAccompanyListSuccess() {
        userHomeAccompanyFragment_nsfl_state?.setState(3)
        mAdapter.setLoadMoreCompleted(true)
    }

    override fun onAccompanyListFailed(errCode: Int, errMsg: String?) {
        userHomeAccompanyFragment_nsfl_state?.setState(2)
        mAdapter.setLoadMoreCompleted(false)
    }

    override fun onAccompanyEmpty() {
        userHomeAccompanyFragment_nsfl_state?.setState(4)
        mAdapter.setLoadMoreCompleted(false)
    }

    override fun onAccompanyNoMoreData() {
        mAdapter.setLoadMoreCompleted(false)
    }

    override fun deleteData(position: Int) {
        mAdapter.deleteData(position)
    }

    override fun onReceivedAdapterItemCount(): Int = mAdapter.itemCount

    override fun onReceivedSetDataOrAddData(isFirst: Boolean, list: List<AccompanyInfo>?) {
        if (isFirst) {
            mAdapter.setData(list)
        } else {
            mAdapter.addData(list)
        }
    }
}
