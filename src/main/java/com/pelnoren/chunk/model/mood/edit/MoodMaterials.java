/*
 * Holds the whole state of one mood-edit draft: the script, the recorded voice and its
 * accompaniment timing, the audio effect choices, and the dialogues, images, stickers, music and
 * cover settings. An instance comes from one of four places: the Builder, a copy constructor that
 * swaps in new files and media, a JSON draft, or a Parcel. Edit methods change fields and pass a
 * TYPE_ code to notifyDataChanged, inherited from Bindable. The next override then hands the
 * matching state to binders that implement the sub-interface for that code, and checkBinder
 * rejects binders of the wrong kind. marshall and unmarshall turn the full draft into a JSON
 * string and back, while the Parcel form carries only a leading subset and fills the rest with
 * fixed defaults. A static holder passes one instance to the next screen and is emptied when read.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.binding.Bindable;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditScoreConfig;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.image.ImageCropper;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * Binds to MoodMaterialsBinder listeners through the Bindable base and is also Parcelable. One
 * instance is the live model that the edit methods below mutate, and the same instance is what
 * marshall writes out as a draft string.
 */
public class MoodMaterials extends Bindable<MoodMaterials.MoodMaterialsBinder> implements Parcelable {

    /**
     * Event codes handed to notifyDataChanged. Both next and checkBinder switch on them, so a new
     * code needs a case in both switches and, usually, a new binder sub-interface.
     */
    public static final int TYPE_DIALOGUES_CHANGED = 1;
    public static final int TYPE_DIALOGUE_TEXT_STYLE_CHANGED = 2;
    public static final int TYPE_IMAGE_CHANGED = 3;
    public static final int TYPE_MUSIC_CHANGED = 4;
    public static final int TYPE_STICKER_ADDED = 5;
    public static final int TYPE_STICKER_DELETED = 6;
    public static final int TYPE_TONE_CHANGED = 7;

    public static final int TYPE_REVERBERATION_CHANGED = 8;
    public static final int TYPE_STICKER_INITIAL = 9;

    public static final int TYPE_COVER_STYLE_CHANGED = 10;
    public static final int TYPE_COVER_TITLE_CHANGED = 11;
    public static final int TYPE_EQ_CHANGED = 12;
    public static final int TYPE_DEESSER_CHANGED = 13;
    public static final int TYPE_DENOISE_CHANGED = 14;
    /**
     * Gathers the values for a fresh draft. The long constructor takes what the recording fixes,
     * and the chainable setters add optional parts. build passes the builder itself to the private
     * MoodMaterials constructor, which copies each field by assignment, so several instances built
     * from one builder share its lists and entities.
     */
    public static class Builder {

        private final int scriptId;
        public final String scriptName;
        private final int scriptType;

        private final String singMode;
        private final int videoSize;
        private final int videoHeight;
        private ArrayList<MoodDialogueEntity> dialogues;
        private MoodDialogueStyle dialogueStyle;
        private float dialogueCenterXPercent;
        private float dialogueCenterYPercent;

        private final String voiceFilePath;
        private final String voiceFileMd5;
        private final boolean canChangeMusic;
        public final boolean canTune;

        private final int accompanyStartTimeMillis;
        private final int accompanyEndTimeMillis;
        private final int accompanyCutTimeMillis;

        private final int voiceStartTimeMillis;
        private final int voiceEndTimeMillis;

        private final int chorusStartTimeMillis;
        private final int chorusEndTimeMillis;
        private final int chorusSmoothTimeMillis;
        private final int advanceRecordOffsetTimeMillis;

        private final int toneId;
        private final int reverberationId;

        private final int musicVolume;
        private final int voiceVolume;
        private final int voiceAlignment;
        private final int frameworkGuessVoiceAlignment;
        private final int pitch;

        public final int duration;

        private MoodMusicEntity scriptExclusiveMusic;

        private MoodImageEntity userPortraitImage;

        private MoodImageEntity scriptExclusiveImage;

        private MoodChorusMaterials chorusMaterials;
        private MoodScoreMaterials scoreMaterials;
        private MoodVideoMaterials videoMaterials;
        private boolean isLyricAvailableForChorus;
        private boolean hasAvailableLyric;

        /**
         * Device volume readings default to 3000 when their setters are not called; the Parcel and
         * JSON constructors fill 3002 instead, so a default-built draft and a restored one differ
         * here.
         */
        private int androidVolumeMax = 3000;
        private int androidVolumeMin = 3000;
        private int androidVolumeCurrent = 3000;
        private float agcGainVolume = 0.0f;
        private String deviceName = "none";
        private int headsetStatus = 0;

        private boolean autoSupplement;

        private MoodSameTopicEntity sameTopic;

        /**
         * -1 when no first lyric time is given. The Parcel and JSON paths may produce -2 instead,
         * for a normal-mode script of type 2 whose music has a positive id.
         */
        private int lyricFirstTime = -1;

        private AccompanyUtils.AccompanyAudioType audioType;

        /**
         * -1 is the unset value for both strengths, matching the default the JSON reader uses for
         * them.
         */
        private int reverberationStrength = -1;
        private int toneStrength = -1;

        private int publisherCharacter;
        private ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords;
        private int songsMoodCharacter;

        private MoodMusicEntity music;
        private int coverStyleId;
        private String coverTitle;

        private boolean isIdentificationVoice;

        /**
         * -1 when no de-noise choice is made; the built object also starts its de-esser id at -1
         * from its own field default.
         */
        private int deNoiseId = -1;

        private int boardSelfSingStartTime = -1;

        private NewLyricInfo singedLyric;
        private int singedLyricStartIndex;

        private MoodPartEntity moodPartEntity;

        private boolean isPitchChanged = false;

        private String roomTypeMoodTaskId;
        private int roomTypeMoodIsDuet;

        private String branchRootId;

        /**
         * Takes the values every new draft needs and stores them as given, with no range checks.
         * videoSize becomes the built object's videoWidth, while videoHeight stays a separate
         * value.
         */
        public Builder(int scriptId, String scriptName, int scriptType, int videoSize, int videoHeight, boolean canChangeMusic, boolean canTune,
                       String singMode,
                       int accompanyStartTimeMillis, int accompanyEndTimeMillis,
                       int voiceStartTimeMillis, int voiceEndTimeMillis, int accompanyCutTimeMillis,
                       int chorusStartTimeMillis, int chorusEndTimeMillis, int chorusSmoothTimeMillis, int advanceRecordOffsetTimeMillis,
                       int toneId, int reverberationId,
                       String voiceFilePath, String voiceFileMd5,
                       int musicVolume, int voiceVolume, int voiceAlignment, int frameworkGuessVoiceAlignment, int pitch, int duration) {
            this.scriptId = scriptId;
            this.scriptName = scriptName;
            this.scriptType = scriptType;
            this.videoSize = videoSize;
            this.singMode = singMode;
            this.canChangeMusic = canChangeMusic;
            this.canTune = canTune;
            this.accompanyStartTimeMillis = accompanyStartTimeMillis;
            this.accompanyEndTimeMillis = accompanyEndTimeMillis;

            this.accompanyCutTimeMillis = accompanyCutTimeMillis;

            this.voiceStartTimeMillis = voiceStartTimeMillis;
            this.voiceEndTimeMillis = voiceEndTimeMillis;

            this.chorusStartTimeMillis = chorusStartTimeMillis;
            this.chorusEndTimeMillis = chorusEndTimeMillis;
            this.chorusSmoothTimeMillis = chorusSmoothTimeMillis;

            this.advanceRecordOffsetTimeMillis = advanceRecordOffsetTimeMillis;

            this.toneId = toneId;
            this.reverberationId = reverberationId;

            this.voiceFilePath = voiceFilePath;
            this.voiceFileMd5 = voiceFileMd5;
            this.musicVolume = musicVolume;
            this.voiceVolume = voiceVolume;
            this.voiceAlignment = voiceAlignment;
            this.frameworkGuessVoiceAlignment = frameworkGuessVoiceAlignment;
            this.pitch = pitch;
            this.duration = duration;
            this.videoHeight = videoHeight;
        }

        public Builder setFont(MoodDialogueStyle style) {
            this.dialogueStyle = style;
            return this;
        }

        public Builder setMusic(MoodMusicEntity music) {
            this.music = music;
            return this;
        }

        /**
         * Fractions of the frame for the one center shared by all dialogues.
         * offsetDialogueLocation later shifts it, and restoreDialogue can put a saved center back.
         */
        public Builder setDialogueInitialLocation(float xPercent, float yPercent) {
            this.dialogueCenterXPercent = xPercent;
            this.dialogueCenterYPercent = yPercent;
            return this;
        }

        /**
         * Kept by reference: the built object uses this very list as its dialogues, so later
         * changes by the caller show up in the draft. A null list becomes an empty one at build
         * time.
         */
        public Builder setDialogues(ArrayList<MoodDialogueEntity> dialogues) {
            this.dialogues = dialogues;
            return this;
        }

        public Builder setScriptExclusiveMusic(MoodMusicEntity scriptExclusiveMusic) {
            this.scriptExclusiveMusic = scriptExclusiveMusic;
            return this;
        }

        public Builder setScriptExclusiveImage(MoodImageEntity scriptExclusiveImage) {
            this.scriptExclusiveImage = scriptExclusiveImage;
            return this;
        }

        public Builder setUserPortraitImage(MoodImageEntity userPortraitImage) {
            this.userPortraitImage = userPortraitImage;
            return this;
        }

        public Builder setCoverStyleId(int coverStyleId) {
            this.coverStyleId = coverStyleId;
            return this;
        }

        public Builder setCoverTitle(String coverTitle) {
            this.coverTitle = coverTitle;
            return this;
        }

        public Builder setVideo(MoodVideoMaterials videoMaterials) {
            this.videoMaterials = videoMaterials;
            return this;
        }

        public Builder setChorus(MoodChorusMaterials chorusMaterials) {
            this.chorusMaterials = chorusMaterials;
            return this;
        }

        public Builder setScore(MoodScoreMaterials scoreMaterials) {
            this.scoreMaterials = scoreMaterials;
            return this;
        }

        /**
         * The argument order differs from the field order: the first flag fills hasAvailableLyric
         * and the second fills isLyricAvailableForChorus.
         */
        public Builder setLyricAvailableForChorus(boolean hasAvailableLyric, boolean isAvailable) {
            this.isLyricAvailableForChorus = isAvailable;
            this.hasAvailableLyric = hasAvailableLyric;
            return this;
        }

        public Builder setAndroidVolumeMax(int androidVolumeMax) {
            this.androidVolumeMax = androidVolumeMax;
            return this;
        }

        public Builder setAndroidVolumeMin(int androidVolumeMin) {
            this.androidVolumeMin = androidVolumeMin;
            return this;
        }

        public Builder setAndroidVolumeCurrent(int androidVolumeCurrent) {
            this.androidVolumeCurrent = androidVolumeCurrent;
            return this;
        }

