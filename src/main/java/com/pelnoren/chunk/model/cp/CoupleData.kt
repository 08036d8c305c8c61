/*
 * Sends the four CP invitation requests: listing the mementos a user may be invited with, creating
 * an invitation, reading an invitation card and answering it. Each method builds an OwnRequest
 * whose callback turns the response JSON into a value in onParseData. onRequestSuccess then hands
 * that value to the listener, and onRequestFailed forwards the error code and message. Listeners
 * are nullable, so each request is still enqueued when none is given, and results reach callers
 * only through the listener.
 */
package com.pelnoren.chunk.model.cp

import android.app.Activity
import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * 描述：CP信息
 */

class CoupleData {

    /**
     * 用户可邀请信物列表回调
     */
    interface InviteMementoListener {
        fun onSuccess(mementoList: MutableList<MementoForInvite>, goldNum: Int)
        fun onFailed(errno: Int, errMsg: String?)
    }

    /**
     * CP发起邀请回调
     */
    interface InvitationListener {
        fun onSuccess(invitationId: Int)
        fun onFailed(errno: Int, errMsg: String?)
    }

    interface InvitationCardListener {
        fun onInvitationCardSuccess(cardInfo: CoupleInviteCardInfo?)
        fun onInvitationCardFailed(errno: Int, errMsg: String?)
    }

    interface InvitationReceiptListener {
        fun onInvitationReceiptSuccess(receiptInfo: CpInviteReceiptInfo?)
        fun onInvitationReceiptFailed(errno: Int, errMsg: String?)
    }

    /**
     * 查询用户可邀请的信物列表
     */
    fun cpInviteMementoList(activity: Activity, invitedUserId: String, listener: InviteMementoListener?) {
        OwnRequest.OwnRequestBuilder<Pair<Int, MutableList<MementoForInvite>>>(activity,
                object : OwnRequest.OwnRequestCallback<Pair<Int, MutableList<MementoForInvite>>>() {
                    override fun onRequestSuccess(t: Pair<Int, MutableList<MementoForInvite>>) {
                        listener?.onSuccess(t.second, t.first)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        listener?.onFailed(errno, errMsg)
                    }

                    // Returns null when the body or its mementos array is missing, even if goldNum
                    // is present. For {"goldNum":30,"mementos":[{..},{..}]} it yields Pair(30, two
                    // items), which onRequestSuccess reorders into onSuccess(list, 30).
                    override fun onParseData(jsonObject: JSONObject?): Pair<Int, MutableList<MementoForInvite>>? {
                        jsonObject?.apply {
                            val goldNum = optInt("goldNum")
                            optJSONArray("mementos")?.run {
                                val list = mutableListOf<MementoForInvite>()
                                for (j in 0 until length()) {
                                    // optJSONObject returns null for entries that are not objects,
                                    // and that null is passed into MementoForInvite as it is.
                                    list.add(MementoForInvite(optJSONObject(j)))
                                }
                                return Pair(goldNum, list)
                            }
                        }

                        return null
                    }
                })
                .interfaceName("/api/couple/invitation/mementos")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("invitedUserId", invitedUserId)
                .filterErrorCode(460100, 460101)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * CP邀请
     */
    fun cpInvitation(activity: Activity, invitedUserId: String, mementoId: String, isNeedPurchase: Boolean, message: String, listener: InvitationListener?) {
        // Posts the invitation with isNeedPurchase encoded as "1" or "0"; the parsed invitationId
        // is the only value returned to the listener.
        OwnRequest.OwnRequestBuilder<Int>(activity, object : OwnRequest.OwnRequestCallback<Int>() {
            override fun onRequestSuccess(t: Int) {
                // onParseData maps a missing body or invitationId to 0, so any non-positive id is
                // reported as failure code 101 with an empty message instead of success.
                if (t > 0) {
                    listener?.onSuccess(t)
                } else {
                    listener?.onFailed(101, "")
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): Int {
                return jsonObject?.optInt("invitationId") ?: 0
            }
        })
                .interfaceName("/api/couple/invitation")
                .httpMethodEnum(HttpMethodEnum.POST)
                .filterErrorCode(450003, 460100)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("invitedUserId", invitedUserId)
                .param("mementoId", mementoId)
                .param("isNeedPurchase", if (isNeedPurchase) "1" else "0")
                .param("message", message)
                .buildOwn()
                .enqueue()
    }

    /**
     * 响应CP邀请–（被邀请用户专用）查询邀请卡简要信息
     */
    fun cpInviteCardInfo(context: Context, invitationId: Int, listener: InvitationCardListener?) {
        // The card endpoint shares its path with cpInvitationReceipt and differs only in using GET
        // instead of PUT.
        OwnRequest.OwnRequestBuilder<CoupleInviteCardInfo>(context, object : OwnRequest.OwnRequestCallback<CoupleInviteCardInfo>() {
            override fun onRequestSuccess(t: CoupleInviteCardInfo) {
                listener?.onInvitationCardSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onInvitationCardFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): CoupleInviteCardInfo {
                // The invitationId argument is stored in the card because parsing reads only the
                // response body; a null body still produces a card, and its assertSelfNonNull is
                // then false.
                return CoupleInviteCardInfo(invitationId, jsonObject)
            }
        })
                .interfaceName("/v2/api/couple/invitation")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("invitationId", invitationId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * 响应CP邀请– 接受/拒绝邀请、查询授权信息（被邀请用户专用）
     */
    fun cpInvitationReceipt(context: Context, invitationId: Int, status: Int, receiptListener: InvitationReceiptListener?) {
        // Sends both invitationId and status as decimal strings with PUT; the response is parsed
        // into CpInviteReceiptInfo even when the body is null.
        OwnRequest.OwnRequestBuilder<CpInviteReceiptInfo>(context, object : OwnRequest.OwnRequestCallback<CpInviteReceiptInfo>() {
            override fun onRequestSuccess(t: CpInviteReceiptInfo) {
                receiptListener?.onInvitationReceiptSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                receiptListener?.onInvitationReceiptFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): CpInviteReceiptInfo {
                return CpInviteReceiptInfo(jsonObject)
            }
        })
                .interfaceName("/v2/api/couple/invitation")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .param("invitationId", invitationId.toString())
                .param("status", status.toString())
                .filterErrorCode(460100, 460104, 460105)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }
}
