/*
 * Shows a user's accompaniment groups in a RecyclerView wrapped in a state frame layout, acting as
 * the view side of an MVP contract. The presenter requests data and calls back the onReceived
 * methods, which switch the page state, fill or patch the adapter, and toggle the song-count
 * header and the create button. The adapter is built lazily, and its load-more callback asks the
 * presenter for the next page. View references are looked up in onInitViews and stay nullable, so
 * most callbacks check them before use. isNeedRequestData decides whether to reload, consuming
 * one-shot flags held in AccompanyCollectManager.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.group

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.adapter.users.info.AccompanyGroupAdapter
import com.pelnoren.chunk.controller.dialog.user.ChangeAccompanyGroupDialogFragment
import com.pelnoren.chunk.controller.fragment.accompany.sub.IAccompanyRefreshListener
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.room.MicQueueUserEntity
import com.pelnoren.chunk.model.user.UserAccompanyGroupEntity
import com.pelnoren.party.R

class AccompanyGroupFragment : BaseMVPFrameFragment2<AccompanyGroupContract.IPresenter, AccompanyGroupContract.IModel>(), AccompanyGroupContract.IView {

    override var playlistNum: Int = 0
    /**
     * Pixel value of 15dp, used as the horizontal margin in onReceivedChangeRefreshViewUi and
     * passed to ViewHelper.setViewOutline for list items.
     */
    private val dp15 = DipPxConversion.dip2px(15f)

    /**
     * True only until the first isNeedRequestData call, which consumes it so the first load always
     * happens.
     */
    private var isNeedRequestData = true

    private var accompanyRefreshListener: IAccompanyRefreshListener? = null
    /**
     * Returns this so the call can be chained onto newInstance.
     */
    fun setAccompanyRefreshListener(listener: IAccompanyRefreshListener?): AccompanyGroupFragment {
        accompanyRefreshListener = listener
        return this
    }

    override fun isNeedRequestData(accompanyGroupEnum: AccompanyGroupEnum, accompanyOperateEnum: AccompanyOperateEnum): Boolean {
        // The first request always loads; afterwards only when the collect manager flags a change
        return if (isNeedRequestData) {
            isNeedRequestData = false
            true
        } else if (accompanyOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
            if (accompanyGroupEnum == AccompanyGroupEnum.COLLECT_ACCOMPANY) {
                // Reading and then clearing the flag means each flagged change causes a single
                // reload; later calls return false until the manager sets the flag again.
                val isCollectNum = AccompanyCollectManager.ins().isNeedRequestCollectGroupData
                if (isCollectNum) {
                    AccompanyCollectManager.ins().setNeedRequestCollectGroupData(false)
                }
                isCollectNum
            } else if (accompanyGroupEnum == AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY) {
                val isCollectNum = AccompanyCollectManager.ins().isNeedRequestCollectGroupOtherData
                if (isCollectNum) {
                    AccompanyCollectManager.ins().setNeedRequestCollectGroupOtherData(false)
                }
                isCollectNum
            } else if (accompanyGroupEnum == AccompanyGroupEnum.UPLOADED_ACCOMPANY) {
                // Reads and clears the same flag as COLLECT_ACCOMPANY, so whichever of the two
                // group types asks first consumes the change.
                val isCollectNum = AccompanyCollectManager.ins().isNeedRequestCollectGroupData
                if (isCollectNum) {
                    AccompanyCollectManager.ins().setNeedRequestCollectGroupData(false)
                }
                isCollectNum
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * Loading is shown only while the adapter is empty, e.g. 0 items gives true, so reloading a
     * filled list does not cover its rows.
     */
    override fun isShowLoading(): Boolean {
        return mAdapter.itemCount < 1
    }

    override fun hasData(): Boolean {
        return mAdapter.itemCount > 0
    }

    override fun onReceivedRvScrollTop() {
        if (mPRvAccompanyGroupView != null)
            mPRvAccompanyGroupView?.scrollToPosition(0)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(userId: String, age: AccompanyGroupEnum, operateEnum: AccompanyOperateEnum, replaceSong: MicQueueUserEntity?, isShareAccompany:Boolean, fromUserHome:Boolean, needMsgToAct:Boolean=true): AccompanyGroupFragment {
            val fragment = AccompanyGroupFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            bundle.putSerializable("accompany_group_type", age)
            // The operate enum is stored by ordinal, so reordering its constants changes how saved
            // arguments map back to operations.
            bundle.putInt("accompany_operate", operateEnum.ordinal)
            bundle.putBoolean("is_share_accompany", isShareAccompany)
            // replaceSong may be null, and putParcelable stores the null as it is.
            bundle.putParcelable("song_bean", replaceSong)
            bundle.putBoolean("form_user_home", fromUserHome)
            bundle.putBoolean("key_1", needMsgToAct)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun providePresenter(): AccompanyGroupPresenter? {
        return AccompanyGroupPresenter()
    }

    override fun provideModel(): AccompanyGroupModel? {
        return AccompanyGroupModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_accompany_group
    }

    override fun onInitViews(view: View) {
        mSflAccompanyGroupRootView = view.findViewById(R.id.mSflAccompanyGroupRootView)
        mPRvAccompanyGroupView = view.findViewById(R.id.mPRvAccompanyGroupView)
        mClAccompanyGroupSongsRoot = view.findViewById(R.id.mClAccompanyGroupSongsRoot)
        mTvAccompanyGroupSongs = view.findViewById(R.id.mTvAccompanyGroupSongs)
        mTvAccompanyGroupCreate = view.findViewById(R.id.mTvAccompanyGroupCreate)

        // A click on the empty page opens the create-group dialog, and a click on the failure page
        // retries the request.
        if (mSflAccompanyGroupRootView != null) {
            mSflAccompanyGroupRootView?.setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    mPresenter?.showCreateAccompanyGroupDialog()
                }
            })
            mSflAccompanyGroupRootView?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    mPresenter?.requestAccompanyGroup()
                }
            })
        }

        if (mPRvAccompanyGroupView != null) {
            mPRvAccompanyGroupView?.layoutManager = LinearLayoutManager(mPRvAccompanyGroupView?.context)
            mPRvAccompanyGroupView?.adapter = mAdapter
            // The decoration runs on every layout, and rows get recycled into other positions, so
            // it both sets and clears outlines rather than only setting them.
            mPRvAccompanyGroupView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // A single row gets the outline on its own and no bottom offset.
                    if (parent.adapter!!.itemCount == 1) {
                        ViewHelper.setViewOutline(view, dp15, 4)
                    } else {
                        val childAdapterPosition = parent.getChildAdapterPosition(view)
                        // The last of several rows gets the outline plus bottomSpacing below it:
                        // 75dp by default, or 0 after a load that is not from the user home.
                        if (childAdapterPosition == parent.adapter!!.itemCount - 1) {
                            ViewHelper.setViewOutline(view, dp15, 4)
                            outRect.bottom = bottomSpacing
                        } else if (childAdapterPosition == 0) {
                            // The first row keeps its default offset, but any outline left from an
                            // earlier position is removed.
                            view.outlineProvider = null
                            view.clipToOutline = false
                        } else {
                            outRect.bottom = 0
                            view.outlineProvider = null
                            view.clipToOutline = false
                        }
                    }
                }
            })
        }

        // The !! throws if the layout lacks the create button.
        mTvAccompanyGroupCreate!!.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                mPresenter.showCreateAccompanyGroupDialog()
            }
        })
    }

    /**
     * Assigned in onInitViews; they stay null before it runs.
     */
    private var mSflAccompanyGroupRootView: NestedStateFrameLayout? = null
    private var mPRvAccompanyGroupView: RecyclerView? = null
    private var mClAccompanyGroupSongsRoot: ConstraintLayout? = null
    private var mTvAccompanyGroupSongs: BaseTextView? = null
    private var mTvAccompanyGroupCreate: BaseTextView? = null

    override fun onReceivedShowEmpty(isShareAccompany: Boolean, groupType: String) {
        if (mSflAccompanyGroupRootView != null) {
            mSflAccompanyGroupRootView?.setEmptyRes(R.layout.mood_accompany_group_empty)
            // Sets the same state value that onReceivedShowOtherUserEmpty uses, after swapping in
            // this empty layout.
            mSflAccompanyGroupRootView?.state = 4

            // In share mode, or for another user's collected groups, the empty page hides its
            // create button. Collected groups get the collect hint, and share mode otherwise gets
            // the nothing-in-here text.
            if (isShareAccompany || TextUtils.equals(groupType, AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY.type)) {
                val mTvAccompanyGroupEmpty = mSflAccompanyGroupRootView?.findViewById<BaseTextView>(R.id.mTvAccompanyGroupCreateEmpty)
                mTvAccompanyGroupEmpty?.visibility = View.GONE
                val mTvAccompanyGroupHint = mSflAccompanyGroupRootView?.findViewById<BaseTextView>(R.id.mTvAccompanyGroupEmpty)
                mTvAccompanyGroupHint?.text = if (TextUtils.equals(groupType, AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY.type)) mTvAccompanyGroupHint?.context?.getString(R.string.accompany_group_collect_empty_hint) else mTvAccompanyGroupHint?.context?.getString(R.string.accompany_group_nothing_in_here)
            }
        }
        if (mPRvAccompanyGroupView != null) {
            // Clears the data and the child views so stale rows do not stay behind the empty page.
            mAdapter.clearAllData()
            mPRvAccompanyGroupView?.removeAllViews()
            mPRvAccompanyGroupView?.requestLayout()
        }
    }

    override fun onReceivedShowOtherUserEmpty() {
        if (mSflAccompanyGroupRootView != null) {
            mSflAccompanyGroupRootView?.setEmptyRes(R.layout.mood_accompany_group_other_user_empty)
            mSflAccompanyGroupRootView?.state = 4
        }
        if (mPRvAccompanyGroupView != null) {
            mAdapter.clearAllData()
            mPRvAccompanyGroupView?.removeAllViews()
            mPRvAccompanyGroupView?.requestLayout()
        }
    }

    /**
     * Only ever lowered to 0 in onReceivedShowLoading and never restored, so the first load not
     * from the user home removes the spacing for good.
     */
    private var bottomSpacing = DipPxConversion.dip2px(75f)
    override fun onReceivedShowLoading(isFromUserHome: Boolean) {
        if (!isFromUserHome) {
            bottomSpacing = 0
        }
        // Skipped when the state is 3, the value onReceivedShowSuccess sets, so a reload over
        // visible content keeps that content shown.
        if (mSflAccompanyGroupRootView != null && mSflAccompanyGroupRootView?.state != 3) {
            mSflAccompanyGroupRootView?.state = 1
        }
    }

    override fun onReceivedShowSuccess() {
        if (mSflAccompanyGroupRootView != null) {
            mSflAccompanyGroupRootView?.state = 3
        }
    }

    override fun onReceivedShowFail() {
        if (mSflAccompanyGroupRootView != null) {
            mSflAccompanyGroupRootView?.state = 2
        }
    }

    override fun onReceivedShowHead(hasHead: Boolean) {
        if (mClAccompanyGroupSongsRoot != null) {
            mClAccompanyGroupSongsRoot?.visibility = if (hasHead) View.VISIBLE else View.GONE
        }
    }

    override fun onReceivedShowCreateBtn(showCreateBtn: Boolean) {
        if (mTvAccompanyGroupCreate != null) {
            mTvAccompanyGroupCreate?.visibility = if (showCreateBtn) View.VISIBLE else View.GONE
        }
    }

    /**
     * Created on first access, from onInitViews or any presenter callback, and wires row clicks
     * and sharing to the presenter.
     */
    private val mAdapter: AccompanyGroupAdapter by lazy {
        val mAdapter = AccompanyGroupAdapter()
        mAdapter.mListener = object : AccompanyGroupAdapter.OnAccompanyGroupListener {
            override fun onGroupDetail(isDeleted: Boolean, playlistId: String?) {
                mPresenter.openAccompanyGroupDetail(isDeleted, playlistId)
            }

            override fun shareAccompanyGroup(bean: UserAccompanyGroupEntity?) {
                mPresenter.shareAccompanyGroup(bean)
            }
        }
        mAdapter.setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
            override fun onLoadMore() {
                // Passes the adapter's createTime for the next page, while onRefreshData passes 0L
                // to start over.
                mPresenter.requestAccompanyGroup(false, mAdapter.createTime)
            }
        })

        mAdapter
    }

    override fun onReceivedAdapterAddData(playlists: List<UserAccompanyGroupEntity>) {
        mAdapter.addData(playlists)
    }

    override fun onReceivedAdapterSetData(playlists: List<UserAccompanyGroupEntity>) {
        mAdapter.setData(playlists)
    }

    /**
     * The single-item overload inserts the entity at the top of the list instead of appending it.
     */
    override fun onReceivedAdapterAddData(bean: UserAccompanyGroupEntity?) {
        mAdapter.addTopData(bean)
    }

    override fun onReceivedAdapterNotifyNum(playlistNum: Int) {
        if (mTvAccompanyGroupSongs != null) {
            var contentString: CharSequence? = null
            // getQuantityString picks the plural form from playlistNum and formats the same number
            // into it. If IllegalStateException is thrown, contentString stays null and the text
            // is cleared.
            try {
                contentString = mTvAccompanyGroupSongs?.context?.resources?.getQuantityString(R.plurals.accompany_group_unit, playlistNum, playlistNum)
            } catch (e: IllegalStateException) {
            }
            mTvAccompanyGroupSongs?.text = contentString
        }
    }

    private var mCreateAccompanyDialog: ChangeAccompanyGroupDialogFragment? = null
    override fun onReceivedShowCreateAccompanyGroupDialog() {
        // requireActivity throws when the fragment is detached. The input is trimmed before the
        // create request.
        mCreateAccompanyDialog = ChangeAccompanyGroupDialogFragment.newInstanceCreateAccompanyGroup(requireActivity(), object : ChangeAccompanyGroupDialogFragment.OnInputAccompanyGroupListener {
            override fun onInputStr(str: String) {
                mPresenter.requestCreateAccompanyGroup(str.trim())
            }
        })
        // The dialog is kept in the field so the later dismiss and cancelLoading callbacks can
        // reach it.
        DialogHint.make(mCreateAccompanyDialog!!).show()
    }

    override fun onReceivedShowCreateAccompanyGroupDialogDismiss() {
        if (mCreateAccompanyDialog != null) {
            // dismissAllowingStateLoss still dismisses after the state has been saved. Clearing
            // the field afterwards makes a later cancelLoading do nothing.
            mCreateAccompanyDialog?.dismissAllowingStateLoss()
        }
        mCreateAccompanyDialog = null
    }

    override fun onReceivedShowCreateAccompanyGroupCancelLoading() {
        if (mCreateAccompanyDialog != null) {
            mCreateAccompanyDialog?.cancelLoading()
        }
    }

    override fun receiveChangeAdapterType(shareAccompany: Boolean, groupType: String) {
        mAdapter.setAdapterType(shareAccompany, groupType)
    }

    override fun onReceivedChangeRefreshViewUi() {
        if (mPRvAccompanyGroupView != null) {
            val layoutParams = mPRvAccompanyGroupView!!.layoutParams
            // Margins change only when the parent uses LinearLayout params. Assigning the params
            // back makes the view lay out again.
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.leftMargin = dp15
                layoutParams.rightMargin = dp15
                mPRvAccompanyGroupView!!.layoutParams = layoutParams
            }
        }
        if (mClAccompanyGroupSongsRoot != null) {
            val layoutParams = mClAccompanyGroupSongsRoot!!.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.leftMargin = dp15
                layoutParams.rightMargin = dp15
                mClAccompanyGroupSongsRoot!!.layoutParams = layoutParams
            }
        }
    }

    override fun onReceivedNotifySingleAdapter(playlistId: String?, cover: String?, name: String?, count: Int, collectNum: Long, status: Int) {
        mAdapter.notifySingeData(playlistId, cover, name, count, collectNum, status)
    }

    override fun onReceivedNotifySingleStatusAdapter(playlistId: String?, status: Int) {
        mAdapter.notifySingeStatusData(playlistId, status)
    }

    /**
     * Passes the adapter's result back so the presenter can react to whether a row was removed.
     */
    override fun onReceivedRemoveSingleAdapter(playlistId: String): Boolean {
        return mAdapter.removeSingeDataByPlayListId(playlistId)
    }

    override fun onReceivedRefreshDataComplete(noMoreData: Boolean) {
        // The flag is inverted: noMoreData set to true turns load-more off.
        mAdapter.setLoadMoreCompleted(!noMoreData)
    }

    fun onRefreshData() {
        if (mPresenter != null) {
            // Reloads from the beginning by passing 0L as the time.
            mPresenter.requestAccompanyGroup(false, 0L)
        }
    }

    fun getRecyclerView(): RecyclerView? {
        // Null until onInitViews has run.
        return this.mPRvAccompanyGroupView
    }

    fun setReplaceSong(userEntity: MicQueueUserEntity?) {
        // Only forwards to the presenter, which needs to exist, so this must not run before the
        // presenter is set up.
        mPresenter.setReplaceSong(userEntity)
    }


}
