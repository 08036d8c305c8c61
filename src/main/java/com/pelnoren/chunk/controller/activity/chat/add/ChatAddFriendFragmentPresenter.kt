/*
 * Connects the add-friend search screen to its model. The view's search input goes to the model
 * along with the view's activity, and the model's replies come back here to be sorted into empty,
 * filled or failed results for the view. Clicking a result either follows the user or opens a
 * chat, depending on relationShip, and clicking an avatar opens a user panel. Both paths report
 * new follow states through onFollowStatusChanged so the list can update.
 */
package com.pelnoren.chunk.controller.activity.chat.add

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.chunk.model.user.social.FriendsData

class ChatAddFriendFragmentPresenter : ChatAddFriendFragmentContract.IPresenter(), ChatAddFriendFragmentContract.IModel.Callback {
    override fun onIViewCreated() {
        super.onIViewCreated()
        // The model holds this presenter as its one callback, so search replies are only delivered
        // after the view has been created.
        mModel.setCallback(this)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
    }

    override fun provideSearch(input: String) {
        mModel.provideSearch(mView.provideFragmentAct(), input)
    }

    override fun onAttentionClicked(tag: SearchUserEntity) {
        val activity: FragmentActivity? = mView.provideFragmentAct()
        if(activity == null)return
        // A relationShip outside 0 to 3 matches no branch, and the click does nothing.
        when(tag.relationShip){
            // not followed yet: follow the user
            0, 2 ->{
                FriendsData(activity).addAttention(tag, FollowConfig.FollowSource.SEARCH_FOLLOW.source, object: FriendsData.AttentionListener(){
                    override fun onSuccess(followEntity: FollowResponseOfPostEntity) {
                        // The view receives the relationShip returned by the follow response, not
                        // a value computed locally.
                        mView.onFollowStatusChanged(tag.userId, followEntity.relationShip)
                    }

                    // A failed follow leaves the view unchanged.
                    override fun onFail(errno: Int, errMsg: String?) {
                    }
                })
            }
            // already followed: open the chat
            1, 3 ->{
                val intent = Intent(activity, ChatActivity::class.java)
                intent.putExtra("base_user_entity", tag)
                intent.putExtra("chat_from", 7)
                intent.putExtra("show_unread_tip", false)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }
    }

    override fun onUserAvatarClicked(tag: SearchUserEntity) {
        val activity = mView.provideFragmentAct()
        if(activity == null)return
        UserPanelDialog.show(activity, "home_search_user", tag.userId, tag, false, FollowConfig.FollowSource.SEARCH_FOLLOW, object: UserPanelDialog.UserPanelListenerAdapter(){
            override fun onFollowStatusChanged(user: PanelUserEntity, relationShip: Int) {
                mView.onFollowStatusChanged(user.userId, relationShip)
            }
        })
    }

    override fun onReceivedSearchSucceed(searchUserEntities: ArrayList<SearchUserEntity>) {
        // The view never receives an empty success list; an empty result is reported as
        // onReceivedSearchEmp.
        if(searchUserEntities.size == 0){
            mView.onReceivedSearchEmp()
            return
        }
        mView.onReceivedSearchSucceed(searchUserEntities)
    }

    override fun onReceivedSearchFailed(errno: Int, errMsg: String?) {
        // The error code and message are dropped, so the view only learns that the search failed.
        mView.onReceivedSearchFailed()
    }

}