        /**
         * Fills agcGainVolume despite the setter's spelling; the value reaches the object only at
         * build.
         */
        public Builder setAcGainVolume(float agcGainVolume) {
            this.agcGainVolume = agcGainVolume;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setHeadsetStatus(int headsetStatus) {
            this.headsetStatus = headsetStatus;
            return this;
        }

        public Builder autoSupplement(boolean autoSupplement) {
            this.autoSupplement = autoSupplement;
            return this;
        }

        public Builder sameTopic(MoodSameTopicEntity sameTopic) {
            this.sameTopic = sameTopic;
            return this;
        }

        public Builder lyricFirstTime(int first) {
            this.lyricFirstTime = first;
            return this;
        }

        public Builder audioType(AccompanyUtils.AccompanyAudioType audioType) {
            this.audioType = audioType;
            return this;
        }

        public Builder toneStrength(int strength) {
            this.toneStrength = strength;
            return this;
        }

        public Builder reverberationStrength(int strength) {
            this.reverberationStrength = strength;
            return this;
        }

        /**
         * Both values are set together and the list is kept by reference. toJsonObject writes
         * publisherCharacter only when this list is non-empty.
         */
        public Builder lyricCharacterRecords(int publisherCharacter, ArrayList<MoodCharacterRecordEntity> characterRecords) {
            this.publisherCharacter = publisherCharacter;
            this.lyricCharacterRecords = characterRecords;
            return this;
        }

        public Builder songsMoodCharacter(int songsMoodCharacter) {
            this.songsMoodCharacter = songsMoodCharacter;
            return this;
        }

        public Builder setIsIdentificationVoice(boolean isIdentificationVoice) {
            this.isIdentificationVoice = isIdentificationVoice;
            return this;
        }

        public Builder setDeNoiseId(int deNoiseId) {
            this.deNoiseId = deNoiseId;
            return this;
        }

        public Builder setBoardSelfSingStartTime(int boardSelfSingStartTime) {
            this.boardSelfSingStartTime = boardSelfSingStartTime;
            return this;
        }

        /**
         * The lyric and its start index pass straight into the built object. Only the index is
         * written by toJsonObject; the lyric itself is reloaded by unmarshall from
         * singedLyricDraftPath, which a built object leaves null.
         */
        public Builder setSingedLyric(NewLyricInfo singedLyric, int singedLyricStartIndex) {
            this.singedLyric = singedLyric;
            this.singedLyricStartIndex = singedLyricStartIndex;
            return this;
        }

        /**
         * Makes a new MoodPartEntity on each call, replacing any earlier one; toJsonObject stores
         * it under the key moodPartInfo.
         */
        public Builder setPartInfo(int mPartCount, int partStart, int partEnd, int currentIndex) {
            moodPartEntity = new MoodPartEntity(mPartCount, partStart, partEnd, currentIndex);
            return this;
        }

        public Builder setPitchChanged(boolean isPitchChanged) {
            this.isPitchChanged = isPitchChanged;
            return this;
        }

        /**
         * Stored as 1 or 0 because the object keeps this flag as an int; getReportScriptType
         * compares it with 1 to report a duet.
         */
        public Builder setRoomParams(String roomTypeMoodTaskId, boolean roomTypeMoodIsDuet) {
            this.roomTypeMoodTaskId = roomTypeMoodTaskId;
            this.roomTypeMoodIsDuet = roomTypeMoodIsDuet ? 1 : 0;
            return this;
        }

        public Builder setBranchRootId(String branchRootId) {
            this.branchRootId = branchRootId;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values.
         */
        public MoodMaterials build() {
            return new MoodMaterials(this);
        }
    }

    public final int scriptId;
    public final String scriptName;
    public final int scriptType;
    public final String singMode;
    public final String voiceFilePath;
    public final String voiceFileMd5;
    /**
     * Starts at 0 for built drafts; changePrivacyType changes it without telling any binder.
     */
    private int privacyType;
    /**
     * Width of the output frame. Built drafts take the builder's videoSize, and JSON drafts read
     * videoWidth or fall back to the older videoSize key.
     */
    public final int videoWidth;
    private int mToneId;
    private int mReverberationId;
    public final boolean canChangeMusic;
    public final boolean canTune;
    private String coverFilePath;
    private String customCoverSourceFilePath;
    private int customCoverVideoFrameIndex;
    /**
     * Draft length in milliseconds. hasScoreConfigure compares it with 10 * 1000, and addDialogue
     * rejects a last dialogue that ends after it.
     */
    private int duration;
    public final int voiceStartTimeMillis;
    public final int voiceEndTimeMillis;
    public final int accompanyCutTimeMillis;
    public final int accompanyStartTimeMillis;
    public final int accompanyEndTimeMillis;
    /**
     * A final reference shared with the builder or the copy source. Edits happen in place through
     * clear, add and remove; the reference itself is never reassigned.
     */
    public final ArrayList<MoodDialogueEntity> dialogues;
    /**
     * These deprecated text settings exist only in the Parcel form: they are read and written
     * there, and no constructor argument or JSON key sets them.
     */
    @Deprecated
    private boolean isTextBold;
    @Deprecated
    private int textSizePx;
    @Deprecated
    private int textBgPaddingPx;
    public final MoodMusicEntity scriptExclusiveMusic;
    public final MoodImageEntity scriptExclusiveImage;
    private MoodImageEntity userPortraitImage;
    private float dialogueCenterXPercent;
    private float dialogueCenterYPercent;
    private int mMusicVolume;
    private int mVoiceVolume;
    private int mVoiceAlignment;
    public final int pitch;
    /**
     * Color mode starts at 1 for built drafts; changeDialogueColorMode notifies binders only on a
     * real change.
     */
    private int mColorMode;
    private MoodDialogueColorEntity mDialogueTextColor;
    private MoodImageEntity mImage;
    /**
     * Null until custom images are added, parsed from JSON or read from a Parcel. getMaskedImage
     * treats a non-empty list as hiding mImage.
     */
    private List<MoodCustomImageEntity> mCustomImages;
    private List<MoodAddedStickerEntity> mStickers;
    private MoodMusicEntity mMusic;
    private int mCoverStyleId;
    private String mCoverTitle;
    private MoodDialogueStyle mDialogueStyle;
    public final MoodVideoMaterials videoMaterials;
    public final MoodChorusMaterials chorusMaterials;
    public final MoodScoreMaterials scoreMaterials;
    public final int chorusStartTimeMillis;
    public final int chorusEndTimeMillis;
    public final int chorusSmoothTimeMillis;
    public final int advanceRecordOffsetTimeMillis;
    public final int mFrameworkGuessVoiceAlignment;

    public final boolean isLyricAvailableForChorus;
    public final boolean hasAvailableLyric;

    private final int androidVolumeMax;
    private final int androidVolumeMin;
    private final int androidVolumeCurrent;
    private final float agcGainVolume;
    public final String deviceName;

    private String branchRootId;

    public final int headsetStatus;
    private boolean isHQ;
    /**
     * Defaults to true for built drafts, but the JSON reader falls back to false when the
     * isAllowChorus key is missing.
     */
    private boolean isAllowChorusOrNotifyChorused = true;
    private boolean isShowScore = true;
    private String description;
    /**
     * Overwritten by each call to hasScoreConfigure.
     */
    public boolean canShowScore;
    public boolean canChorus;
    private MoodEditScoreConfig.Level level;
    /**
     * -1 until setSingScoreLeading stores a value; JSON keeps it under singScoreLeading.
     */
    public int singScoreLeading = -1;
    /**
     * The original-voice settings default to 300, 300 and false. The copy constructor carries them
     * over, but neither JSON nor Parcel writes them, so they reset on any restore.
     */
    private float maxVolumeOfOriginalVoice = 300;
    private boolean hasEffectOfOriginalVoice;
    private float gainOfOriginalVoice=300;

    /**
     * The upload texts live only in memory and in the copy constructor; neither is serialized.
     */
    private String uploadDescription;
    private String uploadTopicIDArray;

    private MoodSameTopicEntity sameTopic;

    public final int lyricFirstTime;
    public final AccompanyUtils.AccompanyAudioType audioType;
    public int reverberationStrength = -1;
    public int toneStrength = -1;
    public final int publisherCharacter;
    public final ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords;
    public final int songsMoodCharacter;
    public final int videoHeight;
    /**
     * Null for built drafts. From JSON it comes from lookForAudioEngineId, with -1 passed when the
     * key is absent.
     */
    private MoodEditEqualizerType mEQ;

    public final boolean isIdentificationVoice;

    /**
     * Set to 0 by the builder, Parcel and JSON constructors; only the copy constructor carries a
     * changed value over.
     */
    public int supportVideoExtract;
    public final boolean autoSupplement;

    private int deEsserId = -1;
    private int deNoiseId = -1;

    public final int boardSelfSingStartTime;

    /**
     * Not stored in JSON or Parcel form; unmarshall loads it from the file at
     * singedLyricDraftPath.
     */
    private NewLyricInfo singedLyric;
    private boolean isApplyTemplate;

    /**
     * Path of a side file holding the sung lyric as JSON. It is null unless passed to the copy
     * constructor or found in a JSON draft.
     */
    public final String singedLyricDraftPath;
    public final int singedLyricStartIndex;

    private MoodPartEntity moodPartEntity;

    /**
     * Snapshot made by saveDialogue; restoreDialogue consumes it once.
     */
    private MoodMaterialsDialogueSaver mDialogueSaver;

    public boolean isPitchChanged = false;

    public final String roomTypeMoodTaskId;
    public final int roomTypeMoodIsDuet;

    private boolean isSaveToLocal;
    private long draftTimestamp;
    /**
     * -1 means no separate volume has been set; JSON drafts without this key keep -1 too.
     */
    private int mTaVoiceVolume = -1;

    /**
     * Ranking state. Both flags go to JSON, while rankRegion is kept only by the copy constructor.
     */
    private boolean isRank;
    private boolean isUserSetRank;
    private String rankRegion;

    /**
     * Held in memory only: the copy constructor does not carry it, and it is not serialized.
     */
    private String draftVersionCode;

    /**
     * Parks one instance in a static slot for the next screen to pick up. A second call before
     * provideActivityDataTransmit replaces the first instance.
     */
    public static void buildActivityDataTransmitHolder(MoodMaterials materials) {
        mHolderInstance = new ActivityDataTransmitHolder(materials);
    }

    /**
     * Reads and clears the slot in one pass, so the handoff works once: a second call returns null
     * until a new instance is parked. Copying the holder into a local first keeps the returned
     * reference while the static field is emptied.
     */
    public static MoodMaterials provideActivityDataTransmit() {
        MoodMaterials materials = null;
        ActivityDataTransmitHolder holder = mHolderInstance;
        mHolderInstance = null;
        if (holder != null) {
            materials = holder.materials;
        }
        return materials;
    }

    /**
     * A single slot for the whole process, shared by every caller of the two methods above.
     */
    private static ActivityDataTransmitHolder mHolderInstance;

    /**
     * Wrapper so the static field holds a holder rather than the instance; a null holder means
     * nothing is waiting.
     */
    private static class ActivityDataTransmitHolder {
        private final MoodMaterials materials;

        private ActivityDataTransmitHolder(MoodMaterials materials) {
            this.materials = materials;
        }
    }

    /**
     * Returns the draft as JSON text, or null for a null draft or when serializing throws.
     * toJsonObject catches JSONException itself, so only other exceptions, such as one thrown by a
     * nested member's serializer, reach this catch.
     */
    public static String marshall(MoodMaterials materials) {
        if (materials == null){
            return null;
        }
        String str = null;
        try {
           str =  materials.toJsonObject().toString();
        }catch (Exception e){
            return null;
        }
        return str;
    }

    /**
     * Restores a draft written by marshall; null or empty input gives null. The string is first
     * parsed as JSON through the private JSON constructor, and if a sung-lyric side file exists,
     * its text is parsed into singedLyric. Any exception in that stage is reported, and the same
     * string is then tried as raw Parcel bytes; that result, or null, is returned.
     */
    public static MoodMaterials unmarshall(String string) {
        if (string == null || string.length() <= 0) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            JSONObject jsonObject = new JSONObject(string);
            MoodMaterials materials = new MoodMaterials(jsonObject);
            // Only a non-empty path that points to an existing file is read; otherwise singedLyric
            // stays null. Lines are joined without separators, which a JSON body tolerates because
            // raw line breaks in JSON can only be whitespace between tokens.
            if(!TextUtils.isEmpty(materials.singedLyricDraftPath)){
                File file = new File(materials.singedLyricDraftPath);
                if(SDCardUtils.isFileExist(file)){
                    bufferedReader = new BufferedReader(new FileReader(file));
                    StringBuilder builder = new StringBuilder();
                    for (;;){
                        String line = bufferedReader.readLine();
                        if(line == null){
                            break;
                        }
                        builder.append(line);
                    }
                    // A failure here, while reading or parsing, lands in the catches below. The
                    // whole JSON result is then dropped and the Parcel attempt runs.
                    NewLyricInfo newLyricInfo = NewLyricInfo.fromJson(new JSONObject(builder.toString()));
                    materials.singedLyric = newLyricInfo;
                }
            }
            return materials;
        }catch (JSONException e){
            // A JSON parse failure is reported with the input attached, Base64-encoded, under the
            // jsonRead key; other failures are reported without the payload.
            HashMap<String,String> hashMap = new HashMap<>(1);
            if (TextUtils.isEmpty(string)){
                hashMap.put("jsonRead","");
            }else{
                hashMap.put("jsonRead", Base64Utils.encode(string));
            }
            LogApi.ins().report(e,"MOOD_MATERIALS",hashMap);
        }catch (Exception e){
            LogApi.ins().report(e,"MOOD_MATERIALS");
        }finally {
            // The reader is closed on every exit from the JSON stage, including the return after a
            // successful parse.
            SDCardUtils.closeSafely(bufferedReader);
        }
        // not readable as JSON: try the string as raw parcel bytes
        Parcel parcel = null;
        MoodMaterials result = null;
        try {
            parcel = Parcel.obtain();
            // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so a string
            // made from parcel bytes with this charset turns back into the same bytes.
            byte[] bytes = string.getBytes(Charset.forName("ISO-8859-1"));
            parcel.unmarshall(bytes, 0, bytes.length);
            // Rewinds to the first byte so createFromParcel reads from the start.
            parcel.setDataPosition(0);
            result = CREATOR.createFromParcel(parcel);
        } catch (Exception e) {
        } finally {
            try {
                if (parcel != null) {
                    // Recycling returns the parcel to the pool. A failure here is ignored so that
                    // it cannot replace the result.
                    parcel.recycle();
                }
            } catch(Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one side must
     * be mirrored in the other or every later field shifts. The Parcel form stops at the dialogue
     * style; everything after it is set here to fixed defaults.
     */
    protected MoodMaterials(Parcel in) {
        draftTimestamp = in.readLong();
        isSaveToLocal = in.readByte() != 0;
        scriptId = in.readInt();
        scriptName = in.readString();
        scriptType = in.readInt();
        singMode = in.readString();
        privacyType = in.readInt();
        videoWidth = in.readInt();
        canChangeMusic = in.readByte() != 0;
        canTune = in.readByte() != 0;
        mToneId = in.readInt();
        mReverberationId = in.readInt();
        voiceFilePath = in.readString();
        voiceFileMd5 = in.readString();
        coverFilePath = in.readString();
        duration = in.readInt();
        voiceStartTimeMillis = in.readInt();
        voiceEndTimeMillis = in.readInt();
        accompanyCutTimeMillis = in.readInt();
        accompanyStartTimeMillis = in.readInt();
        accompanyEndTimeMillis = in.readInt();
        // createTypedArrayList pairs with writeTypedList; a list written as null reads back as
        // null.
        dialogues = in.createTypedArrayList(MoodDialogueEntity.CREATOR);
        isTextBold = in.readByte() != 0;
        textSizePx = in.readInt();
        textBgPaddingPx = in.readInt();
        scriptExclusiveMusic = in.readParcelable(MoodMusicEntity.class.getClassLoader());
        scriptExclusiveImage = in.readParcelable(MoodImageEntity.class.getClassLoader());
        userPortraitImage = in.readParcelable(MoodImageEntity.class.getClassLoader());
        dialogueCenterXPercent = in.readFloat();
        dialogueCenterYPercent = in.readFloat();
        mMusicVolume = in.readInt();
        mVoiceVolume = in.readInt();
        mVoiceAlignment = in.readInt();
        pitch = in.readInt();
        mColorMode = in.readInt();
        mDialogueTextColor = in.readParcelable(MoodDialogueColorEntity.class.getClassLoader());
        mImage = in.readParcelable(MoodImageEntity.class.getClassLoader());
        mCustomImages = in.createTypedArrayList(MoodCustomImageEntity.CREATOR);
        mStickers = in.createTypedArrayList(MoodAddedStickerEntity.CREATOR);
        mMusic = in.readParcelable(MoodMusicEntity.class.getClassLoader());
        mCoverStyleId = in.readInt();
        mCoverTitle = in.readString();
        // The style comes back from the id that writeToParcel wrote with getId.
        mDialogueStyle = MoodDialogueStyle.look(in.readInt());

        // Nothing from here on is in the Parcel form. An instance read this way has no video,
        // chorus or score materials, and its chorus times are 0.
        videoMaterials = null;
        chorusMaterials = null;
        scoreMaterials = null;
        chorusStartTimeMillis = 0;
        chorusEndTimeMillis = 0;
        chorusSmoothTimeMillis = 0;
        advanceRecordOffsetTimeMillis = 0;
        mFrameworkGuessVoiceAlignment = 0;

        isLyricAvailableForChorus = false;
        hasAvailableLyric = false;

        // 3002 matches the JSON reader's defaults for missing volume keys, not the builder's 3000.
        androidVolumeMax = 3002;
        androidVolumeMin = 3002;
        androidVolumeCurrent = 3002;
        agcGainVolume = 0.0f;
        deviceName = "none";
        headsetStatus = 0;
        supportVideoExtract = 0;

        autoSupplement = false;

        sameTopic = null;

        // Same rule as the JSON reader's default. A type 2 script in the NORMAL sing mode,
        // compared ignoring case, whose music has an id above 0 gets -2; anything else gets -1. So
        // scriptType 2 with music id 7 gives -2, and with music id 0 gives -1.
        if (scriptType == 2 && RoomConfig.SingModeEnum.NORMAL.value.equalsIgnoreCase(singMode)
                && mMusic != null && mMusic.getId() > 0) {
            lyricFirstTime = -2;
        } else {
            lyricFirstTime = -1;
        }
        this.audioType = null;

        publisherCharacter = -1;
        lyricCharacterRecords = null;
        songsMoodCharacter = -1;
        // The Parcel form holds only the width, so the frame is taken as square.
        videoHeight = videoWidth;
        isIdentificationVoice = false;
        deNoiseId = -1;
        boardSelfSingStartTime = -1;
        singedLyricDraftPath = null;
        singedLyricStartIndex = 0;
        // An empty string rather than null, the same value a JSON draft without this key gets from
        // optString.
        roomTypeMoodTaskId = "";
        roomTypeMoodIsDuet = 0;
    }

    /**
     * Standard Parcelable creator. createFromParcel goes through the Parcel constructor, which
     * unmarshall also uses for its fallback.
     */
    public static final Creator<MoodMaterials> CREATOR = new Creator<MoodMaterials>() {
        @Override
        public MoodMaterials createFromParcel(Parcel in) {
            return new MoodMaterials(in);
        }

        @Override
        public MoodMaterials[] newArray(int size) {
            return new MoodMaterials[size];
        }
    };

    /**
     * Copies the builder's values into the new object. Fields the builder has no setter for keep
     * their declared defaults: deEsserId and mTaVoiceVolume are -1, isAllowChorusOrNotifyChorused
     * and isShowScore are true, and the cover path, dialogue color and mEQ are null.
     */
    private MoodMaterials(Builder builder) {
        scriptId = builder.scriptId;
        scriptName = builder.scriptName;
        scriptType = builder.scriptType;
        singMode = builder.singMode;
        privacyType = 0;
        voiceFilePath = builder.voiceFilePath;
        voiceFileMd5 = builder.voiceFileMd5;
        canChangeMusic = builder.canChangeMusic;
        canTune = builder.canTune;
        scriptExclusiveImage = builder.scriptExclusiveImage;
        userPortraitImage = builder.userPortraitImage;
        scriptExclusiveMusic = builder.scriptExclusiveMusic;
        duration = builder.duration;
        voiceStartTimeMillis = builder.voiceStartTimeMillis;
        voiceEndTimeMillis = builder.voiceEndTimeMillis;
        accompanyCutTimeMillis = builder.accompanyCutTimeMillis;
        accompanyStartTimeMillis = builder.accompanyStartTimeMillis;
        accompanyEndTimeMillis = builder.accompanyEndTimeMillis;
        chorusStartTimeMillis = builder.chorusStartTimeMillis;
        chorusEndTimeMillis = builder.chorusEndTimeMillis;
        chorusSmoothTimeMillis = builder.chorusSmoothTimeMillis;
        advanceRecordOffsetTimeMillis = builder.advanceRecordOffsetTimeMillis;
        mToneId = builder.toneId;
        mReverberationId = builder.reverberationId;
        mVoiceVolume = builder.voiceVolume;
        mMusicVolume = builder.musicVolume;
        mVoiceAlignment = builder.voiceAlignment;
        mFrameworkGuessVoiceAlignment = builder.frameworkGuessVoiceAlignment;
        pitch = builder.pitch;
        // A null builder list becomes an empty one, so the dialogue methods can iterate and index
        // without null checks.
        if (builder.dialogues == null) {
            dialogues = new ArrayList<>();
        } else {
            dialogues = builder.dialogues;
        }
        dialogueCenterXPercent = builder.dialogueCenterXPercent;
        dialogueCenterYPercent = builder.dialogueCenterYPercent;
        // The builder's videoSize becomes the width; the height comes from its own constructor
        // argument.
        videoWidth = builder.videoSize;
        mMusic = builder.music;
        // Fixed starting color mode for new drafts.
        mColorMode = 1;
        mCoverStyleId = builder.coverStyleId;
        mCoverTitle = builder.coverTitle;
        mDialogueStyle = builder.dialogueStyle;
        videoMaterials = builder.videoMaterials;
        chorusMaterials = builder.chorusMaterials;
        scoreMaterials = builder.scoreMaterials;
        isLyricAvailableForChorus = builder.isLyricAvailableForChorus;
        hasAvailableLyric = builder.hasAvailableLyric;
        this.androidVolumeMax = builder.androidVolumeMax;
        this.androidVolumeMin = builder.androidVolumeMin;
        this.androidVolumeCurrent = builder.androidVolumeCurrent;
        this.agcGainVolume = builder.agcGainVolume;
        this.deviceName = builder.deviceName;
        this.headsetStatus = builder.headsetStatus;
        supportVideoExtract = 0;

        autoSupplement = builder.autoSupplement;
        sameTopic = builder.sameTopic;

        lyricFirstTime = builder.lyricFirstTime;
        this.audioType = builder.audioType;
        this.reverberationStrength = builder.reverberationStrength;
        this.toneStrength = builder.toneStrength;

        this.publisherCharacter = builder.publisherCharacter;
        this.lyricCharacterRecords = builder.lyricCharacterRecords;
        this.songsMoodCharacter = builder.songsMoodCharacter;

        this.videoHeight = builder.videoHeight;

        this.isIdentificationVoice = builder.isIdentificationVoice;

        this.deNoiseId = builder.deNoiseId;

        this.boardSelfSingStartTime = builder.boardSelfSingStartTime;

        this.singedLyric = builder.singedLyric;
        this.singedLyricStartIndex = builder.singedLyricStartIndex;
        // A built draft has no lyric side file yet; the copy constructor is where a path is
        // supplied.
        this.singedLyricDraftPath = null;

        this.moodPartEntity = builder.moodPartEntity;

        this.isPitchChanged = builder.isPitchChanged;

        this.roomTypeMoodTaskId = builder.roomTypeMoodTaskId;
        this.roomTypeMoodIsDuet = builder.roomTypeMoodIsDuet;

        this.branchRootId = builder.branchRootId;
    }

    /**
     * Makes a new draft from an old one. The arguments replace the voice file, cover paths, video
     * and chorus materials, exclusive and chosen music and images, custom images, stickers and
     * lyric path; everything else comes from old. Values are assigned, not duplicated, so lists
     * and entities such as dialogues are shared with old and an edit through either object shows
     * in both. Fields not assigned here, such as the dialogue saver, cover nickname and draft
     * version code, start at their declared defaults.
     */
    public MoodMaterials(MoodMaterials old, MoodVideoMaterials videoMaterials, MoodChorusMaterials chorusMaterials,
                         String voiceFilePath, String voiceFileMd5, String coverFilePath,String customCoverSourceFilePath,
                         MoodMusicEntity scriptExclusiveMusic, MoodMusicEntity music,
                         MoodImageEntity scriptExclusiveImage, MoodImageEntity image,
                         List<MoodCustomImageEntity> customImages, List<MoodAddedStickerEntity> stickers,String singedLyricDraftPath) {
        this.voiceFilePath = voiceFilePath;
        this.voiceFileMd5 = voiceFileMd5;
        this.videoMaterials = videoMaterials;
        this.coverFilePath = coverFilePath;
        this.customCoverSourceFilePath = customCoverSourceFilePath;
        // The frame index is kept from old while the source path comes from the argument;
        // setCoverFilePath sets both together when they must change as a pair.
        this.customCoverVideoFrameIndex = old.customCoverVideoFrameIndex;
        mCustomImages = customImages;
        mImage = image;
        mStickers = stickers;
        mMusic = music;
        this.scriptExclusiveMusic = scriptExclusiveMusic;
        this.scriptExclusiveImage = scriptExclusiveImage;
        this.userPortraitImage = old.userPortraitImage;
        this.chorusMaterials = chorusMaterials;
        // The score materials and the user portrait come from old, not from an argument.
        this.scoreMaterials = old.scoreMaterials;

        this.draftTimestamp = old.draftTimestamp;
        this.isSaveToLocal = old.isSaveToLocal;
        this.scriptId = old.scriptId;
        this.scriptName = old.scriptName;
        this.scriptType = old.scriptType;
        this.singMode = old.singMode;
        this.privacyType = old.privacyType;
        this.videoWidth = old.videoWidth;
        this.canChangeMusic = old.canChangeMusic;
        this.canTune = old.canTune;
        this.mToneId = old.mToneId;
        this.mReverberationId = old.mReverberationId;
        this.duration = old.duration;
        this.voiceStartTimeMillis = old.voiceStartTimeMillis;
        this.voiceEndTimeMillis = old.voiceEndTimeMillis;
        this.accompanyCutTimeMillis = old.accompanyCutTimeMillis;
        this.accompanyStartTimeMillis = old.accompanyStartTimeMillis;
        this.accompanyEndTimeMillis = old.accompanyEndTimeMillis;
        this.chorusStartTimeMillis = old.chorusStartTimeMillis;
        this.chorusEndTimeMillis = old.chorusEndTimeMillis;
        this.advanceRecordOffsetTimeMillis = old.advanceRecordOffsetTimeMillis;
        this.chorusSmoothTimeMillis = old.chorusSmoothTimeMillis;
        this.dialogues = old.dialogues;
        this.dialogueCenterXPercent = old.dialogueCenterXPercent;
        this.dialogueCenterYPercent = old.dialogueCenterYPercent;
        this.mMusicVolume = old.mMusicVolume;
        this.mVoiceVolume = old.mVoiceVolume;
        this.mTaVoiceVolume = old.mTaVoiceVolume;
        this.mVoiceAlignment = old.mVoiceAlignment;
        this.mFrameworkGuessVoiceAlignment = old.mFrameworkGuessVoiceAlignment;
        this.pitch = old.pitch;
        this.mColorMode = old.mColorMode;
        this.mDialogueTextColor = old.mDialogueTextColor;
        this.mCoverStyleId = old.mCoverStyleId;
        this.mCoverTitle = old.mCoverTitle;
        this.mDialogueStyle = old.mDialogueStyle;
        this.isAllowChorusOrNotifyChorused = old.isAllowChorusOrNotifyChorused;
        this.isShowScore = old.isShowScore;
        this.description = old.description;
        this.canShowScore = old.canShowScore;
        this.canChorus = old.canChorus;
        this.level = old.level;
        this.singScoreLeading = old.singScoreLeading;


        this.isLyricAvailableForChorus = old.isLyricAvailableForChorus;
        this.hasAvailableLyric = old.hasAvailableLyric;
        this.maxVolumeOfOriginalVoice = old.maxVolumeOfOriginalVoice;
        this.gainOfOriginalVoice = old.gainOfOriginalVoice;
        this.hasEffectOfOriginalVoice = old.hasEffectOfOriginalVoice;

        this.androidVolumeMax = old.androidVolumeMax;
        this.androidVolumeMin = old.androidVolumeMin;
        this.androidVolumeCurrent = old.androidVolumeCurrent;
        this.agcGainVolume = old.agcGainVolume;
        this.deviceName = old.deviceName;

        this.headsetStatus = old.headsetStatus;
        this.supportVideoExtract = old.supportVideoExtract;
        this.isHQ = old.isHQ;
        this.autoSupplement = old.autoSupplement;

        this.uploadDescription = old.uploadDescription;
        this.uploadTopicIDArray = old.uploadTopicIDArray;
        this.sameTopic = old.sameTopic;

        this.lyricFirstTime = old.lyricFirstTime;
        this.audioType = old.audioType;

        this.toneStrength = old.toneStrength;
        this.reverberationStrength = old.reverberationStrength;

        this.publisherCharacter = old.publisherCharacter;
        this.lyricCharacterRecords = old.lyricCharacterRecords;
        this.songsMoodCharacter = old.songsMoodCharacter;
        this.videoHeight = old.videoHeight;
        this.mEQ = old.mEQ;

        this.isIdentificationVoice = old.isIdentificationVoice;

        this.deEsserId = old.deEsserId;
        this.deNoiseId = old.deNoiseId;

        this.boardSelfSingStartTime = old.boardSelfSingStartTime;
        this.singedLyric = old.singedLyric;
        this.singedLyricStartIndex = old.singedLyricStartIndex;
        this.singedLyricDraftPath = singedLyricDraftPath;
        this.moodPartEntity = old.moodPartEntity;

        this.isApplyTemplate = old.isApplyTemplate;

        this.roomTypeMoodTaskId = old.roomTypeMoodTaskId;
        this.roomTypeMoodIsDuet = old.roomTypeMoodIsDuet;

        this.isRank = old.isRank;
        this.isUserSetRank = old.isUserSetRank;
        this.rankRegion = old.rankRegion;
        this.branchRootId = old.branchRootId;
    }

    /**
     * Reads a JSON draft. Core keys are read with get methods, which throw JSONException when the
     * key is missing; unmarshall catches that and tries the Parcel form. Other keys use opt
     * methods with defaults, so drafts lacking them still load. Key names match toJsonObject, and
     * most also match the field names; exceptions include isAllowChorus and moodPartInfo.
     */
    private MoodMaterials(JSONObject jsonObject) throws JSONException {
        draftTimestamp = jsonObject.getLong("draftTimestamp");
        isSaveToLocal = jsonObject.getBoolean("isSaveToLocal");
        scriptId = jsonObject.getInt("scriptId");
        scriptName = jsonObject.getString("scriptName");
        scriptType = jsonObject.getInt("scriptType");
        singMode = jsonObject.getString("singMode");
        privacyType = jsonObject.getInt("privacyType");
        canChangeMusic = jsonObject.getBoolean("canChangeMusic");
        canTune = jsonObject.getBoolean("canTune");
        mToneId = jsonObject.getInt("mToneId");
        mReverberationId = jsonObject.getInt("mReverberationId");
        voiceFilePath = jsonObject.getString("voiceFilePath");
        voiceFileMd5 = jsonObject.getString("voiceFileMd5");
        coverFilePath = jsonObject.optString("coverFilePath");
        customCoverSourceFilePath = jsonObject.optString("customCoverSourceFilePath");
        customCoverVideoFrameIndex = jsonObject.optInt("customCoverVideoFrameIndex",-1);
        duration = jsonObject.getInt("duration");
        accompanyCutTimeMillis = jsonObject.getInt("accompanyCutTimeMillis");
        accompanyStartTimeMillis = jsonObject.getInt("accompanyStartTimeMillis");
        accompanyEndTimeMillis = jsonObject.getInt("accompanyEndTimeMillis");
        voiceStartTimeMillis = jsonObject.getInt("voiceStartTimeMillis");
        voiceEndTimeMillis = jsonObject.getInt("voiceEndTimeMillis");

        // getJSONArray throws if dialogues is missing, while an empty array gives an empty list.
        dialogues = new ArrayList<>();
        JSONArray dialoguesJsonArray = jsonObject.getJSONArray("dialogues");
        if(dialoguesJsonArray.length() > 0) {
            for (int i = 0; i < dialoguesJsonArray.length(); i++) {
                dialogues.add(new MoodDialogueEntity(dialoguesJsonArray.getJSONObject(i),true));
            }
        }
        // The exclusive music and image fields are final, so each branch assigns exactly once; a
        // missing key or one that is not an object gives null.
        JSONObject musicJsonObject = jsonObject.optJSONObject("scriptExclusiveMusic");
        if(musicJsonObject != null){
            scriptExclusiveMusic = new MoodMusicEntity(musicJsonObject,true);
        }else{
            scriptExclusiveMusic = null;
        }
        JSONObject imageJsonObject = jsonObject.optJSONObject("scriptExclusiveImage");
        if(imageJsonObject != null){
            scriptExclusiveImage = new MoodImageEntity(imageJsonObject,true);
        }else{
            scriptExclusiveImage = null;
        }
        // Not final, so a missing portrait simply leaves the field null.
        JSONObject userImageJsonObject = jsonObject.optJSONObject("userPortraitImage");
        if(userImageJsonObject != null){
            userPortraitImage = new MoodImageEntity(userImageJsonObject,true);
        }

        // The centers are stored as doubles in JSON and narrowed back to float here.
        dialogueCenterXPercent = (float) jsonObject.getDouble("dialogueCenterXPercent");
        dialogueCenterYPercent = (float) jsonObject.getDouble("dialogueCenterYPercent");
        mMusicVolume = jsonObject.getInt("mMusicVolume");
        mVoiceVolume = jsonObject.getInt("mVoiceVolume");
        // Drafts older than this key keep the -1 default.
        mTaVoiceVolume = jsonObject.optInt("mTaVoiceVolume", -1);
        mVoiceAlignment = jsonObject.getInt("mVoiceAlignment");
        mFrameworkGuessVoiceAlignment = jsonObject.optInt("mFrameworkGuessVoiceAlignment", 0);
        pitch = jsonObject.getInt("pitch");
        mColorMode = jsonObject.getInt("mColorMode");
        // Required: a draft without dialogue colors fails to load as JSON.
        mDialogueTextColor = new MoodDialogueColorEntity(jsonObject.getJSONObject("mDialogueTextColor"),true);

        JSONObject jsonImage = jsonObject.optJSONObject("mImage");
        if (jsonImage != null) {
            mImage = new MoodImageEntity(jsonImage, true);
        }
        // A missing key leaves the list null rather than empty; getMaskedImage and findCustomImage
        // treat the two alike.
        JSONArray jsonArray = jsonObject.optJSONArray("mCustomImages");
        if (jsonArray != null) {
            mCustomImages = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                mCustomImages.add(new MoodCustomImageEntity(jsonArray.optJSONObject(i), true));
            }
        }
        JSONArray jsonArray1 = jsonObject.optJSONArray("mStickers");
        if (jsonArray1 != null) {
            mStickers = new ArrayList<>();
            for (int i = 0; i < jsonArray1.length(); i++) {
                mStickers.add(new MoodAddedStickerEntity(jsonArray1.optJSONObject(i), true));
            }
        }
        JSONObject jsonMusic = jsonObject.optJSONObject("mMusic");
        if (jsonMusic != null) {
            mMusic = new MoodMusicEntity(jsonMusic, true);
        }
        mCoverStyleId = jsonObject.getInt("mCoverStyleId");
        mCoverTitle = jsonObject.getString("mCoverTitle");
        // The style is required and looked up from its stored id.
        mDialogueStyle = MoodDialogueStyle.look(jsonObject.getInt("mDialogueStyle"));
        videoMaterials = MoodVideoMaterials.parse(jsonObject.optJSONObject("videoMaterials"));
        chorusMaterials = MoodChorusMaterials.parse(jsonObject.optJSONObject("chorusMaterials"));

        isLyricAvailableForChorus = jsonObject.optBoolean("isLyricAvailableForChorus",false);
        // When hasAvailableLyric is missing, its default is the flag just read, so a draft with
        // only isLyricAvailableForChorus set to true reads both as true.
        hasAvailableLyric = jsonObject.optBoolean("hasAvailableLyric",isLyricAvailableForChorus);

        // Stored under the key isAllowChorus. A missing key gives false, unlike the true default
        // of a built draft.
        isAllowChorusOrNotifyChorused = jsonObject.optBoolean("isAllowChorus",false);
        // isShowScore likewise becomes false when its key is missing.
        isShowScore = jsonObject.optBoolean("isShowScore",false);
        description = jsonObject.optString("description");

        singScoreLeading = jsonObject.optInt("singScoreLeading",-1);

        // Chorus timing and the record offset default to 0 when absent.
        chorusStartTimeMillis = jsonObject.optInt("chorusStartTimeMillis",0);
        chorusEndTimeMillis = jsonObject.optInt("chorusEndTimeMillis",0);
        chorusSmoothTimeMillis = jsonObject.optInt("chorusSmoothTimeMillis",0);

        advanceRecordOffsetTimeMillis = jsonObject.optInt("advanceRecordOffsetTimeMillis",0);

        scoreMaterials = MoodScoreMaterials.parse(jsonObject.optJSONObject("scoreMaterials"));

        // Missing volume readings become 3002, as in the Parcel constructor.
        androidVolumeMax = jsonObject.optInt("androidVolumeMax", 3002);
        androidVolumeMin = jsonObject.optInt("androidVolumeMin", 3002);
        androidVolumeCurrent = jsonObject.optInt("androidVolumeCurrent", 3002);

        agcGainVolume = JsonUtils.optFloat(jsonObject, "agcGainVolume", 0.0f);
        deviceName = jsonObject.optString("deviceName", "none");
        headsetStatus = jsonObject.optInt("headsetStatus", 0);
        // Not read from JSON; it starts at 0 here, as in the builder and Parcel constructors.
        supportVideoExtract = 0;
        isHQ = jsonObject.optBoolean("isHQ", false);
        autoSupplement = jsonObject.optBoolean("autoSupplement", false);

        MoodSameTopicEntity tempSameTopic = MoodSameTopicEntity.parse(jsonObject.optJSONObject("sameTopic"));
        sameTopic = tempSameTopic;

        // -1 is passed when no audio type is stored; toJsonObject omits the key for a null type.
        AccompanyUtils.AccompanyAudioType tempType = AccompanyUtils.AccompanyAudioType.parseAccompanyAudioType(jsonObject.optInt("audioType",-1));

        // The default uses the same rule as the Parcel constructor, but a stored lyricFirstTime
        // wins: a draft with lyricFirstTime 1200 keeps 1200 whatever its script type.
        int defaultFirstTime = -1;
        if(scriptType == 2 && RoomConfig.SingModeEnum.NORMAL.value.equalsIgnoreCase(singMode)
                && mMusic != null && mMusic.getId() > 0){
            defaultFirstTime = -2;
        }
        lyricFirstTime = jsonObject.optInt("lyricFirstTime", defaultFirstTime);
        audioType = tempType;

        this.toneStrength = jsonObject.optInt("toneStrength",-1);
        this.reverberationStrength = jsonObject.optInt("reverberationStrength",-1);

        // An absent or empty array gives null, not an empty list. Entries that throw while parsing
        // are skipped, so a three-entry array with one bad record yields two records.
        JSONArray array = jsonObject.optJSONArray("lyricCharacterRecords");
        if(array == null || array.length() <= 0){
            this.lyricCharacterRecords = null;
        }else{
            this.lyricCharacterRecords = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                try {
                    MoodCharacterRecordEntity recordEntity =  new MoodCharacterRecordEntity(array.getJSONObject(i),false);
                    this.lyricCharacterRecords.add(recordEntity);
                }catch (Exception e){
                    continue;
                }
            }
        }

        // -1 when missing. toJsonObject writes it only together with non-empty records, so a draft
        // without records reads -1 here.
        this.publisherCharacter = jsonObject.optInt("publisherCharacter",-1);

        this.songsMoodCharacter = jsonObject.optInt("songsMoodCharacter",-1);
        // Width and height each fall back to the older single videoSize key and then to 0. So a
        // draft with only videoSize 720 restores as 720 by 720.
        int videoSize = jsonObject.optInt("videoSize",0);
        videoWidth = jsonObject.optInt("videoWidth",videoSize);
        videoHeight = jsonObject.optInt("videoHeight",videoSize);

        // The type from lookForAudioEngineId then reads its own parameters from mEQParams, which
        // is null when that key is absent.
        this.mEQ = MoodEditEqualizerType.lookForAudioEngineId(jsonObject.optInt("mEQ", -1));
        this.mEQ.parseParamsFromJson(jsonObject.optJSONObject("mEQParams"));

        this.isIdentificationVoice = jsonObject.optBoolean("isIdentificationVoice");

        this.deEsserId = jsonObject.optInt("deEsserId", -1);
        this.deNoiseId = jsonObject.optInt("deNoiseId", -1);

        this.boardSelfSingStartTime = jsonObject.optInt("boardSelfSingStartTime", -1);

        this.singedLyricStartIndex = jsonObject.optInt("singedLyricStartIndex", 0);

        // has is checked first so a missing key gives null; optString alone would return an empty
        // string.
        if(jsonObject.has("singedLyricDraftPath")){
            this.singedLyricDraftPath = jsonObject.optString("singedLyricDraftPath");
        }else{
            this.singedLyricDraftPath = null;
        }

        if(jsonObject.has("moodPartInfo")){
            // The key name moodPartInfo matches toJsonObject; a missing key leaves no part entity.
            this.moodPartEntity = MoodPartEntity.parse(jsonObject.optJSONObject("moodPartInfo"));
        }else{
            this.moodPartEntity = null;
        }

        // toJsonObject writes isPitchChanged only for scriptType 2, so other drafts derive it from
        // pitch: pitch 3 gives true and pitch 0 gives false.
        if (jsonObject.has("isPitchChanged")){
            this.isPitchChanged = jsonObject.optBoolean("isPitchChanged",false);
        }else {
            this.isPitchChanged = pitch != 0;
        }
        // optString gives an empty string when the key is absent, and toJsonObject omits an empty
        // id.
        this.roomTypeMoodTaskId = jsonObject.optString("roomTypeMoodTaskId");
        this.roomTypeMoodIsDuet = jsonObject.optInt("roomTypeMoodIsDuet",0);

        this.isRank = jsonObject.optBoolean("isRank",false);
        this.isUserSetRank = jsonObject.optBoolean("isUserSetRank",false);
        // Defaults to an empty string; the key is absent whenever the field was null at save time,
        // because put with a null value removes the mapping.
        this.branchRootId = jsonObject.optString("branchRootId", "");
    }

    /**
     * Builds the JSON that marshall writes, using the keys the JSON constructor reads. Optional
     * members are written only when non-null or non-empty. A JSONException from any put is caught
     * here and leaves only the keys already put; exceptions of other kinds are not caught.
     */
    private JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("draftTimestamp", draftTimestamp);
            jsonObject.put("isSaveToLocal", isSaveToLocal);
            jsonObject.put("scriptId", scriptId);
            jsonObject.put("scriptName", scriptName);
            jsonObject.put("scriptType", scriptType);
            jsonObject.put("singMode", singMode);
            jsonObject.put("privacyType", privacyType);
            jsonObject.put("canChangeMusic", canChangeMusic);
            jsonObject.put("canTune", canTune);
            jsonObject.put("mToneId", mToneId);
            jsonObject.put("mReverberationId", mReverberationId);
            jsonObject.put("voiceFilePath", voiceFilePath);
            jsonObject.put("voiceFileMd5", voiceFileMd5);
            // The cover path is omitted when null, and the reader's optString then yields an empty
            // string.
            if(coverFilePath != null) {
                jsonObject.put("coverFilePath", coverFilePath);
            }
            // The frame index is written only with a source path, and only when it is 0 or more;
            // the reader's default for it is -1.
            if(customCoverSourceFilePath != null) {
                jsonObject.put("customCoverSourceFilePath", customCoverSourceFilePath);
                if (customCoverVideoFrameIndex >= 0)
                    jsonObject.put("customCoverVideoFrameIndex",customCoverVideoFrameIndex);
            }
            jsonObject.put("duration", duration);
            jsonObject.put("accompanyCutTimeMillis", accompanyCutTimeMillis);
            jsonObject.put("accompanyStartTimeMillis", accompanyStartTimeMillis);
            jsonObject.put("accompanyEndTimeMillis", accompanyEndTimeMillis);
            jsonObject.put("voiceStartTimeMillis", voiceStartTimeMillis);
            jsonObject.put("voiceEndTimeMillis", voiceEndTimeMillis);
            jsonObject.put("chorusStartTimeMillis", chorusStartTimeMillis);
            jsonObject.put("chorusEndTimeMillis", chorusEndTimeMillis);
            jsonObject.put("chorusSmoothTimeMillis", chorusSmoothTimeMillis);
            jsonObject.put("advanceRecordOffsetTimeMillis", advanceRecordOffsetTimeMillis);
            // Each dialogue writes its own draft JSON. The array is written even when empty,
            // because the reader requires the key.
            JSONArray dialoguesJsonArray = new JSONArray();
            for (MoodDialogueEntity dialogue : dialogues) {
                dialoguesJsonArray.put(dialogue.toDraftJson());
            }
            jsonObject.put("dialogues", dialoguesJsonArray);
            if(scriptExclusiveMusic != null){
                jsonObject.put("scriptExclusiveMusic", scriptExclusiveMusic.toDraftJsonObject());
            }
            if(scriptExclusiveImage != null){
                jsonObject.put("scriptExclusiveImage", scriptExclusiveImage.toDraftJsonObject());
            }
            if(userPortraitImage != null){
                jsonObject.put("userPortraitImage",userPortraitImage.toDraftJsonObject());
            }

            jsonObject.put("dialogueCenterXPercent", dialogueCenterXPercent);
            jsonObject.put("dialogueCenterYPercent", dialogueCenterYPercent);
            jsonObject.put("mMusicVolume", mMusicVolume);
            jsonObject.put("mVoiceVolume", mVoiceVolume);
            jsonObject.put("mTaVoiceVolume", mTaVoiceVolume);
            jsonObject.put("mVoiceAlignment", mVoiceAlignment);
            jsonObject.put("mFrameworkGuessVoiceAlignment", mFrameworkGuessVoiceAlignment);
            jsonObject.put("pitch", pitch);
            jsonObject.put("mColorMode", mColorMode);
            // Dialogue colors are written without a null check, matching the reader, which
            // requires them through getJSONObject.
            jsonObject.put("mDialogueTextColor",mDialogueTextColor.toDraftJsonObject());
            if (mImage != null) {
                jsonObject.put("mImage", mImage.toDraftJsonObject());
            }
            // Null entries are skipped, so the restored list can be shorter than this one; an
            // empty list is omitted and restores as null.
            if (mCustomImages != null && mCustomImages.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mCustomImages.size(); i++) {
                    MoodCustomImageEntity entity = mCustomImages.get(i);
                    if (entity != null) {
                        jsonArray.put(entity.toDraftJsonObject());
                    }
                }
                jsonObject.put("mCustomImages", jsonArray);
            }
            if (mStickers != null && mStickers.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mStickers.size(); i++) {
                    MoodAddedStickerEntity entity = mStickers.get(i);
                    if (entity != null) {
                        jsonArray.put(entity.toDraftJsonObject());
                    }
                }
                jsonObject.put("mStickers", jsonArray);
            }
            if (mMusic != null) {
                jsonObject.put("mMusic", mMusic.toDraftJsonObject());
            }
            jsonObject.put("mCoverStyleId", mCoverStyleId);
            jsonObject.put("mCoverTitle", mCoverTitle);
            // The style is saved by id and restored through MoodDialogueStyle.look.
            jsonObject.put("mDialogueStyle", mDialogueStyle.getId());
            if (videoMaterials != null) {
                jsonObject.put("videoMaterials", videoMaterials.toJson());
            }
            if (chorusMaterials != null) {
                jsonObject.put("chorusMaterials", chorusMaterials.toJson());
            }
            if (scoreMaterials != null) {
                jsonObject.put("scoreMaterials", scoreMaterials.toJson());
            }
            // The flags are written under the names the reader uses, with isAllowChorus standing
            // for isAllowChorusOrNotifyChorused.
            jsonObject.put("isLyricAvailableForChorus", isLyricAvailableForChorus);
            jsonObject.put("hasAvailableLyric",hasAvailableLyric);
            jsonObject.put("isAllowChorus",isAllowChorusOrNotifyChorused);
            jsonObject.put("isShowScore", isShowScore);
            jsonObject.put("description", description);
            jsonObject.put("singScoreLeading", singScoreLeading);

