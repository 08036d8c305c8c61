/*
 * Turns server-side message history JSON into private-chat and group-chat message objects. Each
 * history entry holds its "body" as a JSON string; that body's MsgBody array is scanned for custom
 * elements, whose Data string carries the app payload, and, for private chat, for image elements
 * whose info is attached to an image message. The payload's action hashCode picks the message
 * kind, and minIMVersion above 38 routes creation to MessageFactory instead of the inherited
 * parsers. Every resulting message is then stamped as coming from the server, and list builders
 * insert at index 0, so output order is the reverse of input.
 */
package com.pelnoren.chunk.app.im.parser;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AbsMessageParser so payloads at minIMVersion 38 or below can reuse parsePrivateMessage
 * and parseGroupChatMessage.
 */
public class IMMessageFromServerParser extends AbsMessageParser{

    /**
     * Only these two MsgType values are acted on; elements of any other type are skipped.
     */
    private final String TIMCustomElem = "TIMCustomElem";
    private final String TIMImageElem = "TIMImageElem";

    private final String MsgBody = "MsgBody";
    private final String MsgType = "MsgType";
    private final String MsgContent = "MsgContent";
    private final String Data = "Data";

    private final String UUID = "UUID";
    /**
     * MsgRandom is read as a string and passed on as the message seq, while MsgSeq is read as a
     * long and passed as the group message time.
     */
    private final String MsgRandom = "MsgRandom";
    private final String MsgSeq = "MsgSeq";
    private final String ImageInfoArray = "ImageInfoArray";

    /**
     * Key in each history entry whose value is the body as a JSON string, so it must be parsed a
     * second time.
     */
    private final String body = "body";

