/*
 * Turns duet singing process callbacks, from accompaniment download through singing to finishing,
 * plus invite and destroy messages, into calls on model._messageSender with one integer code per
 * event. Download progress and sing progress are first handed unfiltered to
 * model._processSubscriber, with true as the first argument, and only then throttled. A code is
 * sent only when the whole percentage or the whole second changes. The two private fields hold the
 * last sent values for that throttling. downloadPercentage is shared by
 * onProcessChangeToDownloading and onDownloadProgressUpdated, so the first progress update after a
 * process change is compared against the percentage code 20 already carried.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomRoomDestroyMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteResultMessage
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomProcessSubscriber
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyDownloadEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanySingParams

import kotlin.math.roundToInt

class InnerProcessSubscriber(private val model: FlashDuetRoomModel) : FlashDuetRoomProcessSubscriber {

    /**
     * Last percentage sent. It starts at -1, so the first computed value (0 to 100 while progress
     * stays within max) always differs from it and gets sent.
     */
    private var downloadPercentage = -1
    /**
     * Whole seconds of the last sent sing progress. -1 never equals a non-negative progress /
     * 1000, so the first onSingProgressChanged always sends code 27.
     */
    private var preSingProgressSeconds = -1L

    override fun onAccompanyChanged(pre: FlashDuetAccompanyEntity?, post: FlashDuetAccompanyEntity?) {
        // Only the new accompaniment is passed; pre is dropped.
        model._messageSender.s(18, post)
    }

    override fun onProcessChangeToNone() {
        model._messageSender.s(19)
    }

    override fun onProcessChangeToDownloading(accompany: FlashDuetAccompanyEntity?, progress: Int, max: Int) {
        // Percentage is rounded, e.g. progress 333 of max 1000 gives 33; a max of 0 gives 0.
        downloadPercentage = if (max == 0) 0 else (progress / max.toFloat() * 100).roundToInt()
        // Sends the array [accompany, percentage] together with the raw progress and max as
        // integer arguments. For example, 333 of 1000 sends [accompany, 33] with 333 and 1000.
        val soloPercentage = downloadPercentage
        val arr = model.provideObjectArray(2)
        arr[0] = accompany
        arr[1] = soloPercentage
        model._messageSender.s(20, arr, progress, max)
    }

    override fun onDownloadProgressUpdated(progress: Int, max: Int) {
        // The raw update reaches the process subscriber on every call, before and regardless of
        // the throttle below.
        model._processSubscriber?.let { subscriber ->
            subscriber.onDownloadProgressUpdated(true, progress, max)
        }
        val soloPercentage = if (max == 0) 0 else (progress / max.toFloat() * 100).roundToInt()
        // Example: after code 20 recorded 33, progress 334 of 1000 rounds to 33 and sends nothing.
        // Progress 340 rounds to 34 and sends code 21 with 34.
        if (soloPercentage != downloadPercentage) {
            downloadPercentage = soloPercentage
            model._messageSender.s(21, null, soloPercentage, 0)
        }
    }

    override fun onProcessChangeToDownloadFailed(accompany: FlashDuetAccompanyEntity?, @FlashDuetRoomConfig.DownloadFailedReason reason: Int) {
        // The failure reason travels as the first integer argument next to accompany.
        model._messageSender.s(22, accompany, reason, 0)
    }

    override fun onProcessChangeToWaitingAnotherDownloading(accompany: FlashDuetAccompanyEntity?) {
        model._messageSender.s(23, accompany)
    }

    override fun onProcessChangeToSingStarting(accompany: FlashDuetAccompanyEntity?, accompanyWithFiles: FlashDuetAccompanyDownloadEntity?) {
        // Code 24 array layout: index 0 is accompany and 1 is accompanyWithFiles.
        val arr = model.provideObjectArray(2)
        arr[0] = accompany
        arr[1] = accompanyWithFiles
        model._messageSender.s(24, arr)
    }

    override fun onProcessChangeToSinging(identity: FlashDuetRoomConfig.Identity?, isAnchorSingFirstPart: Boolean, accompany: FlashDuetAccompanyEntity?, accompanyWithFiles: FlashDuetAccompanyDownloadEntity?, accompanySingParams: FlashDuetAccompanySingParams?) {
        // Code 25 array order is identity, isAnchorSingFirstPart, accompany, accompanyWithFiles,
        // accompanySingParams; readers must index it the same way.
        val arr = model.provideObjectArray(5)
        arr[0] = identity
        arr[1] = isAnchorSingFirstPart
        arr[2] = accompany
        arr[3] = accompanyWithFiles
        arr[4] = accompanySingParams
        model._messageSender.s(25, arr)
    }

    override fun onSingStarted(accompany: FlashDuetAccompanyEntity?, accompanyStartTimeMillis: Int, accompanyEndTimeMillis: Int) {
        // The start and end times go as the two integer arguments.
        model._messageSender.s(26, accompany, accompanyStartTimeMillis, accompanyEndTimeMillis)
    }

    override fun onSingProgressChanged(progress: Int, duration: Int, skipTime: Int) {
        model._processSubscriber?.let { subscriber ->
            subscriber.onSingProgressChanged(true, progress, duration, skipTime)
        }
        // Only notify once per whole second of progress
        val progressSeconds = progress / 1000L
        // Division truncates: progress 2500 and 2999 both give 2, so only the first of them sends,
        // and 3000 gives 3 and sends. skipTime rides in the object slot, while progress and
        // duration fill the integer slots.
        if (progressSeconds != preSingProgressSeconds) {
            preSingProgressSeconds = progressSeconds
            model._messageSender.s(27, skipTime, progress, duration)
        }
    }

    override fun onSingCharacterChanged(@RoomConfig.DuetSinger character: Int, myTurn: Boolean) {
        // character goes as the first integer argument and myTurn as 1 or 0 in the second.
        model._messageSender.s(28, null, character, if (myTurn) 1 else 0)
    }

    override fun onProcessChangeToSingFinishing(accompany: FlashDuetAccompanyEntity?) {
        model._messageSender.s(29, accompany)
    }

    override fun onProcessChangeToSingFinished(accompany: FlashDuetAccompanyEntity?) {
        model._messageSender.s(30, accompany)
    }

    override fun onProcessChangeToSingAccompanyError(accompany: FlashDuetAccompanyEntity?) {
        model._messageSender.s(30, accompany)
    }

    override fun onReceivedFlashDuetRoomTacitModeInviteMessage(message: FlashDuetRoomInviteMessage) {
        // Code 34 packs beat, inviteId and expireTime in that order. Code 35 below keeps those
        // three slots and adds status at index 3.
        val arr = model.provideObjectArray(3)
        arr[0] = message.beat
        arr[1] = message.inviteId
        arr[2] = message.expireTime
        model._messageSender.s(34, arr)
    }

    override fun onReceivedFlashDuetRoomTacitModeInviteResultMessage(message: FlashDuetRoomInviteResultMessage) {
        val arr = model.provideObjectArray(4)
        arr[0] = message.beat
        arr[1] = message.inviteId
        arr[2] = message.expireTime
        arr[3] = message.status
        model._messageSender.s(35, arr)
    }

    override fun onReceivedFlashDuetRoomDestroyMessage(message: FlashDuetRoomRoomDestroyMessage) {
        // Code 36 array order is playMode, destroyReason, leaveUserId, result, destroyTime.
        val arr = model.provideObjectArray(5)
        arr[0] = message.playMode
        arr[1] = message.destroyReason
        arr[2] = message.leaveUserId
        arr[3] = message.result
        arr[4] = message.destroyTime
        model._messageSender.s(36, arr)
    }

    override fun onAnotherOneSkipped() {
        model._messageSender.s(37)
    }

}
