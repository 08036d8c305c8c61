package com.dravoza.js;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the result values of intents whose answer has a fixed shape.
 */

public final class JsResultUtil
{
	private JsResultUtil()
	{
	}

	/**
	 * @param languageCode the app language's code number
	 */
	public static JSONObject buildGetLanguageSettingsResult(int languageCode)
	{
		final JSONObject json = new JSONObject();
		try
		{
			json.put("language", languageCode);
		}
		catch (JSONException ignored)
		{
		}
		return json;
	}
}
