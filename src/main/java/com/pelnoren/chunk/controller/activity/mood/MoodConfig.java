/*
 * Gathers the constants and static helpers shared by the mood recording, chorus, editing and
 * publishing code: integer codes for script types, stop reasons, privacy, headset and pause
 * states, time limits in milliseconds, and enums that pair ids with string and drawable resources.
 * The static methods are lookups or small computations, except getAudioFileDurationMilliseconds,
 * which opens the given file to read its duration metadata. Several local codes differ from the
 * numbers the server uses, so a value crossing that boundary must go through the matching convert
 * method. The helpers keep no state of their own and can be called in any order.
 */
package com.pelnoren.chunk.controller.activity.mood;

import android.content.res.Resources;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.Locale;

/**
 * Interface fields are implicitly public static final, so each value here is a constant shared by
 * every importer; the static methods are called as MoodConfig.method and are not inherited by
 * implementing classes.
 */
public interface MoodConfig {

    /**
     * Script type codes 0 to 7 are app-local; convertScriptType2ServerValue and
     * convertServerScriptType2LocalValue map them to different server numbers, so these values are
     * not the server's.
     */
    int SCRIPT_SAY = 0;
    /**
     * 唱
     */
    int SCRIPT_SING = 1;
    /**
     * Shares the value 1 with SCRIPT_SING but belongs to the singing-character group declared
     * further down beside SONGS_MOOD_CHARACTER_SOLO (0) and SONGS_MOOD_CHARACTER_ERROR (-1);
     * compare it only with those.
     */
    int SONGS_MOOD_CHARACTER_CHORUS = 1;
    /**
     * 伴唱
     */
    int SCRIPT_ACCOMPANY = 2;
    /**
     * 轻哼
     */
    int SCRIPT_FREE = 3;
    /**
     * 乐器
     */
    int SCRIPT_MUSIC_INSTRUMENT = 4;
    /**
     * 演唱会
     */
    int SCRIPT_ROOM = 5;
    /**
     * 旧版房间类型
     */
    int SCRIPT_ROOM_OLD = 6;
    /**
     * 不再使用
     */
    @Deprecated
    int SCRIPT_ROOM_DUET = 7;
    /**
     * 自动补充的最短时长
     */
    int AUTO_SUPPLEMENT_MIN_DURATION_MILLISECONDS = 5000;
    //录音参数
    int NONE_VOLUME = -1;
    /**
     * Uses -1 as the unset marker, like NONE_VOLUME and the other NONE_ values below, so a check
     * against -1 rather than 0 tells whether a value was chosen.
     */
    int NONE_TONE = -1;
    /** 旧版本未知的时间 **/
    int OLD_VERSION_UNKNOWN_TIME = -2;
    /**
     * 录制控制相关
     */
    int MAX_MUTE_LAMP_COUNT = 3;
    int ACCOMPANY_MAX_MUTE_LAMP_COUNT = 5;
    /**
     * Milliseconds; multiplied by the lamp counts above it gives 3 × 1000 = 3000 ms for normal
     * recording and 5 × 1000 = 5000 ms for accompany recording.
     */
    int MUTE_LAMP_INTERVAL = 1000;
    /**
     * 继续录制时伴奏回退的毫秒数
     */
    int RESUME_RECORD_ACCOMPANY_BACK_TIME_MILLIS_OFFSET = 5000;

    int VOLUME_INTERVAL = 62;
    int PROGRESS_MAX = 100;

    int NONE_LYRIC_LINE_INDEX = -1;
    int NONE_TIME = -1;

