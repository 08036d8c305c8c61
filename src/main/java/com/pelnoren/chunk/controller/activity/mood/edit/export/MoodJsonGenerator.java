/*
 * Builds the form parameters for publishing a recorded work as a map of string keys to string
 * values. Most values are JSON text built with org.json. One method handles general mood materials
 * and fills the keys edit, status, filesInfo and voice, plus mv and inviteUserIds when their
 * inputs exist. The other handles instrument-accompanied materials and fills edit and filesInfo,
 * without subtitles, chorus, voice or mv. In both, each JSON section is built in full and only
 * then stored with toString(), so an exception caught midway returns a map holding just the keys
 * stored before it. The two methods share no state and can be called in any order.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditScoreConfig;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringSwitchRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.PitchRecordEntity;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueColorEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeEsserType;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodPartEntity;
import com.pelnoren.chunk.model.mood.edit.MoodSkillEntity;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve any number of calls and the two methods never affect
 * each other.
 */
public class MoodJsonGenerator {

    /**
     * Returns a fresh map built only from the arguments. The key mv appears only when
     * materials.videoMaterials is non-null, inviteUserIds only when invitePartners has entries,
     * and rankRegion only when the work is ranked. Any of the four files may be null: cover and
     * video then become empty JSON objects, while original and originalVideo are left out of
     * filesInfo. A null materials throws a NullPointerException out of the method, because only
     * JSONException is caught.
     */
    public HashMap<String, String> generateMoodTransactionIdRequestParams(MoodMaterials materials, File image, File video, File originalAudio, File originalVideo, List<BaseUserEntity> invitePartners) {
        HashMap<String, String> params = new HashMap<>();
        // Only JSONException is caught here. The edit key is stored only after every edit section
        // is built, so a JSONException raised while building edit returns an empty map. A
        // JSONException raised in the voice or mv section returns edit, status and filesInfo but
        // not the keys after it.
        try {
            //generate edit
            JSONObject edit = new JSONObject();
            // Filled in the files section below and stored under filesInfo once edit has been
            // stored.
            JSONObject files = new JSONObject();
            // One hasher serves every non-null file, and each file is read for its md5 while the
            // params are built.
            HashUtils hashUtils = new HashUtils();
            //字幕
            JSONObject dialogue = new JSONObject();
            {
                MoodDialogueColorEntity color = materials.getDialogueColor();
                int colorMode = materials.getDialogueColorMode();
                // Colors are always sent as eight hex digits with the alpha byte first. For example
                // 0xFF112233 gives "#FF112233" and 0x00112233 gives "#00112233".
                String bgColor = String.format(Locale.ENGLISH, "#%08X", color.color);
                // Mode 2 sends two colors, with textColor as the font and color as the background.
                // Any other mode sends color itself as fontColor and omits backgroundColor.
                if (colorMode == 2) {
                    String textColor = String.format(Locale.ENGLISH, "#%08X", color.textColor);
                    dialogue.put("fontColor", textColor);
                    dialogue.put("backgroundColor", bgColor);
                } else {
                    dialogue.put("fontColor", bgColor);
                }
                // The stored centre percentages are written first. When dialogues is null or
                // empty, the else branch below overwrites both with 0.5 and 0.85. If the list
                // holds only null entries, the stored centre is kept and timeline stays empty.
                JSONObject position = new JSONObject();
                {
                    position.put("x", Float.toString(materials.getDialogueCenterXPercent()));
                    position.put("y", Float.toString(materials.getDialogueCenterYPercent()));
                }
                JSONArray timeline = new JSONArray();
                // Null entries are skipped. Because the size is read once, a list that shrinks
                // during the loop makes get throw, and the catch keeps the items already added.
                // Each item records the entity's start and end values as start and finish.
                if (materials.dialogues != null && materials.dialogues.size() > 0) {
                    try {
                        int length = materials.dialogues.size();
                        for (int index = 0; index < length; index++) {
                            //获取所有的字幕
                            MoodDialogueEntity dialogue1 = materials.dialogues.get(index);
                            if (dialogue1 == null) {
                                continue;
                            }
                            JSONObject item = new JSONObject();
                            {
                                item.put("start", dialogue1.getStartTime());
                                item.put("finish", dialogue1.getEndTime());
                                item.put("content", dialogue1.getDialogue());
                            }
                            timeline.put(item);
                        }
                    } catch (IndexOutOfBoundsException ignore) {
                    }
                } else {
                    //没有字幕时使用默认位置
                    position.put("x", Float.toString(0.5F));
                    position.put("y", Float.toString(0.85F));
                }
                dialogue.put("position", position);
                dialogue.put("timeline", timeline);
            }
            // Holds at most one entry, the masked image, and stays an empty array when there is
            // none.
            JSONArray background = new JSONArray();
            {
                MoodImageEntity backgroundImage = materials.getMaskedImage();
                if (backgroundImage != null) {
                    JSONObject item = new JSONObject();
                    {
                        item.put("resourceId", backgroundImage.getId());
                        item.put("url", backgroundImage.getUrl());
                    }
                    background.put(item);
                }
            }
            //所有贴纸
            JSONArray sticker = new JSONArray();
            {
                // Uses the same loop as the dialogues above. Entries with no entity or no sticker
                // are skipped. Scale, rotation and centre are sent as decimal strings, so a scale
                // of 1.5f becomes "1.5".
                List<MoodAddedStickerEntity> stickers = materials.getStickers();
                if (stickers != null && stickers.size() > 0) {
                    try {
                        int length = stickers.size();
                        for (int index = 0; index < length; index++) {
                            MoodAddedStickerEntity stickerEntity = stickers.get(index);
                            if (stickerEntity == null || stickerEntity.sticker == null) {
                                continue;
                            }
                            JSONObject item = new JSONObject();
                            {
                                item.put("resourceId", stickerEntity.sticker.getId());
                                item.put("url", stickerEntity.sticker.getUrl());
                                item.put("scale", Float.toString(stickerEntity.getScale()));
                                item.put("rotate", Float.toString(stickerEntity.getRotate()));
                                {
                                    JSONObject position = new JSONObject();
                                    {
                                        position.put("x", Float.toString(stickerEntity.getCenterXPercent()));
                                        position.put("y", Float.toString(stickerEntity.getCenterYPercent()));
                                    }
                                    item.put("position", position);
                                }
                            }
                            sticker.put(item);
                        }
                    } catch (IndexOutOfBoundsException ignore) {
                    }
                }
            }
            //generate files info
            {
                // The cover entry is always present and is an empty object when image is null.
                JSONObject coverFile = new JSONObject();
                if (image != null) {
                    coverFile.put("fileName", image.getAbsolutePath());
                    // File.length() returns 0 for a path that does not exist, so a missing file
                    // still produces a size entry.
                    coverFile.put("size", image.length());
                    coverFile.put("md5", hashUtils.md5File(image));
                }
                files.put("cover", coverFile);
            }
            {
                JSONObject videoFile = new JSONObject();
                if (video != null) {
                    videoFile.put("fileName", video.getAbsolutePath());
                    videoFile.put("size", video.length());
                    videoFile.put("md5", hashUtils.md5File(video));
                    // The duration is taken from materials, not read from the video file.
                    videoFile.put("duration", materials.getDuration());
                }
                files.put("video", videoFile);
            }
            // Unlike cover and video, this entry is omitted when there is no original audio.
            if (originalAudio != null) {
                JSONObject originalFile = new JSONObject();
                {
                    originalFile.put("fileName", originalAudio.getAbsolutePath());
                    originalFile.put("size", originalAudio.length());
                    originalFile.put("duration", materials.getDuration());
                    originalFile.put("md5", hashUtils.md5File(originalAudio));
                }
                files.put("original", originalFile);
            }
            // Added only when an original video file is given. It carries the same fields as the
            // original audio entry.
            if (originalVideo != null) {
                JSONObject originalFile = new JSONObject();
                {
                    originalFile.put("fileName", originalVideo.getAbsolutePath());
                    originalFile.put("size", originalVideo.length());
                    originalFile.put("md5", hashUtils.md5File(originalVideo));
                    originalFile.put("duration", materials.getDuration());
                }
                files.put("originalVideo", originalFile);
            }
            // effectId holds the reverberation id and effectIdTwo holds the tone id. The voice
            // section below repeats both ids and both volumes under other names.
            JSONObject audioJson = new JSONObject();
            {
                audioJson.put("effectId", materials.getReverberationId());
                audioJson.put("effectIdTwo", materials.getToneId());
                audioJson.put("voiceVolume", materials.getVoiceVolume());
                audioJson.put("audioVolume", materials.getMusicVolume());
                MoodMusicEntity music = materials.getMusic();
                if (music != null) {
                    // For script types 2, 5 and 6 the music is described by a beat object on edit
                    // and audio gets no resourceId. For every other type only the music id goes
                    // into audio.resourceId.
                    if (materials.scriptType == 2
                            || materials.scriptType == 5
                            || materials.scriptType == 6) {
                        JSONObject beat = new JSONObject();
                        beat.put("beatId", music.getId());
                        beat.put("name", music.getName());
                        // Both bounds are shifted by the cut offset. For example, cut 10000, start
                        // 2000 and end 32000 give start 12000 and finish 42000.
                        beat.put("start", materials.accompanyCutTimeMillis + materials.accompanyStartTimeMillis);
                        beat.put("finish", materials.accompanyCutTimeMillis + materials.accompanyEndTimeMillis);
                        beat.put("mode", materials.singMode);
                        beat.put("lyricFirstTime", materials.lyricFirstTime);
                        // audioBit is sent only for script type 2 with a positive music id. A null
                        // audioType falls back to AccompanyAudioType.Old.
                        if (materials.scriptType == 2 && music.getId() > 0) {
                            JSONObject beatAudio = new JSONObject();
                            beatAudio.put("type", (materials.audioType != null ? materials.audioType : AccompanyUtils.AccompanyAudioType.Old).getType());
                            beatAudio.put("md5", music.getMd5());
                            beat.put("audioBit", beatAudio);
                        }
                        //伴奏库导入的卡歌id
                        if (music.relatedAccompanyId != 0) {
                            beat.put("importBeatId", music.relatedAccompanyId);
                        }
                        edit.put("beat", beat);
                    } else {
                        audioJson.put("resourceId", music.getId());//部分录的是音频id
                    }
                }
            }
            {
                //剪辑信息
                MoodPartEntity moodPartEntity = materials.getMoodPartEntity();
                // edit gets no extract key when there is no part entity.
                if (moodPartEntity != null) {
                    JSONObject extract = new JSONObject();
                    {
                        extract.put("officialScenarioId", moodPartEntity.officialScenarioId);
                        extract.put("startTime", moodPartEntity.startTime);
                        extract.put("endTime", moodPartEntity.endTime);
                    }
                    //要设置是不是选择了片段或者整句，但是合唱不能合唱上传，合唱就不要用了
                    if (materials.chorusMaterials == null) {
                        extract.put("choose", moodPartEntity.choose);
                    }
                    edit.put("extract", extract);
                }
            }
            // Sections built above are attached here. audio, subtitles, background and sticker are
            // always present, even when empty, while beat and extract appear only if built.
            edit.put("videoWidth", materials.videoWidth);
            edit.put("videoHeight", materials.videoHeight);
            edit.put("audio", audioJson);
            edit.put("subtitles", dialogue);
            edit.put("background", background);
            edit.put("sticker", sticker);
            {
                //视频所用的剧本，卡拉ok类型也要用到
                edit.put("scenarioId", materials.scriptId);
                // For script types 5 and 6 with roomTypeMoodIsDuet equal to 1, scenarioType is
                // forced to 7 and a null room task id is sent as an empty string. Every other case
                // converts scriptType through MoodConfig and sends no roomTaskId.
                if ((materials.scriptType == 5 || materials.scriptType == 6) && materials.roomTypeMoodIsDuet == 1) {//房间合唱剧本
                    edit.put("scenarioType", 7);
                    edit.put("roomTaskId", materials.roomTypeMoodTaskId == null ? "" : materials.roomTypeMoodTaskId);
                } else {
                    edit.put("scenarioType", MoodConfig.convertScriptType2ServerValue(materials.scriptType));
                }
            }
            {
                //封面，如果有才设置
                int coverStyleId = materials.getCoverStyleId();
                // coverWatermark and title are sent together, and only for a style id that
                // MoodCoverStyle recognises. A null title becomes an empty string.
                if (MoodCoverStyle.StaticParams.isHasCoverId(coverStyleId)) {
                    edit.put("coverWatermark", coverStyleId);
                    String title = materials.getCoverTitle();
                    edit.put("title", title == null ? "" : title);
                }
            }
            {
                //最后阶段效果开启控制，如果是有上传分数的模式
                if (materials.scoreMaterials != null) {
                    // Sent only when score materials exist, so unscored works carry no leading
                    // key.
                    edit.put("leading", materials.getSingScoreLeading());
                }
            }

            // Stays null unless one of the two branches below builds it. The check before edit.put
            // then leaves chorus out.
            JSONObject chorus = null;
            // This branch needs chorus materials with a non-empty parentFeedId. Otherwise the else
            // branch handles covers and works that allow joining. feedId prefers sourceFeedId and
            // falls back to parentFeedId.
            if (materials.chorusMaterials != null && !TextUtils.isEmpty(materials.chorusMaterials.parentFeedId)) {
                //添加合唱道具，
                chorus = new JSONObject();
                if(!TextUtils.isEmpty(materials.chorusMaterials.sourceFeedId)) {
                    chorus.put("feedId", materials.chorusMaterials.sourceFeedId);
                } else {
                    chorus.put("feedId", materials.chorusMaterials.parentFeedId);
                }
                chorus.put("singRoleTimes", materials.chorusMaterials.getCharacterSwitchRecordsJson());
                ArrayList<MoodCharacterRecordEntity> records = materials.lyricCharacterRecords;
                // begin, end, smoothTime, advanceRecordTime, parentFeedId and firstFeedId are all
                // written inside this block. A chorus with no lyric character records therefore
                // sends only feedId and singRoleTimes.
                if (records != null && records.size() > 0) {
                    JSONObject character = new JSONObject();
                    //角色切换记录部分的JSON
                    {
                        JSONArray recordsJson = new JSONArray();
                        // A record whose conversion throws, including a null entry, is skipped,
                        // and the remaining records are still sent.
                        for (MoodCharacterRecordEntity character1 : records) {
                            try {
                                recordsJson.put(character1.toServerJson());
                            } catch (Exception ignore) {
                            }
                        }
                        character.put("record", recordsJson);
                        character.put("publisher", MoodConfig.convertLyricCharacterRecordAppToServer(materials.publisherCharacter));
                    }
                    chorus.put("characterRecord", character);

                    //录制的开始时间，录制的结束时间，平滑时间，和提前时间
                    chorus.put("begin", materials.chorusStartTimeMillis + materials.advanceRecordOffsetTimeMillis);
                    //如果自动追尾有特殊处理
                    int chorusEndTimeMillis = materials.autoSupplement ? materials.accompanyEndTimeMillis : materials.chorusEndTimeMillis;
                    chorus.put("end", chorusEndTimeMillis);
                    chorus.put("smoothTime", materials.chorusSmoothTimeMillis);
                    chorus.put("advanceRecordTime", materials.advanceRecordOffsetTimeMillis);
                    //发布合唱的时候也要传
                    chorus.put("parentFeedId", materials.chorusMaterials.parentFeedId);
                    //首个作品Id
                    chorus.put("firstFeedId", materials.chorusMaterials.firstFeedId);
                }
            } else {
                //盖歌的信息，选择了并且不是合唱，传信息就行
                boolean isCover = materials.songsMoodCharacter == 1;
                boolean allowBeChorus = materials.allowBeChorus();
                if (allowBeChorus || isCover) {
                    chorus = new JSONObject();
                    // The surrounding condition already holds here, so isChorus is always 1.
                    // isBoard is what marks the cover case.
                    chorus.put("isChorus", (allowBeChorus || isCover) ? 1 : 0);
                    chorus.put("isBoard", isCover ? 1 : 0);
                    //录制的开始时间，录制的结束时间，平滑时间，和提前时间
                    chorus.put("begin", materials.chorusStartTimeMillis + materials.advanceRecordOffsetTimeMillis);
                    //如果自动追尾有特殊处理
                    int chorusEndTimeMillis = materials.autoSupplement ? materials.accompanyEndTimeMillis : materials.chorusEndTimeMillis;
                    chorus.put("end", chorusEndTimeMillis);
                    chorus.put("smoothTime", materials.chorusSmoothTimeMillis);
                    chorus.put("advanceRecordTime", materials.advanceRecordOffsetTimeMillis);

                    // In this branch the timing fields above are always sent. Only characterRecord
                    // depends on there being records, and records that fail to convert are skipped
                    // as in the first branch.
                    ArrayList<MoodCharacterRecordEntity> records = materials.lyricCharacterRecords;
                    if (records != null && records.size() > 0) {
                        JSONObject character = new JSONObject();
                        //角色切换记录部分的JSON
                        {
                            JSONArray recordsJson = new JSONArray();
                            for (MoodCharacterRecordEntity character1 : records) {
                                try {
                                    recordsJson.put(character1.toServerJson());
                                } catch (Exception ignore) {
                                }
                            }
                            character.put("record", recordsJson);
                            character.put("publisher", MoodConfig.convertLyricCharacterRecordAppToServer(materials.publisherCharacter));
                        }
                        chorus.put("characterRecord", character);
                    }
                    //盖歌分界线的 firstTime
                    chorus.put("boardFirstTime", materials.boardSelfSingStartTime);
                }
            }
            if (chorus != null) {
                edit.put("chorus", chorus);
            }
            {
                // Always present. score is 0 without score materials, and level appears only when
                // a level is known.
                JSONObject singScore = new JSONObject();
                singScore.put("score", materials.scoreMaterials == null ? 0 : materials.scoreMaterials.pitchScore);
                MoodEditScoreConfig.Level level = materials.getSingScoreLevel();
                //如果等级也有的话就一起上传
                if (level != null) {
                    singScore.put("level", level.name);
                }
                // showStatus is 0 when the score cannot be shown, 1 when it is shown and 2 when it
                // could be shown but is hidden.
                singScore.put("showStatus", materials.canShowScore ? (materials.isShowScore() ? 1 : 2) : 0);
                edit.put("singScore", singScore);
            }
            {
                //带话题的附会描述消息
                edit.put("describe", materials.getUploadDescription());
                // Both values are passed to JSONObject.put exactly as the materials return them.
                edit.put("topics", materials.getUploadTopicIDArray());
            }
            {
                //均衡器
                MoodEditEqualizerType eq = materials.getEQ();
                // Sent only when an equalizer is chosen. Its effect parameters come from the
                // type's own JSON generator.
                if (eq != null) {
                    JSONObject equalizer = new JSONObject();
                    {
                        equalizer.put("nameId", eq.engineId);
                        equalizer.put("name", eq.serverParamName);
                        equalizer.put("effect", eq.generateParamsToJson());
                    }
                    edit.put("equalizer", equalizer);
                }
            }
            // edit is serialized only here, so every edit section must be finished before this
            // line. Changes made to these objects afterwards would not reach the request.
            params.put("edit", edit.toString());
            // The privacy type is converted to its server value and sent as decimal text.
            params.put("status", Integer.toString(MoodConfig.convertPrivacyType2ServerValue(materials.getPrivacyType())));
            params.put("filesInfo", files.toString());
            //generate voice info
            {
                // voice is a separate key whose toning object repeats the tone and reverb ids and
                // volumes under the names timbreId, reverberationId, voiceVolume and audioVolume.
                JSONObject voice = new JSONObject();
                JSONObject toning = new JSONObject();
                toning.put("timbreId", materials.getToneId());
                toning.put("reverberationId", materials.getReverberationId());
                //增加音量信息的传输
                toning.put("voiceVolume", materials.getVoiceVolume());
                toning.put("audioVolume", materials.getMusicVolume());
                // The tone id is looked up among known tone types. timbreName is sent only for a
                // match, and timbreStrength is -1 unless the match supports strength. For example,
                // a match with supportStrength false still sends -1.
                MoodEditToneType toneType = MoodEditToneType.lookForAudioEngineId(materials.getToneId());
                if (toneType != null) {
                    toning.put("timbreName", toneType.serverParamName);
                }
                toning.put("timbreStrength", toneType != null && toneType.supportStrength ? materials.getToneStrength() : -1);
                // Reverberation uses the same rule: its name is sent only for a known type, and
                // its strength is -1 unless that type supports strength.
                MoodEditReverberationType reverberationType = MoodEditReverberationType.lookForAudioEngineId(materials.getReverberationId());
                if (reverberationType != null) {
                    toning.put("reverberationName", reverberationType.serverParamName);
                }
                toning.put("reverberationStrength", reverberationType != null && reverberationType.supportStrength ? materials.getReverberationStrength() : -1);
                //增加原唱人声对齐的方式
                toning.put("voiceAlign", materials.getVoiceAlignment());
                //系统推测的人声对齐方式
                toning.put("sysVoiceAlign", materials.mFrameworkGuessVoiceAlignment);
                //原唱人声信息
                toning.put("originalVoiceMaxVolume", materials.getMaxVolumeOfOriginalVoice());
                // gain and agcGainVolume are sent as strings through String.valueOf, while the
                // other volume values are put as numbers.
                toning.put("gain", String.valueOf(materials.getGainOfOriginalVoice()));
                toning.put("hasEffect", materials.isHasEffectOfOriginalVoice() ? 1 : 0);
                //系统音量信息
                toning.put("sysVolumeMax", materials.getAndroidVolumeMax());
                toning.put("sysVolumeMin", materials.getAndroidVolumeMin());
                toning.put("sysVolume", materials.getAndroidVolumeCurrent());
                //自动增益音量
                toning.put("agcGainVolume", String.valueOf(materials.getAgcGainVolume()));
                if (materials.chorusMaterials != null) {
                    //导唱音量
                    toning.put("vendorVolume", materials.getTaVoiceVolume());
                }
                //耳机状态
                toning.put("headsetStatus", materials.headsetStatus);
                //麦克风设备名称
                toning.put("deviceName", materials.deviceName);
                toning.put("supportVideoExtract", materials.supportVideoExtract);
                // De-noise and de-esser ids are converted to their submit values by their type
                // classes before sending.
                toning.put("noiseReductionType", MoodEditDeNoiseType.getSubmitDeNoiseType(materials.getDeNoiseId()));
                toning.put("removeDentalSounds", MoodEditDeEsserType.getSubmitDeEsserType(materials.getDeEsserId()));
                voice.put("toning", toning);
                voice.put("elevator", materials.pitch);
                // Without score materials, intonation, breath and rhythm fall back to 0 before
                // String.valueOf is applied. With score materials they carry the percentages.
                voice.put("intonation", String.valueOf(materials.scoreMaterials == null ? 0 : materials.scoreMaterials.pitchScorePercent));
                voice.put("breath", String.valueOf(materials.scoreMaterials == null ? 0 : materials.scoreMaterials.stableScorePercent));
                voice.put("rhythm", String.valueOf(materials.scoreMaterials == null ? 0 : materials.scoreMaterials.beatScorePercent));
                JSONArray skills = new JSONArray();
                {
                    // Each skill entity adds one object to the array. When its skill is null an
                    // empty object is still added, so the array length always equals the number of
                    // entities.
                    MoodSkillEntity[] skillEntities = materials.scoreMaterials == null ? null : materials.scoreMaterials.skills;
                    if (skillEntities != null) {
                        for (MoodSkillEntity skill : skillEntities) {
                            JSONObject json = new JSONObject();
                            {
                                MoodConfig.RecordSingSkill recordSingSkill = skill.skill;
                                if (recordSingSkill != null) {
                                    json.put("skillId", recordSingSkill.engineId);
                                    json.put("count", skill.count);
                                }
                            }
                            skills.put(json);
                        }
                    }
                }
                voice.put("skills", skills);
                params.put("voice", voice.toString());
            }
            //generate mv info
            {
                // mv is sent only for works that have video materials.
                MoodVideoMaterials videoMaterials = materials.videoMaterials;
                if (videoMaterials != null) {
                    JSONObject mv = new JSONObject();
                    {
                        mv.put("filterId", videoMaterials.filterId);
                        int[] usedPreassemblingEffectIds = videoMaterials.usedPreassemblingEffectIds;
                        // With effect ids, magicsId joins all of them and magicId takes the first.
                        // For example, {3, 7, 9} gives "3,7,9" and 3. With none, magicsId is
                        // omitted and magicId is the face sticker id.
                        if (usedPreassemblingEffectIds != null && usedPreassemblingEffectIds.length > 0) {
                            StringBuilder magicsIdString = new StringBuilder();
                            int size = usedPreassemblingEffectIds.length;
                            // The flag adds a comma before every id except the first, so the
                            // string has no leading or trailing comma.
                            boolean haveSplit = false;
                            for (int i = 0; i < size; ++i) {
                                int preassemblingEffectId = usedPreassemblingEffectIds[i];
                                //除第一个外都加都要以,加
                                if (haveSplit) {
                                    magicsIdString.append(",");
                                } else {
                                    haveSplit = true;
                                }
                                magicsIdString.append(preassemblingEffectId);
                            }
                            mv.put("magicsId", magicsIdString.toString());
                            mv.put("magicId", usedPreassemblingEffectIds[0]);
                        } else {
                            mv.put("magicId", videoMaterials.faceStickerId);
                        }
                        {
                            JSONArray skinCares = new JSONArray();
                            //美颜项 1-5
                            for (int index = 1; index <= 5; index++) {
                                JSONObject skinCare = new JSONObject();
                                int value;
                                switch (index) {
                                    case 1:
                                        value = videoMaterials.eyeEnlarge;
                                        break;
                                    case 2:
                                        value = videoMaterials.faceLift;
                                        break;
                                    case 3:
                                        value = videoMaterials.faceBeauty;
                                        break;
                                    case 4:
                                        value = videoMaterials.complexion;
                                        break;
                                    default:
                                        value = videoMaterials.chin;
                                }
                                skinCare.put("skinCareId", index);
                                skinCare.put("value", value);
                                skinCares.put(skinCare);
                            }
                            mv.put("skinCare", skinCares);
                        }
                    }
                    // isHQ is read from materials rather than from the video materials.
                    // closeCamera is inverted, sending 1 when the camera was not open.
                    mv.put("isHQ", materials.isHQ() ? 1 : 0);
                    mv.put("closeCamera", videoMaterials.isCameraOpened ? 0 : 1);
                    params.put("mv", mv.toString());
                }
            }
            //邀请的信息
            if (!CollectionUtils.isEmpty(invitePartners)) {
                JSONArray users = new JSONArray();
                for (BaseUserEntity user : invitePartners) {
                    if (user != null) {
                        users.put(user.getUserId());
                    }
                }
                params.put("inviteUserIds", users.toString());
            }

            //作品是否应用排重模板: 1 - 应用，0 - 不应用
            params.put("applyTemplate", materials.isApplyTemplate() ? "1" : "0");
            // Both flags are sent as "1" or "0". rankRegion is added only for ranked works, with
            // the value exactly as the materials return it.
            params.put("isRank", materials.isRank() ? "1" : "0");
            if(materials.isRank()) {
                params.put("rankRegion", materials.getRankRegion());
            }
        } catch (JSONException ignore) {
        }
        // Returns the map even if the try block stopped early, so a caller cannot tell a complete
        // map from a partial one except by the keys it holds.
        return params;
    }

