/*
 * Activity for searching members by keyword and inviting them, with results paged by each member's
 * last join time. Enter or the search button runs search(), which stores the keyword in
 * currentSearchKey and asks the presenter for a first page with a zero cursor. The presenter
 * answers through the IView callbacks, which fill the adapter and set the state layout. The
 * adapter's load-more hook and the retry handler reuse currentSearchKey. Invites go from the
 * adapter's listener to the presenter, and finish() returns the presenter's invite list to the
 * caller.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.voicechat.ChatRoomSeatInviteUserAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.ChatRoomMemberForInviteEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.party.R
import java.io.Serializable
import java.util.ArrayList

class RoomMemberSearchActivity : BaseMVPFrameActivity<RoomMemberContract.IPresenter, RoomMemberContract.IModel>(), RoomMemberContract.IView {
    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var rootLayout: LinearLayout? = null
    private var topView: TopView? = null
    private var stateFrameLayout: StateFrameLayout? = null
    private var edSearch: BaseEditText? = null
    private var ivClear: ImageView? = null
    private var tvSearch: BaseTextView? = null
    private var refreshRecyclerView: RecyclerView? = null


    /**
     * Lazy, so actionListener, which is declared below, is already set when the adapter is first
     * built in initViews; an eager initializer here would read it before its own initializer had
     * run.
     */
    private val mAdapter: ChatRoomSeatInviteUserAdapter by lazy {
        ChatRoomSeatInviteUserAdapter(this, actionListener).apply {
            setLoadMoreCallback(this@RoomMemberSearchActivity::loadMoreData)
        }
    }

    /**
     * Row callbacks. A head click opens the user panel only when the member carries a user. An
     * invite is passed to the presenter, whose result comes back through onReceivedInviteSuccess.
     */
    private val actionListener = object : ChatRoomSeatInviteUserAdapter.IActionListener {
        override fun onUserHeadClick(member: ChatRoomMemberForInviteEntity) {
            val panelUser = member.user
            if (null != panelUser) {
                UserPanelDialog.showForVoiceChat(this@RoomMemberSearchActivity,
                        "guess_watch_members",
                        panelUser.userId,
                        panelUser, true, FollowConfig.FollowSource.GUESS_FOLLOW,
                        object : UserPanelDialog.UserPanelListenerAdapter() {
                            override fun onFollowStatusChanged(user: PanelUserEntity?, relationShip: Int) {
                                // no-op
                            }
                        }, true)
            }
        }

        override fun onInvite(member: ChatRoomMemberForInviteEntity) {
            mPresenter.inviteUser(member)
        }
    }


    /**
     * Next-page request, using the last row's lastJoinTime as the cursor. It does nothing when the
     * adapter has no rows or no search has been submitted yet, so load-more can't run a query
     * without a keyword.
     */
    private fun loadMoreData() {
        val lastMember = mAdapter.getLastOne()
        val currentSearchKey = this.currentSearchKey
        if (null == lastMember || null == currentSearchKey) {
            return
        }
        lastMember.lastJoinTime

        mPresenter.requestRoomNumber(true, lastMember.lastJoinTime, currentSearchKey)
    }

    /**
     * Set only by search(). Load-more and retry repeat this last submitted keyword, not whatever
     * the edit box holds now.
     */
    private var currentSearchKey: String? = null

    /**
     * Blank input is ignored and leaves the previous key in place. The 0L cursor marks a first
     * page, which onReceivedMemberList uses to replace the list instead of appending.
     */
    private fun search() {
        val kw = edSearch?.text?.toString() ?: ""
        if (TextUtils.isEmpty(kw)) {
            return
        }
        currentSearchKey = kw
        mPresenter.requestRoomNumber(true, 0L, kw)
    }

    override fun initData() {
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_chat_room_seat_invite_search)
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        rootLayout = findViewById(R.id.rootLayout)
        topView = findViewById(R.id.topView)
        topView?.apply {
            initCommonTop(R.string.chat_room_invite_seat)
            showBottomLine(false)
        }
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        edSearch = findViewById(R.id.edSearch)
        ivClear = findViewById(R.id.ivClear)
        edSearch?.apply {
            // Keeps the clear icon visible and the search button enabled only while there is text.
            // Clearing the box therefore also disables searching.
            addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    if (null != s && s.isNotEmpty()) {
                        ivClear?.visibility = View.VISIBLE
                        tvSearch?.isEnabled = true
                    } else {
                        ivClear?.visibility = View.GONE
                        tvSearch?.isEnabled = false
                    }

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            requestFocus()
            // The search fires only on ACTION_UP, so one Enter press searches once. Returning true
            // for both the down and up Enter events consumes the key so the edit box never handles
            // it itself.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) { //回车键
                    hideInput()
                    search()
                }

                keyCode == KeyEvent.KEYCODE_ENTER
            }
        }
        tvSearch = findViewById(R.id.tvSearch)
        refreshRecyclerView = findViewById(R.id.refreshRecyclerView)
        refreshRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@RoomMemberSearchActivity).apply {
                orientation = RecyclerView.VERTICAL
            }
            adapter = mAdapter
        }

        ivClear?.setOnClickListener(clickListener)
        tvSearch?.setOnClickListener(clickListener)
        rootLayout?.setOnClickListener(clickListener)
        stateFrameLayout?.apply {
            // Retry sets state 1 and asks again for the first page of the stored keyword. With no
            // earlier search it only changes the state.
            resetOnRetryListener {
                stateFrameLayout?.setState(1)
                currentSearchKey?.let { mPresenter.requestRoomNumber(true, 0L, it) }
            }
        }
    }

    /**
     * Tapping the root layout just hides the keyboard. Clearing sets empty text, which goes
     * through the TextWatcher above and hides the icon.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View?) {
            view?.apply {
                when {
                    view == rootLayout -> {
                        hideInput()
                    }

                    view == ivClear -> {
                        edSearch?.setText("")
                    }

                    view == tvSearch -> {
                        hideInput()
                        search()
                    }
                }
            }
        }
    }

    /**
     * 隐藏输入法面板.
     */
    fun hideInput() {
        // The window's soft input mode is also changed, so the keyboard stays hidden for this
        // window even after the panel is closed.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edSearch?.windowToken, 0)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun providePresenter(): RoomMemberContract.IPresenter {
        return RoomSeatInviteUserPresenter()
    }

    override fun provideModel(): RoomMemberContract.IModel {
        return RoomMemberModel()
    }

    /**
     * A zero lastJoinTime means a first page (see search()), which replaces the rows; any other
     * value appends them. The empty check counts the whole adapter, not this page. The load-more
     * flag compares the page size with pageCount: with pageCount 20, a page of 12 gives false and
     * a page of 20 gives true.
     */
    override fun onReceivedMemberList(pageCount: Int, userList: List<ChatRoomMemberForInviteEntity>, lastJoinTime: Long, key: String) {
        if (0L == lastJoinTime) {
            mAdapter.setData(userList)
        } else {
            mAdapter.addData(userList)
        }

        if (0 == mAdapter.itemCount) {
            stateFrameLayout?.setState(4)
            stateFrameLayout?.apply {
                setState(4)
                val tip: BaseTextView = emptyView.findViewById(R.id.emptyHintTv)
                tip.setText(R.string.friends_search_none)
            }
        } else {
            stateFrameLayout?.setState(3)
        }
        if (userList.size < pageCount) {
            mAdapter.setLoadMoreCompleted(false)
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
        swipeRefreshSmartMoreLayout?.setRefreshing(false)
    }

    /**
     * Any failure, first page or next page, switches to state 2, stops the spinner and ends the
     * pending load-more. Rows already shown stay in the adapter.
     */
    override fun onReceivedRequestRoomNumberFailed(errCode: Int, errMsg: String?, lastJoinTime: Long, key: String) {
        stateFrameLayout?.setState(2)
        swipeRefreshSmartMoreLayout?.setRefreshing(false)
        mAdapter.setLoadMoreCompleted()
    }

    /**
     * Marks that row as invited in the adapter.
     */
    override fun onReceivedInviteSuccess(userId: Int) {
        mAdapter.userInviteSuccess(userId)
    }

    /**
     * Shows the refresh spinner. Both the list and failure callbacks turn it off again.
     */
    override fun onReceivedLoading() {
        swipeRefreshSmartMoreLayout?.setRefreshing(true)
    }

    /**
     * Passes the presenter's invited-id list to the adapter so it can redraw those rows.
     */
    override fun onReceivedRefreshInvite(inviteUserList: ArrayList<Int>) {
        mAdapter.refreshInvite(inviteUserList)
    }

    /**
     * Every exit, including back, returns RESULT_OK with the presenter's invite list under
     * "voice_chat_seat_invite_list". The caller receives it even if no search was made.
     */
    override fun finish() {

        val intent = Intent().apply {
            putExtra("voice_chat_seat_invite_list", mPresenter.offerInviteUserList() as Serializable?)
        }

        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }
}