            jsonObject.put("androidVolumeMax", this.androidVolumeMax);
            jsonObject.put("androidVolumeMin", this.androidVolumeMin);
            jsonObject.put("androidVolumeCurrent", this.androidVolumeCurrent);
            // Written as a string through String.valueOf, for example "0.5"; the reader reads it
            // back through JsonUtils.optFloat.
            jsonObject.put("agcGainVolume", String.valueOf(agcGainVolume));
            jsonObject.put("deviceName", this.deviceName);
            jsonObject.put("headsetStatus", this.headsetStatus);
            jsonObject.put("isHQ", this.isHQ);

            jsonObject.put("autoSupplement", this.autoSupplement);

            if(sameTopic != null){
                jsonObject.put("sameTopic",sameTopic.toJson());
            }

            jsonObject.put("lyricFirstTime", this.lyricFirstTime);
            // A null audio type is omitted and read back through parseAccompanyAudioType with -1.
            if(this.audioType != null){
                jsonObject.put("audioType",this.audioType.getType());
            }

            jsonObject.put("toneStrength", toneStrength);
            jsonObject.put("reverberationStrength", reverberationStrength);

            // A record that throws is skipped. publisherCharacter is written only in this branch.
            if(this.lyricCharacterRecords != null && this.lyricCharacterRecords.size() > 0){
                JSONArray recordArray = new JSONArray();
                for(MoodCharacterRecordEntity recordEntity : this.lyricCharacterRecords) {
                    try {
                        recordArray.put(recordEntity.toJson());
                    }catch (Exception e){
                        continue;
                    }
                }
                jsonObject.put("lyricCharacterRecords",recordArray);
                jsonObject.put("publisherCharacter",this.publisherCharacter);
            }
            jsonObject.put("songsMoodCharacter",songsMoodCharacter);