    long EXAMPLE_MUSIC_PROGRESS_INTERVAL_MAIN = 1000;
    long EXAMPLE_MUSIC_PROGRESS_INTERVAL_BACKGROUND = 30;
    /**
     * 耳机状态
     */
    int HEADSET_UNKNOWN = 0;
    /**
     * The codes start after HEADSET_UNKNOWN = 0, so a default-initialised int field reads as
     * unknown rather than as any detected output.
     */
    int HEADSET_NONE = 1;
    int HEADSET_WRIED = 2;
    int HEADSET_BLUETOOTH = 3;
    /**
     * 录制时间限制相关
     */
    int MAX_RECORD_TIME = 60000 + 50;
    /**
     * Both limits are milliseconds: the maximum just above is 60000 + 50 = 60050 ms and the
     * minimum is 5000 ms, so an accepted length lies between 5 s and a little over 60 s.
     */
    int MIN_RECORD_TIME = 5 * 1000;
    /**
     * 分轨 时间限制90秒
     */
    int LYRIC_MODE_MAX_RECORD_TIME = 90 * 1000;
    /**
     * Lyric mode keeps the 5000 ms minimum but raises the maximum to 90000 ms.
     */
    int LYRIC_MODE_MIN_RECORD_TIME = MIN_RECORD_TIME;
    /**
     * 音调
     */
    int PITCH_DEFAULT_WITH_OFFSET = 0;
    /**
     * The pitch range is symmetric from -5 to 5 around the default of 0, giving 11 steps.
     */
    int PITCH_MAX = 5;
    int PITCH_MIN = -5;
    /**
     * 录制进度更新间隔
     */
    int RECORD_PROGRESS_TEXT_UPDATE_INTERVAL = 100;
    /**
     * 1000 / 60 is integer division, so the interval is 16 ms rather than 16.67, about one update
     * per frame at 60 frames per second.
     */
    int RECORD_PROGRESS_UPDATE_INTERVAL = 1000 / 60;
    /**
     * 停止录制的原因
     */
    int RECORD_STOP_REASON_ACTION = 0;
    int RECORD_STOP_REASON_HOME = 1;
    int RECORD_STOP_REASON_TIMEOUT = 2;
    int RECORD_STOP_REASON_NO_SPEECH = 3;
    /**
     * No reason uses the value 4; the codes run 0 to 3 and then 5 to 13, and a new reason must
     * take a value not already listed since they are compared by value.
     */
    int RECORD_STOP_REASON_QUIT = 5;
    int RECORD_STOP_REASON_RERECORD = 6;
    int RECORD_STOP_REASON_HEADSET_OUT = 7;
    /**失去音频焦点*/
    int RECORD_STOP_REASON_AUDIO_FOCUS_LOST = 8;
    int RECORD_STOP_REASON_EXCEPTED = 9;
    /**
     * 跳过这句
     */
    int RECORD_STOP_REASON_SKIP = 10;
    /**
     * 视频播放错误
     */
    int RECORD_STOP_REASON_VIDEO_ERROR = 11;
    /*摄像头意外关闭*/
    int RECORD_STOP_CAMERA_UNEXPECTED_STOPPED = 12;
    /**
     * Belongs to the stop-reason codes despite lacking the REASON prefix, as does
     * RECORD_STOP_CAMERA_UNEXPECTED_STOPPED above it.
     */
    int RECORD_STOP_CHORD = 13;

    /**
     * 试听相关
     */
    int ANDROID_VOLUME_INIT = 3000;
    /**
     * Each INIT and NONE pair differs by exactly one (3000/3001, and 300f/301f below); 300f and
     * 301f are exactly representable floats, so comparing with == tells the two states apart
     * reliably.
     */
    int ANDROID_MAX_VOLUME_NONE = 3001;
    int ANDROID_MAX_VOLUME_OLD_DATA = 3002;
    float ORIGINAL_VOICE_MAX_VOLUME_INIT = 3 * 100;
    float ORIGINAL_VOICE_MAX_VOLUME_NONE = 3 * 100 + 1;
    float AGC_GAIN_VOLUME_INIT = 0;
    float ORIGINAL_VOICE_GAIN_INIT = 3 * 100;
    float ORIGINAL_VOICE_GAIN_NONE = 3 * 100 + 1;


    /**
     * 选择伴奏时的分段配置
     */
    int CHOOSE_PART_OFFICIAL = 1;
    int CHOOSE_PART_HALF_SONG = 2;
    int CHOOSE_PART_BEFORE_8 = 3;
    int CHOOSE_PART_SELF_SELECT = 4;
    /**
     * Integer.MIN_VALUE marks an unset alignment because alignment values can be negative (the
     * offset below is -30); subtracting from it wraps around, so test for it before doing
     * arithmetic.
     */
    int NONE_VOICE_ALIGNMENT = Integer.MIN_VALUE;
    /**
     * 人声对齐
     */
    int VOICE_ALIGNMENT_OFFSET = -30;
    /**
     * At 10 ms per dial, the 60-dial range spans 600 ms and the -30 offset amounts to 300 ms.
     */
    int VOICE_ALIGNMENT_MAX = 60;
    int DEFAULT_VOICE_ALIGNMENT = 0;
    /**
     * 人声对齐每一格的毫秒数
     */
    int DEFAULT_VOICE_ALIGNMENT_EACH_DIALS_MILLISECONDS = 10;
    // 分轨录制延迟时间
    int ACCOMPANY_PART_RECORD_DELAY_TIME = 3000;
    // 分轨录制最少歌词数
    int ACCOMPANY_PART_RECORD_MIN_LYRIC = 4;
    // 分轨选词 开始位置
    int ACCOMPANY_RECORD_PART_START_ROW_INDEX = 0;
    // 分轨选词 结束位置
    int ACCOMPANY_RECORD_PART_END_ROW_INDEX = 7;
    // 分轨 合唱歌曲 最少歌词行
    int MOOD_CHORUS_SING_MIN_LINE_COUNT = 5;
    // 分轨 合唱每人演唱最少歌词行
    int MOOD_CHORUS_EACH_CHARACTER_SING_MIN_LINE_COUNT = 2;
    // 允许合唱的最少歌词行
    int MOOD_ALLOW_CHORUS_MIN_LINE_COUNT = 1;
    // 分轨选词
    int MOOD_SELECT_PART_MIN_LINE_COUNT = 2;
    /**
     * 歌词选择方式
     */
    int SONGS_MOOD_CHORUS_LYRIC_SELECT_BY_AI = 0;
    int SONGS_MOOD_CHORUS_LYRIC_SELECT_BY_HAND = 1;
    /**
     * 演唱角色
     */
    int SONGS_MOOD_CHARACTER_ERROR = -1;
    /**
     * Solo is 0 and chorus is 1 (SONGS_MOOD_CHARACTER_CHORUS, declared near the top), with -1 as
     * the error value.
     */
    int SONGS_MOOD_CHARACTER_SOLO = 0;
    /**
     * 合唱模式下选择的歌词是合唱哪一段 (A or B)
     */
    int CHORUS_CHARACTER_ERROR = -1;
    /**
     * These local values differ from the server's: destination is 0 here but 1 on the server; see
     * the two convertLyricCharacterRecord methods.
     */
    int CHORUS_CHARACTER_DESTINATION = 0;
    int CHORUS_CHARACTER_SOURCE = 1;
    /**
     * 提前量
     * 播放和录制
     */
    int SONGS_MOOD_RECORD_PART_ADVANCE_TIME = 1000;
    /**
     * 合唱
     */
    int CHORUS_PLATTER_SIZE = 409;
    int VIDEO_SIZE = 750;
    int VIDEO_WIDTH = 720;
    int RESOURCES_I_FRAME_INTERVAL = 1;


