/*
 * Shows a paged list of voice-room gift records, either sent or received, chosen by the isSend
 * argument that newInstance stores. onViewCreated binds the views, sets the header text and empty
 * layout for that direction, and makes load-more continue from the adapter's lastOffsetTime.
 * onResume starts the first load until one succeeds. loadData then moves the StateFrameLayout
 * between states: 1 while the first page loads, 4 when there are no rows, 3 when rows are shown,
 * and 2 when a request fails with nothing listed. Delete goes through a menu and a confirmation
 * dialog to deleteGiftRecord, which removes the row at the position the request returns.
 */
package com.pelnoren.chunk.controller.fragment.gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.users.gift.VoiceRoomGiftDetailActivity
import com.pelnoren.chunk.controller.adapter.users.gift.IMGiftListAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.user.gift.GiftListData
import com.pelnoren.chunk.model.user.gift.IMGiftUserInfo
import com.pelnoren.chunk.model.user.gift.VoiceRoomGiftEntity
import com.pelnoren.party.R

class VoiceRoomGiftFragment() : BaseConsumeFragment() {
    /**
     * Set only when a load succeeds, so after a failure every onResume tries the first page again.
     */
    private var isLoadedData: Boolean = false
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var tvReceiveGiftUser: BaseTextView? = null
    private var stateFrameLayout: StateFrameLayout? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Created by whichever of loadData or deleteGiftRecord runs first, using the activity current
     * at that time.
     */
    private var giftListData: GiftListData? = null

    /**
     * Read from the arguments in setArguments. It must be set before mAdapter is first used,
     * because the adapter's gift type is fixed when it is created.
     */
    var isSend: Boolean = false

