/*
 * Turns the room-search screen's requests into model calls and view updates. search hands a
 * keyword to the model and maps its start, success and failure callbacks onto the view's loading,
 * result and failure hooks. onEnterRoom picks an entry path by the clicked item's type: song-home
 * entries with tag data may first show a tips dialog, unless their tag id is already in a stored
 * JSON list for the current user, while voice-chat cards enter directly. mView and mModel are read
 * at each use, so when either is null the matching update is skipped.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.text.TextUtils

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.dialog.SongHomeTipsDialog
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity
import com.pelnoren.chunk.model.BaseRoomInfo
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.user.EnterRoomUtils

import org.json.JSONArray
import org.json.JSONException

/**
 * 描述 房间搜索Presenter
 */
class SearchRoomPresenter : SearchRoomContract.IPresenter() {

    /**
     * Reports failure at once, without calling the model, when the keyword is null or the activity
     * is missing or finishing; an empty keyword is still passed on.
     */
    override fun search(keyWord: String?) {
        val activity = mView?.provideFragmentAct()
        if (keyWord == null || activity == null || activity.isFinishing) {
            mView?.onReceivedSearchResultFail()
            return
        }
        mModel?.search(activity, keyWord, object : SearchRoomContract.IModelSearchResult {
            override fun onSearchStart() {
                mView?.onReceivedDisplayLoadingInstructions()
            }

            override fun onSearchRoomSuccess(keyWord: String, list: ArrayList<BaseRoomInfo>) {
                mView?.onReceivedSearchResultSuccess(keyWord, list)
            }

            override fun onSearchFailed() {
                mView?.onReceivedSearchResultFail()
            }

            // The error code and message are dropped, so both failure overloads end in the same
            // view call.
            override fun onSearchFailed(errno: Int, errMsg: String?) {
                mView?.onReceivedSearchResultFail()
            }
        })

    }

    override fun onEnterRoom(entity: BaseRoomInfo) {
        if (entity is SongHomeRecEntity) {
            // Entries where hasOrdinary() is true skip the tag check and the dialog.
            if (entity.hasOrdinary()) {
                enterRoom(entity.roomId.toString(), entity.roomTypeEnum)
            } else {
                val tagEntity = entity.roomTagsEntity
                if (tagEntity != null) {
                    val tagId = tagEntity.tagId
                    // The stored value is parsed as a JSON array of tag ids; a null value or a
                    // parse error leaves array null, so no tag counts as seen and the dialog is
                    // shown.
                    val specialRoomList = HelperUtils.getHelperAppInstance().getSpecialRoomList(BaseUserConfig.ins().userId)
                    var array: JSONArray? = null
                    if (specialRoomList != null) {
                        try {
                            array = JSONArray(specialRoomList)
                        } catch (e: JSONException) {
                        }

                    }
                    var started = false
                    if (array != null) {
                        // Example: stored "[3,7]" and tagId 7 sets started to true, and the room
                        // opens without the dialog; optInt yields 0 for items that are not
                        // numbers.
                        for (i in 0 until array.length()) {
                            if (array.optInt(i) == tagId) {
                                started = true
                                break
                            }
                        }
                    }

                    if (started) {
                        enterRoom(entity.roomId.toString(), entity.roomTypeEnum)
                    } else {
                        val fragment = mView
                        if (fragment != null) {
                            val activity = fragment.provideFragmentAct()
                            if (activity != null) {
                                // Captures the possibly null array for the dialog callbacks, which
                                // pass it to the model together with the tag id when the box is
                                // checked.
                                val finalArray = array
                                SongHomeTipsDialog.make(activity, LangManager.instance().findValidText(tagEntity.intoNotice), object : SongHomeTipsDialog.SongHomeTipsDialogListener {
                                    // Cancelling never enters the room, but a checked box still
                                    // records the tag.
                                    override fun onCancel(checked: Boolean) {
                                        if (checked) {
                                            mModel?.setSpecialRoomList(tagId.toString(), finalArray)
                                        }
                                    }

                                    override fun onJoinRoom(checked: Boolean) {
                                        if (checked) {
                                            mModel?.setSpecialRoomList(tagId.toString(), finalArray)
                                        }
                                        enterRoom(entity.roomId.toString(), entity.roomTypeEnum)
                                    }
                                }).show()
                            }
                        }
                    }

                } else {
                    // Without tag data there is nothing to check, so the room is entered directly.
                    enterRoom(entity.roomId.toString(), entity.roomTypeEnum)
                }
            }
        } else if (entity is VoiceChatCardEntity) {
            val activity = mView?.provideFragmentAct()
            if (activity != null && !activity.isFinishing) {
                // This path bypasses enterRoom below, so the input is not hidden here, and it
                // passes "search" as an extra argument.
                EnterRoomUtils(activity).enterRoom(entity.roomId, RoomConfig.RoomTypeEnum.VoiceChat, "search")
            }

        }
    }

    /**
     * The input is hidden first, even when the id is null or empty or there is no activity and
     * nothing gets entered.
     */
    fun enterRoom(roomId: String?, type: RoomConfig.RoomTypeEnum) {
        mView?.onReceivedHideInput()
        val activity = mView?.provideFragmentAct()
        if (!TextUtils.isEmpty(roomId) && activity != null) {
            EnterRoomUtils(activity).enterRoom(roomId, type)
        }
    }

    /**
     * Runs the base resume hook, then the keyboard auto-hide, then the view's own resume handling.
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        mView?.onReceivedAutoHideInput()
        mView?.onIViewResumed()
    }


}
