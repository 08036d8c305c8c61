/*
 * Extends the room entity with three values from a room status broadcast: a closed flag, a
 * seat-tip flag and an offline seat number. Each is read after the base fields are parsed.
 */
package com.pelnoren.chunk.model.guess;

import org.json.JSONObject;

/**
 * 广播 - 同步语音聊天室状态
 */
public class VoiceChatStatusSyncEntity extends VoiceChatRoomEntity {

    private int isClosed;
    private int disPlayOnSeatTip;
    private int offlineSeatNo;

    public VoiceChatStatusSyncEntity(JSONObject jsonObject) {
        super(jsonObject, null, null);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if(null != jsonObject) {
            // Missing keys read as 0, which the boolean getters treat as false.
            isClosed = jsonObject.optInt("isClosed", 0);
            disPlayOnSeatTip = jsonObject.optInt("displayOnSeatTip", 0);
            offlineSeatNo = jsonObject.optInt("offlineSeatNo", 0);
        } else {
            isClosed = 0;
            disPlayOnSeatTip = 0;
            offlineSeatNo = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull();
    }

    /**
     * 房间是否关闭
     *
     * @return
     */
    @Override
    public boolean isClosed() {
        // Overrides the base isClosed so that only this broadcast's isClosed value of 1 marks the
        // room as closed.
        return isClosed == 1;
    }

    /**
     * 房间是否展示麦序提示
     *
     * @return
     */
    public boolean displayOnSeatTip() {
        // Reflects the "displayOnSeatTip" key, stored in disPlayOnSeatTip; only 1 gives true.
        return disPlayOnSeatTip == 1;
    }

    /**
     * 离线的麦位号
     * @return
     */
    public int getOfflineSeatNo() {
        return offlineSeatNo;
    }

}
