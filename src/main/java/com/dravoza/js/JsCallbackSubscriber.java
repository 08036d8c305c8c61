/*
 * Callback contract that receives a JsCallbackEntity together with its built payload string.
 */
package com.dravoza.js;

import com.dravoza.js.entity.JsCallbackEntity;

/**
 * JS 回调订阅者.
 */

public interface JsCallbackSubscriber
{
	void onBuildJsCallbackSucceed(JsCallbackEntity e, String payload);
}
