/*
 * Presenter for the user search screen that turns view events into model calls and pushes results
 * back to the view. Search results, follow and unfollow outcomes, and status changes from the
 * avatar dialog all reach the view through onReceived callbacks keyed by user id. Every call goes
 * through the nullable mView and mModel, so the request is dropped when either one is missing. A
 * missing activity reaches the model as a null context, which also ends the call.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Intent
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.model.room.SearchUserEntity

class SearchUserPresenter: SearchUserContract.IPresenter() {

    override fun userAvatarClick(userEntity: SearchUserEntity) {
        // The panel dialog opens only while the host activity is not finishing, and any follow
        // status change made inside it is forwarded to the view.
        mView?.provideFragmentAct()?.let { act ->
            if (!act.isFinishing) {
                UserPanelDialog.show(act, "home_search_user", userEntity.userId, userEntity, false, FollowConfig.FollowSource.SEARCH_FOLLOW, object : UserPanelDialog.UserPanelListenerAdapter() {
                    override fun onFollowStatusChanged(user: PanelUserEntity, status: Int) {
                        mView?.onReceivedUserFollowStatusChanged(user.userId, status)
                    }
                })
            }
        }
    }

    override fun attention(user: SearchUserEntity) {
        // Values 1 and 3 share the chat branch, 0 and 2 both go to the two-argument overload, and
        // any other value does nothing.
        when (user.relationShip) {
            1, 3 -> {
                // already followed: open the chat with this user
                mView?.provideFragmentAct()?.let { act ->
                    val intent = Intent(act, ChatActivity::class.java)
                    intent.putExtra("base_user_entity", user as Parcelable)
                    intent.putExtra("chat_from", 7)
                    intent.putExtra("show_unread_tip", false)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mView?.onReceivedOpenActivityInstructions(intent, false)
                }
            }
            2 -> {
                attention(user, user.relationShip)
            }

            0 -> {
                attention(user, user.relationShip)
            }
            else -> {

            }
        }
    }

    fun attention(user: SearchUserEntity, relationShip: Int) {
        // The single-argument attention reaches this only with 0 or 2, so the cancel hint branch
        // runs only when a caller passes 1 or 3 directly.
        if (1 != relationShip && 3 != relationShip) {
            mModel?.follow(mView?.provideFragmentAct(), user, FollowConfig.FollowSource.SEARCH_FOLLOW.source, object : SearchUserContract.IModel.IAttentionStateListener {
                override fun onChangeStateSuccess(userId: Int, relationShip: Int) {
                    mView?.onReceivedHideInput()
                    // Input is hidden on both success and failure, but the status update is
                    // forwarded only when the reported id matches the user this call was made for.
                    if (userId == user.userId) {
                        mView?.onReceivedUserFollowStatusChanged(userId, relationShip)
                    }
                }

                override fun onChangeStateFail(errno: Int, errMsg: String?) {
                    mView?.onReceivedHideInput()
                }
            })
        } else {
            mView?.onReceivedShowAttentionCancelHint(user)
        }
    }

    override fun removeAttention(user: SearchUserEntity) {
        mModel?.removeAttention(mView?.provideFragmentAct(), user, object : SearchUserContract.IModel.IAttentionStateListener {
            override fun onChangeStateSuccess(userId: Int, relationShip: Int) {
                if (userId == user.userId) {
                    mView?.onReceivedUserFollowStatusChanged(userId, relationShip)
                }
            }

            // Unfollow failures are not reported to the view, so its displayed state stays as it
            // was.
            override fun onChangeStateFail(errno: Int, errMsg: String?) {

            }
        })
    }

    override fun search(keyWord: String?) {
        mModel?.search(mView?.provideFragmentAct(), keyWord, object : SearchUserContract.IModelSearchResult {
            override fun onSearchStart() {
                mView?.onReceivedDisplayLoadingInstructions()
            }

            override fun onSearchUserSuccess(keyWord: String, list: ArrayList<SearchUserEntity>) {
                mView?.onReceivedSearchResultSuccess(keyWord, list)
            }

            // Both failure overloads lead to the same view call, so error codes and messages are
            // not passed on.
            override fun onSearchFailed() {
                mView?.onReceivedSearchResultFail()
            }

            override fun onSearchFailed(errno: Int, errMsg: String?) {
                mView?.onReceivedSearchResultFail()
            }
        })
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        mView?.onIViewResumed()
    }
}