    /**
     * @param revUserId 接受的userId
     * @param messages message集合
     */
    public List<PrivateAbstractMessage> parseMessageByMessagesElement(int revUserId, JSONArray messages) {
        List<PrivateAbstractMessage> list;
        // A null or empty array yields a new empty list, so callers never receive null.
        if (messages != null && messages.length() > 0) {
            list = new ArrayList<>(messages.length());
            for (int i = 0; i < messages.length(); i++) {
                // Entries that are not JSON objects are skipped silently.
                JSONObject messageJSONObj = messages.optJSONObject(i);
                if (messageJSONObj != null) {
                    String bodyContentStr = messageJSONObj.optString(body);
                    if (bodyContentStr != null) {
                        try {
                            // A malformed body string throws JSONException, which skips only that
                            // entry; the rest of the array is still parsed.
                            JSONObject bodyJSONObj = new JSONObject(bodyContentStr);
                            PrivateAbstractMessage message = parseMessageByBodyElement(revUserId, bodyJSONObj);
                            if (message != null && message.isValid()) {
                                // Inserting at the front reverses order: entries [A, B, C] come
                                // out as [C, B, A].
                                list.add(0, message);
                            }
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                }
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 解析消息体 body
     *
     * @param bodyJsonObject 消息体json对象
     * @return 消息体对象
     */
    public PrivateAbstractMessage parseMessageByBodyElement(int localUserId, JSONObject bodyJsonObject) {
        // Null input returns null.
        if (bodyJsonObject == null) return null;
        //消息体内容可能是多种
        JSONArray msgBody = bodyJsonObject.optJSONArray(MsgBody);
        //解析出来的消息实体
        PrivateAbstractMessage parseMessage = null;
        // 解析出来的图片实体
        JSONArray imageArray = null;
        if (msgBody != null && msgBody.length() >= 1) {
            // Every element is visited, so with several custom elements the last one that parses
            // wins; likewise the last non-null image result replaces earlier ones.
            for (int i= 0; i < msgBody.length(); i++) {
                JSONObject jsonObj = msgBody.optJSONObject(i);
                if (jsonObj == null) continue;
                //消息类型
                String msgType = jsonObj.optString(MsgType);
                if (TIMCustomElem.equals(msgType)) {
                   JSONObject msgContentJson = jsonObj.optJSONObject(MsgContent);
                   if (msgContentJson != null) {
                       String activeData = msgContentJson.optString(Data);
                       if (!TextUtils.isEmpty(activeData)) {
                           // The whole body object is passed along so the data parser can read
                           // MsgRandom from it.
                           parseMessage = parseMessageByDataElement(activeData, bodyJsonObject, localUserId);
                       }
                   }
                } else if (TIMImageElem.equals(msgType)) {
                    JSONObject msgContentJson = jsonObj.optJSONObject(MsgContent);
                    if (msgContentJson != null) {
                        String uuid = msgContentJson.optString(UUID);
                        JSONArray imgElemArray = msgContentJson.optJSONArray(ImageInfoArray);
                        // PrivateImageMessage builds the image array from the UUID and
                        // ImageInfoArray; a null result keeps any earlier value.
                        JSONArray parseArray = PrivateImageMessage.onParseImageElemToList(uuid, imgElemArray);
                        if (parseArray != null) {
                            imageArray = parseArray;
                        }
                    }
                }
            }
        }
        String imgExtJson=null;
        if (imageArray != null && (imgExtJson = imageArray.toString()) != null) {
        }
        // Image info is attached only when the custom element produced a PrivateImageMessage; a
        // body with only an image element returns null because no message is ever created.
        if (!TextUtils.isEmpty(imgExtJson) && parseMessage instanceof PrivateImageMessage) {
            ((PrivateImageMessage) parseMessage).setImgExtJson(imgExtJson);
        }
        return parseMessage;
    }

    /**
     * 解析数据体
     *
     * @param dataStr 来自消息体{@link IMMessageFromServerParser#parseMessageByBodyElement(int, JSONObject)}解析的Data数据体
     * @return 消息体对象
     */
    public PrivateAbstractMessage parseMessageByDataElement(String dataStr, JSONObject bodyJsonObject, int revUserId) {
        // Stays null when dataStr is not valid JSON or the action does not match.
        PrivateAbstractMessage message = null;
        try {
            JSONObject dataJsonObject = new JSONObject(dataStr);
            // A missing minIMVersion defaults to 0, which selects the legacy parser.
            int minIMVersion = dataJsonObject.optInt("minIMVersion", 0);
            String action = dataJsonObject.optString("action", "");
            // The action is matched by comparing its hashCode to a fixed constant, so only strings
            // with that hash are parsed; any other action returns null.
            if (action != null && 898042748 == action.hashCode()) {
                String seq = bodyJsonObject.optString(MsgRandom);
                // For example minIMVersion 39 goes to MessageFactory, while 38 or a missing value
                // goes to parsePrivateMessage.
                if (minIMVersion > 38) {
                    message = MessageFactory.instance().privateMessageForOverVersion(seq, dataJsonObject, dataStr);
                } else {
                    // The last argument is null here, whereas the SDK path in
                    // AbsMessageParserTIMImpl passes the offline push description.
                    message = parsePrivateMessage(minIMVersion, action, dataJsonObject, seq, dataStr,null);
                }
            }
        } catch (JSONException e) {

        }
        // Called even when message is null; the processor returns null unchanged.
        message = processMessageFromServer(message, revUserId);
        return message;
    }

    /**
     * Marks a parsed private message as server-sourced; revUserId decides whether it is treated as
     * sent by someone else.
     */
    private PrivateAbstractMessage processMessageFromServer(PrivateAbstractMessage message, int revUserId) {
        if (message != null) {
            BaseUserEntity sender = message.getSender();
            // With a null sender the icon and status conversion is skipped.
            if (sender != null && sender.getUserId()!= revUserId) {
                PrivateAbstractMessage.IconType iconType = message.getIconType();
                //当前用户的userId不和message的sender相同时需要转化成服务器的消息
                iconType = PrivateAbstractMessage.IconType.changeReceiveToSendByServerMessage(iconType);
                message.setIconType(iconType);
                message.setStatus(3);
            }

            // Whatever the sender, every returned message gets trust type 2, READ status and
            // deleted=false.
            message.setTrustType(2);
            message.setReadStatus(PrivateAbstractMessage.ReadStatus.READ);
            message.setDeleted(false);
        }
        return message;
    }

    /**
     * Group-chat counterpart of the body parser: it takes no user id and ignores image elements,
     * and the last custom element that parses wins.
     */
    public AbsGroupChatMessage parseMessageByBodyElement(JSONObject bodyJsonObject) {
        if (bodyJsonObject == null) return null;
        //消息体内容可能是多种
        JSONArray msgBody = bodyJsonObject.optJSONArray(MsgBody);
        //解析出来的消息实体
        AbsGroupChatMessage parseMessage = null;
        if (msgBody != null && msgBody.length() >= 1) {
            for (int i= 0; i < msgBody.length(); i++) {
                JSONObject jsonObj = msgBody.optJSONObject(i);
                if (jsonObj == null) continue;
                //消息类型
                String msgType = jsonObj.optString(MsgType);
                if (TIMCustomElem.equals(msgType)) {
                    JSONObject msgContentJson = jsonObj.optJSONObject(MsgContent);
                    if (msgContentJson != null) {
                        String activeData = msgContentJson.optString(Data);
                        if (!TextUtils.isEmpty(activeData)) {
                            parseMessage = parseMessageByDataElement(activeData, bodyJsonObject);
                        }
                    }
                }
            }
        }
        return parseMessage;
    }

    public AbsGroupChatMessage parseMessageByDataElement(String dataStr, JSONObject bodyJsonObject) {
        AbsGroupChatMessage message = null;
        try {
            JSONObject dataJsonObject = new JSONObject(dataStr);
            int minIMVersion = dataJsonObject.optInt("minIMVersion", 0);
            String action = dataJsonObject.optString("action", "");
            // Compares against a different constant than the private path, so a private payload
            // yields null here.
            if (73075384 == action.hashCode()) {
                String seq = bodyJsonObject.optString(MsgRandom);
                // A missing MsgSeq gives 0 as the time.
                long time = bodyJsonObject.optLong(MsgSeq);
                // The extended sequence is always 0 on this path.
                long mesSeqExt = 0;

                if (minIMVersion > 38) {
                    message = MessageFactory.instance().groupMessageForOverVersion(dataJsonObject,  seq, time, mesSeqExt);
                }else{
                    message = parseGroupChatMessage(minIMVersion,action,dataJsonObject, seq, time, mesSeqExt);
                }
            }
        } catch (JSONException e) {

        }
        message = processMessageFromServer(message);
        return message;
    }

    /**
     * Unlike the private version, status 3 is set on every message, and read status is given as
     * the raw int 2.
     */
    private AbsGroupChatMessage processMessageFromServer(AbsGroupChatMessage message) {
        if (message != null) {
            message.setStatus(3);
            message.setTrustType(2);
            message.setReadStatus(2);
            message.setDeleted(false);
        }
        return message;
    }

    public ArrayList<AbsGroupChatMessage> parseGroupMessageByMessagesElement(JSONArray messages) {
        ArrayList<AbsGroupChatMessage> list;
        if (messages != null && messages.length() > 0) {
            list = new ArrayList<>(messages.length());
            for (int i = 0; i < messages.length(); i++) {
                JSONObject messageJSONObj = messages.optJSONObject(i);
                if (messageJSONObj != null) {
                    String bodyContentStr = messageJSONObj.optString(body);
                    if (bodyContentStr != null) {
                        try {
                            JSONObject bodyJSONObj = new JSONObject(bodyContentStr);
                            AbsGroupChatMessage message = parseMessageByBodyElement(bodyJSONObj);
                            if (message != null && message.isValid()) {
                                // Deleted when deleteTime is present and nonzero, overriding the
                                // deleted=false set during processing.
                                message.setDeleted(messageJSONObj.optLong("deleteTime") != 0);
                                // Message id and sequence come from the outer history entry, not
                                // from the body.
                                message.setMesId(messageJSONObj.optString("msgId"));
                                message.setMesSeq(messageJSONObj.optLong("msgSeq"));
                                message.setMesSeqExt(0);
                                list.add(0, message);
                            }
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                }
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

}
