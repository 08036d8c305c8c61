/*
 * Fetches one page of a group's members with a GET request and passes the parsed entities, or a
 * failure, to the callback given at construction. Paging and keyword filtering are added as
 * parameters only when they carry a value.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.family.update.GroupOnlyMemberEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GroupChatMemberData(
    callback: IGroupMemberCallback
) {
    /**
     * Set only from the constructor; every result or failure goes through it.
     */
    private var callback: IGroupMemberCallback? = callback

    interface IGroupMemberCallback{
        fun onReceivedMemberList(list:List<GroupOnlyMemberEntity>)
        fun onFailed()
    }

    fun requestGroupMember(
        context: Context,
        groupId: String,
        keyword: String? = "",
        lastCreateTime: Long = 0
    ) {
        OwnRequest.OwnRequestBuilder(context,
            object : OwnRequest.OwnRequestCallback<List<GroupOnlyMemberEntity>>() {
                // Turns each element of the "list" array into a GroupOnlyMemberEntity; a null body
                // or a missing array gives null.
                override fun onParseData(jsonObject: JSONObject?): List<GroupOnlyMemberEntity>? {
                    jsonObject?.optJSONArray("list")?.apply array@{
                        // This return leaves onParseData itself, not just the apply block.
                        return mutableListOf<GroupOnlyMemberEntity>().apply {
                            for(i in 0 until this@array.length()) {
                                add(GroupOnlyMemberEntity(this@array.getJSONObject(i)))
                            }
                        }
                    }

                    return null
                }

                override fun onRequestSuccess(list: List<GroupOnlyMemberEntity>) {
                    callback?.onReceivedMemberList(list)
                }

                // The error code and message are dropped, and the callback only learns that the
                // request failed.
                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onFailed()
                }
            })
            .interfaceName("/v2/api/group/chat/only/members")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("groupId",groupId)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .apply {
                // A cursor of 0 or less is omitted, so lastCreateTime 0 sends only groupId and
                // fetches the first page.
                if(lastCreateTime>0) param("lastCreateTime",lastCreateTime.toString())
            }
            .apply {
                // Null, empty or whitespace-only keywords are not sent; for example, "  " adds no
                // keyword parameter.
                if(!keyword.isNullOrBlank()) param("keyword",keyword)
            }
            .buildOwn()
            .enqueue()
    }
}
