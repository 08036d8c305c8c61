/*
 * Shows a list of friends to invite, with a StateFrameLayout switching between numbered states
 * around a RecyclerView. The two factories pack their arguments into a Bundle. The presenter
 * supplies the adapter and runs the requests, then reports back through the IView methods, each of
 * which sets the frame's state and may clear the list. onInitViews must run before any of these
 * callbacks or startSearch: until then both view fields are null, and the callbacks leave the
 * views untouched.
 */
package com.pelnoren.chunk.controller.activity.share.guess

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.party.R

class ShareInviteGuessFriendFragment : BaseMVPFrameFragment2<ShareInviteGuessFriendPresenter, ShareInviteGuessFriendModel>(), ShareInviteGuessFriendContract.IView {

    /**
     * Both fields are null until onInitViews binds them, so each callback below checks them before
     * touching the views.
     */
    private var shareInviteGuessFriendStateFrameLayout: StateFrameLayout? = null
    private var shareInviteGuessFriendRecycleView: RecyclerView? = null


    companion object {
        @JvmStatic
        fun newInstance(
            type: Int = 0,
            roomId: String? = null,
            roomName: String?,
            roomPlayMode: String?,
            roomSeatMode: String?
        ):ShareInviteGuessFriendFragment {
            val fragment = ShareInviteGuessFriendFragment()
            val bundle = Bundle()
            // type defaults to 0 and roomId to null; putString stores a null value as given.
            bundle.putInt("type", type)
            bundle.putString("roomId", roomId)
            bundle.putString("roomName", roomName)
            // The play and seat modes are stored under "roomMode" and "seatMode", not under their
            // parameter names, so code reading these arguments must use these keys.
            bundle.putString("roomMode", roomPlayMode)
            bundle.putString("seatMode", roomSeatMode)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * 用来处理 单挑的邀请逻辑
         * */
        @JvmStatic
        fun newInstanceForSingerDuelInvite(type: Int = 0, styleId: Int, inviteId: String?) : ShareInviteGuessFriendFragment {
            // Only type, style_id and invite_id are stored and none of the room keys are set, so
            // reading roomId from these arguments gives null.
            val fragment = ShareInviteGuessFriendFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("style_id", styleId)
            bundle.putString("invite_id", inviteId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onInitViews(view: View) {
        this.shareInviteGuessFriendStateFrameLayout = view.findViewById(R.id.shareInviteGuessFriendStateFrameLayout)
        this.shareInviteGuessFriendRecycleView = view.findViewById(R.id.shareInviteGuessFriendRecycleView)
        shareInviteGuessFriendStateFrameLayout?.let {
            // Starts in state 1 before any data arrives. The retry listener sets the same state
            // again before asking the presenter to reload, and skips the reload when the presenter
            // is null.
            it.state = 1
            it.resetOnRetryListener {
                it.state = 1
                if (null == mPresenter) {
                    return@resetOnRetryListener
                }
                mPresenter.request()
            }
        }
        // The adapter is owned by the presenter, so rows it adds appear in this list; this line
        // needs mPresenter to be set already.
        shareInviteGuessFriendRecycleView?.adapter = mPresenter.getAdapter()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_share_invite_guess_friend
    }

    override fun providePresenter(): ShareInviteGuessFriendPresenter {
        return ShareInviteGuessFriendPresenter()
    }

    override fun provideModel(): ShareInviteGuessFriendModel {
        return ShareInviteGuessFriendModel()
    }

    /**
     *
     * 内部回调
     *
     * */

    override fun onInviteGuessFriendSuccess() {
        // A successful load only sets state 3; the rows themselves arrive through the presenter's
        // adapter.
        shareInviteGuessFriendStateFrameLayout?.state = 3
    }

    override fun onInviteGuessFriendFailure(errno: Int, msg: String?) {
        if (shareInviteGuessFriendStateFrameLayout != null && mPresenter != null) {
            val adapter = mPresenter.getAdapter()
            // State 2 is set only when the adapter has no rows, so a failure after rows exist
            // keeps them on screen and leaves the state unchanged.
            if (adapter.itemCount == 0) {
                shareInviteGuessFriendStateFrameLayout!!.state = 2
            }
        }
    }

    override fun onInviteGuessFriendEmpty(resId: Int, msg: String?) {
        if (shareInviteGuessFriendRecycleView != null) {
            // Drops the RecyclerView's child views before the frame switches to state 4.
            shareInviteGuessFriendRecycleView?.removeAllViews()
        }
        if (shareInviteGuessFriendStateFrameLayout != null) {
            shareInviteGuessFriendStateFrameLayout?.let {
                it.state = 4
                val mEmptyImg = it.findViewById<ImageView>(R.id.mEmptyImg)
                if (mEmptyImg != null) {
                    // A resId of 0 hides the empty image; any other value shows it with that
                    // drawable. The message text is set as given, including null.
                    if (resId == 0) {
                        mEmptyImg.visibility = View.GONE
                    } else {
                        mEmptyImg.visibility = View.VISIBLE
                        mEmptyImg.setImageResource(resId)
                    }
                }
                val mEmptyMsg = it.findViewById<BaseTextView>(R.id.mEmptyMsg);
                if (mEmptyMsg != null) {
                    mEmptyMsg.text = msg;
                }
            }
        }
    }

    /**
     *  搜索好友
     * */
    override fun onInviteGuessFriendSearchInit() {
        if (shareInviteGuessFriendStateFrameLayout != null) {
            // Preparing a search sets state 3 and drops the list's current child views.
            shareInviteGuessFriendStateFrameLayout?.state = 3
        }
        if (shareInviteGuessFriendRecycleView != null) {
            shareInviteGuessFriendRecycleView?.removeAllViews()
        }
    }

    fun startSearch(searchKey: String?) {
        if (shareInviteGuessFriendStateFrameLayout != null) {
            // Sets state 1 before handing the key, which may be null, to the presenter; mPresenter
            // is used here without a null check.
            shareInviteGuessFriendStateFrameLayout?.state = 1
        }
        mPresenter.setSearchKey(searchKey)
    }


}
