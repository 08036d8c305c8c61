package com.dravoza.js.config;

/**
 * JS 回调结果码: the errNo a page gets back with the result of its intent.
 */

public enum JsCallbackEnum
{
	Succeed(0),
	Failed(1),
	Canceled(2);

	private final int errNo;

	JsCallbackEnum(int errNo)
	{
		this.errNo = errNo;
	}

	public int getErrNo()
	{
		return errNo;
	}
}
