package com.dravoza.js;

import com.dravoza.js.entity.JsIntentEntity;

/**
 * JS 意图拦截器.
 */

public interface JsIntentInterceptor
{
	/**
	 * 拦截 JS 意图.
	 * @param e Js 意图实体
	 * @return 是否拦截
	 */
	boolean onInterceptJsIntent(JsIntentEntity e);
}