            // Both dimensions are written; the older videoSize key is read only as a fallback.
            jsonObject.put("videoWidth",videoWidth);
            jsonObject.put("videoHeight",videoHeight);

            // The EQ engine id and its parameters are written together, and both are omitted when
            // no EQ is set.
            if(this.mEQ != null) {
                jsonObject.put("mEQ", this.mEQ.engineId);
                jsonObject.put("mEQParams",this.mEQ.generateParamsToJson());
            }

            jsonObject.put("isIdentificationVoice", isIdentificationVoice);

            jsonObject.put("deEsserId", this.deEsserId);
            jsonObject.put("deNoiseId", this.deNoiseId);

            jsonObject.put("boardSelfSingStartTime", this.boardSelfSingStartTime);

            jsonObject.put("singedLyricStartIndex", this.singedLyricStartIndex);
            // A null lyric path is omitted, so the reader restores it as null.
            if(this.singedLyricDraftPath != null){
                jsonObject.put("singedLyricDraftPath", this.singedLyricDraftPath);
            }

            if(this.moodPartEntity != null){
                jsonObject.put("moodPartInfo",this.moodPartEntity.toJson());
            }
            // Only script type 2 stores the pitch flag; for other types the reader derives it from
            // pitch.
            if (scriptType == 2){
                jsonObject.put("isPitchChanged",this.isPitchChanged);
            }

