/*
 * Sends the room voice-seat requests to the server and hands their results to one listener. Most
 * public methods first check the arguments they need. Each then builds an OwnRequest with a path,
 * an HTTP verb, a loading mode and string parameters, and enqueues it. Each anonymous callback
 * turns the JSON object into an entity in onParseData, then passes that entity, or the failure
 * code and message, to the OperateCallback held by the instance. notifyServerJoinFailed is the
 * exception: its outcome goes nowhere. Several paths are shared across verbs: /api/room/seats is
 * read with GET, joined with POST and left with DELETE, and /api/room/seats/gain is queried with
 * GET and acted on with POST.
 */
package com.pelnoren.chunk.model.room;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only a Context and the current listener, with no seat state of its own. Nothing here stops
 * a second identical request from being sent while an earlier one is still pending, so the caller
 * must keep track of what is outstanding.
 */
public class VoiceSeatsData {

    /**
     * 座位1
     * */
    public static final String INTERACR_SEAT_1 = "interact1";
    /**
     * 座位2
     * */
    public static final String INTERACR_SEAT_2 = "interact2";
    /**
     * 申请模式
     * */
    public static final int MODE_APPLY = 1;
    /**
     * 自由模式
     * */
    public static final int MODE_FREE = 2;
    /**
     * 登麦类型1
     * */
    public static final int JOIN_TYPE_ALLOW = 1;
    /**
     * 登麦类型2
     * */
    public static final int JOIN_TYPE_INVITE = 2;
    /**
     * 登麦类型3
     * */
    public static final int JOIN_TYPE_FREE = 3;
    /**
     * 没有上麦的权限
     * */
    public static final int JOIN_FAILED_PERMISSION_DENIED = 1;
    /**
     * 房间模式已更改
     * */
    public static final int JOIN_FAILED_MODE_CHANGED = 2;
    /**
     * 未知原因
     * */
    public static final int JOIN_FAILED_UNKNOWN = -1;
    /**
     * 自己跟服务器申请座位的位置和服务器返回的不一致
     * */
    public static final int NEW_ADDRESS_REASON_SEAT_MISMATCHED = 1;
    /**
     * 自己申请上麦的地址与服务器返回的不一致
     * */
    public static final int NEW_ADDRESS_REASON_ADDRESS_MISMATCHED = 2;
    /**
     * 连麦被拦截
     * */
    public static final int NEW_ADDRESS_REASON_CONNECT_INTERCEPTED = 3;



    /**
     * Marks values meant to be MODE_APPLY (1) or MODE_FREE (2), and may be placed on fields,
     * methods, parameters and locals. The request methods send the int as its decimal string as
     * given, so MODE_FREE goes out as seatsMode=2.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface VoiceSeatsMode{}

    /**
     * Marks values meant to be JOIN_TYPE_ALLOW (1), JOIN_TYPE_INVITE (2) or JOIN_TYPE_FREE (3).
     * The join and failure-report methods send the value as the joinType string, so
     * JOIN_TYPE_INVITE goes out as "2".
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface JoinType{}

    /**
     * Marks values meant to be one of the JOIN_FAILED constants, which notifyServerJoinFailed
     * sends as its info parameter. JOIN_FAILED_UNKNOWN therefore goes out as "-1" and
     * JOIN_FAILED_MODE_CHANGED as "2".
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface JoinFailedInfo{}


    /**
     * Given to every OwnRequestBuilder this class creates. It is final, so an instance serves one
     * Context for its whole life.
     */
    private final Context mContext;
    /**
     * The only listener, replaced rather than added to by setOperateCallback. Every response
     * callback reads this field when the response arrives, not when the request is sent, so
     * whichever listener is set at delivery time gets the result; if it is null, the result is
     * dropped.
     */
    private OperateCallback mOperateCallback;

    /**
     * Sends nothing. The listener starts as null, so any result is discarded until
     * setOperateCallback is called.
     */
    public VoiceSeatsData(Context context){
        mContext = context;
    }