    /**
     * RectF takes left, top, right, bottom, given here in 0..1 units of the frame: the source
     * takes the right half from 0.5 to 1 and the destination the left half from 0 to 0.5, both at
     * full height.
     */
    RectF MV_CHORUS_SOURCE_AREA = new RectF(0.5f, 0, 1f, 1f);
    RectF MV_CHORUS_DESTINATION_AREA = new RectF(0, 0, 0.5f, 1f);

    /**
     * Chorus output is 1120 × 900, so each half given by the areas above is 560 × 900.
     */
    int CHORUS_VIDEO_WIDTH = 1120;
    int CHORUS_VIDEO_HEIGHT = 900;
    int VIDEO_HEIGHT = 900;
    /**
     * 合唱时候的提示
     */
    int CHORUS_AI_IDENTIFY_HINT_DELAY = 3 * 1000;
    int CHORUS_AI_IDENTIFY_SUCCESS_DISMISS_DELAY_TIME = 1 * 1000;
    int CHORUS_AI_IDENTIFY_BUBBLE_DISMISS_DELAY_TIME = 3 * 1000;
    int CHORUS_AI_IDENTIFY_BUBBLE_SHOW_NEXT_DELAY_TIME = 30 * 1 * 1000;
    /**
     * 默认public
     */
    int PRIVACY_TYPE_PUBLIC = 0;
    /**
     * 仅自己可见
     */
    int PRIVACY_TYPE_PRIVATE = 2;
    /**
     * 好友可见
     */
    int PRIVACY_TYPE_FRIENDS = 1;
    /**
     * 隐私类型数量
     */
    int PRIVACY_TYPE_COUNT = 3;
    long MOOD_LOW_VOLUME_HINT_DURING_TIME = 5000L;
    long MOOD_LOW_VOLUME_HINT_ANIM_DURATION = 500L;
    long MOOD_PART_LYRIC_HINT_DURING_TIME = 3000L;
    long ROOM_DUET_AUTO_SUPPLEMENT_HINT_DURING_TIME = 5000L;
    long MOOD_AUTO_SUPPLEMENT_HINT_DURING_TIME = 5000L;
    long MOOD_HEADSET_HINT_DURING_TIME = 3 * 1000L;
    /**
     * 指导唱
     */
    long MOOD_GUIDE_SING_HINT_DURING_TIME = 3 * 1000L;
    /**
     * 声音自校正
     */
    long MOOD_VOICE_AUTO_ALIGNED_HINT_DURING_TIME = 3 * 1000L;
    /**
     * getOpeningAlpha fades in over the first 1000 ms of this 4000 ms opening and out over its
     * last 1000 ms.
     */
    long MOOD_OPENING_DURATION = 4 * 1000L;
    long MOOD_OPENING_FADE_ANIMATION_DURATION = 1 * 1000L;
    /**
     * 排行榜的地区
     */
    String MOOD_RANK_REGION_MARS = "{\"code\":\"mars\",\"name\":{\"cn\":\"火星\",\"en\":\"Mars\",\"hk\":\"火星\",\"tw\":\"火星\"},\"rankName\":{\"cn\":\"火星榜\",\"en\":\"Mars\",\"hk\":\"火星榜\",\"tw\":\"火星榜\"}}";
    /**
     * Both region strings are JSON objects with a code, a localised name and a localised rankName
     * keyed by cn, en, hk and tw; any edit must keep the inner quotes escaped so the literal stays
     * valid JSON.
     */
    String MOOD_RANK_REGION_OTHER = "{\"code\":\"other\",\"name\":{\"cn\":\"其他地区\",\"en\":\"Others\",\"hk\":\"其他地區\",\"tw\":\"其他地區\"},\"rankName\":{\"cn\":\"其他地区榜\",\"en\":\"Others\",\"hk\":\"其他地區榜\",\"tw\":\"其他地區榜\"}}";
    int MOOD_I_FRAME_INTERVAL = 30;

