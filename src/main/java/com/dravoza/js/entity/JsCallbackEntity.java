package com.dravoza.js.entity;

/**
 * JS 回调实体: one call of a page function, with its argument already in JSON text.
 */

public class JsCallbackEntity
{
	private final String function;
	private final String argument;

	public JsCallbackEntity(String function, String argument)
	{
		this.function = function;
		this.argument = argument;
	}

	/**
	 * The script for WebView.evaluateJavascript() or loadUrl().
	 */
	public String buildScript()
	{
		return "javascript:" + function + "(" + argument + ")";
	}
}
