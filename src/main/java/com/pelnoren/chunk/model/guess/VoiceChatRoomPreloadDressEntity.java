/*
 * Parses a room's preload dress payload into a room id, a stage string and a list of member dress
 * entries. Only entries whose own assertSelfNonNull passes are kept. The JSON constructor runs
 * initSelf straight away, and assertSelfNonNull then tells callers whether the parsed result is
 * usable.
 */
package com.pelnoren.chunk.model.guess;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description:   语音聊天室 - 预加载装扮信息 实体类
 */
public final class VoiceChatRoomPreloadDressEntity implements IEntity {

    private String roomId;
    private String stage;
    private List<MemberPreloadDressInfo> preloadDressInfo;

    public VoiceChatRoomPreloadDressEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object only clears the list; roomId and stage keep whatever values they held
        // before.
        if (null != jsonObject) {
            roomId = jsonObject.optString("roomId");
            stage = jsonObject.optString("stage");
            JSONArray jsonArray = jsonObject.optJSONArray("preloadDressInfo");
            // A missing or empty array yields a null list rather than an empty one. The filtered
            // list can still end up empty: an array of 3 entries that are all invalid gives size
            // 0, which assertSelfNonNull rejects.
            if (null != jsonArray && jsonArray.length() > 0) {
                int length = jsonArray.length();
                ArrayList<MemberPreloadDressInfo> self = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    MemberPreloadDressInfo clothesInfoEntity = new MemberPreloadDressInfo(jsonArray.optJSONObject(i));
                    if (clothesInfoEntity.assertSelfNonNull()) {
                        self.add(clothesInfoEntity);
                    }
                }
                this.preloadDressInfo = self;
            } else {
                this.preloadDressInfo = null;
            }
        } else {
            this.preloadDressInfo = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The entity is usable only with a non-empty roomId, a non-empty stage and at least one
        // surviving dress entry.
        return !(TextUtils.isEmpty(roomId)
                || TextUtils.isEmpty(stage)
                || null == preloadDressInfo
                || preloadDressInfo.size() <= 0);
    }

    /**
     * 所属语音聊天房间id
     *
     * @return
     */
    public String getRoomId() {
        return roomId;
    }

    /**
     * 当前游戏阶段
     *
     * @return
     */
    public String getStage() {
        return stage;
    }

    /**
     * 角色形象(装扮)信息
     *
     * @return
     */
    public List<MemberPreloadDressInfo> getPreloadDressInfo() {
        return preloadDressInfo;
    }
}