            // A null or empty id is omitted, and the reader then gets an empty string.
            if(roomTypeMoodTaskId!=null&&roomTypeMoodTaskId.length()>0){
                jsonObject.put("roomTypeMoodTaskId", this.roomTypeMoodTaskId);
            }
            jsonObject.put("roomTypeMoodIsDuet", this.roomTypeMoodIsDuet);
            jsonObject.put("isRank", this.isRank);
            jsonObject.put("isUserSetRank", this.isUserSetRank);
            // A null branchRootId removes this key, and the reader falls back to an empty string.
            jsonObject.put("branchRootId", this.branchRootId);

        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public String getCoverFilePath() {
        return coverFilePath;
    }

    public String getCustomCoverSourceFilePath() {
        return customCoverSourceFilePath;
    }

    public void setCustomCoverSourceFilePath(String customCoverSourceFilePath) {
        this.customCoverSourceFilePath = customCoverSourceFilePath;
    }

    public int getCustomCoverVideoFrameIndex() {
        return customCoverVideoFrameIndex;
    }

    /**
     * Sets the cover image path, its source and the frame index together, without notifying
     * binders; an index below 0 is not written to JSON.
     */
    public void setCoverFilePath(String coverFilePath, String customCoverSourceFilePath, int videoFrameIndex) {
        this.coverFilePath = coverFilePath;
        this.customCoverSourceFilePath = customCoverSourceFilePath;
        this.customCoverVideoFrameIndex = videoFrameIndex;
    }

    public int getCoverStyleId() {
        return mCoverStyleId;
    }

    /**
     * Notifies cover style binders only on an actual change.
     */
    public void changeCoverStyleId(int styleId) {
        if(mCoverStyleId != styleId) {
            mCoverStyleId = styleId;
            notifyDataChanged(TYPE_COVER_STYLE_CHANGED);
        }
    }

    public String getCoverTitle() {
        return mCoverTitle;
    }

    /**
     * Null becomes an empty string, and binders are notified even if the title did not change.
     */
    public void changeCoverTitle(String title) {
        mCoverTitle = title == null ? "":title;
        notifyDataChanged(TYPE_COVER_TITLE_CHANGED);
    }

    /**
     * Kept in memory only: not serialized, and not carried by the copy constructor.
     */
    private String mCoverNickname=null;

    public void setCoverNickname(String nickname) {
        mCoverNickname = nickname;
    }

