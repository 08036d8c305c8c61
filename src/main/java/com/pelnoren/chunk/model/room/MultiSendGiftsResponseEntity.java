/*
 * Parses the JSON reply to a multi-gift send into counters, a gift list and a user list, and tags
 * the result with the target user id that the caller passes in. The constructor runs initSelf
 * before it sets targetUserId. Absent values are marked with -1 or null instead of being rejected,
 * and assertSelfNonNull then tells whether the parsed reply is complete.
 */
package com.pelnoren.chunk.model.room;

import com.pelnoren.chunk.app.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSendGiftsResponseEntity implements IEntity {

    public final int targetUserId;

    private String taskId;
    private volatile ArrayList<SketchyPresentMultiMessageEntity> gifts;
    private long kdNum;
    private long restoreKdNum;
    private long sendTime;
    private long integral;
    private long giftPrice;
    private long sendGiftIntegral;
    private ArrayList<SendGiftsResponseUserEntity> users;

    public MultiSendGiftsResponseEntity(final int targetUserId, final JSONObject jsonObject) {
        initSelf(jsonObject);
        this.targetUserId = targetUserId;
    }

    @Override
    public void initSelf(final JSONObject jsonObject) {
        if (jsonObject != null) {
            taskId = jsonObject.optString("taskId", null);
            // Numeric fields fall back to -1 when absent, which assertSelfNonNull treats as
            // invalid.
            kdNum = jsonObject.optLong("kdNum", -1);
            restoreKdNum = jsonObject.optLong("restoreKdNum", -1);
            sendTime = jsonObject.optLong("sendTime", -1);
            integral = jsonObject.optLong("integral", -1);
            giftPrice = jsonObject.optLong("giftPrice", -1);
            JSONArray multiGiftsArray = jsonObject.optJSONArray("gifts");
            // gifts stays null unless the array has at least one entry. Non-object entries and
            // gifts that fail their own check are skipped, so the list can still end up empty.
            if (multiGiftsArray != null && multiGiftsArray.length() > 0) {
                gifts = new ArrayList<>();
                for (int i = 0; i < multiGiftsArray.length(); i++) {
                    JSONObject multiGiftObject = multiGiftsArray.optJSONObject(i);
                    if (multiGiftObject != null) {
                        SketchyPresentMultiMessageEntity sketchyPresentMultiMessageEntity =
                            new SketchyPresentMultiMessageEntity(multiGiftObject);
                        if (sketchyPresentMultiMessageEntity.assertSelfNonNull()) {
                            gifts.add(sketchyPresentMultiMessageEntity);
                        }
                    }
                }
            }
            // Defaults to 0 here, so a missing sendGiftIntegral still passes validation, unlike
            // the null-object branch below, which sets -1.
            sendGiftIntegral = jsonObject.optLong("sendGiftIntegral", 0);
            users = new ArrayList<>();
            // users is read as a string and parsed again. When the key is missing, optString gives
            // an empty string, new JSONArray throws, the error is logged and users stays an empty
            // list.
            String usersString = jsonObject.optString("users");
            try {
                JSONArray usersArray = new JSONArray(usersString);
                if (usersArray.length() > 0) {
                    for (int i = 0; i < usersArray.length(); i++) {
                        JSONObject usersObject = usersArray.optJSONObject(i);
                        SendGiftsResponseUserEntity sendGiftsResponseUserEntity = new SendGiftsResponseUserEntity(usersObject);
                        if (sendGiftsResponseUserEntity.assertSelfNonNull()) {
                            users.add(sendGiftsResponseUserEntity);
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        } else {
            // taskId and gifts are not set here, so an object built from null JSON always fails
            // assertSelfNonNull.
            kdNum = -1;
            restoreKdNum = -1;
            sendTime = -1;
            integral = -1;
            giftPrice = -1;
            sendGiftIntegral = -1L;
            users = new ArrayList<>();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Needs a non-empty gift list, a taskId and a positive sendTime. The other counters only
        // need to be non-negative, so 0 is accepted, and users is not checked.
        return gifts != null && gifts.size() > 0 && taskId != null && sendTime > 0 && kdNum >= 0
            && restoreKdNum >= 0 && integral >= 0 && giftPrice >= 0 && sendGiftIntegral >= 0;
    }

    public String getTaskId() {
        return taskId;
    }

    public ArrayList<SketchyPresentMultiMessageEntity> getGifts() {
        return gifts;
    }

    public long getKdNum() {
        return kdNum;
    }

    public long getRestoreKdNum() {
        return restoreKdNum;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getIntegral() {
        return integral;
    }

    public long getGiftPrice() {
        return giftPrice;
    }

    public long getSendGiftIntegral() {
        return sendGiftIntegral;
    }

    public ArrayList<SendGiftsResponseUserEntity> getUsers() {
        return users;
    }
}
