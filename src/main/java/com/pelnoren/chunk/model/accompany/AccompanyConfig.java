/*
 * Groups accompaniment constants, nested tag groups and StringDef or IntDef annotations that
 * restrict parameters to those values. It also holds static helpers that classify a beat id by
 * numeric range. Negative ids count as imported and 0 as its own case. Ids from 1 to 99,999,999
 * count as official, and ids from 100,000,000 up count as uploaded. Further helpers build download
 * file paths, check that the files an accompaniment needs exist on disk, and keep a JSON list of
 * the user's uploaded ids in HelperUtils storage.
 */
package com.pelnoren.chunk.model.accompany;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import com.pelnoren.chunk.app.image.cache.disc.naming.HashCodeFileNameGenerator;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.party.R;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface AccompanyConfig {

    /**
     * 伴奏数量
     */
    int ACCOMPANY_MAX_COUNT = 1500;
    /**
     * 喊麦列表长度
     */
    int HOST_MAX_COUNT = 200;
    /**
     * 导入伴奏最大值
     */
    int IMPORT_MAX_COUNT = 1000;
    /**
     * 上传伴奏最大值
     */
    int UPLOAD_MAX_COUNT = 1000;
    /**
     * 本地伴奏获取数量间隔
     */
    int ACCOMPANY_DOWNLOAD_SYNC_COUNT = 100;
    /**
     * 伴奏等待上传状态
     */
    int ACCOMPANY_UPLOAD_WAITING = 0;
    /**
     * 伴奏上传中状态
     */
    int ACCOMPANY_UPLOAD_ING = 1;
    /**
     * 伴奏上传成功状态
     */
    int ACCOMPANY_UPLOAD_SUCCESS = 2;
    /**
     * 伴奏上传失败状态
     */
    int ACCOMPANY_UPLOAD_FAIL = 3;
    /**
     * 伴奏上传失败状态
     */
    int ACCOMPANY_UPLOAD_FAIL_1 = 4;
    /**
     * 开播
     */
    int ROOM_ON_WHAT_DEFAULT = -1;
    /**
     * 合唱包
     */
    int ROOM_ON_WHAT_DUET = 0;
    /**
     * 喊麦包
     */
    int ROOM_ON_WHAT_AUTO_DUET = 1;
    /**
     * 包麦选项
     */
    int ROOM_MIC_PAGE = 0;
    /**
     * 包伴奏
     */
    int ROOM_ACCOMPANY_PAGE = 1;
    /**
     * 流星
     */
    @LyricWaterMarkDef
    String LYRIC_WATER_MARK_FLYING = "20";
    /**
     * 节拍
     */
    @LyricWaterMarkDef
    String LYRIC_WATER_MARK_BEAT = "10";
    /**
     * 水平匀速
     */
    @LyricWaterMarkDef
    String LYRIC_WATER_MARK_ZERO = "40";
    /**
     * 颜色加速
     */
    @LyricWaterMarkDef
    String LYRIC_WATER_MARK_FAST = "30";
    /**
     * 普通
     */
    @LyricWaterMarkDef
    String LYRIC_WATER_MARK_OTHER = "50";
    /**
     * 空节拍id
     */
    int NONE_SHADOW_BEAT_ID = 0;
    /**
     * 节拍id如果小于1亿则为在线伴奏，如果大于等于1亿则为上传伴奏
     */
    int PARTY_UPLOAD_BEAT_ID_START_VALUE = 10000 * 10000;
    int ACCOMPANY_PLAY_DALY_TIME = 3000;
    //上传伴奏时长范围筛选下限
    int ACCOMPANY_UPLOAD_MIN_DURATION = 15 * 1000;
    /**
     * 15 × 1000 = 15,000, the same figure as ACCOMPANY_UPLOAD_MIN_DURATION.
     */
    int ACCOMPANY_IMPORT_MIN_TIME = 15 * 1000;
    /**
     * 10 × 60 × 1000 = 600,000, which is ten minutes when read in milliseconds like the 15-second
     * bound.
     */
    int ACCOMPANY_IMPORT_MAX_TIME = 10 * 60 * 1000;

    @UploadDef
    int FAVORABLE_RATE_MAX = 999;

    /**
     * 上传状态
     */
    @IntDef({ACCOMPANY_UPLOAD_WAITING,
            ACCOMPANY_UPLOAD_ING,
            ACCOMPANY_UPLOAD_SUCCESS,
            ACCOMPANY_UPLOAD_FAIL,
            ACCOMPANY_UPLOAD_FAIL_1,
            FAVORABLE_RATE_MAX})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface UploadDef {

    }

    /**
     * 开播：开播、包麦
     */
    @IntDef({ROOM_ON_WHAT_DEFAULT, ROOM_ON_WHAT_DUET, ROOM_ON_WHAT_AUTO_DUET})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface RoomOnWhatAutoDuetRef {

    }

    /**
     * 包麦、包伴奏选项
     */
    @IntDef({ROOM_MIC_PAGE, ROOM_ACCOMPANY_PAGE})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface RoomAccompanyAndMicDef {

    }

    /**
     * 歌词水印类型
     */
    @StringDef({LYRIC_WATER_MARK_FLYING, LYRIC_WATER_MARK_BEAT, LYRIC_WATER_MARK_FAST, LYRIC_WATER_MARK_ZERO, LYRIC_WATER_MARK_OTHER})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface LyricWaterMarkDef {

    }

    /**
     * Strings tagging where an accompaniment was picked from. Def lists the values that annotated
     * parameters may take.
     */
    interface AccompanySource {

        //其他
        String OTHER = "other";
        //搜索
        String SEARCH = "search";
        //本地
        String LOCAL = "local";
        //历史
        String HISTORY = "history";
        String CATEGORIES = "categories";
        String THEME = "theme";
        String RECOMMEND = "recommend";
        String COLLECT = "collect";
        String HOT = "hot";
        String SUNG = "sung";
        //无伴奏
        String NO_LYRICS = "noLyrics";
        //收藏伴奏
        String COLLECT_ACCOMPANY = "collectAccompany";
        String USER_PAGE = "userPage";
        //伴奏库选择伴奏
        String CHOOSE_ACCOMPANY = "chooseAccompany";
        //用户上传的伴奏列表
        String UPLOADED_ACCOMPANY = "uploadedAccompany";
        //合唱id
        String CHORUS = "chorus";
        //合唱的伴奏s
        String DUET = "duet";
        String IMPORT_UPLOADED = "importUploaded";

        @StringDef({SEARCH, LOCAL, HISTORY, CATEGORIES, THEME, RECOMMEND, COLLECT, HOT, USER_PAGE, CHOOSE_ACCOMPANY, NO_LYRICS, COLLECT_ACCOMPANY, SUNG, UPLOADED_ACCOMPANY, CHORUS, DUET, IMPORT_UPLOADED})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {

        }
    }

    /**
     * 伴奏列表tab
     */
    interface IAccompanyIntTab {
        //伴奏列表
        int LOCAL = 0;

        //热门的伴奏
        int HOT = 3;

        /**
         * The tab values run LOCAL 0, COLLECT 1, RECOMMEND 2, HOT 3, CATEGORIES 4, which is not
         * the order they are declared in. Code that maps tabs by position must use these numbers,
         * not the declaration order.
         */
        int RECOMMEND = 2;

        int COLLECT = 1;

        int CATEGORIES = 4;

        @IntDef({LOCAL, RECOMMEND, HOT, COLLECT, CATEGORIES})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {

        }
    }

    interface ILocalAccompanySortType {
        String SORT_SING_TIMES = "sing_times";//按演唱次数排序
        String SORT_BEAT_SIZE = "beat_size";//按节拍文件大小排序
        String SORT_OPERATE_TIME = "operate_time";//按操作时间排序

        @StringDef({ILocalAccompanySortType.SORT_SING_TIMES, ILocalAccompanySortType.SORT_BEAT_SIZE, ILocalAccompanySortType.SORT_OPERATE_TIME})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @interface ILocalAccompanySortTypeDef {

        }
    }

    /**
     * vip伴奏列表的排序方式
     */
    interface IVipAccompanySortType {
        //最新
        String VIP_NEW = "vip_new";
        //最热
        String VIP_HOT = "vip_hot";

        @StringDef({IVipAccompanySortType.VIP_NEW, IVipAccompanySortType.VIP_HOT})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface IVipAccompanySortTypeRef {

        }
    }

    /**
     * 推荐类型
     */
    interface IRecommendType {
        //后台推荐
        String DEFAULT_RECOMMEND = "defaultRecommend";
        //第三方推荐
        String DG_RECOMMEND = "thirdRecommend";
        //第三方算法推荐
        String ALGORITHM_RECOMMEND = "algorithmRecommend";

        @StringDef({IRecommendType.DEFAULT_RECOMMEND, IRecommendType.DG_RECOMMEND, IRecommendType.ALGORITHM_RECOMMEND})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})//注解可用的位置
        @interface IRecommendTypeRef {

        }
    }

    /**
     * 编辑状态
     */
    interface IAccompanyEditType {
        //房间
        int ACCOMPANY_ROOM = 1;
        //情绪
        int ACCOMPANY_MOOD = 2;
        //喊麦
        int ACCOMPANY_HOST = 3;
        //缓存
        int ACCOMPANY_CACHE = 0;
        //导入
        int ACCOMPANY_IMPORT = 4;

        /**
         * The numeric values do not follow the declaration order: CACHE is 0, ROOM 1, MOOD 2, HOST
         * 3 and IMPORT 4.
         */
        @IntDef({IAccompanyEditType.ACCOMPANY_CACHE, IAccompanyEditType.ACCOMPANY_ROOM, IAccompanyEditType.ACCOMPANY_MOOD, IAccompanyEditType.ACCOMPANY_HOST, IAccompanyEditType.ACCOMPANY_IMPORT})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface IAccompanyEditTypeRef {

        }
    }

    /**
     * 下载来源
     */
    interface IDownloadSource {
        //普通下载
        int NORMAL_DOWNLOAD = 0;
        //合唱房间下载
        int JOIN_CHORUS_DOWNLOAD = 1;
        //双先下载
        int SAME_DOWNLOAD = 2;
        //导入下载
        int IMPORT_DOWNLOAD = 3;

        @IntDef({IDownloadSource.NORMAL_DOWNLOAD, IDownloadSource.JOIN_CHORUS_DOWNLOAD, IDownloadSource.SAME_DOWNLOAD, IDownloadSource.IMPORT_DOWNLOAD})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})//注解可用的位置
        @interface IDownloadSourceRef {

        }
    }


    /**
     * Each value includes the leading dot of the file extension.
     */
    interface ImportTypeConfig {
        String TYPE_MP3 = ".mp3";
        String TYPE_AAC = ".aac";
        String TYPE_M4A = ".m4a";
        String TYPE_MP4 = ".mp4";

        @StringDef({ImportTypeConfig.TYPE_M4A, ImportTypeConfig.TYPE_MP3, ImportTypeConfig.TYPE_MP4, ImportTypeConfig.TYPE_AAC})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface ImportTypeDef {

        }
    }

    interface DownloadSourceConfig {
        //默认下载来源
        String DEFAULT = "";
        //导入下载来源
        String IMPORT = "import";

        @StringDef({DownloadSourceConfig.DEFAULT, DownloadSourceConfig.IMPORT})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface DownloadSourceConfigDef {

        }
    }


    /**
     * 歌曲点唱来源
     */
    interface IAccompanySingSource {
        //歌词本点唱
        String FEED_CHERRY_SING = "feedCherrySing";
        //演唱点唱
        String FEED_SINGING = "feedSinging";
        //智能记谱点唱
        String FEED_NOTATION = "feedNotation";
        //房间
        String ROOM = "room";

        @StringDef({IAccompanySingSource.FEED_CHERRY_SING, IAccompanySingSource.FEED_SINGING, IAccompanySingSource.FEED_NOTATION, IAccompanySingSource.ROOM})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})//注解可用的位置
        @interface IAccompanySingSourceRef {

        }
    }

    /**
     * 歌曲传输状态
     */
    interface AccompanyTransferStatus {
        //转码中
        int TRANSFER_ING = 0;
        //转码成功
        int TRANSFER_SUCCESS = 1;
        //转码失败
        int TRANSFER_FAIL = -1;
    }

    /**
     * Each mode carries a numeric id for lookup, a tag string and a string resource for its title.
     */
    enum AccompanyHistoryMode {
        //历史
        ACCOMPANY_HISTORY(0, "history", R.string.accompany_history_sub_title_history),
        //唱过
        ACCOMPANY_SING(1, "sung", R.string.accompany_history_sub_title_singed),
        //下载
        ACCOMPANY_DOWNLOAD(2, "cache", R.string.accompany_history_sub_title_downloaded);

        public final int id;
        public final String serverTag;
        public final int nameResId;

        AccompanyHistoryMode(int id, String serverTag, int nameResId) {
            this.id = id;
            this.serverTag = serverTag;
            this.nameResId = nameResId;
        }

        /**
         * Scans values() for a matching id and falls back to ACCOMPANY_HISTORY when none matches.
         * For example, look(2) returns ACCOMPANY_DOWNLOAD, while look(5) returns
         * ACCOMPANY_HISTORY.
         */
        public static AccompanyHistoryMode look(int id) {
            AccompanyHistoryMode mode = ACCOMPANY_HISTORY;
            for (AccompanyHistoryMode historyMode : AccompanyHistoryMode.values()) {
                if (historyMode.id == id) {
                    mode = historyMode;
                    break;
                }
            }
            return mode;
        }
    }


    /**
     * 节拍id或外部伴奏id是否为官方资源
     *
     * @param beatId 节拍id
     * @param codeId 外部伴奏id
     */
    static boolean isOfficeResourceAccompany(int beatId, int codeId) {

        // Either id landing in the official range is enough. For example, beatId -3 with codeId 42
        // gives true, and beatId 0 with codeId 100,000,000 gives false.
        return (beatId > 0 && beatId < PARTY_UPLOAD_BEAT_ID_START_VALUE)
                || (codeId > 0 && codeId < PARTY_UPLOAD_BEAT_ID_START_VALUE);
    }

    /**
     * 是否 离线资源
     */
    static boolean isOfflineResourcesAccompany(int beatId) {
        return beatId <= 0;
    }

    /**
     * 是否在线资源
     */
    static boolean isOnlineResourcesAccompany(int beatId) {
        return beatId > 0;
    }


    /**
     * 是否为导入资源
     */
    static boolean isImportResourcesAccompany(int beatId) {
        return (beatId < 0);
    }

    /**
     * 是否为清唱资源
     */
    static boolean isAccapellaAccompany(int beatId) {
        return beatId == 0;
    }

    /**
     * 是官方资源
     */
    static boolean isOfficeAccompany(int beatId) {
        return beatId > 0 && beatId < PARTY_UPLOAD_BEAT_ID_START_VALUE;
    }

    static String getConvertAccompanyOrSingerName(int beatId, String name) {
        // The name goes through LangManager conversion only for ids from 0 to 99,999,999. Negative
        // and upload ids return the name as given. For example, beatId 100,000,005 returns the
        // name unchanged.
        return beatId >= 0 && !isUploadAccompany(beatId) ? LangManager.instance().convertString(name) : name;
    }

    /**
     * 是否 上传的伴奏
     */
    static boolean isUploadAccompany(int beatId) {
        return beatId >= PARTY_UPLOAD_BEAT_ID_START_VALUE;
    }

    static boolean isShowAccompanyLyricWatermark(int beatId, int newAccompanyCodeId) {
        // True only when the beat itself is imported or uploaded and the code id falls in the
        // official range. For example, beatId -5 with code 300 gives true, while beatId 300 with
        // code 300 gives false.
        return (beatId < 0 || beatId >= PARTY_UPLOAD_BEAT_ID_START_VALUE)
                && (newAccompanyCodeId > 0 && newAccompanyCodeId < PARTY_UPLOAD_BEAT_ID_START_VALUE);
    }

    static boolean isAccompanyDurationSatisfy15s(AccompanyInfo mAccompanyInfo) {
        // Starts at "0" so a missing file leaves a parsed time of 0.
        String duration = "0";
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            String locAudio = mAccompanyInfo.getLocAudio();
            File file = new File(locAudio);
            if (file.exists()) {
                mediaMetadataRetriever.setDataSource(locAudio);
                // extractMetadata reports the duration as a string of milliseconds.
                duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            }
        } catch (Exception e) {
        } finally {
            SDCardUtils.closeSafely(mediaMetadataRetriever);
        }

        int time = 0;
        try {
            // Any failure, including a null metadata string, which makes parseInt throw
            // NumberFormatException, ends with time at 0 and a false result. For example, "14999"
            // gives false and "15000" gives true.
            time = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
        }
        return time >= ACCOMPANY_UPLOAD_MIN_DURATION;
    }

    static File getDownFile(int accompanyId, String url, String downloadDir) {
        // URLUtil.isNetworkUrl accepts only http and https URLs, so any other URL yields null.
        if (URLUtil.isNetworkUrl(url)) {
            try {
                String fileName = "";
                try {
                    StringBuilder fileNameBuilder = new StringBuilder();
                    // Upload ids get their id as a prefix. For example, id 100,000,005 gives
                    // "100000005_" followed by the name generated from the URL. Other ids get the
                    // generated name alone.
                    if (isUploadAccompany(accompanyId)) {
                        fileNameBuilder.append(accompanyId);
                        fileNameBuilder.append("_");
                    }
                    fileNameBuilder.append(new HashCodeFileNameGenerator().generateWithExt(url, false));
                    fileName = fileNameBuilder.toString();
                } catch (Exception e) {
                    //do nothing
                }
                // Returns null when name generation failed or downloadDir is empty.
                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(downloadDir)) {
                    File dir = new File(downloadDir);
                    return new File(dir, fileName);
                }
            } catch (Exception e) {
                //nothing
            }
        }
        return null;
    }

    /**
     * 伴奏文件是否存在
     */
    static boolean checkBeatFilesExist(AccompanyInfo mAccompanyInfo, boolean isMidi) {
        boolean result = false;

        try {
            // Ids of 0 or below have only a local audio file to check.
            if (mAccompanyInfo.getBeatId() <= 0) {
                result = SDCardUtils.isPathExist(mAccompanyInfo.getLocAudio());
            } else {
                boolean isKscSkipped;
                // Each later check runs only when the earlier stages passed or were skipped
                // because their URL is empty. With every URL empty, the result stays false.
                if (!TextUtils.isEmpty(mAccompanyInfo.getKscUrl())) {
                    result = SDCardUtils.isPathExist(mAccompanyInfo.getLocKsc());
                    isKscSkipped = false;
                } else {
                    result = false;
                    isKscSkipped = true;
                }

                //如果没有绑定原伴，看做验证正常
                boolean isOriginAudioSkipped;
                // A missing KSC file keeps the result false, and the original-audio check is not
                // run.
                if (!result && !isKscSkipped) {
                    isOriginAudioSkipped = false;
                } else if (TextUtils.isEmpty(mAccompanyInfo.getOriginalBeatUrl())) {
                    isOriginAudioSkipped = true;
                } else {
                    result = SDCardUtils.isPathExist(mAccompanyInfo.getLocOriginalAudio());
                    isOriginAudioSkipped = false;
                }

                // isMidiSkipped starts out meaning "earlier stages passed or were skipped". The
                // MIDI file is checked only when isMidi is true and a MIDI URL exists.
                boolean isMidiSkipped = result || isOriginAudioSkipped;
                if (isMidiSkipped && isMidi && !TextUtils.isEmpty(mAccompanyInfo.getMidiUrl())) {
                    result = SDCardUtils.isPathExist(mAccompanyInfo.getLocMidi());
                    isMidiSkipped = false;
                }

                // Example: the KSC file is present, there is no original URL, isMidi is true and
                // the MIDI file is missing. The result becomes false and isMidiSkipped false, so
                // the beat audio is not checked and false is returned.
                if ((result || isMidiSkipped) && !TextUtils.isEmpty(mAccompanyInfo.getBeatUrl())) {
                    result = SDCardUtils.isPathExist(mAccompanyInfo.getLocAudio());
                }
            }
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * 设置用户是否上传了此伴奏
     */
    static void setUserUploadedAccompany(String beatId) {
        // The stored value is a JSON array of single-key objects, each mapping a beat id string to
        // a number.
        JSONArray mAccompanyArray = JsonUtils.getJSONArray(HelperUtils.getHelperAppInstance().getUserUploadAccompany());
        boolean isBeatIdExist = false;
        if (mAccompanyArray == null || mAccompanyArray.length() == 0) {
            mAccompanyArray = new JSONArray();
        } else {
            for (int i = 0; i < mAccompanyArray.length(); i++) {
                JSONObject mBeatIdObject = mAccompanyArray.optJSONObject(i);
                // The first object holding the key is set to 1 even if it held another value. For
                // example, [{"7":0}] with "7" becomes [{"7":1}].
                if (mBeatIdObject != null && mBeatIdObject.has(beatId)) {
                    try {
                        mBeatIdObject.put(beatId, 1);
                    } catch (JSONException ignored) {
                    }
                    isBeatIdExist = true;
                    break;
                }
            }
        }
        // With no match, one new object {beatId: 1} is appended. The whole array is then written
        // back.
        if (!isBeatIdExist) {
            JSONObject mNewObject = new JSONObject();
            try {
                mNewObject.put(beatId, 1);
            } catch (JSONException ignored) {
            }
            mAccompanyArray.put(mNewObject);
        }
        HelperUtils.getHelperAppInstance().setUserUploadAccompany(mAccompanyArray.toString());
    }

    /**
     * 是否是用户上传过的伴奏
     */
    static boolean isUserUploadedAccompany(String beatId) {
        boolean isHasBeat = false;
        JSONArray mAccompanyArray = JsonUtils.getJSONArray(HelperUtils.getHelperAppInstance().getUserUploadAccompany());
        // The first object that holds the key decides the answer, and only a value of exactly 1
        // counts as uploaded.
        if (mAccompanyArray != null && mAccompanyArray.length() > 0) {
            for (int i = 0; i < mAccompanyArray.length(); i++) {
                JSONObject mBeatIdObject = mAccompanyArray.optJSONObject(i);
                if (mBeatIdObject != null && mBeatIdObject.has(beatId)) {
                    isHasBeat = mBeatIdObject.optInt(beatId) == 1;
                    break;
                }
            }
        }
        return isHasBeat;
    }

    /**
     * 是否达到上传伴奏数量上限
     */
    static boolean isUploadAccompanyMaxNumLimit(int sourceValue) {
        // The limit is reached at 1000 or more.
        return sourceValue >= UPLOAD_MAX_COUNT;
    }
}
