/*
 * Holds one scene script parsed from a JSON object, including an optional exclusives block, an
 * optional follow-up accompaniment and optional midi file data. Parsing runs through initSelf,
 * which the JSON constructor calls and which a subclass may extend. assertSelfNonNull decides
 * whether a parsed script is complete enough to keep. Several values are derived from content. The
 * static lyric lines are split during parsing. The parsed lyric info and the shortened three-line
 * preview are built on first request and then cached.
 */
package com.pelnoren.chunk.model.mood.record;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 随心唱-情景剧文案-脚本条目点击后返回的数据
 *
 */
public class MoodScriptDetailEntity implements IEntity, Parcelable {
    private int scenarioId;//剧本id
    private String title;//剧本标题
    private String content;//静态歌词（剧本内容）
    /**
     * Non-null only while the JSON constructor runs initSelf; it is cleared right after and never
     * written to the Parcel.
     */
    private SimplifiedConvertUtils convertor;
    /**
     * Filled lazily by getLyric and not parceled, so an unparceled copy parses again on its first
     * call.
     */
    private NewLyricInfo staticLyricInfo;
    private String lyricFileName;//静态歌词标识
    private String resourcesUrl;//完整版视频图片url
    private MoodScriptExclusivesEntity exclusives;//情景剧相关的独家资源
    private MoodRelatedAccompanyWithFeedTypesEntity relatedAccompany;//情景剧之后衔接的歌曲
    private String contentEllipsisRule;//简化情景剧文案的内容
    private String demonstrateAudioUrl;//剧本配音示例的音频url地址

    public MoodScriptDetailEntity() {
    }

    /**
     * 剧本预加载的时候直接通过这个构造方法来构建实体
     *
     * @param scenarioId
     * @param title
     * @param content
     * @param resourcesUrl
     * @param lyricFileName
     * @param midiFileName
     */
    public MoodScriptDetailEntity(int scenarioId, String title, String content, String resourcesUrl, String lyricFileName, String midiFileName) {
        // Preload path with no JSON parsing, so staticLyric, hasMidi, midiFileMD5 and the other
        // parsed fields keep their default values.
        this.scenarioId = scenarioId;
        this.title = title;
        this.content = content;
        this.resourcesUrl = resourcesUrl;
        this.lyricFileName = lyricFileName;
        this.midiFileName = midiFileName;
    }

    public MoodScriptDetailEntity(JSONObject data, SimplifiedConvertUtils convertor) {
        this.convertor = convertor;
        initSelf(data);
        // Dropped after parsing; the convertor is only needed by initSelf and by the nested
        // exclusives parse it triggers.
        this.convertor = null;
    }

    @Override
    public void initSelf(JSONObject data) {
        if (null != data) {
            scenarioId = data.optInt("scenarioId", -1);
            // Falls back to the "scenariosId" key when "scenarioId" is missing or -1. For example,
            // {"scenariosId":7} gives 7, and with neither key the id stays -1, which
            // assertSelfNonNull rejects.
            if (scenarioId == -1 && data.has("scenariosId")) {
                scenarioId = data.optInt("scenariosId", -1);
            }
            title = data.optString("title", "");
            if (convertor != null) {
                title = convertor.s2t(title);
            }
            content = data.optString("content", "");
            if (convertor != null) {
                content = convertor.s2t(content);
            }
            if (null != content) {
                // One array entry per line; an empty content yields a one-element array holding an
                // empty string, not an empty array.
                staticLyric = content.split("\n");
            }
            lyricFileName = data.optString("lyricFileName", "");
            resourcesUrl = data.optString("mediaUrl", "");
            JSONObject demonstrateAudio = data.optJSONObject("demonstrateAudio");
            // Null when the demonstrateAudio object is absent, and an empty string when the object
            // has no url; hasDemonstrateAudio only tests for null.
            demonstrateAudioUrl = demonstrateAudio != null ? demonstrateAudio.optString("url", "") : null;

            if (data.has("exclusives")) {
                // The convertor is passed on so the nested audio name gets the same conversion. An
                // exclusives block that fails its own check is stored as null rather than kept
                // partially filled.
                MoodScriptExclusivesEntity exclusives1 = new MoodScriptExclusivesEntity(data.optJSONObject("exclusives"), convertor);
                exclusives = exclusives1.assertSelfNonNull() ? exclusives1 : null;
            } else {
                exclusives = null;
            }
            if (data.has("beat")) {
                relatedAccompany = new MoodRelatedAccompanyWithFeedTypesEntity(data.optJSONObject("beat"));
            } else {
                relatedAccompany = null;
            }
            JSONObject midiFileData = data.optJSONObject("midiFile");
            // hasMidi records that the response declared a midi file; assertSelfNonNull then
            // requires a non-empty name and md5 for it.
            if (null != midiFileData) {
                hasMidi = true;
                midiFileName = midiFileData.optString("fileName", "");
                midiFileMD5 = midiFileData.optString("md5", "");
            } else {
                hasMidi = false;
                midiFileName = null;
                midiFileMD5 = null;
            }


        } else {
            scenarioId = -1;
            title = null;
            content = null;
            lyricFileName = null;
            demonstrateAudioUrl = null;
            resourcesUrl = null;
            exclusives = null;
            relatedAccompany = null;
        }
    }

    public int getId() {
        return scenarioId;
    }

