/*
 * Runs one page of the batch-invite screen, showing either the plain follow list (type 0) or
 * search results (type 1), chosen by the intent's "type" extra. On its first resume it syncs
 * selections from the host listener and requests the first page. Later pages come from the
 * adapter's load-more callback. Model results come back through the callbacks here: they mark
 * users that are already selected, replace or extend the adapter's data, and set count to the
 * adapter's item count as the next offset. The refreshing flag is sent as a fragment result only
 * while the page is resumed.
 */
package com.pelnoren.chunk.controller.activity.share.batchinvite

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.adapter.share.batch.ShareBatchInviteAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.RelationShipEnum
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class ShareBatchInvitePresenter : ShareBatchInviteContract.IPresenter(), ShareBatchInviteContract.IModel.ShareLocalInviteCallback {

    /**
     * This is resolved on first use. If the view cannot supply an activity at that moment, the
     * value stays null for good, and request, requestSearch and showUserPanel then do nothing.
     */
    private val mActivity: FragmentActivity? by lazy {
        val vi = mView as? ShareBatchInviteContract.IView
        return@lazy vi?.onProvideViewInstance()?.activity
    }
    /**
     * The adapter is built on first access with mType fixed at that time. The intent must
     * therefore be handled before anything touches the adapter, or search mode builds it as friend
     * mode.
     */
    private val mAdapter: ShareBatchInviteAdapter by lazy {
        val adapter = ShareBatchInviteAdapter(mType == 0)
        adapter.listener = object : ShareBatchInviteAdapter.OnShareBatchInviteClickListener {
            override fun userHeadClick(entity: FriendsInfo) {
                showUserPanel(entity)
            }

            // The listener decides whether the toggle is accepted. Only when it returns true does
            // the adapter set that user to the opposite of select; a result of false or null
            // leaves the row unchanged.
            override fun inviteBatchFriendClick(entity: FriendsInfo, select: Boolean) {
                val add = mListener?.onShareBatchInviteAddUser(entity, select)
                if (add != null && add) {
                    adapter.setSingleUserIdSelected(entity.userIdString, !select)
                }
            }

            override fun onMoreClick(friendsInfo: FriendsInfo) {
                val activity = (mView as? ShareBatchInviteContract.IView)?.onProvideViewInstance()?.activity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    // The current pin state is captured once, so the label, the request and the
                    // success update all agree. For example, with top=true the menu shows the
                    // cancel label, changeTop(false) is sent, and on success isTop becomes false
                    // and the cancel tip is shown.
                    val top = friendsInfo.isTop
                    OperatorTable.make(OperatorConfig.Type.One, activity)
                            .addItems(
                                    OperatorConfig.OneItem<FriendsInfo>(
                                            activity.resources.getString(
                                                    if (top)
                                                        R.string.cancel_top_friend
                                                    else
                                                        R.string.top_friend
                                            )
                                    )
                                            .setData(friendsInfo)
                                            .setAction(object : HintAction2<FriendsInfo> {
                                                override fun onAction(t: FriendsInfo) {
                                                    // FriendsData is created on first use and then
                                                    // reused for later pin actions.
                                                    if (mFriendsData == null) {
                                                        mFriendsData = FriendsData(activity)
                                                    }

                                                    mFriendsData?.changeTop(
                                                            !top,
                                                            friendsInfo,
                                                            object : FriendsData.ChangeTopListener() {
                                                                override fun onSuccess() {
                                                                    friendsInfo.isTop = !top
                                                                    adapter.topFriend(!top, -1, friendsInfo)
                                                                    (mView as? ShareBatchInviteContract.IView)?.onReceivedToastNotify(
                                                                            if (top)
                                                                                R.string.cancel_top_friend_tip
                                                                            else
                                                                                R.string.top_friend_tip
                                                                    )
                                                                }
                                                            }
                                                    )
                                                }
                                            })
                            )
                            .show()
                }
            }
        }
        // Loading more reuses request(), which sends the current count as the offset.
        adapter.setLoadMoreCallback {
            request()
        }
        adapter
    }

    /**
     * The offset for the next request. When it is 0, the next successful page replaces the adapter
     * data; otherwise the page is appended. It is updated only inside the posted UI task in
     * onInviteBatchFriendSuccess.
     */
    private var count: Int = 0
    /**
     * notifyRefreshState does nothing while this is false. It is set on resume and cleared on
     * pause.
     */
    private var currentPagerResume = false
    /**
     * This is the value published under "result_key". It is true while a request is outstanding
     * and false after any result.
     */
    private var currentRefreshing = false

    var mFriendsData: FriendsData? = null

    private var isInit = false
    private var mType = 0//0:好友，1:搜索

    private var mSearchKey: String? = ""//搜索

    var mListener: ShareBatchInviteInterface? = null

    /**
     * If the intent or its extras are missing, mType keeps its current value, which is 0 unless
     * set before.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            mType = it.extras?.getInt("type", 0) ?: 0
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel?.setCallback(this)
        // Only friend mode asks the view to run its initial setup.
        if (mView != null && mType == 0) {
            (mView as? ShareBatchInviteContract.IView)?.onInviteBatchFriendInit()
        }
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // The host listener decides when a returning search page must drop its old key, offset and
        // rows.
        if (mType == 1 && mListener?.onResetSearch() == true) {
            friendSearchInit()
        }

        //记录
        val selectList = mListener?.onShareBatchInviteSelectUser()
        // Selections are pushed into the adapter on every resume, so choices made on other pages
        // show up here.
        mAdapter.setUsersSelect(selectList)

        currentPagerResume = true
        // The first resume sends the first request. Later resumes only republish the refreshing
        // flag.
        if (isInit) {
            notifyRefreshState()
            return
        }
        isInit = true
        request()
    }

    override fun getAdapter(): ShareBatchInviteAdapter {
        return mAdapter
    }

    /**
     * Nothing happens unless the activity exists and is not finishing. In search mode with an
     * empty key, no request is sent and refreshing is cleared. The flag is published only for the
     * first page (count 0), so loading more does not trigger a refresh signal.
     */
    override fun request() {
        val activity = mActivity
        if (activity != null && !activity.isFinishing) {
            currentRefreshing = true
            if (mType == 0) {
                mModel?.requestBatchFriend(activity, count)
            } else {
                if (!TextUtils.isEmpty(mSearchKey)) {
                    requestSearch(mSearchKey)
                } else {
                    currentRefreshing = false
                }
            }
            if (count == 0) {
                notifyRefreshState()
            }
        }
    }

    /**
     * The key is stored so that load-more calls through request() repeat the same search at the
     * next offset.
     */
    override fun requestSearch(searchKey: String?) {
        val activity = mActivity
        if (activity != null && !activity.isFinishing) {
            mSearchKey = searchKey
            mModel?.requestBatchInviteSearch(activity, count, mSearchKey)
            if (count == 0) {
                currentRefreshing = true
                notifyRefreshState()
            }
        }
    }

    override fun getCurrentType(): Int {
        return mType
    }

    /**
     * Clears the key, the offset and the rows, so the next search starts again at offset 0 with an
     * empty list.
     */
    override fun friendSearchInit() {
        mSearchKey = ""
        count = 0
        mAdapter.removeAllData()
        (mView as? ShareBatchInviteContract.IView)?.onInviteBatchFriendSearchInit()
    }

    override fun resetCount() {
        count = 0
    }

    override fun setListener(listener: ShareBatchInviteInterface?) {
        this.mListener = listener
    }

    /**
     * Here count is the offset that was sent, not the field. An empty first page shows the empty
     * state, turns off load-more and returns before the listener is told that loading succeeded.
     */
    override fun onInviteBatchFriendSuccess(info: ArrayList<FriendsInfo?>?, count: Int) {
        currentRefreshing = false
        if (count == 0) {
            notifyRefreshState()
        }
        if (count == 0 && CollectionUtils.isEmpty(info)) {
            (mView as? ShareBatchInviteContract.IView)?.onInviteBatchFriendEmpty()
            mAdapter.setLoadMoreCompleted(false)
            return
        }
        //通知初始化
        mListener?.onShareBatchInviteInitSuccess()
        (mView as? ShareBatchInviteContract.IView)?.apply {
            if (mType == 0) {
                onInviteBatchFriendStateSuccess()
            }
            onInviteBatchFriendSuccess()
        }

        // An empty later page means there is nothing more to load. Any non-empty page keeps
        // load-more enabled.
        val loadEmpty = CollectionUtils.isEmpty(info)
        if (loadEmpty) {
            mAdapter.setLoadMoreCompleted(false)
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }

        if (!loadEmpty) {
            //选择
            val selectedUser = mListener?.onShareBatchInviteSelectUser()
            // Each item is matched against the host's selected users by userId, so users chosen
            // earlier appear checked in newly loaded pages.
            selectedUser?.forEach { sel ->
                info?.forEach { data ->
                    if (sel.userId == data?.userId) {
                        data?.isSelected = true
                    }
                }
            }

            // The adapter update is posted to the UI thread after 150 ms, and count changes only
            // when it runs. For example, a first page of 20 calls setData and count becomes 20, so
            // the next request asks for offset 20.
            Task(1) { task, i, os ->
                if (count == 0) {
                    mAdapter.setData(info as ArrayList<FriendsInfo>?)
                } else {
                    mAdapter.addData(info as ArrayList<FriendsInfo>?)
                }
                this.count = mAdapter.itemCount
            }.postToUI(150)
        }
    }

    /**
     * Rows already loaded are kept. Load-more stays enabled only when the adapter has items to
     * page from.
     */
    override fun onInviteBatchFriendFailure(errno: Int, msg: String?) {
        (mView as? ShareBatchInviteContract.IView)?.onInviteBatchFriendFailure(errno, msg)

        currentRefreshing = false
        if (count == 0) {
            notifyRefreshState()
        }

        if (mAdapter.itemCount == 0) {
            mAdapter.setLoadMoreCompleted(false)
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
    }

    /**
     * Does nothing when the activity is null.
     */
    private fun showUserPanel(entity: FriendsInfo) {
        val activity = mActivity
        if (activity != null) {
            UserPanelDialog.show(activity, "share_batch_invite_friend", entity.userId, entity, false, object : UserPanelDialog.UserPanelListenerAdapter() {
                override fun onFollowStatusChanged(data: PanelUserEntity?, relationShip: Int) {
                    super.onFollowStatusChanged(data, relationShip)
                    //未关注或被关注
                    if (relationShip != RelationShipEnum.Followed.value && relationShip != RelationShipEnum.FollowedAndBeFollowed.value && mType == 0 && entity.isTop) {
                        mAdapter.topFriend(false, -1, entity)
                    }
                }
            })
        }
    }

    /**
     * Posts currentRefreshing under "request_key" to the activity's supportFragmentManager. While
     * the page is paused the update is skipped, not queued, and a later resume republishes it.
     */
    private fun notifyRefreshState() {
        if (!currentPagerResume) {
            return
        }
        (mView as? ShareBatchInviteContract.IView)?.provideFragmentAct()?.apply {
            supportFragmentManager.setFragmentResult(
                    "request_key",
                    bundleOf(Pair("result_key", currentRefreshing))
            )
        }
    }

}
