/*
 * Shared base for the add-manager and delete-manager messages, holding the affected user and the
 * room's current administrator list. The generic Builder stores both through setters and leaves
 * build() to each subclass. That build() calls one of the two package-private constructors: one
 * copies the builder's values, and the other parses them from the content object.
 * getSubContentJson writes the same user and administrators keys that the parser reads.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * About:      房间管理员相关消息抽象基类. 新增管理员和删除管理员消息相关
 *
 */
public class RoomManagerAbstractMessage extends AbsRoomMessage {

    protected volatile BaseUserEntity user;//被添加或删除的管理员

    protected volatile ArrayList<BaseUserEntity> administrators;//当前管理员列表

    /**
     * Generic over the concrete message and builder types, so each subclass's build() returns its
     * own message type.
     */
    public static abstract class Builder<Message extends RoomManagerAbstractMessage, ChildBuilder extends Builder<Message, ChildBuilder>> extends AbsRoomMessage.Builder<Message, ChildBuilder> {

        private BaseUserEntity user;//被添加或删除的管理员
        private ArrayList<BaseUserEntity> administrators;//当前管理员列表


        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        public Builder(int version) {
            super(version);
        }

        /**
         * 管理员
         *
         * */
        public Builder setAdministrators(ArrayList<BaseUserEntity> administrators) {
            this.administrators = administrators;
            return this;
        }

        /**
         * 当前被添加或删除的管理员
         * */
        public Builder setUser(BaseUserEntity user) {
            this.user = user;
            return this;
        }

        @Override
        public abstract Message build();
    }

    RoomManagerAbstractMessage(RoomManagerAbstractMessage.Builder builder, String ACTION, int VERSION) {
        super(builder, ACTION, VERSION);
        // Keeps the builder's list reference itself, so later changes to that list are visible
        // through getAdministrators().
        this.administrators = builder.administrators;
        this.user = builder.user;
    }

    RoomManagerAbstractMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);

        JSONObject contentJsonObj = jsonObject.getJSONObject("content");
        // Both user and administrators are required. If either key is missing, getJSONObject or
        // getJSONArray throws and the subclass build() returns null.
        this.user = new BaseUserEntity(contentJsonObj.getJSONObject("user"));

        JSONArray jsonArray = contentJsonObj.getJSONArray("administrators");
        final int arrayLength = jsonArray.length();
        this.administrators = new ArrayList<>(arrayLength);
        BaseUserEntity tmpUser;
        for (int i = 0; i < arrayLength; i++) {
            // Entries for which onParserUserInfo returns null are dropped; it is handed null for
            // non-object entries. The list can therefore be shorter than the array: three entries
            // with one null result leave two administrators.
            tmpUser = super.onParserUserInfo(jsonArray.optJSONObject(i));
            if (tmpUser != null) {
                administrators.add(tmpUser);
            }
        }
    }

    /**
     * ger-method with the <code>administrators</code>
     *
     * @return administrators
     */
    public ArrayList<BaseUserEntity> getAdministrators() {
        return administrators;
    }

    /**
     * ger-method with the <code>user</code>
     *
     * @return user
     */
    public BaseUserEntity getUser() {
        return user;
    }

    @Override
    public boolean isValid() {
        // An empty administrator list still passes; only a null list fails.
        return null != administrators && null != user && super.isValid();
    }

    /**
     * 子类实现该方法获取子类Body数据，实现自定义功能
     *
     * @return 子类Body数据
     */
    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // user is omitted when null, while administrators is always written, as an empty array
        // when there is no list.
        if (null != user){
            jsonObject.put("user", user.toJsonObject());
        }
        JSONArray jsonArray = new JSONArray();
        if (null != administrators) {
            for (
                    BaseUserEntity tmpUser : administrators) {
                if (null != tmpUser) {
                    jsonArray.put(tmpUser.toJsonObject());
                }
            }
        }
        jsonObject.put("administrators", jsonArray);
        return jsonObject;
    }
}
