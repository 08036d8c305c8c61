/*
 * Fetches the online product list and hands the outcome to a single registered subscriber.
 * subscribe replaces any earlier subscriber and returns a handle that holds both the model and
 * that subscriber weakly. Unsubscribing through an old handle therefore cannot detach a newer
 * subscriber.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.kbean

import android.content.Context
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.user.shop.KDEntity
import com.pelnoren.chunk.model.user.shop.KDShopData
import java.lang.ref.WeakReference

class RechargeKBeanModel : RechargeKBeanContract.IModel {

    /**
     * Only one subscriber is held, and a later subscribe overwrites it. The listener reads this
     * field when the result arrives, so a subscriber cleared before then gets no callback.
     */
    private var mSubscriber: RechargeKBeanContract.IModel.Subscriber? = null

    override fun subscribe(subscriber: RechargeKBeanContract.IModel.Subscriber): Subscription {
        mSubscriber = subscriber
        return CallbackSubscription(this, subscriber)
    }

    override fun requestKBeanProductInformation(context: Context, isRestarted: Boolean) {
        val shopData: KDShopData = KDShopData()
        shopData.getOnlineProductList(context, isRestarted, false, object : KDShopData.IShopDataListener {
            override fun onSuccess(info: KDEntity) {
                mSubscriber?.onRequestKBeanProductInformationSucceed(info)
            }

            override fun onError() {
                mSubscriber?.onRequestKBeanProductInformationFailed(isRestarted)
            }
        })
    }

    private class CallbackSubscription(m: RechargeKBeanModel, s: RechargeKBeanContract.IModel.Subscriber) : Subscription {

        private val mSubscriberReference: WeakReference<RechargeKBeanContract.IModel.Subscriber>

        private val mModelReference: WeakReference<RechargeKBeanModel>

        init {
            mModelReference = WeakReference(m)
            mSubscriberReference = WeakReference(s)
        }

        override fun isUnsubscribed(): Boolean {
            val m = mModelReference.get()
            val s = mSubscriberReference.get()
            // This reports unsubscribed if either reference has been collected, or if the model
            // has since taken a different subscriber.
            return !(null != m && null != s && m.mSubscriber == s)
        }

        override fun unsubscribe() {
            val m = mModelReference.get()
            val s = mSubscriberReference.get()
            // The field is cleared only if it still holds this handle's subscriber, so a stale
            // handle leaves a newer subscriber attached.
            if (null != m && null != s && m.mSubscriber == s) {
                m.mSubscriber = null
            }
            mModelReference.clear()
            mSubscriberReference.clear()
        }
    }
}
