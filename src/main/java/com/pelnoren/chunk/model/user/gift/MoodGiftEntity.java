/*
 * Parses one gift record attached to a feed post, serving both received and sent records: the
 * other party, the gifts, an amount, a time and the post's id and title. initSelf does all the
 * parsing and sets every field on each path, so it can refill an existing object.
 * assertSelfNonNull then reports whether the record has a user and a gift list that
 * CollectionUtils.isEmpty does not count as empty.
 */
package com.pelnoren.chunk.model.user.gift;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述 动态礼物记录信息
 *
 */

public class MoodGiftEntity implements IEntity {

    private String id;//    主键ID
    private BaseUserEntity createUser;//    接收者或发送者信息
    private List<MoodGiftInfo> gifts;//    礼物列表
    private long amount;//    	喇叭数
    private long createTime;//    	创建时间
    private String moodId;//动态id
    private String moodTitle;//动态标题

    public MoodGiftEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            // A received record carries receiver and a sent one carries sender. receiver is
            // checked first, and createUser is null when neither is present.
            JSONObject userObj = jsonObject.optJSONObject("receiver");
            if (userObj != null) {
                createUser = new BaseUserEntity(userObj);
            } else {
                userObj = jsonObject.optJSONObject("sender");
                if (userObj != null) {
                    createUser = new BaseUserEntity(userObj);
                } else {
                    createUser = null;
                }
            }
            JSONArray giftsArr = jsonObject.optJSONArray("gifts");
            // gifts stays null when the array is absent, and becomes an empty list when the array
            // is present but holds no objects. Entries that are not JSON objects are skipped.
            gifts = null;
            if (giftsArr != null) {
                gifts = new ArrayList<>();
                int len = giftsArr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject giftItemObj = giftsArr.optJSONObject(i);
                    if (null != giftItemObj) {
                        gifts.add(new MoodGiftInfo(giftItemObj));
                    }
                }
            }
            amount = jsonObject.optLong("amount", 0);
            createTime = jsonObject.optLong("receiveTime", 0);
            // The time follows the same received/sent split: receiveTime is used unless it is
            // missing or below 1, and then sendTime is used instead. For example, receiveTime 0
            // and sendTime 1700 give 1700.
            if (createTime < 1)
                createTime = jsonObject.optLong("sendTime", 0);

            JSONObject moodObj = jsonObject.optJSONObject("feed");
            moodId = null;
            moodTitle = null;
            if (moodObj != null) {
                moodId = moodObj.optString("feedId");
                moodTitle = moodObj.optString("title");
            }
        } else {
            id = null;
            createUser = null;
            gifts = null;
            amount = 0;
            createTime = 0;
            moodId = null;
            moodTitle = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return createUser != null && !CollectionUtils.isEmpty(gifts);
    }

    public String getId() {
        return id;
    }

    public BaseUserEntity getCreateUser() {
        return createUser;
    }

    public List<MoodGiftInfo> getGifts() {
        return gifts;
    }

    public long getAmount() {
        return amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMoodId() {
        return moodId;
    }

    public String getMoodTitle() {
        return moodTitle;
    }
}
