/*
 * Forwards user change callbacks from a FlashDuetRoomUserEntity to a FlashDuetRoomUserHolder that
 * it holds only by weak reference. Each of the five binder callbacks reads the holder once and
 * passes its arguments unchanged to the matching process method. Once the holder has been
 * collected, every callback does nothing. Because this binder never keeps the holder alive,
 * updates only arrive while something else holds a strong reference to it.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.user

import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import java.lang.ref.WeakReference

internal class UserDataChangeBinder(holder: FlashDuetRoomUserHolder) :
    FlashDuetRoomUserEntity.FlashDuetRoomUserBinder.BaseInformationBinder,
    FlashDuetRoomUserEntity.FlashDuetRoomUserBinder.SpeakingStatusBinder,
    FlashDuetRoomUserEntity.FlashDuetRoomUserBinder.MicrophoneStatusBinder,
    FlashDuetRoomUserEntity.FlashDuetRoomUserBinder.UserStateBinder,
    FlashDuetRoomUserEntity.FlashDuetRoomUserBinder.ExplosionStatusBinder {

    // region fields
    private val _holderRef = WeakReference<FlashDuetRoomUserHolder>(holder)
    // endregion

    // region implements FlashDuetRoomUserEntity.FlashDuetRoomUserBinder.BaseInformationBinder
    override fun onBaseInformationUpdated(user: BaseUserEntity) {
        // The safe call turns a collected holder into a silent no-op instead of an error.
        _holderRef.get()?.processBaseInformationUpdated(user)
    }
    // endregion

    // region implements FlashDuetRoomUserEntity.FlashDuetRoomUserBinder.MicrophoneStatusBinder
    override fun onMicrophoneStatusUpdated(isEnabled: Boolean, isSpeaking: Boolean) {
        // The microphone and speaking callbacks carry the same two flags in opposite order, so
        // each is forwarded in its own order to its own process method.
        _holderRef.get()?.processMicrophoneStatusUpdated(isEnabled, isSpeaking)
    }
    // endregion

    // region implements FlashDuetRoomUserEntity.FlashDuetRoomUserBinder.SpeakingStatusBinder
    override fun onSpeakingStatusUpdated(isSpeaking: Boolean, isMicrophoneEnabled: Boolean) {
        _holderRef.get()?.processSpeakingStatusUpdated(isSpeaking, isMicrophoneEnabled)
    }
    // endregion

    // region implements FlashDuetRoomUserEntity.FlashDuetRoomUserBinder.UserStateBinder / ExplosionStatusBinder
    override fun onUserStateUpdated(@FlashDuetRoomUserEntity.UserState state: Int) {
        // The state is an Int restricted by the UserState annotation and is passed through without
        // checking.
        _holderRef.get()?.processUserStateUpdated(state)
    }

    override fun onExplosionStatusUpdated(isExplosion: Boolean) {
        // Forwarded as is; this binder keeps no earlier explosion flag, so repeated equal values
        // each reach the holder.
        _holderRef.get()?.processExplosionStatusUpdated(isExplosion)
    }
    // endregion
}
