/*
 * Callbacks from the batch-invite fragment and its presenter to the host: back and search
 * navigation, keyboard visibility, and adding or reading selected friends.
 */
package com.pelnoren.chunk.controller.activity.share.batchinvite

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import java.util.ArrayList

interface ShareBatchInviteInterface {

    fun onShareBatchInviteBack()

    fun onShareBatchInviteAddUser(friends: FriendsInfo, add:Boolean):Boolean

    fun onShareBatchInviteSelectUser():ArrayList<BaseUserEntity>

    fun onShareBatchInviteInitSuccess()

    fun onShareBatchInviteToSearch()

    fun onShareBatchInviteSearchCancel()

    fun onShowOrHideInput(show: Boolean)

    fun onResetSearch():Boolean
}
