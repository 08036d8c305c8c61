/*
 * Holds the two thresholds that decide when a feed video play is reported, and loads the feed
 * configuration from the server. The constructor seeds the thresholds from stored app settings.
 * initConfig fetches fresh config, and while parsing it persists the scoring, voice-upload,
 * bitrate, rank-period and synthesis settings. On success it overwrites the thresholds both in
 * memory and in storage. counterPlay and counterFinish compare a play against those thresholds and
 * send a fire-and-forget counter request through counter.
 */
package com.pelnoren.chunk.model.mood;

import android.content.Context;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordHighPitchConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordScoreConfig;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class MoodVideoData {
    /**
     * Minimum play duration for a play to count, in the same unit callers pass to counterPlay.
     */
    private int playValidDuration;
    /**
     * Percentage of the total duration at which a play counts as finished.
     */
    private int playFinishedPercent;

    public MoodVideoData() {
        this.playValidDuration = HelperUtils.getHelperAppInstance().getMoodVideoConfigPlayValidDuration();
        this.playFinishedPercent = HelperUtils.getHelperAppInstance().getMoodVideoConfigPlayFinishedPercent();
    }

    public void initConfig(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<JSONObject>() {
            @Override
            protected void onRequestSuccess(JSONObject data) {
                // Fields are updated in memory so that counters on this instance use the new
                // values at once. The setters keep the values for the constructor of the next
                // instance.
                playValidDuration = JsonUtils.getInt(data, "playValidDuration");
                playFinishedPercent = JsonUtils.getInt(data, "playFinishedPercent");
                XMLSPHelperExtend xmlspHelperExtend = HelperUtils.getHelperAppInstance();
                xmlspHelperExtend.setMoodVideoConfigPlayValidDuration(playValidDuration);
                xmlspHelperExtend.setMoodVideoConfigPlayFinishedPercent(playFinishedPercent);
                xmlspHelperExtend.setMusicInstrumentAudioUpload(data.optInt("isUploadAudio", 0));
            }

            @Override
            protected JSONObject onParseData(JSONObject jsonObject) {
                // A null body persists nothing and yields null.
                if (jsonObject == null) return null;
                XMLSPHelperExtend xmlspHelperExtend = HelperUtils.getHelperAppInstance();

                JSONObject jsonObjectScore = jsonObject.optJSONObject("sing");
                if (jsonObjectScore != null) {
                    MoodRecordScoreConfig moodRecordScoreConfig = MoodRecordScoreConfig.parse(jsonObjectScore, false);
                    // Only a parsed and valid score config replaces the stored one. Otherwise the
                    // previous config stays.
                    if (moodRecordScoreConfig != null && moodRecordScoreConfig.isValid()) {
                        xmlspHelperExtend.saveMoodRecordScoreConfig(moodRecordScoreConfig);
                    }
                }

                JSONObject jsonObjectHighVoice = jsonObject.optJSONObject("highVoiceSkill");
                if (jsonObjectHighVoice != null) {
                    // A highVoiceSkill object that fails to construct is dropped silently, keeping
                    // whatever was saved before.
                    try {
                        MoodRecordHighPitchConfig moodRecordHighPitchConfig = new MoodRecordHighPitchConfig(jsonObjectHighVoice);
                        xmlspHelperExtend.saveMoodRecordHighPitchConfig(moodRecordHighPitchConfig);
                    } catch (Exception ignored) {
                    }
                }

                xmlspHelperExtend.saveNeedUploadOriginalVoiceWithSongsMood(jsonObject.optInt("isUploadOriginal", 0));
                // Missing keys default to no upload and to 60 percent.
                xmlspHelperExtend.saveNeedUploadOriginalVoiceWithSongsMoodLen(jsonObject.optInt("uploadOriginalPercent", 60));

                xmlspHelperExtend.saveMoodEditScoreConfig(jsonObject);

                JSONObject videoBitMultiple = jsonObject.optJSONObject("bitMultiple");
                if (videoBitMultiple != null) {
                    // The defaults 1, 3 and 5 apply per key only when the bitMultiple object
                    // exists. Without that object nothing is saved.
                    float fluentMultiple = (float) videoBitMultiple.optDouble("fluent", 1);
                    float normalMultiple = (float) videoBitMultiple.optDouble("normal", 3);
                    float hdMultiple = (float) videoBitMultiple.optDouble("hd", 5);
                    xmlspHelperExtend.saveMoodFluentVideoBitRateMultiple(fluentMultiple);
                    xmlspHelperExtend.saveMoodNormalVideoBitRateMultiple(normalMultiple);
                    xmlspHelperExtend.saveMoodHDVideoBitRateMultiple(hdMultiple);
                }

                JSONObject jsonObjectRank = jsonObject.optJSONObject("rank");
                if (jsonObjectRank != null) {
                    JSONObject jsonObjectRankPeriod = jsonObjectRank.optJSONObject("period");
                    if (jsonObjectRankPeriod != null) {
                        // optLong yields 0 for a missing key, so an absent period is stored as 0.
                        // The notation period is stored through the play setter.
                        xmlspHelperExtend.setMoodRankPartyPeriodTime(jsonObjectRankPeriod.optLong("party"));
                        xmlspHelperExtend.setMoodRankRegionPeriodTime(jsonObjectRankPeriod.optLong("region"));
                        xmlspHelperExtend.setMoodRankChorusPeriodTime(jsonObjectRankPeriod.optLong("chorus"));
                        xmlspHelperExtend.setMoodRankMvPeriodTime(jsonObjectRankPeriod.optLong("mv"));
                        xmlspHelperExtend.setMoodRankPlayPeriodTime(jsonObjectRankPeriod.optLong("notation"));
                    }
                }

                xmlspHelperExtend.saveVideoGenerateNewApi(jsonObject.optInt("synthesis", 0));
                // Returns the body unchanged after persisting its parts.
                return jsonObject;
            }

            @Override
            protected void onRequestFailed(int code, String msg) {

            }
        }).interfaceName("/v2/api/feed/config").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    public boolean counterPlay(String feedId, int playDuration) {
        boolean bResult = false;
        // Example: with playValidDuration 10, a duration of 10 reports "play" and returns true,
        // while 9 reports nothing.
        if (playDuration >= playValidDuration) {
            counter(feedId, "play");
            bResult = true;
        }
        return bResult;
    }

    public boolean counterFinish(String feedId, int curPlayDuration, int playTotalDuration) {
        boolean bResult = false;
        // A total of zero or less returns false before the division, so a zero divisor is never
        // used.
        if (playTotalDuration > 0) {
            // The percent is integer and truncated. 45 of 60 gives 4500 / 60 = 75, which counts
            // when the threshold is 75 or lower. 44 of 60 gives 73.
            int playPercent = curPlayDuration * 100 / playTotalDuration;
            if (playPercent >= playFinishedPercent) {
                counter(feedId, "playFinished");
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * Sends a POST with feedId and type and ignores the result. With no application context,
     * nothing is sent.
     */
    private void counter(String feedId, String type) {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return;
        }
        OwnRequest.IgnoreCallback callback = new OwnRequest.IgnoreCallback();
        new OwnRequest.OwnRequestBuilder(context, callback).interfaceName("/v2/api/feed/video/counter").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("feedId", feedId).param("type", type).buildOwn().enqueue();
    }
}
