/*
 * Holds per-conversation extras (a gift id, a fix-wish value, the last message's content type and
 * an optional draft), along with the JSON keys that RecentExtInfoUtil reads and writes.
 */
package com.pelnoren.chunk.model.chat;

public class RecentExtraInfo {
    /**
     * Package-private keys, used by RecentExtInfoUtil in this package when building and parsing
     * the JSON.
     */
    static final String KEY_DRAFT_TEXT = "key_draft_text";
    static final String KEY_LAST_MESSAGE_CONTENT_TYPE = "key_last_message_content_type";
    static final String KEY_FIX_WISH = "fixWish";
    
    private int mLastMessageContentType;
    static final String KEY_GIFT_ID= "giftId";
    /**
     * giftId, fixWish and draft are volatile, so a value set on one thread is seen by later reads
     * on others; each field is read and written on its own, with no lock spanning several of them.
     */
    private volatile String giftId;
    private volatile int fixWish;
    private volatile  ChatDraftEntity draft;

    public RecentExtraInfo(String giftId, int fixWish, int lastMessageContentType, ChatDraftEntity draft) {
        this.giftId = giftId;
        this.fixWish = fixWish;
        this.draft = draft;
        this.mLastMessageContentType = lastMessageContentType;
    }

    public int getLastMessageContentType() {
        return this.mLastMessageContentType;
    }

    public void setLastMessageContentType(int lastMessageContentType) {
        this.mLastMessageContentType = lastMessageContentType;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public int getFixWish() {
        return fixWish;
    }

    public void setFixWish(int fixWish) {
        this.fixWish = fixWish;
    }

    public ChatDraftEntity getDraft() {
        return this.draft;
    }

    public void setDraft(ChatDraftEntity draft) {
        this.draft = draft;
    }
}
