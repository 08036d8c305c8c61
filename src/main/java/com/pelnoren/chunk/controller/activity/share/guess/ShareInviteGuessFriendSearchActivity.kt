/*
 * Shows a friend-search screen that wraps ShareInviteGuessFriendFragment with a search bar. The
 * companion launchers pack extras into an Intent. receiveParam reads them and sets currentMode,
 * which initData needs before it picks the fragment factory, finds the views and wires the
 * listeners. Typed text reaches the fragment only through search(), which runs from the search
 * button or the keyboard's search action. The fragment sends its loading state back as a fragment
 * result under "request_key", and that result drives the refresh indicator.
 */
package com.pelnoren.chunk.controller.activity.share.guess

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentResultListener
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.party.R

class ShareInviteGuessFriendSearchActivity : BaseActivity() {
    private var mShareInviteGuessSwipeRefresh: SwipeRefreshSmartMoreLayout? = null
    private var mLlBackLayout: LinearLayout? = null
    private var mFlContainer: FrameLayout? = null
    private var mEtSearch: BaseEditText? = null
    private var mTvSearch: BaseTextView? = null
    private var mIvClear: ImageView? = null
    private var mLlSearchView: LinearLayout? = null

    private var mShareInviteGuessFriendFragment: ShareInviteGuessFriendFragment? = null

