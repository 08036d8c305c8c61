/*
 * Holds a chat peer's id, nickname, avatar, gender and level. An instance is built from explicit
 * values, or from a raw JSON string that supplies only the level, or through the nested Original
 * subclass from a parsed JSON user whose full text it also keeps. Original.copyParent drops that
 * text by copying the five shared fields into a plain base instance made with the private no-arg
 * constructor. isValid decides whether an instance can be used.
 */
package com.pelnoren.chunk.model.chat;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.IValid;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFriendCachedInfo implements IValid{
    public static class Original extends ChatFriendCachedInfo{
        private String data;
        public Original(JSONObject jsonUser){
            super();
            if(null != jsonUser){
                // A missing userId, gender or level gives 0, and a missing string gives an empty
                // string from optString.
                this.userId = jsonUser.optInt("userId",0);
                this.nickName = jsonUser.optString("nickname");
                this.avatar = jsonUser.optString("portrait");
                this.gender = jsonUser.optInt("gender");
                this.level = jsonUser.optInt("level",0);
                // Keeps the whole JSON text so getData can return it later.
                this.data = jsonUser.toString();
            }
        }

        public String getData() {
            return data;
        }

        public ChatFriendCachedInfo copyParent(){
            ChatFriendCachedInfo returnValue = new ChatFriendCachedInfo();
            returnValue.userId = this.userId;
            returnValue.nickName = this.nickName;
            returnValue.avatar = this.avatar;
            returnValue.gender = this.gender;
            returnValue.level = this.level;

            return returnValue;
        }
    }

    protected int userId = 0;
    protected String nickName;
    protected String avatar;
    protected int gender;
    protected int level;

    /**
     * Private, so only this class and Original can make an empty instance whose fields keep their
     * defaults until assigned.
     */
    private ChatFriendCachedInfo(){}

    public ChatFriendCachedInfo(int userId , String nickName , String portrait , int gender , int level){
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = portrait;
        this.gender = gender;
        this.level = level;
    }

    public ChatFriendCachedInfo(int userId , String nickName , String portrait , int gender , String data){
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = portrait;
        this.gender = gender;
        // Only the level is taken from data: {"level":5} gives 5, while empty, null or malformed
        // data gives 0.
        if(!TextUtils.isEmpty(data)){
            JSONObject jsonUser = null;
            try {
                jsonUser = new JSONObject(data);
            } catch (JSONException e) {
                // malformed data leaves the level at 0
            }finally {
                if(null != jsonUser){
                    this.level = jsonUser.optInt("level");
                }else{
                    this.level = 0;
                }
            }
        }else{
            this.level = 0;
        }
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public boolean isValid() {
        // Valid when userId is positive or exactly -1 and the nickname is non-empty, so userId 0,
        // -2 or an empty nickname fails.
        boolean returnValue = (0 < userId || -1 == userId) && !TextUtils.isEmpty(nickName);

        return returnValue;
    }
}
