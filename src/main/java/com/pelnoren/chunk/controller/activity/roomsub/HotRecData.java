/*
 * Keeps one process-wide list of recommendations: ins() creates the single instance lazily with
 * double-checked locking on a volatile field, setData replaces the list contents, and callers in
 * this package read the same live list object.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.home.RecommendationsInfo;

import java.util.ArrayList;
import java.util.List;

public class HotRecData {
	private static volatile HotRecData gRoomTestData;
	private static final Object gSyncLocker = new Object();

	private final List<RecommendationsInfo> mRecommendationsInfo = new ArrayList<>();

	private HotRecData() {}

	public static HotRecData ins() {
		if (gRoomTestData == null) {
			synchronized (gSyncLocker) {
				if (gRoomTestData == null) {
					gRoomTestData = new HotRecData();
				}
			}
		}
		return gRoomTestData;
	}

	/**
	 * A null or empty argument leaves the list empty instead of keeping the old entries.
	 */
	public void setData(List<RecommendationsInfo> infos) {
		mRecommendationsInfo.clear();
		if (!CollectionUtils.isEmpty(infos)) {
			mRecommendationsInfo.addAll(infos);
		}
	}

	List<RecommendationsInfo> getRecommendationsInfo() {
		return mRecommendationsInfo;
	}

}
