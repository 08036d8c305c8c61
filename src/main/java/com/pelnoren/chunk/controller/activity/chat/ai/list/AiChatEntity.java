/*
 * Represents one entry in the AI chat list. It wraps a ChatBaseUserEntity built from the same
 * JSON, plus a description and a member count. Accessors fall back to an empty string or user id 0
 * when no user was parsed. Validity depends on whether that id passes IMConstant.hasAIChatUserId.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.list;

import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.model.room.ChatBaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.party.R;

import org.json.JSONObject;

/***
 *     类描述：以文会友列表item对象
 */
public class AiChatEntity implements IEntity {
    public ChatBaseUserEntity user;
    /***
     * AI和回复简介
     */
    private String description;
    /***
     * AI聊天在线人数
     */
    private int chatMembers;
    public AiChatEntity(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        if(null != json) {
            this.user=new ChatBaseUserEntity(json);
            this.description = json.optString("description");
            this.chatMembers = json.optInt("chatMembers");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // With a null json the user stays null, so this check runs on id 0.
        return IMConstant.hasAIChatUserId(getUserId());
    }
    public String getRes(){
     return   (user==null)?"":user.getPortrait();
    }
    public String getName(){

       return (user==null)?"":user.getNickname();
    }

    public ChatBaseUserEntity getUser() {
        return user;
    }

    public int getResId() {
        // User id -3 selects chat_ai_btn_ask. Every other id, including 0 when there is no user,
        // gets chat_start_chat.
        return -3 == getUserId() ? R.string.chat_ai_btn_ask : R.string.chat_start_chat;
    }
    public int getUserId(){
        return (user==null)?0:user.getUserId();
    }
    public String getDescription() {
        return description;
    }
    public int getChatMembers() {
        return chatMembers;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
