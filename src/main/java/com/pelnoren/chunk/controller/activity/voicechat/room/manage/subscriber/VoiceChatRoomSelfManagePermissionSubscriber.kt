package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber

/**
 * Called when the user's own owner or manager rights change.
 */
interface VoiceChatRoomSelfManagePermissionSubscriber {

    /**
     *  自己的管理权限改变回调
     * @param isOwner 是否是房主
     * @param isManager 是否管理员
     */
    fun onSelfManagePermissionChanged(isOwner: Boolean, isManager: Boolean)

}
