/*
 * Shows a paged room management log in a RecyclerView inside a StateFrameLayout and reports its
 * refresh state to the hosting activity. The first onResume calls initData, which creates logData
 * and requests offset 0. requestData picks the voice-room or general log call by roomType and
 * passes this fragment as the callback. onSuccess and onFail hand off to onRequestSuccess and
 * onRequestFail, which replace or append rows, switch the layout state and arm or stop load-more.
 * roomId and roomType come from setArguments, and refresh changes reach the host only while the
 * fragment is resumed.
 */
package com.pelnoren.chunk.controller.fragment.room.log

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.adapter.roomsub.log.RoomManagementLogAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.log.RoomManagementLogData
import com.pelnoren.chunk.model.room.log.RoomManagementLogRoomEntity
import com.pelnoren.party.R
import androidx.recyclerview.widget.RecyclerView

/**
 * 房管记录 - 管理记录 fragment
 */
open class RoomManagementLogOperatorFragment : BaseFragment(), RoomManagementLogData.ILogRoomListCallback, RoomManagementLogAdapter.IRoomManagementLogAdapterCallback {

    // 模块数据相关
    private var moduleDataCountEachRequest = 20 // 每个模块的数据请求数量
    /**
     * Null until initData runs on the first resume, so an earlier requestData call sends nothing.
     */
    protected var logData: RoomManagementLogData? = null
    /**
     * Ensures initData runs only on the first onResume; later resumes only re-report the refresh
     * state.
     */
    private var isModuleRequested = false

    // Adapter & RecyclerView相关
    protected val adapter by lazy {
        RoomManagementLogAdapter()
    }
    protected var recyclerView: RecyclerView? = null

    // View
    private var mRootView: StateFrameLayout? = null
    private var tvTypeOperator: View? = null
    private var tvTypeType: View? = null
    private var tvTypeDetail: View? = null

    // room相关
    protected var roomId: String? = null
    protected var roomType: String? = null

    /** fragment是否在 前台 */
    private var currentPagerResume = false
    /**
     * Receives errno 200001 failures in place of the error layout; it is set through
     * setAuthorityCallback.
     */
    private var logActivityCallback: ILogActivityCallback? = null
    /**
     * True from a first-page request until its success or failure callback arrives.
     */
    protected var currentRefreshing = false // 当前模块是否处在 '刷新中' 状态

    interface ILogActivityCallback{
        fun onNoAuthorityOfManagement()
    }

    /**
     * 初始化数据
     */
    protected open fun initData() {
        // 初始化Data对象
        if (logData == null) {
            logData = RoomManagementLogData()
        }
        // 获取数据
        requestData(0)
    }

    /**
     * 请求数据
     */
    protected open fun requestData(offset: Long) {
        // With no roomId or no context, no request is sent, but the refresh flag below is still
        // set.
        roomId?.let {
            context?.let { context ->
                if (roomType == RoomConfig.RoomTypeEnum.VoiceChat.type) {
                    // The member subclass passes false here.
                    logData?.requestVoiceRoomLogList(context, true, it, offset, this)
                } else {
                    logData?.requestLogRoomList(context, it, offset, this)
                }
            }
        }
        // Load-more pages (offset > 0) leave the refresh flag untouched.
        if (offset == 0L) {
            currentRefreshing = true
            notifyRefreshState()
        }
    }

    /** 获取数据成功 */
    override fun onSuccess(offsetTime: Long, list: List<RoomManagementLogRoomEntity>) {
        // The entities are passed on as List<Any>, so onRequestSuccess can also take other item
        // types.
        onRequestSuccess(offsetTime, list)
    }

    /** 获取数据失败 */
    override fun onFail(offsetTime: Long, errno: Int, errMsg: String?) {
        onRequestFail(offsetTime, errno, errMsg)
    }

    /**
     * 请求成功
     */
    protected fun onRequestSuccess(offset: Long, list: List<Any>) {
        // Cleared before branching, so the host sees the refresh end for both first pages and
        // appended pages.
        currentRefreshing = false
        notifyRefreshState()

        // A positive offset means a load-more page that is appended. Offset 0 replaces the whole
        // list.
        if (offset > 0) {
            adapter.setLoadMoreCompleted(true)
            // 列表部分 不为空 & size为20 - 底部loadMore按钮要可见, 加载更多请求
            if (checkListNotEmpty(list)) {
                adapter.addData(list)
                // With a page size of 20, a 12-item page is the last one, so load-more stays
                // completed.
                if (list.size < moduleDataCountEachRequest) {
                    return
                }
            } else {
                return
            }
            // Reached only on a full page, which re-arms load-more.
            adapter.setLoadMoreCompleted(false)
        } else {
            // 数据为空处理
            if (checkListNotEmpty(list)) {
                adapter.setData(list)
                showDataLayout()
                // A first page of 20 passes false and keeps load-more active. A page of 7 passes
                // true.
                adapter.setLoadMoreCompleted(list.size < moduleDataCountEachRequest)
            } else {
                showEmptyLayout()
                adapter.setLoadMoreCompleted(false)
            }
        }
    }

