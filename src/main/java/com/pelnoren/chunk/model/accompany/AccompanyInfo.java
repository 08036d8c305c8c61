/*
 * Holds one accompaniment record in three roles: it is built from a server JSON object, stored as
 * an ORMLite row through its @DatabaseField columns, and passed between Android components as a
 * Parcelable. Audio comes in three parallel sets (old, 320 "high" and 128 "normal"), each with its
 * own URL, zip md5, file md5, size and local path. The no-argument getters and setters for those
 * values go through getBelongAccompanyAudioType, so the downloadingAudioType field decides which
 * set they read or write. When beat_id is not positive, reads fall back to the normal set and
 * often then to the old set. The Parcel constructor and writeToParcel must keep the same field
 * order, and getAllBeatFileSize caches a summed disk size until restoreAllCacheSize clears it.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.j256.ormlite.field.DatabaseField;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 伴奏类
 */
public class AccompanyInfo implements Parcelable, Cloneable {
    public static final String TABLE_NAME = "AccompanyInfo";
    public static final String IS_VIP = "isVip";
    public static final String DOWNLOAD_STATE = "downloadState";//下载状态字段名
    public static final String IS_LOCAL_IMPORT = "is_local_import";

    public static final String BIT320_BEAT_FILENAME = "bit320beatFileName";
    public static final String BIT320_BEAT_URL = "bit320BeatUrl";
    public static final String BIT320_ZIP_MD5 = "bit320ZipMd5";
    public static final String BIT320_FILE_MD5 = "bit320FileMd5";
    public static final String BIT320_FILE_SIZE = "bit320FileSize";

    public static final String BIT128_BEAT_FILENAME = "bit128beatFileName";
    public static final String BIT128_BEAT_URL = "bit128BeatUrl";
    public static final String BIT128_ZIP_MD5 = "bit128ZipMd5";
    public static final String BIT128_FILE_MD5 = "bit128FileMd5";
    public static final String BIT128_FILE_SIZE = "bit128FileSize";

    /**
     * This holds the same text as the literal column name on oldZipMd5, so the old set's zip md5
     * is stored in the bit256ZipMd5 column.
     */
    public static final String BIT256_ZIP_MD5 = "bit256ZipMd5";

    public static final String HOST_RELATION_IMPORT_BEAT_ID = "hostRelationImportBeatId";
    public static final String PARTY_RELATION_IMPORT_BEAT_ID = "partyRelationImportBeatId";

    public static final String BEAT_IMPORT_SOURCE = "beatImportSource";


    private static final String USER_ID = "userId";
    public static final String BEAT_ID = "beatId";
    public static final String BEAT_TYPE = "beatType";
    public static final String OPERATE_TIME = "operateTime";
    public static final String SINGING_TIMES = "singingTimes";
    public static final String SERVER_CREATE_TIME = "serverCreateTime";

    public static final String FEED_TYPE = "feedTypes";//类型

    public static final String IS_RELATED_BEAT = "isRelatedBeat";//关联伴奏标识
    public static final String MIDI_URL = "midiUrl";
    public static final String MIDI_MD5 = "midiMd5";
    public static final String LOC_MIDI = "locMidi";
    public static final String IS_MIDI = "isMidi";

    public static final String DOWNLOAD_SOURCE = "downloadSource";
    public static final String IS_DUET = "isDuet";

    public static final String PRELUDE_TIME = "preludeTime";
    public static final String DEPUTY = "deputy";
    public static final String HALF = "half";

    /**
     * These four strings match the literal column names on originalBeatUrl, originalBeatFileMd5,
     * originalBeatFileSize and locOriginalAudio; changing one without the other splits the
     * mapping.
     */
    public static final String ORIGINAL_BEAT_URL = "originalBeatUrl";
    public static final String ORIGINAL_BEAT_FILE_CODE = "originalBeatFileCode";
    public static final String ORIGINAL_BEAT_FILE_SIZE = "originalBeatFileSize";
    public static final String LOCAL_ORIGINAL_AUDIO = "locOriginalAudio";

    private static final String SINGER_ID_ONE = "singerIdOne";
    private static final String SINGER_NAME_ONE = "singerNameOne";


    private static final String PITCH = "pitch";
    private static final String BEAT_NAME = "beatName";

    /**
     * 是否已选择，UI使用
     */
    public boolean isChecked = false;
    /**
     * 是否正在播放，UI使用
     */
    public boolean isPlaying = false;

    /**
     * ORMLite assigns this local row key on insert. It is separate from beat_id, which the server
     * assigns and which equals() compares.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = USER_ID)
    protected String userId;
    /**
     * Raw stored download state. getStatus replaces it with 4 whenever beat_id is 0, so read it
     * through the getter.
     */
    @DatabaseField(columnName = DOWNLOAD_STATE)
    protected int status = 0;//下载状态
    @DatabaseField(columnName = BEAT_NAME)
    protected String name;
    @DatabaseField(columnName = "singerName")
    protected String singerName;
        @DatabaseField(columnName = "singerAvatar")
    protected String singerAvatar;
    @DatabaseField(columnName = "tuning")
    protected String tuning;//调调

    /**
     * 音频文件 320
     */
    @DatabaseField(columnName = BIT320_BEAT_URL)
    protected String highBeatUrl;
    @DatabaseField(columnName = BIT320_ZIP_MD5)
    protected String highZipMd5;//zip包MD5值
    @DatabaseField(columnName = BIT320_FILE_MD5)
    protected String highFileMd5;
    @DatabaseField(columnName = BIT320_FILE_SIZE)
    protected int highBeatFileSize;
    @DatabaseField(columnName = BIT320_BEAT_FILENAME)
    protected String localAudioHigh;

    /**
     * 音频文件 128
     */
    @DatabaseField(columnName = BIT128_BEAT_URL)
    protected String normalBeatUrl;
    @DatabaseField(columnName = BIT128_ZIP_MD5)
    protected String normalZipMd5;//zip包MD5值
    @DatabaseField(columnName = BIT128_FILE_MD5)
    protected String normalFileMd5;
    @DatabaseField(columnName = BIT128_FILE_SIZE)
    protected int normalBeatFileSize;
    @DatabaseField(columnName = BIT128_BEAT_FILENAME)
    protected String localAudioNormal;

