/*
 * Holds man, woman and score thresholds, either the defaults 67, 72 and 0.7 or values read from
 * JSON.
 */
package com.pelnoren.chunk.controller.activity.mood;

import org.json.JSONException;
import org.json.JSONObject;

public final class MoodRecordHighPitchConfig {

	public final float man;
	public final float woman;
	public final float score;

	public MoodRecordHighPitchConfig() {
		man = 67f;
		woman = 72f;
		score = 0.7f;
	}

	/**
	 * All three keys are required; a missing or non-numeric one throws JSONException.
	 */
	public MoodRecordHighPitchConfig(final JSONObject jsonObject) throws JSONException {
		this.man = (float) jsonObject.getDouble("man");
		this.woman = (float) jsonObject.getDouble("woman");
		this.score = (float) jsonObject.getDouble("score");
	}

	/**
	 * Writes the same keys the JSON constructor reads. Errors are swallowed, so the result may
	 * lack keys.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("man", man);
			jsonObject.put("woman", woman);
			jsonObject.put("score", score);
		} catch (Exception e) {}
		return jsonObject;
	}
}