    /**
     * Overriding this sets isSend as soon as arguments are assigned, which happens in newInstance
     * before any lifecycle callback.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (null != args)
            isSend = args.getBoolean("isSend")
    }

    /**
     * Created on first access, which is the recyclerView.adapter assignment in onViewCreated.
     * giftType is 1 for sent and 0 for received; it also picks the text of the delete
     * confirmation.
     */
    private val mAdapter: IMGiftListAdapter by lazy {
        var giftType = if (isSend) 1 else 0
        val adapter = IMGiftListAdapter(giftType)
        adapter.setOnItemClickListener(object : IMGiftListAdapter.OnItemClickListener {
            override fun onItemClick(giftSongInfo: IMGiftUserInfo) {
                // Taps are ignored when there is no activity or it is finishing.
                if (null != activity && !(activity!!.isFinishing)) {
                    VoiceRoomGiftDetailActivity.open(activity!!, giftSongInfo?.user, isSend)
                }
            }

            override fun onImgClick(user: BaseUserEntity) {
                if (null == user) return
                if (null != activity && !(activity!!.isFinishing)) {
                    UserPanelDialog.show(
                        activity!!,
                        "im_chat_gift",
                        user.userId,
                        user,
                        false,
                        FollowConfig.FollowSource.OTHERS,
                        null
                    )
                }
            }

            // Copying activity into a local val lets the null check smart-cast it for use inside
            // the nested callbacks below.
            override fun onItemMoreClick(position: Int, iMGiftUserInfo: IMGiftUserInfo) {
                val activity = activity
                if (null != activity && !(activity.isFinishing)) {
                    OperatorTable.make(OperatorConfig.Type.One, activity)
                        .addItems(
                            *arrayOf(
                                OperatorConfig.OneItem<IMGiftUserInfo>(
                                    activity.getString(
                                        R.string.delete
                                    )
                                )
                                    .setData(iMGiftUserInfo)
                                    .setAction(object : HintAction2<IMGiftUserInfo> {
                                        override fun onAction(t: IMGiftUserInfo?) {
                                            DialogHint.make(
                                                DialogConfig.Type.Cancelable,
                                                1,
                                                activity,
                                                if (giftType == 0) R.string.receive_gift_record_delete_content else R.string.give_gift_record_delete_content,
                                                R.string.str_confirm, object : HintAction {
                                                    override fun onAction() {
                                                        // userId may be null here; deleteGiftRecord returns
                                                        // without a request in that case.
                                                        val userId = iMGiftUserInfo?.user?.userId
                                                        deleteGiftRecord(userId, position)
                                                    }
                                                },
                                                R.string.cancel, null
                                            ).show()
                                        }
                                    })
                            )
                        )
                        .show()
                }
            }
        })
        adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_consume_record_voice_gift, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        tvReceiveGiftUser = view.findViewById(R.id.tvReceiveGiftUser)
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        // The header text and empty-state layout both follow the sent or received direction.
        if (isSend) {
            tvReceiveGiftUser?.setText(R.string.send_gift_user)
            stateFrameLayout?.setEmptyRes(R.layout.layout_expenses_record_send_empty)
        } else {
            tvReceiveGiftUser?.setText(R.string.receive_gift_user)
            stateFrameLayout?.setEmptyRes(R.layout.layout_expenses_record_receive_empty)
        }

        swipeRefreshLayout?.setOnRefreshListener(object :
            SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onRefresh() {

            }

            override fun onLoadMore() {
                // The adapter's lastOffsetTime is the cursor for the next page; a nonzero value
                // means loadData appends rather than showing the full-screen loading state.
                val lastTime = mAdapter.lastOffsetTime
                loadData(lastTime)
            }
        })
        recyclerView?.adapter = mAdapter
        // Retry always reloads from the first page, because loadData defaults to lastTime 0.
        stateFrameLayout?.resetOnRetryListener { loadData() }
    }

    override fun onResume() {
        super.onResume()
        if (!isLoadedData) {
            loadData()
        }
        // state 1 is the loading state
        showLoading((stateFrameLayout?.currentState ?: 4) == 1)
    }

    /**
     * A lastTime of 0 means the first page: loading is shown and the frame goes to state 1.
     * Load-more is re-enabled on every call, and a short page can switch it off again in
     * onSuccess.
     */
    private fun loadData(lastTime: Long = 0L) {
        activity?.let {
            if (it.isFinishing || it.isDestroyed) return
            if (null == giftListData) {
                giftListData = GiftListData(it)
            }
            swipeRefreshLayout?.setCanLoadMore(true)
            showLoading(lastTime == 0L)
            if (lastTime == 0L) {
                stateFrameLayout?.setState(1)
            }

            giftListData?.requestVoiceGiftRecord(
                isSend,
                lastTime,
                object : GiftListData.IRequestVoiceGiftsListener {
                    // This lastTime is the callback's value and shadows the requested one; a value
                    // of 0 or less makes setVoiceData replace the rows instead of appending. The
                    // empty state appears only when both the new page and the adapter are empty.
                    // An empty page while rows already exist still goes to state 3.
                    override fun onSuccess(lastTime: Long, list: MutableList<VoiceRoomGiftEntity>) {
                        isLoadedData = true
                        showLoading(false)
                        if (list.isEmpty() && mAdapter.isEmptyData) {
                            stateFrameLayout?.setState(4)
                            tvReceiveGiftUser?.visibility = View.GONE
                        } else {
                            tvReceiveGiftUser?.visibility = View.VISIBLE
                            stateFrameLayout?.setState(3)
                            mAdapter.setVoiceData(list, lastTime <= 0)
                        }
                        swipeRefreshLayout?.loadFinish()
                        // A page with fewer than 20 items ends paging: 7 items turn load-more off,
                        // while exactly 20 leave it on for another request.
                        if (list.size < 20) {
                            swipeRefreshLayout?.setCanLoadMore(false)
                        }
                    }

                    // If rows are already listed they stay visible (state 3). Only an empty list
                    // switches to the failure state (2) and hides the header.
                    override fun onFail(errNo: Int, errMsg: String?) {
                        showLoading(false)
                        if (mAdapter.isEmptyData) {
                            tvReceiveGiftUser?.visibility = View.GONE
                            stateFrameLayout?.setState(2)
                        } else {
                            stateFrameLayout?.setState(3)
                        }
                        swipeRefreshLayout?.loadFinish()
                    }

                })
        }
    }

    /**
     * giftListData is created before the userId check, so a null userId still creates it but sends
     * no request. The position goes out with the request, and the returned pos picks the row to
     * remove.
     */
    fun deleteGiftRecord(userId: Int?, position: Int) {
        activity?.let {
            if (it.isFinishing || it.isDestroyed) return
            if (null == giftListData) {
                giftListData = GiftListData(it)
            }
            if (null == userId) return
            giftListData?.deleteVoiceGiftRecord(
                isSend, userId, position,
                object : GiftListData.IRequestDeleteVoiceGiftRecordListener {
                    override fun onSuccess(pos: Int) {
                        mAdapter.remove(pos)
                        // If this removed the last row, the header is hidden and the empty state
                        // (4) is shown.
                        if (mAdapter.isEmptyData) {
                            tvReceiveGiftUser?.visibility = View.GONE
                            stateFrameLayout?.setState(4)
                        }
                    }

                    override fun onFail(errNo: Int, errMsg: String?) {
                        ToastUtils.showText(errMsg)
                    }

                })
        }
    }

    /**
     * newInstance stores isSend in a Bundle; assigning it to arguments calls the setArguments
     * override above, which copies the flag into isSend.
     */
    companion object {
        @JvmStatic
        fun newInstance(isSend: Boolean = false) = VoiceRoomGiftFragment().apply {
            val args = Bundle()
            args.putBoolean("isSend", isSend)
            arguments = args
        }
    }
}
