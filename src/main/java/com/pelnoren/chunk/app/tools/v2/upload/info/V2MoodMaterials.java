/*
 * Carries what is needed to publish one recorded mood: file paths, draft time, duration, privacy
 * and style, plus chorus, score and feed labels. Three constructors fill it: from plain values,
 * from a MoodMaterials draft, or from a MusicInstrumentAccompaniedMaterials draft. Most derivation
 * happens in the MoodMaterials constructor, which chooses mediaType, feedType, chorusType, the
 * sing score and whether to notify the chorused user. After construction only getters are exposed,
 * and fields a constructor leaves unset stay null, false or zero.
 */
package com.pelnoren.chunk.app.tools.v2.upload.info;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditScoreConfig;
import com.pelnoren.chunk.model.home.mood.SingScore;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.HashMap;
import java.util.List;

public class V2MoodMaterials {

    private HashMap<String, String> params;
    private List<BaseUserEntity> inviteChorusList;
    private String rootId;
    private final boolean saveToLocal;
    private final long createTime;
    private final String coverFilePath;
    private final String videoFilePath;
    public final String saveToLocalEndingTitle;
    private final int scriptType;
    private final int duration;
    public final boolean isHQ;

    private final int privacyType;
    private final int styleId;
    private String classifyId;
    private String notationId;

    private String originalVoice;
    private String chorusVideoPath;
    private String musicInstrumentAudioFilePath;
    private String chorusFeedId;
    private BaseUserEntity chorusUserEntity;
    private String scriptName;
    private SingScore singScore;
    private boolean isNotifyUser;
    private String mediaType;//video audio
    private String feedType;
    private String chorusType;
    private final boolean isInstrument;


    /**
     * Takes every value directly. params, inviteChorusList and the chorus, score and voice fields
     * stay null, isNotifyUser stays false, the ending title is empty and isHQ is false.
     */
    public V2MoodMaterials(String coverFilePath, String videoFilePath, String musicInstrumentAudioFilePath,
                           boolean saveToLocal, long createTime, int duration, int privacyType, int styleId, int scriptType,
                           String classifyId, String notationId, String rootId, String chorusType, String mediaType,
                           String feedType, boolean isInstrument) {
        this.coverFilePath = coverFilePath;
        this.videoFilePath = videoFilePath;
        this.musicInstrumentAudioFilePath = musicInstrumentAudioFilePath;
        this.saveToLocal = saveToLocal;
        this.createTime = createTime;
        this.duration = duration;
        this.privacyType = privacyType;
        this.styleId = styleId;
        this.scriptType = scriptType;
        this.classifyId = classifyId;
        this.notationId = notationId;
        this.saveToLocalEndingTitle = "";
        this.isHQ = false;
        this.rootId = rootId;
        this.chorusType = chorusType;
        this.mediaType = mediaType;
        this.feedType = feedType;
        this.isInstrument = isInstrument;
    }


    /**
     * Builds from a MoodMaterials draft, which must be non-null because its getters are called at
     * once. Chorus, score and notification fields are derived below, classifyId and notationId are
     * cleared, and isInstrument is false.
     */
    public V2MoodMaterials(HashMap<String, String> map, MoodMaterials moodMaterials, String endingTitle, String coverFilePath,
                           String videoFilePath,String originalVoice, String chorusVideoPath, List<BaseUserEntity> inviteChorusList, String rootId) {
        this.saveToLocal = moodMaterials.isSaveToLocal();
        this.createTime = moodMaterials.getDraftTimestamp();
        this.duration = moodMaterials.getDuration();
        this.privacyType = moodMaterials.getPrivacyType();
        this.coverFilePath = coverFilePath;
        this.videoFilePath = videoFilePath;
        this.params = map;
        this.styleId = moodMaterials.getCoverStyleId();
        this.scriptType = moodMaterials.scriptType;
        this.originalVoice = originalVoice;
        this.chorusVideoPath = chorusVideoPath;
        this.saveToLocalEndingTitle = endingTitle;
        // chorusFeedId, chorusUserEntity and scriptName are set only when chorus materials exist;
        // otherwise they stay null.
        if (moodMaterials.chorusMaterials != null) {
            this.chorusFeedId = moodMaterials.chorusMaterials.parentFeedId;
            this.chorusUserEntity = moodMaterials.chorusMaterials.sourceUser;
            this.scriptName = moodMaterials.scriptName;
        }
        // A score is kept only when score materials exist, showing is both allowed and enabled,
        // and a level is available. It pairs the pitch score with the level's name.
        if (moodMaterials.scoreMaterials != null && moodMaterials.canShowScore && moodMaterials.isShowScore()) {
            MoodEditScoreConfig.Level singScoreLevel = moodMaterials.getSingScoreLevel();
            if (singScoreLevel != null) {
                singScore = new SingScore(moodMaterials.scoreMaterials.pitchScore,singScoreLevel.name);
            }
        }
        this.musicInstrumentAudioFilePath = null;
        // Must run after the chorus fields above are set. It is true only when the draft asks to
        // notify, a chorus feed id and source user exist, and that user's id differs from the
        // current user's id from BaseUserConfig.
        this.isNotifyUser = moodMaterials.notifyBeChorusedUser() && !TextUtils.isEmpty(chorusFeedId) && chorusUserEntity != null && chorusUserEntity.getUserId() != BaseUserConfig.ins().getUserIdInt();
        this.isHQ = moodMaterials.isHQ();
        this.inviteChorusList = inviteChorusList;
        this.rootId = rootId;

        this.classifyId = null;
        this.notationId = null;
        // mediaType is video whenever video materials exist and audio otherwise.
        if (moodMaterials.videoMaterials != null) {
            mediaType = "video";
        } else {
            mediaType = "audio";
        }
        // Maps scriptType to a feed label: 0 gives speak, 3 cappella, 4 play, and 5 or 6 room. Any
        // other value gives select; for example, scriptType 2 gives select.
        switch (moodMaterials.scriptType) {
            case 0:
                this.feedType = "speak";
                break;
            case 5:
            case 6:
                this.feedType = "room";
                break;
            case 3:
                this.feedType = "cappella";
                break;
            case 4:
                this.feedType = "play";
                break;
            default:
                this.feedType = "select";
                break;
        }
        // Later checks override earlier ones. songsMoodCharacter 1 gives base and any other value
        // leaves an empty string; a chorus source feed id or a room duet flag of 1 then forces
        // normal. For example, songsMoodCharacter 1 with a source feed id ends as normal.
        this.chorusType = "";
        if (moodMaterials.songsMoodCharacter == 0) {
            this.chorusType = "";
        } else if (moodMaterials.songsMoodCharacter == 1) {
            this.chorusType = "base";
        }
        if (moodMaterials.chorusMaterials != null && !TextUtils.isEmpty(moodMaterials.chorusMaterials.sourceFeedId)) {
            this.chorusType = "normal";
        }
        // feedType is always set by the switch above, so equals is never called on null here.
        if (feedType.equals("room") && moodMaterials.roomTypeMoodIsDuet == 1) {
            this.chorusType = "normal";
        }

        this.isInstrument = false;
    }


