/*
 * Asks the user, through an uncancelable dialog on the current top activity, whether to block a
 * quick-join room, and reports the answer to the server. Both buttons send the same POST request
 * with the room id. Only the op parameter differs, so the server hears of the choice either way.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room

import android.app.Activity
import android.content.Context

import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

class VoiceChatRoomShieldManager {
    fun showRoomShieldDialog(roomId:String){
        val currentTopActivity = ActivityStack.getTopWithoutFinish()
        // Nothing is shown when the stack has no activity or the top one is finishing, since the
        // dialog needs a live activity as its host.
        if (currentTopActivity == null || currentTopActivity.isFinishing) {
            return
        }
            DialogHint.make(DialogConfig.Type.UnCancelable, 1,currentTopActivity,
                    R.string.voice_room_quick_join_room_block,R.string.voice_room_quick_join_not_match
                    ,{
                        // Both button callbacks capture the activity and room id of this call.
                        shieldRoom(currentTopActivity,roomId,true)
                    }
                    ,R.string.cancel,
                    {
                        shieldRoom(currentTopActivity,roomId,false)
                    }).show()
    }

    private fun shieldRoom(context:Context?,roomId: String?,isBlock:Boolean) {
        OwnRequest.OwnRequestBuilder(context,OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/quick/join/room/block")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId",roomId)
                .param("op",if (isBlock) "block" else "cancel")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue()
    }
}
