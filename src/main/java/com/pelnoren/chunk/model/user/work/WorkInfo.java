/*
 * Holds one locally stored work as a row of the LocalWorkInfo table, which ORMLite maps through
 * the @DatabaseField annotations, and as an Android Parcelable so it can be handed between
 * components. Stored fields, the ksc path and UI-only state (selection flag, display strings,
 * draft score, level, MV flag) live side by side. Only the annotated fields reach the database,
 * the parcel carries those plus kscPath, and clone copies everything except the selection flag.
 * Several yes/no values are kept as 0/1 ints behind boolean accessors. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.pelnoren.chunk.model.user.work;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditScoreConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name comes from TABLE_NAME below, so the COLUMN_ constants and this mapping refer to
 * the same table.
 */
@DatabaseTable(tableName = WorkInfo.TABLE_NAME)
public class WorkInfo implements Parcelable {
    /**
     * UI selection flag only: it is not stored, not parceled and not copied by clone, so any
     * rebuilt or cloned instance starts as false.
     */
    private boolean isChecked;

    /**
     * Display values for showing the work; they are neither stored nor parceled, but clone carries
     * both over.
     */
    public String showModel;
    public SpannableString showName;

    /**
     * Key generated by ORMLite on insert; a newly built object holds 0 until ORMLite fills in the
     * generated id.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "id")
    private int id;
    //用户id
    @DatabaseField(columnName = "userId", index = true, defaultValue = WorkInfoConstant.defaultDatabaseField)
    private String userId;
    // 伴奏的Id，测评的Id
    @DatabaseField(columnName = "accompanyId", defaultValue = "")
    private String accompanyId;
    // 伴奏类型
    @DatabaseField(columnName = "accompanyType", defaultValue = "")
    private String accompanyType;
    // 创建时间
    @DatabaseField(columnName = "createTime", index = true, defaultValue = WorkInfoConstant.defaultDatabaseField)
    private long createTime;
    // 作品id
    @DatabaseField(columnName = "taskId", index = true)
    private String taskId;
    //歌曲名称
    @DatabaseField(columnName = "songName", defaultValue = "")
    private String songName;
    // 作品在本地的存储路径
    @DatabaseField(columnName = "filePath")
    private String filePath;
    //作品的md5
    @DatabaseField(columnName = "fileMd5", defaultValue = "")
    private String fileMd5;
    // 作品时长
    @DatabaseField(columnName = "duration", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private long duration;
    // 文件大小
    @DatabaseField(columnName = "fileSize", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private long fileSize;
    //人声音量
    @DatabaseField(columnName = "humanVolume", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private float humanVolume;
    // 伴奏音量
    @DatabaseField(columnName = "accompanyVolume", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private float accompanyVolume;
    // 音效id
    @DatabaseField(columnName = "effectId", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int effectId;
    // 耳返
    @DatabaseField(columnName = "headset", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int headset;
    // 声卡Id
    @DatabaseField(columnName = "microphoneId", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private long microphoneId;
    // 是否升降调
    @DatabaseField(columnName = "raise", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int raise;
    // 是否本地导入音频 0为非本地,1为本地
    @DatabaseField(columnName = "isLocalImport", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int isLocalImport = 0;


    //是否为原创 0否，1是，默认0
    @DatabaseField(columnName = "isOriginal", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int isOriginal = 0;
    //原声音量
    @DatabaseField(columnName = "originalVolume", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private float originalVolume;

    /**
     * Holds one of the WorkInfoConstant.WORK_TYPE codes; an object built in Java starts as
     * WORK_TYPE_ROOM.
     */
    @DatabaseField(columnName = "workType", defaultValue = "1")
    private int workType = WorkInfoConstant.WORK_TYPE.WORK_TYPE_ROOM;

