/*
 * Turns app analytics calls into Branch events and logs them through the SDK. Most methods start
 * from buildCommentEvent, which stamps the event with the app channel and a caller-supplied time.
 * They then add the caller's key/value pairs and, for login, registration and custom events, a
 * description, before logEvent sends the event; eventWithoutCommonProperties skips the channel and
 * time. eventBuy adds revenue, currency, transaction ID and a single-item content entry. The debug
 * flag only turns on logcat output.
 */
package com.pelnoren.branch.analysis;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.CurrencyType;

import java.util.HashMap;
import java.util.Iterator;

public class BranchAnalysisTools {
	private final String TAG = "Branch";
	/**
	 * Sent as the "channel" custom property on every event built by buildCommentEvent.
	 */
	private final String appChannel;
	private final boolean mDebug;

	public BranchAnalysisTools(final String appChannel, final boolean isDebug) {
		this.appChannel = appChannel;
		this.mDebug = isDebug;
	}

	public void event(Context context, String event, long time) {
		// A null context or event name drops the call without logging anything.
		if (context == null || event == null) return;
		BranchEvent commonEvent = buildCommentEvent(event, time);
		commonEvent.logEvent(context);
	}

	/**
	 * 注册事件进行 数据分析 （不附加渠道等通用信息，如有其他信息 增加到  customData中）
	 *
	 * @param context
	 * @param event      事件
	 * @param customData 自定义信息
	 */
	public void eventWithoutCommonProperties(Context context, String event, HashMap<String, String> customData) {
		if (context == null || event == null) return;
		//事件
		String eventStr = event;

		// Built directly rather than through buildCommentEvent, so no channel or time properties
		// are attached.
		BranchEvent commonEvent = new BranchEvent(eventStr);
		if (customData != null && customData.size() > 0) {
			Iterator iterators = customData.keySet().iterator();
			String title;
			while (iterators.hasNext()) {
				title = (String) iterators.next();
				// Pairs are copied in the map's iteration order, with keys cast to String.
				commonEvent.addCustomDataProperty(title, customData.get(title));
				if (mDebug) Log.d(TAG, "logEvent:CustomData  " + title + "\t time:" + customData.get(title));
			}
		}
		commonEvent.logEvent(context);
	}

	/**
	 * 登录事件进行 数据分析 并默认增加渠道信息上报，如果有其他信息增加，请添加到customData中
	 *
	 * @param context
	 * @param loginType 登录方式
	 * @param customData
	 */
	public void eventLogin(Context context,String loginType, long time, HashMap<String, String> customData) {
		if (context == null) return;
		// The login type travels as the event description, which logEvent omits when it is null or
		// empty.
		logEvent(context, BRANCH_STANDARD_EVENT.LOGIN.getName(), time, loginType, customData);
	}


	/**
	 * 注册事件进行 数据分析 并默认增加渠道信息上报，如果有其他信息增加，请添加到customData中
	 *
	 * @param context
	 * @param registrationStatus 注册状态
	 * @param customData         额外传递的信息
	 */
	public void eventRegistration(Context context, String registrationStatus, long time, HashMap<String, String> customData) {
		if (context == null) return;
		String eventStrRegistration = BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION.getName();
		logEvent(context, eventStrRegistration, time, registrationStatus, customData);

	}

	public void eventBuy(Context context, String productName, double productPrice, String currencyCode, String transactionId, long time, HashMap<String, String> customData) {
		if (context == null) return;
		// Channel and time are set first, then the caller's pairs, then the purchase fields.
		BranchEvent purchaseEvent = buildCommentEvent(BRANCH_STANDARD_EVENT.PURCHASE.getName(), time);
		if (customData != null && customData.size() > 0) {
			Iterator iterators = customData.keySet().iterator();
			String title;
			while (iterators.hasNext()) {
				title = (String) iterators.next();
				if (mDebug) Log.d(TAG, "eventBuy:CustomData  " + title + "\t time:" + customData.get(title));
				purchaseEvent.addCustomDataProperty(title, customData.get(title));
			}
		}

		purchaseEvent.setDescription(productName); //产品名称 eg AddFavor1
		purchaseEvent.setTransactionID(transactionId);//交易号
		CurrencyType currencyType = CurrencyType.getValue(currencyCode);//货币类型
		// An unrecognised currency code leaves the event without a currency, but revenue is still
		// set.
		if (currencyType != null) purchaseEvent.setCurrency(currencyType);
		purchaseEvent.setRevenue(productPrice);//销售额

		//具体购买的产品情况
		BranchUniversalObject content = new BranchUniversalObject();
		ContentMetadata contentMetadata = new ContentMetadata();
		contentMetadata.setPrice(productPrice, currencyType);
		contentMetadata.setProductName(productName);
		// Each purchase is reported as exactly one unit priced at productPrice.
		contentMetadata.setQuantity(1.0);
		content.setContentMetadata(contentMetadata);
		purchaseEvent.addContentItems(content);
		if (mDebug) Log.d(TAG, "logEvent:  \t TransactionID:" + transactionId + "\t \t productPrice:" + productPrice);
		purchaseEvent.logEvent(context);
	}

	/**
	 * 自定义事件进行 数据分析 并默认增加渠道信息上报，如果有其他信息增加，请添加到customData中
	 *
	 * @param context
	 * @param eventName  统计的事件名称
	 * @param description 事件描述
	 * @param customData 其他信息
	 */
	public void eventCustom(Context context, String eventName, long time, String description, HashMap<String, String> customData) {
		// There is no null check here because logEvent returns early on a null context.
		logEvent(context, eventName, time, description, customData);
	}

	private void logEvent(Context context, String eventName, long time, String description, HashMap<String, String> customData) {
		if (context == null) return;
		BranchEvent commonEvent = buildCommentEvent(eventName, time);
		if (customData != null && customData.size() > 0) {
			Iterator iterators = customData.keySet().iterator();
			String title;
			while (iterators.hasNext()) {
				title = (String) iterators.next();
				commonEvent.addCustomDataProperty(title, customData.get(title));
				if (mDebug) Log.d(TAG, "logEvent:CustomData  " + title + "\t time:" + customData.get(title));
			}
		}
		// TextUtils.isEmpty treats null and "" alike, so either one leaves the description unset.
		if (!TextUtils.isEmpty(description)) {
			if (mDebug) Log.d(TAG, "logEvent:Description  :" + description);
			commonEvent.setDescription(description);
		}
		commonEvent.logEvent(context);
	}


	/**
	 * 构建通用Event 以及渠道信息
	 *
	 * @param eventName 事件名称 ，具体的统计情况
	 * @return
	 */
	private BranchEvent buildCommentEvent(String eventName, long time) {
		if (mDebug) Log.d(TAG, "buildCommentEvent: eventName" + eventName + "\t " + time);
		BranchEvent branchEvent = new BranchEvent(eventName);
		// Time is sent as its decimal string, so 1500 becomes "1500".
		branchEvent.addCustomDataProperty("channel", appChannel);
		branchEvent.addCustomDataProperty("time", String.valueOf(time));
		return branchEvent;
	}

}
