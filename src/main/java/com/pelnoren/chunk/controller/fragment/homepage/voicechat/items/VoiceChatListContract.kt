/*
 * Declares the MVP contract for the voice chat room list. IModel sends network requests and
 * reports back through its nested RoomGuessCallback. IView receives list results, per-card preview
 * results and a long series of live room events. IPresenter is the abstract base typed on both.
 * Each result passes through RoomGuessCallback with its tagType, so one callback can tell which
 * list request produced it. The model needs its callback through setCallback before any request,
 * because VoiceChatListModel drops results when none is set.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.controller.activity.room.RoomConfig.EnterRoomSource
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.controller.adapter.home.VoiceChatCardAdapter
import com.pelnoren.chunk.controller.adapter.home.VoiceChatCardAdapter.RoomGuessViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.guess.NoviceTaskInfoEntity
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceChatCardPreviewEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.room.TreasureEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo

class VoiceChatListContract {


    interface IModel : MVPFrameContract.IModel{
        interface RoomGuessCallback {
            /**
             * playMode is the mode the list was requested with. VoiceChatListModel passes null for
             * family results, and it sets tagType to TAG_TYPE_HOT for the play-mode list and to
             * TAG_TYPE_FAMILY for the family list.
             */
            fun onRequestSuccess(
                entity: VoiceRoomResultEntity,
                playMode: VoiceRoomPlayModeEnum?,
                tagType: Int
            )

            /**
             * roomId, holder and requestTimeMills come back unchanged from requestPreviewRoom, so
             * the receiver can match the result to the card that asked. config is the room
             * configuration loaded before the preview request was sent.
             */
            fun onRequestPreviewRoomSuccess(
                roomId: String,
                holder: RoomGuessViewHolder,
                roomInfo: VoiceChatCardPreviewEntity,
                config: VoiceChatRoomConfigEntity,
                requestTimeMills: Long
            )

            /**
             * Also used when loading the room config fails. In that case errno and errMsg come
             * from the config request, not from the preview request.
             */
            fun onRequestPreviewRoomFailed(
                roomId: String,
                holder: RoomGuessViewHolder,
                errno: Int,
                errMsg: String?,
                requestTimeMills: Long
            )

            /**
             * errno is 0 and errMsg is null when the list was requested with the Unknown play
             * mode, since no request is sent then.
             */
            fun onRequestFailed(errno: Int, errMsg: String?, tagType: Int)
        }

        fun setCallback(mCallback : RoomGuessCallback)
        /**
         * A null roomId is recorded as the previewing room and then produces no callback at all.
         */
        fun requestPreviewRoom(mContext: Context, holder: RoomGuessViewHolder, roomId: String?, requestTimeMills: Long)
        /**
         * When addWantPlay is true, the parsed result merges want-play entries for playMode into
         * its room list before it reaches the callback.
         */
        fun requestRoom(context: Context, playMode : VoiceRoomPlayModeEnum?, addWantPlay: Boolean)
        /**
         * Returns true only when the click report was enqueued. It returns false for a null or
         * finishing activity, or when the banner fails its own non-null check.
         */
        fun requestBannerClicked(onProvideActivity : Activity? , info: VoiceBannerChildEntity?): Boolean
        /**
         * Results arrive through RoomGuessCallback with TAG_TYPE_FAMILY and a null play mode.
         */
        fun requestFamily(context: Context , mPlayMode : VoiceRoomPlayModeEnum?)
    }

    interface IView :MVPFrameContract.IView<Fragment>, HomeRedirection{
        fun onRequestSuccess(
            playMode: VoiceRoomPlayModeEnum?,
            roomList: List<Any>?,
            tagType: Int,
            wantPlayInfo: List<RoomListWantPlayInfo>?,
            taskInfo: NoviceTaskInfoEntity?,
            introImages: List<String>?,
            flashRoomConfig: VoiceRoomResultEntity.FlashRoomConfig?
        )

        fun onRequestRoomInfoSuccess(
            holder: VoiceChatCardAdapter.RoomGuessViewHolder,
            roomInfo: VoiceChatCardPreviewEntity
        )

        /**
         * Unlike onRequestFail, only the error number reaches the view here, without the message.
         */
        fun onRequestRoomInfoFailed(holder: VoiceChatCardAdapter.RoomGuessViewHolder, errno: Int)

        fun onRequestFail(errno: Int, errMsg: String?, tagType: Int)

        fun onReceiveShowCreateView(showCreate : Boolean)

        fun onReceiveTaleAndFragments(tables: Collection<VoiceRoomTagsEntity>?)

        fun onMemberCountChanged(count: Int)

        fun onReceivedMemberListChanged(
            members: Array<out VoiceChatRoomMemberEntity>?,
            lockSeats: List<Int>
        )

        fun onReceivedExclusiveSeatChanged(member: Array<out VoiceChatRoomMemberEntity>?)
        fun onReceivedRoomOut(userId: Int?)
        fun onReceivedRoomDestroyed()
        fun onReceivedRoomSeatModeChanged(
            playMode: VoiceRoomPlayModeEnum,
            seatMode: VoiceChatRoomSeatMode
        )

        fun onReceivedRoomPasswordChanged(passwordOn: Boolean)
        fun onReceivedRoomPlayModeChanged(
            mode: VoiceRoomPlayModeEnum,
            seatMode: VoiceChatRoomSeatMode
        )

        fun onReceivedGuessSongStyleChanged(
            blueStyle: GuessSongStyleEntity?,
            redStyle: GuessSongStyleEntity?
        )

        fun onReceivedRoomNameChanged(roomName: String?)
        fun onReceivedReleaseRoom()
        fun onReceivedShowLoading()
        fun onReceivedPermissionCheck(runnable: Runnable)
        fun onReceivedRoomGift(
            message: VoiceChatSendGiftEntity?,
            trackIndex: Int
        )

        fun onReceivedGroupChatMessage(message: AbsRoomMessage?)
        fun onReceivedGameBoxChanged(notice: MultiLanguageString?)
        fun registerActivityResultLauncher()
        fun onRefreshTreasureBoxView(treasureBoxNum: Int, treasure: TreasureEntity?)
        fun onReceiveCancelEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo)

        fun onReceiveEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestRoom(
            isRefresh: Boolean
        )
        abstract fun createRoom()
        abstract fun onEnterRoom(entity: VoiceChatCardEntity?)
        abstract fun releaseRoom()
        abstract fun onRecommendClick(recommendInfo : BannerPlayItem)
        abstract fun onClickBanner(info: VoiceBannerChildEntity?)
        abstract fun enterRoom(roomId: String?, @EnterRoomSource source: String)
        /**
         * roomId may be null; the model then records it as previewing and returns without any
         * callback.
         */
        abstract fun onRequestPreviewRoom(holder: VoiceChatCardAdapter.RoomGuessViewHolder, roomId: String?)
        abstract fun setRoomMute(mute: Boolean)
        abstract fun requestWantPlay(wantPlayInfo : RoomListWantPlayInfo)
        abstract fun onNoviceTaskClick()
        abstract fun getResourceId() : Int

    }
}
