/*
 * Parses the free gift list into nested holders: a list of PresentsBean, each with a stock count
 * and a PresentBean, whose icon URLs sit in a PresentIconBean. Each level accepts null JSON and
 * then leaves its fields at their defaults. Fields are public as well as having setters.
 */
package com.pelnoren.chunk.model.accompany;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:传唱播放界面 免费礼物列表数据
 */
public class SimpleSongPresentListInfo {
	/**
	 * 全部的礼物数量
	 */
	public int allKdNum;
	/**
	 * 礼物列表
	 */
	public List<PresentsBean> list;

	public SimpleSongPresentListInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			// optInt gives 0 when allKdNum is missing.
			this.setAllKdNum(jsonObject.optInt("allKdNum"));
			JSONArray list = jsonObject.optJSONArray("list");
			// list stays null, not empty, when the array is absent or has no entries.
			if (list != null && list.length() > 0) {
				ArrayList<PresentsBean> arrayList = new ArrayList<>();
				for (int i = 0; i < list.length(); i++) {
					// optJSONObject returns null for an element that is not an object, which
					// yields a PresentsBean with giftNum 0 and gift null.
					arrayList.add(new PresentsBean(list.optJSONObject(i)));
				}
				this.setList(arrayList);
			}

		}
	}

	public int getAllKdNum() {
		return allKdNum;
	}

	public void setAllKdNum(int allKdNum) {
		this.allKdNum = allKdNum;
	}

	public List<PresentsBean> getList() {
		return list;
	}

	public void setList(List<PresentsBean> list) {
		this.list = list;
	}

	public static class PresentsBean {
		/**
		 * 礼物信息
		 */
		public PresentBean gift;
		/**
		 * 库存数量
		 */
		public int giftNum;

		public PresentsBean(JSONObject jsonObject) {
			if (jsonObject != null) {
				this.setGiftNum(jsonObject.optInt("giftNum"));
				// A PresentBean is always created, even when gift is missing, so getGift is
				// non-null for any non-null input; its fields are then null.
				this.setGift(new PresentBean(jsonObject.optJSONObject("gift")));
			}
		}

		public PresentBean getGift() {
			return gift;
		}

		public void setGift(PresentBean gift) {
			this.gift = gift;
		}

		public int getGiftNum() {
			return giftNum;
		}

		public void setGiftNum(int giftNum) {
			this.giftNum = giftNum;
		}

		public static class PresentBean {
			/**
			 * presentId
			 */
			public String giftId;
			/**
			 * url
			 */
			public PresentIconBean iconUrl;

			/**
			 * Package-private, so only code in this package builds gift entries. iconUrl is
			 * likewise always created for non-null input.
			 */
			PresentBean(JSONObject jsonObject) {
				if (jsonObject != null) {
					this.setGiftId(jsonObject.optString("giftId"));
					this.setIconUrl(new PresentIconBean(jsonObject.optJSONObject("iconUrl")));
				}
			}

			public String getGiftId() {
				return giftId;
			}

			public void setGiftId(String giftId) {
				this.giftId = giftId;
			}

			public PresentIconBean getIconUrl() {
				return iconUrl;
			}

			public void setIconUrl(PresentIconBean iconUrl) {
				this.iconUrl = iconUrl;
			}

			public static class PresentIconBean {
				/**
				 * 绿色连击
				 */
				public String hover;
				/**
				 * 粉色连击
				 */
				public String normal;

				PresentIconBean(JSONObject jsonObject) {
					if (jsonObject != null) {
						this.setHover(jsonObject.optString("hover"));
						this.setNormal(jsonObject.optString("normal"));
					}
				}

				public String getHover() {
					return hover;
				}

				public void setHover(String hover) {
					this.hover = hover;
				}

				public String getNormal() {
					return normal;
				}

				public void setNormal(String normal) {
					this.normal = normal;
				}
			}
		}
	}
}
