/*
 * Small badge record made of an id and an icon, with helpers that turn lists of them into JSON and
 * back and pull out the icon strings. Parceling writes honorId then icon, and the Parcel
 * constructor reads them back in that order.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Honor implements Parcelable {
	private String	honorId;
	private String	icon;

	/**
	 * optString gives "" for a missing key; a null json leaves both fields null.
	 */
	public Honor(JSONObject json) {
		if (json != null) {
			this.honorId = json.optString("honorId");
			this.icon = json.optString("icon");
		}
	}

	public String getHonorId() {
		return honorId;
	}

	public void setHonorId(String honorId) {
		this.honorId = honorId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Honor() {
		super();
	}

	public Honor(Parcel source) {
		if (source != null) {
			this.setHonorId(source.readString());
			this.setIcon(source.readString());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			dest.writeString(this.getHonorId());
			dest.writeString(this.getIcon());
		}
	}

	public static final Creator<Honor>	CREATOR	= new Creator<Honor>() {

													@Override
													public Honor[] newArray(int size) {
														return new Honor[size];
													}

													@Override
													public Honor createFromParcel(Parcel source) {
														Honor returnValue = null;
														if (source != null) {
															returnValue = new Honor(source);
														}
														return returnValue;
													}
												};

	/**
	 * Returns null, not an empty list, when the input is null or empty. Null entries are skipped,
	 * so the result can be shorter than the input.
	 */
	public static ArrayList<String> getIconList(List<Honor> honorList) {
		ArrayList<String> returnValue = null;
		if (honorList != null && honorList.size() > 0) {
			returnValue = new ArrayList<String>();
			for (Honor honor : honorList) {
				if (honor != null) {
					returnValue.add(honor.getIcon());
				}
			}
		}
		return returnValue;
	}

	/**
	 * Returns "" for a null or empty list or when a JSONException is thrown. Otherwise it returns
	 * the array text; for example, one honor with id "7" and icon "x" gives
	 * [{"honorId":"7","icon":"x"}].
	 */
	public static String getHonorJson(List<? extends Honor> honorList) {
		String honorJson = "";
		JSONArray array = null;
		try {
			if (!CollectionUtils.isEmpty(honorList)) {
				array = new JSONArray();
				for (Honor honor : honorList) {
					JSONObject obj = new JSONObject();
					obj.put("honorId", honor.getHonorId());
					obj.put("icon", honor.getIcon());
					array.put(obj);
				}
			}

		} catch (JSONException e) {
			array = null;
			e.printStackTrace();
		}

		if (array != null) {
			honorJson = array.toString();
		}
		return honorJson;
	}

	/**
	 * Always returns a list, empty for null or empty input. Each element is cast to JSONObject, so
	 * an element that is not an object throws ClassCastException.
	 */
	public static List<Honor> getHonorList(JSONArray array) {
		List<Honor> list = new ArrayList<Honor>();
		if (array != null && array.length() > 0) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) array.opt(i);
				Honor honor = new Honor(json);
				list.add(honor);
			}
		}
		return list;
	}

	/**
	 * Parses the string with JsonUtils.getJSONArray and hands the result to the JSONArray
	 * overload.
	 */
	public static List<Honor> getHonorList(String json) {
		return getHonorList(JsonUtils.getJSONArray(json));
	}
}