    /**
     * Builds from an instrument-accompaniment draft. scriptType is fixed at 4, and the category
     * and notation ids become strings (categoryId 7 gives "7"). The notation name becomes the
     * ending title, the chorus, score, media, feed and chorus-type fields are null, and
     * isInstrument is true.
     */
    public V2MoodMaterials(HashMap<String, String> map, MusicInstrumentAccompaniedMaterials moodMaterials,
                           String coverFilePath,String videoFilePath,String musicInstrumentAudioFilePath,String rootId) {
        this.saveToLocal = moodMaterials.isSaveToLocal();
        this.createTime = moodMaterials.getDraftTimestamp();
        this.duration = moodMaterials.getDuration();
        this.coverFilePath = coverFilePath;
        this.videoFilePath = videoFilePath;
        this.musicInstrumentAudioFilePath = musicInstrumentAudioFilePath;
        this.params = map;
        this.privacyType = moodMaterials.getPrivacyType();
        this.styleId = moodMaterials.getCoverStyleId();
        this.scriptType = 4;
        this.classifyId = String.valueOf(moodMaterials.categoryId);
        this.notationId = String.valueOf(moodMaterials.notationId);
        this.saveToLocalEndingTitle = moodMaterials.notationName;
        this.isHQ = false;
        this.rootId = rootId;
        this.originalVoice = null;
        this.chorusVideoPath = null;
        this.chorusFeedId = null;
        this.chorusUserEntity = null;
        this.scriptName = null;
        this.singScore = null;
        this.isNotifyUser = false;
        this.inviteChorusList = null;
        this.mediaType = null;
        this.feedType = null;
        this.chorusType = null;
        this.isInstrument = true;
    }

    public boolean isSaveToLocal() {
        return saveToLocal;
    }

    /**
     * getDraftTimestamp and getCreateTime both return the same createTime field.
     */
    public long getDraftTimestamp() {
        return createTime;
    }

    public String getCoverFilePath() {
        return coverFilePath;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public String getMusicInstrumentAudioFilePath() {
        return musicInstrumentAudioFilePath;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public int getDuration() {
        return duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public int getStyleId() {
        return styleId;
    }

    public int getScriptType() {
        return scriptType;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public String getNotationId() {
        return notationId;
    }

    public BaseUserEntity getChorusUser() {
        return chorusUserEntity;
    }

    public SingScore getSingScore() {
        return singScore;
    }
    public String getOriginalVoice() {
        return originalVoice;
    }

    public String getChorusVideoPath() {
        return chorusVideoPath;
    }

    public String getChorusFeedId() {
        return chorusFeedId;
    }
    public String getScriptName() {
        return scriptName;
    }
    public boolean isNotifyUser() {
        return isNotifyUser;
    }
    public List<BaseUserEntity> getInviteChorusList() {
        return inviteChorusList;
    }

    public String getRootId() {
        return rootId;
    }



    public String getChorusType() {
        return chorusType;
    }

    public String getMediaType() {
        return mediaType;
    }
    public String getFeedType() {
        return feedType;
    }


    public boolean isInstrument() {
        return isInstrument;
    }
}
