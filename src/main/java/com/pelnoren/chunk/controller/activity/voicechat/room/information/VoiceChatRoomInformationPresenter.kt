/*
 * Presenter for the room information panel. It subscribes itself to the model when the view is
 * created, then unsubscribes and releases the model when the view is destroyed.
 * refreshRoomInformation spreads one set of room fields over separate view callbacks. Click
 * actions and exclusive-member updates are forwarded to the view unchanged. Opening a family home
 * is guarded by the host activity's state.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.information

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

internal class VoiceChatRoomInformationPresenter : VoiceChatRoomInformationContract.IPresenter(), VoiceChatRoomInformationContract.IModel.Subscriber {

    /**
     * Non-null only between onIViewCreated and onIViewDestroyed.
     */
    private var mMemberSubscription: Subscription? = null

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The presenter itself is the subscriber, so model events land in
        // onExclusiveMembersChanged.
        mMemberSubscription = mModel.subscribe(this)
    }

    override fun onIViewDestroyed() {
        // Unsubscribes before the model releases its message sender.
        mMemberSubscription?.unsubscribe()
        mMemberSubscription = null
        mModel.release()
    }

    override fun refreshRoomInformation(isAutoStartRoom: Boolean, roomName: String?, roomCode: String?, roomPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, roomPasswordOn: Boolean, roomOwnerId: String?, ranking: List<BaseUserEntity>?, isExclusiveSeatSwitch: Boolean, family: FamilyEntity?) {
        mView.onReceivedIsAutoStartRoom(isAutoStartRoom);
        mView.onReceivedRoomNameChanged(roomName)
        mView.onReceivedRoomCodeChanged(roomCode)
        mView.onReceivedRoomPasswordStateChanged(roomPasswordOn)
        mView.onReceivedShowRoomCollect(roomOwnerId)
        // The collect state is reset to false on every refresh, whatever the other arguments are.
        mView.onReceivedRoomCollectStateChanged(false)
        mView.onReceivedGiftRankingChanged(ranking)
        mView.onReceivedRoomExclusiveSeatSwitchChanged(isExclusiveSeatSwitch)
        mView.onReceivedFamilyNameplate(family)
    }

    override fun collectOrCancelCollectRoom() {
        mView.collectOrCancelCollectRoom()
    }

    override fun roomGiftRankClick() {
        mView.roomGiftRankClick()
    }

    override fun roomMemberClick() {
        mView.roomMemberClick()
    }

    override fun roomNoticeClick() {
        mView.roomNoticeClick()
    }

    /**
     * Passed to the view as received, nulls included.
     */
    override fun onExclusiveMembersChanged(members: Array<VoiceChatRoomMemberEntity?>) {
        mView.onExclusiveMembersChanged(members)
    }

    override fun roomOpenFamilyHome(family: FamilyEntity) {
        val activity = mView.provideFragmentAct()
        // Skips the launch when there is no activity or it is finishing, so nothing is started
        // from a host that is going away.
        if (activity != null && !activity.isFinishing) {
            FamilyHomeActivity.open(activity, family.familyId)
        }
    }
}
