/*
 * Search screen for finding users by keyword and adding them to a room's blacklist. `initViews`
 * inflates the layout, binds the views, then wires the list and the input events. Searching, by
 * button or by the Enter key, trims the keyword and hands it to the presenter. Results fill the
 * adapter and switch the state layout. A successful add sets `hasAddNewUser`, so `finish` returns
 * `RESULT_OK` to the screen that opened this one, which then reloads its blacklist.
 */
package com.pelnoren.chunk.controller.activity.voicechat.blacklist

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.voicechat.blacklist.VoiceChatRoomBlacklistSearchAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class VoiceChatRoomBlacklistSearchActivity : BaseMVPFrameActivity<VoiceChatRoomBlacklistSearchContract.IPresenter, VoiceChatRoomBlacklistSearchContract.IModel>(), VoiceChatRoomBlacklistSearchContract.IView {
    private var edSearch: BaseEditText? = null
    private var ivClear: ImageView? = null
    private var tvSearch: BaseTextView? = null
    private var nestedStateFrameLayout: NestedStateFrameLayout? = null
    private var recyclerUser: RecyclerView? = null

    /**
     * Becomes true after the first successful add and is never reset. It decides whether `finish`
     * reports `RESULT_OK`.
     */
    private var hasAddNewUser: Boolean = false

    override fun providePresenter(): VoiceChatRoomBlacklistSearchContract.IPresenter = VoiceChatRoomBlacklistSearchPresenter()

    override fun provideModel(): VoiceChatRoomBlacklistSearchContract.IModel = VoiceChatRoomBlacklistSearchModel()

    override fun initData() {

    }

    /**
     * `setContentView` must come before the `findViewById` calls, and `initRecycler` must come
     * after `recyclerUser` is found, since it attaches the lazily created adapter.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_voice_chat_blacklist_search)
        edSearch = findViewById(R.id.ed_search)
        ivClear = findViewById(R.id.iv_clear)
        tvSearch = findViewById(R.id.tv_search)
        nestedStateFrameLayout = findViewById(R.id.nestedStateFrameLayout)
        recyclerUser = findViewById(R.id.recyclerUser)
        initRecycler()
        initEvent()
    }

    private fun initEvent() {
        val listener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (null == v) return
                when (v.id) {
                    R.id.iv_back -> finish()
                    // Clearing the text fires `afterTextChanged`, which hides the clear icon and
                    // disables the search button.
                    R.id.iv_clear -> edSearch?.setText("")
                    R.id.tv_search -> onSearchClicked()
                }
            }
        }
        findViewById<View>(R.id.iv_back).setOnClickListener(listener)
        ivClear?.setOnClickListener(listener)
        tvSearch?.setOnClickListener(listener)
        // Keeps the clear icon and the search button in step with whether the field has text: the
        // icon is shown and the button enabled only when the text is non-empty.
        edSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    ivClear?.visibility = View.VISIBLE
                    tvSearch?.isEnabled = true
                } else {
                    ivClear?.visibility = View.GONE
                    tvSearch?.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Runs the search on the Enter key-up only. Returning true for both Enter down and up
        // consumes the key, while other keys are passed on.
        edSearch?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                onSearchClicked()
            }
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_ENTER
        }
        // Shows the soft keyboard 200 ms after the events are wired.
        edSearch?.postDelayed({ CommonUtils.showSoftKeyboard(edSearch) }, 200)
    }

    fun initRecycler() {
        recyclerUser?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter
        }
    }

    private fun closeSoftKeyBoard() {
        SoftKeyboardUtils.closeSoftKeyBoard(this, edSearch)
    }

    /**
     * Closes the keyboard before leaving. `RESULT_OK` is set only after a successful add;
     * otherwise no result is set here. The back icon also goes through this path.
     */
    override fun finish() {
        closeSoftKeyBoard()
        if (hasAddNewUser) setResult(RESULT_OK)
        super.finish()
    }

    /**
     * Created on first use, in `initRecycler`. An add tap sends the user id to the presenter, and
     * a tap on a user opens the user panel.
     */
    private val mAdapter by lazy {
        VoiceChatRoomBlacklistSearchAdapter().apply {
            setOnItemClickListener(object : VoiceChatRoomBlacklistSearchAdapter.OnItemClickListener {
                override fun onAdd(userId: Int) { //添加黑名单
                    mPresenter.addToBlacklist(userId)
                }

                override fun onShowUserPanel(info: SearchUserEntity) { //展示用户面板
                    showUserPanel(info)
                }
            })
        }
    }

    fun showUserPanel(info: SearchUserEntity) {
        val roomId = mPresenter.getRoomId()
        // Opens the panel for the searched user in the current room with the owner role, tagged
        // with source `black_search` and the search-follow source.
        UserPanelDialog.show(this, "black_search", info.userId, info, roomId, RoomConfig.RoleEnum.OWNER, false
                , FollowConfig.FollowSource.SEARCH_FOLLOW, object : UserPanelDialog.UserPanelListenerAdapter() {
            override fun onIntoRoomClicked(roomId: String, typeEnum: RoomConfig.RoomTypeEnum): Boolean {
                // Only enter when the target differs from the current room
                if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mPresenter.getRoomId())) {
                    EnterRoomUtils(this@VoiceChatRoomBlacklistSearchActivity).enterRoom(roomId, typeEnum)
                }
                // Returns true in every case, including when the target room is empty or is the
                // current room and nothing is entered.
                return true
            }
        })
    }

    /**
     * A blank or whitespace-only keyword is ignored. Otherwise the keyboard is closed before the
     * presenter is asked to search.
     */
    private fun onSearchClicked() {
        val keyword = edSearch?.text?.toString()?.trim()
        if (keyword.isNullOrBlank()) return
        closeSoftKeyBoard()
        mPresenter.onSearchUser(keyword)
    }

    override fun onRequestSearchUserSuccess(str: String, data: List<SearchUserEntity>?) {
        // Success and failure set different states on the layout, 3 and 2, and the adapter gets
        // the new list, which may be null.
        nestedStateFrameLayout?.setState(3)
        mAdapter.setData(data)
    }

    override fun onRequestSearchUserFailed(errno: Int, errMsg: String?) {
        nestedStateFrameLayout?.setState(2)
        // A failed search empties the list rather than keeping the previous results.
        mAdapter.setData(null)
    }

    /**
     * Marks that the caller must reload, then lets the adapter update the entry for that user id.
     */
    override fun addToBlacklistSuccess(userIds: Int) {
        hasAddNewUser = true
        mAdapter.addToBlacklist(userIds)
    }

    override fun addToBlacklistFailed(errno: Int, errMsg: String?) {
        // A failed add only shows the error message and leaves `hasAddNewUser` unchanged.
        ToastUtils.showText(errMsg)
    }

    companion object {
        /**
         * Puts the room id under `room_id`, the same extra key that
         * `VoiceChatRoomBlacklistPresenter` reads.
         */
        @JvmStatic
        fun getOpenIntent(context: Context, roomId: String): Intent = Intent(context, VoiceChatRoomBlacklistSearchActivity::class.java).apply { putExtra("room_id", roomId) }
    }


}