    //K歌开始切除秒数
    @DatabaseField(columnName = "singStartTime", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int singStartTime = 0;
    //K歌伴奏等级
    @DatabaseField(columnName = "singAccompanyType", defaultValue = "")
    private String singAccompanyType = "";
    //K歌作品封面
    @DatabaseField(columnName = "cover", defaultValue = "")
    private String cover = "";

    //0则为非上传中的作品，1则为上传中的作品
    @DatabaseField(columnName = "workStatus", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int workStatus = 0;
    //更新时间
    @DatabaseField(columnName = "updateTime", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private long updateTime;
    @DatabaseField(columnName = "workSize", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private long workSize = 0L;

    //拓展信息
    @DatabaseField(columnName = "extra", defaultValue = "")
    private String extra;
    @DatabaseField(columnName = "titles")
    private String titles;
    //  是否是合唱文件
    @DatabaseField(columnName = "isChorus", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int isChorus = 0;

    //创建该作品时 应用的版本号
    @DatabaseField(columnName = "appVersionCode", defaultValue = "0")
    private String appVersionCode = "3.6.0";


    @DatabaseField(columnName = "voiceId", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int voiceId;


    // 去向
    @WorkInfoConstant.WORK_DESTINATION_TYPE
    @DatabaseField(columnName = "workTypeExt", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int workTypeExt = WorkInfoConstant.WORK_DESTINATION_TYPE_NORMAL;


    @DatabaseField(columnName = "relationImportBeatId", defaultValue = WorkInfoConstant.defaultDatabaseField)
    private int relationImportBeatId;


    // 是否是对唱
    @DatabaseField(columnName = "isDuet", defaultValue = "0")
    private int isDuet = 0;

    //房间伴奏ksc本地路径
    public static final String RoomLocalKscPath = "ksc";
    /**
     * Not a database column, so it is empty after a load from the table, but it is parceled and
     * cloned.
     */
    private String kscPath = "";

    /**
     * -1 means no draft score has been set; this field, level and isMV live only in memory and are
     * not stored or parceled, though clone copies them.
     */
    public int draftScore = -1;
    /**
     * Clone gives the copy its own Level instance instead of sharing this one.
     */
    public MoodEditScoreConfig.Level level = null;

    public boolean isMV = false;

    //作品来源的原始作品id
    @DatabaseField(columnName = "branchRootId", defaultValue = "")
    private String branchRootId;

    @Override
    public int describeContents() {
        // 0 because the parcel written below holds no file descriptors or other special objects.
        return 0;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccompanyId() {
        return accompanyId;
    }

    public void setAccompanyId(String accompanyId) {
        this.accompanyId = accompanyId;
    }

    public String getAccompanyType() {
        return accompanyType;
    }

    public void setAccompanyType(String accompanyType) {
        this.accompanyType = accompanyType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public float getHumanVolume() {
        return humanVolume;
    }

    public void setHumanVolume(float humanVolume) {
        this.humanVolume = humanVolume;
    }

    public float getAccompanyVolume() {
        return accompanyVolume;
    }

    public void setAccompanyVolume(float accompanyVolume) {
        this.accompanyVolume = accompanyVolume;
    }

    public int getEffectId() {
        return effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public int getHeadset() {
        return headset;
    }

    public void setHeadset(int headset) {
        this.headset = headset;
    }

    public void setMicrophoneId(long microphoneId) {
        this.microphoneId = microphoneId;
    }

    public int getRaise() {
        return raise;
    }

    public void setRaise(int raise) {
        this.raise = raise;
    }

    /**
     * Only the exact value 1 counts as true; any other stored int, for example 2, reads as false.
     * isOriginal, isChorus and isDuet follow the same rule.
     */
    public boolean isLocalImport() {
        return isLocalImport == 1;
    }

    /**
     * Writes only 0 or 1, so values set through this setter always read back as the same boolean.
     */
    public void setLocalImport(boolean isLocalImport) {
        this.isLocalImport = isLocalImport ? 1 : 0;
    }

    public boolean isOriginal() {
        return isOriginal == 1;
    }

    public void setOriginal(boolean original) {
        isOriginal = original ? 1 : 0;
    }

    public float getOriginalVolume() {
        return originalVolume;
    }

    public void setOriginalVolume(float originalVolume) {
        this.originalVolume = originalVolume;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The annotation only marks the WORK_TYPE codes; nothing checks the returned value.
     */
    @WorkInfoConstant.WORK_TYPE
    public int getWorkType() {
        return workType;
    }

    public void setWorkType(@WorkInfoConstant.WORK_TYPE int workType) {
        this.workType = workType;
    }

    public int getSingStartTime() {
        return singStartTime;
    }

    public void setSingStartTime(int singStartTime) {
        this.singStartTime = singStartTime;
    }

    public String getSingAccompanyType() {
        return singAccompanyType;
    }

    public void setSingAccompanyType(String singAccompanyType) {
        this.singAccompanyType = singAccompanyType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getKscPath() {
        return kscPath;
    }

    public void setKscPath(String kscPath) {
        this.kscPath = kscPath;
    }

    @WorkInfoConstant.WORK_STATUS
    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(@WorkInfoConstant.WORK_STATUS int workStatus) {
        this.workStatus = workStatus;
    }

    public long getUpdateTime() {
        // Falls back to createTime when no positive update time is set: updateTime 0 with
        // createTime 5000 returns 5000, while updateTime 7000 returns 7000.
        return updateTime <= 0 ? createTime : updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getTitles() {
        return titles;
    }

    public void setTitles(String titles) {
        this.titles = titles;
    }

    public long getWorkSize() {
        return workSize;
    }

    public void setWorkSize(long workSize) {
        this.workSize = workSize;
    }


    public boolean isChorus() {
        return isChorus == 1;
    }

    public void setIsChorus(boolean chorus) {
        isChorus = chorus ? 1 : 0;
    }

    /**
     * There is no setter, so the value comes from the field initializer on new objects, or from
     * the database row, the parcel or clone.
     */
    public String getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * ORMLite needs this no-arg constructor to build objects from rows, and clone uses it too.
     */
    public WorkInfo() {

    }

    public int getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(int voiceId) {
        this.voiceId = voiceId;
    }

    @WorkInfoConstant.WORK_DESTINATION_TYPE
    public int getWorkTypeExt() {
        // New objects start at WORK_DESTINATION_TYPE_NORMAL (3).
        return workTypeExt;
    }

    public void setWorkTypeExt(@WorkInfoConstant.WORK_DESTINATION_TYPE int workTypeExt) {
        this.workTypeExt = workTypeExt;
    }

    public int getRelationImportBeatId() {
        return relationImportBeatId;
    }

    public void setRelationImportBeatId(int relationImportBeatId) {
        this.relationImportBeatId = relationImportBeatId;
    }


    public boolean isDuet() {
        return isDuet == 1;
    }

    public void setIsDuet(boolean duet) {
        isDuet = duet ? 1 : 0;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; the parcel has no field names,
     * so a shifted read gives every later field the wrong value. Swapping the isLocalImport and
     * raise reads, both ints, would silently exchange their values.
     */
    protected WorkInfo(Parcel in) {
        id = in.readInt();
        userId = in.readString();
        accompanyId = in.readString();
        accompanyType = in.readString();
        createTime = in.readLong();
        taskId = in.readString();
        songName = in.readString();
        filePath = in.readString();
        fileMd5 = in.readString();
        duration = in.readLong();
        fileSize = in.readLong();
        humanVolume = in.readFloat();
        accompanyVolume = in.readFloat();
        effectId = in.readInt();
        headset = in.readInt();
        microphoneId = in.readLong();
        isLocalImport = in.readInt();
        raise = in.readInt();
        isOriginal = in.readInt();
        originalVolume = in.readFloat();

        workType = in.readInt();
        singStartTime = in.readInt();
        singAccompanyType = in.readString();
        cover = in.readString();
        kscPath = in.readString();
        workStatus = in.readInt();
        updateTime = in.readLong();
        workSize = in.readLong();
        extra = in.readString();
        titles = in.readString();
        isChorus = in.readInt();
        appVersionCode = in.readString();
        voiceId = in.readInt();
        workTypeExt = in.readInt();
        relationImportBeatId = in.readInt();
        isDuet = in.readInt();

        // Kept last on both sides; a new field must be added at the same position here and in
        // writeToParcel.
        branchRootId = in.readString();
    }

    /**
     * 是否是个正常作品
     */
    public final boolean isValid() {
        // TextUtils.isEmpty is true for null or "", so a missing or empty task id, file path or
        // song name makes the work invalid.
        return !TextUtils.isEmpty(taskId)
                && !TextUtils.isEmpty(filePath)
                && !TextUtils.isEmpty(songName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the stored fields plus kscPath; isChecked, showModel, showName, draftScore, level
        // and isMV are left out and come back as their initial values after unparceling.
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(accompanyId);
        dest.writeString(accompanyType);
        dest.writeLong(createTime);
        dest.writeString(taskId);
        dest.writeString(songName);
        dest.writeString(filePath);
        dest.writeString(fileMd5);
        dest.writeLong(duration);
        dest.writeLong(fileSize);
        dest.writeFloat(humanVolume);
        dest.writeFloat(accompanyVolume);
        dest.writeInt(effectId);
        dest.writeInt(headset);
        dest.writeLong(microphoneId);
        dest.writeInt(isLocalImport);
        dest.writeInt(raise);
        dest.writeInt(isOriginal);
        dest.writeFloat(originalVolume);

        dest.writeInt(workType);
        dest.writeInt(singStartTime);
        dest.writeString(singAccompanyType);
        dest.writeString(cover);
        dest.writeString(kscPath);
        dest.writeInt(workStatus);
        dest.writeLong(updateTime);
        dest.writeLong(workSize);
        dest.writeString(extra);
        dest.writeString(titles);
        dest.writeInt(isChorus);
        dest.writeString(appVersionCode);
        dest.writeInt(voiceId);
        dest.writeInt(workTypeExt);
        dest.writeInt(relationImportBeatId);

        dest.writeInt(isDuet);

        dest.writeString(branchRootId);
    }

    @Override
    public WorkInfo clone() {
        // Builds the copy by hand through the no-arg constructor rather than super.clone; Strings
        // are shared since they are immutable, while level and showName get fresh objects.
        WorkInfo next = new WorkInfo();

        next.id = id;
        next.userId = userId;
        next.accompanyId = accompanyId;
        next.accompanyType = accompanyType;
        next.createTime = createTime;
        next.taskId = taskId;
        next.songName = songName;
        next.filePath = filePath;
        next.fileMd5 = fileMd5;
        next.duration = duration;
        next.fileSize = fileSize;
        next.humanVolume = humanVolume;
        next.accompanyVolume = accompanyVolume;
        next.effectId = effectId;
        next.headset = headset;
        next.microphoneId = microphoneId;
        next.raise = raise;
        next.isLocalImport = isLocalImport;

        next.isOriginal = isOriginal;
        next.originalVolume = originalVolume;

        next.workType = workType;
        next.singStartTime = singStartTime;
        next.singAccompanyType = singAccompanyType;
        next.cover = cover;
        next.workStatus = workStatus;
        next.updateTime = updateTime;
        next.workSize = workSize;
        next.extra = extra;
        next.titles = titles;

        next.isChorus = isChorus;

        next.appVersionCode = appVersionCode;

        next.voiceId = voiceId;

        next.workTypeExt = workTypeExt;

        next.relationImportBeatId = relationImportBeatId;

        next.isDuet = isDuet;

        next.branchRootId = branchRootId;

        next.kscPath = kscPath;

        next.draftScore = draftScore;

        // Rebuilds the Level from its five values so edits to the copy's level object do not reach
        // this one.
        if (level != null) {
            next.level = new MoodEditScoreConfig.Level(level.name, level.res, level.proportion, level.max, level.min);
        } else {
            next.level = null;
        }

        next.isMV = isMV;
        // A new SpannableString built from the original, so the two works do not share one span
        // object; null stays null.
        next.showName = showName == null ? null : new SpannableString(showName);
        next.showModel = showModel;
        return next;
    }

    /**
     * Android uses this field to rebuild a WorkInfo through the Parcel constructor and to make
     * typed arrays of it.
     */
    public static final Creator<WorkInfo> CREATOR = new Creator<WorkInfo>() {
        @Override
        public WorkInfo createFromParcel(Parcel in) {
            return new WorkInfo(in);
        }

        @Override
        public WorkInfo[] newArray(int size) {
            return new WorkInfo[size];
        }
    };

    public String getBranchRootId() {
        return branchRootId;
    }

    public void setBranchRootId(String branchRootId) {
        this.branchRootId = branchRootId;
    }


    /**
     * These names must stay equal to the columnName values in the annotations above, since code
     * that queries by these constants relies on the match.
     */
    public static final String TABLE_NAME = "LocalWorkInfo";
    public static final String COLUMN_IS_ORIGINAL = "isOriginal";


    // 原生音量
    public static final String COLUMN_ORIGINAL_VOLUME = "originalVolume";

    /**
     * Names the workType column.
     */
    public static final String COLUMN_TYPE = "workType";
    // 开始切除时间
    public static final String COLUMN_SING_START_TIME = "singStartTime";
    // 伴奏类型
    public static final String COLUMN_SING_ACCOMPANY_TYPE = "singAccompanyType";
    //  唱过 作品封面
    public static final String COLUMN_COVER = "cover";
    // 0:正在使用 1：正在上传
    public static final String COLUMN_WORK_STATUS = "workStatus";
    // 更新时间
    public static final String COLUMN_WORK_UPDATE_TIME = "updateTime";
    // 作品大小
    public static final String COLUMN_WORK_SIZE = "workSize";
    // 额外信息
    public static final String COLUMN_EXTRA = "extra";
    // 识别标题
    public static final String COLUMN_TITLES = "titles";
    // 是否是合唱
    public static final String COLUMN_IS_CHORUS = "isChorus";
    // 创建作品的APP版本号
    public static final String COLUMN_APP_VERSION_CODE = "appVersionCode";
    // 作品去向
    public static final String COLUMN_WORK_TYPE_EXT = "workTypeExt";

    public static final String COLUMN_RELATION_IMPORT_BEAT_ID = "relationImportBeatId";
    // 是否是对唱
    public static final String COLUMN_IS_DUET = "isDuet";

    public static final String COLUMN_BRANCH_ROOT_ID = "branchRootId";

    public static final String COLUMN_VOICE_ID = "voiceId";


}
