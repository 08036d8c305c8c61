/*
 * Holds what a chorus mood is built from: feed ids, the source user, the source voice file with
 * its MD5 and start offset, optional character switch records, and a mutable avatar-switched flag.
 * parse reads these from a JSON object with short keys, and toJson writes them back under the same
 * keys, so a key change must be made in both places. parse returns null when a required key is
 * missing or malformed. toJson swallows errors and returns whatever it had written so far. The
 * second constructor keeps all feed, user and record data but replaces the voice path and MD5.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.text.TextUtils;

import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodCharacterSwitchRecordEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MoodChorusMaterials {

    public final String firstFeedId;
    public final String parentFeedId;
    public final String sourceFeedId;
    public final BaseUserEntity sourceUser;
    /**
     * Null when "cr" was absent or empty in parse; getCharacterSwitchRecordsJson treats null and
     * empty alike.
     */
    private final ArrayList<ChorusMoodCharacterSwitchRecordEntity> characterSwitchRecords;
    public final String sourceVoicePath;
    public final String sourceVoiceMD5;
    /**
     * parse sets this to -1 when "svstm" is absent.
     */
    public final int sourceVoiceStartTimeMillis;
    /**
     * Neither constructor sets this, so it starts false; parse sets it afterwards from "iuas",
     * defaulting to false.
     */
    private boolean isUserAvatarSwitched;

    public boolean isUserAvatarSwitched() {
        return isUserAvatarSwitched;
    }

    public void updateUserAvatarSwitched(boolean isUserAvatarSwitched) {
        this.isUserAvatarSwitched = isUserAvatarSwitched;
    }

    public static MoodChorusMaterials parse(JSONObject json) {
        MoodChorusMaterials materials = null;
        try {
            JSONArray jsonArray = json.optJSONArray("cr");
            ArrayList<ChorusMoodCharacterSwitchRecordEntity> records = null;
            // An absent or empty "cr" array leaves records null rather than an empty list, so
            // toJson omits "cr" again on the way back.
            if (jsonArray != null && jsonArray.length() > 0) {
                records = new ArrayList<>();
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    // A record that fails to parse is dropped on its own, so one bad element does
                    // not make parse return null.
                    try {
                        records.add(new ChorusMoodCharacterSwitchRecordEntity(jsonArray.getJSONObject(i)));
                    } catch (Exception e) {
                    }
                }
            }
            // "cfi" is required: getString throws when it is missing, the outer catch swallows
            // that, and parse returns null. It is also the fallback for "ffi" and "sfi", e.g.
            // {"cfi":"a",...} with neither key gives firstFeedId "a" and sourceFeedId "a".
            String parentFeedId = json.getString("cfi");
            // "u", "svp" and "svd" are required as well; a failure on any of them leaves materials
            // null.
            materials = new MoodChorusMaterials(
                    json.optString("ffi", parentFeedId),
                    parentFeedId,
                    json.optString("sfi", parentFeedId),
                    new BaseUserEntity(json.getJSONObject("u")),
                    json.getString("svp"),
                    json.getString("svd"),
                    json.optInt("svstm", -1),
                    records);
            // Set after construction because no constructor takes this flag.
            materials.updateUserAvatarSwitched(json.optBoolean("iuas", false));
        } catch (Exception e) {
        }
        // Null after any failure on a required field, so callers must check the result.
        return materials;
    }

    public MoodChorusMaterials(String firstFeedId, String parentFeedId, String sourceFeedId, BaseUserEntity sourceUser, String sourceVoicePath, String sourceVoiceMD5, int sourceVoiceStartTimeMillis, ArrayList<ChorusMoodCharacterSwitchRecordEntity> characterSwitchRecords) {
        this.firstFeedId = firstFeedId;
        this.parentFeedId = parentFeedId;
        this.sourceFeedId = sourceFeedId;
        this.sourceUser = sourceUser;
        this.sourceVoicePath = sourceVoicePath;
        this.sourceVoiceMD5 = sourceVoiceMD5;
        this.characterSwitchRecords = characterSwitchRecords;
        this.sourceVoiceStartTimeMillis = sourceVoiceStartTimeMillis;
    }

    /**
     * The records list is assigned by reference, so both objects share the same list.
     */
    public MoodChorusMaterials(MoodChorusMaterials materials, String sourceVoicePath, String sourceVoiceMD5) {
        this.firstFeedId = materials.firstFeedId;
        this.parentFeedId = materials.parentFeedId;
        this.sourceFeedId = materials.sourceFeedId;
        this.sourceUser = materials.sourceUser;
        this.characterSwitchRecords = materials.characterSwitchRecords;
        this.sourceVoiceStartTimeMillis = materials.sourceVoiceStartTimeMillis;
        this.sourceVoicePath = sourceVoicePath;
        this.sourceVoiceMD5 = sourceVoiceMD5;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ffi", firstFeedId);
            json.put("cfi", parentFeedId);
            // Omitted when empty, and parse then falls back to "cfi", so an empty source id reads
            // back as the parent id.
            if (!TextUtils.isEmpty(sourceFeedId)) {
                json.put("sfi", sourceFeedId);
            }
            // A null sourceUser throws here, and the catch returns a partial object holding only
            // the feed ids.
            json.put("u", sourceUser.toBaseJsonObject());
            json.put("svp", sourceVoicePath);
            json.put("svd", sourceVoiceMD5);
            json.put("svstm", sourceVoiceStartTimeMillis);
            json.put("iuas", isUserAvatarSwitched);
            JSONArray jsonArray = getCharacterSwitchRecordsJson();
            if (jsonArray != null) {
                json.put("cr", jsonArray);
            }
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Returns null, not an empty array, when there are no records. Null entries and records whose
     * toJson throws are skipped, so a list of only nulls gives an empty array that toJson writes
     * and parse reads back as null.
     */
    public JSONArray getCharacterSwitchRecordsJson() {
        JSONArray jsonArray = null;
        if (characterSwitchRecords != null && characterSwitchRecords.size() > 0) {
            jsonArray = new JSONArray();
            for (int i = 0, len = characterSwitchRecords.size(); i < len; i++) {
                try {
                    ChorusMoodCharacterSwitchRecordEntity characterSwitchRecord = characterSwitchRecords.get(i);
                    if (characterSwitchRecord != null) {
                        jsonArray.put(characterSwitchRecord.toJson());
                    }
                } catch (Exception e) {
                }
            }
        }
        return jsonArray;
    }

}
