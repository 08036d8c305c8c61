/*
 * Parses a phrase resource payload from JSON into a version number and three lists: phrase groups,
 * a flat list of single phrases, and chat-room phrase groups. The constructor hands the object to
 * initSelf. initSelf builds each list only when its key holds an array, and keeps only the
 * elements whose own assertSelfNonNull check passes. assertSelfNonNull then treats the resource as
 * usable only when the version is positive and all three lists were built.
 */
package com.pelnoren.chunk.model.init;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhrasesResourceEntity implements IEntity {

    /**
     * Set to -1 for null JSON; optLong gives 0 for a missing key, so both cases fail the version >
     * 0 check.
     */
    private long version;
    private ArrayList<QuickPhrasesGroupEntity> list;
    private ArrayList<QuickPhraseEntity> grabPhraseList;
    private ArrayList<QuickPhrasesGroupEntity> chatRoomPhraseList;

    public PhrasesResourceEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            version = jsonObject.optLong("version");
            // A missing or non-array "list" leaves the field unassigned (null after construction),
            // which fails assertSelfNonNull; an empty array yields an empty list, which passes.
            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                list = new ArrayList<>();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for a non-object entry; the group then nulls its
                    // name and phrases and is dropped by the check below.
                    QuickPhrasesGroupEntity groupEntity = new QuickPhrasesGroupEntity(array.optJSONObject(i));
                    if (groupEntity.assertSelfNonNull()) {
                        list.add(groupEntity);
                    }
                }
            }
            JSONArray grabArray = jsonObject.optJSONArray("grabPhraseList");
            if (grabArray != null) {
                grabPhraseList = new ArrayList<>();
                int length = grabArray.length();
                for (int i = 0; i < length; i++) {
                    QuickPhraseEntity groupEntity = new QuickPhraseEntity(grabArray.optJSONObject(i));
                    if (groupEntity.assertSelfNonNull()) {
                        grabPhraseList.add(groupEntity);
                    }
                }
            }
            JSONArray chatRoomArray = jsonObject.optJSONArray("chatRoomPhraseList");
            if (chatRoomArray != null) {
                chatRoomPhraseList = new ArrayList<>();
                int length = chatRoomArray.length();
                for (int i = 0; i < length; i++) {
                    QuickPhrasesGroupEntity groupEntity = new QuickPhrasesGroupEntity(chatRoomArray.optJSONObject(i));
                    if (groupEntity.assertSelfNonNull()) {
                        chatRoomPhraseList.add(groupEntity);
                    }
                }
            }
        } else {
            version = -1;
            list = null;
            grabPhraseList = null;
            chatRoomPhraseList = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Example: version 3 with all three arrays present, even empty, gives true; version 0 or
        // any absent array gives false.
        return version > 0 && list != null && grabPhraseList != null && chatRoomPhraseList != null;
    }

    public long getVersion() {
        return version;
    }

    public ArrayList<QuickPhrasesGroupEntity> getList() {
        return list;
    }

    public ArrayList<QuickPhraseEntity> getGrabPhraseList() {
        return grabPhraseList;
    }

    public ArrayList<QuickPhrasesGroupEntity> getChatRoomPhraseList() {
        return chatRoomPhraseList;
    }
}
