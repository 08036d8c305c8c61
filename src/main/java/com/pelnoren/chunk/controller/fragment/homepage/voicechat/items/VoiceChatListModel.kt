/*
 * Sends the voice chat list's HTTP requests through the OwnRequest builder and forwards every
 * result to the RoomGuessCallback set through setCallback. The play-mode list and family list
 * requests are GETs whose results carry a tag type. The room preview lazily loads the room config
 * once and caches it in mVoiceChatRoomConfig, then uses the app status config's previewing-room
 * record to drop results that no longer match the room being previewed. Banner clicks are reported
 * with a fire-and-forget POST.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

import android.app.Activity
import android.content.Context
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomTypeEnum
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.controller.adapter.home.VoiceChatCardAdapter.RoomGuessViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.VoiceChatListContract.IModel.RoomGuessCallback
import com.pelnoren.chunk.model.guess.VoiceChatCardPreviewEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigRequest
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

open class VoiceChatListModel : VoiceChatListContract.IModel {
    /**
     * Protected so subclasses can report through it. While it is null, every result and failure is
     * silently dropped.
     */
    protected var mCallback: RoomGuessCallback? = null
    /**
     * Set by the first successful config load and reused by every later preview. A failed load
     * leaves it null, so the next preview tries loading again.
     */
    private var mVoiceChatRoomConfig: VoiceChatRoomConfigEntity? = null

    constructor()

    override fun setCallback(mCallback: RoomGuessCallback) {
        this.mCallback = mCallback
    }

    /**
     * Chat maps to the chat rooms path and Unknown fails at once. Any other value, including null,
     * falls to the else branch and requests "/v3/api/gameplay/rooms".
     */
    override fun requestRoom(
        context: Context,
        playMode: VoiceRoomPlayModeEnum?,
        addWantPlay : Boolean
    ) {
        val path = when(playMode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat -> "/v3/api/chat/rooms"
            // Unknown play mode is reported as a failure without a request
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown -> {
                mCallback?.onRequestFailed(0,null, VoiceRoomTagsEntity.TAG_TYPE_HOT)
                return
            }
            else -> "/v3/api/gameplay/rooms"
        }
        OwnRequest.OwnRequestBuilder(context,
            object :
                OwnRequest.OwnRequestCallback<VoiceRoomResultEntity>() {
                override fun onRequestSuccess(resultPair: VoiceRoomResultEntity) {
                    // Every result from this method is tagged TAG_TYPE_HOT, whatever the play
                    // mode.
                    mCallback?.onRequestSuccess(resultPair,playMode,VoiceRoomTagsEntity.TAG_TYPE_HOT)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallback?.onRequestFailed(errno,errMsg,VoiceRoomTagsEntity.TAG_TYPE_HOT)
                }

                override fun onParseData(jsonObject: JSONObject?): VoiceRoomResultEntity? {
                    return if (jsonObject == null) {
                        null
                    } else {
                        val voiceRoomResultEntity =
                            VoiceRoomResultEntity(jsonObject)
                            // The merge runs inside parsing, so the callback already receives the
                            // list with want-play entries included.
                            if (addWantPlay) {
                                voiceRoomResultEntity.addWantPlayInfoToRoomList(playMode)
                            }
                            return voiceRoomResultEntity
                    }
                }
            }).interfaceName(path)
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    /**
     * The page parameter is "chat" for Chat, "gameplay" for null or any other mode, and absent for
     * Unknown. Unlike requestRoom, Unknown still sends the request, only without a page.
     */
    override fun requestFamily(context: Context, mPlayMode: VoiceRoomPlayModeEnum?) {
        val s  = when(mPlayMode) {
            VoiceRoomPlayModeEnum.Chat -> "chat"
            VoiceRoomPlayModeEnum.Unknown -> null
            else -> "gameplay"
        }
        OwnRequest.OwnRequestBuilder(context,
            object : OwnRequest.OwnRequestCallback<VoiceRoomResultEntity>() {
                override fun onRequestSuccess(resultPair: VoiceRoomResultEntity) {
                    // The play mode is passed as null, so the receiver relies on TAG_TYPE_FAMILY
                    // alone to identify this result.
                    mCallback?.onRequestSuccess(resultPair,null, VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallback?.onRequestFailed(errno,errMsg, VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
                }

                override fun onParseData(jsonObject: JSONObject?): VoiceRoomResultEntity? {
                    return if (jsonObject == null) {
                        null
                    } else {
                        val voiceRoomResultEntity =
                            VoiceRoomResultEntity(
                                jsonObject
                            )
                        return voiceRoomResultEntity

                    }
                }
            }).interfaceName("/v3/api/family/rooms")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .let {
                // s is null only for Unknown, so this check adds the page parameter in every other
                // case.
                if (!s.isNullOrEmpty()) {
                  it.param("page",s)
                }
                // Returning the builder keeps the chain going whether or not the parameter was
                // added.
                it
            }
            .buildOwn().enqueue()
    }

    override fun requestPreviewRoom(
        mContext: Context,
        holder: RoomGuessViewHolder,
        roomId: String?,
        requestTimeMills: Long
    ) {
        val appStatusConfig = BaseApplication.getAppStatusConfig()
        // The roomId is recorded before the null check. That record is what
        // equalAndClearPreviewingRoom later compares against when deciding whether to deliver a
        // result.
        appStatusConfig?.savePreviewingRoom(roomId, RoomTypeEnum.VoiceChat)
        if (roomId == null) {
            return
        }
        // Shared by both branches below: the cached-config path runs it at once, and the
        // first-load path runs it after the config arrives. It captures roomId (non-null here),
        // holder and requestTimeMills.
        val  previewRoom : () -> Unit = {
            OwnRequest.OwnRequestBuilder(mContext, object :
                OwnRequest.OwnRequestCallback<VoiceChatCardPreviewEntity>() {
                override fun onParseData(jsonObject: JSONObject?): VoiceChatCardPreviewEntity? {
                    return if (jsonObject == null) {
                        null
                    } else VoiceChatCardPreviewEntity(jsonObject)
                }

                override fun onRequestSuccess(roomEntities: VoiceChatCardPreviewEntity) {
                    val appStatusConfig1 = BaseApplication.getAppStatusConfig()
                    val roomConfigEntity: VoiceChatRoomConfigEntity? = mVoiceChatRoomConfig
                    // Success is delivered only if this room is still the recorded preview (the
                    // record is cleared by the check), no room request is in progress, and the
                    // config is loaded. Otherwise the holder gets no callback.
                    if (appStatusConfig1 != null
                        && appStatusConfig1.equalAndClearPreviewingRoom(
                            roomId,
                            RoomTypeEnum.VoiceChat
                        )
                        && appStatusConfig1.isNotRequestingAnyRoom()
                        && roomConfigEntity != null
                    ) {
                        mCallback?.onRequestPreviewRoomSuccess(
                            roomId,
                            holder,
                            roomEntities,
                            roomConfigEntity,
                            requestTimeMills
                        )
                    }
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    val appStatusConfig1 = BaseApplication.getAppStatusConfig()
                    // Failure checks only the previewing record, not whether a room request is in
                    // progress.
                    if (appStatusConfig1 != null && appStatusConfig1.equalAndClearPreviewingRoom(
                            roomId,
                            RoomTypeEnum.VoiceChat
                        )
                    ) {
                        mCallback?.onRequestPreviewRoomFailed(
                            roomId,
                            holder,
                            errno,
                            errMsg,
                            requestTimeMills
                        )
                    }
                }
            })
                .param("roomId", roomId.toString() + "")
                .interfaceName("/v3/api/room/information")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
        }

        // The room config is loaded once before the first preview request
        if(mVoiceChatRoomConfig == null) {
            // The null check runs per call, so two previews started before the first load finishes
            // each start their own config request. Each success overwrites the cache and runs its
            // own preview.
            VoiceChatRoomConfigRequest()
                .requestVoiceChatRoomConfig(mContext, null,object :
                    VoiceChatRoomConfigRequest.VoiceChatRoomConfigRequestCallback {
                    override fun onRequestSucceed(config: VoiceChatRoomConfigEntity) {
                        // The cache is set before previewRoom runs, so the success branch there
                        // sees a non-null config.
                        mVoiceChatRoomConfig = config
                        previewRoom()
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        // A config failure is reported directly, with no check of the previewing
                        // record.
                        mCallback?.onRequestPreviewRoomFailed(roomId,holder,errno,errMsg,requestTimeMills)
                    }

                })
        } else previewRoom()
    }

    /**
     * A null or finishing activity returns false before info is read. Past that check, a null info
     * throws at the !! operator.
     */
    override fun requestBannerClicked(onProvideActivity: Activity?, info: VoiceBannerChildEntity?): Boolean {
        if (onProvideActivity == null || onProvideActivity.isFinishing) return false
        if (info!!.assertSelfNonNull()) {
            // IgnoreCallback discards the response, so a true return means the report was
            // enqueued, not that the server accepted it.
            OwnRequest.OwnRequestBuilder(onProvideActivity, OwnRequest.IgnoreCallback())
                .interfaceName("/api/banner/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("bannerId", info.bannerId.toString())
                .buildOwn().enqueue()
            return true
        }
        return false
    }
}
