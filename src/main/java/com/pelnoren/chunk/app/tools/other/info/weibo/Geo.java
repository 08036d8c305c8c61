/*
 * Builds a Geo location object from JSON that comes either as raw text or as an already parsed
 * object. The text overload parses the text and passes the result to the object overload, which
 * copies nine string fields.
 */
package com.pelnoren.chunk.app.tools.other.info.weibo;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Geo {
	public String longitude, latitude, city, province, city_name, province_name, address, pinyin, more;// 经度，纬度，所在城市的城市代码，所在省份的省份代码，所在城市的城市名称，所在省份的省份名称，所在的实际地址，地址的汉语拼音，更多信息

	/**
	 * Returns null for null or empty text, and also when the text is not valid JSON. In that case
	 * the exception is logged rather than thrown.
	 */
	public static Geo parse(String jsonData) {
		if (TextUtils.isEmpty(jsonData)) {
			return null;
		}
		Geo geo = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			geo = parse(jsonObject);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		return geo;
	}

	public static Geo parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Geo geo = new Geo();
		// optString turns a missing key into an empty string, so a returned Geo never needs a null
		// check for an absent field.
		geo.longitude = jsonObject.optString("longitude");
		geo.latitude = jsonObject.optString("latitude");
		geo.city = jsonObject.optString("city");
		geo.province = jsonObject.optString("province");
		geo.city_name = jsonObject.optString("city_name");
		geo.province_name = jsonObject.optString("province_name");
		geo.address = jsonObject.optString("address");
		geo.pinyin = jsonObject.optString("pinyin");
		geo.more = jsonObject.optString("more");
		return geo;
	}
}