    /**
     * Handles the back, clear and search views by view id; clicks from any other id do nothing.
     */
    private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mLlBackLayout -> {
                    onBackPressed()
                }
                R.id.mIvClear -> {
                    // Clearing the text fires afterTextChanged, which then hides this icon and
                    // disables the search button.
                    mEtSearch?.setText("")
                }
                R.id.mTvSearch -> {
                    search()
                }
            }
        }
    }

    /**
     * Trims the query and stops on null or blank text, so whitespace-only input never reaches the
     * fragment; for example "  ab " is sent as "ab". The keyboard is closed before the fragment
     * search starts.
     */
    private fun search() {
        val s = mEtSearch?.text?.toString()?.trim() ?: return
        if (TextUtils.isEmpty(s)) {
            return
        }
        SoftKeyboardUtils.closeSoftKeyBoard(this)
        mShareInviteGuessFriendFragment?.startSearch(s)
    }

    /**
     * 0 means a room invite and 1 means an invite by style and invite id; receiveParam sets it and
     * initData reads it.
     */
    private var currentMode = 0
    private  var roomId: String? = null
    private var roomName: String? = null
    private var roomPlayMode: String? = null
    private var roomSeatMode: String? = null
    private var styleId: Int = 0
    private var inviteId: String? = null

    /**
     * The presence of the roomId key picks the mode, not its value. open and openWithAnima always
     * put that key, even when its value is null, so they lead to mode 0. openForInviteWithAnima
     * leaves the key out, so it leads to mode 1. A missing style_id reads as 0.
     */
    override fun receiveParam() {
        if(intent.hasExtra("roomId")) {
            roomId = intent.getStringExtra("roomId")
            roomName = intent.getStringExtra("roomName")
            roomPlayMode = intent.getStringExtra("roomMode")
            roomSeatMode = intent.getStringExtra("seatMode")
            currentMode = 0
        } else {
            styleId = intent.getIntExtra("style_id", 0)
            inviteId = intent.getStringExtra("invite_id")
            currentMode = 1
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_share_invite_guess_friend_search)
    }

    override fun initData() {

        // Both factories get 4 as their first argument. The fragment is only built here and is
        // attached by the transaction further down.
        mShareInviteGuessFriendFragment = if(currentMode == 0) {
            ShareInviteGuessFriendFragment.newInstance(4, roomId, roomName, roomPlayMode, roomSeatMode)
        }  else {
            ShareInviteGuessFriendFragment.newInstanceForSingerDuelInvite(4, styleId, inviteId)
        }
        mShareInviteGuessSwipeRefresh = findViewById(R.id.mShareInviteGuessSwipeRefresh)
        mLlBackLayout = findViewById(R.id.mLlBackLayout)
        mFlContainer = findViewById(R.id.mFlContainer)
        mEtSearch = findViewById(R.id.mEtSearch)
        mTvSearch = findViewById(R.id.mTvSearch)
        mIvClear = findViewById(R.id.mIvClear)
        mLlSearchView = findViewById(R.id.llSearchView)

        mLlBackLayout?.setOnClickListener(mOnBaseClickListener)
        mIvClear?.setOnClickListener(mOnBaseClickListener)
        mTvSearch?.setOnClickListener(mOnBaseClickListener)
        mEtSearch?.let {
            // Focus goes to the search field so that the visible soft-input state set below brings
            // up the keyboard for it.
            it.requestFocus()
            // Returning true consumes the search action. Any other action returns false and gets
            // the default handling.
            it.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search()
                    return@setOnEditorActionListener true
                }

                return@setOnEditorActionListener false
            }

            it.addTextChangedListener(object: TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Keeps the clear icon and the search button in step with the text: any content
                // shows the icon and enables search, and empty text hides the icon and disables
                // search. This runs only after an edit, so before the first change both keep the
                // state the layout gives them.
                override fun afterTextChanged(s: Editable) {
                    if(s.isNotEmpty()) {
                        mIvClear?.isVisible = true
                        mTvSearch?.isEnabled = true
                    } else {
                        mIvClear?.isVisible = false
                        mTvSearch?.isEnabled = false
                    }
                }

            })
        }

        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved. The window then asks for the keyboard and pans the content instead of resizing
        // it.
        mShareInviteGuessFriendFragment?.let {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.mFlContainer, it)
                commitAllowingStateLoss()
            }

            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
        }

        // The listener is tied to this activity's lifecycle. A result_key of true shows the
        // refresh spinner, false hides it, and a missing key reads as false.
        supportFragmentManager.setFragmentResultListener("request_key", this, FragmentResultListener { requestKey, result ->
            when (requestKey) {
                "request_key" -> {
                    val result = result.getBoolean("result_key")
                    mShareInviteGuessSwipeRefresh?.setRefreshing(result)
                }
            }
        })
    }

    companion object {
        /**
         * roomId defaults to null but is still put as an extra, so this launcher always leads to
         * mode 0. A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an
         * activity.
         */
        fun open(context: Context, roomId: String? = null, roomName: String?, roomPlayMode: String?, roomSeatMode: String?) {
            val openIntent = Intent(context, ShareInviteGuessFriendSearchActivity::class.java)
            openIntent.putExtra("roomId", roomId)
            openIntent.putExtra("roomName", roomName)
            openIntent.putExtra("roomMode", roomPlayMode)
            openIntent.putExtra("seatMode", roomSeatMode)
            if (context !is ComponentActivity) {
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(openIntent)
        }

        @JvmStatic
        fun openWithAnima(
            context: Context,
            mView: View?,
            roomId: String? = null,
            roomName: String?,
            roomPlayMode: String?,
            roomSeatMode: String?
        ) {
            val openIntent = Intent(context, ShareInviteGuessFriendSearchActivity::class.java)
            openIntent.putExtra("roomId", roomId)
            openIntent.putExtra("roomName", roomName)
            openIntent.putExtra("roomMode", roomPlayMode)
            openIntent.putExtra("seatMode", roomSeatMode)
            if (context !is ComponentActivity) {
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(openIntent)
            } else {
                if (mView != null) {
                    // Smart-cast from the ComponentActivity check above, which is the Activity
                    // that makeSceneTransitionAnimation needs.
                    val mActivity = context
                    val animation = ActivityOptions.makeSceneTransitionAnimation(
                        mActivity, mView, "search_input"
                    )
                    context.startActivity(openIntent, animation.toBundle())
                } else {
                    context.startActivity(openIntent)
                }
            }
        }

        @JvmStatic
        fun openForInviteWithAnima(
            context: Context,
            mView: View?,
            styleId: Int?,
            inviteId: String?
        ) {
            val openIntent = Intent(context, ShareInviteGuessFriendSearchActivity::class.java)
            openIntent.putExtra("style_id", styleId)
            openIntent.putExtra("invite_id", inviteId)
            if (context !is ComponentActivity) {
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(openIntent)
            } else {
                if (mView != null) {
                    val mActivity = context
                    val animation = ActivityOptions.makeSceneTransitionAnimation(
                        mActivity, mView, "search_input"
                    )
                    context.startActivity(openIntent, animation.toBundle())
                } else {
                    context.startActivity(openIntent)
                }
            }
        }
    }
}
