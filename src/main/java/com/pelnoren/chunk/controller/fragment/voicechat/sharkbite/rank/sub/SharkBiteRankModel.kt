/*
 * Sends the shark bite rank GET request and passes its result to a single registered subscriber.
 * Results go to whichever subscriber is held when the response arrives, so subscribeRequest must
 * come before requestRank for the first result to be delivered. A later subscribe replaces the
 * earlier subscriber. The request carries rankType and, when one is given, period, and the parsed
 * response is built with the requested period attached. RequestSubscription empties the subscriber
 * slot when it is unsubscribed.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.sub

import android.content.Context
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankPeriodsEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankResponseEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

public class SharkBiteRankModel : SharkBiteRankContract.IModel {
	/**
	 * Single slot: a new subscribeRequest overwrites it, and the null-safe calls drop any response
	 * that arrives while it is empty.
	 */
	private var _requestSubscriber: SharkBiteRankContract.IModel.RequestSubscriber? = null

	constructor() {
	}

	override fun subscribeRequest(s: SharkBiteRankContract.IModel.RequestSubscriber): Subscription? {
		this._requestSubscriber = s
		return SharkBiteRankModel.RequestSubscription(this, s)
	}

	override fun requestRank(c: Context?, @SharkBiteRankContract.RankTypePosition rankTypePosition: Int, period: SharkBiteRankPeriodsEntity?): Unit {
		// Without a context no request is built and no callback ever fires, so the subscriber is
		// not told anything.
		if (c == null) return
		val builder1 = OwnRequest.OwnRequestBuilder(c, (object : OwnRequest.OwnRequestCallback<SharkBiteRankResponseEntity>() {

			override fun onRequestSuccess(response: SharkBiteRankResponseEntity): Unit {
				this@SharkBiteRankModel._requestSubscriber?.onRequestRankSucceed(response)
			}

			override fun onRequestFailed(errno: Int, errMsg: String?): Unit {
				// The captured period tells the subscriber which period's request failed.
				this@SharkBiteRankModel._requestSubscriber?.onRequestRankFailed(period, errno, errMsg)
			}

			override fun onParseData(jsonObject: JSONObject?): SharkBiteRankResponseEntity {
				// The requested period goes into the entity alongside the JSON, so the response
				// can report which period it answers.
				return SharkBiteRankResponseEntity(period, jsonObject)
			}

		})).isShowToast(false).interfaceName("/v3/api/sharkbite/rank").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		// rankType is always sent; for example, TYPE_POSITION_WIN gives rankType=win.
		builder1.param("rankType", SharkBiteRankContract.RankTypePosition.findServerValue(rankTypePosition))
		// When period is null the parameter is left out and the server picks the period; the
		// presenter's first request works this way.
		if (period != null) {
			builder1.param("period", period.period.toString())
		}

		// The request is built and queued only after all parameters have been added to the
		// builder.
		builder1.buildOwn().enqueue()
	}

	private class RequestSubscription : SubscriptionImpl<SharkBiteRankModel, SharkBiteRankContract.IModel.RequestSubscriber> {
		constructor(o: SharkBiteRankModel, s: SharkBiteRankContract.IModel.RequestSubscriber?) : super(o, s)

		protected override fun unsubscribe(observer: SharkBiteRankModel, subscriber: SharkBiteRankContract.IModel.RequestSubscriber): Unit {
			// Clearing the slot turns any later response callback into a no-op.
			observer._requestSubscriber = null
		}

		protected override fun isUnsubscribed(observer: SharkBiteRankModel, subscriber: SharkBiteRankContract.IModel.RequestSubscriber): Boolean {
			// Reports the subscription as unsubscribed once the slot no longer holds this
			// subscriber, whether it was cleared or replaced by another subscribeRequest.
			return observer._requestSubscriber != subscriber
		}

	}

}
