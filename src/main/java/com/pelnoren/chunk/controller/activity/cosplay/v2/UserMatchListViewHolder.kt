package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.adapter.cosplay.v2.UserMatchAdapter
import com.pelnoren.chunk.model.cosplay.DressMatchInfo
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.party.R

/**
 * Shows the user's saved matches. The whole list arrives in one call, so there is no paging.
 * In edit mode rows are only signed for deletion; the delete button sends the signed ones and the
 * cancel button rolls them back, and either way the presenter ends edit mode.
 */
class UserMatchListViewHolder(
    container: ViewGroup,
    private val actionListener: IMatchListActionListener
) : CosPlayBaseListViewHolder<DressMatchInfo>(container.context), UserMatchAdapter.IMatchClickListener {

    private val matchAdapter: UserMatchAdapter = UserMatchAdapter(container.context, this)

    private val saveMatchBtn: View? = rootView.findViewById(R.id.matchList_save)
    private val editMatchBtn: View? = rootView.findViewById(R.id.matchList_edit)
    private val delMatchBtn: View? = rootView.findViewById(R.id.matchList_delete)
    private val cancelMatchBtn: View? = rootView.findViewById(R.id.matchList_cancel)

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.matchList_save -> actionListener.onSaveMatchClick()
                R.id.matchList_edit -> {
                    updateEditStatus(true)
                    actionListener.onStatusChange(true)
                }
                R.id.matchList_delete -> actionListener.onDelSignMatch()
                R.id.matchList_cancel -> actionListener.onCancelDelMatch()
            }
        }
    }

    init {
        refreshRecyclerView?.mode = PullToRefreshBase.Mode.DISABLED
        refreshRecyclerView?.refreshableView?.adapter = matchAdapter
        saveMatchBtn?.setOnClickListener(clickListener)
        editMatchBtn?.setOnClickListener(clickListener)
        delMatchBtn?.setOnClickListener(clickListener)
        cancelMatchBtn?.setOnClickListener(clickListener)
        updateEditStatus(false)
    }

    override fun onLoadDataSuccess(data: DressMatchInfo) {
        super.onLoadDataSuccess(data)
        matchAdapter.setData(data.matches ?: emptyList())
    }

    /**
     * Called once the presenter has left edit mode, after a delete or a cancel.
     */
    fun onReceiveExitEditStatus() {
        updateEditStatus(false)
    }

    private fun updateEditStatus(isEdit: Boolean) {
        matchAdapter.isEditStatus = isEdit
        saveMatchBtn?.visibility = if (isEdit) View.GONE else View.VISIBLE
        editMatchBtn?.visibility = if (isEdit) View.GONE else View.VISIBLE
        delMatchBtn?.visibility = if (isEdit) View.VISIBLE else View.GONE
        cancelMatchBtn?.visibility = if (isEdit) View.VISIBLE else View.GONE
    }

    override fun onMatchClickListener(matchId: Int) {
        actionListener.onMatchItemClick(matchId)
    }

    override fun onMatchDelClickListener(matchId: Int) {
        actionListener.onSignDelMatch(matchId)
    }

    override fun canPullUp(): Boolean = false

    override fun getPullToRefreshRecyclerViewId(): Int = R.id.recycler_view

    override fun getStateFrameLayoutId(): Int = R.id.stateFrameLayout

    override fun getContentLayoutId(): Int = R.id.contentLayout

    override fun layoutId(): Int = R.layout.cos_play_match_list_layout

    /**
     * Paging is off and canPullUp is false, so there is nothing to load more.
     */
    override fun onLoadMore(offset: Int) {}

    override fun onReload() {
        super.onReload()
        actionListener.reloadMatchList()
    }

    interface IMatchListActionListener {
        fun reloadMatchList()
        fun onSaveMatchClick()
        fun onMatchItemClick(matchId: Int)
        fun onSignDelMatch(matchId: Int)
        fun onCancelDelMatch()
        fun onDelSignMatch()
        fun onStatusChange(isEdit: Boolean)
    }
}