    int EDIT_PAGE_ANIMATION_TYPE_NONE = 0;
    int EDIT_PAGE_ANIMATION_TYPE_TOP_BOTTOM = 1;
    int EDIT_PAGE_ANIMATION_TYPE_LEFT_RIGHT = 2;
    int EDIT_PROGRESS_TEXT_UPDATE_INTERVAL = 32;
    long EDIT_PAGE_LAYOUT_CHANGED_DURATION = 150;

    /**
     * The two modes are distinct single bits, 0x01 and 0x02, so both can be held in one int.
     */
    int TEXT_COLOR_MODE_TEXT = 0X01;
    int TEXT_COLOR_MODE_BACKGROUND = 0X02;
    int COVER_MONGOLIA_COLOR = 0X4C000000;
    int COVER_MAX_TEXT_LENGTH = 50;
    int NONE_SCRIPT_ID = 0;
    /**
     * -1 lies below every score from 0 up to LINE_SCORE_MAX = 100, so it cannot be mistaken for a
     * real score.
     */
    int NONE_SCORE = -1;
    int LINE_SCORE_MAX = 100;
    int NONE_RELATED_ACCOMPANY_BEAT_ID = 0;
    /**
     * 贴纸最大数量
     */
    int STICKER_MAX_COUNT = 10;
    float STICKER_CENTER_X_PERCENT = 0.5f;
    float STICKER_CENTER_Y_PERCENT = 0.5f;
    /**
     * 语音转文字最大长度
     */
    int SPEECH_RECOGNITION_DIALOGUE_MAX_LENGTH = 15;
    /**
     * 台词相关
     */
    int DIALOGUE_MIN_DURATION = 1;
    int DIALOGUE_ADD_MAX_DURATION = 1000 * 2;
    int DIALOGUE_ADD_MIN_INTERVAL = 1;
    int DIALOGUE_MAX_LENGTH = 22;
    int CUSTOM_IMAGE_MAX_COUNT = 20;
    /**
     * The L applies only to the last multiply, but 3 * 1000 * 1000 = 3,000,000 still fits in an
     * int, so the result is 3,000,000,000 ns (3 s) with no overflow; moving the L later or adding
     * a factor before it could overflow.
     */
    long MOOD_CUSTOM_IMAGE_DURATION_NANOSECONDS = 3 * 1000 * 1000 * 1000L;
    float DIALOGUE_CENTER_X_PERCENT = 0.5f;
    /**
     * Dialogue text is centred horizontally and placed at 0.85 of the height, lower than the
     * sticker default of 0.5.
     */
    float DIALOGUE_CENTER_Y_PERCENT = 0.85f;

    String DEVICE_NAME_NONE = "none";
    int NONE_FACE_STICKER_ID = 0;
    int NONE_DENOISE = -1;
    int NONE_EQ = -1;
    int NONE_DEESSER = -1;
    int NONE_REVERBERATION = -1;
    float MOOD_GENERATE_VIDEO_AUDIO_PROGRESS_RANGE = 0.3f;
    /**
     * 低音量的比例
     */
    float MOOD_LOW_VOLUME_PERCENT = 0.2f;
    /**
     * 无数据默认值
     */
    int SCRIPT_COLLECT_STATUS_UNKNOWN = 0;
    /**
     * 0 is the no-data value, so a default-initialised int reads as unknown rather than as either
     * real collect state.
     */
    int SCRIPT_COLLECT_STATUS_UNCOLLECT = 1;
    /**
     * 已收藏
     */
    int SCRIPT_COLLECT_STATUS_COLLECTED = 2;
    int RECORD_ACCOMPANY_MODE_PART = 1;
    int RECORD_ACCOMPANY_MODE_ALL = 0;
    /**
     * Matches the two modes 0 and 1, so it can size an array or bound a loop indexed by mode.
     */
    int RECORD_ACCOMPANY_MODE_COUNT = 2;

    /************************************************************
     ***********************计算方法******************************
     ***********************************************************/

