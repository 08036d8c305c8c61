/*
 * Room message carrying one lyric line for a mic accompaniment task, identified by its task id. It
 * is built either by parsing received JSON, whose content object must hold taskId and lyric, or
 * locally from a task id and lyric. Both paths run the lyric through CharactersFilter before
 * storing it. getSubContentJson writes the same two keys back.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class MicAccompanyLyricMessage extends AbsRoomMessage {

    private final static int VERSION = 4;

    public final static String ACTION = "MIC_ACCOMPANY_LYRIC";

    private final String taskId;
    private final String lyric;

    private MicAccompanyLyricMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);


        JSONObject roomMicInfoObj = jsonObject.getJSONObject("content");
        // getString throws if either key is missing, and build turns that into a null result.
        taskId = roomMicInfoObj.getString("taskId");
        lyric = CharactersFilter.replaceSindhiFuckIOS13WithAsterisk(roomMicInfoObj.getString("lyric"));


    }

    public static class Builder extends AbsRoomMessage.Builder<MicAccompanyLyricMessage, Builder> {

        private String taskId;
        private String lyric;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        /**
         * Local path: the message is stamped with this class's VERSION as its minimum IM version.
         */
        public Builder(String taskId, String lyric) {
            super(VERSION);
            this.taskId = taskId;
            this.lyric = lyric;
        }

        @Override
        public MicAccompanyLyricMessage build() {
            try {
                // The presence of JSON decides between parsing and building from the builder's own
                // fields.
                return jsonObject != null ? new MicAccompanyLyricMessage(minIMVersion, jsonObject) : new MicAccompanyLyricMessage(this);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    private MicAccompanyLyricMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        taskId = builder.taskId;
        this.lyric = CharactersFilter.replaceSindhiFuckIOS13WithAsterisk(builder.lyric);
    }


    public String getTaskId() {
        return taskId;
    }

    public String getLyric() {
        return lyric;
    }

    @Override
    public boolean isValid() {
        // The local builder accepts null values, so both fields are checked here.
        return super.isValid() && taskId != null && lyric != null;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject roomMicInfoObj = new JSONObject();
        // Nulls are written as empty strings, so the serialized content always has both keys.
        roomMicInfoObj.put("taskId", taskId != null ? taskId : "");
        roomMicInfoObj.put("lyric", lyric != null ? lyric : "");
        return roomMicInfoObj;
    }
}
