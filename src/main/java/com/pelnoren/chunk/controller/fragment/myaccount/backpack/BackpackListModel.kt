/*
 * Sends the backpack list, memento and decoration requests for the list screen and relays each
 * result to one subscriber. subscribe stores the subscriber in subs, replacing any earlier one,
 * and every callback reads subs when its response arrives, so results that arrive after
 * unsubscribe are dropped. The returned CallbackSubscription holds only weak references to this
 * model and to the subscriber. It detaches the subscriber only if that subscriber is still the
 * current one. The offset and the wear or dress flags are echoed back with the results, so the
 * receiver can match each result to its request.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.backpack

import android.content.Context

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.DecorationData
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.chunk.model.user.backpack.BackpackUseItemEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * 背包内容列表Model
 */
class BackpackListModel : BackpackListContract.IModel {

    /**
     * Holds one subscriber at a time; while it is null, responses are silently dropped.
     */
    private var subs: BackpackListContract.IModel.Subscriber? = null

    override fun subscribe(subscriber: BackpackListContract.IModel.Subscriber): Subscription {
        subs = subscriber
        return CallbackSubscription(this, subscriber)
    }

    /**
     * 获取背包内容
     *
     * @param type  背包内容Item类型
     * @param offset 0表示获取最新，其他表示分页获取
     */
    override fun requestKBeanProductInformation(context: Context, type: String, offset: Long) {
        // The callback captures offset and sends it back unchanged, so a request with 0 reports as
        // a refresh and any other value as a later page.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<BackpackItemDetailEntity>>() {
            override fun onParseData(jsonObject: JSONObject?): ArrayList<BackpackItemDetailEntity>? {
                // A null body returns null, while a missing or empty "items" array returns an
                // empty list. Each entry is passed on exactly as optJSONObject returns it, which
                // is null for an entry that is not an object.
                if (null == jsonObject) return null
                val jsonArray = jsonObject.optJSONArray("items")
                val size = jsonArray?.length()
                val items = ArrayList<BackpackItemDetailEntity>()
                if (null != size && size > 0) {
                    (0 until size).map {
                        items.add(BackpackItemDetailEntity(jsonArray?.optJSONObject(it)))
                    }
                }
                return items
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                subs?.onRequestBackpackItemsFailed(offset, errno, errMsg)
            }

            override fun onRequestSuccess(items: ArrayList<BackpackItemDetailEntity>) {
                subs?.onRequestBackpackItemsSucceed(offset, items)
            }


        })
                .interfaceName("/api/user/backpack")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("type", type)
                .param("hideZeroItem", "1")
                .param("offset", offset.toString())
                .buildOwn()
                .enqueue()
    }

    /**
     * A null mementoId returns before any request is sent, so neither success nor failure reaches
     * the subscriber.
     */
    override fun requestCheckCouple(context: Context, item: BackpackItemDetailEntity, mementoId: Int?) {
        if (null == mementoId) return

        // This uses PATCH with only the memento id, on the same path that requestUseCoupleMemento
        // calls with POST.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(json: JSONObject) {
                // Success returns the item the caller passed in, not data read from the response.
                subs?.onRequestCheckCoupleSucceed(item)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                subs?.onRequestCheckCoupleFailed(errno, errMsg)
            }
        })
                .interfaceName("/api/user/backpack/couple/memento")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("mementoId", mementoId.toString())
                .filterErrorCode(460102, 460108, 460107)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    override fun requestUseCoupleMemento(context: Context, mementoId: Int?, quantity: Int, isWear: Boolean) {
        // As with the check call, a null mementoId sends nothing and reports nothing.
        if (null == mementoId) return

        // isWear is sent as 1 or 0 together with the quantity.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(jsonObject: JSONObject) {
                // Missing fields come back as "" and 0 from optString and optInt, and the caller's
                // isWear is passed along with them.
                val itemId = jsonObject.optString("itemId")
                val coupleNum = jsonObject.optInt("coupleNum")
                val mementoNum = jsonObject.optInt("mementoNum")
                subs?.onRequestUseCoupleMementoSucceed(itemId, coupleNum, mementoNum, isWear)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                subs?.onRequestCheckCoupleFailed(errno, errMsg)
            }
        })
                .interfaceName("/api/user/backpack/couple/memento")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("mementoId", mementoId.toString())
                .param("quantity", quantity.toString())
                .param("isWear", (if (isWear) 1 else 0).toString())
                .filterErrorCode(460102, 460108, 460107)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    override fun requestUseDecoration(context: Context, itemId: String, num: Int, isDress: Boolean) {
        // isDress is sent to DecorationData as 1 or 0, and the Boolean itself is returned with the
        // success result.
        DecorationData().requestUseDecoration(context, itemId, num, if (isDress) 1 else 0, object : DecorationData.IUseDecorationListener {
            override fun onRequestUseBackpackDecorationSucceed(detailEntity: BackpackUseItemEntity) {
               subs?.onRequestUseBackpackDecorationSucceed(detailEntity, isDress)
            }

            override fun onRequestUseBackpackDecorationFailed(errno: Int, errMsg: String?) {
                subs?.onRequestUseBackpackDecorationFailed(errno, errMsg)
            }

        })
    }

    /**
     * 请求上下文回调，避免内存泄露
     */
    private class CallbackSubscription(m: BackpackListModel,
                                       s: BackpackListContract.IModel.Subscriber)
        : Subscription {
        /**
         * Weak references keep this subscription from holding the model or the subscriber in
         * memory once nothing else refers to them.
         */
        private val mModelReference: WeakReference<BackpackListModel>
        private val mSubscriberReference: WeakReference<BackpackListContract.IModel.Subscriber>

        init {
            mModelReference = WeakReference(m)
            mSubscriberReference = WeakReference(s)
        }

        override fun isUnsubscribed(): Boolean {
            val model = mModelReference.get()
            val subscriber = mSubscriberReference.get()
            // This returns false only while both references are alive and the model still holds
            // this subscriber, so it is false while the subscription is still attached.
            return model == null || subscriber == null || (model!!).subs != subscriber
        }

        override fun unsubscribe() {
            val model = mModelReference.get()
            val subscriber = mSubscriberReference.get()
            // The subs check stops an old subscription from detaching a different subscriber that
            // a later subscribe call installed.
            if (!(model == null || subscriber == null)
                    && (model!!).subs == subscriber) {
                (model!!).subs = null
            }
            // Clearing both references makes isUnsubscribed return true from then on, even if the
            // same subscriber is registered again.
            mModelReference.clear()
            mSubscriberReference.clear()
        }
    }
}
