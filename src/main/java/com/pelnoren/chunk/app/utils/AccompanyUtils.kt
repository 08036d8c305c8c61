/*
 * Keeps the accompaniment audio quality, stored as an int on the helper app instance, in line with
 * the user's VIP status. Every read goes through getAccompanyAudioType. It maps the stored int to
 * an AccompanyAudioType and writes a default when the int matches none. It also downgrades High to
 * Normal when VIP is unavailable and tells every queued subscriber. The setters run that read
 * first, store Normal freely and High only for VIP users, and otherwise open the VIP shop and
 * leave the stored value alone. Subscribers sit in one shared queue, and each Subscription holds
 * its subscriber weakly.
 */
package com.pelnoren.chunk.app.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

class AccompanyUtils {
	/**
	 * The int is the stored form of each constant, so parsing compares against these values: a
	 * stored 320 parses to High, and any other number, such as 192, parses to null.
	 */
	enum class AccompanyAudioType(val type: Int){
		Normal(128),
		Old(256),
		High(320);

		companion object {
			@JvmStatic
			fun parseAccompanyAudioType(type: Int): AccompanyAudioType? {
				AccompanyAudioType.values().forEach {
					if (type == it.type) {
						return it
					}
				}

				return null
			}
		}
	}

	interface AudioTypeChangedSubscriber{
		fun onAudioTypeAutoChangedByVip(audioType: AccompanyAudioType)
	}

	companion object {
		/**
		 * Shared by all callers and every subscription; subscribing the same object twice queues
		 * it twice, so it is notified once per entry.
		 */
		private val mSubscribers = LinkedBlockingQueue<AudioTypeChangedSubscriber>()

		@JvmStatic
		fun subscribeAudioTypeChanged(subscriber: AudioTypeChangedSubscriber?): Subscription{
			// A null subscriber is not queued but still gets a Subscription, which reports itself
			// as unsubscribed.
			if (subscriber != null) {
				mSubscribers.offer(subscriber)
			}

			return AudioTypeChangedSubscription(subscriber)
		}

		@JvmStatic
		fun getAccompanyAudioType(): AccompanyAudioType {
			val type = HelperUtils.getHelperAppInstance().accompanyAudioType
			var audioType = AccompanyAudioType.parseAccompanyAudioType(type)
			if (audioType != null) {
				// Old and Normal pass through unchanged; only High depends on VIP status, and the
				// downgrade is written back so later reads skip this branch.
				when(audioType) {
					AccompanyAudioType.High -> {
						if(!BaseUserConfig.ins().isVipAvailable) {
							audioType = AccompanyAudioType.Normal
							HelperUtils.getHelperAppInstance().setAccompanyAudioType(audioType)
							mSubscribers.forEach {
								it.onAudioTypeAutoChangedByVip(audioType!!)
							}
						}
					}
					else -> {}
				}
			}
			else {
				// No subscriber is notified here, because an absent or unrecognized stored value
				// gets a fresh default rather than a change caused by losing VIP.
				audioType = if (BaseUserConfig.ins().isVipAvailable) AccompanyAudioType.High else AccompanyAudioType.Normal
				HelperUtils.getHelperAppInstance().setAccompanyAudioType(audioType)
			}

			return audioType!!
		}

		@JvmStatic
		fun getAccompanyAudioTypeWithoutDefaultValue() : AccompanyAudioType? {
			val type = HelperUtils.getHelperAppInstance().accompanyAudioType

			return AccompanyAudioType.parseAccompanyAudioType(type)
		}

		@JvmStatic
		fun setAccompanyAudioType(activity: Activity?, audioType: AccompanyAudioType): AccompanyAudioType {
			// This read may itself downgrade and notify, so the comparison below uses the value
			// after any such change.
			val type = getAccompanyAudioType()
			if (type != audioType) {
				if (audioType == AccompanyAudioType.Normal) {
					HelperUtils.getHelperAppInstance().setAccompanyAudioType(audioType)
					return audioType
				}
				else if (audioType == AccompanyAudioType.High) {
					if(BaseUserConfig.ins().isVipAvailable) {
						HelperUtils.getHelperAppInstance().setAccompanyAudioType(audioType)
						return audioType
					}

					// Without VIP the stored type stays as it was and the old type is returned;
					// the shop opens with Origin 1, request code 1035 and no transition animation.
					if (activity != null) {
						val bundle = Bundle()
						bundle.putInt("Origin", 1)
						val intent = Intent(
							activity,
							VipShopActivity::class.java
						)
						intent.putExtras(bundle)
						activity.startActivityForResult(intent, 1035)
						activity.overridePendingTransition(0, 0)
					}
				}
			}

			// Also reached when the requested type equals the current one or is Old, which neither
			// setter ever stores.
			return type
		}

		@JvmStatic
		fun setAccompanyAudioType(fragment: Fragment?, audioType: AccompanyAudioType): AccompanyAudioType {
			val type = getAccompanyAudioType()
			if (type != audioType) {
				if (audioType == AccompanyAudioType.Normal) {
					HelperUtils.getHelperAppInstance().setAccompanyAudioType(audioType)
					return audioType
				}
				else if (audioType == AccompanyAudioType.High) {
					if(BaseUserConfig.ins().isVipAvailable) {
						HelperUtils.getHelperAppInstance().setAccompanyAudioType(audioType)
						return audioType
					}

					// The fragment starts the shop itself, so the result for request code 1035
					// goes to the fragment rather than its activity.
					if (fragment?.context != null && fragment.activity != null) {
						val bundle = Bundle()
						bundle.putInt("Origin", 1)
						val intent = Intent(
							fragment.context,
							VipShopActivity::class.java
						)
						intent.putExtras(bundle)
						fragment.startActivityForResult(intent, 1035)
						fragment.activity?.overridePendingTransition(0, 0)
					}
				}
			}

			return type
		}
	}

	/**
	 * The queue holds the subscriber strongly, so while it is registered the weak reference cannot
	 * clear on its own.
	 */
	private class AudioTypeChangedSubscription(subscriber: AudioTypeChangedSubscriber?): Subscription{
		private val mSubscriberReference = WeakReference<AudioTypeChangedSubscriber?>(subscriber)

		override fun isUnsubscribed(): Boolean {
			// A cleared or null reference means the subscriber is no longer registered.
			val reference = mSubscriberReference.get() ?: return true
			return !mSubscribers.contains(reference)
		}

		override fun unsubscribe() {
			val subscriber = mSubscriberReference.get()
			if (subscriber != null) {
				// remove drops a single queued occurrence, and clearing the reference makes
				// isUnsubscribed return true from then on even if a duplicate entry remains.
				mSubscribers.remove(subscriber)
				mSubscriberReference.clear()
			}
		}
	}
}
