/*
 * Searches users for a room and adds them to its blacklist. Typed text toggles the clear icon and
 * the search button. The search button or the Enter key trims the text and hands it to the
 * presenter. Results come back through onRequestSearchUserSuccess or onRequestSearchUserFailed,
 * which switch between the list and the empty message. Row actions either go to the presenter to
 * add a user or open the user panel, and a successful add refreshes a single row through the
 * adapter. open() starts the screen with the room id and the existing blacklist as intent extras.
 */
package com.pelnoren.chunk.controller.activity.room.blacklist.search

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
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.room.blacklist.RoomBlacklistSearchAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.RoomBlackListUserEntity
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

/**
 * 房间黑名单搜索
 */
class RoomBlackListSearchActivity : BaseMVPFrameActivity<RoomBlacklistSearchPresenter, RoomBlacklistSearchModel>(),
        RoomBlacklistSearchConsole.IView {
    private var ed_search: BaseEditText? = null
    private var iv_clear: ImageView? = null
    private var tv_search: BaseTextView? = null
    private var empty_text: BaseTextView? = null
    private var recyclerUser: RecyclerView? = null

    /**
     * Built lazily on first access from initRecycler; adding a user goes to the presenter, and the
     * user panel is always opened with the owner role and the presenter's room id.
     */
    private val mAdapter: RoomBlacklistSearchAdapter by lazy {
        RoomBlacklistSearchAdapter().apply {
            setOnItemClickListener(object : RoomBlacklistSearchAdapter.OnItemClickListener {
                override fun onAdd(userId: Int) {
                    mPresenter.addUserToBlacklist(userId)
                }

                override fun onShowUserPanel(info: SearchUserEntity) {
                    UserPanelDialog.show(this@RoomBlackListSearchActivity, "black_search", info.userId, info,
                            mPresenter.getRoomId(), RoomConfig.RoleEnum.OWNER, false, FollowConfig.FollowSource.SEARCH_FOLLOW,
                            object : UserPanelDialog.UserPanelListenerAdapter() {
                                override fun onIntoRoomClicked(roomId: String, typeEnum: RoomConfig.RoomTypeEnum): Boolean {
                                    // A room is entered only when its id is non-empty and differs
                                    // from the current room; true is returned in every case,
                                    // including when nothing is entered.
                                    if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mPresenter.getRoomId())) {
                                        EnterRoomUtils(this@RoomBlackListSearchActivity)
                                                .enterRoom(roomId, typeEnum, "userPanel")
                                    }
                                    return true
                                }
                            })
                }
            })
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_blacklist_search)
        ed_search = findViewById(R.id.ed_search)
        iv_clear = findViewById(R.id.iv_clear)
        tv_search = findViewById(R.id.tv_search)
        recyclerUser = findViewById<RecyclerView>(R.id.recyclerUser)
        empty_text = findViewById(R.id.empty_text)

        findViewById<View>(R.id.iv_back).setOnClickListener(clickListener)
        iv_clear?.setOnClickListener(clickListener)
        tv_search?.setOnClickListener(clickListener)

        // initRecycler runs after the view lookups because it depends on recyclerUser already
        // being assigned.
        initRecycler()
        ed_search?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // The clear icon is shown and the search button enabled only while the field has
            // characters, so pressing iv_clear, which sets empty text, hides the icon and disables
            // the button again.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    iv_clear?.visibility = View.VISIBLE
                    tv_search?.isEnabled = true
                } else {
                    iv_clear?.visibility = View.GONE
                    tv_search?.isEnabled = false
                }
            }
        })

        // Every Enter event is consumed, so the field does not handle it further, but the search
        // runs only on key up, so one press searches once instead of on both down and up.
        ed_search?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                onSearchClicked()
            }
            keyCode == KeyEvent.KEYCODE_ENTER
        }
        // Posting the keyboard call 200 ms later makes it run after initViews has returned rather
        // than in the middle of view setup.
        ed_search?.postDelayed({
            CommonUtils.showSoftKeyboard(ed_search)
        }, 200)
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.tv_search -> {
                    onSearchClicked()
                }
                R.id.iv_clear -> {
                    ed_search?.setText("")
                }
                R.id.iv_back -> {
                    // The keyboard is closed explicitly before finishing the screen.
                    SoftKeyboardUtils.closeSoftKeyBoard(this@RoomBlackListSearchActivity, ed_search)
                    finish()
                }
            }
        }
    }

    private fun onSearchClicked() {
        // Input such as "  abc " is sent as "abc", while "   " returns early and sends nothing.
        val str = ed_search?.text?.toString()?.trim()
        if (str.isNullOrBlank()) {
            return
        }
        mPresenter.searchUser(str)
    }

    override fun initData() {

    }

    override fun providePresenter(): RoomBlacklistSearchPresenter {
        return RoomBlacklistSearchPresenter()
    }

    override fun provideModel(): RoomBlacklistSearchModel {
        return RoomBlacklistSearchModel()
    }

    fun initRecycler() {
        recyclerUser?.layoutManager = LinearLayoutManager(this)
        recyclerUser?.adapter = mAdapter
    }

    override fun onRequestSearchUserSuccess(str: String, data: List<SearchUserEntity>?, blacklist: List<RoomBlackListUserEntity>?) {
        // A null or empty result only hides the list and leaves the adapter's previous rows in
        // place until a later search replaces them.
        if (data.isNullOrEmpty()) {
            empty_text?.visibility = View.VISIBLE
            recyclerUser?.visibility = View.GONE
        } else {
            empty_text?.visibility = View.GONE
            recyclerUser?.visibility = View.VISIBLE
            mAdapter.setData(str, data, blacklist)
        }
    }

    override fun onRequestSearchUserFailed(errno: Int, errMsg: String?) {
        empty_text?.visibility = View.VISIBLE
        recyclerUser?.visibility = View.GONE
    }

    override fun onAddBlacklistSuccess(userId: IntArray) {
        // Only the first id reaches the adapter; for [42, 7] just 42 is refreshed, and an empty
        // array is ignored.
        userId.takeIf {
            it.isNotEmpty()
        }?.run {
            mAdapter.notifySingleStatus(
                this[0]
            )
        }
    }

    override fun onAddBlacklistFailed(errno: Int, errMsg: String?) {
        ToastUtils.showText(errMsg)
    }


    companion object {
        /**
         * 打开黑名单搜索界面
         *
         * @param context
         * @param roomId  房间id
         */
        @JvmStatic
        fun open(
            context: Context,
            roomId: String?,
            blacklist: ArrayList<RoomBlackListUserEntity>?
        ) {
            // "room_id" is the same key RoomBlacklistPresenter reads; "room_user_blacklist"
            // carries the existing list, which may be null.
            val intent = Intent(context, RoomBlackListSearchActivity::class.java)
            intent.putExtra("room_id", roomId)
            intent.putParcelableArrayListExtra("room_user_blacklist", blacklist)
            context.startActivity(intent)
        }
    }
}