    /**
     * 老版本
     */
    @DatabaseField(columnName = "bit256ZipMd5")
    protected String oldZipMd5;//zip包MD5值

    /**
     * 一起唱 和 主持人 伴奏id
     */
    @DatabaseField(columnName = PARTY_RELATION_IMPORT_BEAT_ID)
    protected int partyRelationImportBeatId = 0;
    @DatabaseField(columnName = HOST_RELATION_IMPORT_BEAT_ID)
    protected int hostRelationImportBeatId = 0;

    protected int showToast;
    protected long total;
    protected String favorableRate;
    protected int transferStatus;

    /**
     * These four int flags are both columns and JSON fields. The JSON constructor reads them with
     * optInt, so a missing key yields 0.
     */
    @DatabaseField(columnName = HALF)  /** 是否支持半首 1支持 0不支持*/
    protected int half;

    @DatabaseField(columnName = DEPUTY)  /** 是否有副歌录制*/
    protected int deputy;

    @DatabaseField(columnName = PRELUDE_TIME)  /** 副歌开始时间*/
    protected int preludeTime;

    @DatabaseField(columnName = IS_DUET)  /** 是否是双人伴唱*/
    protected int isDuet;




    //======== 下面是现在存在唱大数据库里面的
    @DatabaseField(columnName = BEAT_ID)
    int beat_id;
    /**
     * Stored under the column name "optionTime", not "createTime". The JSON constructor never sets
     * it.
     */
    @DatabaseField(columnName = "optionTime")
    long createTime;
    /**
     * The JSON constructor sets this to 3 when isHQ is 1 and to 1 otherwise. Together with beat_id
     * it forms the identity that equals() compares.
     */
    @DatabaseField(columnName = BEAT_TYPE)
    int beatType;
    @DatabaseField(columnName = "beatFileName")
    String locAudio;//伴奏下载之前，说说传的<<老版本>>本地音频路径，如果伴奏下载了，这个就删除
    @DatabaseField(columnName = "kscFileName")
    String locKsc = "";//伴奏下载之前，说说传的本地KSC路径，老版本没有
    /**
     * This is the first singer's id, stored in column "singerId". The second singer goes to
     * singerIdOne and singerNameOne.
     */
    @DatabaseField(columnName = "singerId")
    int singer_id;
    @DatabaseField(columnName = SINGER_ID_ONE)
    int singerIdOne;
    @DatabaseField(columnName = SINGER_NAME_ONE)
    String singerNameOne;
    @DatabaseField(columnName = "beatFileSize")
    int beatFileSize;//<<老版本>>伴奏大小
    @DatabaseField(columnName = "beatUrl")
    String beatUrl;//<<老版本>>伴奏url
    @DatabaseField(columnName = "kscUrl")
    String kscUrl;//KSC URL
    @DatabaseField(columnName = "fileCode")
    String fileMd5;//<<老版本>>伴奏文件md5，校验下载文件
    @DatabaseField(columnName = "music_sequence")
    int musicSequence;//播放列表序列号， 根据用户动作标记排序位置
    @DatabaseField(columnName = PITCH)
    int pitch;//伴奏调调
    @DatabaseField(columnName = "originalBeatUrl")
    String originalBeatUrl;//人声版伴奏下载url
    @DatabaseField(columnName = "originalBeatFileCode")
    String originalBeatFileMd5;//人声版伴奏下载文件md5
    @DatabaseField(columnName = "originalBeatFileSize")
    int originalBeatFileSize;//人声版伴奏文件大小
    @DatabaseField(columnName = "locOriginalAudio")
    String locOriginalAudio;//人声版伴奏下载之前，说说传的本地音频路径，如果伴奏下载了，这个就删除



    @DatabaseField(columnName = OPERATE_TIME)
    long operateTime;//最后一次被操作的时间，用于排序
    @DatabaseField(columnName = SINGING_TIMES)
    int singingTimes;//唱歌次数
    @DatabaseField(columnName = SERVER_CREATE_TIME)
    long serverCreateTime;//专辑时间

    /**
     * Not a column, so this value survives only in memory and through the Parcel.
     */
    String categoryId;

    @DatabaseField(columnName = FEED_TYPE)
    String feedTypes;
    @DatabaseField(columnName = IS_RELATED_BEAT)
    int isRelatedBeat;//1.关联伴奏 0.非关联伴奏

    @DatabaseField(columnName = MIDI_URL)
    String midiUrl;
    @DatabaseField(columnName = MIDI_MD5)
    String midiFileMd5;
    @DatabaseField(columnName = LOC_MIDI)
    String locMidi;
    @DatabaseField(columnName = IS_MIDI)
    int isMidi;

    @DatabaseField(columnName = DOWNLOAD_SOURCE)
    int downloadSource;

    @DatabaseField(columnName = IS_VIP)
    int isVip;

    /**
     * The download timing fields, sourceType, batchNo and the upload fields below are not stored
     * in the database. They round-trip only through the Parcel.
     */
    private long downloadStartTime;//记录一次下载，开始下载时的时间
    private long downloadDuringTime;//记录一次下载，下载文件花费的时间

    /**
     * isDgRecommend and isFromRecommendTab compare this against fixed string literals.
     */
    private String sourceType;//标记是第几频道分类过来的 AccompanyFrom
    private boolean isAccompanyFileDamaged;//伴奏文件完整性校验失败
    /**
     * Selects which audio set the untyped accessors use. It is neither a column nor written to the
     * Parcel, so an unparcelled copy starts at Normal through this initializer.
     * copyAccompanyFromCache and clone() carry it over.
     */
    protected AccompanyUtils.AccompanyAudioType downloadingAudioType = AccompanyUtils.AccompanyAudioType.Normal;// 下载时伴奏类型

    private String batchNo;

    /**
     * Parcelled with writeParcelable, so it must itself be Parcelable. It is null unless the JSON
     * has an "uploadUser" object or a setter supplies one.
     */
    private AccompanyUploadUserEntity uploadUserEntity;//上传人信息
    private long serverSortOrderTime;//伴奏排序时间
    private int uploadStatus;
    int uploadProgress;
    /**
     * A null value means the total has not been computed yet. It is filled lazily by
     * getAllBeatFileSize and parcelled with a leading presence byte.
     */
    private Long cacheAllBeatSize = null;