    static int getAudioFileDurationMilliseconds(File file){
        // Stays 0 for a null or missing file, a retriever failure, an absent duration key or a
        // non-numeric value, so callers cannot tell those cases from a zero-length file.
        int duration = 0;
        if(file != null && file.exists()){
            FileInputStream fis = null;
            MediaMetadataRetriever mmr = null;
            try{
                // The retriever reads through the stream's FileDescriptor rather than a path; the
                // descriptor is valid only while fis is open, so extraction must happen before the
                // finally block closes it.
                mmr = new MediaMetadataRetriever();
                fis = new FileInputStream(file);
                mmr.setDataSource(fis.getFD());
                // METADATA_KEY_DURATION comes back as a string of milliseconds, or null when the
                // key is absent.
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if(durationStr != null){
                    // parseInt throws NumberFormatException on a non-integer string; the catch
                    // below swallows it and duration stays 0.
                    duration = Integer.parseInt(durationStr);
                }
            }catch (Exception e){
                // do nothing
            }finally {
                // Runs in finally so the stream and the retriever are released on both paths;
                // either may still be null if its construction threw.
                SDCardUtils.closeSafely(fis);
                SDCardUtils.closeSafely(mmr);
            }
        }
        return duration;
    }

    /**
     * Picks the title source by script type: accompany and both room types use the music entry,
     * say and sing use the script name, and free uses the cover title; instrument, the deprecated
     * duet and any other type give an empty string.
     */
    static String generateMoodVideoEndingTitle(Resources resources, MoodMaterials materials){
        if(resources == null){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if(materials.scriptType == SCRIPT_ACCOMPANY || materials.scriptType == SCRIPT_ROOM || materials.scriptType == SCRIPT_ROOM_OLD){
            MoodMusicEntity moodMusicEntity = materials.getMusic();
            if(moodMusicEntity != null){
                int songId = moodMusicEntity.getId();
                // Id 0 gives the a cappella string; a negative id puts the import label before the
                // name with no separator, so id -3 named X gives the label immediately followed by
                // X, and a positive id gives just the name.
                if(songId == 0){
                    builder.append(resources.getString(R.string.accapella));
                }else{
                    if(songId < 0){
                        builder.append(resources.getString(R.string.selected_import));
                    }
                    String musicName = moodMusicEntity.getName();
                    if(musicName != null && musicName.length() > 0){
                        builder.append(musicName);
                    }
                }
            }
        }else if(materials.scriptType == SCRIPT_SAY || materials.scriptType == SCRIPT_SING){
            if(materials.scriptName != null && materials.scriptName.length() > 0){
                builder.append(materials.scriptName);
            }
        }else if(materials.scriptType == SCRIPT_FREE){
            String coverTitle = materials.getCoverTitle();
            // TextUtils.isEmpty is true for both null and an empty string, so either falls back to
            // the a cappella string.
            if(TextUtils.isEmpty(coverTitle)){
                builder.append(resources.getString(R.string.accapella));
            }else{
                builder.append(coverTitle);
            }
        }
        return builder.toString();
    }

    static String generateChorusImageConfigAssetsPath(int backgroundId){
        // The three asset paths share the folder mood/chorus_bg/<id>/; Locale.ENGLISH keeps %d in
        // ASCII digits under any device locale, so id 12 gives mood/chorus_bg/12/config.json.
        return String.format(Locale.ENGLISH,"mood/chorus_bg/%1$d/config.json",backgroundId);
    }

    static String generateChorusImageForegroundAssetsPath(int backgroundId){
        return String.format(Locale.ENGLISH,"mood/chorus_bg/%1$d/cover.png",backgroundId);
    }

    static String generateChorusImageMaskAssetsPath(int backgroundId){
        return String.format(Locale.ENGLISH,"mood/chorus_bg/%1$d/mask.png",backgroundId);
    }

    /**
     * 服务端的合唱角色转换成app本地的合唱角色
     *
     * @param server 服务端的值
     * @return app本地
     */
    static int convertLyricCharacterRecordServerToApp(int server) {
        // Server 1 maps to DESTINATION (0), server 2 passes through as 2, and every other value, 0
        // included, falls to the SOURCE default (1).
        int converted = CHORUS_CHARACTER_SOURCE;
        switch (server) {
            case 1:
                converted = CHORUS_CHARACTER_DESTINATION;
                break;
            case 2:
                converted = 2;
                break;
        }
        return converted;
    }
    /**
     * 将app本地的合唱角色转换成服务端的值
     *
     * @param appType app本地
     * @return 服务端的值
     */
    static int convertLyricCharacterRecordAppToServer(int appType) {
        // Inverse of the method above: DESTINATION (0) gives 1, 2 stays 2, and SOURCE (1) or any
        // other value gives 0, so server 0, 1 and 2 each survive a round trip.
        int converted = 0;
        switch (appType) {
            case CHORUS_CHARACTER_DESTINATION:
                converted = 1;
                break;
            case 2:
                converted = 2;
                break;
        }
        return converted;
    }

    /**
     * 将app本地的隐私类型转换成服务端的值
     *
     * @param privacyType 隐私类型
     * @return 1为"公开"，2为"好友可见"，其余为3
     */
    static int convertPrivacyType2ServerValue(int privacyType) {
        // Local public (0) gives 1 and friends (1) gives 2; private (2) and any unknown value both
        // give 3.
        switch (privacyType) {
            case PRIVACY_TYPE_PUBLIC:
                return 1;
            case PRIVACY_TYPE_FRIENDS:
                return 2;
        }
        return 3;

    }
    static int convertScriptType2ServerValue(int scriptType) {
        // Both room types collapse to 5; SCRIPT_FREE has no case and reaches the default 3, as
        // does any other value such as the deprecated 7.
        switch (scriptType) {
            case MoodConfig.SCRIPT_SAY:
                return 2;
            case MoodConfig.SCRIPT_SING:
                return 1;
            case MoodConfig.SCRIPT_ACCOMPANY:
                return 4;
            case MoodConfig.SCRIPT_MUSIC_INSTRUMENT:
                return 6;
            case MoodConfig.SCRIPT_ROOM:
            case MoodConfig.SCRIPT_ROOM_OLD:
                return 5;
        }
        //服务端定义
        return 3;

    }
    /**
     * 服务端的脚本类型转换成app使用的脚本类型
     */
    static int convertServerScriptType2LocalValue(int scriptType) {
        // Not an exact inverse: server 5 yields SCRIPT_ROOM and never SCRIPT_ROOM_OLD, and any
        // unlisted number, such as 6 or 0, yields SCRIPT_MUSIC_INSTRUMENT; the initial 0 is always
        // overwritten.
        int localScriptId = 0;
        switch (scriptType) {
            case 2:
                localScriptId = MoodConfig.SCRIPT_SAY;
                break;
            case 1:
                localScriptId = MoodConfig.SCRIPT_SING;
                break;
            case 4:
                localScriptId = MoodConfig.SCRIPT_ACCOMPANY;
                break;
            case 5:
                localScriptId = MoodConfig.SCRIPT_ROOM;
                break;
            case 3:
                localScriptId = MoodConfig.SCRIPT_FREE;
                break;
            default:
                localScriptId = MoodConfig.SCRIPT_MUSIC_INSTRUMENT;
                break;

        }
        return localScriptId;
    }

    /**
     * Only ScriptType limits where it may be placed; none of these marker annotations declares
     * elements or a retention policy, so by the language default they are kept in class files but
     * not visible through reflection at runtime.
     */
    @Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
    @interface ScriptType{}

    @interface SongsPart{}
    /**
     * 音频输出类型
     */
    @interface HeadsetStatus{}

    @interface AndroidVoiceVolume{}

    @interface SongsMoodChorusLyricSelector {}

    @interface SongsMoodCharacter {}


    @interface EditPageAnimationType {}

    int EDIT_PAGE_RESULT_CODE_CANCEL = 1;
    int EDIT_PAGE_RESULT_CODE_PUBLISH = 2;
    int EDIT_PAGE_RESULT_SAVE_DRAFT = 3;
    int EDIT_PAGE_RESULT_SAVE_DRAFT_NOT_KILL_RECORD = 4;
    int MOOD_RECORD_CODE = 123;

    @interface ScriptCollectStatus {}

    @interface PrivacyType {}

    int PAUSE_STATE_NONE = 0;
    /**
     * Each state is the previous one plus one, giving NONE 0, RECORDING 1 and COUNT_DOWN 2; a new
     * state chained the same way stays unique.
     */
    int PAUSE_STATE_RECORDING = PAUSE_STATE_NONE + 1;
    int PAUSE_STATE_COUNT_DOWN = PAUSE_STATE_RECORDING + 1;

    @interface pauseState {}

    @interface ChorusCharacter {}

    @interface VideoExtractSupport {}
    /**
     * 0 marks a video not yet probed, so a default-initialised int reads as unknown.
     */
    int VIDEO_SUPPORT_UNKNOWN = 0;
    int VIDEO_SUPPORT_CAN_EXTRACT = 1;
    int VIDEO_SUPPORT_CAN_NOT_EXTRACT = 2;


    @interface TextColorMode {}

    @interface RecordStopReason {}

    @interface AccompanyRecordMode {}



    static int getPrivacyTypeDesc(int privacyType){
        // Stays -1 for an unknown privacy type instead of a resource id; Resources.getString
        // throws for an id that does not exist, so callers must check the result first.
        int ret = -1;
        switch (privacyType) {
            case PRIVACY_TYPE_PUBLIC:
                ret = R.string.mood_publish_type_public_desc;
                break;
            case PRIVACY_TYPE_FRIENDS:
                ret = R.string.mood_publish_type_friends_desc;
                break;
            case PRIVACY_TYPE_PRIVATE:
                ret = R.string.mood_publish_type_private_desc;
                break;
        }
        return ret;
    }

    static int getAccompanyRecordModeNameRes(int accompanyRecordMode){
        // Unlike the privacy lookups, an unknown mode falls back to the part-mode string, so a
        // valid resource id always comes back.
        switch (accompanyRecordMode){
            case RECORD_ACCOMPANY_MODE_PART:{
                return R.string.mood_record_accompany_part;
            }
            case RECORD_ACCOMPANY_MODE_ALL:{
                return R.string.mood_record_accompany_all;
            }
        }
        return R.string.mood_record_accompany_part;
    }

    static int getPrivacyTypeTitle(int privacyType){
        // Returns -1 for an unknown privacy type, the same as getPrivacyTypeDesc.
        int ret = -1;
        switch (privacyType) {
            case PRIVACY_TYPE_PUBLIC:
                ret = R.string.mood_publish_type_public_title;
                break;
            case PRIVACY_TYPE_FRIENDS:
                ret = R.string.mood_publish_type_friends_title;
                break;
            case PRIVACY_TYPE_PRIVATE:
                ret = R.string.mood_publish_type_private_title;
                break;
        }
        return ret;
    }

    static boolean needBuildDialogue(int scriptType){
        // True only for free, say and accompany; sing, instrument, both room types and any other
        // value return false.
        switch (scriptType){
            case MoodConfig.SCRIPT_FREE:
            case MoodConfig.SCRIPT_SAY:
            case MoodConfig.SCRIPT_ACCOMPANY:{
                return true;
            }
        }
        return false;
    }

    static float getOpeningAlpha(long current){
        // With the 4000 ms opening and 1000 ms fade: current 500 gives 0.5, 2000 gives 1, 3500
        // gives 1 - (3500 - 3000) / 1000 = 0.5, and 4000 or more gives 1 again; a negative current
        // returns a negative value.
        if(current >= MOOD_OPENING_DURATION){
            return 1f;
        }else if(current < MOOD_OPENING_FADE_ANIMATION_DURATION){
            // Multiplying by 1f makes the division floating-point; long division would give 0 for
            // every time below 1000 ms.
            return current*1f/ MOOD_OPENING_FADE_ANIMATION_DURATION;
        }else if( current > (MOOD_OPENING_DURATION - MOOD_OPENING_FADE_ANIMATION_DURATION)){
            return 1f - (current - (MOOD_OPENING_DURATION - MOOD_OPENING_FADE_ANIMATION_DURATION))*1f/ MOOD_OPENING_FADE_ANIMATION_DURATION;
        }
        return 1f;
    }

    /**
     * Each grade carries only the drawable shown for a scored line.
     */
    enum RecordLineScore{
        Perfect(R.drawable.scoring_test_perfect),
        Great(R.drawable.scoring_test_great),
        Good(R.drawable.scoring_test_good);

        public final int drawableRes;

        RecordLineScore(int drawableRes) {
            this.drawableRes = drawableRes;
        }

    }
    enum RecordSingSkill {
        vibrato(1,R.drawable.scoring_test_vibrato),
        HighPitch(2,R.drawable.scoring_test_highpitch);

        public final int engineId;
        public final int iconDrawableRes;

        RecordSingSkill(int engineId,int iconDrawableRes) {
            this.engineId = engineId;
            this.iconDrawableRes = iconDrawableRes;
        }


        /**
         * Scans values() linearly and returns null for any id other than 1 or 2, so callers must
         * handle null.
         */
        public static RecordSingSkill lookForEngineId(int engineId){
            for (RecordSingSkill item : values()) {
                if(item.engineId == engineId){
                    return item;
                }
            }
            return null;
        }

    }

    /**
     * Four sliders run from 0 to 100, while chin runs from -100 to 100 so it can move both ways.
     */
    enum VideoFaceBeautyType{
        eyeEnlarge(0,100,R.string.video_params_face_beauty_eye_enlarge, R.drawable.selector_face_beauty_eye_enlarge),
        faceLift(0,100,R.string.video_params_face_beauty_face_lift, R.drawable.selector_face_beauty_face_lift),
        skinBuffing(0,100,R.string.video_params_face_beauty_beauty, R.drawable.selector_face_beauty_complexion),
        whiten(0,100,R.string.video_params_face_beauty_complexion, R.drawable.selector_face_beauty_beauty),
        chin(-100,100,R.string.video_params_face_beauty_chin, R.drawable.selector_face_beauty_chin);

        public final int minValue;
        public final int maxValue;
        public final int nameStringRes;
        public final int drawableRes;

        VideoFaceBeautyType(int minValue, int maxValue,int nameStringRes, int drawableRes) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.nameStringRes = nameStringRes;
            this.drawableRes = drawableRes;
        }
        public float convertAppValueToSDKValue(int appValue){
            // Maps the app range linearly onto 0..1: chin 0 gives (0 + 100) / 200 = 0.5, and
            // eyeEnlarge 30 gives 30 / 100 = 0.3.
            return (appValue - minValue)*1f/(maxValue - minValue);
        }
        public int convertSDKValueToAppValue(float sdkValue){
            // Inverse of the method above; the int cast truncates toward zero, so chin 0.254 gives
            // -100 + 50.8 = -49.2, which becomes -49, and a product landing just below an integer
            // drops by one.
            return (int) (minValue + sdkValue*(maxValue - minValue));
        }

    }
    enum VideoFilters {
        /**
         * None has an empty assetsPath, while every other filter's path is filters/<id> with the
         * same number as its id.
         */
        None(1,R.string.video_params_filter_original,R.drawable.filters_original,""),
        Dreamy(2,R.string.video_params_filter_dreamy,R.drawable.filters_dreamy,"filters/2"),
        Peachy(3,R.string.video_params_filter_peachy,R.drawable.filters_peachy,"filters/3"),
        Love(4,R.string.video_params_filter_love,R.drawable.filters_love,"filters/4"),
        Classic(5,R.string.video_params_filter_classic,R.drawable.filters_classic,"filters/5"),
        Memory(6,R.string.video_params_filter_memory,R.drawable.filters_memory,"filters/6"),
        Lime(7,R.string.video_params_filter_lime,R.drawable.filters_lime,"filters/7"),
        GrapeFruit(8,R.string.video_params_filter_grape_fruit,R.drawable.filters_grapefruit,"filters/8"),
        Summer(9,R.string.video_params_filter_summer,R.drawable.filters_summer,"filters/9"),
        Avocado(10,R.string.video_params_filter_avocado,R.drawable.filters_avocado,"filters/10"),
        Grey(11,R.string.video_params_filter_grey,R.drawable.filters_grey,"filters/11"),
        Tea(12,R.string.video_params_filter_tea,R.drawable.filters_tea,"filters/12"),
        Daily(13,R.string.video_params_filter_daily,R.drawable.filters_daily,"filters/13"),
        MulkBule(14,R.string.video_params_filter_milkbule,R.drawable.filters_milkblue,"filters/14"),
        Genki(15,R.string.video_params_filter_genki,R.drawable.filters_genki,"filters/15"),
        Cloudy(16,R.string.video_params_filter_cloudy,R.drawable.filters_cloudy,"filters/16"),
        Dark(17,R.string.video_params_filter_dark,R.drawable.filters_dark,"filters/17"),
        Fantastic(18,R.string.video_params_filter_fantastic,R.drawable.filters_fantastic,"filters/18"),
        Milky(19,R.string.video_params_filter_milky,R.drawable.filters_milky,"filters/19"),
        Sepia(20,R.string.video_params_filter_sepia,R.drawable.filters_sepia,"filters/20"),
        Soda(21,R.string.video_params_filter_soda,R.drawable.filters_soda,"filters/21"),
        BlackJoke(22,R.string.video_params_filter_blackjoke,R.drawable.filters_blackjoke,"filters/22")
        ;
        public final int id;
        public final int nameStringRes;
        public final int iconDrawableRes;
        public final String assetsPath;

        VideoFilters(int id,
                       int nameStringRes,
                       int iconDrawableRes,
                       String assetsPath) {
            this.id = id;
            this.nameStringRes = nameStringRes;
            this.iconDrawableRes = iconDrawableRes;
            this.assetsPath = assetsPath;
        }


    }
    enum MoodRankTabEnum{

        /**
         * index runs 0 to 4 in declaration order, matching ordinal(); only REGION has a sub-menu,
         * and PLAY's rankType is "notation" rather than its own name.
         */
        PARTY(0,"party", R.string.mood_rank_tab_party,false),
        REGION(1,"region",R.string.mood_rank_tab_area,true),
        CHORUS(2,"chorus",R.string.mood_rank_tab_chorus,false),
        MV(3,"mv",R.string.mood_rank_tab_mv,false),
        PLAY(4,"notation",R.string.mood_rank_tab_play,false);

        public final int index;
        public final String rankType;
        public final int txtRes;
        public final boolean hasSubMenu;

        MoodRankTabEnum(int index, String rankType,int txtRes, boolean hasSubMenu) {
            this.index = index;
            this.rankType = rankType;
            this.txtRes = txtRes;
            this.hasSubMenu = hasSubMenu;
        }

    }
}