    public String getCoverNickname() {
        return mCoverNickname;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    /**
     * The timestamp is the first value in both the JSON and Parcel forms; setting it sends no
     * event.
     */
    public void setDraftTimestamp(long timestamp) {
        draftTimestamp = timestamp;
    }

    public boolean isSaveToLocal() {
        return isSaveToLocal;
    }

    /**
     * Stored without an event; both JSON and Parcel keep it.
     */
    public void changeSaveToLocal(boolean isSaveToLocal) {
        this.isSaveToLocal = isSaveToLocal;
    }

    public boolean isAllowChorusOrNotifyChorused() {
        return isAllowChorusOrNotifyChorused;
    }

    public void changeAllowChorusOrNotifyChorused(boolean allowChorusOrNotifyChorused) {
        isAllowChorusOrNotifyChorused = allowChorusOrNotifyChorused;
    }

    /**
     * True only for a chorus draft whose allow flag is set.
     */
    public boolean notifyBeChorusedUser() {
        return chorusMaterials != null && isAllowChorusOrNotifyChorused;
    }

    /**
     * For a chorus draft only canChorus counts; otherwise canChorus and the allow flag must both
     * be true. So with canChorus true and the flag false, a chorus draft gives true and any other
     * draft gives false.
     */
    public boolean allowBeChorus() {
        return chorusMaterials != null ? canChorus : canChorus && isAllowChorusOrNotifyChorused;
    }

    public boolean isShowScore() {
        return isShowScore;
    }

    public void changeShowScore(boolean showScore) {
        isShowScore = showScore;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns whether the description changed, treating null and empty as the same blank value.
     * Going from null to "" returns false; going from "a" to null stores null and returns true;
     * the same text again returns false.
     */
    public boolean setDescription(String desc) {
        if (((desc == null || desc.length() <= 0) && (description == null || description.length() <= 0))) {
            return false;
        }

        if (!TextUtils.equals(desc, description)) {
            description = desc;
            return true;
        }

        return false;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    /**
     * Stores the new type without notifying any binder.
     */
    public void changePrivacyType(int privacyType) {
        if(this.privacyType != privacyType) {
            this.privacyType = privacyType;
        }
    }

    public int getToneId() {
        return mToneId;
    }

    /**
     * Notifies tone binders on a change, or on every call when forceNotify is true, so a caller
     * can push the current tone again.
     */
    public void changeToneId(int toneId, boolean forceNotify) {
        boolean isChanged = false;
        if(mToneId != toneId) {
            mToneId = toneId;
            isChanged = true;
        }
        if(isChanged || forceNotify) {
            notifyDataChanged(TYPE_TONE_CHANGED);
        }
    }

    public int getReverberationId() {
        return mReverberationId;
    }

    /**
     * Same pattern as changeToneId: reverberation binders hear of a change, or of every call when
     * forceNotify is true.
     */
    public void changeReverberationId(int reverberationId, boolean forceNotify) {
        boolean isChanged = false;
        if(mReverberationId != reverberationId) {
            mReverberationId = reverberationId;
            isChanged = true;
        }
        if(isChanged || forceNotify) {
            notifyDataChanged(TYPE_REVERBERATION_CHANGED);
        }
    }

    /**
     * Compares engine ids, counting null as -1. Passing a different object with the same engine id
     * keeps the old object and sends no event, while passing null over a set EQ clears it and
     * notifies.
     */
    public void changeEQ(MoodEditEqualizerType equalizerType){
        int old = mEQ == null ? -1 : mEQ.engineId;
        int current = equalizerType == null ? -1 : equalizerType.engineId;
        if(old != current) {
            this.mEQ = equalizerType;
            notifyDataChanged(TYPE_EQ_CHANGED);
        }
    }

    public MoodEditEqualizerType getEQ() {
        return mEQ;
    }

    /**
     * A null type is ignored, so this method cannot set the de-esser back to -1; an equal id is
     * ignored as well.
     */
    public void changeDeEsser(MoodEditDeEsserType deEsserType){
        if(deEsserType != null && deEsserType.engineId != getDeEsserId()) {
            deEsserId = deEsserType.engineId;
            notifyDataChanged(TYPE_DEESSER_CHANGED);
        }
    }

    /**
     * Same rules as changeDeEsser, applied to de-noise.
     */
    public void changeDeNoise(MoodEditDeNoiseType deNoiseType){
        if(deNoiseType != null && deNoiseType.engineId != getDeNoiseId()) {
            deNoiseId = deNoiseType.engineId;
            notifyDataChanged(TYPE_DENOISE_CHANGED);
        }
    }

    public int getDeEsserId() {
        return deEsserId;
    }

    public int getDeNoiseId() {
        return deNoiseId;
    }

    public int getMusicVolume() {
        return mMusicVolume;
    }

    public int getVoiceVolume() {
        return mVoiceVolume;
    }

    public int getTaVoiceVolume() {
        return mTaVoiceVolume;
    }

    public int getVoiceAlignment() {
        return mVoiceAlignment;
    }

    public MoodDialogueColorEntity getDialogueColor() {
        return mDialogueTextColor;
    }

    public int getDialogueColorMode() {
        return mColorMode;
    }

    public MoodDialogueStyle getDialogueStyle() {
        return mDialogueStyle;
    }

    /**
     * Compares by identity. A different style notifies the dialogue style binders, which also
     * receive the color and color mode.
     */
    public void changeDialogueStyle(MoodDialogueStyle style) {
        if(style != this.mDialogueStyle) {
            mDialogueStyle = style;
            notifyDataChanged(TYPE_DIALOGUE_TEXT_STYLE_CHANGED);
        }
    }

    public List<MoodCustomImageEntity> getCustomImages() {
        return mCustomImages;
    }

    public MoodMusicEntity getMusic() {
        return mMusic;
    }

    public MoodImageEntity getUserPortraitImage() {
        return userPortraitImage;
    }

    public void setUserPortraitImage(MoodImageEntity userPortraitImage) {
        this.userPortraitImage = userPortraitImage;
    }

    /**
     * Any custom image hides the suggested image: this returns null when the list has entries, and
     * otherwise mImage, which may itself be null.
     */
    public MoodImageEntity getMaskedImage() {
        return mCustomImages != null && mCustomImages.size() != 0 ? null : mImage;
    }

    public MoodImageEntity getImage() {
        return mImage;
    }

    public List<MoodAddedStickerEntity> getStickers() {
        return mStickers;
    }

    /**
     * These volume and alignment setters store the value without notifying binders.
     */
    public void setMusicVolume(int volume) {
        mMusicVolume = volume;
    }

    public void setVoiceVolume(int volume) {
        mVoiceVolume = volume;
    }

    public void setVoiceAlignment(int alignment) {
        mVoiceAlignment = alignment;
    }

    public void setTaVoiceVolume(int taVoiceVolume){
        this.mTaVoiceVolume = taVoiceVolume;
    }

    public float getDialogueCenterXPercent() {
        return dialogueCenterXPercent;
    }

    public float getDialogueCenterYPercent() {
        return dialogueCenterYPercent;
    }

    public void setDraftVersionCode(String draftVersionCode){
        this.draftVersionCode = draftVersionCode;
    }

    public String getDraftVersionCode(){
        return draftVersionCode;
    }

    /**
     * Null is ignored. A different color object replaces the old one and notifies the style
     * binders; passing the same object does nothing.
     */
    public void setDialogueColor(MoodDialogueColorEntity colorEntity) {
        if(colorEntity == null) {
            return;
        }
        if(mDialogueTextColor == null || mDialogueTextColor != colorEntity) {
            mDialogueTextColor = colorEntity;
            notifyDataChanged(TYPE_DIALOGUE_TEXT_STYLE_CHANGED);
        }
    }

    /**
     * Notifies style binders only when the mode actually changes.
     */
    public void changeDialogueColorMode(int mode) {
        if(mColorMode != mode) {
            mColorMode = mode;
            notifyDataChanged(TYPE_DIALOGUE_TEXT_STYLE_CHANGED);
        }
    }

    public MoodPartEntity getMoodPartEntity() {
        return moodPartEntity;
    }

    /**
     * Snapshots the dialogues and their center into a saver, replacing any earlier snapshot;
     * restoreDialogue or clearDialogueSave ends it.
     */
    public void saveDialogue() {
        mDialogueSaver = new MoodMaterialsDialogueSaver(dialogueCenterXPercent, dialogueCenterYPercent, dialogues);
    }

    public void clearDialogueSave() {
        mDialogueSaver = null;
    }

    /**
     * Takes the snapshot and clears it first, so a second call does nothing. The list is cleared
     * and refilled in place because dialogues is final and binders may hold the same list.
     */
    public void restoreDialogue() {
        MoodMaterialsDialogueSaver saver = mDialogueSaver;
        mDialogueSaver = null;
        if(saver != null) {
            dialogues.clear();
            dialogues.addAll(saver.getDialogues());
            dialogueCenterXPercent = saver.getDialogueCenterXPercent();
            dialogueCenterYPercent = saver.getDialogueCenterYPercent();
            notifyDataChanged(TYPE_DIALOGUES_CHANGED);
        }
    }

    /**
     * Also stores the result in canShowScore. Showing a score needs score materials with at least
     * 5 self-sung lines and a duration of at least 10000 ms: 5 lines and 10000 gives true, while 4
     * lines or 9999 gives false.
     */
    public boolean hasScoreConfigure() {
        canShowScore = this.scoreMaterials != null && this.scoreMaterials.selfSingedLineCount >= 5 && duration >= 10 * 1000;
        return canShowScore;
    }

    /**
     * True when this draft is shorter than the given length; 8000 against 10000 gives true.
     */
    public boolean hasDurationLessRankConfigure(int duration) {
        return this.duration < duration;
    }

    /**
     * Inserts a dialogue at insertIndex, which may run from 0 up to the list size, only if it fits
     * between its neighbors. Indexes out of range and overlaps return without any change or event.
     * A new dialogue is placed at 0.5 and 0.85 of the frame.
     */
    public void addDialogue(int insertIndex, int startTimeMillis, int endTimeMillis, String textString) {
        if(insertIndex < 0) {
            return;
        }
        if(insertIndex > dialogues.size()) {
            return;
        }
        final MoodDialogueEntity dialogueBefore;
        final MoodDialogueEntity dialogueAfter;
        if(insertIndex == 0) {
            dialogueBefore = null;
        } else {
            dialogueBefore = dialogues.get(insertIndex - 1);
        }
        if(insertIndex == dialogues.size()) {
            dialogueAfter = null;
        } else {
            dialogueAfter = dialogues.get(insertIndex);
        }
        // && binds tighter than ||, so this tests two separate cases. The first dialogue must
        // start at 0 or later; any other must start strictly after the previous one ends. With
        // [0,1000] before it, a start of 1000 is rejected and 1001 is accepted.
        if(dialogueBefore == null && startTimeMillis < 0 || dialogueBefore != null && startTimeMillis <= dialogueBefore.getEndTime()) {
            return;
        }
        // The last dialogue may end at duration but not past it; any other must end strictly
        // before the next one starts. With [3000,4000] after it, an end of 2999 passes and 3000
        // fails.
        if(dialogueAfter == null && endTimeMillis > duration || dialogueAfter != null && endTimeMillis >= dialogueAfter.getStartTime()) {
            return;
        }
        MoodDialogueEntity sample = new MoodDialogueEntity(startTimeMillis, endTimeMillis, textString
                , 0.5f, 0.85f);
        dialogues.add(insertIndex, sample);
        notifyDataChanged(TYPE_DIALOGUES_CHANGED);
    }

    /**
     * Removes null dialogues and those with null or empty text through the iterator, which allows
     * deletion during the loop; binders get a single event, and only if something was removed.
     */
    public void clearEmptyDialogues() {
        boolean hasChanged = false;
        Iterator<MoodDialogueEntity> iterator = dialogues.iterator();
        while (iterator.hasNext()) {
            MoodDialogueEntity dialogue = iterator.next();
            if(dialogue == null || dialogue.getDialogue() == null || dialogue.getDialogue().length() <= 0) {
                iterator.remove();
                hasChanged = true;
            }
        }
        if(hasChanged) {
            notifyDataChanged(TYPE_DIALOGUES_CHANGED);
        }
    }

    /**
     * The index and the entity must agree by equals, so a stale index for a list that has changed
     * since the click removes nothing.
     */
    public void deleteDialogues(int clicked, MoodDialogueEntity dialogue) {
        if(dialogue == null) {
            return;
        }
        MoodDialogueEntity item = findDialogue(clicked);
        if(item == null || !item.equals(dialogue)) {
            return;
        }
        dialogues.remove(clicked);
        notifyDataChanged(TYPE_DIALOGUES_CHANGED);
    }

    /**
     * All dialogues share one center, so this moves them together: a center of 0.5 offset by 0.1
     * becomes 0.6. No event is sent.
     */
    public void offsetDialogueLocation(int clicked, MoodDialogueEntity dialogue, float offsetXPercent, float offsetYPercent) {
        dialogueCenterXPercent += offsetXPercent;
        dialogueCenterYPercent += offsetYPercent;
    }

    /**
     * After the same index check, the text is set on the stored item, and also on the caller's
     * object when that is a different but equal one, so both stay in step. No event is sent.
     */
    public void editDialogue(int clicked, MoodDialogueEntity dialogue, String textString) {
        if(dialogue == null) {
            return;
        }
        MoodDialogueEntity item = findDialogue(clicked);
        if(item == null || !item.equals(dialogue)) {
            return;
        }
        item.setDialogue(textString);
        if (item != dialogue)
            dialogue.setDialogue(textString);
    }

    /**
     * Null for any index outside 0 to size minus 1.
     */
    public MoodDialogueEntity findDialogue(int index) {
        if(index < 0 || index >= dialogues.size()) {
            return null;
        }
        return dialogues.get(index);
    }

    /**
     * Accepts only an image that has a local file and differs from the current one. The selection
     * flag moves from the old image to the new one before binders are told.
     */
    public void changeSuggestImage(MoodImageEntity image) {
        if(image != null && image.haslocalFile() && mImage != image) {
            if(mImage != null) {
                mImage.setSelected(false);
            }
            image.setSelected(true);
            mImage = image;
            notifyDataChanged(TYPE_IMAGE_CHANGED);
        }
    }

    /**
     * Appends to an existing list, or adopts the given list when there was none. A null or empty
     * argument, or the current list itself, is ignored. After adoption the list is the caller's
     * object, so later appends change it too.
     */
    public void changeCustomImage(List<MoodCustomImageEntity> images) {
        if(images != null && images.size() > 0 && mCustomImages != images) {
            if(mCustomImages != null) {
                mCustomImages.addAll(images);
            } else {
                mCustomImages = images;
            }
            notifyDataChanged(TYPE_IMAGE_CHANGED);
        }
    }

    /**
     * Uses the same index and equals check as for dialogues; a match is removed by index and the
     * image binders are told.
     */
    public void deleteCustomImage(MoodCustomImageEntity imageBefore, int clicked) {
        if(imageBefore == null) {
            return;
        }
        MoodCustomImageEntity imageItem = findCustomImage(clicked);
        if(imageItem == null || !imageItem.equals(imageBefore)) {
            return;
        }
        mCustomImages.remove(clicked);
        notifyDataChanged(TYPE_IMAGE_CHANGED);
    }

    /**
     * Drops all custom images at once, so getMaskedImage returns mImage again.
     */
    public void dropCustomImages() {
        if (mCustomImages != null) {
            mCustomImages = null;
            notifyDataChanged(TYPE_IMAGE_CHANGED);
        }
    }

    /**
     * Rotates only the stored item and sends no event.
     */
    public void rotateImage(MoodCustomImageEntity image, int clicked) {
        if(image == null) {
            return;
        }
        MoodCustomImageEntity imageItem = findCustomImage(clicked);
        if(imageItem == null || !imageItem.equals(image)) {
            return;
        }
        imageItem.rotateCW();
    }

    /**
     * Flips the stored item, and also the caller's object when that is a distinct equal one,
     * keeping both in step; no event is sent.
     */
    public void horizontalTurnOverImage(MoodCustomImageEntity image, int clicked) {
        if(image == null) {
            return;
        }
        MoodCustomImageEntity imageItem = findCustomImage(clicked);
        if(imageItem == null || !imageItem.equals(image)) {
            return;
        }
        imageItem.horizontalTurnOver();
        if (imageItem != image)
            image.horizontalTurnOver();
    }

    /**
     * Same as the horizontal flip, along the other axis.
     */
    public void verticalTurnOverImage(MoodCustomImageEntity image, int clicked) {
        if(image == null) {
            return;
        }
        MoodCustomImageEntity imageItem = findCustomImage(clicked);
        if(imageItem == null || !imageItem.equals(image)) {
            return;
        }
        imageItem.verticalTurnOver();
        if (imageItem != image)
            image.verticalTurnOver();
    }

    /**
     * Sets the crop range, as fractions, on the stored item and on a distinct equal copy; no event
     * is sent.
     */
    public void updateImageRange(int clicked, MoodCustomImageEntity image, float leftRatio, float topRatio, float rightRatio, float bottomRatio) {
        if(image == null) {
            return;
        }
        MoodCustomImageEntity imageItem = findCustomImage(clicked);
        if(imageItem == null || !imageItem.equals(image)) {
            return;
        }
        imageItem.setRange(leftRatio, topRatio, rightRatio, bottomRatio);
        if (imageItem != image)
            image.setRange(leftRatio, topRatio, rightRatio, bottomRatio);
    }

    /**
     * Null for a missing list or an index out of range.
     */
    public MoodCustomImageEntity findCustomImage(int index) {
        if(index < 0 || mCustomImages == null || index >= mCustomImages.size()) {
            return null;
        }
        return mCustomImages.get(index);
    }

    /**
     * Makes a custom image for an existing file with a positive size. Its range is a centered
     * square crop, given as fractions of width and height, then turned to match the file's exif
     * rotation. A missing file, or a width or height of 0 or less, gives null.
     */
    public MoodCustomImageEntity generateCustomImage(File file, int width, int height) {
        if(file == null || !file.exists()) {
            return null;
        }
        if(width <= 0 || height <= 0) {
            return null;
        }
        MoodCustomImageEntity entity = new MoodCustomImageEntity(file);
        // center crop to a square, as fractions of the image size
        RectF rectF;
        // For 1200 by 800 the cut is (1200 - 800) / 2 / 1200, about 0.1667, giving the range
        // 0.1667, 0, 0.8333, 1. An 800 by 1200 image gets the same cut taken from top and bottom
        // instead.
        if(width > height) {
            float ratioWidth = width * 1.0f;
            float ratioHeight = height * 1.0f;
            float cutWidthRatio = (ratioWidth - ratioHeight) / 2.0f / ratioWidth;
            rectF = new RectF(cutWidthRatio, 0.0f, 1 - cutWidthRatio, 1.0f);
        } else if(width < height) {
            float ratioWidth = width * 1.0f;
            float ratioHeight = height * 1.0f;
            float cutHeightRatio = (ratioHeight - ratioWidth) / 2.0f / ratioHeight;
            rectF = new RectF(0.0f, cutHeightRatio, 1.0f, 1 - cutHeightRatio);
        } else {
            rectF = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        }
        // map the crop rect into the stored orientation given by the exif rotation
        ImageCropper.ExifEntity exifEntity = new ImageCropper().decodeImageExif(file.getAbsolutePath());
        if(exifEntity != null) {
            // Java's % keeps the sign of the left side, so a rotation of -90 gives -1 and needs
            // its own case label; 90 and -270 both land in the quarter-turn case.
            int orientation = (exifEntity.exifRotation / 90) % 4;
            switch (orientation) {
                // Quarter turn. With the 1200 by 800 range above: left takes top, 0; top takes 1 -
                // right, 0.1667; right takes bottom, 1; bottom takes 1 - left, 0.8333.
                case -3:
                case 1: {
                    RectF exifRectF = new RectF();
                    exifRectF.left = rectF.top;
                    exifRectF.top = 1.0f - rectF.right;
                    exifRectF.right = rectF.bottom;
                    exifRectF.bottom = 1.0f - rectF.left;
                    rectF = exifRectF;
                    break;
                }
                // Half turn mirrors both axes. The range 0.1667, 0, 0.8333, 1 maps to itself,
                // because a centered crop is symmetric.
                case -2:
                case 2: {
                    RectF exifRectF = new RectF();
                    exifRectF.left = 1.0f - rectF.right;
                    exifRectF.top = 1.0f - rectF.bottom;
                    exifRectF.right = 1.0f - rectF.left;
                    exifRectF.bottom = 1.0f - rectF.top;
                    rectF = exifRectF;
                    break;
                }
                // Three-quarter turn. The range 0.1667, 0, 0.8333, 1 maps to left 1 - bottom = 0,
                // top = left 0.1667, right 1 - top = 1 and bottom = right 0.8333.
                case -1:
                case 3: {
                    RectF exifRectF = new RectF();
                    exifRectF.left = 1.0f - rectF.bottom;
                    exifRectF.top = rectF.left;
                    exifRectF.right = 1.0f - rectF.top;
                    exifRectF.bottom = rectF.right;
                    rectF = exifRectF;
                    break;
                }
                // Zero or any other value keeps the crop unchanged, as does a file for which no
                // exif entity is returned.
                case 0:
                default:
                    break;
            }
        }
        // Returns whatever setRange returns for the new entity.
        return entity.setRange(rectF.left, rectF.top, rectF.right, rectF.bottom);
    }

    /**
     * Works as a toggle. A different music is selected and the old one deselected, while passing
     * the current music deselects it and leaves none chosen. Binders are told in both cases; null
     * is ignored.
     */
    public void changeMusic(MoodMusicEntity music) {
        if(music == null) {
            return;
        }
        if(mMusic != music) {
            if(mMusic != null) {
                mMusic.setSelected(false);
            }
            mMusic = music;
            mMusic.setSelected(true);
        } else {
            mMusic.setSelected(false);
            mMusic = null;
        }
        notifyDataChanged(TYPE_MUSIC_CHANGED);
    }

    /**
     * Counts 0 when the list is null.
     */
    public int getStickersCount() {
        return mStickers == null ? 0 : mStickers.size();
    }

    /**
     * Only stickers whose local file exists are added. The list is created on first use, and the
     * new sticker travels as the event argument for the sticker-added binders.
     */
    public void addSticker(MoodAddedStickerEntity sticker) {
        if(sticker == null || !sticker.isLocalFileExists()) {
            return;
        }
        if(mStickers == null) {
            mStickers = new ArrayList<>();
        }
        mStickers.add(sticker);
        notifyDataChanged(TYPE_STICKER_ADDED, sticker);
    }

    /**
     * Same index and equals check; the scale is set on the stored item and on a distinct equal
     * copy, without an event.
     */
    public void scaleSticker(int clicked, MoodAddedStickerEntity sticker, float scale) {
        if(sticker == null) {
            return;
        }
        MoodAddedStickerEntity stickerItem = findSticker(clicked);
        if(stickerItem == null || !stickerItem.equals(sticker)) {
            return;
        }
        stickerItem.setScale(scale);
        if (stickerItem != sticker)
            sticker.setScale(scale);
    }

    /**
     * Sets the rotation on both copies, after the same check, without an event.
     */
    public void rotateSticker(int clicked, MoodAddedStickerEntity sticker, float rotate) {
        if(sticker == null) {
            return;
        }
        MoodAddedStickerEntity stickerItem = findSticker(clicked);
        if(stickerItem == null || !stickerItem.equals(sticker)) {
            return;
        }
        stickerItem.setRotate(rotate);
        if (stickerItem != sticker)
            sticker.setRotate(rotate);
    }

    /**
     * Moves the sticker center by the given fractions on both copies, after the same check,
     * without an event.
     */
    public void offsetStickerLocation(int clicked, MoodAddedStickerEntity sticker, float offsetXPercent, float offsetYPercent, int screenWidthPixels, int screenHeightPixels) {
        if(sticker == null) {
            return;
        }
        MoodAddedStickerEntity stickerItem = findSticker(clicked);
        if(stickerItem == null || !stickerItem.equals(sticker)) {
            return;
        }
        stickerItem.offsetCenterXYPercent(offsetXPercent, offsetYPercent);
        if (stickerItem != sticker)
            sticker.offsetCenterXYPercent(offsetXPercent, offsetYPercent);
    }

    /**
     * Removes the stored item and sends the clicked index as the event argument; next passes that
     * index on to the sticker-deleted binders together with the list after removal.
     */
    public void deleteSticker(int clicked, MoodAddedStickerEntity sticker) {
        if(sticker == null) {
            return;
        }
        MoodAddedStickerEntity stickerItem = findSticker(clicked);
        if(stickerItem == null || !stickerItem.equals(sticker)) {
            return;
        }
        mStickers.remove(stickerItem);
        notifyDataChanged(TYPE_STICKER_DELETED, clicked);
    }

    /**
     * Null for a missing list or an index out of range.
     */
    private MoodAddedStickerEntity findSticker(int clicked) {
        if(clicked < 0 || mStickers == null || clicked >= mStickers.size()) {
            return null;
        }
        return mStickers.get(clicked);
    }

    /**
     * Builds a sticker centered in the frame from an entity with a local file. One wider or taller
     * than the video is scaled by the smaller of the two ratios: a 1440 by 720 sticker on a 720 by
     * 1280 frame gets min(0.5, 1.78) = 0.5. A sticker that fits keeps its starting scale, and null
     * input or a missing local file gives null.
     */
    public MoodAddedStickerEntity generateAddedSticker(MoodStickerEntity entity, int width, int height) {
        if(entity == null || !entity.haslocalFile()) {
            return null;
        }
        MoodAddedStickerEntity sticker = new MoodAddedStickerEntity(entity, entity.getLocalFile(), width, height, 0.5f, 0.5f);
        sticker.setCenterXPercent(0.5f);
        sticker.setCenterYPercent(0.5f);
        if(width > videoWidth || height > videoHeight) {
            sticker.setScale(Math.min(videoWidth * 1.0f / width, videoHeight * 1.0f / height));
        }
        return sticker;
    }

    /**
     * The original-voice setters and getters below only hold values in memory; JSON and Parcel do
     * not keep them.
     */
    public void setMaxVolumeOfOriginalVoice(float maxVolumeOfOriginalVoice){
        this.maxVolumeOfOriginalVoice = maxVolumeOfOriginalVoice;
    }

    public float getMaxVolumeOfOriginalVoice(){
        return this.maxVolumeOfOriginalVoice;
    }

    public void setGainOfOriginalVoice(float gainOfOriginalVoice) {
        this.gainOfOriginalVoice = gainOfOriginalVoice;
    }

    public float getGainOfOriginalVoice() {
        return gainOfOriginalVoice;
    }

    public void setHasEffectOfOriginalVoice(boolean hasEffectOfOriginalVoice){
        this.hasEffectOfOriginalVoice = hasEffectOfOriginalVoice;
    }

    public boolean isHasEffectOfOriginalVoice(){
        return this.hasEffectOfOriginalVoice;
    }

    public int getAndroidVolumeMax() {
        return androidVolumeMax;
    }

    public int getAndroidVolumeMin() {
        return androidVolumeMin;
    }

    public int getAndroidVolumeCurrent() {
        return androidVolumeCurrent;
    }

    public float getAgcGainVolume() {
        return agcGainVolume;
    }

    public boolean isHQ() {
        return isHQ;
    }

    public void setHQ(boolean HQ) {
        isHQ = HQ;
    }

    public String getUploadDescription() {
        return uploadDescription;
    }

    public void setUploadDescription(String uploadDescription) {
        this.uploadDescription = uploadDescription;
    }

    public String getUploadTopicIDArray() {
        return uploadTopicIDArray;
    }

    public void setUploadTopicIDArray(String uploadTopicIDArray) {
        this.uploadTopicIDArray = uploadTopicIDArray;
    }

    public MoodSameTopicEntity getSameTopic(){
        return this.sameTopic;
    }

    public void setSameTopic(MoodSameTopicEntity sameTopic){
        this.sameTopic = sameTopic;
    }

    public MoodEditScoreConfig.Level getSingScoreLevel() {
        return level;
    }

    public int getSingScoreLeading() {
        return singScoreLeading;
    }

    /**
     * Sets the level and the leading together; only the leading is written to JSON.
     */
    public void setSingScoreLeading(MoodEditScoreConfig.Level level, int singScoreLeading) {
        this.level = level;
        this.singScoreLeading = singScoreLeading;
    }

    /**
     * The strength setters send no event; both values go to JSON with -1 as the unset value.
     */
    public void setToneStrength(int toneStrength) {
        this.toneStrength = toneStrength;
    }

    public int getToneStrength() {
        return toneStrength;
    }

    public void setReverberationStrength(int reverberationStrength) {
        this.reverberationStrength = reverberationStrength;
    }

    public int getReverberationStrength(){
        return reverberationStrength;
    }

    public NewLyricInfo getSingedLyric() {
        return singedLyric;
    }

    public boolean isApplyTemplate() {
        return isApplyTemplate;
    }

    public void setApplyTemplate(boolean applyTemplate) {
        isApplyTemplate = applyTemplate;
    }

    public boolean isRank() {
        return isRank;
    }

    public boolean isUserSetRank() {
        return isUserSetRank;
    }

    public void setUserSetRank(boolean userSetRank) {
        isUserSetRank = userSetRank;
    }

    public void setRank(boolean rank) {
        isRank = rank;
    }

    public void setBranchRootId(String branchRootId) {
        this.branchRootId = branchRootId;
    }

    public String getBranchRootId() {
        return branchRootId;
    }

    public String getRankRegion() {
        return rankRegion;
    }

    public void setRankRegion(String rankRegion) {
        this.rankRegion = rankRegion;
    }

    /**
     * Receives an event code, one binder and an optional argument, and forwards the current state
     * only when the binder implements the interface for that code; other binders are skipped
     * without error. Only the sticker events use objArg, and each checks its type first.
     */
    @Override
    protected void next(int type, MoodMaterialsBinder binder, Object objArg) {
        switch (type){
            case TYPE_DIALOGUES_CHANGED:{
                if(binder instanceof MoodMaterialsDialoguesBinder){
                    MoodMaterialsDialoguesBinder dialoguesBinder = (MoodMaterialsDialoguesBinder)binder;
                    dialoguesBinder.onDialoguesChanged(dialogues,dialogueCenterXPercent,dialogueCenterYPercent);
                }
            }
            break;
            case TYPE_DIALOGUE_TEXT_STYLE_CHANGED:{
                if(binder instanceof MoodMaterialsDialogueStyleBinder){
                    MoodMaterialsDialogueStyleBinder styleBinder = (MoodMaterialsDialogueStyleBinder)binder;
                    styleBinder.onDialoguesStyleChanged(mDialogueTextColor,mColorMode,mDialogueStyle);
                }
            }
            break;
            case TYPE_IMAGE_CHANGED:{
                if(binder instanceof MoodMaterialsImageBinder){
                    MoodMaterialsImageBinder imageBinder = (MoodMaterialsImageBinder) binder;
                    // Image binders get the suggested image's file, or null, together with the
                    // custom image list, which may be null.
                    imageBinder.onImageChanged(mImage == null ? null:mImage.getLocalFile(),mCustomImages);
                }
            }
            break;
            case TYPE_MUSIC_CHANGED:{
                if(binder instanceof MoodMaterialsMusicBinder){
                    MoodMaterialsMusicBinder musicBinder = (MoodMaterialsMusicBinder)binder;
                    musicBinder.onMusicChanged(mMusic);
                }
            }
            break;
            case TYPE_STICKER_ADDED:{
                if(binder instanceof MoodMaterialsStickerAddedBinder){
                    MoodMaterialsStickerAddedBinder stickerAddedBinder = (MoodMaterialsStickerAddedBinder)binder;
                    if(objArg instanceof MoodAddedStickerEntity) {
                        stickerAddedBinder.onStickerAdded((MoodAddedStickerEntity) objArg, mStickers);
                    }
                }
            }
            break;
            case TYPE_STICKER_DELETED:{
                if(binder instanceof MoodMaterialsStickerDeletedBinder){
                    MoodMaterialsStickerDeletedBinder stickerDeletedBinder = (MoodMaterialsStickerDeletedBinder)binder;
                    if(objArg instanceof Integer) {
                        stickerDeletedBinder.onStickerDeleted((Integer) objArg, mStickers);
                    }
                }
            }
            break;
            case TYPE_TONE_CHANGED: {
                if (binder instanceof MoodMaterialsToneChangedBinder){
                    MoodMaterialsToneChangedBinder toneChangedBinder = (MoodMaterialsToneChangedBinder)binder;
                    toneChangedBinder.onToneIdChanged(mToneId);
                }
            }
            break;
            case TYPE_REVERBERATION_CHANGED: {
                if (binder instanceof MoodMaterialsReverberationChangedBinder){
                    MoodMaterialsReverberationChangedBinder changedBinder = (MoodMaterialsReverberationChangedBinder)binder;
                    changedBinder.onReverberationIdChanged(mReverberationId);
                }
            }
            break;
            case TYPE_STICKER_INITIAL:{
                if(binder instanceof MoodMaterialsStickerInitialedBinder){
                    MoodMaterialsStickerInitialedBinder stickerInitialBinder = (MoodMaterialsStickerInitialedBinder)binder;
                    stickerInitialBinder.onStickerInitialed(mStickers);
                }
            }
            break;
            case TYPE_COVER_STYLE_CHANGED:{
                if(binder instanceof MoodMaterialsCoverStyleBinder){
                    MoodMaterialsCoverStyleBinder coverStyleBinder = (MoodMaterialsCoverStyleBinder)binder;
                    coverStyleBinder.onCoverStyleIdChanged(mCoverStyleId);
                }
            }
            break;
            case TYPE_COVER_TITLE_CHANGED:{
                if(binder instanceof MoodMaterialsCoverTitleBinder){
                    MoodMaterialsCoverTitleBinder coverTitleBinder = (MoodMaterialsCoverTitleBinder)binder;
                    coverTitleBinder.onCoverTitleChanged(mCoverTitle);
                }
            }
            break;
            case TYPE_EQ_CHANGED:{
                if(binder instanceof MoodMaterialsEQChangedBinder){
                    MoodMaterialsEQChangedBinder eqChangedBinder = (MoodMaterialsEQChangedBinder)binder;
                    eqChangedBinder.onEQChanged(mEQ);
                }
            }
            break;
            case TYPE_DEESSER_CHANGED: {
                if(binder instanceof MoodMaterialsDeEsserChangedBinder){
                    MoodMaterialsDeEsserChangedBinder deEsserChangedBinder = (MoodMaterialsDeEsserChangedBinder)binder;
                    deEsserChangedBinder.onDeEsserChanged(deEsserId);
                }
            }
            break;
            case TYPE_DENOISE_CHANGED: {
                if(binder instanceof MoodMaterialsDeNoiseChangedBinder){
                    MoodMaterialsDeNoiseChangedBinder deNoiseChangedBinder = (MoodMaterialsDeNoiseChangedBinder)binder;
                    deNoiseChangedBinder.onDeNoiseChanged(deNoiseId);
                }
            }
            break;
            default:{

            }
        }
    }

    /**
     * Throws IllegalStateException for a binder that lacks the interface for the code; any other
     * code accepts any binder.
     */
    @Override
    protected void checkBinder(int type, MoodMaterialsBinder binder) throws IllegalArgumentException {
        switch (type){
            case TYPE_DIALOGUES_CHANGED:{
                if(!(binder instanceof MoodMaterialsDialoguesBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_DIALOGUE_TEXT_STYLE_CHANGED:{
                if(!(binder instanceof MoodMaterialsDialogueStyleBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_IMAGE_CHANGED:{
                if(!(binder instanceof MoodMaterialsImageBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_MUSIC_CHANGED:{
                if(!(binder instanceof MoodMaterialsMusicBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_STICKER_ADDED:{
                if(!(binder instanceof MoodMaterialsStickerAddedBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_STICKER_DELETED:{
                if(!(binder instanceof MoodMaterialsStickerDeletedBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_STICKER_INITIAL:{
                if(!(binder instanceof MoodMaterialsStickerInitialedBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_TONE_CHANGED:{
                if(!(binder instanceof MoodMaterialsToneChangedBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_REVERBERATION_CHANGED:{
                if(!(binder instanceof MoodMaterialsReverberationChangedBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_COVER_STYLE_CHANGED:{
                if(!(binder instanceof MoodMaterialsCoverStyleBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_COVER_TITLE_CHANGED:{
                if(!(binder instanceof MoodMaterialsCoverTitleBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_EQ_CHANGED:{
                if(!(binder instanceof MoodMaterialsEQChangedBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_DEESSER_CHANGED:{
                if(!(binder instanceof MoodMaterialsDeEsserChangedBinder)){
                    throw new IllegalStateException();
                }
            }
            break;
            case TYPE_DENOISE_CHANGED: {
                if (!(binder instanceof MoodMaterialsDeNoiseChangedBinder)) {
                    throw new IllegalStateException();
                }
            }
            break;
            default:{

            }
        }
    }

    /**
     * Writes only the fields up to the dialogue style, in the exact order the Parcel constructor
     * reads them. Later fields, such as the video, chorus and score materials, are left out and
     * come back as defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(draftTimestamp);
        dest.writeByte((byte) (isSaveToLocal ? 1 : 0));
        dest.writeInt(scriptId);
        dest.writeString(scriptName);
        dest.writeInt(scriptType);
        dest.writeString(singMode);
        dest.writeInt(privacyType);
        dest.writeInt(videoWidth);
        dest.writeByte((byte) (canChangeMusic ? 1 : 0));
        dest.writeByte((byte) (canTune ? 1 : 0));
        dest.writeInt(mToneId);
        dest.writeInt(mReverberationId);
        dest.writeString(voiceFilePath);
        dest.writeString(voiceFileMd5);
        dest.writeString(coverFilePath);
        dest.writeInt(duration);
        dest.writeInt(voiceStartTimeMillis);
        dest.writeInt(voiceEndTimeMillis);
        dest.writeInt(accompanyCutTimeMillis);
        dest.writeInt(accompanyStartTimeMillis);
        dest.writeInt(accompanyEndTimeMillis);
        dest.writeTypedList(dialogues);
        dest.writeByte((byte) (isTextBold ? 1 : 0));
        dest.writeInt(textSizePx);
        dest.writeInt(textBgPaddingPx);
        dest.writeParcelable(scriptExclusiveMusic, flags);
        dest.writeParcelable(scriptExclusiveImage, flags);
        dest.writeParcelable(userPortraitImage, flags);
        dest.writeFloat(dialogueCenterXPercent);
        dest.writeFloat(dialogueCenterYPercent);
        dest.writeInt(mMusicVolume);
        dest.writeInt(mVoiceVolume);
        dest.writeInt(mVoiceAlignment);
        dest.writeInt(pitch);
        dest.writeInt(mColorMode);
        dest.writeParcelable(mDialogueTextColor, flags);
        dest.writeParcelable(mImage, flags);
        dest.writeTypedList(mCustomImages);
        dest.writeTypedList(mStickers);
        dest.writeParcelable(mMusic, flags);
        dest.writeInt(mCoverStyleId);
        dest.writeString(mCoverTitle);
        // The style is written by its id, and the Parcel constructor looks it up again with
        // MoodDialogueStyle.look.
        dest.writeInt(mDialogueStyle.getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Package-private root type that ties every binder interface below to Bindable's type
     * parameter.
     */
    interface MoodMaterialsBinder{}

    /**
     * Each sub-interface receives the state for one event code; a listener implements only the
     * ones it needs.
     */
    public interface MoodMaterialsDialoguesBinder extends MoodMaterialsBinder {
        void onDialoguesChanged(List<MoodDialogueEntity> dialogues, float centerXPercent, float centerYPercent);
    }

    public interface MoodMaterialsDialogueStyleBinder extends MoodMaterialsBinder {
        void onDialoguesStyleChanged(MoodDialogueColorEntity colorEntity, int colorMode, MoodDialogueStyle mStyle);
    }

    public interface MoodMaterialsImageBinder extends MoodMaterialsBinder {
        void onImageChanged(File imageFile, List<MoodCustomImageEntity> customImageEntities);
    }

    public interface MoodMaterialsMusicBinder extends MoodMaterialsBinder {
        void onMusicChanged(MoodMusicEntity musicEntity);
    }

    /**
     * Receives the newly added sticker together with the whole list, which already contains it.
     */
    public interface MoodMaterialsStickerAddedBinder extends MoodMaterialsBinder {
        void onStickerAdded(MoodAddedStickerEntity added, List<MoodAddedStickerEntity> stickers);
    }

    /**
     * Receives the clicked index and the list after the removal.
     */
    public interface MoodMaterialsStickerDeletedBinder extends MoodMaterialsBinder {
        void onStickerDeleted(int clicked, List<MoodAddedStickerEntity> stickers);
    }

    public interface MoodMaterialsToneChangedBinder extends MoodMaterialsBinder {
        void onToneIdChanged(int toneId);
    }

    public interface MoodMaterialsReverberationChangedBinder extends MoodMaterialsBinder {
        void onReverberationIdChanged(int reverberationId);
    }

    public interface MoodMaterialsStickerInitialedBinder extends MoodMaterialsBinder {
        void onStickerInitialed(List<MoodAddedStickerEntity> stickers);
    }

    public interface MoodMaterialsCoverStyleBinder extends MoodMaterialsBinder {
        void onCoverStyleIdChanged(int coverStyleId);
    }

    public interface MoodMaterialsCoverTitleBinder extends MoodMaterialsBinder {
        void onCoverTitleChanged(String coverTitle);
    }

    public interface MoodMaterialsEQChangedBinder extends MoodMaterialsBinder {
        void onEQChanged(MoodEditEqualizerType equalizerType);
    }

    public interface MoodMaterialsDeEsserChangedBinder extends MoodMaterialsBinder {
        void onDeEsserChanged(int deEsserId);
    }

    public interface MoodMaterialsDeNoiseChangedBinder extends MoodMaterialsBinder {
        void onDeNoiseChanged(int deNoiseId);
    }

    /**
     * Maps the script type to a report label. 0 gives talkabout; 1 and 2 give chorus when chorus
     * materials exist, otherwise beat; 3 gives creation; 5 and 6 give duet when roomTypeMoodIsDuet
     * is 1, otherwise beat; any other type gives an empty string. For example, type 6 with a duet
     * flag of 0 gives beat.
     */
    public String getReportScriptType() {
        String typeStr = "";
        switch (this.scriptType) {
            case 0: {
                typeStr = "talkabout";
                break;
            }
            case 1:
            case 2: {
                if(this.chorusMaterials != null) {
                    typeStr = "chorus";
                } else {
                    typeStr = "beat";
                }
                break;
            }
            case 3: {
                typeStr = "creation";
                break;
            }
            case 5:
            case 6: {
                if (roomTypeMoodIsDuet == 1) {
                    typeStr = "duet";
                } else {
                    typeStr = "beat";
                }
            }

        }
        return typeStr;
    }

}