    /**
     * 收藏时间
     */
    private long collectTime;//收藏时间
    private boolean recommend;//官方推荐

    /**
     * getBeatImportSource fills this with "10" on the first read if it is empty.
     */
    @DatabaseField(columnName = BEAT_IMPORT_SOURCE)
    protected String beatImportSource;


    /**
     * Needed by ORMLite, which creates an empty instance and then populates its annotated fields
     * from a row.
     */
    public AccompanyInfo() {
    }

    /**
     * A null object leaves every field at its default. The opt* calls return 0, 0L or an empty
     * string for missing keys, so absent data never throws. The constructor fills only the
     * server-side descriptive fields; the high, normal and old audio sets are left untouched.
     */
    public AccompanyInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            beat_id = jsonObject.optInt("beatId");
            name = jsonObject.optString("name");
            // For example, isHQ 1 gives beatType 3, while isHQ 0 or a missing key gives 1.
            beatType = jsonObject.optInt("isHQ") == 1 ? 3 : 1;
            serverCreateTime = jsonObject.optLong("serverCreateTime");
            // Server payloads name singers in two ways. A "singers" array takes priority; the
            // single "singer" object is read only when the array is absent.
            JSONArray singerArr = jsonObject.optJSONArray("singers");
            if (singerArr != null) {
                int length = singerArr.length();
                if (length > 0) {
                    // The first array entry fills singer_id, singerName and singerAvatar. A null
                    // entry leaves them at their defaults but still lets the second entry be read.
                    JSONObject singerOne = singerArr.optJSONObject(0);
                    if (singerOne != null) {
                        singer_id = singerOne.optInt("singerId");
                        singerName = singerOne.optString("name");
                        singerAvatar = singerOne.optString("avatar");
                    }
                    // Only the first two entries are used. With three singers, the third is
                    // dropped, and buildSingerName later joins at most two names.
                    if (length > 1) {
                        JSONObject singerTwo = singerArr.optJSONObject(1);
                        if (singerTwo != null) {
                            singerIdOne = singerTwo.optInt("singerId");
                            singerNameOne = singerTwo.optString("name");
                        }
                    }
                }
            } else {
                JSONObject singer = jsonObject.optJSONObject("singer");
                if (singer != null) {
                    singer_id = singer.optInt("singerId");
                    singerName = singer.optString("name");
                    singerAvatar = singer.optString("avatar");
                }
            }

            // The array is kept as its JSON text. For example, [1,2] is stored as "[1,2]", and a
            // missing or empty array becomes "" rather than null.
            JSONArray feedTypeArr = jsonObject.optJSONArray(FEED_TYPE);
            if (feedTypeArr != null && feedTypeArr.length() > 0) {
                feedTypes = feedTypeArr.toString();
            } else {
                feedTypes = "";
            }
            isMidi = jsonObject.optInt(IS_MIDI);
            isVip = jsonObject.optInt(IS_VIP);
            JSONObject uploadUserObj = jsonObject.optJSONObject("uploadUser");
            if (uploadUserObj != null) {
                uploadUserEntity = new AccompanyUploadUserEntity(uploadUserObj);
            }
            JSONObject like = jsonObject.optJSONObject("like");
            if (like != null) {
                // The count is read with optInt and widened into the long field, so values beyond
                // int range are not read in full.
                total = like.optInt("total");
                favorableRate = like.optString("favorableRate", "");
            }
            singingTimes = jsonObject.optInt("singCount");
            transferStatus = jsonObject.optInt("transferStatus");
            serverSortOrderTime = jsonObject.optLong("orderTime");
            // Only the "guide" entry under "files" is read, and it fills the original-vocal beat
            // URL, md5 and size.
            JSONObject filesObj = jsonObject.optJSONObject("files");
            if (filesObj != null) {
                JSONObject originalBeatObj = filesObj.optJSONObject("guide");
                if (originalBeatObj != null) {
                    originalBeatUrl = originalBeatObj.optString("url");
                    originalBeatFileMd5 = originalBeatObj.optString("fileMd5");
                    originalBeatFileSize = originalBeatObj.optInt("size");
                }
            }

            half = jsonObject.optInt(HALF);
            deputy = jsonObject.optInt(DEPUTY);
            preludeTime = jsonObject.optInt(PRELUDE_TIME);
            isDuet = jsonObject.optInt(IS_DUET);


