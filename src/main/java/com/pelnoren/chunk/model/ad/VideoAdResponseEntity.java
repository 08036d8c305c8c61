/*
 * Parses an ad list response: limits and counters, plus videos merged from the "videos" and
 * "flowVideos" arrays. Entries failing VideoAdEntity.assertSelfNonNull are skipped. The response
 * is valid only when all counts are non-negative and a list exists.
 */
package com.pelnoren.chunk.model.ad;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoAdResponseEntity implements IEntity {
	private int                 leaveTimes;
	private int                 level;
	private List<VideoAdEntity> videos;
	private int                 playMaxTimes;//播放最大次数
	private int                 playMaxTimesPerAds;//单个广告最多播放次数
	private int                 playMaxTimesPerAdsOfDay;//单个广告一天最多次数

	public VideoAdResponseEntity(JSONObject json) {
		super();
		initSelf(json);
	}

	@Override
	public void initSelf(JSONObject json) {
		if (json != null) {
			// -1 marks a missing value, which fails assertSelfNonNull.
			leaveTimes = json.optInt("leaveTimes", -1);
			level = json.optInt("level", -1);
			playMaxTimes = json.optInt("playMaxTimes", -1);
			playMaxTimesPerAds = json.optInt("playMaxTimesPerAds", -1);
			playMaxTimesPerAdsOfDay = json.optInt("playMaxTimesPerAdsOfDay", -1);

			JSONArray videoArray = json.optJSONArray("videos");

			if (videoArray != null) {
				videos = new ArrayList<>();
				for (int i = 0, length = videoArray.length(); i < length; i++) {
					// A non-object element yields a null object, which VideoAdEntity leaves
					// invalid, so it is skipped.
					VideoAdEntity videoAd = new VideoAdEntity(videoArray.optJSONObject(i));
					if (videoAd.assertSelfNonNull()) {
						videos.add(videoAd);
					}
				}

			} else {
				videos = null;
			}

			JSONArray videoFlowArray = json.optJSONArray("flowVideos");

			if (videoFlowArray != null) {
				// Creates the list if "videos" was absent; flow videos are appended after the
				// regular ones.
				if (videos == null) {
					videos = new ArrayList<>();
				}

				for (int i = 0, length = videoFlowArray.length(); i < length; i++) {
					VideoAdEntity videoAd = new VideoAdEntity(videoFlowArray.optJSONObject(i));
					if (videoAd.assertSelfNonNull()) {
						videos.add(videoAd);
					}
				}
			}

		} else {
			// videos is left as it is; right after construction it is null, so the response is
			// invalid.
			leaveTimes = -1;
			level = -1;
			playMaxTimes = -1;
			playMaxTimesPerAds = -1;
			playMaxTimesPerAdsOfDay = -1;
		}
	}


	@Override
	public boolean assertSelfNonNull() {
		// An empty list passes: for example, "videos": [] with all counts present is valid.
		return ( //
				leaveTimes >= 0 //
				&& level >= 0 //
				&& playMaxTimes >= 0 //
				&& playMaxTimesPerAds >= 0 //
				&& playMaxTimesPerAdsOfDay >= 0 //
				&& videos != null //
		);
	}

	public int getLeaveTimes() {
		return leaveTimes;
	}

	public int getLevel() {
		return level;
	}

	public List<VideoAdEntity> getVideos() {
		return videos;
	}

	public int getPlayMaxTimes() {
		return playMaxTimes;
	}

	public int getPlayMaxTimesPerAds() {
		return playMaxTimesPerAds;
	}

	public int getPlayMaxTimesPerAdsOfDay() {
		return playMaxTimesPerAdsOfDay;
	}
}
