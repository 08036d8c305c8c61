/*
 * Holds the editable state of one voice-plus-instrument recording draft: the recorded voice and
 * instrument audio files with their MD5 values, the notation and its lyric, four timed performance
 * record lists, a background image, custom images, stickers, audio-effect settings and upload
 * metadata. Mutating methods such as changeToneId, addSticker and changeCustomImage update a field
 * and then call notifyDataChanged with one of the TYPE_ constants. next routes each constant to
 * the binder sub-interface whose callback matches it, and checkBinder rejects a binder that lacks
 * that interface. Drafts are saved with marshall, which writes JSON through toJsonObject. They are
 * loaded with unmarshall, which reads that JSON back or, when parsing it fails, reads the string
 * as raw Parcel bytes in the order writeToParcel uses. New drafts come from Builder, edited copies
 * come from the copy constructor, and a single static slot passes one instance between screens.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.binding.Bindable;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.image.ImageCropper;
import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.LyricScrolledRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringSwitchRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricParser;
import com.pelnoren.chunk.model.mood.accompanied.PitchRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicInstrumentAccompaniedMaterials extends Bindable<MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsBinder> implements Parcelable {
    /**
     * Event codes passed to notifyDataChanged. next and checkBinder both switch on these values,
     * so a new code needs a case in each of them plus its own binder sub-interface.
     */
    public static final int TYPE_IMAGE_CHANGED = 1;
    public static final int TYPE_STICKER_ADDED = 2;
    public static final int TYPE_STICKER_DELETED = 3;
    public static final int TYPE_TONE_CHANGED = 4;
    public static final int TYPE_REVERBERATION_CHANGED = 5;
    public static final int TYPE_STICKER_INITIAL = 6;
    public static final int TYPE_EQPARAMS_CHANGED = 7;
    public static final int TYPE_DEESSER_CHANGED = 8;
    public static final int TYPE_DENOISE_CHANGED = 9;

    /**
     * Marker type that every callback interface below extends, letting the Bindable base hold
     * binders of mixed kinds. next narrows each binder with instanceof before calling it, so a
     * binder may implement any subset of these interfaces.
     */
    interface MusicInstrumentAccompaniedMaterialsBinder {
    }

    public interface MusicInstrumentAccompaniedMaterialsImageBinder extends MusicInstrumentAccompaniedMaterialsBinder {
        /**
         * img is the background image's local file, or null when no background image is set.
         * mCustomImages is the live stored list and may be null after dropCustomImages.
         */
        void onImageChanged(File img, List<MoodCustomImageEntity> mCustomImages);
    }

    public interface MusicInstrumentAccompaniedMaterialsStickerAddedBinder extends MusicInstrumentAccompaniedMaterialsBinder {
        /**
         * added is the sticker just appended, and stickers is the whole stored list, which already
         * contains it.
         */
        void onStickerAdded(MoodAddedStickerEntity added, List<MoodAddedStickerEntity> stickers);
    }

    public interface MusicInstrumentAccompaniedMaterialsStickerDeletedBinder extends MusicInstrumentAccompaniedMaterialsBinder {
        /**
         * deletedIndex is the position the sticker held before removal, and the list passed in is
         * already one element shorter.
         */
        void onStickerDeleted(int deletedIndex, List<MoodAddedStickerEntity> stickers);
    }

    public interface MusicInstrumentAccompaniedMaterialsToneChangedBinder extends MusicInstrumentAccompaniedMaterialsBinder {
        void onToneIdChanged(int toneId);
    }

    public interface MusicInstrumentAccompaniedMaterialsReverberationChangedBinder extends MusicInstrumentAccompaniedMaterialsBinder {
        void onReverberationIdChanged(int reverberationId);
    }

    public interface MusicInstrumentAccompaniedMaterialsStickerInitialedBinder extends MusicInstrumentAccompaniedMaterialsBinder {
        void onStickerInitialed(List<MoodAddedStickerEntity> stickers);
    }

    public interface MusicInstrumentAccompaniedMaterialsEQChangedBinder extends MusicInstrumentAccompaniedMaterialsBinder {
        void onEQChanged(MoodEditEqualizerType eq);
    }

    public interface MusicInstrumentAccompaniedMaterialsDeEsserChangedBinder extends MusicInstrumentAccompaniedMaterialsBinder {
        void onDeEsserChanged(int deEsserId);
    }

    public interface MusicInstrumentAccompaniedMaterialsDeNoiseChangedBinder extends MusicInstrumentAccompaniedMaterialsBinder {
        void onDeNoiseChanged(int deNoiseId);
    }

    public final int scriptType = 4;
    /**
     * Limit that generateAddedSticker compares against both the width and the height of a new
     * sticker; a larger sticker is scaled down so that neither side exceeds it.
     */
    public final int videoSize;
    public final String voiceFilePath;
    public final String voiceFileMd5;
    public final String musicInstrumentFilePath;
    public final String musicInstrumentFileMd5;
    public final int notationId;
    public final int categoryId;
    public final String notationName;
    /**
     * Optional. It stays null unless the Builder, setUserPortraitImage or a stored draft supplies
     * it, and toJsonObject omits it when null.
     */
    private MoodImageEntity userPortraitImage;
    /**
     * Volumes and alignment have plain setters with no notification and no range check; the
     * Builder sets both volumes but not the alignment, which starts at 0.
     */
    private int mMusicInstrumentVolume;
    private int mVoiceVolume;
    private int mVoiceAlignment;

    public final MusicInstrumentAccompaniedLyricEntity lyric;
    private int duration;
    /**
     * Changed through changeToneId and changeReverberationId, which notify binders; the Builder
     * sets both together through setToneAndReverberationId.
     */
    private int mToneId;
    private int mReverberationId;

    /**
     * The four record lists are final and are taken by reference from the Builder, the copy origin
     * or a stored draft. Loading from JSON always creates them, so they are non-null after a JSON
     * load even when the draft saved none.
     */
    public final ArrayList<ChordPressRecordEntity> chordPressRecord;
    public final ArrayList<MusicFingeringSwitchRecordEntity> musicFingeringSwitchRecord;
    public final ArrayList<PitchRecordEntity> pitchSwitchRecord;
    public final ArrayList<LyricScrolledRecordEntity> lyricScrollRecord;

    /**
     * Background image chosen through changeSuggestImage. While any custom image exists,
     * getMaskedImage hides it and returns null.
     */
    private MoodImageEntity mImage;
    /**
     * Null or empty means no custom images. changeCustomImage either adopts a caller's list or
     * appends to the existing one, and dropCustomImages sets it back to null.
     */
    private List<MoodCustomImageEntity> mCustomImages;
    /**
     * Created lazily by addSticker, so it is null until the first sticker is added unless a draft
     * or copy supplied a list.
     */
    private List<MoodAddedStickerEntity> mStickers;

    private boolean isSaveToLocal;
    private int privacyType;

    private String coverFilePath;

    private String description;
    private String uploadDescription;
    private String uploadTopicIDArray;
    private long draftTimestamp;
    /**
     * Not written to JSON or to the parcel. Only the copy constructor carries it over, so a
     * reloaded draft starts at 0.
     */
    public int supportVideoExtract = 0;

    private MoodSameTopicEntity sameTopic;

    private boolean isApplyTemplate;

    /**
     * Null until changeEQ or a JSON load sets it. Loading always looks a type up, using -1 when
     * the draft has no "mEQ" key.
     */
    private MoodEditEqualizerType mEQ;

    /**
     * -1 is the field default for these effect settings. On JSON load the two strengths fall back
     * to -1 when absent, while deEsserId and deNoiseId read 0 from a draft without those keys.
     */
    private int deEsserId = -1;
    private int deNoiseId = -1;
    public int toneStrength = -1;
    public int reverberationStrength = -1;
    private boolean isRank;
    /**
     * Starts true. JSON loading sets it from the stored "isRank" value, or true when that key is
     * absent, and no method changes it afterwards.
     */
    private boolean isDraftRank = true;
    private String rankRegion;
    private String branchRootId;
    /**
     * Public and optional. toJsonObject writes it under "mMusic" only when non-null, and it is
     * read back from the same key.
     */
    public MoodMusicEntity music;

    /**
     * Rebuilds an instance through the deprecated Parcel constructor. unmarshall uses it for
     * drafts stored as raw parcel bytes.
     */
    public static final Creator<MusicInstrumentAccompaniedMaterials> CREATOR = new Creator<MusicInstrumentAccompaniedMaterials>() {
        @Override
        public MusicInstrumentAccompaniedMaterials createFromParcel(Parcel source) {
            return new MusicInstrumentAccompaniedMaterials(source);
        }

        @Override
        public MusicInstrumentAccompaniedMaterials[] newArray(int size) {
            return new MusicInstrumentAccompaniedMaterials[size];
        }
    };

    /**
     * Single shared slot for handing one instance to the next screen. A new build call replaces
     * any instance not yet taken.
     */
    private static ActivityDataTransmitHolder mHolderInstance;

    public static void buildActivityDataTransmitHolder(MusicInstrumentAccompaniedMaterials notation) {
        mHolderInstance = new ActivityDataTransmitHolder(notation);
    }

    /**
     * Take-once read: the slot is cleared before returning, so a second call returns null until
     * buildActivityDataTransmitHolder runs again.
     */
    public static MusicInstrumentAccompaniedMaterials provideActivityDataTransmit() {
        ActivityDataTransmitHolder holderInstance = mHolderInstance;
        mHolderInstance = null;
        return holderInstance != null ? holderInstance.notation : null;
    }

    private static class ActivityDataTransmitHolder {
        private final MusicInstrumentAccompaniedMaterials notation;

        private ActivityDataTransmitHolder(MusicInstrumentAccompaniedMaterials notation) {
            this.notation = notation;
        }
    }

    /**
     * Returns null for null input or when building the JSON text throws. Otherwise it returns the
     * text that unmarshall parses back.
     */
    public static String marshall(MusicInstrumentAccompaniedMaterials src) {
        if (src == null) {
            return null;
        }
        String ret = null;
        try {
            ret = src.toJsonObject().toString();
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Null or empty input gives null. JSON parsing is tried first, and any exception there sends
     * the same string down the Parcel path. That includes a required key missing in the JSON
     * constructor, not only text that is not JSON.
     */
    public static MusicInstrumentAccompaniedMaterials unmarshall(Context context, String src) {
        if (src != null && src.length() > 0) {
            try {
                JSONObject json = new JSONObject(src);
                return new MusicInstrumentAccompaniedMaterials(context.getResources(), json);
            } catch (Exception e) {
                // Not JSON: fall back to data written as raw Parcel bytes
                Parcel parcel = null;
                MusicInstrumentAccompaniedMaterials ret = null;

                try {
                    parcel = Parcel.obtain();

                    // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so a string
                    // that carries raw bytes one per char turns back into the same byte array.
                    byte[] bytes = src.getBytes(Charset.forName("ISO-8859-1"));
                    parcel.unmarshall(bytes, 0, bytes.length);
                    // Reading must start at the beginning of the loaded data, so the position is
                    // reset after unmarshall fills the Parcel.
                    parcel.setDataPosition(0);
                    ret = CREATOR.createFromParcel(parcel);

                    // The JSON path hands resources and a parser to the lyric constructor; here
                    // the parser's configColors is applied to the chords of the parcel-read lyric
                    // instead. If only this step throws, ret is already set and is still returned.
                    MusicInstrumentAccompaniedLyricEntity lyric = ret.lyric;
                    MusicInstrumentAccompaniedLyricParser parser = new MusicInstrumentAccompaniedLyricParser();
                    parser.configColors(context.getResources(), lyric.mChords);
                } catch(Exception ed) {
                } finally {
                    // The Parcel is recycled whether or not reading succeeded, and failures there
                    // are swallowed. If reading itself failed, ret is still null and the caller
                    // gets null.
                    if (parcel != null) {
                        try {
                            parcel.recycle();
                        } catch (Exception ef) {
                        }
                    }
                }
                return ret;
            }
        } else {
            return null;
        }
    }

    /**
     * Key names here must match those read by the JSON constructor. Null optional objects and null
     * or empty lists are left out, and null list elements are skipped. A JSONException stops
     * filling the object, and the keys written so far are returned.
     */
    private JSONObject toJsonObject() {
        JSONObject json = new JSONObject();

        try {
            json.put("draftTimestamp", this.draftTimestamp);
            json.put("isSaveToLocal", this.isSaveToLocal);
            json.put("privacyType", this.privacyType);
            json.put("categoryId", this.categoryId);
            json.put("notationId", this.notationId);
            json.put("notationName", this.notationName);
            json.put("videoSize", this.videoSize);
            json.put("lyric", this.lyric.toDraftJsonObject());
            json.put("duration", this.duration);
            json.put("mToneId", this.mToneId);
            json.put("mReverberationId", this.mReverberationId);
            json.put("voiceFilePath", this.voiceFilePath);
            json.put("voiceFileMd5", this.voiceFileMd5);
            json.put("musicInstrumentFilePath", this.musicInstrumentFilePath);
            json.put("musicInstrumentFileMd5", this.musicInstrumentFileMd5);
            // Optional objects are written only when present, and the JSON constructor reads them
            // back with optJSONObject to match.
            if (this.userPortraitImage != null) {
                json.put("userPortraitImage", this.userPortraitImage.toDraftJsonObject());
            }
            json.put("mMusicInstrumentVolume", this.mMusicInstrumentVolume);
            json.put("mVoiceVolume", this.mVoiceVolume);
            json.put("mVoiceAlignment", this.mVoiceAlignment);
            if (this.mImage != null) {
                json.put("mImage", this.mImage.toDraftJsonObject());
            }
            // A null or empty list writes no key at all. On load, mCustomImages and mStickers then
            // stay null, while the four record lists come back as empty lists.
            if (this.mCustomImages != null && this.mCustomImages.size() > 0) {
                JSONArray array = new JSONArray();

                for (int i = 0; i < mCustomImages.size(); i++) {
                    MoodCustomImageEntity image = mCustomImages.get(i);
                    if (image != null) {
                        array.put(image.toDraftJsonObject());
                    }
                }
                json.put("mCustomImages", array);
            }

            if (this.mStickers != null && this.mStickers.size() > 0) {
                JSONArray array = new JSONArray();

                for (int i = 0; i < mStickers.size(); i++) {
                    MoodAddedStickerEntity sticker = mStickers.get(i);
                    if (sticker != null) {
                        array.put(sticker.toDraftJsonObject());
                    }
                }
                json.put("mStickers", array);
            }
            // Chord and pitch records are written with toJsonObject, while the other entities use
            // toDraftJsonObject. The JSON constructor mirrors this by rebuilding chord and pitch
            // records without the extra true argument.
            if (this.chordPressRecord != null && this.chordPressRecord.size() > 0) {
                JSONArray array = new JSONArray();

                for (int i = 0; i < chordPressRecord.size(); i++) {
                    ChordPressRecordEntity record = chordPressRecord.get(i);
                    if (record != null) {
                        array.put(record.toJsonObject());
                    }
                }
                json.put("chordPressRecord", array);
            }
            if (this.musicFingeringSwitchRecord != null && this.musicFingeringSwitchRecord.size() > 0) {
                JSONArray array = new JSONArray();

                for (int i = 0; i < musicFingeringSwitchRecord.size(); i++) {
                    MusicFingeringSwitchRecordEntity record = musicFingeringSwitchRecord.get(i);
                    if (record != null) {
                        array.put(record.toDraftJsonObject());
                    }
                }
                json.put("musicFingeringSwitchRecord", array);
            }
            if (this.pitchSwitchRecord != null && this.pitchSwitchRecord.size() > 0) {
                JSONArray array = new JSONArray();

                for (int i = 0; i < pitchSwitchRecord.size(); i++) {
                    PitchRecordEntity record = pitchSwitchRecord.get(i);
                    if (record != null) {
                        array.put(record.toJsonObject());
                    }
                }
                json.put("pitchSwitchRecord", array);
            }
            if (this.lyricScrollRecord != null && this.lyricScrollRecord.size() > 0) {
                JSONArray array = new JSONArray();

                for (int i = 0; i < lyricScrollRecord.size(); i++) {
                    LyricScrolledRecordEntity record = lyricScrollRecord.get(i);
                    if (record != null) {
                        array.put(record.toDraftJsonObject());
                    }
                }
                json.put("lyricScrollRecord", array);
            }
            if (this.coverFilePath != null) {
                json.put("coverFilePath", this.coverFilePath);
            }
            json.put("description", this.description);
            if (this.sameTopic != null) {
                json.put("sameTopic", this.sameTopic.toJson());
            }

            // The strengths are always written, so a -1 value is stored and read back unchanged.
            json.put("toneStrength", this.toneStrength);
            json.put("reverberationStrength", this.reverberationStrength);
            // The equalizer is stored as its engine id plus a separate parameters object. Loading
            // looks the type up by that id and then applies the parameters to the looked-up type.
            if (this.mEQ != null) {
                json.put("mEQ", this.mEQ.engineId);
                json.put("mEQParams", this.mEQ.generateParamsToJson());
            }
            json.put("deEsserId", this.deEsserId);
            json.put("deNoiseId", this.deNoiseId);
            // isDraftRank is not written; on load it is derived from this same "isRank" key.
            json.put("isRank", this.isRank);
            json.put("branchRootId",branchRootId);
            if(music!=null){
                json.put("mMusic",music.toDraftJsonObject());
            }
        } catch (JSONException e) {
        }

        return json;
    }

    /**
     * Keys read with getLong, getInt, getString and getJSONObject are required and throw
     * JSONException when missing, which makes unmarshall try parcel parsing instead. Keys read
     * with the opt methods may be absent. Entities saved with toDraftJsonObject are rebuilt with a
     * true argument.
     */
    private MusicInstrumentAccompaniedMaterials(Resources resources, JSONObject json) throws JSONException {

        this.draftTimestamp = json.getLong("draftTimestamp");
        this.isSaveToLocal = json.getBoolean("isSaveToLocal");
        this.privacyType = json.getInt("privacyType");
        this.categoryId = json.getInt("categoryId");
        this.notationId = json.getInt("notationId");
        this.notationName = json.getString("notationName");
        this.videoSize = json.getInt("videoSize");
        // The lyric is built from its own nested object together with resources and a fresh
        // parser.
        this.lyric = new MusicInstrumentAccompaniedLyricEntity(json.getJSONObject("lyric"), resources, new MusicInstrumentAccompaniedLyricParser(), true);
        this.duration = json.getInt("duration");
        this.mToneId = json.getInt("mToneId");
        this.mReverberationId = json.getInt("mReverberationId");
        this.voiceFilePath = json.getString("voiceFilePath");
        this.voiceFileMd5 = json.getString("voiceFileMd5");
        this.musicInstrumentFilePath = json.getString("musicInstrumentFilePath");
        this.musicInstrumentFileMd5 = json.getString("musicInstrumentFileMd5");
        JSONObject userPortraitImage = json.optJSONObject("userPortraitImage");
        if (userPortraitImage != null) {
            this.userPortraitImage = new MoodImageEntity(userPortraitImage, true);
        }
        this.mMusicInstrumentVolume = json.getInt("mMusicInstrumentVolume");
        this.mVoiceVolume = json.getInt("mVoiceVolume");
        this.mVoiceAlignment = json.getInt("mVoiceAlignment");
        JSONObject mImage = json.optJSONObject("mImage");
        if (mImage != null) {
            this.mImage = new MoodImageEntity(mImage, true);
        }
        // A present but empty array yields an empty list rather than null. Each element is read
        // with optJSONObject and passed straight to the entity constructor.
        JSONArray mCustomImages = json.optJSONArray("mCustomImages");
        if (mCustomImages != null) {
            this.mCustomImages = new ArrayList<>();
            for (int i = 0; i < mCustomImages.length(); i++) {
                MoodCustomImageEntity image =
                        new MoodCustomImageEntity(
                                mCustomImages.optJSONObject(i),
                                true);
                this.mCustomImages.add(image);
            }
        }
        JSONArray mStickers = json.optJSONArray("mStickers");
        if (mStickers != null) {
            this.mStickers = new ArrayList<>();

            for (int i = 0; i < mStickers.length(); i++) {
                MoodAddedStickerEntity sticker =
                        new MoodAddedStickerEntity(
                                mStickers.optJSONObject(i),
                                true);
                this.mStickers.add(sticker);
            }
        }

        // Each record list is created before its array is read, so it is non-null even when the
        // key is missing or the array is empty.
        this.chordPressRecord = new ArrayList<>();
        JSONArray chordPressRecordArray = json.optJSONArray("chordPressRecord");
        if(chordPressRecordArray != null && chordPressRecordArray.length() > 0) {
            for(int i = 0; i < chordPressRecordArray.length(); i++) {
                this.chordPressRecord.add(new ChordPressRecordEntity(
                        chordPressRecordArray.optJSONObject(i)
                ));
            }
        }

        this.musicFingeringSwitchRecord = new ArrayList<>();
        JSONArray musicFingeringSwitchRecordArray = json.optJSONArray("musicFingeringSwitchRecord");
        if(musicFingeringSwitchRecordArray != null && musicFingeringSwitchRecordArray.length() > 0) {
            for(int i = 0; i < musicFingeringSwitchRecordArray.length(); i++) {
                this.musicFingeringSwitchRecord.add(new MusicFingeringSwitchRecordEntity(
                        musicFingeringSwitchRecordArray.optJSONObject(i), true
                ));
            }
        }

        this.pitchSwitchRecord = new ArrayList<>();
        JSONArray pitchSwitchRecordArray = json.optJSONArray("pitchSwitchRecord");
        if(pitchSwitchRecordArray != null && pitchSwitchRecordArray.length() > 0) {
            for(int i = 0; i < pitchSwitchRecordArray.length(); i++) {
                this.pitchSwitchRecord.add(new PitchRecordEntity(
                        pitchSwitchRecordArray.optJSONObject(i)
                ));
            }
        }

        this.lyricScrollRecord = new ArrayList<>();
        JSONArray lyricScrollRecordArray = json.optJSONArray("lyricScrollRecord");
        if(lyricScrollRecordArray != null && lyricScrollRecordArray.length() > 0) {
            for(int i = 0; i < lyricScrollRecordArray.length(); i++) {
                this.lyricScrollRecord.add(new LyricScrolledRecordEntity(
                        lyricScrollRecordArray.optJSONObject(i), true
                ));
            }
        }

        // optString returns an empty string for an absent key, so a draft saved without a cover
        // path loads with "" rather than null. The same holds for description.
        this.coverFilePath = json.optString("coverFilePath");

        this.description = json.optString("description");
        this.sameTopic = MoodSameTopicEntity.parse(json.optJSONObject("sameTopic"));

        this.toneStrength = json.optInt("toneStrength", -1);
        this.reverberationStrength = json.optInt("reverberationStrength", -1);
        // A missing "mEQ" key is looked up as -1, and the stored parameters are applied to
        // whatever type the lookup returns.
        this.mEQ = MoodEditEqualizerType.lookForAudioEngineId(json.optInt("mEQ", -1));
        this.mEQ.parseParamsFromJson(json.optJSONObject("mEQParams"));
        // optInt without a default returns 0 when the key is missing, so these two ids load as 0
        // rather than -1 from older drafts.
        this.deEsserId = json.optInt("deEsserId");
        this.deNoiseId = json.optInt("deNoiseId");
        this.isRank = json.optBoolean("isRank", false);
        // Reads the same "isRank" key as the line above but defaults to true. The two flags differ
        // only when the key is absent: isRank is then false and isDraftRank is true.
        this.isDraftRank = json.optBoolean("isRank", true);
        this.branchRootId=json.optString("branchRootId","");
        JSONObject musicObject=json.optJSONObject("mMusic");
        if(musicObject!=null){
            music=new MoodMusicEntity(musicObject,true);
        }
    }

    /**
     * Field order must mirror writeToParcel exactly, because Parcel data carries no field names;
     * categoryId comes last in both. Description, de-esser, de-noise, equalizer, strengths, rank
     * data and music are not in this form and keep their field defaults.
     */
    @Deprecated
    protected MusicInstrumentAccompaniedMaterials(Parcel in) {
        this.draftTimestamp = in.readLong();
        this.isSaveToLocal = in.readByte() != 0;
        this.privacyType = in.readInt();
        this.notationId = in.readInt();
        this.notationName = in.readString();
        this.videoSize = in.readInt();
        this.lyric = in.readParcelable(MusicInstrumentAccompaniedLyricEntity.class.getClassLoader());
        this.duration = in.readInt();
        this.mToneId = in.readInt();
        this.mReverberationId = in.readInt();
        this.voiceFilePath = in.readString();
        this.voiceFileMd5 = in.readString();
        this.musicInstrumentFilePath = in.readString();
        this.musicInstrumentFileMd5 = in.readString();
        this.userPortraitImage = in.readParcelable(MoodImageEntity.class.getClassLoader());
        this.mMusicInstrumentVolume = in.readInt();
        this.mVoiceVolume = in.readInt();
        this.mVoiceAlignment = in.readInt();
        this.mImage = in.readParcelable(MoodImageEntity.class.getClassLoader());
        this.mCustomImages = in.createTypedArrayList(MoodCustomImageEntity.CREATOR);
        this.mStickers = in.createTypedArrayList(MoodAddedStickerEntity.CREATOR);
        this.chordPressRecord = in.createTypedArrayList(ChordPressRecordEntity.CREATOR);
        this.musicFingeringSwitchRecord = in.createTypedArrayList(MusicFingeringSwitchRecordEntity.CREATOR);
        this.pitchSwitchRecord = in.createTypedArrayList(PitchRecordEntity.CREATOR);
        this.lyricScrollRecord = in.createTypedArrayList(LyricScrolledRecordEntity.CREATOR);
        this.coverFilePath = in.readString();
        this.categoryId = in.readInt();
    }

    /**
     * Copies only what the Builder holds. mVoiceAlignment, the images, custom images, stickers,
     * description and equalizer keep their defaults, deEsserId stays -1, and the record lists are
     * the Builder's own list objects.
     */
    private MusicInstrumentAccompaniedMaterials(Builder builder) {
        categoryId=builder.categoryId;
        notationId=builder.notationId;
        notationName=builder.notationName;
        videoSize=builder.videoSize;
        voiceFilePath = builder.voiceFilePath;
        voiceFileMd5 = builder.voiceFileMd5;
        musicInstrumentFilePath = builder.musicInstrumentFilePath;
        musicInstrumentFileMd5 = builder.musicInstrumentFileMd5;
        userPortraitImage = builder.userPortraitImage;

        chordPressRecord = builder.chordPressRecord;
        musicFingeringSwitchRecord = builder.musicFingeringSwitchRecord;
        pitchSwitchRecord = builder.pitchSwitchRecord;
        lyricScrollRecord = builder.lyricScrollRecord;

        lyric = builder.lyric;
        mMusicInstrumentVolume = builder.musicInstrumentVolume;
        mVoiceVolume = builder.voiceVolume;

        duration = builder.duration;
        mToneId = builder.toneId;
        mReverberationId = builder.reverberationId;
        sameTopic=builder.sameTopic;
        toneStrength = builder.toneStrength;
        reverberationStrength = builder.reverberationStrength;
        deNoiseId = builder.deNoiseId;
        branchRootId=builder.branchRootId;
        music=builder.music;
    }

    /**
     * Builds an edited copy. Audio paths, MD5 values, the cover path, image, custom images and
     * stickers come from the arguments, and every other field shown comes from origin. References
     * are assigned, not copied, so lyric, the record lists and the entity objects are shared with
     * origin. isDraftRank is not carried over and starts true.
     */
    public MusicInstrumentAccompaniedMaterials(MusicInstrumentAccompaniedMaterials origin,
                                               String newVoiceFilePath, String newVoiceFileMd5,
                                               String newMusicInstrumentFilePath, String newMusicInstrumentFileMd5,
                                               String newCoverFilePath,
                                               MoodImageEntity image, List<MoodCustomImageEntity> customImages, List<MoodAddedStickerEntity> stickers) {
        supportVideoExtract = origin.supportVideoExtract;
        draftTimestamp = origin.draftTimestamp;
        isSaveToLocal = origin.isSaveToLocal;
        privacyType = origin.privacyType;
        notationId = origin.notationId;
        categoryId= origin.categoryId;
        notationName=origin.notationName;
        videoSize=origin.videoSize;
        lyric = origin.lyric;
        duration = origin.duration;
        mToneId = origin.mToneId;
        mReverberationId = origin.mReverberationId;

        voiceFilePath = newVoiceFilePath;
        voiceFileMd5 = newVoiceFileMd5;
        musicInstrumentFilePath = newMusicInstrumentFilePath;
        musicInstrumentFileMd5 = newMusicInstrumentFileMd5;
        userPortraitImage = origin.userPortraitImage;
        mMusicInstrumentVolume = origin.mMusicInstrumentVolume;
        mVoiceVolume = origin.mVoiceVolume;
        mVoiceAlignment = origin.mVoiceAlignment;
        mImage = image;
        mCustomImages = customImages;
        mStickers = stickers;
        chordPressRecord = origin.chordPressRecord;
        musicFingeringSwitchRecord = origin.musicFingeringSwitchRecord;
        pitchSwitchRecord = origin.pitchSwitchRecord;
        lyricScrollRecord = origin.lyricScrollRecord;
        coverFilePath = newCoverFilePath;

        description = origin.description;
        uploadDescription = origin.uploadDescription;
        uploadTopicIDArray = origin.uploadTopicIDArray;

        sameTopic = origin.sameTopic;
        toneStrength = origin.toneStrength;
        reverberationStrength = origin.reverberationStrength;
        mEQ = origin.mEQ;
        deEsserId = origin.deEsserId;
        deNoiseId = origin.deNoiseId;
        isApplyTemplate = origin.isApplyTemplate;
        isRank = origin.isRank;
        rankRegion = origin.rankRegion;
        branchRootId=origin.branchRootId;
        music=origin.music;
    }

    /**
     * Always the id of MoodCoverStyle.NONE, whatever cover path is set.
     */
    public int getCoverStyleId() {
        return MoodCoverStyle.NONE.getId();
    }

    public String getCoverFilePath() {
        return coverFilePath;
    }

    public void setCoverFilePath(String path) {
        coverFilePath = path;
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

    public void setDraftTimestamp(long draftTimestamp) {
        this.draftTimestamp = draftTimestamp;
    }

    public boolean isSaveToLocal() {
        return isSaveToLocal;
    }

    public void changeSaveToLocal(boolean saveToLocal) {
        // Plain setter with no notification; toJsonObject stores the value under "isSaveToLocal".
        this.isSaveToLocal = saveToLocal;
    }

    public int getPrivacyType() {
        return this.privacyType;
    }

    /**
     * Updates the value only; unlike the effect setters it sends no notification.
     */
    public void changePrivacyType(int newPrivacyType) {
        if (this.privacyType != newPrivacyType) {
            this.privacyType = newPrivacyType;
        }
    }

    public int getToneId() {
        return mToneId;
    }

    /**
     * force makes binders hear the current id even when it is unchanged. With mToneId 3,
     * changeToneId(3, false) does nothing, while changeToneId(3, true) notifies with 3.
     */
    public void changeToneId(int newToneId, boolean force) {
        boolean changed = false;

        if (this.mToneId != newToneId) {
            this.mToneId = newToneId;
            changed = true;
        }
        if (changed || force) {
            notifyDataChanged(TYPE_TONE_CHANGED);
        }
    }

    public int getReverberationId() {
        return mReverberationId;
    }

    /**
     * Same rule as changeToneId: a new id always notifies, and an equal id notifies only when
     * force is true.
     */
    public void changeReverberationId(int newReverberationId, boolean force) {
        boolean changed = false;

        if (this.mReverberationId != newReverberationId) {
            this.mReverberationId = newReverberationId;
            changed = true;
        }
        if (changed || force) {
            notifyDataChanged(TYPE_REVERBERATION_CHANGED);
        }
    }

    /**
     * Change is judged by engine id, with null counted as -1. Passing another instance with the
     * same id keeps the old instance and sends no notification. Passing null when an equalizer is
     * set clears it and notifies.
     */
    public void changeEQ(MoodEditEqualizerType eq) {
        boolean changed = false;

        if ((this.mEQ == null ? -1 : this.mEQ.engineId) != (eq == null ? -1 : eq.engineId)) {
            this.mEQ = eq;
            changed = true;
        }
        if (changed) {
            notifyDataChanged(TYPE_EQPARAMS_CHANGED);
        }
    }

    public MoodEditEqualizerType getEQ() {
        return mEQ;
    }

    /**
     * Strict comparison: a duration of 30 with a limit of 30 returns false.
     */
    public boolean hasDurationLessRankConfigure(int limitDuration) {
        return duration < limitDuration;
    }

    /**
     * A null type is ignored. A type whose engine id equals the current one neither updates the
     * field nor notifies.
     */
    public void changeDeEsser(MoodEditDeEsserType deEsserType) {
        if (deEsserType != null && deEsserType.engineId != getDeEsserId()) {
            deEsserId = deEsserType.engineId;
            notifyDataChanged(TYPE_DEESSER_CHANGED);
        }
    }

    /**
     * Same rule as changeDeEsser, applied to deNoiseId and TYPE_DENOISE_CHANGED.
     */
    public void changeDeNoise(MoodEditDeNoiseType deNoiseType) {
        if (deNoiseType != null && deNoiseType.engineId != getDeNoiseId()) {
            deNoiseId = deNoiseType.engineId;
            notifyDataChanged(TYPE_DENOISE_CHANGED);
        }
    }

    public int getDeEsserId() {
        return deEsserId;
    }

    public int getDeNoiseId () {
        return deNoiseId;
    }

    public int getMusicInstrumentVolume() {
        return mMusicInstrumentVolume;
    }

    public int getVoiceVolume() {
        return mVoiceVolume;
    }

    public int getVoiceAlignment() {
        return mVoiceAlignment;
    }

    public List<MoodCustomImageEntity> getCustomImages() {
        return mCustomImages;
    }

    public MoodImageEntity getUserPortraitImage() {
        return userPortraitImage;
    }

    public void setUserPortraitImage(MoodImageEntity entity) {
        userPortraitImage = entity;
    }

    /**
     * The background image counts only while there are no custom images. With one or more custom
     * images this returns null, even though mImage itself is kept.
     */
    public MoodImageEntity getMaskedImage() {
        return (mCustomImages == null || mCustomImages.size() == 0) ? mImage : null;
    }

    public MoodImageEntity getImage() {
        return mImage;
    }

    public List<MoodAddedStickerEntity> getStickers() {
        return mStickers;
    }

    public void setMusicVolume(int volume) {
        mMusicInstrumentVolume = volume;
    }

    public void setVoiceVolume(int volume) {
        mVoiceVolume = volume;
    }

    public void setVoiceAlignment(int alignment) {
        mVoiceAlignment = alignment;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns true only when the stored text actually changed. Null and empty count as the same,
     * so going from null to "" returns false and leaves the field as it was. Going from "a" to "b"
     * stores "b" and returns true.
     */
    public boolean setDescription(String description) {
        if ((description == null || description.length() <= 0) && (this.description == null || this.description.length() <= 0)) {
            return false;
        }
        if (!TextUtils.equals(description, this.description)) {
            this.description = description;
            return true;
        }
        return false;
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




    /**
     * A null image, or one without a local file, is ignored. Selection moves from the previous
     * image to the new one, and binders hear of it only when a different instance is set.
     */
    public void changeSuggestImage(MoodImageEntity img) {
        boolean changed = false;
        if (img != null && img.haslocalFile()) {
            if (mImage != img) {
                if (mImage != null) {
                    mImage.setSelected(false);
                }
                img.setSelected(true);
                mImage = img;
                changed = true;
            }
        }
        if (changed) {
            notifyDataChanged(TYPE_IMAGE_CHANGED);
        }
    }

    /**
     * A null or empty list is ignored. With an existing list, the new entries are appended to it.
     * Otherwise the passed list itself becomes the stored list, so later changes the caller makes
     * to it show up here. The identity check stops a list from being appended to itself.
     */
    public void changeCustomImage(List<MoodCustomImageEntity> customImages) {
        boolean changed = false;
        if (customImages != null && customImages.size() > 0) {
            if (mCustomImages != customImages) {
                if (mCustomImages != null) {
                    mCustomImages.addAll(customImages);
                } else {
                    mCustomImages = customImages;
                }
                changed = true;
            }
        }
        if (changed) {
            notifyDataChanged(TYPE_IMAGE_CHANGED);
        }
    }

    /**
     * Removes the entry at index only when it equals image. An out-of-range index or a mismatch
     * changes nothing and sends no notification.
     */
    public void deleteCustomImage(MoodCustomImageEntity image, int index) {
        if (image == null) {
            return;
        }
        boolean changed = false;

        MoodCustomImageEntity choosed = findCustomImage(index);
        if (choosed != null) {
            if (choosed.equals(image)) {
                mCustomImages.remove(index);
                changed = true;
            }
        }
        if (changed) {
            notifyDataChanged(TYPE_IMAGE_CHANGED);
        }
    }

    /**
     * Notifies only when there was a list to drop. Afterwards getMaskedImage returns the
     * background image again.
     */
    public void dropCustomImages() {
        if (mCustomImages != null) {
            mCustomImages = null;
            notifyDataChanged(TYPE_IMAGE_CHANGED);
        }
    }

    /**
     * Only the stored entry is rotated, and only when it equals image; no notification is sent.
     */
    public void rotateImage(MoodCustomImageEntity image, int index) {
        if (image == null) {
            return;
        }
        MoodCustomImageEntity choosed = findCustomImage(index);
        if (choosed != null) {
            if (choosed.equals(image)) {
                choosed.rotateCW();
            }
        }
    }

    /**
     * The stored entry is flipped, and a distinct but equal instance passed in is flipped as well,
     * so both end in the same state. When they are the same instance, it is flipped once.
     */
    public void horizontalTurnOverImage(MoodCustomImageEntity image, int index) {
        if (image == null) {
            return;
        }
        MoodCustomImageEntity choosed = findCustomImage(index);
        if (choosed != null) {
            if (choosed.equals(image)) {
                choosed.horizontalTurnOver();
                if (choosed != image) {
                    image.horizontalTurnOver();
                }
            }
        }
    }

    /**
     * Same pattern as horizontalTurnOverImage, flipping vertically; no notification is sent.
     */
    public void verticalTurnOverImage(MoodCustomImageEntity image, int index) {
        if (image == null) {
            return;
        }
        MoodCustomImageEntity choosed = findCustomImage(index);
        if (choosed != null) {
            if (choosed.equals(image)) {
                choosed.verticalTurnOver();
                if (choosed != image) {
                    image.verticalTurnOver();
                }
            }
        }
    }

    /**
     * Same pattern: the stored entry and a distinct equal copy both get the range. The values use
     * the 0 to 1 scale that generateCustomImage sets up.
     */
    public void updateImageRange(int index, MoodCustomImageEntity image, float startX, float startY, float endX, float endY) {
        if (image == null) {
            return;
        }
        MoodCustomImageEntity choosed = findCustomImage(index);
        if (choosed != null) {
            if (choosed.equals(image)) {
                choosed.setRange(startX, startY, endX, endY);
                if (choosed != image) {
                    image.setRange(startX, startY, endX, endY);
                }
            }
        }
    }

    /**
     * Returns null for a negative or too-large index or when there is no custom image list.
     */
    public MoodCustomImageEntity findCustomImage(int index) {
        MoodCustomImageEntity image = null;
        if (index >= 0 && mCustomImages != null && index < mCustomImages.size()) {
            image = mCustomImages.get(index);
        }

        return image;
    }
    /**
     * Returns null unless the file exists and both sizes are positive. The crop keeps the largest
     * centered square as fractions of width and height. For w 400 and h 600, h > w gives start_y =
     * (600 - 400) / 2 / 600 ≈ 0.1667 and end_y ≈ 0.8333, so the rect is (0, 0.1667, 1, 0.8333). A
     * square image keeps (0, 0, 1, 1).
     */
    public MoodCustomImageEntity generateCustomImage(File f,int w,int h) {
        MoodCustomImageEntity image = null;

        if (f != null && f.exists() && w > 0 && h > 0) {
            image = new MoodCustomImageEntity(f);

            // Centered square crop, then mapped through the image's EXIF rotation
            float start_x = 0.0F;
            float start_y = 0.0F;
            float end_x = 1.0F;
            float end_y = 1.0F;

            if (h > w) {
                start_y = (h - w) / 2.0F / h;
                end_y = 1.0F - start_y;
            } else if (h < w) {
                start_x = (w - h) / 2.0F / w;
                end_x = 1.0F - start_x;
            }
            RectF choosedRect = new RectF(start_x, start_y, end_x, end_y);


            ImageCropper imageCropper = new ImageCropper();

            // The EXIF data is read from the file's absolute path. When it cannot be read, the
            // unrotated rect is used.
            ImageCropper.ExifEntity exifEntity = imageCropper.decodeImageExif(f.getAbsolutePath());
            if (exifEntity != null) {
                // Java's % keeps the sign, so a negative rotation gives -1 to -3, and each is
                // handled next to its positive equivalent: -270 gives -3, paired with 90 giving 1.
                // A rotation of 0 or 360 gives 0, which matches no case, so the rect stays as
                // computed.
                int orientation = (exifEntity.exifRotation / 90) % 4;
                switch (orientation) {
                    case -3:
                    // A quarter turn swaps the axes. The example rect (0, 0.1667, 1, 0.8333)
                    // becomes left 0.1667, top 0, right 0.8333, bottom 1.
                    case 1: {
                        choosedRect.left = start_y;
                        choosedRect.top = 1.0F - end_x;
                        choosedRect.right = end_y;
                        choosedRect.bottom = 1.0F - start_x;
                        break;
                    }
                    case -2:
                    // A half turn mirrors both axes. A centered crop maps onto itself: the example
                    // rect stays (0, 0.1667, 1, 0.8333).
                    case 2: {
                        choosedRect.left = 1.0F - end_x;
                        choosedRect.top = 1.0F - end_y;
                        choosedRect.right = 1.0F - start_x;
                        choosedRect.bottom = 1.0F - start_y;
                        break;
                    }
                    case -1:
                    // A three-quarter turn swaps the axes the other way. The example gives left 1
                    // - 0.8333 = 0.1667, top 0, right 0.8333, bottom 1, which matches case 1
                    // because the crop is centered.
                    case 3: {
                        choosedRect.left = 1.0F - end_y;
                        choosedRect.top = start_x;
                        choosedRect.right = 1.0F - start_y;
                        choosedRect.bottom = end_x;
                        break;
                    }
                }
            }
            // The value returned by setRange replaces image, so the method returns whatever
            // setRange gives back.
            image = image.setRange(choosedRect.left, choosedRect.top, choosedRect.right, choosedRect.bottom);
        }
        return image;
    }

    /**
     * A null sticker list counts as 0.
     */
    public int getStickersCount() {
        return mStickers == null ? 0 : mStickers.size();
    }

    /**
     * Ignored when the sticker is null or its local file is missing. The added sticker travels to
     * binders as the notification's extra.
     */
    public void addSticker(MoodAddedStickerEntity sticker) {
        if (sticker != null && sticker.isLocalFileExists()) {
            if (mStickers == null) {
                mStickers = new ArrayList<>();
            }
            mStickers.add(sticker);
            notifyDataChanged(TYPE_STICKER_ADDED, sticker);
        }
    }

    /**
     * The stored sticker at index and a distinct equal copy both get the scale; no notification is
     * sent.
     */
    public void scaleSticker(int index, MoodAddedStickerEntity sticker, float scale) {
        if (sticker == null) {
            return;
        }
        MoodAddedStickerEntity choosed = findSticker(index);
        if (choosed != null) {
            if (choosed.equals(sticker)) {
                choosed.setScale(scale);
                if (choosed != sticker) {
                    sticker.setScale(scale);
                }
            }
        }
    }

    /**
     * Same pattern as scaleSticker, applied to rotation.
     */
    public void rotateSticker(int index, MoodAddedStickerEntity sticker, float rotate) {
        if (sticker == null) {
            return;
        }
        MoodAddedStickerEntity choosed = findSticker(index);
        if (choosed != null) {
            if (choosed.equals(sticker)) {
                choosed.setRotate(rotate);
                if (choosed != sticker) {
                    sticker.setRotate(rotate);
                }
            }
        }
    }

    /**
     * Moves the center by the given percentage offsets on the stored sticker and on a distinct
     * equal copy.
     */
    public void offsetStickerLocation(int index, MoodAddedStickerEntity sticker, float startX, float startY, int playerWidth, int playerHeight) {
        if (sticker == null) {
            return;
        }
        MoodAddedStickerEntity choosed = findSticker(index);
        if (choosed != null) {
            if (choosed.equals(sticker)) {
                choosed.offsetCenterXYPercent(startX, startY);
                if (choosed != sticker) {
                    sticker.offsetCenterXYPercent(startX, startY);
                }
            }
        }
    }

    /**
     * After checking that the entry at index equals sticker, it removes by object rather than by
     * position. It then reports the index to binders as an Integer extra, which next requires for
     * this type.
     */
    public void deleteSticker(int index, MoodAddedStickerEntity sticker) {

        if (sticker == null) {
            return;
        }
        MoodAddedStickerEntity choosed = findSticker(index);
        if (choosed != null) {
            if (choosed.equals(sticker)) {
                mStickers.remove(choosed);
                notifyDataChanged(TYPE_STICKER_DELETED, index);
            }
        }
    }

    /**
     * Same bounds rule as findCustomImage: null for a negative or too-large index or a null list.
     */
    private MoodAddedStickerEntity findSticker(int index) {
        MoodAddedStickerEntity added = null;
        if (index >= 0 && mStickers != null && index < mStickers.size()) {
            added = mStickers.get(index);
        }

        return added;
    }

    /**
     * Returns null when the sticker is null or lacks a local file. The new sticker is centered at
     * 0.5, 0.5.
     */
    public MoodAddedStickerEntity generateAddedSticker(MoodStickerEntity sticker, int stickerWidth, int stickerHeight) {
        MoodAddedStickerEntity added = null;

        if (sticker != null && sticker.haslocalFile()) {
            float centerXPercent = 0.5F;
            float centerYPercent = 0.5F;
            added = new MoodAddedStickerEntity(sticker, sticker.getLocalFile(), stickerWidth, stickerHeight, centerXPercent, centerYPercent);
            added.setCenterXPercent(centerXPercent);
            added.setCenterYPercent(centerYPercent);
            // Fits the larger overflow inside videoSize while keeping the aspect ratio. With
            // videoSize 720 and a 1440 by 960 sticker, the scale is min(720 / 1440, 720 / 960) =
            // min(0.5, 0.75) = 0.5. A sticker that already fits keeps its default scale.
            if (stickerWidth > videoSize || stickerHeight > videoSize) {
                float scale = Math.min(1.0F * videoSize / stickerWidth, 1.0F * videoSize / stickerHeight);
                added.setScale(scale);
            }
        }
        return added;
    }

    public MoodSameTopicEntity getSameTopic() {
        return sameTopic;
    }

    public void setSameTopic(MoodSameTopicEntity sameTopic) {
        this.sameTopic = sameTopic;
    }

    public void setToneStrength(int toneStrength) {
        this.toneStrength = toneStrength;
    }

    public int getToneStrength() {
        return toneStrength;
    }

    public void setReverberationStrength(int reverberationStrength) {
        this.reverberationStrength = reverberationStrength;
    }

    public int getReverberationStrength() {
        return reverberationStrength;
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

    public boolean isDraftRank() {
        return isDraftRank;
    }

    public void setRank(boolean rank) {
        isRank = rank;
    }

    public void setBranchRootId(String branchRootId){
        this.branchRootId=branchRootId;
    }

    public String getBranchRootId(){
        return branchRootId;
    }

    public String getRankRegion() {
        return rankRegion;
    }

    public void setRankRegion(String rankRegion) {
        this.rankRegion = rankRegion;
    }

    /**
     * Each case calls the callback only when binder implements that type's interface.
     * Sticker-added also needs extra to be a MoodAddedStickerEntity, and sticker-deleted an
     * Integer; otherwise nothing is called. Apart from those two extras, every value passed comes
     * from the current fields.
     */
    @Override
    protected void next(int type, MusicInstrumentAccompaniedMaterialsBinder binder, Object extra) {
        switch (type) {
            case TYPE_STICKER_INITIAL: {
                if (binder instanceof MusicInstrumentAccompaniedMaterialsStickerInitialedBinder) {
                    MusicInstrumentAccompaniedMaterialsStickerInitialedBinder subBinder = (MusicInstrumentAccompaniedMaterialsStickerInitialedBinder) binder;
                    subBinder.onStickerInitialed(mStickers);
                }
                break;
            }
            case TYPE_IMAGE_CHANGED: {
                if (binder instanceof MusicInstrumentAccompaniedMaterialsImageBinder) {
                    MusicInstrumentAccompaniedMaterialsImageBinder subBinder = (MusicInstrumentAccompaniedMaterialsImageBinder) binder;
                    // Binders get the background image's file, not the entity, or null when no
                    // background image is set.
                    subBinder.onImageChanged(mImage == null ? null : mImage.getLocalFile(), mCustomImages);
                }
                break;
            }
            case TYPE_STICKER_ADDED: {
                if (binder instanceof MusicInstrumentAccompaniedMaterialsStickerAddedBinder
                        && extra instanceof MoodAddedStickerEntity) {
                    MusicInstrumentAccompaniedMaterialsStickerAddedBinder subBinder = (MusicInstrumentAccompaniedMaterialsStickerAddedBinder) binder;
                    subBinder.onStickerAdded((MoodAddedStickerEntity) extra, mStickers);
                }
                break;
            }
            case TYPE_STICKER_DELETED: {
                if (binder instanceof MusicInstrumentAccompaniedMaterialsStickerDeletedBinder
                        && extra instanceof Integer) {
                    MusicInstrumentAccompaniedMaterialsStickerDeletedBinder subBinder = (MusicInstrumentAccompaniedMaterialsStickerDeletedBinder) binder;
                    subBinder.onStickerDeleted((Integer) extra, mStickers);
                }
                break;
            }
            case TYPE_TONE_CHANGED: {
                if (binder instanceof MusicInstrumentAccompaniedMaterialsToneChangedBinder) {
                    MusicInstrumentAccompaniedMaterialsToneChangedBinder subBinder = (MusicInstrumentAccompaniedMaterialsToneChangedBinder) binder;
                    subBinder.onToneIdChanged(mToneId);
                }
                break;
            }
            case TYPE_REVERBERATION_CHANGED: {
                if (binder instanceof MusicInstrumentAccompaniedMaterialsReverberationChangedBinder) {
                    MusicInstrumentAccompaniedMaterialsReverberationChangedBinder subBinder = (MusicInstrumentAccompaniedMaterialsReverberationChangedBinder) binder;
                    subBinder.onReverberationIdChanged(mReverberationId);
                }
                break;
            }
            case TYPE_EQPARAMS_CHANGED: {
                if (binder instanceof MusicInstrumentAccompaniedMaterialsEQChangedBinder) {
                    MusicInstrumentAccompaniedMaterialsEQChangedBinder subBinder = (MusicInstrumentAccompaniedMaterialsEQChangedBinder) binder;
                    subBinder.onEQChanged(mEQ);
                }
                break;
            }
            case TYPE_DEESSER_CHANGED: {
                if (binder instanceof MusicInstrumentAccompaniedMaterialsDeEsserChangedBinder) {
                    MusicInstrumentAccompaniedMaterialsDeEsserChangedBinder subBinder = (MusicInstrumentAccompaniedMaterialsDeEsserChangedBinder) binder;
                    subBinder.onDeEsserChanged(deEsserId);
                }
                break;
            }
            case TYPE_DENOISE_CHANGED: {
                if (binder instanceof MusicInstrumentAccompaniedMaterialsDeNoiseChangedBinder) {
                    MusicInstrumentAccompaniedMaterialsDeNoiseChangedBinder subBinder = (MusicInstrumentAccompaniedMaterialsDeNoiseChangedBinder) binder;
                    subBinder.onDeNoiseChanged(deNoiseId);
                }
                break;
            }
        }
    }

    /**
     * Throws IllegalStateException when binder does not implement the sub-interface that next
     * would call for this type. Type values without a case fall through and are accepted.
     */
    @Override
    protected void checkBinder(int type, MusicInstrumentAccompaniedMaterialsBinder binder) throws IllegalArgumentException {
        switch (type) {
            case TYPE_STICKER_INITIAL: {
                if (!(binder instanceof MusicInstrumentAccompaniedMaterialsStickerInitialedBinder)) {
                    throw new IllegalStateException();
                }
                break;
            }
            case TYPE_IMAGE_CHANGED: {
                if (!(binder instanceof MusicInstrumentAccompaniedMaterialsImageBinder)) {
                    throw new IllegalStateException();
                }
                break;
            }
            case TYPE_STICKER_ADDED: {
                if (!(binder instanceof MusicInstrumentAccompaniedMaterialsStickerAddedBinder)) {
                    throw new IllegalStateException();
                }
                break;
            }
            case TYPE_STICKER_DELETED: {
                if (!(binder instanceof MusicInstrumentAccompaniedMaterialsStickerDeletedBinder)) {
                    throw new IllegalStateException();
                }
                break;
            }
            case TYPE_TONE_CHANGED: {
                if (!(binder instanceof MusicInstrumentAccompaniedMaterialsToneChangedBinder)) {
                    throw new IllegalStateException();
                }
                break;
            }
            case TYPE_REVERBERATION_CHANGED: {
                if (!(binder instanceof MusicInstrumentAccompaniedMaterialsReverberationChangedBinder)) {
                    throw new IllegalStateException();
                }
                break;
            }
            case TYPE_EQPARAMS_CHANGED: {
                if (!(binder instanceof MusicInstrumentAccompaniedMaterialsEQChangedBinder)) {
                    throw new IllegalStateException();
                }
                break;
            }
            case TYPE_DEESSER_CHANGED: {
                if (!(binder instanceof MusicInstrumentAccompaniedMaterialsDeEsserChangedBinder)) {
                    throw new IllegalStateException();
                }
                break;
            }
            case TYPE_DENOISE_CHANGED: {
                if (!(binder instanceof MusicInstrumentAccompaniedMaterialsDeNoiseChangedBinder)) {
                    throw new IllegalStateException();
                }
                break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same subset of fields the Parcel constructor reads, in the same order. Reordering
     * or inserting a field would break the reading of bytes already stored in that form.
     */
    @Deprecated
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.draftTimestamp);
        dest.writeByte((byte) (this.isSaveToLocal ? 1 : 0));
        dest.writeInt(this.privacyType);
        dest.writeInt(this.notationId);
        dest.writeString(this.notationName);
        dest.writeInt(this.videoSize);
        dest.writeParcelable(this.lyric, flags);
        dest.writeInt(this.duration);
        dest.writeInt(this.mToneId);
        dest.writeInt(this.mReverberationId);
        dest.writeString(this.voiceFilePath);
        dest.writeString(this.voiceFileMd5);
        dest.writeString(this.musicInstrumentFilePath);
        dest.writeString(this.musicInstrumentFileMd5);
        dest.writeParcelable(this.userPortraitImage, flags);
        dest.writeInt(this.mMusicInstrumentVolume);
        dest.writeInt(this.mVoiceVolume);
        dest.writeInt(this.mVoiceAlignment);
        dest.writeParcelable(this.mImage, flags);
        dest.writeTypedList(this.mCustomImages);
        dest.writeTypedList(this.mStickers);
        dest.writeTypedList(this.chordPressRecord);
        dest.writeTypedList(this.musicFingeringSwitchRecord);
        dest.writeTypedList(this.pitchSwitchRecord);
        dest.writeTypedList(this.lyricScrollRecord);
        dest.writeString(this.coverFilePath);
        dest.writeInt(this.categoryId);
    }

    /**
     * The constructor takes the required parts, the setters are optional and chainable, and build
     * passes the Builder to the private constructor. Optional values not set stay 0 or null,
     * except the strengths and deNoiseId, which stay -1. The lists are handed on by reference.
     */
    public static class Builder {
        private MoodImageEntity userPortraitImage;
        private int voiceVolume;
        private int musicInstrumentVolume;
        private int toneId;
        private int reverberationId;
        private MoodSameTopicEntity sameTopic;
        public int toneStrength = -1;
        public int reverberationStrength = -1;
        private int deNoiseId = -1;
        private  final int categoryId;
        private  final int notationId;
        private  final String notationName;
        private  final int videoSize;
        private  final MusicInstrumentAccompaniedLyricEntity lyric;
        private  final String voiceFilePath;
        private  final String voiceFileMd5;
        private  final String musicInstrumentFilePath;
        private  final String musicInstrumentFileMd5;
        private  final int duration;
        private  final ArrayList<ChordPressRecordEntity> chordPressRecord;
        private  final ArrayList<MusicFingeringSwitchRecordEntity> musicFingeringSwitchRecord;
        private  final ArrayList<PitchRecordEntity> pitchSwitchRecord;
        private  final ArrayList<LyricScrolledRecordEntity> lyricScrollRecord;

        private String branchRootId;
        private MoodMusicEntity music;
        public Builder(int categoryId, int notationId, String notationName, MusicInstrumentAccompaniedLyricEntity lyric, int videoSize,
                       String voiceFilePath,
                       String voiceFileMd5,
                       String musicInstrumentFilePath,
                       String musicInstrumentFileMd5,
                       int duration,
                       ArrayList<ChordPressRecordEntity> chordPressRecord,
                       ArrayList<MusicFingeringSwitchRecordEntity> musicFingeringSwitchRecord,
                       ArrayList<PitchRecordEntity> pitchSwitchRecord,
                       ArrayList<LyricScrolledRecordEntity> lyricScrollRecord) {

                this.categoryId=categoryId;
                this.notationId=notationId;
                this.notationName=notationName;
                this.videoSize=videoSize;
                this.lyric=lyric;
                this.voiceFilePath=voiceFilePath;
                this.voiceFileMd5=voiceFileMd5;
                this.musicInstrumentFilePath=musicInstrumentFilePath;
                this.musicInstrumentFileMd5=musicInstrumentFileMd5;
                this.duration=duration;
                this.chordPressRecord=chordPressRecord;
                this.musicFingeringSwitchRecord=musicFingeringSwitchRecord;
                this.pitchSwitchRecord=pitchSwitchRecord;
                this.lyricScrollRecord=lyricScrollRecord;
        }
        public Builder setUserPortraitImage(MoodImageEntity userPortraitImage) {
            this.userPortraitImage = userPortraitImage;
            return this;
        }

        public Builder setVoiceVolume(int voiceVolume) {
            this.voiceVolume = voiceVolume;
            return this;
        }

        public Builder setMusicInstrumentVolume(int musicInstrumentVolume) {
            this.musicInstrumentVolume = musicInstrumentVolume;
            return this;
        }

        /**
         * Tone and reverberation ids are set together; without this call both stay 0.
         */
        public Builder setToneAndReverberationId(int toneId, int reverberationId) {
            this.toneId = toneId;
            this.reverberationId = reverberationId;
            return this;
        }

        public Builder sameTopic(MoodSameTopicEntity sameTopic) {
            this.sameTopic=sameTopic;
            return this;
        }

        public Builder toneStrength(int toneStrength) {
            this.toneStrength=toneStrength;
            return this;
        }

        public Builder reverberationStrength(int reverberationStrength) {
            this.reverberationStrength=reverberationStrength;
            return this;
        }

        public Builder setDeNoiseId(int deNoiseId) {
            this.deNoiseId=deNoiseId;
            return this;
        }
        public Builder setBranchRootId(String branchRootId){
            this.branchRootId=branchRootId;
            return this;
        }

        public Builder setMusic(MoodMusicEntity music){
            this.music=music;
            return this;
        }

        /**
         * Each call creates a new instance that shares the Builder's lists and lyric.
         */
        public MusicInstrumentAccompaniedMaterials build() {
            return new MusicInstrumentAccompaniedMaterials(this);
        }
    }

    /**
     * Fixed label "notation", whatever the draft's contents.
     */
    public String getReportScriptType() {
        return "notation";
    }
}