    public String getResourcesUrl() {
        return resourcesUrl;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Used by the list parser to drop incomplete scripts; the midi fields only count when
        // hasMidi is set.
        boolean result = scenarioId >= 0 && title != null && content != null &&
                lyricFileName != null && staticLyric != null;
        if (result) {
            result = !hasMidi || (midiFileName != null && midiFileName.length() > 0 && midiFileMD5 != null && midiFileMD5.length() > 0);
        }

        return result;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContentEllipsisRule() {
        // Computed on first use and cached, and a non-empty value restored from a Parcel is reused
        // as is. content must be non-null here because toContent splits it.
        if (TextUtils.isEmpty(contentEllipsisRule)) {
            contentEllipsisRule = toContent();
        }
        return contentEllipsisRule;
    }

    public String getDemonstrateAudioUrl() {
        return demonstrateAudioUrl;
    }

    public boolean hasDemonstrateAudio() {
        return demonstrateAudioUrl != null;
    }

    public MoodScriptExclusivesEntity getExclusives() {
        return exclusives;
    }

    public String getLyricFileName() {
        return lyricFileName;
    }

    private String[] staticLyric;//对content进行拆分的静态歌词

    public String[] getStaticLyric() {
        return staticLyric;
    }

    public NewLyricInfo getLyric(NewLyricParse lyricParseUtil) {
        // A failed parse is caught and leaves null, so the next call tries again; a success is
        // reused from then on.
        if (null == staticLyricInfo) {
            try {
                staticLyricInfo = lyricParseUtil.parseStaticLyric(staticLyric);
            } catch (Exception e) {
            }
        }

        return staticLyricInfo;
    }

    /**
     * 根据歌词行数进行换行：
     * 一行不截取
     * 两行不截取
     * 三行全显示
     * 三行以上只显示三行，如果第三行不少于三个字则截去末尾三个字后加省略号，否则第三行只显示省略号
     *
     * @return
     */
    private String toContent() {
        // Examples: "a\nb\ncdef\ng" gives "a\nb\nc …", "a\nb\nxy\nz" gives "a\nb\n…", and
        // "a\nb\nc" comes back unchanged.
        String[] lyrics = content.split("\n");
        StringBuilder builder = new StringBuilder();
        for (int i = 0, l = lyrics.length; i < l; i++) {
            String lyric = lyrics[i];
            if (i == 0 || i == 1) {
                builder.append(lyric);
                // Adds a newline only when another line follows, so one- or two-line content gets
                // no trailing break.
                if (lyrics.length - 1 > i) {
                    builder.append("\n");
                }
            } else if (i == 2) {
                if (lyrics.length > 3) {
                    if (lyric.length() >= 3) {
                        try {
                            builder.append(lyric.substring(0, lyric.length() - 3));
                        } catch (Exception e) {
                            builder.append(lyric);
                        }
                        builder.append(" ");
                    }
                    builder.append("…");
                } else {
                    builder.append(lyric);
                }
                // Stops after the third line, so any later lines are never appended.
                break;
            }
        }
        return builder.toString();
    }

    private boolean hasMidi;//是否存在midi文件
    private String midiFileName;//midi文件名字
    private String midiFileMD5;//midi文件的MD5校验值


    public boolean hasMidi() {
        return hasMidi;
    }

    public String getMidiFileName() {
        return midiFileName;
    }

    public String getMidiFileMD5() {
        return midiFileMD5;
    }

    public boolean isFullVersion() {
        // True only when the "mediaUrl" value read during parsing was non-empty.
        return resourcesUrl != null && resourcesUrl.length() > 0;
    }

    /**
     * 获取情景剧之后的衔接歌曲，可能为null
     *
     * @return
     */
    public MoodRelatedAccompanyWithFeedTypesEntity getRelatedAccompany() {
        return relatedAccompany;
    }


    /**
     * Restores fields in the order writeToParcel writes them; convertor and staticLyricInfo are
     * not transferred.
     */
    protected MoodScriptDetailEntity(Parcel in) {
        scenarioId = in.readInt();
        title = in.readString();
        content = in.readString();
        resourcesUrl = in.readString();
        lyricFileName = in.readString();
        demonstrateAudioUrl = in.readString();
        exclusives = in.readParcelable(MoodScriptExclusivesEntity.class.getClassLoader());
        relatedAccompany = in.readParcelable(MoodRelatedAccompanyWithFeedTypesEntity.class.getClassLoader());
        contentEllipsisRule = in.readString();
        staticLyric = in.createStringArray();
        hasMidi = in.readByte() != 0;
        midiFileName = in.readString();
        midiFileMD5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor, and subclasses
        // append their fields after this block.
        dest.writeInt(scenarioId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(resourcesUrl);
        dest.writeString(lyricFileName);
        dest.writeString(demonstrateAudioUrl);
        dest.writeParcelable(exclusives, flags);
        dest.writeParcelable(relatedAccompany, flags);
        dest.writeString(contentEllipsisRule);
        dest.writeStringArray(staticLyric);
        dest.writeByte((byte) (hasMidi ? 1 : 0));
        dest.writeString(midiFileName);
        dest.writeString(midiFileMD5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoodScriptDetailEntity> CREATOR = new Creator<MoodScriptDetailEntity>() {
        @Override
        public MoodScriptDetailEntity createFromParcel(Parcel in) {
            return new MoodScriptDetailEntity(in);
        }

        @Override
        public MoodScriptDetailEntity[] newArray(int size) {
            return new MoodScriptDetailEntity[size];
        }
    };

}
