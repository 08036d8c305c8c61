package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Context;
import android.util.SparseArray;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.statistics.AccompanyStatisticsModule;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model side of the voice chat room contract. Each subscriber kind is held in a single field, so
 * subscribing again replaces the earlier subscriber, and each returned Subscription only clears
 * the field while it still holds its own subscriber.
 */
public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {

    private final MessageSender mMessageSender;

    private VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber mRoomAndMessageSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber mGameSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber mTreasureBoxSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber mGiftSubscriber;

    @Override
    public Subscription subscribeMessage(VoiceChatRoomAndMessageSubscriber subscriber) {
        // The field is assigned before message 29 is sent, so anything that handles that message
        // can already reach the new subscriber.
        mRoomAndMessageSubscriber = subscriber;
        mMessageSender.sendMessage(29);
        return new MessageSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeGame(VoiceChatRoomGameSubscriber subscriber) {
        mGameSubscriber = subscriber;
        return new GameSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeRequest(VoiceChatRoomRequestSubscriber subscriber) {
        mRequestSubscriber = subscriber;
        return new RequestSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeTreasureBox(VoiceChatTreasureBoxSubscriber subscriber) {
        mTreasureBoxSubscriber = subscriber;
        return new TreasureBoxSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeGift(VoiceChatGiftSubscriber subscriber) {
        mGiftSubscriber = subscriber;
        return new GiftSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeActivities(RoomActivitiesSubscriber subscriber) {
        mActivitiesSubscriber = subscriber;
        return new ActivitySubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeGameBox(GameBoxRoomModuleSubscriber subscriber){
        mGameBoxRoomModuleSubscriber = subscriber;
        return new GameBoxSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeSingerDuelProcess(SingerDuelProcessSubscriber subscriber){
        mSingerDuelProcessSubscriber = subscriber;
        return new SingerDuelProcessSubscription(this, subscriber);
    }

    @Override
    public void requestPostDelayTask(Runnable task, long delayMillis) {
        // A null task is ignored rather than passed to the sender.
        if (null != task) {
            mMessageSender.postDelayed(task, delayMillis);
        }
    }

    @Override
    public void requestCancelDelayTask(Runnable task) {
        // A null task is ignored, which makes cancelling with a null reference a no-op.
        if (null != task) {
            mMessageSender.removeCallback(task);
        }
    }

    @Override
    public VoiceChatRoomDataTransform.DataTransformHolder provideInitialData() {
        return mInitialDataHolder;
    }

    @Override
    public VoiceChatRoomConsole provideConsole() {
        return mVoiceChatRoomConsole;
    }

    /**
     * Every room accessor below returns null, false or 0 when no console is attached yet, so
     * callers must handle those empty values.
     */
    @Override
    public String provideRoomId(){
        String roomId = null;
        if(null != mVoiceChatRoomConsole){
            roomId = mVoiceChatRoomConsole.room().provideRoomId();
        }
        return roomId;
    }

    @Override
    public String provideRoomName(){
        String roomName = null;
        if(null != mVoiceChatRoomConsole){
            roomName = mVoiceChatRoomConsole.room().provideRoomName();
        }
        return roomName;
    }

    @Override
    public String provideRoomCode() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomCode() : null;
    }

    @Override
    public String provideRoomPassword() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomPassword() : null;
    }

    @Override
    public boolean isRoomPasswordOn() {
        return null != mVoiceChatRoomConsole && mVoiceChatRoomConsole.room().isPasswordOn();
    }

    @Override
    public String provideRoomNotice() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomRoomNotice() : null;
    }

    @Override
    public String provideRoomOwnerId(){
        String roomOwnerId = null;
        if(null != mVoiceChatRoomConsole){
            roomOwnerId = mVoiceChatRoomConsole.room().provideRoomOwnerId();
        }
        return roomOwnerId;
    }

    @Override
    public boolean provideIsRoomAdmin(int userId){
        return null != mVoiceChatRoomConsole && mVoiceChatRoomConsole.member().queryUserHasManagePermission(userId);
    }

    @Override
    public List<BaseUserEntity> provideRanking(){
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRanking() : null;
    }

    @Override
    public FamilyEntity provideRoomFamilyEntity(){
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideUserFamilyEntity() : null;
    }

    @Override
    public PuzzleRootEntity providePuzzleEntity(){
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().providePuzzleEntity() : null;
    }

    /**
     * When initial is true the id comes from the initial data holder, otherwise from the live
     * console. A missing holder, room or console, or a stored value of -1, all resolve to the
     * default background id, so this never returns -1.
     */
    @Override
    public int provideRoomCurrentBackgroundId(boolean initial) {
        int id = -1;
        if(initial){
            VoiceChatRoomDataTransform.DataTransformHolder holder = provideInitialData();
            if (null != holder) {
                if (holder.room != null) {
                    id = holder.room.getBackground();
                }
            }
        } else {
            if (null != mVoiceChatRoomConsole) {
                id = mVoiceChatRoomConsole.room().provideRoomBackground();
            }
        }
        if (id == -1) {
            id = VoiceChatRoomConfig.RoomBackground.Default.id;
        }
        return id;
    }

    /**
     * Unlike the id lookup there is no default here, so the result may be null when no source is
     * available.
     */
    @Override
    public String provideRoomCurrentBackgroundUrl(boolean initial) {
        String backgroundUrl = null;
        if(initial){
            VoiceChatRoomDataTransform.DataTransformHolder holder = provideInitialData();
            if (null != holder) {
                if (holder.room != null) {
                    backgroundUrl = holder.room.getBackgroundUrl();
                }
            }
        } else {
            if (null != mVoiceChatRoomConsole) {
                backgroundUrl = mVoiceChatRoomConsole.room().provideRoomBackgroundUrl();
            }
        }
        return backgroundUrl;
    }

    /**
     * The last value read from the console is cached in mStatistics, so after the console is gone
     * this still returns the previous result instead of null.
     */
    @Override
    public CompereBGSUsedStatisticsEntity provideCompereBGSStatistics() {
        if (null != mVoiceChatRoomConsole) {
            mStatistics = mVoiceChatRoomConsole.audio().provideCompereBGSStatistics();
        }
        return mStatistics;
    }

    /**
     * Sends usage counts without any feedback to the user: no loading indicator and no toast. It
     * returns early when the context is null or when both arrays are null or empty. For example,
     * an effect array holding key 3 with value 5 becomes effects [{"id":3,"count":5}], and a
     * "classifies" entry is only added when that array is non-empty.
     */
    @Override
    public void silenceNotifyServerCompereBGSUsed(Context context,
                                                  SparseArray<Integer> effectArray,
                                                  SparseArray<Integer> classifyArray) {
        if (null == context || ((null == effectArray || effectArray.size() <= 0)
                && (null == classifyArray || classifyArray.size() <= 0))) {
            return;
        }
        // Any failure while building the JSON or the request is dropped on purpose, because this
        // call is fire-and-forget.
        try {
            JSONObject jsonObject = new JSONObject();
            if (null != effectArray && effectArray.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                int size = effectArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject element = new JSONObject();
                    element.put("id", effectArray.keyAt(i));
                    element.put("count", effectArray.valueAt(i));
                    jsonArray.put(element);
                }
                jsonObject.put("effects", jsonArray);
            }

            if (null != classifyArray && classifyArray.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                int size = classifyArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject element = new JSONObject();
                    element.put("id", classifyArray.keyAt(i));
                    element.put("count", classifyArray.valueAt(i));
                    jsonArray.put(element);
                }
                jsonObject.put("classifies", jsonArray);
            }

            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                    .interfaceName("/api/user/sound/effects/stat")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("statData", jsonObject.toString())
                    .param("roomType", "chatRoom")
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        } catch (Exception e) {
            // 这里忽略异常
        }
    }

    @Override
    public void silenceNotifyServerVoiceRecognitionLanguage(Context context,
                                                            String roomId,
                                                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum,
                                                            int language) {
        // An empty or null room id ends the call without sending, because the request would have
        // no room to apply to.
        if (null == context
                || null == playModeEnum
                || null == roomId
                || roomId.length() == 0) {
            return;
        }
        // /v3/api/voice/language
        // PATCH
        String languageStr = VoiceChatRoomConfig.foundVoiceRecognitionLanguageServerText(language);
        // 这里发个静默请求
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/voice/language")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("voiceLanguage", languageStr)
                .param("playMode", playModeEnum.type)
                .param("roomId", roomId)
                .buildOwn()
                .enqueue();
    }

    /**
     * The message is only sent once a console exists and the room id is non-empty. The entity is
     * passed along without a null check.
     */
    @Override
    public void requestSendChatMessage(PuzzleMessageEntity messageEntity) {
        if(null == mVoiceChatRoomConsole){
            return;
        }
        String roomId = mVoiceChatRoomConsole.room().provideRoomId();

        if (null != roomId && roomId.length() > 0) {
            mVoiceChatRoomConsole.message().sendGroupChatMessage(roomId, messageEntity);
        }
    }

    @Override
    public boolean provideParticipants(){
        boolean participants = false;
        if(null != mVoiceChatRoomConsole){
            participants = mVoiceChatRoomConsole.room().provideParticipants();
        }
        return participants;
    }

    @Override
    public boolean provideMultiple(){
        boolean multiple = false;
        if(null != mVoiceChatRoomConsole){
            multiple = mVoiceChatRoomConsole.room().provideMultiple();
        }
        return multiple;
    }

    @Override
    public boolean provideShowAnswers(){
        boolean showAnswers = false;
        if(null != mVoiceChatRoomConsole){
            showAnswers = mVoiceChatRoomConsole.room().provideShowAnswers();
        }
        return showAnswers;
    }

    @Override
    public int provideDuration(){
        int dutation = 0;
        if(null != mVoiceChatRoomConsole){
            dutation = mVoiceChatRoomConsole.room().provideDuration();
        }
        return dutation;
    }

    /**
     * When stopAllBgs is true, background sounds on the shared RecordController are reset even if
     * no console exists. Only the BGM stop depends on the console.
     */
    @Override
    public void requestStopBgMusic(boolean stopAllBgs, @AccompanyStatisticsModule.Trigger String trigger) {
        if (stopAllBgs) {
            RecordController.getInstance().resetBGS();
        }
        if (null != mVoiceChatRoomConsole) {
            mVoiceChatRoomConsole.audio().stopBGM(trigger);
        }
    }

    /**
     * The code takes index 0 as the maximum, 1 as the minimum and 2 as the current system volume,
     * so the array from getSystemVolumeArray must have at least three entries.
     */
    @Override
    public void requestStatisticBGMDialogDismissed(Context context, int finalVolume) {
        if (null == context) {
            return;
        }
        int[] sysVolumeInfoArray = CommonUtils.getSystemVolumeArray(context);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v2/api/toning/info")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("type", "chatRoom")
                .param("accompanyVolume", String.valueOf(finalVolume))
                .param("sysVolumeMax", String.valueOf(sysVolumeInfoArray[0]))
                .param("sysVolumeMin", String.valueOf(sysVolumeInfoArray[1]))
                .param("sysVolume", String.valueOf(sysVolumeInfoArray[2]))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * headsetStatus is "2" for wired, "1" for bluetooth and "0" for none. Wired takes precedence
     * when both flags are true.
     */
    @Override
    public void requestStatisticMoreDialogDismissed(Context context, boolean earPhoneMonitorOn, boolean isWiredHeadsetOn, boolean isBluetoothHeadsetOn) {
        if (null == context) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v2/api/toning/info")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("type", "chatRoom")
                .param("earphoneMonitor", earPhoneMonitorOn ? "1" : "0")
                .param("headsetStatus", isWiredHeadsetOn ? "2" : isBluetoothHeadsetOn ? "1" : "0")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public String provideRoomVoteUrl() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomVoteUrl() : null;
    }

    @Override
    public BaseUserEntity provideRoomOwner() {
        return null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomOwner() : null;
    }

    /**
     * A missing console or an unset mode is reported as Unknown instead of null.
     */
    @Override
    public VoiceChatRoomConfig.VoiceRoomPlayModeEnum provideRoomPlayMode() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum type = null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomPlayMode() : null;
        return null == type ? VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown : type;
    }

    /**
     * A missing console or an unset mode falls back to SIX, so callers always receive a seat mode.
     */
    @Override
    public VoiceChatRoomConfig.VoiceChatRoomSeatMode provideRoomSeatMode() {
        VoiceChatRoomConfig.VoiceChatRoomSeatMode mode = null != mVoiceChatRoomConsole ? mVoiceChatRoomConsole.room().provideRoomSeatMode() : null;
        return null == mode ? VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX : mode;
    }

    /**
     * Ties a message subscriber to its host model. isUnsubscribed reports true once the host's
     * field no longer holds this exact subscriber, either because it was cleared or because a
     * later subscribeMessage replaced it.
     */
    private static class MessageSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomAndMessageSubscriber> {

        private MessageSubscription(VoiceChatRoomModel subHost, VoiceChatRoomAndMessageSubscriber subscriber) {
            super(subHost, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel subHost, VoiceChatRoomAndMessageSubscriber subscriber) {
            // Reference comparison is intended here: a newer subscriber in the field means this
            // subscription is already out of date, even when the two objects are equal.
            return subHost.mRoomAndMessageSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel subHost, VoiceChatRoomAndMessageSubscriber subscriber) {
            // Clears the field unconditionally, so this relies on isUnsubscribed returning false
            // first; otherwise an older subscription could remove a newer subscriber.
            subHost.mRoomAndMessageSubscriber = null;
        }
    }

    /**
     * Same replace-and-compare rule as MessageSubscription, applied to the game subscriber field.
     */
    private static class GameSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomGameSubscriber> {

        private GameSubscription(VoiceChatRoomModel subHost, VoiceChatRoomGameSubscriber subscriber) {
            super(subHost, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel subHost, VoiceChatRoomGameSubscriber subscriber) {
            return subHost.mGameSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel subHost, VoiceChatRoomGameSubscriber subscriber) {
            subHost.mGameSubscriber = null;
        }
    }

    /**
     * Same replace-and-compare rule as MessageSubscription, applied to the request subscriber
     * field.
     */
    private static class RequestSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomRequestSubscriber> {

        private RequestSubscription(VoiceChatRoomModel subHost, VoiceChatRoomRequestSubscriber subscriber) {
            super(subHost, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel subHost, VoiceChatRoomRequestSubscriber subscriber) {
            return subHost.mRequestSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel subHost, VoiceChatRoomRequestSubscriber subscriber) {
            subHost.mRequestSubscriber = null;
        }
    }

    /**
     * Same replace-and-compare rule as MessageSubscription, applied to the treasure box subscriber
     * field.
     */
    private static class TreasureBoxSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatTreasureBoxSubscriber> {

        private TreasureBoxSubscription(VoiceChatRoomModel subHost, VoiceChatTreasureBoxSubscriber subscriber) {
            super(subHost, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel subHost, VoiceChatTreasureBoxSubscriber subscriber) {
            return subHost.mTreasureBoxSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel subHost, VoiceChatTreasureBoxSubscriber subscriber) {
            subHost.mTreasureBoxSubscriber = null;
        }
    }

    /**
     * Same replace-and-compare rule as MessageSubscription, applied to the gift subscriber field.
     */
    private static class GiftSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatGiftSubscriber> {

        private GiftSubscription(VoiceChatRoomModel subHost, VoiceChatGiftSubscriber subscriber) {
            super(subHost, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel subHost, VoiceChatGiftSubscriber subscriber) {
            return subHost.mGiftSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel subHost, VoiceChatGiftSubscriber subscriber) {
            subHost.mGiftSubscriber = null;
        }
    }
}
