/*
 * Shows a family's management log as a paged list in a RecyclerView wrapped by a
 * NestedStateFrameLayout. The presenter drives the screen by calling the IView methods: loading,
 * empty, success, failure and data. The adapter's load-more hook asks the presenter for the next
 * page, using the offset of the last loaded item. The column header views stay hidden until the
 * first data arrives. Two specific error codes are passed to the hosting activity through
 * ILogActivityCallback instead of being shown as a failure page.
 */
package com.pelnoren.chunk.controller.activity.family.manage

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.adapter.family.manage.FamilyManageLogAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.family.manage.ManageLogEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

class FamilyManageLogFragment : BaseMVPFrameFragment2<FamilyManageLogContract.IPresenter, FamilyManageLogContract.IModel>(), FamilyManageLogContract.IView {
    /**
     * Implemented by the host activity and invoked only from onReceivedFamilyManageLogFailed, for
     * the two no-authority error codes.
     */
    interface ILogActivityCallback {
        fun onNoAuthorityOfManagement(errMsg: String?)
    }

    /**
     * Set in onAttach only when the host is a FamilyManageLogActivity; with any other host it
     * stays null and no-authority errors are not forwarded.
     */
    private var logActivityCallback: ILogActivityCallback? = null
    private var nsfStateFrameLayout: NestedStateFrameLayout? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Column headers, hidden in onInitViews and made visible by every
     * onReceivedFamilyManageLogData call, including one carrying an empty list.
     */
    private var tvTypeOperator: View? = null
    private var tvTypeType: View? = null
    private var tvTypeDetail: View? = null

    private val mAdapter: FamilyManageLogAdapter

    override fun providePresenter(): FamilyManageLogContract.IPresenter {
        return FamilyManageLogPresenter()
    }

    override fun provideModel(): FamilyManageLogContract.IModel {
        return FamilyManageLogModel()
    }

    /**
     * The adapter is built during construction, so it already exists when onInitViews attaches it
     * and when presenter callbacks reach setData or addData.
     */
    init {
        mAdapter = FamilyManageLogAdapter()
        mAdapter.setRoomManagementLogAdapterCallback(object : FamilyManageLogAdapter.IRoomManagementLogAdapterCallback {
            override fun onAvatarClick(user: BaseUserEntity?) {
                // The activity is read at click time, so a click after detach or while finishing
                // is ignored rather than opening the panel.
                val fragmentActivity: FragmentActivity? = activity
                if (fragmentActivity != null && !fragmentActivity.isFinishing() && user != null) {
                    UserPanelDialog.show(fragmentActivity, "from_family_manage_log", user.getUserId(), user, false, FollowConfig.FollowSource.FAMILY_FOLLOW, null)
                }
            }
        })
        // The model treats offset 0 as the first page, so a nonzero last-item offset makes the
        // next page get appended instead of replacing the list.
        mAdapter.setLoadMoreCallback { mPresenter.loadMore(mAdapter.getLastItemOffset()) }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_family_manage_log_layout
    }

    override fun onInitViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        nsfStateFrameLayout = view.findViewById(R.id.nsfStateFrameLayout)
        if (recyclerView != null) {
            recyclerView?.setAdapter(mAdapter)
        }
        if (nsfStateFrameLayout != null) {
            // Tapping the failed page reruns retry, which reloads from offset 0 and replaces the
            // list.
            nsfStateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    mPresenter.retry()
                }
            })
        }
        tvTypeOperator = view.findViewById(R.id.tvTypeOperator)
        tvTypeType = view.findViewById(R.id.tvTypeType)
        tvTypeDetail = view.findViewById(R.id.tvTypeDetail)

        if (tvTypeOperator != null) tvTypeOperator?.setVisibility(View.GONE)
        if (tvTypeType != null) tvTypeType?.setVisibility(View.GONE)
        if (tvTypeDetail != null) tvTypeDetail?.setVisibility(View.GONE)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FamilyManageLogActivity) {
            setAuthorityCallback(context)
        }
    }

    private fun setAuthorityCallback(callback: ILogActivityCallback?) {
        logActivityCallback = callback
    }

    override fun onReceivedFamilyManageLogLoading() {
        if (nsfStateFrameLayout != null) {
            nsfStateFrameLayout?.setState(1)
        }
    }

    override fun onReceivedFamilyManageLogEmpty() {
        // With nothing loaded there is nothing further to page through, so load-more is marked
        // completed with false.
        mAdapter.setLoadMoreCompleted(false)
        if (nsfStateFrameLayout != null) {
            nsfStateFrameLayout?.setState(4)
        }
    }

    override fun onReceivedFamilyManageLogSuccess() {
        if (nsfStateFrameLayout != null) {
            nsfStateFrameLayout?.setState(3)
        }
    }

    override fun onReceivedFamilyManageLogFailed(errno: Int, errMsg: String?) {
        // these error codes mean the user has no management authority
        if (460017 == errno || 460020 == errno) {
            if (nsfStateFrameLayout != null) {
                nsfStateFrameLayout?.setState(3)
            }
            // Uses the same state value as a successful load, then hands the message to the host
            // instead of showing the retry page.
            mAdapter.setLoadMoreCompleted(false)
            if (logActivityCallback != null) {
                logActivityCallback?.onNoAuthorityOfManagement(errMsg)
            }
        } else {
            // Rows already on screen are kept. For example, a failure while loading page two with
            // 20 rows shown only calls setLoadMoreCompleted(true). The state layout changes only
            // when the list is empty.
            val dataCount: Int = mAdapter.getItemCount()
            if (dataCount <= 0) {
                if (nsfStateFrameLayout != null) {
                    nsfStateFrameLayout?.setState(2)
                }
                mAdapter.setLoadMoreCompleted(false)
            } else {
                mAdapter.setLoadMoreCompleted(true)
            }
        }
    }

    override fun onReceivedFamilyManageLogData(isFirst: Boolean, list: List<ManageLogEntity>?) {
        if (tvTypeOperator != null) tvTypeOperator?.setVisibility(View.VISIBLE)
        if (tvTypeType != null) tvTypeType?.setVisibility(View.VISIBLE)
        if (tvTypeDetail != null) tvTypeDetail?.setVisibility(View.VISIBLE)

        // A later page that comes back empty still reaches here, because the presenter reports
        // emptiness only for the first page. addData then appends nothing, and load-more is closed
        // with false.
        val empty: Boolean = CollectionUtils.isEmpty(list)
        if (isFirst) {
            mAdapter.setData(list)
        } else {
            mAdapter.addData(list)
        }
        if (empty) {
            mAdapter.setLoadMoreCompleted(false)
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(familyId: String?, target: String = "family"): FamilyManageLogFragment {
            val fragment: FamilyManageLogFragment = FamilyManageLogFragment()
            val bundle: Bundle = Bundle()
            bundle.putString("family_id", familyId)
            bundle.putString("family_target", target)
            fragment.setArguments(bundle)

            return fragment
        }
    }
}
