/*
 * Holds the outcome of one singer's turn (play id, pipeline id, song snippet, singer, result code
 * and score) as a chat message built only from in-memory values through its Builder, not parsed
 * from JSON. Display text comes from outside through setTextContentCache. hasReported is a mutable
 * flag that callers use to mark the result as reported. The self-value hooks are empty, so none of
 * these fields are written to or read from message JSON.
 */
package com.pelnoren.chunk.app.im.message.singerduel;

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SingerDuelSingResultMessage extends AbsRoomChatMessage<SingerDuelSingResultMessage.Builder> {

    private final String playId;
    private final int pipelineId;
    private final SingerDuelGameSelectSongPartEntity snippet;

    private final BaseUserEntity singer;
    @SingerDuelConfig.SingResult
    private final int singResult;
    private final int score;

    /**
     * Starts false and changes only through setHasReported; nothing in this class reads it.
     */
    private boolean hasReported = false;

    public boolean isHasReported() {
        return hasReported;
    }

    public void setHasReported(boolean hasReported) {
        this.hasReported = hasReported;
    }

    /**
     * getTextContent returns "" until a caller stores text here, so the text must be set before
     * the message is displayed.
     */
    private CharSequence mTextContentCache;

    public void setTextContentCache(CharSequence textContentCache) {
        mTextContentCache = textContentCache;
    }

    @Override
    public CharSequence getTextContent() {
        if (mTextContentCache == null) {
            return "";
        }
        return mTextContentCache;
    }


    private SingerDuelSingResultMessage(Builder builder) {
        super(builder, "none", 1);
        this.playId = builder.playId;
        this.pipelineId = builder.pipelineId;
        this.singer = builder.singer;
        this.snippet = builder.snippet;
        this.singResult = builder.singResult;
        this.score = builder.score;
    }


    public String getPlayId() {
        return playId;
    }

    public int getPipelineId() {
        return pipelineId;
    }

    public SingerDuelGameSelectSongPartEntity getSnippet() {
        return snippet;
    }

    public BaseUserEntity getSinger() {
        return singer;
    }

    @SingerDuelConfig.SingResult
    public int getSingResult() {
        return singResult;
    }

    public int getScore() {
        return score;
    }


    @Override
    public boolean isValid() {
        // Adds a non-empty playId and a snippet to the base check; singer, result and score are
        // not checked, so a null singer still passes.
        return super.isValid()
                && playId != null
                && !playId.isEmpty()
                && snippet != null;
    }

    @Override
    public boolean isAnotherDisplayFlavourUnused() {
        return true;
    }

    @Override
    public void setAnotherDisplayFlavourUnused(boolean anotherDisplayFlavourUnused) {
    }

    @Override
    public int getMessageType() {
        // Matches the 10 the Builder passes to its superclass constructor.
        return 10;
    }

    @Override
    protected void appendSelfValue(JSONObject contentJson) throws JSONException {

    }

    @Override
    protected void parseSelfValue(JSONObject jsonObject) {

    }

    @Override
    protected void parseSelfValue(Builder builder) {

    }

    public static class Builder extends AbsRoomChatMessage.Builder<SingerDuelSingResultMessage, Builder> {


        private final String playId;
        private final int pipelineId;//唱歌管线
        private final SingerDuelGameSelectSongPartEntity snippet;
        private final BaseUserEntity singer;
        @SingerDuelConfig.SingResult
        private final int singResult;
        private final int score;

        public Builder(String playId, int pipelineId, SingerDuelGameSelectSongPartEntity snippet, BaseUserEntity singer, @SingerDuelConfig.SingResult int singResult, int score) {
            // Passes 10, the same value getMessageType returns.
            super(1, 10);
            this.playId = playId;
            this.pipelineId = pipelineId;
            this.snippet = snippet;
            this.singer = singer;
            this.singResult = singResult;
            this.score = score;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public SingerDuelSingResultMessage build() {
            return new SingerDuelSingResultMessage(this);
        }
    }

}