            // A missing key yields 0, which the collection-time getter passes straight through.
            collectTime = jsonObject.optLong("collectTime", 0);
        }
    }

    /**
     * Each read takes the next slot written by writeToParcel, so the order here must match
     * writeToParcel exactly. One missing or swapped read shifts every field after it.
     * downloadingAudioType and recommend are not transferred.
     */
    protected AccompanyInfo(Parcel in) {
        isChecked = in.readByte() != 0;
        isPlaying = in.readByte() != 0;
        id = in.readInt();
        userId = in.readString();
        status = in.readInt();
        name = in.readString();
        singerName = in.readString();
        singerAvatar = in.readString();
        tuning = in.readString();
        // isLocalImport is declared far below but is parcelled here, between tuning and
        // highBeatUrl. It must stay at this position on both sides.
        isLocalImport = in.readInt();
        highBeatUrl = in.readString();
        highZipMd5 = in.readString();
        highFileMd5 = in.readString();
        highBeatFileSize = in.readInt();
        localAudioHigh = in.readString();

        normalBeatUrl = in.readString();
        normalZipMd5 = in.readString();
        normalFileMd5 = in.readString();
        normalBeatFileSize = in.readInt();
        localAudioNormal = in.readString();

        oldZipMd5 = in.readString();//zip包MD5值

        partyRelationImportBeatId = in.readInt();
        hostRelationImportBeatId = in.readInt();

        showToast = in.readInt();
        total = in.readLong();
        favorableRate = in.readString();
        transferStatus = in.readInt();

        half = in.readInt();
        deputy = in.readInt();
        preludeTime = in.readInt();
        isDuet = in.readInt();


        beat_id = in.readInt();
        createTime = in.readLong();
        beatType = in.readInt();
        locAudio = in.readString();
        locKsc = in.readString();
        singer_id = in.readInt();
        singerIdOne = in.readInt();
        singerNameOne = in.readString();
        beatFileSize = in.readInt();
        beatUrl = in.readString();
        kscUrl = in.readString();
        fileMd5 = in.readString();
        musicSequence = in.readInt();
        pitch = in.readInt();
        originalBeatUrl = in.readString();
        originalBeatFileMd5 = in.readString();
        originalBeatFileSize = in.readInt();
        locOriginalAudio = in.readString();
        operateTime = in.readLong();
        singingTimes = in.readInt();
        serverCreateTime = in.readLong();
        categoryId = in.readString();

        feedTypes = in.readString();
        isRelatedBeat = in.readInt();

        midiUrl = in.readString();
        midiFileMd5 = in.readString();
        locMidi = in.readString();
        isMidi = in.readInt();

        downloadSource = in.readInt();

        isVip = in.readInt();
        downloadStartTime = in.readLong();
        downloadDuringTime = in.readLong();
        sourceType = in.readString();
        isAccompanyFileDamaged = in.readByte() != 0;
        batchNo = in.readString();
        // Uses the entity class's loader to rebuild the nested Parcelable. A null written by
        // writeParcelable is read back as null.
        uploadUserEntity = in.readParcelable(AccompanyUploadUserEntity.class.getClassLoader());
        serverSortOrderTime = in.readLong();

        uploadStatus = in.readInt();
        uploadProgress = in.readInt();
        collectTime = in.readLong();
        beatImportSource = in.readString();
        // The leading byte records whether the nullable Long was present: 0 restores null, and any
        // other value means a long follows.
        if (in.readByte() == 0) {
            cacheAllBeatSize = null;
        } else {
            cacheAllBeatSize = in.readLong();
        }
    }

    /**
     * Booleans are written as single bytes (1 or 0) because the constructor reads them with
     * readByte() != 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeInt(this.id);
        dest.writeString(this.userId);
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeString(this.singerName);
        dest.writeString(this.singerAvatar);
        dest.writeString(this.tuning);
        dest.writeInt(this.isLocalImport);
        dest.writeString(this.highBeatUrl);
        dest.writeString(this.highZipMd5);
        dest.writeString(this.highFileMd5);
        dest.writeInt(this.highBeatFileSize);
        dest.writeString(this.localAudioHigh);

        dest.writeString(this.normalBeatUrl);
        dest.writeString(this.normalZipMd5);
        dest.writeString(this.normalFileMd5);
        dest.writeInt(this.normalBeatFileSize);
        dest.writeString(this.localAudioNormal);

        dest.writeString(this.oldZipMd5);

        dest.writeInt(this.partyRelationImportBeatId);
        dest.writeInt(this.hostRelationImportBeatId);
        dest.writeInt(this.showToast);
        dest.writeLong(this.total);
        dest.writeString(this.favorableRate);
        dest.writeInt(this.transferStatus);


        dest.writeInt(this.half);
        dest.writeInt(this.deputy);
        dest.writeInt(this.preludeTime);
        dest.writeInt(this.isDuet);


        dest.writeInt(this.beat_id);
        dest.writeLong(this.createTime);
        dest.writeInt(this.beatType);
        dest.writeString(this.locAudio);
        dest.writeString(this.locKsc);
        dest.writeInt(this.singer_id);
        dest.writeInt(this.singerIdOne);
        dest.writeString(this.singerNameOne);
        dest.writeInt(this.beatFileSize);
        dest.writeString(this.beatUrl);
        dest.writeString(this.kscUrl);
        dest.writeString(this.fileMd5);
        dest.writeInt(this.musicSequence);
        dest.writeInt(this.pitch);
        dest.writeString(this.originalBeatUrl);
        dest.writeString(this.originalBeatFileMd5);
        dest.writeInt(this.originalBeatFileSize);
        dest.writeString(this.locOriginalAudio);
        dest.writeLong(this.operateTime);
        dest.writeInt(this.singingTimes);
        dest.writeLong(this.serverCreateTime);
        dest.writeString(this.categoryId);


        dest.writeString(this.feedTypes);
        dest.writeInt(this.isRelatedBeat);


        dest.writeString(this.midiUrl);
        dest.writeString(this.midiFileMd5);
        dest.writeString(this.locMidi);
        dest.writeInt(this.isMidi);

        dest.writeInt(this.downloadSource);
        dest.writeInt(this.isVip);
        dest.writeLong(this.downloadStartTime);
        dest.writeLong(this.downloadDuringTime);
        dest.writeString(this.sourceType);
        dest.writeByte((byte) (isAccompanyFileDamaged ? 1 : 0));
        dest.writeString(batchNo);
        dest.writeParcelable(uploadUserEntity, flags);
        dest.writeLong(serverSortOrderTime);
        dest.writeInt(uploadStatus);
        dest.writeInt(uploadProgress);
        dest.writeLong(collectTime);
        dest.writeString(beatImportSource);
        // A presence byte precedes the value, so a computed disk-size cache survives parcelling
        // and an uncomputed one stays null.
        if (cacheAllBeatSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(cacheAllBeatSize);
        }
    }

    @Override
    public int describeContents() {
        // The Parcel contains no file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to recreate instances and arrays from a Parcel.
     */
    public static final Creator<AccompanyInfo> CREATOR = new Creator<AccompanyInfo>() {
        @Override
        public AccompanyInfo createFromParcel(Parcel in) {
            return new AccompanyInfo(in);
        }

        @Override
        public AccompanyInfo[] newArray(int size) {
            return new AccompanyInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    /**
     * 伴奏持有者UserId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * beat_id selects behaviour across the class. A positive value enables per-type audio lookups,
     * 0 forces getStatus to 4, and a negative value marks an import in isUnknownImport.
     */
    public int getBeatId() {
        return beat_id;
    }

    public void setBeatId(int new_beat_id) {
        this.beat_id = new_beat_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Passes both beat_id and the raw name to AccompanyConfig, so the displayed name can depend on
     * the id as well as the stored text.
     */
    public String convertAccompanyName() {
        return AccompanyConfig.getConvertAccompanyOrSingerName(beat_id, name);
    }

    public int getSingerIdOne() {
        return singerIdOne;
    }

    public void setSingerIdOne(int singerIdOne) {
        this.singerIdOne = singerIdOne;
    }

    public String getSingerNameOne() {
        return singerNameOne;
    }

    public void setSingerNameOne(String singerNameOne) {
        this.singerNameOne = singerNameOne;
    }

    public int getStatus() {
        // Whenever beat_id is 0, this returns 4 regardless of the stored status, so setStatus has
        // no visible effect for such records.
        return beat_id != 0? status : 4;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocKsc() {
        // Maps null to "" so callers can use the path directly. getAllBeatFileSize reads the field
        // itself, not through this getter.
        return locKsc == null ? "" : locKsc;
    }

    public void setLocKsc(String locKsc) {
        this.locKsc = locKsc;
    }

    public int getBeatType() {
        return beatType;
    }

    public void setBeatType(int beatType) {
        this.beatType = beatType;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    /**
     * Resolves to the local path of whichever set getBelongAccompanyAudioType selects.
     */
    public String getLocAudio() {
        return getLocAudio(getBelongAccompanyAudioType());
    }

    /**
     * Writes only the field for the current type and does not check beat_id. For beat_id <= 0 the
     * reader consults only the normal and old paths, so a value stored here under High is not
     * returned to it.
     */
    public void setLocAudio(String locAudio) {
        switch (getBelongAccompanyAudioType()) {
            case Old:
                this.locAudio = locAudio;
                break;
            case High:
                this.localAudioHigh = locAudio;
                break;
            case Normal:
                this.localAudioNormal = locAudio;
                break;
            default:
                break;
        }
    }

    /**
     * For a positive beat_id this returns the path of the requested set. Otherwise it ignores the
     * type and tries the normal path, then the old one. For example, with beat_id 0,
     * localAudioNormal "" and locAudio "/a.mp3", the result is "/a.mp3". A null result becomes "".
     */
    public String getLocAudio(AccompanyUtils.AccompanyAudioType newType) {
        String newLocAudio = null;
        if (beat_id > 0) {
            switch (newType) {
                case Old:
                    newLocAudio = this.locAudio;
                    break;
                case High:
                    newLocAudio = this.localAudioHigh;
                    break;
                case Normal:
                    newLocAudio = this.localAudioNormal;
                    break;
                default:
                    break;
            }
        } else {
            newLocAudio = this.localAudioNormal;
            if (TextUtils.isEmpty(newLocAudio)) {
                newLocAudio = this.locAudio;
            }
        }
        return newLocAudio == null ? "" : newLocAudio;
    }

    /**
     * Unlike getLocAudio(type), this ignores beat_id and always maps the type straight to its
     * field, so it can return the high path for records whose id is not positive.
     */
    public String getLocAudioWithType(AccompanyUtils.AccompanyAudioType newType) {
        String newLocAudio = null;
        switch (newType) {
            case Old:
                newLocAudio = this.locAudio;
                break;
            case High:
                newLocAudio = this.localAudioHigh;
                break;
            case Normal:
                newLocAudio = this.localAudioNormal;
                break;
            default:
                break;
        }
        return newLocAudio == null ? "" : newLocAudio;
    }

    public String getZipMd5() {
        return getZipMd5(getBelongAccompanyAudioType());
    }

    /**
     * Package-private, so only code in this package can set a zip md5 through the current type;
     * setOldBeatInfo, setNormalBeatInfo and setHighBeatInfo are public.
     */
    void setZipMd5(String zipMd5) {
        switch (getBelongAccompanyAudioType()) {
            case Old:
                this.oldZipMd5 = zipMd5;
                break;
            case High:
                this.highZipMd5 = zipMd5;
                break;
            case Normal:
                this.normalZipMd5 = zipMd5;
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same selection as getLocAudio(type) but has no null-to-empty mapping, so a missing
     * md5 comes back as null.
     */
    public String getZipMd5(AccompanyUtils.AccompanyAudioType newType) {
        String newZipMd5 = null;
        if (beat_id > 0) {
            switch (newType) {
                case Old:
                    newZipMd5 = this.oldZipMd5;
                    break;
                case High:
                    newZipMd5 = this.highZipMd5;
                    break;
                case Normal:
                    newZipMd5 = this.normalZipMd5;
                    break;
                default:
                    break;
            }
        } else {
            newZipMd5 = this.normalZipMd5;
            if (TextUtils.isEmpty(newZipMd5)) {
                newZipMd5 = this.oldZipMd5;
            }
        }
        return newZipMd5;
    }

    public String getFileMd5() {
        return getFileMd5(getBelongAccompanyAudioType());
    }

    public void setFileMd5(String zipMd5) {
        switch (getBelongAccompanyAudioType()) {
            case Old:
                this.fileMd5 = zipMd5;
                break;
            case High:
                this.highFileMd5 = zipMd5;
                break;
            case Normal:
                this.normalFileMd5 = zipMd5;
                break;
            default:
                break;
        }
    }

    /**
     * The old set's file md5 lives in fileMd5 (column fileCode). For beat_id <= 0 an empty normal
     * md5 falls back to it, and the result may be null.
     */
    public String getFileMd5(AccompanyUtils.AccompanyAudioType newType) {
        String newFileMd5 = null;
        if (beat_id > 0) {
            switch (newType) {
                case Old:
                    newFileMd5 = this.fileMd5;
                    break;
                case High:
                    newFileMd5 = this.highFileMd5;
                    break;
                case Normal:
                    newFileMd5 = this.normalFileMd5;
                    break;
                default:
                    break;
            }
        } else {
            newFileMd5 = this.normalFileMd5;
            if (TextUtils.isEmpty(newFileMd5)) {
                newFileMd5 = this.fileMd5;
            }
        }
        return newFileMd5;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getSingerId() {
        return singer_id;
    }

    public void setSingerId(int singer_id) {
        this.singer_id = singer_id;
    }

    public String getSingerAvatar() {
        return singerAvatar;
    }

    public void setSingerAvatar(String singerAvatar) {
        this.singerAvatar = singerAvatar;
    }

    public int getBeatFileSize() {
        return getBeatFileSize(getBelongAccompanyAudioType());
    }

    public void setBeatFileSize(int beatFileSize) {
        switch (getBelongAccompanyAudioType()) {
            case Old:
                this.beatFileSize = beatFileSize;
                break;
            case High:
                this.highBeatFileSize = beatFileSize;
                break;
            case Normal:
                this.normalBeatFileSize = beatFileSize;
                break;
            default:
                break;
        }
    }

    /**
     * For beat_id <= 0 this returns normalBeatFileSize with no fallback to the old size, unlike
     * the path, URL and md5 getters.
     */
    public int getBeatFileSize(AccompanyUtils.AccompanyAudioType newType) {
        int newBeatFileSize = 0;
        if (beat_id > 0) {
            switch (newType) {
                case Old:
                    newBeatFileSize = beatFileSize;
                    break;
                case High:
                    newBeatFileSize = highBeatFileSize;
                    break;
                case Normal:
                    newBeatFileSize = normalBeatFileSize;
                    break;
                default:
                    break;
            }
        } else {
            newBeatFileSize = this.normalBeatFileSize;
        }
        return newBeatFileSize;
    }

    public String getBeatUrl() {
        return getBeatUrl(getBelongAccompanyAudioType());
    }

    void setBeatUrl(String beatUrl) {
        switch (getBelongAccompanyAudioType()) {
            case Old:
                this.beatUrl = beatUrl;
                break;
            case High:
                this.highBeatUrl = beatUrl;
                break;
            case Normal:
                this.normalBeatUrl = beatUrl;
                break;
            default:
                break;
        }
    }

    public String getBeatUrl(AccompanyUtils.AccompanyAudioType newType) {
        // Starts as "", but every matching case overwrites it with the field, so a null field is
        // returned as null. Only an unmatched enum value keeps the "".
        String newBeatUrl = "";
        if (beat_id > 0) {
            switch (newType) {
                case Old:
                    newBeatUrl = beatUrl;
                    break;
                case High:
                    newBeatUrl = highBeatUrl;
                    break;
                case Normal:
                    newBeatUrl = normalBeatUrl;
                    break;
                default:
                    break;
            }
        } else {
            newBeatUrl = normalBeatUrl;
            if (TextUtils.isEmpty(newBeatUrl)) {
                newBeatUrl = beatUrl;
            }
        }
        return newBeatUrl;
    }

    public String getKscUrl() {
        return kscUrl;
    }

    void setKscUrl(String kscUrl) {
        this.kscUrl = kscUrl;
    }

    public String getOriginalBeatUrl() {
        return originalBeatUrl;
    }

    public void setOriginalBeatUrl(String originalBeatUrl) {
        this.originalBeatUrl = originalBeatUrl;
    }

    public String getOriginalBeatFileMd5() {
        return originalBeatFileMd5;
    }

    public void setOriginalBeatFileMd5(String originalBeatFileMd5) {
        this.originalBeatFileMd5 = originalBeatFileMd5;
    }

    public int getOriginalBeatFileSize() {
        return originalBeatFileSize;
    }

    public void setOriginalBeatFileSize(int originalBeatFileSize) {
        this.originalBeatFileSize = originalBeatFileSize;
    }

    public String getLocOriginalAudio() {
        return locOriginalAudio;
    }

    public void setLocOriginalAudio(String locOriginalAudio) {
        this.locOriginalAudio = locOriginalAudio;
    }

    public String getTuning() {
        return tuning;
    }

    public void setTuning(String tuning) {
        this.tuning = tuning;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * 是否是本地导入的歌曲
     */
    @DatabaseField(columnName = IS_LOCAL_IMPORT)
    protected int isLocalImport = 0;

    /**
     * Stored as an int column, where 1 means true and any other value false.
     */
    public boolean isLocalImport() {
        return isLocalImport == 1;
    }



    public void setLocalImport(boolean isLocalImport) {
        this.isLocalImport =  (isLocalImport ? 1 : 0);
    }

    /**
     * For example, beat_id -5 with party id 0 gives true, while the same beat_id with party id 12
     * gives false.
     */
    public boolean isUnknownImport() {
        return this.beat_id < 0 && partyRelationImportBeatId <= 0;
    }

    public boolean isAccapella() {
        // True only for beat_id 0, the same condition under which getStatus reports 4.
        return this.beat_id == 0;
    }

    public boolean isPartyImport() {
        // Needs both the local-import flag and a positive party relation id. beat_id is not
        // checked here, unlike in isUnknownImport.
        return isLocalImport() && partyRelationImportBeatId > 0;
    }


    public int getMusicSequence() {
        return musicSequence;
    }

    public void setMusicSequence(int musicSequence) {
        this.musicSequence = musicSequence;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public long getDownloadDuringTime() {
        return downloadDuringTime;
    }

    public void setDownloadDuringTime(long downloadDuringTime) {
        this.downloadDuringTime = downloadDuringTime;
    }

    /**
     * Returns the sourceType tag that the two recommendation checks below compare against.
     */
    public String getSource() {
        return sourceType;
    }

    public void setSource(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 是否伴奏文件被破坏或脏数据删除了
     */
    public boolean isAccompanyFileDamaged() {
        return isAccompanyFileDamaged;
    }

    /**
     * 设置伴奏文件破坏或脏数据删除了
     */
    void setAccompanyFileDamaged(boolean accompanyFileDamaged) {
        isAccompanyFileDamaged = accompanyFileDamaged;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

    public int getSingingTimes() {
        return singingTimes;
    }

    public void setSingingTimes(int singingTimes) {
        this.singingTimes = singingTimes;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public long getServerCreateTime() {
        return serverCreateTime;
    }

    public void setServerCreateTime(long serverCreateTime) {
        this.serverCreateTime = serverCreateTime;
    }


    public String getFeedTypes() {
        return feedTypes;
    }

    public void setFeedTypes(String feedTypes) {
        this.feedTypes = feedTypes;
    }


    public boolean isRelatedBeat() {
        return isRelatedBeat == 1;
    }

    public void setRelatedBeat(boolean isRelatedBeat) {
        this.isRelatedBeat = isRelatedBeat ? 1 : 0;
    }


    public String getMidiUrl() {
        return midiUrl;
    }

    public void setMidiUrl(String midiUrl) {
        this.midiUrl = midiUrl;
    }


    public String getMidiFileMd5() {
        return midiFileMd5;
    }

    public void setMidiFileMd5(String midiFileMd5) {
        this.midiFileMd5 = midiFileMd5;
    }

    public String getLocMidi() {
        return locMidi;
    }

    public void setLocMidi(String locMidi) {
        this.locMidi = locMidi;
    }

    public boolean hasMidi() {
        // Only the exact value 1 counts. getMidi exposes the raw int for storage or transfer.
        return  isMidi == 1;
    }

    public int getMidi() {
        return isMidi;
    }

    public void setMidi(int isMidi) {
        this.isMidi = isMidi;
    }

    public int getDownloadSource() {
        return downloadSource;
    }

    public void setDownloadSource(int downloadSource) {
        this.downloadSource = downloadSource;
    }

    public void resetDownloadSource() {
        // 0 is also the field's default, so after this call the record cannot be told apart from
        // one whose download source was never set.
        setDownloadSource(0);
    }

    public int getVip() {
        return isVip;
    }

    public void setVip(int VIP) {
        isVip = VIP;
    }

    public AccompanyUploadUserEntity getUploadUserEntity() {
        return uploadUserEntity;
    }

    public void setUploadUserEntity(AccompanyUploadUserEntity uploadUserEntity) {
        this.uploadUserEntity = uploadUserEntity;
    }

    public AccompanyUtils.AccompanyAudioType getDownloadingAudioType() {
        return downloadingAudioType;
    }

    public void setDownloadingAudioType(AccompanyUtils.AccompanyAudioType downloadingAudioType) {
        this.downloadingAudioType = downloadingAudioType;
    }

    /**
     * Writes all four high-set values directly, whatever the current audio type. The local high
     * path is left unchanged.
     */
    public void setHighBeatInfo(String highBeatUrl, String highZipMd5, String highFileMd5, int highFileSize) {
        this.highBeatUrl = highBeatUrl;
        this.highZipMd5 = highZipMd5;
        this.highFileMd5 = highFileMd5;
        this.highBeatFileSize = highFileSize;
    }

    public void setNormalBeatInfo(String normalBeatUrl, String normalZipMd5, String normalFileMd5, int normalFileSize) {
        this.normalBeatUrl = normalBeatUrl;
        this.normalZipMd5 = normalZipMd5;
        this.normalFileMd5 = normalFileMd5;
        this.normalBeatFileSize = normalFileSize;
    }

    /**
     * The zip md5 goes to oldZipMd5 (column bit256ZipMd5) and the file md5 to fileMd5 (column
     * fileCode).
     */
    public void setOldBeatInfo(String beatUrl, String zipMd5, String fileMd5, int beatFileSize) {
        this.beatUrl = beatUrl;
        this.oldZipMd5 = zipMd5;
        this.fileMd5 = fileMd5;
        this.beatFileSize = beatFileSize;
    }

    public long getCollectTime() {
        return collectTime;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AccompanyInfo) {
            AccompanyInfo info = (AccompanyInfo) o;
            if (info.beat_id == beat_id && info.beatType == beatType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AccompanyInfo clone() {
        AccompanyInfo accompanyInfo = null;
        try {
            accompanyInfo = (AccompanyInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.e(e);
        }
        return accompanyInfo == null ? this : accompanyInfo;
    }

    /**
     * Joins the converted name and the converted singer text with "-" only when both are
     * non-empty. For example, a name of "Song" and singers "X/Y" give "Song-X/Y", and an empty
     * name gives just "X/Y".
     */
    public String buildSongAndSingerName() {
        StringBuilder stringBuilder = new StringBuilder();
        String accompanyName = convertAccompanyName();
        boolean hasAccompanyName = !TextUtils.isEmpty(accompanyName);
        if (hasAccompanyName) {
            stringBuilder.append(accompanyName);
        }
        String singerName = convertSingerName();
        if (!TextUtils.isEmpty(singerName)) {
            if (hasAccompanyName) {
                stringBuilder.append("-");
            }
            stringBuilder.append(singerName);
        }
        return stringBuilder.toString();
    }

    public String convertSingerName() {
        // Joins up to two singer names with "/" and then passes them, with beat_id, through the
        // same converter used for the song name.
        String singerName = buildSingerName("/");
        return AccompanyConfig.getConvertAccompanyOrSingerName(beat_id, singerName);
    }

    public String getSingerNameOfData() {
        // Joins the names with "," and applies no conversion, unlike convertSingerName.
        return buildSingerName(",");
    }

    /**
     * The separator goes in only when both names are present. For example, a null singerName with
     * singerNameOne "Y" gives "Y", and both empty give "".
     */
    private String buildSingerName(String limit) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(singerName)) {
            stringBuilder.append(singerName);
        }
        if (!TextUtils.isEmpty(singerNameOne)) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(limit);
            }
            stringBuilder.append(singerNameOne);
        }
        return stringBuilder.toString();
    }


    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public boolean isDgRecommend() {
        // Matches only "thirdRecommend". isFromRecommendTab also accepts that value, so whenever
        // this is true, isFromRecommendTab is true as well.
        return TextUtils.equals(sourceType, "thirdRecommend");
    }

    public boolean isFromRecommendTab() {
        return TextUtils.equals(sourceType, "defaultRecommend")
                || TextUtils.equals(sourceType, "algorithmRecommend")
                || TextUtils.equals(sourceType, "thirdRecommend");
    }

    public boolean isShowToast() {
        return showToast == 1;
    }

    public int getShowToast() {
        return showToast;
    }

    public void setShowToast(int showToast) {
        this.showToast = showToast;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getFavorableRate() {
        return favorableRate;
    }

    public void setFavorableRate(String favorableRate) {
        this.favorableRate = favorableRate;
    }


    public int getTransferStatus() {
        return transferStatus;
    }

    public int getPartyRelationImportBeatId() {
        return partyRelationImportBeatId;
    }

    public void setPartyRelationImportBeatId(int partyRelationImportBeatId) {
        this.partyRelationImportBeatId = partyRelationImportBeatId;
    }

    public int getHostRelationImportBeatId() {
        return hostRelationImportBeatId;
    }

    public void setHostRelationImportBeatId(int hostRelationImportBeatId) {
        this.hostRelationImportBeatId = hostRelationImportBeatId;
    }

    public long getServerSortOrderTime() {
        return serverSortOrderTime;
    }

    public int getHalf() {
        return half;
    }

    public void setHalf(int half) {
        this.half = half;
    }

    public int getDeputy() {
        return deputy;
    }

    public void setDeputy(int deputy) {
        this.deputy = deputy;
    }

    public int getPreludeTime() {
        return preludeTime;
    }

    public void setPreludeTime(int preludeTime) {
        this.preludeTime = preludeTime;
    }

    public boolean isDuet() {
        return isDuet == 1;
    }

    public int getDuet() {
        return isDuet;
    }

    public void setDuet(int duet) {
        isDuet = duet;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public String getBeatImportSource() {
        // This getter also writes: an empty or null value is replaced by "10" in the field itself,
        // so a later database save stores "10".
        if(TextUtils.isEmpty(beatImportSource)) {
            beatImportSource = "10";
        }
        return beatImportSource;
    }

    public void setBeatImportSource(String beatImportSource) {
        this.beatImportSource = beatImportSource;
    }

    public AccompanyUtils.AccompanyAudioType getBelongAccompanyAudioType() {
        // Every untyped audio getter and setter goes through this method. The AccompanyUtils
        // default is used only when the field is null; since the field starts at Normal, that
        // happens only after a null is set or copied in.
        return downloadingAudioType == null ? AccompanyUtils.getAccompanyAudioType(): downloadingAudioType;
    }

    /**
     * True only when the URL, file md5 and zip md5 of the selected set are all non-empty. File
     * size and beat_id are not checked, and an unmatched type gives false.
     */
    public boolean checkServerAudioFile() {
        boolean can = false;
        switch (getBelongAccompanyAudioType()) {
            case Old:
                can = !TextUtils.isEmpty(beatUrl) && !TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(oldZipMd5);
                break;
            case High:
                can = !TextUtils.isEmpty(highBeatUrl) && !TextUtils.isEmpty(highFileMd5) && !TextUtils.isEmpty(highZipMd5);
                break;
            case Normal:
                can = !TextUtils.isEmpty(normalBeatUrl) && !TextUtils.isEmpty(normalFileMd5) && !TextUtils.isEmpty(normalZipMd5);
                break;
            default:
                break;
        }
        return can;
    }

    /**
     * Compares the old, then normal, then high URL against the stored ones and stops at the first
     * difference. An empty argument is skipped. For example, ("", "n2", "") against a stored
     * normal URL "n1" returns true, and all-empty arguments return false.
     */
    public boolean isBeatUrlChanged(String beatUrl, String normalBeatUrl, String highBeatUrl) {
        boolean isChanged = false;
        if (!TextUtils.isEmpty(beatUrl)) {
            isChanged = !TextUtils.equals(beatUrl, this.beatUrl);
        }

        if (!isChanged && !TextUtils.isEmpty(normalBeatUrl)) {
            isChanged = !TextUtils.equals(normalBeatUrl, this.normalBeatUrl);
        }

        if (!isChanged && !TextUtils.isEmpty(highBeatUrl)) {
            isChanged = !TextUtils.equals(highBeatUrl, this.highBeatUrl);
        }

        return isChanged;
    }

    /**
     * Synchronized so concurrent callers do not compute and write the cache at the same time. The
     * first call adds the sizes of six local files: the old, normal, high and original audio, the
     * MIDI file and the KSC file. Later calls return that cached total even after files change,
     * until restoreAllCacheSize resets it.
     */
    public synchronized long getAllBeatFileSize() {
        long size = 0;
        if(cacheAllBeatSize != null) {
            size = cacheAllBeatSize;
        } else {
            size += SDCardUtils.getFileSize(locAudio);
            size += SDCardUtils.getFileSize(localAudioNormal);
            size += SDCardUtils.getFileSize(localAudioHigh);
            size += SDCardUtils.getFileSize(locOriginalAudio);
            size += SDCardUtils.getFileSize(locMidi);
            size += SDCardUtils.getFileSize(locKsc);
            cacheAllBeatSize = size;
        }
        return size;
    }


    /**
     * Copies download state, the KSC and original-vocal URLs and paths, all MIDI fields, every
     * field of the three audio sets and downloadingAudioType from the given stored record into
     * this one. Names, singers, counts and the original-vocal md5 and size stay as they are. The
     * status copied is the derived getStatus value, so a source with beat_id 0 puts 4 here.
     */
    public void copyAccompanyFromCache(AccompanyInfo accompanyIndb) {
        setStatus(accompanyIndb.getStatus());
        setLocKsc(accompanyIndb.getLocKsc());
        setLocOriginalAudio(accompanyIndb.getLocOriginalAudio());
        setLocMidi(accompanyIndb.getLocMidi());
        setKscUrl(accompanyIndb.getKscUrl());
        setOriginalBeatUrl(accompanyIndb.getOriginalBeatUrl());//伴奏人声的URL
        setMidiUrl(accompanyIndb.getMidiUrl());//伴奏MIDI的URL

        /**
         * MIDI
         */
        this.midiUrl = accompanyIndb.midiUrl;
        this.midiFileMd5 = accompanyIndb.midiFileMd5;
        this.isMidi = accompanyIndb.isMidi;
        this.locMidi = accompanyIndb.locMidi;

        /**
         * 高音质
         */
        this.highBeatUrl = accompanyIndb.highBeatUrl;
        this.highZipMd5 = accompanyIndb.highZipMd5;
        this.highFileMd5 = accompanyIndb.highFileMd5;
        this.highBeatFileSize = accompanyIndb.highBeatFileSize;
        this.localAudioHigh = accompanyIndb.localAudioHigh;


        /**
         * 老版本
         */
        this.oldZipMd5 = accompanyIndb.oldZipMd5;
        this.locAudio = accompanyIndb.locAudio;
        this.beatUrl = accompanyIndb.beatUrl;
        this.beatFileSize = accompanyIndb.beatFileSize;
        this.fileMd5 = accompanyIndb.fileMd5;

        /**
         * 普通音质
         */
        this.normalBeatUrl = accompanyIndb.normalBeatUrl;
        this.normalZipMd5 = accompanyIndb.normalZipMd5;
        this.normalFileMd5 = accompanyIndb.normalFileMd5;
        this.normalBeatFileSize = accompanyIndb.normalBeatFileSize;
        this.localAudioNormal = accompanyIndb.localAudioNormal;

        // Copying the type also changes which set this object's untyped accessors use from now on.
        this.downloadingAudioType = accompanyIndb.downloadingAudioType;
    }

    public void restoreAllCacheSize() {
        // After this the next getAllBeatFileSize call reads the files again. Call it whenever a
        // local file is added or removed.
        cacheAllBeatSize = null;
    }

    public boolean isVip() {
        return false;
    }
}
