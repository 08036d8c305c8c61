/*
 * Lists the operations a caller can ask of the implementer: click and banner handling, per-tag
 * page retry and pull-down refresh, entering and previewing rooms, and room-mode bind and unbind.
 * A long set of onReceived hooks carries room events such as seat, singer, mic sequence, sing
 * mode, ban-mic mode and stream config changes. Requests that produce a result do not return it.
 * Each one takes a callback interface from this package, and the implementer reports through it,
 * so a result may arrive after the call returns.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.adapter.home.RoomBaseSubscriber;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.SongRoomHomeEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;

public interface SongHomeAdapterBindCallback {

    void onClickMore();

    /**
     * Both page methods pass the RoomTagsEntity whose page is involved. The callback accepts the
     * outcome as one of its empty, succeeded or failed calls.
     */
    void pageRetryRequestData(RoomTagsEntity entity, IPageHolderDataBindCallback callback);

    void pagePullDownRefresh(RoomTagsEntity entity, IPageHolderDataBindCallback callback);

    void onClickBanner(SongHomeBannerChildEntity entity);

    void enterRoom(SongHomeRecEntity songHomeRecEntity, IOnClickEnterRoomCallback callback);

    /**
     * The count, and the restrict mode below, go to the given callback instead of being returned,
     * so an implementer may answer later.
     */
    void provideMicSequenceCurrentCount(MicSequenceCurrentCountCallback callback);

    void provideRoomCurrentRestrictMode(IRoomCurrentRestrictModeCallback callback);

    /**
     * Takes a room type and a channel id string. The preview comes back through
     * IRequestRoomEntityCallback as a SongRoomHomeEntity, or as a code and a message.
     */
    void onPreviewRoom(int roomType, String id_channel, IRequestRoomEntityCallback callback);

    void onConnectIMGroupSucceed();

    void onBindRoomMode(SongRoomHomeEntity entity, RoomBaseSubscriber subscriber);

    void unBindRoomModel();

    void onReceivedUserIntoVoiceSeats(int roomType, StreamConfigEntity entity);

    void onReceivedUserLeaveVoiceSeats();

    void onReceivedNextSingerPreparing(LastTaskEntity lastTaskEntity, int roomType, StreamConfigEntity entity);

    void onReceivedNoneNextSinger(LastTaskEntity lastTaskEntity, StreamConfigEntity entity);

    void onReceivedRoomSingModeChanged(BaseUserEntity userEntity, long timeValue, RoomConfig.SingModeEnum singModeEnum);

    void onReceivedBanMicModeChanged(BaseUserEntity userEntity, long timeValue, RoomConfig.BanMicModeEnum banMicModeEnum);

    void onReceivedMicSequencePrior(String singUserId, String currentNextUserId, String otherMicSequencePriorId);

    void onReceivedMicSequenceRemoved(String singUserId, String currentNextUserId, String otherMicSequencePriorId);

    void onReceivedRoomStreamConfigChanged(StreamConfigEntity entity);

    void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(int i, String str_name_gift, int num, long uid_gift, int str_nick, long num_nick);

    void joinGroup();
}
