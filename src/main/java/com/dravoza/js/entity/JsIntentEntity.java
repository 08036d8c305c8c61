package com.dravoza.js.entity;

import com.dravoza.js.config.JsCallbackEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS 意图实体: one intent a page posted, with its values, the page function that wants the result
 * and the result set by whoever handled it. Until a result is set it answers as a plain success.
 */

public class JsIntentEntity
{
	private final int what;
	private final JSONObject data;
	private final String callback;

	private int errNo = JsCallbackEnum.Succeed.getErrNo();
	private String msg = "";
	private Object result;

	public JsIntentEntity(int what, JSONObject data)
	{
		this.what = what;
		this.data = data;
		this.callback = data.optString("callback", null);
	}

	public int getWhat()
	{
		return what;
	}

	/**
	 * All values the page posted with the intent.
	 */
	public JSONObject getData()
	{
		return data;
	}

	public String getCallback()
	{
		return callback;
	}

	public void setSucceedResult()
	{
		setResult(JsCallbackEnum.Succeed.getErrNo(), "", null);
	}

	public void setSucceedResult(String value)
	{
		setResult(JsCallbackEnum.Succeed.getErrNo(), "", value);
	}

	public void setSucceedResult(int value)
	{
		setResult(JsCallbackEnum.Succeed.getErrNo(), "", value);
	}

	public void setSucceedResult(JSONObject value)
	{
		setResult(JsCallbackEnum.Succeed.getErrNo(), "", value);
	}

	public void setSucceedResult(JSONArray value)
	{
		setResult(JsCallbackEnum.Succeed.getErrNo(), "", value);
	}

	public void setSucceedResult(String orderId, String transactionId)
	{
		setResult(JsCallbackEnum.Succeed.getErrNo(), "", values("orderId", orderId, "transactionId", transactionId));
	}

	public void setSucceedResult(int statusBarHeight, int titleBarHeight, int titleBarPaddingTop)
	{
		setResult(JsCallbackEnum.Succeed.getErrNo(), "", values("statusBarHeight", statusBarHeight,
				"titleBarHeight", titleBarHeight, "titleBarPaddingTop", titleBarPaddingTop));
	}

	public void setSucceedResult(String nickname, String portrait, int gender, String nationCode, long goldCoin, String userId)
	{
		setResult(JsCallbackEnum.Succeed.getErrNo(), "", values("nickname", nickname, "portrait", portrait,
				"gender", gender, "nationCode", nationCode, "goldCoin", goldCoin, "userId", userId));
	}

	public void setFailedResult(JsCallbackEnum type)
	{
		setResult(type.getErrNo(), "", null);
	}

	public void setFailedResult(JsCallbackEnum type, String msg)
	{
		setResult(type.getErrNo(), msg, null);
	}

	public void setFailedResult(JsCallbackEnum type, String orderId, String transactionId)
	{
		setResult(type.getErrNo(), "", values("orderId", orderId, "transactionId", transactionId));
	}

	public void setFailedResult(int errNo, String msg)
	{
		setResult(errNo, msg, null);
	}

	public void setFailedResult(int errNo, String msg, String orderId)
	{
		setResult(errNo, msg, values("orderId", orderId));
	}

	/**
	 * The argument the page function is called with: {"errNo":..,"msg":..,"data":..}, data left
	 * out when there is none.
	 */
	public JSONObject buildResult()
	{
		final JSONObject json = new JSONObject();
		try
		{
			json.put("errNo", errNo);
			json.put("msg", msg == null ? "" : msg);
			json.put("data", result);
		}
		catch (JSONException ignored)
		{
		}
		return json;
	}

	private void setResult(int errNo, String msg, Object result)
	{
		this.errNo = errNo;
		this.msg = msg;
		this.result = result;
	}

	private static JSONObject values(Object... namesAndValues)
	{
		final JSONObject json = new JSONObject();
		try
		{
			for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			{
				json.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		}
		catch (JSONException ignored)
		{
		}
		return json;
	}
}