    /**
     * 数据请求失败
     */
    protected fun onRequestFail(offset: Long, errno: Int, errMsg: String?) {
        currentRefreshing = false
        notifyRefreshState()

        // This errno goes only to the activity callback, and the layout and load-more state are
        // left as they are.
        if (errno == 200001) {
            logActivityCallback?.onNoAuthorityOfManagement()
        } else {
            // A failed first page switches the root to state 2 with retry. A failed load-more
            // keeps the existing rows and only stops load-more.
            if (offset <= 0) {
                mRootView?.setState(2)
                adapter.setLoadMoreCompleted(false)
            } else {
                adapter.setLoadMoreCompleted(true)
            }
        }
    }



    /**
     * 判断列表部分是否不为空
     */
    private fun checkListNotEmpty(list: List<*>): Boolean {
        return list.isNotEmpty()
    }

    /** 显示 没有数据布局 */
    private fun showEmptyLayout() {
        mRootView?.setState(4)
        mRootView?.findViewById<BaseTextView>(R.id.emptyMessage)?.setText(R.string.room_management_log_empty_data)
    }

    /** 显示有数据的布局 */
    private fun showDataLayout() {
        // The column headers hidden in initView become visible only once data has arrived.
        mRootView?.setState(3)
        tvTypeOperator?.visibility = View.VISIBLE
        tvTypeType?.visibility = View.VISIBLE
        tvTypeDetail?.visibility = View.VISIBLE
    }

    /** 点击头像, 显示用户信息面板 */
    override fun onAvatarClick(entity: Any?) {

        (entity as? RoomManagementLogRoomEntity)?.let {
            // The viewer's role comes from the current RoomManager when one exists; otherwise it
            // falls back to VISITOR.
            UserPanelDialog.show(requireActivity(), "room_log",
                it.userId, it, roomId,
                RoomManager.currentNullableInstance()?.let { roomManager ->
                    roomManager.configurationManager?.identity
                } ?: RoomConfig.RoleEnum.VISITOR, false, FollowConfig.FollowSource.ROOM_FOLLOW, null)

        }
    }

    /**
     * 初始化view
     */
    protected open fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        adapter.setRoomManagementLogAdapterCallback(this)
        // Each next page uses the adapter's last item offset, which routes its response into the
        // append branch.
        adapter.setLoadMoreCallback {
            requestData(adapter.getLastItemOffset())
        }
        recyclerView?.adapter = this.adapter
        // Retry switches to state 1 and reloads from offset 0.
        mRootView?.resetOnRetryListener {
            mRootView?.setState(1)
            requestData(0)
        }

        tvTypeOperator = view.findViewById(R.id.tvTypeOperator)
        tvTypeType = view.findViewById(R.id.tvTypeType)
        tvTypeDetail = view.findViewById(R.id.tvTypeDetail)
        tvTypeOperator?.visibility = View.GONE
        tvTypeType?.visibility = View.GONE
        tvTypeDetail?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The root view is kept across view recreation and initView runs once. On reuse, its old
        // parent's children are removed so the view can be attached again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.layout_room_management_log_operator, container, false) as StateFrameLayout
            initView(mRootView!!)
        }
        else{
            (mRootView?.parent as? ViewGroup)?.removeAllViews()
        }
        return mRootView
    }

    override fun onPause() {
        super.onPause()
        // While paused, notifyRefreshState publishes nothing.
        currentPagerResume = false
    }

    override fun onResume() {
        super.onResume()
        // This must be set before the notify call below, which returns early while not resumed.
        currentPagerResume = true

        // 通知外部 重置host的状态
        notifyRefreshState()

        if (!isModuleRequested) {
            isModuleRequested = true
            initData()
        }
    }

    /**
     * roomId and roomType must arrive before the first onResume, or no request goes out.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        roomId = args?.getString("roomId")
        roomType = args?.getString("roomType")

    }

    fun setAuthorityCallback(callback: ILogActivityCallback) {
        logActivityCallback = callback
    }

    /**
     * 通知外部刷新change的 状态
     */
    protected fun notifyRefreshState() {
        // Only the resumed page publishes, so a background page cannot overwrite the host's
        // refresh state.
        if(!currentPagerResume){
            return
        }
        activity?.run {
            // The flag is sent as a boolean under "result_key" through the activity's fragment
            // manager, keyed "request_key".
            val resultData = Bundle().apply { putBoolean("result_key", currentRefreshing) }
            supportFragmentManager.setFragmentResult("request_key", resultData)
        }

    }

}
