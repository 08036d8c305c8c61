/*
 * Loads, deletes and follows flash duet history records over the network and reports every outcome
 * through the single callback set by setCallback, so setCallback must be called before the request
 * methods or their results are dropped. request fetches a page of records, marks each record's
 * user as followed or not from the local IM friend and blacklist state, and passes the list and
 * the reserveDays text on. removeHistory issues a delete for one record and echoes its id back on
 * success. addAttention follows a user through FriendsData. A null Context makes each request
 * method report failure at once without sending anything.
 */
package com.pelnoren.chunk.controller.activity.flashroom.history

import android.content.Context

import androidx.core.util.Pair

import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.flashroom.FlashDuetHistoryEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class FlashDuetHistoryModel : FlashDuetHistoryContract.IModel {

    /**
     * Reused by addAttention when set; otherwise addAttention builds a FriendsData for that one
     * call.
     */
    private var mFriendsData: FriendsData? = null

    /**
     * Receiver of every success and failure report; while null, all results are silently
     * discarded.
     */
    private var mCallback: FlashDuetHistoryContract.IModel.Callback? = null

    override fun setCallback(mCallback: FlashDuetHistoryContract.IModel.Callback) {
        this.mCallback = mCallback
    }

    override fun request(ctx: Context?, lastRecordId: Int) {
        if (ctx == null) {
            mCallback?.onReceivedDataFailed()
            return
        }
        // Fetched once per request, before the response arrives, and used in parsing to set each
        // record's follow flag.
        val extChat: IMManagerPartyExtChat = IMManagerParty.instance().getExtChat()
        val buildOwn = OwnRequest.OwnRequestBuilder<Pair<List<FlashDuetHistoryEntity>, String?>>(ctx, object : OwnRequest.OwnRequestCallback<Pair<List<FlashDuetHistoryEntity>, String?>>() {
            override fun onParseData(jsonObject: JSONObject?): Pair<List<FlashDuetHistoryEntity>, String?>? {
                if (jsonObject == null) {
                    return null
                }
                val dataList = arrayListOf<FlashDuetHistoryEntity>()
                if (jsonObject.has("records")) {
                    val records = jsonObject.optJSONArray("records")
                    if (records != null && records.length() > 0) {
                        for (i in 0 until records.length()) {
                            val recordObject = records.optJSONObject(i)
                            val historyEntity = FlashDuetHistoryEntity(recordObject)
                            // A record without a user falls back to id 0 for the friend and
                            // blacklist lookups.
                            val userId = historyEntity.user?.userId ?: 0
                            // A user counts as followed only if they are a friend and not
                            // blacklisted, so a blacklisted friend shows as not followed.
                            historyEntity.isFollow = extChat.hasFriend(userId) && !extChat.isInBlacklist(userId)
                            dataList.add(historyEntity)

                        }
                    }
                }
                // reserveDays is read whether or not any records came back, so an empty page still
                // carries it.
                val reserveDays = jsonObject.optString("reserveDays")
                return Pair(dataList, reserveDays)
            }

            override fun onRequestSuccess(t: Pair<List<FlashDuetHistoryEntity>, String?>) {
                // A request with lastRecordId 0 is reported as a refresh; any other value, such as
                // 57, is reported as a further page.
                mCallback?.onReceivedDataSuccess(t.first, t.second, lastRecordId == 0)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onReceivedDataFailed()
            }
        })
                .interfaceName("/v3/api/flashduet/records")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // Only positive ids are sent as the paging cursor: 0 asks for the first page and sends no
        // parameter, while 57 sends lastRecordId=57.
        if (lastRecordId > 0) {
            buildOwn.param("lastRecordId", lastRecordId.toString())
        }
        buildOwn.buildOwn().enqueue()
    }

    /**
     * The lastRecordId argument is the id of the record to delete and is sent as the recordId
     * parameter.
     */
    override fun removeHistory(ctx: Context?, lastRecordId: Int) {
        if (ctx == null) {
            mCallback?.onReceivedRemoveFailed()
            return
        }
        val buildOwn = OwnRequest.OwnRequestBuilder<Any>(ctx, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(o: Any) {
                mCallback?.onReceivedRemoveSuccess(lastRecordId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onReceivedRemoveFailed()
            }
        })
                .interfaceName("/v3/api/flashduet/record")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        // With an id of 0 or below, the delete goes out with no recordId parameter at all.
        if (lastRecordId > 0) {
            buildOwn.param("recordId", lastRecordId.toString())
        }
        buildOwn.buildOwn().enqueue()
    }

    override fun addAttention(ctx: Context?, userEntity: BaseUserEntity) {
        if (ctx == null) {
            mCallback?.onReceivedAttentionFailed()
            return
        }
        val friendsData = if (mFriendsData != null) mFriendsData!! else FriendsData(ctx)
        friendsData.addAttention(userEntity, FollowConfig.FollowSource.FLASH_DUET.source, "15", object : FriendsData.AttentionListener() {
            override fun onSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity) {
                mCallback?.onReceivedAttentionSuccess(userEntity.userId)
            }

            override fun onFail(errno: Int, errMsg: String?) {
                // The superclass handling runs first, then the presenter is told the follow
                // failed.
                super.onFail(errno, errMsg)
                mCallback?.onReceivedAttentionFailed()
            }

        })
    }
}
