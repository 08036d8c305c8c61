/*
 * Parses a chorus dubbing resource from a server JSON object: clip timing, the original voice URL
 * and MD5, an optional original video, the per-line character records and the publisher's
 * character. As a DownloadableMoodResource it lets a downloader fetch the original voice into a
 * file produced by MoodResourcesFileGenerator and store the local file back here.
 * assertSelfNonNull decides whether the parsed data is complete enough to use, and the original
 * video is held as its own downloadable entity.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.mood.DownloadableMoodResource;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 情景剧，配音，相关资源实体
 */
public final class ChorusSingEntity implements IEntity, DownloadableMoodResource {

    /**
     * Set only by the constructor; initSelf never changes it.
     */
    public final String sourceFeedId;
    // 开始时间
    private int begin;
    // 结束时间
    private int end;
    // 平滑时间
    private int smoothTime;
    /**
     * Defaults to 0 when the key is absent; a null JSON in initSelf leaves this and beatAudioBit
     * untouched.
     */
    private int elevator;
    // 伴奏音频类型
    private int beatAudioBit;
    // 首个动态ID
    private String firstFeedId;
    // 父动态ID
    private String parentFeedId;
    // 原声资源地址及校验值
    private String originalUrl;
    private String originalMD5;
    // 本地文件
    private File localFile;
    /**
     * Assigned only when the parsed video passes its own completeness check, otherwise it keeps
     * its previous value.
     */
    private ChorusSingSourceOriginalVideoEntity originalVideo;
    private int publisherCharacter;
    private ArrayList<MoodCharacterRecordEntity> characterRecord;
    // 值为1时 isBoard() 为 true，否则0
    private int isBoard;
    // 提前录制时间，单位：毫秒
    private int advanceRecordOffsetTimeMillis;

    /**
     * Never read from JSON; it is only filled through setCompletionTimeMills.
     */
    private int completionTimeMills;

    public ChorusSingEntity(String sourceFeedId, JSONObject result) {
        this.sourceFeedId = sourceFeedId;
        initSelf(result);
    }

    @Override
    public void initSelf(JSONObject result) {
        if (result != null) {
            this.begin = result.optInt("begin", -1);
            this.end = result.optInt("end", -1);
            this.smoothTime = result.optInt("smoothTime", -1);
            this.elevator = result.optInt("elevator", 0);
            // A missing "original" object yields null URL and MD5, while missing keys inside it
            // yield empty strings; assertSelfNonNull rejects both cases.
            JSONObject orJson = result.optJSONObject("original");
            if (orJson != null) {
                this.originalUrl = orJson.optString("url", "");
                this.originalMD5 = orJson.optString("md5", "");
            } else {
                this.originalUrl = null;
                this.originalMD5 = null;
            }
            // optInt without a default gives 0 when the key is missing.
            this.beatAudioBit = result.optInt("beatAudioBit");
            // The video entity accepts a null object and then reports itself incomplete.
            final ChorusSingSourceOriginalVideoEntity originalVideo = new ChorusSingSourceOriginalVideoEntity(result.optJSONObject("originalVideo"));
            if (originalVideo.assertSelfNonNull()) {
                this.originalVideo = originalVideo;
            }
            // The field is cleared through the implicit this, because the local String on the next
            // line shadows the field's name.
            characterRecord = null;
            // "characterRecord" holds a JSON string that must be parsed again into an object with
            // "record" and "publisher" keys.
            String characterRecord = result.optString("characterRecord");
            if (characterRecord != null && characterRecord.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(characterRecord);
                    JSONArray recordArray = jsonObject.optJSONArray("record");
                    if (recordArray != null && recordArray.length() > 0) {
                        this.characterRecord = new ArrayList<>(recordArray.length());
                        for (int i = 0; i < recordArray.length(); i++) {
                            try {
                                // Any entry whose construction throws is skipped, so the list can
                                // end up shorter than the JSON array.
                                final MoodCharacterRecordEntity characterRecordEntity = new MoodCharacterRecordEntity(recordArray.optJSONObject(i), true);
                                this.characterRecord.add(characterRecordEntity);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // If the string does not parse as JSON, this line is skipped and
                    // publisherCharacter keeps its previous value.
                    this.publisherCharacter = MoodConfig.convertLyricCharacterRecordServerToApp(jsonObject.optInt("publisher"));
                } catch (JSONException e) {
                }
            }
            this.firstFeedId = result.optString("firstFeedId", "");
            this.parentFeedId = result.optString("parentFeedId", "");
            this.isBoard = result.optInt("isBoard", 0);
            // The server key "advanceRecordTime" feeds the advance-record offset.
            this.advanceRecordOffsetTimeMillis = result.optInt("advanceRecordTime", 0);
        } else {
            this.begin = -1;
            this.end = -1;
            this.smoothTime = -1;
            this.firstFeedId = "";
            this.parentFeedId = "";
            this.originalUrl = null;
            this.originalMD5 = null;
            this.originalVideo = null;
            this.characterRecord = null;
            this.isBoard = 0;
            this.advanceRecordOffsetTimeMillis = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Requires both feed ids, non-negative begin, end and smoothTime, and a non-empty voice
        // URL and MD5; the original video and character records are optional. JSON without
        // "smoothTime" parses to -1 and fails this check.
        return !TextUtils.isEmpty(parentFeedId) && !TextUtils.isEmpty(firstFeedId) && begin >= 0 && end >= 0 && originalMD5 != null && originalMD5.length() > 0 && originalUrl != null && originalUrl.length() > 0 && smoothTime >= 0;
    }

    public String getFirstFeedId() {
        return firstFeedId;
    }

    public String getParentFeedId() {
        return parentFeedId;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getSmoothTime() {
        return smoothTime;
    }

    public int getAdvanceRecordOffsetTimeMillis() {
        return advanceRecordOffsetTimeMillis;
    }

    public int getElevator() {
        return elevator;
    }

    /**
     * Converts the raw integer into the accompaniment audio type enum on each call.
     */
    public AccompanyUtils.AccompanyAudioType getBeatAudioBit() {
        return AccompanyUtils.AccompanyAudioType.parseAccompanyAudioType(beatAudioBit);
    }

    @Override
    public String getUrl() {
        return originalUrl;
    }

    @Override
    public String getMd5() {
        return originalMD5;
    }

    @Override
    public boolean ignoreMd5() {
        return false;
    }

    @Override
    public File getLocalFile() {
        return localFile;
    }

    @Override
    public File generateResourceFile(MoodResourcesFileGenerator generator, String simpleName) {
        // The local path for the original voice comes from the generator's chorus source-voice
        // file for the given name.
        return generator.generateMoodChorusSourceVoiceResourceFile(simpleName);
    }

    @Override
    public void setResourceFile(File resourceFile) {
        this.localFile = resourceFile;
    }

    @Override
    public void setDownloading(boolean downloading) {

    }

    public ChorusSingSourceOriginalVideoEntity getOriginalVideo() {
        return originalVideo;
    }

    public int getPublisherCharacter() {
        return publisherCharacter;
    }

    public ArrayList<MoodCharacterRecordEntity> getLyricCharacterRecords() {
        return characterRecord;
    }

    /**
     * Only the exact value 1 counts as true.
     */
    public boolean isBoard() {
        return isBoard == 1;
    }

    public int getCompletionTimeMills() {
        return completionTimeMills;
    }

    public void setCompletionTimeMills(int completionTimeMills) {
        this.completionTimeMills = completionTimeMills;
    }
}
