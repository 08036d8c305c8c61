/*
 * Converts the extra information kept with a recent conversation between RecentExtraInfo objects
 * and JSON. toRecentExtraInfo parses a JSON string into a new object. The
 * toRecentExtraInfoJsonString overloads build JSON with the last message content type and, when
 * the object has a draft, the draft's JSON; only the single-argument overload also writes the gift
 * id. Failures come back as a null result, not an exception.
 */
package com.pelnoren.chunk.model.chat;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentExtInfoUtil {
    /**
     * Missing keys fall back to optString's empty string and optInt's 0. Text that is not a JSON
     * object makes the constructor throw, and the catch turns that into a null return, so callers
     * must handle null.
     */
    public static RecentExtraInfo toRecentExtraInfo(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            String giftId = jsonObject.optString(RecentExtraInfo.KEY_GIFT_ID);
            int fixWish = jsonObject.optInt(RecentExtraInfo.KEY_FIX_WISH);
            int lastMessageContentType = jsonObject.optInt(RecentExtraInfo.KEY_LAST_MESSAGE_CONTENT_TYPE);
            String draftText = jsonObject.optString(RecentExtraInfo.KEY_DRAFT_TEXT);
            // An empty or absent draft text gives a null draft instead of a draft with empty text.
            if (!TextUtils.isEmpty(draftText)) {
                return new RecentExtraInfo(giftId, fixWish, lastMessageContentType, new ChatDraftEntity(draftText));
            }
            return new RecentExtraInfo(giftId, fixWish, lastMessageContentType, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes only the content type and draft, so parsing the result gives an empty gift id and a
     * fix wish of 0. A null obj still gives a JSON string holding just the content type.
     */
    public static String toRecentExtraInfoJsonString(RecentExtraInfo obj, int lastContentType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RecentExtraInfo.KEY_LAST_MESSAGE_CONTENT_TYPE, lastContentType);
            if (obj != null) {
                ChatDraftEntity draft = obj.getDraft();
                if (draft != null) {
                    jsonObject.put(RecentExtraInfo.KEY_DRAFT_TEXT, draft.toJsonObject());
                }
            }
            return jsonObject.toString();
        } catch (JSONException e) {
        }
        return null;
    }

    public static String toRecentExtraInfoJsonString(RecentExtraInfo obj, int lastContentType, int fixWish) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RecentExtraInfo.KEY_LAST_MESSAGE_CONTENT_TYPE, lastContentType);
        // Same as the two-argument overload plus fixWish; the gift id is still not written.
        jsonObject.put(RecentExtraInfo.KEY_FIX_WISH, fixWish);
            if (obj != null) {
                ChatDraftEntity draft = obj.getDraft();
                if (draft != null) {
                    jsonObject.put(RecentExtraInfo.KEY_DRAFT_TEXT, draft.toJsonObject());
                }
            }
            return jsonObject.toString();
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Adds to the caller's temp object in place and returns that same instance. A null content
     * type leaves any type key already in temp untouched; otherwise the enum's Code is stored.
     */
    public static JSONObject toRecentExtraInfoJsonString(RecentExtraInfo obj, JSONObject temp, PrivateAbstractMessage.ContentType lastContentType) {
        try {
            if (lastContentType != null) {
                temp.put(RecentExtraInfo.KEY_LAST_MESSAGE_CONTENT_TYPE, lastContentType.Code);
            }
            if (obj != null) {
                ChatDraftEntity draft = obj.getDraft();
                if (draft != null) {
                    temp.put(RecentExtraInfo.KEY_DRAFT_TEXT, draft.toJsonObject());
                }
            }
            return temp;
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Writes every field. A null obj gives the text of an empty JSON object, while an exception
     * while filling returns null.
     */
    public static String toRecentExtraInfoJsonString(RecentExtraInfo obj) {
        JSONObject jsonObject = new JSONObject();
        if (obj != null) {
            try {
                jsonObject.put(RecentExtraInfo.KEY_GIFT_ID, obj.getGiftId());
                jsonObject.put(RecentExtraInfo.KEY_FIX_WISH, obj.getFixWish());
                jsonObject.put(RecentExtraInfo.KEY_LAST_MESSAGE_CONTENT_TYPE, obj.getLastMessageContentType());
                ChatDraftEntity draft = obj.getDraft();
                if (draft != null) {
                    jsonObject.put(RecentExtraInfo.KEY_DRAFT_TEXT, draft.toJsonObject());
                }
            } catch (Exception e) {
                return null;
            }
        }
        return jsonObject.toString();
    }
}
