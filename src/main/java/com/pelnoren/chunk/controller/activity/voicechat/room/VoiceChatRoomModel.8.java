package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Context;
import android.text.TextUtils;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayRequestInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network-facing model for the voice chat room. Request outcomes go to mRequestSubscriber, and
 * room state is read through mVoiceChatRoomConsole or the current VoiceChatRoomManager. Every
 * callback re-reads these fields at the moment it fires, so a response that arrives after they are
 * cleared is dropped quietly.
 */
public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {
    private VoiceChatRoomRequestSubscriber mRequestSubscriber;
    private Subscription mRoomActivitiesSubscription;

    /// Console Data
    private VoiceChatRoomConsole mVoiceChatRoomConsole;


    @Override
    public void requestSyncRoomActivitiesDelay(Context context) {
        if (null == context) {
            return;
        }
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        long delay = HelperUtils.getHelperAppInstance().getActivityRequestDelayTimeMillis();
        // A negative delay turns the delayed sync off completely. Zero runs it right away on the
        // calling thread, and any positive value is posted as a delayed task.
        if (delay < 0) {
            return;
        }
        // The room id is captured before the wait and compared again when the task runs. If the
        // user has left the room or switched rooms in the meantime, the sync is skipped so that
        // one room's activities are never synced into another.
        final Runnable runnable = () -> {
            if (!TextUtils.equals(roomId, provideRoomId())) {
                return;
            }
            requestSyncRoomActivities(context);
        };
        if (delay == 0) {
            runnable.run();
        } else {
            requestRunDelayedTask(runnable, delay);
        }
    }

    @Override
    public void requestSyncRoomActivities(Context context) {
        if (null == context) {
            return;
        }
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomActivityEntity>() {
            @Override
            protected RoomActivityEntity onParseData(JSONObject data) {
                if (null == data) {
                    return null;
                }
                // This only reads the nested "activity" object, and that object may be absent. In
                // that case assertSelfNonNull later decides whether anything is synced.
                return new RoomActivityEntity(data.optJSONObject("activity"));
            }

            // Failures are ignored on purpose here, because a later sync call can retry. No toast
            // is shown either, since isShowToast is false.
            @Override
            protected void onRequestFailed(int code, String message) {

            }

            @Override
            protected void onRequestSuccess(RoomActivityEntity result) {
                final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (null == console) {
                    return;
                }
                // The subscription is made on every successful response, even when the result
                // carries no activity. Each call replaces the previously stored Subscription
                // reference.
                mRoomActivitiesSubscription = console.activities().subscribe(mActivitiesManageSubscriber);
                // The activity manager is synced only when the parsed activity passed the entity's
                // own non-null check. The roomId captured at request time is passed along, not the
                // current one.
                if (result.assertSelfNonNull()) {
                    final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
                    if (null == manager) {
                        return;
                    }
                    manager.getRoomActivityManager().sync(roomId, result);
                }
            }
        });
        builder.interfaceName("/api/room/activity")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public RoomActivityDelegate provideRoomCurrentActivity() {
        final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (null == manager) {
            return null;
        }
        return manager.getRoomActivityManager().getCurrentActivity();
    }

    @Override
    public void requestClaimRoomActivity(Context context, RoomActivityEntity entity) {
        if (null == context || null == entity) {
            return;
        }
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomActivityRewardEntity>() {
            @Override
            protected RoomActivityRewardEntity onParseData(JSONObject data) {
                if (null == data) {
                    return null;
                }

                return new RoomActivityRewardEntity(data);
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                // The original entity goes back with the failure so the subscriber knows which
                // activity's claim failed.
                subscriber.onRequestClaimRoomActivityFailed(entity, code, message);
            }

            @Override
            protected void onRequestSuccess(RoomActivityRewardEntity result) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestClaimRoomActivitySucceed(result, entity);
            }
        })
                .interfaceName("/api/room/activity/reward")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("activityId", entity.getActivityId())
                .param("roomId", roomId)
                .param("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void skipRoomActivity(RoomActivityEntity activityEntity) {
        final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (null == manager) {
            return;
        }
        manager.getRoomActivityManager().skipActivity(activityEntity);
    }

    @Override
    public ShowScoreGuideRequirementStatisticsEntity provideRoomStatisticsReachedShowScoreGuideRequirement() {
        final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (null == manager) {
            return null;
        }
        return manager.getRoomStatisticsModule().provideShowScoreGuideRequirementStatistics();
    }

    @Override
    public void requestQuitRoomCheck(Context context, String roomId, int jumpState, EnterRoomConfig enterRoomConfig, boolean getConfigTips) {
        if (null == context) {
            return;
        }
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Integer>() {
            @Override
            protected Integer onParseData(JSONObject data) {
                // A missing body is treated as 0, so the success branch reports the user as not
                // the last admin.
                return null != data ? data.optInt("isLastAdmin") : 0;
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestCheckQuitRoomFailed(code, message);
            }

            @Override
            protected void onRequestSuccess(Integer result) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                // isLastAdmin is compared to 1 exactly, so any other value reads as not the last
                // admin. jumpState, enterRoomConfig and getConfigTips are passed through untouched
                // so the caller can resume its navigation.
                subscriber.onRequestCheckQuitRoomSuccess(result == 1, jumpState, enterRoomConfig, getConfigTips);
            }
        });
        builder.interfaceName("/v3/api/leave/room/check")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .isShowToast(false);
        builder.buildOwn().enqueue();
    }

    @Override
    public void requestInviteUser(Context context, String behaviorType) {
        if (null == context) {
            return;
        }

        // source
        final String source = provideConsole().room().isGaming() ? "playing" : "preparing";
        // 房间ID
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        // The play mode is captured before the request is sent, so the response is parsed against
        // the mode that was active when the invite was made.
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModel = provideRoomPlayMode();

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomWantPlayRequestInfo>() {
            @Override
            protected RoomWantPlayRequestInfo onParseData(JSONObject data) {
                if (null == data) {
                    return null;
                }
                return new RoomWantPlayRequestInfo(data, playModel);
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestWantPlayInviteFailed(code, message);
            }

            @Override
            protected void onRequestSuccess(RoomWantPlayRequestInfo result) {
                // The cached want-play info is refreshed before the subscriber is told. That way
                // canInvite() already sees the new total and next invite time when the subscriber
                // reacts.
                final VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
                if (null != manager) {
                    manager.getConfigurationManager().updateWantPlayInfo(result.getWantPlayInfo());
                }

                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestWantPlayInviteSuccess(result);
            }
        })
                .interfaceName("/v3/api/wantplay/invite")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("source", source)
                .param("roomId", roomId)
                .param("behavior", behaviorType)
                .buildOwn()
                .enqueue();
    }

    /**
     * Inviting is allowed only when the next invite time has already passed in server time. The
     * user must also have invites left (total > 0) or have entered through the host-invite-create
     * source. With no want-play info, total stays 0 and nextInviteTime stays 0, so the answer
     * depends only on the entry source.
     */
    @Override
    public boolean canInvite() {

        if (mVoiceChatRoomConsole != null) {
            int total = 0;
            long nextInviteTime = 0L;
            RoomWantPlayInfo wantPlayInfo = mVoiceChatRoomConsole.room().provideCurrentPlayModeWantPlayInfo();
            boolean isHostInviteCreate = "inviteCreate".equals(mVoiceChatRoomConsole.room().provideEnterRoomSource());
            if (wantPlayInfo != null) {
                total = wantPlayInfo.getTotal();
                nextInviteTime = wantPlayInfo.getNextInviteTime();
            }
            // The time comparison is strict. For example, with nextInviteTime 1000 and a server
            // time of exactly 1000, inviting is still not allowed.
            return ( isHostInviteCreate
                     || total > 0 )
                   && nextInviteTime < TimeFormat.getServerTimeMillisByLocal();
        } else {
            return false;
        }
    }

    @Override
    public void requestAddExclusiveSeat(Context context, int seatNo, int voiceMode) {
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (null == context || null == console) {
            return;
        }
        final String roomId = provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback(){
            @Override
            protected Object onParseData(JSONObject data) {
                if (null == data) {
                    return null;
                }
                // The member-changed message is sent while parsing, before any success callback.
                // GENERIC_OBJECT is returned only so that a non-null result marks the parse as
                // successful.
                parseJsonAndSendMemberChangedMessage(true, roomId, null, data);
                return GENERIC_OBJECT;
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                subscriber.onRequestAddExclusiveSeatFailed(code, message);
            }
        })
                .interfaceName("/v3/api/room/exclusive/seat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("seatNo", String.valueOf(seatNo))
                .param("roomId", roomId)
                .param("isCloseVoice", console.audio().isUserOperateMicrophoneEnabled() ? "0" : "1")
                .param("voiceMode", String.valueOf(voiceMode))
                .buildOwn().enqueue();
    }

    @Override
    public void requestQuitExclusiveSeat(Context context, boolean manageInvolved, String currentSelfUserId, String reason) {

        if (null == context) {
            return;
        }
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if(console == null){
            return;
        }
        // The room id comes from the console, not from provideRoomId(), so this request is skipped
        // whenever the console is null.
        final String roomId = console.room().provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest
                .OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject data) {

                // The body is parsed even when data is null; the entity's own non-null check
                // guards the broadcast that follows.
                VoiceChatRoomMemberChangeEntity memberChangeEntity = new VoiceChatRoomMemberChangeEntity(data);
                if (memberChangeEntity.assertSelfNonNull()) {
                    final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                    if (console != null) {
                        VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = memberChangeEntity.getSeatMode();
                        // The literal 3 is the change type passed to sendMemberChangedMessage for
                        // leaving an exclusive seat. A missing seat mode is sent as an empty
                        // string rather than null.
                        console.message().sendMemberChangedMessage(roomId, 3, memberChangeEntity
                                .getMembers(), memberChangeEntity.getExclusiveSeats(), memberChangeEntity.getSeatApplyNum(),
                                memberChangeEntity.getLastUpdateTime(), memberChangeEntity.getMemberNum(), memberChangeEntity
                                .getWatchUserUpdateTime(), VoiceChatRoomConfig.provideServerTimeMillis(), memberChangeEntity
                                .getLockSeats(), memberChangeEntity.getLockSeatUpdateTime(), memberChangeEntity
                                .getExclusiveSeatUpdateTime(), seatMode == null ? "" : seatMode.serverName, memberChangeEntity.getAutoStartTime());
                    }
                }

                return memberChangeEntity;
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                final VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (null == subscriber) {
                    return;
                }
                // The false argument is passed as is to the shared watcher-identity failure
                // callback.
                subscriber.onRequestChangeIdentityToWatcherFailed(false, code, message);
            }

            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity result) {

                // Cleanup on success happens only when manageInvolved is set. In that case
                // background music stops and the host effect is turned off. The stop reason is
                // "userAction" only when reason is exactly "self"; every other value, including
                // null, becomes "kicked".
                if (manageInvolved) {
                    String reasonType = "userAction";
                    if (!TextUtils.equals("self", reason)) {
                        reasonType = "kicked";
                    }
                    requestStopBgMusic(true, reasonType);
                    // This uses the console captured when the request was made, not the field's
                    // current value.
                    console.audio().setUserOperateHostEffectEnabled(false);
                }

            }
        })
                .interfaceName("/v3/api/room/exclusive/seat")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("reason", reason);
        // userId is sent only when it is non-empty; otherwise the server falls back to the caller.
        if (!TextUtils.isEmpty(currentSelfUserId)) {
            builder.param("userId", currentSelfUserId);
        }
        builder.buildOwn().enqueue();
    }

    @Override
    public void requestSendInviteHintMsg() {
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (null == console) {
            return;
        }
        final String roomId = console.room().provideRoomId();
        if (null == roomId || roomId.length() == 0) {
            return;
        }
        console.message().sendRoomInviteHintMessage(roomId, VoiceChatRoomConfig.provideServerTimeMillis());
    }

    @Override
    public boolean provideExclusiveSeatSwitch() {
        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        // With no console, the exclusive seat switch is reported as off.
        return (null == console) ? false : console.room().provideExclusiveSeatSwitch();
    }

    @Override
    public void requestSongquizUserInfo(Context context, int userId, IBaseUserInfoListener listener) {

        if (context == null) {
            return;
        }

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new
                OwnRequest.OwnRequestCallback<SongquizUserInformationEntity>() {
            @Override
            protected SongquizUserInformationEntity onParseData(JSONObject data) {

                if (data != null) {

                    JSONArray array = data.optJSONArray("users");

                    // Only the first user in the array is used, even though the endpoint takes a
                    // list. An empty or missing array yields a null result.
                    if (array != null && array.length() > 0) {

                        return new SongquizUserInformationEntity(array.optJSONObject(0));
                    }
                }

                return null;
            }

            @Override
            protected void onRequestFailed(int code, String message) {

            }

            @Override
            protected void onRequestSuccess(SongquizUserInformationEntity result) {

                // The listener is optional; without one, the response is discarded.
                if (listener != null) {

                    listener.onReceivedUserInfo(result);
                }

            }
        })
                .interfaceName("/v3/api/songquiz/user/context")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userIds", String.valueOf(userId));
        builder.buildOwn().enqueue();
    }

    @Override
    public void requestGameBoxOpen(Context context) {

        if (context == null) {
            return;
        }

        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;

        if (console == null) {
            return;
        }

        String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) {
            return;
        }

        // Fire-and-forget: SimpleCallback has no overrides, so neither success nor failure is
        // reported.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/gamebox")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .buildOwn().enqueue();
    }

    @Override
    public void requestGameBoxClose(Context context) {

        if (context == null) {
            return;
        }

        final VoiceChatRoomConsole console = mVoiceChatRoomConsole;

        if (console == null) {
            return;
        }

        String roomId = console.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/gamebox")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue();
    }

    @Override
    public void requestMateInfo(Context context, ArrayList<GuessSongResultUserEntity> mateList,
                                IRequestMateInfoListener listener) {

        if (context == null) {
            return;
        }

        // This builds a comma-separated id list and skips null entries. For example, ids 5, null
        // and 9 give "5,9". A list that is empty or all nulls sends an empty userIds value.
        // mateList itself must not be null.
        StringBuilder sb = new StringBuilder();

        int size = mateList.size();
        boolean isFirst = true;

        for (int i = 0; i < size; i++) {

            BaseUserEntity user = mateList.get(i);

            if (user == null) {
                continue;
            }

            if (!isFirst) {
                sb.append(",");
            }

            sb.append(user.getId());
            isFirst = false;
        }

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new
                OwnRequest.OwnRequestCallback<ArrayList<SongquizUserInformationEntity>>() {
                    @Override
                    protected ArrayList<SongquizUserInformationEntity> onParseData(JSONObject data) {

                        ArrayList<SongquizUserInformationEntity> userList = new ArrayList<>();

                        if (data != null) {

                            JSONArray array = data.optJSONArray("users");

                            if (array != null) {
                                int length = array.length();

                                for (int i = 0; i < length; i++) {
                                    // One entity is added per array slot, including slots whose
                                    // optJSONObject returns null. The list size therefore matches
                                    // the array length.
                                    userList.add(new SongquizUserInformationEntity(array.optJSONObject(i)));
                                }
                            }
                        }

                        return userList;
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {

                    }

                    @Override
                    protected void onRequestSuccess(ArrayList<SongquizUserInformationEntity> result) {

                        // The listener is called without a null check, so callers must pass one.
                        // Failures are never reported to it.
                        listener.onRequestMateInfoSuccess(result);
                    }
                })
                .interfaceName("/v3/api/songquiz/user/context")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userIds", sb.toString());
        builder.buildOwn().enqueue();
    }

}
