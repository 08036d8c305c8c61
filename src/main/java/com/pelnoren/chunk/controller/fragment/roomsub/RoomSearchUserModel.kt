/*
 * Implements the room user-search model. searchUser sends a GET request to the user-list endpoint
 * with the trimmed keyword and parses the response's "list" array into SearchUserEntity items.
 * followUser and removeFollowUser hand the work to FriendsData. Results come back asynchronously
 * through the two listener interfaces at the bottom of the class. Every method returns without
 * calling its listener when context is null.
 */
package com.pelnoren.chunk.controller.fragment.roomsub

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.util.ArrayList

import org.json.JSONObject

class RoomSearchUserModel : RoomSearchUserContract.IModel {
    override fun searchUser(context: Context?, keyword: String?, listener: ISearchUserListener?) {
        // A null context or a null or blank keyword skips the request, and the listener hears
        // nothing. isNullOrBlank also smart-casts keyword to non-null for the code below.
        if (context != null && !keyword.isNullOrBlank()) {
            OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<SearchUserEntity>>() {
                override fun onRequestSuccess(searchUserEntities: ArrayList<SearchUserEntity>) {
                    // The listener gets the keyword as passed in, not trimmed, so "  ab " is
                    // reported back with its spaces even though "ab" was sent.
                    listener?.onSearchUserSucceed(keyword, searchUserEntities)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    listener?.onSearchFailed(errno, errMsg)
                }

                // Returns null when the response is null, has no "list" array, or has an empty
                // one. Otherwise it keeps only entries that are JSON objects and pass
                // assertSelfNonNull. For example, a three-entry array with one non-object yields
                // at most two items, and the list can be empty if nothing passes.
                override fun onParseData(jsonObject: JSONObject?): ArrayList<SearchUserEntity>? {
                    if (jsonObject != null) {
                        val jsonArray = jsonObject.optJSONArray("list")
                        if (jsonArray != null) {
                            val length = jsonArray.length()
                            if (length > 0) {
                                val array: ArrayList<SearchUserEntity> = ArrayList()
                                for (i: Int in 0 until length) {
                                    // This shadows the outer jsonObject inside the loop, so it
                                    // always means the current array element.
                                    val jsonObject = jsonArray.optJSONObject(i)
                                    if (jsonObject != null) {
                                        val entity = SearchUserEntity(jsonObject)
                                        if (entity.assertSelfNonNull()) {
                                            array.add(entity)
                                        }
                                    }
                                }
                                return array
                            }
                        }
                    }
                    return null
                }
            })
                    .interfaceName("/api/user/userlist")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("search", keyword.trim())
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn().enqueue()
        }

    }

    override fun followUser(context: Context?, user: BaseUserEntity, source: String, listener: IFollowUserStateListener?) {
        if (context == null) {
            return
        }
        // A new FriendsData bound to the caller's context is created on each call; no instance is
        // kept on the model.
        val friendsData = FriendsData(context)
        friendsData.addAttention(user, source, object : FriendsData.AttentionListener() {
            override fun onSuccess(followEntity: FollowResponseOfPostEntity) {
                // Reports the user's id as a string with the relationship value taken from the
                // follow response.
                listener?.onFollowStateSuccess(user.getUserIdString(), followEntity.relationShip)
            }

            override fun onFail(errno: Int, errMsg: String?) {
                listener?.onFollowStateFail(errno, errMsg)
            }
        })
    }

    override fun removeFollowUser(context: Context?, user: BaseUserEntity, listener: IFollowUserStateListener?) {
        if (context == null) {
            return
        }
        val friendsData = FriendsData(context)
        friendsData.cancelAttention(user, object : FriendsData.CancelAttentionListener() {
            override fun onSuccess(relationShip: Int) {
                // Unfollow reports through the same success callback as follow. A listener can
                // tell the two apart only by the relationShip value or by its own record of which
                // call it made.
                listener?.onFollowStateSuccess(user.getUserIdString(), relationShip)
            }

            override fun onFail(errno: Int, errMsg: String?) {
                listener?.onFollowStateFail(errno, errMsg)
            }
        })
    }

    /**
     * entities is nullable here, although the shown success path always passes a non-null list.
     */
    interface ISearchUserListener {
        fun onSearchUserSucceed(keyword: String, entities: ArrayList<SearchUserEntity>?)
        fun onSearchFailed(errno: Int, errMsg: String?)
    }

    /**
     * Shared by followUser and removeFollowUser. Failures carry only errno and errMsg, with no
     * user id.
     */
    interface IFollowUserStateListener {
        fun onFollowStateSuccess(userId: String, relationShip: Int)
        fun onFollowStateFail(errno: Int, errMsg: String?)
    }
}
