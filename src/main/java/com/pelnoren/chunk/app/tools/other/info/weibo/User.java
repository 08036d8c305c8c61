package com.pelnoren.chunk.app.tools.other.info.weibo;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息（users/show 的应答）：编号、昵称、性别（m 男、f 女、n 未知）与头像地址。
 */
public class User {
	public String id, name, gender, profile_image_url, avatar_large, avatar_hd;// 用户编号，昵称，性别，头像(50)，头像(180)，头像(高清)

	/**
	 * Returns null for null or empty input and for text that is not valid JSON; the parse error is
	 * only logged.
	 */
	public static User parse(String jsonData) {
		if (TextUtils.isEmpty(jsonData)) {
			return null;
		}
		User user = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			user = parse(jsonObject);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		return user;
	}

	/**
	 * Absent keys become empty strings through optString, so every field of a returned User is
	 * non-null.
	 */
	public static User parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		User user = new User();
		user.id = jsonObject.optString("idstr", jsonObject.optString("id"));
		user.name = jsonObject.optString("screen_name", jsonObject.optString("name"));
		user.gender = jsonObject.optString("gender");
		user.profile_image_url = jsonObject.optString("profile_image_url");
		user.avatar_large = jsonObject.optString("avatar_large");
		user.avatar_hd = jsonObject.optString("avatar_hd");
		return user;
	}
}