    /**
     * Returns this so construction and listener setup can be chained, as in new
     * VoiceSeatsData(context).setOperateCallback(listener). Passing null silences every later
     * result, including results of requests already enqueued.
     */
    public VoiceSeatsData setOperateCallback(OperateCallback operateCallback){
        mOperateCallback = operateCallback;
        return this;
    }

    /**
     * 请求上下麦通道信息
     * */
    public void requestVoiceSeatsInformation(final String roomId){
        // An empty or null room id returns before anything is built, and no listener method is
        // called, so the caller gets neither a success nor a failure.
        if(TextUtils.isEmpty(roomId))
            return;
        // GET on /api/room/seats with only the room id. The JSON object given to onParseData
        // becomes a VoiceSeatsResponseEntity, which goes to onRequestVoiceSeatsInformationSucceed.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VoiceSeatsResponseEntity>() {
            @Override
            protected void onRequestSuccess(VoiceSeatsResponseEntity voiceSeatsResponseEntity) {
                // The null check runs at delivery time, because the listener may have been cleared
                // or replaced while the request was in flight.
                if(mOperateCallback != null){
                    mOperateCallback.onRequestVoiceSeatsInformationSucceed(voiceSeatsResponseEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestVoiceSeatsInformationFailed(code, msg);
                }
            }

            @Override
            protected VoiceSeatsResponseEntity onParseData(JSONObject jsonObject) {
                // A null JSON object gives a null result instead of building an entity from
                // nothing. The other single-entity parsers below follow the same rule.
                if(jsonObject == null)
                    return null;
                return new VoiceSeatsResponseEntity(jsonObject);
            }

        }).interfaceName("/api/room/seats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 上下麦模式修改
     * */
    public void requestChangeVoiceSeatsMode(String roomId, @VoiceSeatsData.VoiceSeatsMode final int seatsMode){
        // Same guard as the other room calls: an empty room id sends nothing and calls no listener
        // method.
        if(TextUtils.isEmpty(roomId))
            return;
        // No onParseData is overridden here, so success carries no server data. The listener
        // instead gets the seatsMode this call sent, captured as a final parameter; for example,
        // MODE_APPLY is posted as seatsMode=1 and onRequestChangeVoiceSeatsModeSucceed receives 1.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestChangeVoiceSeatsModeSucceed(seatsMode);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestChangeVoiceSeatsModeFailed(code, msg);
                }
            }

        }).interfaceName("/api/room/seats/setting")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("seatsMode", String.valueOf(seatsMode))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Overload without a ticket. It forwards null, which the three-argument version treats as
     * absent, so the ticketId parameter is left out of the request.
     */
    public void requestJoininVoiceSeat(String roomId, @VoiceSeatsData.JoinType int joinType){
        requestJoininVoiceSeat(roomId, joinType, null);
    }
    /**
     * 请求上麦接口
     * @param roomId 房间号
     * */
    public void requestJoininVoiceSeat(String roomId, @VoiceSeatsData.JoinType int joinType, String ticketId){
        // Only roomId is required; joinType is sent whatever its value and ticketId is optional.
        if(TextUtils.isEmpty(roomId))
            return;
        // The callback is kept in a local so the builder can be put together in steps, because
        // ticketId is added only when it is present.
        OwnRequest.OwnRequestCallback requestCallback = new OwnRequest.OwnRequestCallback<VoiceSeatsUserEntity>() {
            @Override
            protected void onRequestSuccess(VoiceSeatsUserEntity voiceSeatsUserEntity) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestJoininSeatsSucceed(voiceSeatsUserEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestJoininSeatsFailed(code, msg);
                }
            }

            @Override
            protected VoiceSeatsUserEntity onParseData(JSONObject jsonObject) {
                if(jsonObject == null)
                    return null;
                return new VoiceSeatsUserEntity(jsonObject);
            }
        };
        // POST to the same /api/room/seats path that requestVoiceSeatsInformation reads with GET.
        // joinType is sent as its decimal string, so JOIN_TYPE_FREE becomes "3".
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(mContext, requestCallback)
                .interfaceName("/api/room/seats")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("joinType", String.valueOf(joinType));
        // A null or empty ticketId leaves the parameter out entirely instead of sending it with no
        // value.
        if(!TextUtils.isEmpty(ticketId)){
            requestBuilder.param("ticketId", ticketId);
        }
        // The toast flag is set after the optional parameter, and the request is built and
        // enqueued once.
        requestBuilder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 请求上麦接口,静默登麦
     * @param  roomId 房间id
     * @param  joinType 登麦方式
     * @param  ticketId 可为空，为空时不传
     * */
    public void requestJoininVoiceSeatSilence(String roomId, @VoiceSeatsData.JoinType int joinType, String ticketId){
        if(TextUtils.isEmpty(roomId))
            return;
        // Same path, verb, parameters, parsing and listener methods as requestJoininVoiceSeat. The
        // only difference is HTTP_LOADING_NONE in place of HTTP_LOADING_DEFAULT, so a listener
        // cannot tell which of the two variants produced a result.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VoiceSeatsUserEntity>() {
            @Override
            protected void onRequestSuccess(VoiceSeatsUserEntity voiceSeatsUserEntity) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestJoininSeatsSucceed(voiceSeatsUserEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestJoininSeatsFailed(code, msg);
                }
            }

            @Override
            protected VoiceSeatsUserEntity onParseData(JSONObject jsonObject) {
                if(jsonObject == null)
                    return null;
                return new VoiceSeatsUserEntity(jsonObject);
            }
        }).interfaceName("/api/room/seats")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("joinType", String.valueOf(joinType));
        // As in the other join call, ticketId is sent only when it is non-empty.
        if(!TextUtils.isEmpty(ticketId)){
            requestBuilder.param("ticketId", ticketId);
        }
        requestBuilder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 请求离开麦位
     * */
    public void requestLeaveVoiceSeat(String roomId, final VoiceSeatsUserEntity user, String info){
        // All three inputs are required, so a null or empty info skips the request just as a
        // missing room does. This differs from the join calls, where ticketId is optional.
        if(TextUtils.isEmpty(roomId) || user == null || TextUtils.isEmpty(info))
            return;
        // Success passes back the same user object given to this method, captured as final,
        // because this SimpleCallback parses no body. The seat id sent is the one user.getSeatId()
        // returns at the moment the builder is filled in.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback(){

            @Override
            protected void onRequestSuccess(Object o) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestLeaveSeatsSucceed(user);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestLeaveSeatsFailed(code, msg);
                }
            }

        })
                .interfaceName("/api/room/seats")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("seatId", user.getSeatId())
                .param("info", info)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 申请上麦！
     * @param roomId  房间号
     * */
    public void requestApplyJoinVoiceSeats(String roomId){
        // Only the room id is checked; the request carries no user id of its own.
        if(TextUtils.isEmpty(roomId))
            return;

        // POST on /api/room/seats/applicants with just the room id. The reply is parsed into an
        // ApplicantsUserEntity, the same type that the withdraw, agree and reject methods below
        // take as their applicant.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<ApplicantsUserEntity>() {

            @Override
            protected void onRequestSuccess(ApplicantsUserEntity applicantsUserEntity) {
                if (mOperateCallback != null) {
                    mOperateCallback.onRequestApplyVoiceSeatsSucceed(applicantsUserEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestApplyVoiceSeatsFailed(code, msg);
                }
            }

            @Override
            protected ApplicantsUserEntity onParseData(JSONObject jsonObject) {
                if(jsonObject == null)
                    return null;
                return new ApplicantsUserEntity(jsonObject);
            }
        }).interfaceName("/api/room/seats/applicants")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 取消申请上麦
     * @param roomId 房间号
     * @param unappliedUser 申请人
     * */
    public void requestUnapplyJoinVoiceSeats(String roomId, final ApplicantsUserEntity unappliedUser){
        // Both the room id and the applicant must be present, because the applicant's id is read
        // to build the request.
        if(TextUtils.isEmpty(roomId) || unappliedUser == null)
            return;

        // DELETE on the same applicants path that requestApplyJoinVoiceSeats posts to, identified
        // by unappliedUser.getApplicantId(). Success passes back the entity given to this method,
        // not a parsed one.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestUnapplyVoiceSeatsSucceed(unappliedUser);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestUnapplyVoiceSeatsFailed(code, msg);
                }
            }

        }).interfaceName("/api/room/seats/applicants")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("applicantId", unappliedUser.getApplicantId())
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 同意上麦申请
     * @param  roomId 房间号
     * @param  appliedUser 申请上麦用户
     * */
    public void requestAllowJoinVoiceSeats(String roomId, final ApplicantsUserEntity appliedUser){
        // A missing room or applicant sends nothing and reports nothing.
        if(TextUtils.isEmpty(roomId) || appliedUser == null)
            return;
        // On success the listener gets both the applicant passed in and the parsed reply, so it
        // receives the person it acted on alongside the server's answer.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<AllowJoinVoiceSeatsResponseEntity>() {

            @Override
            protected void onRequestSuccess(AllowJoinVoiceSeatsResponseEntity allowJoinVoiceSeatsResponseEntity) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestAllowJoinVoiceSeatsSucceed(appliedUser, allowJoinVoiceSeatsResponseEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestAllowJoinVoiceSeatsFailed(code, msg);
                }
            }

            @Override
            protected AllowJoinVoiceSeatsResponseEntity onParseData(JSONObject jsonObject) {
                if(jsonObject == null)
                    return null;
                return new AllowJoinVoiceSeatsResponseEntity(jsonObject);
            }

        }).interfaceName("/api/room/seats/applicant/agree")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("applicantId", appliedUser.getApplicantId())
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 拒绝上麦申请
     * @param  roomId 房间号
     * @param  appliedUser 已申请上麦用户
     * */
    public void requestRejectJoinVoiceSeats(String roomId, final ApplicantsUserEntity appliedUser){
        // Same guard as requestAllowJoinVoiceSeats.
        if(TextUtils.isEmpty(roomId) || appliedUser == null)
            return;
        // Mirrors requestAllowJoinVoiceSeats with the reject path and
        // RejectJoinVoiceSeatsResponseEntity. The two paths differ only in their last segment,
        // agree versus reject.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<RejectJoinVoiceSeatsResponseEntity>() {

            @Override
            protected void onRequestSuccess(RejectJoinVoiceSeatsResponseEntity rejectJoinVoiceSeatsResponseEntity) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestRejectJoinVoiceSeatsSucceed(appliedUser, rejectJoinVoiceSeatsResponseEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestRejectJoinVoiceSeatsFailed(code, msg);
                }
            }

            @Override
            protected RejectJoinVoiceSeatsResponseEntity onParseData(JSONObject jsonObject) {
                if(jsonObject == null)
                    return null;
                return new RejectJoinVoiceSeatsResponseEntity(jsonObject);
            }

        }).interfaceName("/api/room/seats/applicant/reject")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("applicantId", appliedUser.getApplicantId())
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 邀请上麦
     * @param roomId  房间号
     * @param userId  被邀请用户
     * */
    public void requestInviteUser(String roomId, String userId){
        // Both the room id and the user id must be non-empty; if either is missing, nothing is
        // sent.
        if(TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId))
            return;
        // Unlike the applicant calls, success reports only the parsed
        // InviteVoiceSeatsResponseEntity, not the userId that was invited, so a listener that
        // needs the id must remember it itself.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<InviteVoiceSeatsResponseEntity>() {

            @Override
            protected void onRequestSuccess(InviteVoiceSeatsResponseEntity inviteVoiceSeatsResponseEntity) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestInviteUserSucceed(inviteVoiceSeatsResponseEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestInviteUserFailed(code, msg);
                }
            }

            @Override
            protected InviteVoiceSeatsResponseEntity onParseData(JSONObject jsonObject) {
                if(jsonObject == null)
                    return null;
                return new InviteVoiceSeatsResponseEntity(jsonObject);
            }

        }).interfaceName("/api/room/seats/invite")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("userId", userId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 查询麦位有人状态
     * */
    public void queryVoiceSeatInformation(final String roomId, final String seatId){
        // seatId is checked before roomId, but if either is empty the call stops with no callback.
        if(TextUtils.isEmpty(seatId) || TextUtils.isEmpty(roomId))
            return;
        // Both ids are captured as final and passed back on success and on failure, so one
        // listener can sort out several overlapping seat queries. This is a GET on the singular
        // /api/room/seat path with no loading mode.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VoiceSeatInformationEntity>() {
            @Override
            protected void onRequestSuccess(VoiceSeatInformationEntity voiceSeatInformationEntity) {
                if (mOperateCallback != null) {
                    mOperateCallback.onQueryVoiceSeatsSucceed(roomId, seatId, voiceSeatInformationEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mOperateCallback != null) {
                    mOperateCallback.onQueryVoiceSeatsFailed(roomId, seatId, code, msg);
                }
            }

            @Override
            protected VoiceSeatInformationEntity onParseData(JSONObject jsonObject) {
                if(jsonObject == null)
                    return null;
                return new VoiceSeatInformationEntity(jsonObject);
            }
        }).interfaceName("/api/room/seat")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("seatId", seatId)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 通知服务器上麦失败
     * */
    public void notifyServerJoinFailed(String roomId, @JoinType int joinType, String ticketId, @JoinFailedInfo int info){
        // Only roomId is required; ticketId is optional and info is always sent.
        if(TextUtils.isEmpty(roomId))
            return;
        // IgnoreCallback is used, so the result of this report never reaches mOperateCallback, and
        // OperateCallback has no method for it.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/room/seats/failed")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false);
        // Parameters are added in the order roomId, joinType, the optional ticketId, then info.
        // For example, a failed JOIN_TYPE_ALLOW with JOIN_FAILED_PERMISSION_DENIED and no ticket
        // sends joinType=1 and info=1.
        requestBuilder.param("roomId", roomId).param("joinType", String.valueOf(joinType));
        if(!TextUtils.isEmpty(ticketId)){
            requestBuilder.param("ticketId", ticketId);
        }
        requestBuilder.param("info", String.valueOf(info));
        requestBuilder.buildOwn().enqueue();
    }


    /**
     * 查询收礼历史记录
     * @param roomId 房间号，可为空
     * @param offset 偏移量
     * */
    public void queryVoiceSeatReceiveRecord(String roomId, int offset){
        // No guard: roomId may be empty and offset is always sent. With a null roomId and offset
        // 20, the request carries only offset=20.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<VoiceSeatsReceiveEntity>>() {
            @Override
            protected void onRequestSuccess(List<VoiceSeatsReceiveEntity> voiceSeatsReceiveEntityList) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestVoiceSeatsReceiveRecordSucceed(voiceSeatsReceiveEntityList);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestVoiceSeatsReceiveRecordFailed(code, msg);
                }
            }

            @Override
            protected List<VoiceSeatsReceiveEntity> onParseData(JSONObject jsonObject) {
                // Starts from an empty list so this parser never returns null. A null object, or a
                // "list" entry that is missing, not an array or empty, all give an empty list.
                List<VoiceSeatsReceiveEntity> entityList = new ArrayList<>();
                if(jsonObject != null){
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if(jsonArray != null && jsonArray.length() > 0){
                        for(int i = 0; i < jsonArray.length(); i++){
                            // Elements are wrapped in array order, so each index in the list
                            // matches its index in the array.
                            entityList.add(new VoiceSeatsReceiveEntity(jsonArray.optJSONObject(i)));
                        }
                    }
                }
                return entityList;
            }
        }).interfaceName("/api/room/seats/gain/history")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .param("offset", String.valueOf(offset));
        // roomId is added only when it is non-empty, as the method's own comment allows.
        if(!TextUtils.isEmpty(roomId)){
            requestBuilder.param("roomId", roomId);
        }
        requestBuilder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 查询麦位收礼开启状态
     * @param roomId 房间号
     * */
    public void queryVoiceSeatOpenStatus(String roomId){
        if(TextUtils.isEmpty(roomId))
            return;
        // GET on /api/room/seats/gain. This method and receiveVoiceSeatOpenStatus are the only
        // ones here that pass isShowToast(true).
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VoiceSeatsOpenReceiveEntity>() {
            @Override
            protected void onRequestSuccess(VoiceSeatsOpenReceiveEntity voiceSeatsOpenReceiveEntity) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestVoiceSeatsReceiveOpenSucceed(voiceSeatsOpenReceiveEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onRequestVoiceSeatsReceiveOpenFailed(code, msg);
                }
            }

            @Override
            protected VoiceSeatsOpenReceiveEntity onParseData(JSONObject jsonObject) {
                // Same null rule as the other single-entity parsers, with the test written the
                // other way round.
                if(jsonObject != null){
                    return new VoiceSeatsOpenReceiveEntity(jsonObject);
                }
                return null;
            }

        }).interfaceName("/api/room/seats/gain")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }


    /**
     * 收下礼物
     * @param roomId 房间号
     * */
    public void receiveVoiceSeatOpenStatus(String roomId){
        // Requires a room id, like the status query on the same path.
        if(TextUtils.isEmpty(roomId))
            return;
        // POST to the same /api/room/seats/gain path that queryVoiceSeatOpenStatus reads with GET,
        // parsed into the same VoiceSeatsOpenReceiveEntity type. The two results are told apart
        // only by which listener method fires.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VoiceSeatsOpenReceiveEntity>() {
            @Override
            protected void onRequestSuccess(VoiceSeatsOpenReceiveEntity voiceSeatsOpenReceiveEntity) {
                if(mOperateCallback != null){
                    mOperateCallback.onReceiveVoiceSeatsSucceed(voiceSeatsOpenReceiveEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(mOperateCallback != null){
                    mOperateCallback.onReceiveVoiceSeatsFailed(code, msg);
                }
            }

            @Override
            protected VoiceSeatsOpenReceiveEntity onParseData(JSONObject jsonObject) {
                if(jsonObject != null){
                    return new VoiceSeatsOpenReceiveEntity(jsonObject);
                }
                return null;
            }
        }).interfaceName("/api/room/seats/gain")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * 请求切换上下麦权限
     * @param roomId 房间号
     * @param seatStatus 要切换到的麦位状态
     * */
    public void requestSwitchVoiceSeat(String roomId, RoomConfig.VoiceSeatStatusEnum seatStatus){
        // seatStatus must be non-null because its code field supplies the switchTo parameter.
        if(TextUtils.isEmpty(roomId) || seatStatus == null)
            return;
        // The result here is the status enum itself, looked up from the reply, rather than an
        // entity.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<RoomConfig.VoiceSeatStatusEnum>() {

            @Override
            protected void onRequestSuccess(RoomConfig.VoiceSeatStatusEnum voiceSeatStatusEnum) {
                if (mOperateCallback != null) {
                    mOperateCallback.onRequestSwitchVoiceSeatSucceed(voiceSeatStatusEnum);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mOperateCallback != null) {
                    mOperateCallback.onRequestSwitchVoiceSeatFailed(code, msg);
                }
            }

            @Override
            protected RoomConfig.VoiceSeatStatusEnum onParseData(JSONObject jsonObject) {
                if(jsonObject != null){
                    // A missing status is not treated specially here; the string goes straight to
                    // VoiceSeatStatusEnum.look, and whatever look returns is what reaches
                    // onRequestSwitchVoiceSeatSucceed.
                    String str = jsonObject.optString("status");
                    return RoomConfig.VoiceSeatStatusEnum.look(str);
                }
                return null;

            }
        }).interfaceName("/api/room/seats/switcher")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("switchTo", seatStatus.code)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 各请求回调方法
     * */
    public interface OperateCallback{
        /**
         * 请求上下麦通道信息成功
         * */
        void onRequestVoiceSeatsInformationSucceed(VoiceSeatsResponseEntity entity);
        /**
         *  请求上下麦通道信息失败
         * */
        void onRequestVoiceSeatsInformationFailed(int code, String msg);
        /**
         * 上下麦模式修改成功
         * */
        void onRequestChangeVoiceSeatsModeSucceed(int seatsMode);
        /**
         * 上下麦模式修改失败
         * */
        void onRequestChangeVoiceSeatsModeFailed(int code, String msg);
        /**
         * 上麦成功
         * */
        void onRequestJoininSeatsSucceed(VoiceSeatsUserEntity entity);
        /**
         * 上麦失败
         * */
        void onRequestJoininSeatsFailed(int code, String msg);
        /**
         * 已离开麦位
         * */
        void onRequestLeaveSeatsSucceed(VoiceSeatsUserEntity entity);
        /**
         * 离开麦位失败
         * */
        void onRequestLeaveSeatsFailed(int code, String msg);
        /**
         * 申请上麦成功
         * */
        void onRequestApplyVoiceSeatsSucceed(ApplicantsUserEntity entity);
        /**
         * 申请上麦失败
         * */
        void onRequestApplyVoiceSeatsFailed(int code, String msg);
        /**
         * 取消申请上麦成功
         * */
        void onRequestUnapplyVoiceSeatsSucceed(ApplicantsUserEntity entity);
        /**
         * 取消申请上麦失败
         * */
        void onRequestUnapplyVoiceSeatsFailed(int code, String msg);
        /**
         * 同意上麦申请成功
         * */
        void onRequestAllowJoinVoiceSeatsSucceed(ApplicantsUserEntity appliedUser, AllowJoinVoiceSeatsResponseEntity entity);
        /**
         * 同意上麦申请失败
         * */
        void onRequestAllowJoinVoiceSeatsFailed(int code, String msg);
        /**
         * 拒绝申请上麦成功
         * */
        void onRequestRejectJoinVoiceSeatsSucceed(ApplicantsUserEntity appliedUser, RejectJoinVoiceSeatsResponseEntity entity);
        /**
         * 拒绝申请上麦失败
         * */
        void onRequestRejectJoinVoiceSeatsFailed(int code, String msg);
        /**
         * 邀请上麦成功
         * */
        void onRequestInviteUserSucceed(InviteVoiceSeatsResponseEntity entity);
        /**
         * 邀请上麦失败
         * */
        void onRequestInviteUserFailed(int code, String msg);
        /**
         * 查询麦位有人状态成功
         * */
        void onQueryVoiceSeatsSucceed(String roomId, String seatId, VoiceSeatInformationEntity entity);
        /**
         * 查询麦位有人状态失败
         * */
        void onQueryVoiceSeatsFailed(String roomId, String seatId, int code, String msg);
        /**
         * 查询收礼历史记录成功
         * */
        void onRequestVoiceSeatsReceiveRecordSucceed(List<VoiceSeatsReceiveEntity> entityList);
        /**
         * 查询收礼历史记录失败
         * */
        void onRequestVoiceSeatsReceiveRecordFailed(int code, String msg);
        /**
         * 查询收礼开启状态成功
         * */
        void onRequestVoiceSeatsReceiveOpenSucceed(VoiceSeatsOpenReceiveEntity entity);
        /**
         * 查询收礼开启状态失败
         * */
        void onRequestVoiceSeatsReceiveOpenFailed(int code, String msg);
        /**
         * 收下礼物成功
         * */
        void onReceiveVoiceSeatsSucceed(VoiceSeatsOpenReceiveSimpleEntity entity);
        /**
         * 收下礼物失败
         * */
        void onReceiveVoiceSeatsFailed(int code, String msg);
        /**
         * 切换座位权限成功
         * */
        void onRequestSwitchVoiceSeatSucceed(RoomConfig.VoiceSeatStatusEnum status);
        /**
         * 切换座位权限失败
         * */
        void onRequestSwitchVoiceSeatFailed(int code, String msg);
    }

    /**
     * 各请求回调方法的空实现
     * */
    public static class OperateCallbackAdapter implements OperateCallback{

        /**
         * Every method in this adapter has an empty body, so any result a subclass does not
         * override is dropped. A subclass passed to setOperateCallback needs to override only the
         * results it handles.
         */
        @Override
        public void onRequestVoiceSeatsInformationSucceed(VoiceSeatsResponseEntity entity) {

        }

        @Override
        public void onRequestVoiceSeatsInformationFailed(int code, String msg) {

        }

        /**
         * seatsMode here is the value the caller sent, echoed back, not a value read from the
         * response.
         */
        @Override
        public void onRequestChangeVoiceSeatsModeSucceed(int seatsMode) {

        }

        @Override
        public void onRequestChangeVoiceSeatsModeFailed(int code, String msg) {

        }

        @Override
        public void onRequestJoininSeatsSucceed(VoiceSeatsUserEntity entity) {

        }

        @Override
        public void onRequestJoininSeatsFailed(int code, String msg) {

        }

        /**
         * entity here is the same user object that was passed to requestLeaveVoiceSeat.
         */
        @Override
        public void onRequestLeaveSeatsSucceed(VoiceSeatsUserEntity entity) {

        }

        @Override
        public void onRequestLeaveSeatsFailed(int code, String msg) {

        }

        @Override
        public void onRequestApplyVoiceSeatsSucceed(ApplicantsUserEntity entity) {

        }

        @Override
        public void onRequestApplyVoiceSeatsFailed(int code, String msg) {

        }

        @Override
        public void onRequestUnapplyVoiceSeatsSucceed(ApplicantsUserEntity entity) {

        }

        @Override
        public void onRequestUnapplyVoiceSeatsFailed(int code, String msg) {

        }

        /**
         * appliedUser is the object given to requestAllowJoinVoiceSeats, delivered together with
         * the parsed reply.
         */
        @Override
        public void onRequestAllowJoinVoiceSeatsSucceed(ApplicantsUserEntity appliedUser, AllowJoinVoiceSeatsResponseEntity entity) {

        }

        @Override
        public void onRequestAllowJoinVoiceSeatsFailed(int code, String msg) {

        }

        @Override
        public void onRequestRejectJoinVoiceSeatsSucceed(ApplicantsUserEntity appliedUser, RejectJoinVoiceSeatsResponseEntity entity) {

        }

        @Override
        public void onRequestRejectJoinVoiceSeatsFailed(int code, String msg) {

        }

        @Override
        public void onRequestInviteUserSucceed(InviteVoiceSeatsResponseEntity entity) {

        }

        @Override
        public void onRequestInviteUserFailed(int code, String msg) {

        }

        /**
         * roomId and seatId come from the queryVoiceSeatInformation call that produced this
         * result, so an override can tell which seat it belongs to.
         */
        @Override
        public void onQueryVoiceSeatsSucceed(String roomId, String seatId, VoiceSeatInformationEntity entity) {

        }

        @Override
        public void onQueryVoiceSeatsFailed(String roomId, String seatId, int code, String msg) {

        }

        /**
         * entityList is never null when it comes from this class's parser; it may be empty.
         */
        @Override
        public void onRequestVoiceSeatsReceiveRecordSucceed(List<VoiceSeatsReceiveEntity> entityList) {

        }

        @Override
        public void onRequestVoiceSeatsReceiveRecordFailed(int code, String msg) {

        }

        @Override
        public void onRequestVoiceSeatsReceiveOpenSucceed(VoiceSeatsOpenReceiveEntity entity) {

        }

        @Override
        public void onRequestVoiceSeatsReceiveOpenFailed(int code, String msg) {

        }

        @Override
        public void onReceiveVoiceSeatsSucceed(VoiceSeatsOpenReceiveSimpleEntity entity) {

        }

        @Override
        public void onReceiveVoiceSeatsFailed(int code, String msg) {

        }

        /**
         * status is the enum parsed from the reply's status field, not the seatStatus that was
         * sent.
         */
        @Override
        public void onRequestSwitchVoiceSeatSucceed(RoomConfig.VoiceSeatStatusEnum status) {

        }

        @Override
        public void onRequestSwitchVoiceSeatFailed(int code, String msg) {

        }
    }

}
