/*
 * Parses one notation from JSON: its text content, content type, tempo, meter and background, plus
 * an optional related accompaniment and two optional templates. It also derives display text from
 * the content. LangManager conversion runs on each read rather than at parse time, while the
 * symbol-stripped content and the three-line preview are cached on first use. Category id,
 * availability and lyric are not read from JSON; callers set them.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class NotationEntity implements IEntity {
  public static final int NONE_BPM = 0;
  public static final int DEFAULT_BPM = 90;
  private int notationId;
  private String name;
  private String content;
  private String contentWithoutSymbol;
  private NotationTemplateEntity template;
  private NotationTemplateEntity feedTemplate;
  private String backgroundUrl;
  private int bpm;
  private String meter;
  private MoodRelatedAccompanyWithFeedTypesEntity relatedAccompany;
  private int classifyId;

  private int contentType;
  private boolean available;
  private MusicInstrumentAccompaniedLyricEntity lyric;

  private String contentEllipsisRule;

  public NotationEntity() {}

  public NotationEntity(JSONObject jsonObject) {
    initSelf(jsonObject);
  }

  @Override
  public void initSelf(JSONObject jsonObject) {
    if (jsonObject != null) {
      // A missing notationId or contentType reads as -1, which assertSelfNonNull rejects; a
      // missing bpm falls back to NONE_BPM (0).
      notationId = jsonObject.optInt("notationId", -1);
      name = jsonObject.optString("name");
      content = jsonObject.optString("content");
      JSONObject templateJsonObject = jsonObject.optJSONObject("template");
      if (templateJsonObject != null) {
        NotationTemplateEntity templateEntity = new NotationTemplateEntity(templateJsonObject);
        // An invalid template is dropped, leaving the field null rather than holding a partial
        // object.
        if (templateEntity.assertSelfNonNull()) {
          template = templateEntity;
        }
      }
      JSONObject backgroundJsonObject = jsonObject.optJSONObject("background");
      if (backgroundJsonObject != null) {
        backgroundUrl = backgroundJsonObject.optString("url");
      }
      contentType = jsonObject.optInt("contentType", -1);
      bpm = jsonObject.optInt("bpm", NONE_BPM);
      meter = jsonObject.optString("meter");

      // Only the key's presence is tested, not its type, so a beat value that is not an object
      // still reaches the constructor as null.
      if (jsonObject.has("beat")) {
        relatedAccompany =
            new MoodRelatedAccompanyWithFeedTypesEntity(jsonObject.optJSONObject("beat"));
      } else {
        relatedAccompany = null;
      }

      JSONObject feedTemplateJsonObject = jsonObject.optJSONObject("feedTemplate");
      if (feedTemplateJsonObject != null) {
        NotationTemplateEntity templateEntity =
            new NotationTemplateEntity(feedTemplateJsonObject);
        if (templateEntity.assertSelfNonNull()) {
          feedTemplate = templateEntity;
        }
      }

    } else {
      notationId = -1;
      name = null;
      content = null;
      template = null;
      relatedAccompany = null;
      contentType = -1;
    }
  }

  @Override
  public boolean assertSelfNonNull() {
    // With org.json, optString returns an empty string for a missing key. After real JSON, the
    // name and content checks therefore fail only through the null-JSON branch, and the id and
    // content type carry the real validation.
    return notationId > 0
        && name != null
        && content != null
        && MusicInstrumentAccompaniedConfig.isValidContentType(contentType);
  }

  public int getNotationId() {
    return notationId;
  }

  /** 使用{@link #getNameWithAutoTranslation()}来获取自动转换的名称 */
  @Deprecated
  public String getName() {
    return name;
  }

  public String getNameWithAutoTranslation() {
    return LangManager.instance().convertString(name);
  }

  /** 使用{@link #getContentWithAutoTranslation()}来获取自动转换的歌词 */
  @Deprecated
  public String getContent() {
    return content;
  }

  public String getContentWithAutoTranslation() {
    return LangManager.instance().convertString(content);
  }

  public int getContentType() {
    return contentType;
  }

  public String getAutoTranslationContentWithoutSymbol() {
    // The symbol-stripped text is cached before language conversion, so each call converts the
    // cached text again; empty or missing content caches an empty string.
    if (contentWithoutSymbol == null) {
      String content = getContent();
      if (content != null && content.length() > 0) {
        MusicInstrumentAccompaniedLyricParser parser = new MusicInstrumentAccompaniedLyricParser();
        String parsedStr = parser.parseText(content, contentType);
        contentWithoutSymbol = parsedStr;
      } else {
        contentWithoutSymbol = "";
      }
    }
    return LangManager.instance().convertString(contentWithoutSymbol);
  }

  public NotationTemplateEntity getTemplate() {
    return template;
  }

  public NotationTemplateEntity getFeedTemplate() {
    return feedTemplate;
  }

  public void setFeedTemplate(NotationTemplateEntity feedTemplate) {
    this.feedTemplate = feedTemplate;
  }

  public String getBackgroundUrl() {
    return backgroundUrl;
  }

  public MusicInstrumentAccompaniedLyricEntity getLyric() {
    return lyric;
  }

  public void setLyric(MusicInstrumentAccompaniedLyricEntity lyric) {
    this.lyric = lyric;
  }

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }

  public boolean checkLyricUnavailable(MusicInstrumentAccompaniedLyricEntity lyric) {
    // Returns true when the lyric is null, has no chords, has more than 10 chords, or has fewer
    // than 2 lyric chords; for example, 11 chords gives true.
    return lyric == null
        || lyric.mChords.size() < 1
        || lyric.mChords.size() > 10
        || lyric.mLyricChords.size() < 2;
  }

  public int getClassifyId() {
    return classifyId;
  }

  public void setClassifyId(int classifyId) {
    this.classifyId = classifyId;
  }

  public int getBpm() {
    return bpm;
  }

  public String getMeter() {
    return meter;
  }

  public MoodRelatedAccompanyWithFeedTypesEntity getRelatedAccompany() {
    return relatedAccompany;
  }

  public String getContentEllipsisRule() {
    // An empty result is rebuilt on every call. Otherwise the first converted preview is kept, so
    // it does not follow later language changes.
    if (TextUtils.isEmpty(contentEllipsisRule)) {
      contentEllipsisRule = toContent();
    }
    return contentEllipsisRule;
  }

  // 最多显示三行歌词：前两行显示完整的；第三行，如果总共超过3行，就去掉最后3个字，然后空一格，后面跟着省略号…；否则显示完整的
  private String toContent() {
    String content = getAutoTranslationContentWithoutSymbol();
    if (content != null && content.length() > 0) {
      String[] lines = content.split("\n");
      StringBuilder sb = new StringBuilder();
      int len = lines.length;
      for (int i = 0; i < len; i++) {
        String line = lines[i];
        if (i == 0 || i == 1) {
          sb.append(line);
          // No newline is added after the last line, so a two-line content ends without one.
          if (len - 1 > i) {
            sb.append("\n");
          }
        } else if (i == 2) {
          // Example: lines a, b, cdefg, h give a, b, then cd followed by a space and the ellipsis.
          // With exactly three lines the third line is kept whole. A third line shorter than 3
          // characters gets the ellipsis with no space.
          if (len > 3) {
            if (line.length() >= 3) {
              try {
                sb.append(line.substring(0, line.length() - 3));
              } catch (Exception e) {
                sb.append(line);
              }
              sb.append(" ");
            }
            sb.append("…");
            break;
          } else {
            sb.append(line);
            break;
          }
        }
      }
      return sb.toString();
    } else {
      return "";
    }
  }
}