    /**
     * Builds the same kind of map for instrument-accompanied works, holding edit, filesInfo,
     * status, applyTemplate and isRank, plus rankRegion when ranked. It sends no subtitles,
     * chorus, voice or mv. Any exception is caught: one raised before edit is stored gives an
     * empty map, and one raised later keeps only the keys stored so far.
     */
    public HashMap<String, String> generateMoodMusicTransactionIdRequestParams(MusicInstrumentAccompaniedMaterials materials, File image, File video, File originalAudio) {
        HashMap<String, String> params = new HashMap<>();
        HashUtils hashUtils = new HashUtils();
        try {
            //generate edit
            {
                JSONObject edit = new JSONObject();
                {
                    // scenarioType is always converted from scriptType, with no room-duet
                    // override.
                    edit.put("scenarioType", MoodConfig.convertScriptType2ServerValue(materials.scriptType));
                    {
                        // The background and sticker arrays follow the same rules as in the mood
                        // method, including skipping null entries and cutting the loop short if
                        // the list shrinks.
                        JSONArray background = new JSONArray();
                        MoodImageEntity backgroundImage = materials.getMaskedImage();
                        if (backgroundImage != null) {
                            JSONObject item = new JSONObject();
                            {
                                item.put("resourceId", backgroundImage.getId());
                                item.put("url", backgroundImage.getUrl());
                            }
                            background.put(item);
                        }
                        edit.put("background", background);
                    }
                    {
                        //所有贴纸
                        JSONArray sticker = new JSONArray();
                        List<MoodAddedStickerEntity> stickers = materials.getStickers();
                        if (stickers != null && stickers.size() > 0) {
                            try {
                                int length = stickers.size();
                                for (int index = 0; index < length; index++) {
                                    MoodAddedStickerEntity stickerEntity = stickers.get(index);
                                    if (stickerEntity == null || stickerEntity.sticker == null) {
                                        continue;
                                    }
                                    JSONObject item = new JSONObject();
                                    {
                                        item.put("resourceId", stickerEntity.sticker.getId());
                                        item.put("url", stickerEntity.sticker.getUrl());
                                        item.put("scale", Float.toString(stickerEntity.getScale()));
                                        item.put("rotate", Float.toString(stickerEntity.getRotate()));
                                        {
                                            JSONObject position = new JSONObject();
                                            {
                                                position.put("x", Float.toString(stickerEntity.getCenterXPercent()));
                                                position.put("y", Float.toString(stickerEntity.getCenterYPercent()));
                                            }
                                            item.put("position", position);
                                        }
                                    }
                                    sticker.put(item);
                                }
                            } catch (IndexOutOfBoundsException ignore) {
                            }
                        }
                        edit.put("sticker", sticker);
                    }
                    //添加乐谱信息
                    {
                        // notation holds the notation id, the final pitch, the fingering and speed
                        // choices, the toning settings and a playback record.
                        JSONObject notation = new JSONObject();
                        //乐谱id
                        notation.put("notationId", materials.notationId);
                        //变调信息,取最后一个的属性值既可以
                        ArrayList<PitchRecordEntity> pitchRecordEntityArrayList = materials.pitchSwitchRecord;
                        // Only the last pitch record sets elevator. For example, values 0, 2 and
                        // -1 in that order send -1. The key is omitted when there are no records.
                        if (pitchRecordEntityArrayList != null && pitchRecordEntityArrayList.size() != 0) {
                            notation.put("elevator", pitchRecordEntityArrayList.get(pitchRecordEntityArrayList.size() - 1).pitchValueWithOffset);
                        }
                        //记录对应乐器对应的指法以及速度
                        JSONArray instruments = new JSONArray();
                        // Null entries are skipped. A speed of -1 leaves speed out, and any other
                        // stored speed is sent plus one, so a stored 0 is sent as 1.
                        ArrayList<MusicFingeringSwitchRecordEntity> musicFingeringSwitchRecordEntityArrayList = materials.musicFingeringSwitchRecord;
                        if (musicFingeringSwitchRecordEntityArrayList != null) {
                            for (int i = 0; i < musicFingeringSwitchRecordEntityArrayList.size(); i++) {
                                MusicFingeringSwitchRecordEntity musicFingeringSwitchRecordEntity = musicFingeringSwitchRecordEntityArrayList.get(i);
                                if (musicFingeringSwitchRecordEntity != null) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("fingeringId", musicFingeringSwitchRecordEntity.getId());
                                    int speed = musicFingeringSwitchRecordEntity.getSpeed();
                                    if (speed != -1) {
                                        jsonObject.put("speed", speed + 1);
                                    }
                                    instruments.put(jsonObject);
                                }
                            }
                        }
                        notation.put("instruments", instruments);
                        {
                            // Built like the mood method's toning, except that audioVolume is the
                            // instrument volume and there are no device, headset or original-voice
                            // fields.
                            JSONObject toning = new JSONObject();
                            toning.put("timbreId", materials.getToneId());
                            toning.put("reverberationId", materials.getReverberationId());
                            //增加音量信息的传输
                            toning.put("voiceVolume", materials.getVoiceVolume());
                            toning.put("audioVolume", materials.getMusicInstrumentVolume());
                            MoodEditToneType toneType = MoodEditToneType.lookForAudioEngineId(materials.getToneId());
                            if (toneType != null) {
                                toning.put("timbreName", toneType.serverParamName);
                            }
                            toning.put("timbreStrength", toneType != null && toneType.supportStrength ? materials.getToneStrength() : -1);
                            MoodEditReverberationType reverberationType = MoodEditReverberationType.lookForAudioEngineId(materials.getReverberationId());
                            if (reverberationType != null) {
                                toning.put("reverberationName", reverberationType.serverParamName);
                            }
                            toning.put("reverberationStrength", reverberationType != null && reverberationType.supportStrength ? materials.getReverberationStrength() : -1);
                            toning.put("noiseReductionType", MoodEditDeNoiseType.getSubmitDeNoiseType(materials.getDeNoiseId()));
                            toning.put("removeDentalSounds", MoodEditDeEsserType.getSubmitDeEsserType(materials.getDeEsserId()));
                            notation.put("toning", toning);
                        }

                        //回放信息
                        JSONObject playBack = new JSONObject();
                        //变调信息
                        JSONArray changePitchInfos = new JSONArray();
                        if (pitchRecordEntityArrayList != null) {
                            for (int i = 0; i < pitchRecordEntityArrayList.size(); i++) {
                                PitchRecordEntity pitchRecordEntity = pitchRecordEntityArrayList.get(i);
                                if (pitchRecordEntity != null) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("v", pitchRecordEntity.pitchValueWithOffset);
                                    jsonObject.put("t", pitchRecordEntity.time);
                                    changePitchInfos.put(jsonObject);
                                }
                            }
                        }
                        playBack.put("p", changePitchInfos);

                        //和弦信息
                        JSONArray chordInfos = new JSONArray();
                        ArrayList<ChordPressRecordEntity> chordPressRecordEntities = materials.chordPressRecord;
                        if (chordPressRecordEntities != null) {
                            for (int i = 0; i < chordPressRecordEntities.size(); i++) {
                                ChordPressRecordEntity chordPressRecordEntity = chordPressRecordEntities.get(i);
                                if (chordPressRecordEntity != null) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("n", chordPressRecordEntity.name);
                                    jsonObject.put("t", chordPressRecordEntity.time);
                                    chordInfos.put(jsonObject);
                                }
                            }
                        }
                        playBack.put("h", chordInfos);
                        // playback is stored as a JSON string inside notation rather than as a
                        // nested object, so readers must parse it a second time.
                        notation.put("playback", playBack.toString());
                        edit.put("notation", notation);
                    }
                    {
                        //带话题的附会描述消息
                        edit.put("describe", materials.getUploadDescription());
                        edit.put("topics", materials.getUploadTopicIDArray());
                    }
                    // Width and height are both set from videoSize, so the reported frame is
                    // always square.
                    edit.put("videoWidth", materials.videoSize);
                    edit.put("videoHeight", materials.videoSize);
                    {
                        //均衡器
                        MoodEditEqualizerType eq = materials.getEQ();
                        if (eq != null) {
                            JSONObject equalizer = new JSONObject();
                            {
                                equalizer.put("nameId", eq.engineId);
                                equalizer.put("name", eq.serverParamName);
                                equalizer.put("effect", eq.generateParamsToJson());
                            }
                            edit.put("equalizer", equalizer);
                        }
                    }
                }
                params.put("edit", edit.toString());
            }
            {
                //generate files info
                JSONObject files = new JSONObject();
                {
                    // The audio entry exists only when the helper app reports instrument audio
                    // upload. It is then present even without a file, as an empty object.
                    if (HelperUtils.getHelperAppInstance().hasMusicInstrumentAudioUpload()) {
                        JSONObject audio = new JSONObject();
                        if (originalAudio != null) {
                            audio.put("fileName", originalAudio.getAbsolutePath());
                            audio.put("size", originalAudio.length());
                            audio.put("md5", hashUtils.md5File(originalAudio));
                            audio.put("duration", materials.getDuration());
                        }
                        files.put("audio", audio);
                    }
                    // Cover and video entries are always present and stay empty when their file is
                    // null, as in the mood method.
                    JSONObject coverFile = new JSONObject();
                    if (image != null) {
                        coverFile.put("fileName", image.getAbsolutePath());
                        coverFile.put("size", image.length());
                        coverFile.put("md5", hashUtils.md5File(image));
                    }
                    files.put("cover", coverFile);
                    JSONObject videoFile = new JSONObject();
                    if (video != null) {
                        videoFile.put("fileName", video.getAbsolutePath());
                        videoFile.put("size", video.length());
                        videoFile.put("md5", hashUtils.md5File(video));
                        videoFile.put("duration", materials.getDuration());
                    }
                    files.put("video", videoFile);
                }
                params.put("filesInfo", files.toString());
            }
            // Stored after filesInfo, so an exception in the edit or files sections leaves status
            // out of the map.
            params.put("status", Integer.toString(MoodConfig.convertPrivacyType2ServerValue(materials.getPrivacyType())));

            //作品是否应用排重模板: 1 - 应用，0 - 不应用
            params.put("applyTemplate", materials.isApplyTemplate() ? "1" : "0");
            params.put("isRank", materials.isRank() ? "1" : "0");
            // rankRegion is sent only for ranked works, with the value exactly as the materials
            // return it.
            if(materials.isRank()) {
                params.put("rankRegion", materials.getRankRegion());
            }
        } catch (Exception ignore) {
        }
        // Returns whatever keys were stored before any exception.
        return params;
    }
}
