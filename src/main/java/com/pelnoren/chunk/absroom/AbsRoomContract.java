/*
 * Declares the contract for a room screen split into view, model and presenter roles, built on the
 * MVPFrameContract base types. The model is set up through init with a room entity and integer
 * settings. It then offers paired subscribe and unsubscribe calls for gifts, chat, send results,
 * animations, audio service and headset state, plus request and provide methods that act on or
 * read the room. Results come back through nested subscriber interfaces, and the generic
 * SendGiftTag passed into gift requests reappears in several gift callbacks, so a caller gets its
 * own tag back with those results. A general subscriber is attached through subscribe, and the
 * returned RoomModelSubscription handle is what detaches it.
 */
package com.pelnoren.chunk.absroom;

import android.content.Context;
import android.text.SpannableStringBuilder;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Holds the view, model, presenter and subscription types as nested members and declares no
 * methods of its own.
 */
public interface AbsRoomContract {
    //<editor-fold desc="View">
    interface IRoomView extends MVPFrameContract.IView<FragmentActivity> {
        /**
         * Takes the latest title as a separate string next to the animation entity rather than
         * inside it.
         */
        void onReceivedLevelUpNotification(LevelUpgradeAnimationEntity levelInfo, String latestTitle);

        /**
         * The model-side charm callback, IRoomModelSubscriber.onReceivedCharmRewards, carries
         * sender, reward list, maximum, reward and title; this view callback takes a single
         * animation entity instead.
         */
        void onReceivedCharmReward(CharmRewardsAnimationEntity animationEntity);

        /**
         * 收到播放座驾特效指令回调
         */
        void onReceivedPlayCarDecorationAnimationInstructions(CarDecorationAnimationEntity animationEntity);

        /**
         * 收到关闭座驾特效指令回调
         */
        void onReceivedDismissCarDecorationAnimationInstructions();

    }
    //</editor-fold>

    //<editor-fold desc="Model">
    interface IRoomModel<RoomEntity, SendGiftTag> extends MVPFrameContract.IModel {
        /**
         * Takes the room entity in the model's own RoomEntity type plus four raw integer settings.
         * This interface fixes no valid range for the integers and does not define the boolean
         * result, so both are left to the implementing model.
         */
        boolean init(Context context, RoomEntity roomInfo, int autoSwitchMode, int autoBarrageType, int singerRecordVersion, int loopbackVolume);

        /**
         * 连接IM群
         */
        void connectIMGroup();

        /**
         * 订阅房间礼物相关数据
         */
        void subscribeRoomGifts(RoomGiftsSubscriber<SendGiftTag> subscriber);

        /**
         * 取消订阅房间礼物相关数据
         */
        void unsubscribeRoomGifts();

        /**
         * 订阅房间内动画相关
         */
        void subscribeRoomAnimations();

        /**
         * 取消订阅房间内动画相关
         */
        void unsubscribeRoomAnimations();

        /**
         * 订阅聊天消息相关
         */
        void subscribeChatMessages(ChatMessagesSubscriber subscriber, boolean isActiveEnterRoom);

        /**
         * 取消订阅聊天消息相关
         */
        void unsubscribeChatMessages();

        /**
         * 订阅发送聊天消息结果相关
         */
        void subscribeChatResponse(ChatResponseSubscriber subscriber);

        /**
         * 取消订阅发送聊天消息结果相关
         */
        void unsubscribeChatResponse();

        /**
         * 订阅声音服务状态相关
         */
        void subscribeAudioService(Context context, String roomId, String uid);

        /**
         * 取消订阅声音服务状态相关
         */
        void unsubscribeAudioService();

        /**
         * 请求礼物列表
         */
        void requestGifts(Context context, boolean expandLixiCenter, RoomConfig.RoomTypeEnum currentRoomType);

        /**
         * 发送贴图消息
         */
        void requestSendStickerMessage(int type, TextureInfo info);

        /**
         * 发送聊天消息
         */
        void requestSendChatMessage(String text);

        /**
         * 重发聊天消息
         */
        void requestResendMessage(AbsRoomChatMessage message);

        /**
         * 改变贴图的本地开关状态
         */
        void setStickerLocalSwitch(boolean isOpen, int roomId, long remoteId);

        /**
         * 设置贴图的远程开关状态
         */
        void setStickerServerSwitch(boolean isOpen, int roomId, long remoteId);

        /**
         * 提供上次发送贴图的时间
         */
        long provideLastStickerSendTime();

        /**
         * 是否关注贴图消息
         */
        boolean provideIsCareStickers();

        /**
         * 是否关注弹幕消息
         */
        boolean provideIsCareBarrages();

        /**
         * 根据Id获取预设礼物价格
         */
        long providePreGiftPrice(int giftId);

        /**
         * 请求发送礼物
         */
        void requestSendGift(ImagePresentEntity preGift, BaseUserEntity receiver, SendGiftTag tag);

        /**
         * 重发礼物
         */
        void requestResendGift(int oriMsgSortIndex, BaseUserEntity receiver, SendGiftTag tag);

        /**
         * 更新自动送礼轨道
         */
        void requestUpdateGiftAutoSendTracks(ImagePresentEntity preGift);

        /**
         * 请求开始自动送礼
         */
        void requestStartGiftAutoSend(int position, int count);

        /**
         * 请求停止某个自动送礼
         */
        void requestStopGiftAutoSend(int position);

        /**
         * 停止所有自动送礼
         */
        void requestStopAnyGiftAutoSend(SendGiftTag tag);

        /**
         * 请求间隔加速
         */
        void requestAutoSendGiftIntervalUp();

        /**
         * 请求重置间隔
         */
        void requestAutoSendGiftIntervalReset();

        /**
         * 请求完成自动送礼
         */
        void requestCompleteAnyGiftAutoSend();


        /**
         * 请求间隔减速
         */
        void  requestAutoSendGiftIntervalDown();

        /**
         * 请求开关耳返
         */
        void requestToggleLoopBack(boolean isOn, boolean isAuto);

        /**
         * 清空@我的消息索引
         */
        void clearAtMeIndexes();

        /**
         * 请清空礼物播放轨道
         */
        void requestClearGiftDisplayTracks();

        /**
         * 检查AudioFocus
         */
        void checkAudioFocus();

        /**
         * 更新弹幕刷新间隔
         */
        void requestChangeBarrageInterval(long interval);

        /**
         * 关闭弹幕
         */
        void requestCloseBarrages();

        /**
         * 打开弹幕
         */
        void requestOpenBarrages();

        /**
         * 解除限制
         */
        void limiterRemoval();

        /**
         * 清空聊天记录
         */
        void requestClearChatHistories();

        /**
         * 保存输入文本
         */
        void saveChatText(SpannableStringBuilder inputText, ArrayList<AtUserEntity> atUsers);

        /**
         * 提供上次保存的聊天输入框内容
         */
        SpannableStringBuilder provideSavedChatText();

        /**
         * 提供当前at信息
         */
        ArrayList<AtUserEntity> provideCurrentlyAtInfo();

        /**
         * 重新获取私聊未读消息数
         */
        void recontactPrivateChatCounts();

        /**
         * 请清空自动送礼播放轨道
         */
        void requestClearGiftAutoSendTracks();

        /**
         * 提供当前登录用户在房间内的达标情况
         */
        ShowScoreGuideRequirementStatisticsEntity provideRoomStatisticsReachedShowScoreGuideRequirement();

        /**
         * 返回IM房间Id
         */
        String provideRoomCurrentId();

        /**
         * 提供当前房间的房间类型
         */
        RoomConfig.RoomTypeEnum provideCurrentRoomType();

        /**
         * 延迟执行任务
         */
        void requestPostRunnable(Runnable runnable, long delay);

        /**
         * 发送已保存的聊天消息
         */
        void requestSendSavedChatMessage();

        /**
         * 请求服务器刷新房间配置
         */
        void requestSyncRoomConfigs(Context context, RoomConfig.RoomTypeEnum roomTypeEnum);

        /**
         * 请求同步用户的Kd数量
         */
        void requestSyncUserKdNum(Context context);

        /**
         * 耳机是否已连接
         */
        boolean provideHeadSetConnected();

        /**
         * 提供当前房间设置的默认伴奏音量大小
         */
        float provideVieDefaultAccompanyVolume();

        /**
         * 提供是否支持耳返
         */
        boolean provideSupportLoopBackOn();

        /**
         * 提供上次的耳返状态
         */
        boolean provideIsLoopBackOn();

        /**
         * 发送房间即时消息（通告）
         */
        void requestSendIMGroupRoomCommonMessage(int operation, String actionType, MultiLanguageString logType);

        /**
         * 给某成员的聊天页面添加一条本地系统消息
         */
        void requestSendIMGroupMemberLocalSysMessage(String message, String timeDes, long encryTimeMillis);

        /**
         * 给所有社聊页面添加一条系统消息 ，无指定对象
         */
        void requestBuildLocalAllPageSystemChatMessage(int groupMemberType, CharSequence message, long timeMillis);

        /**
         * 给指定成员的所有社聊添加一条系统消息
         *
         * @param toMember        指定成员
         */
        void requestBuildLocalAllPageSystemChatMessage(int groupMemberType, CharSequence message, long timeMillis, BaseUserEntity toMember);

        /**
         * 给指定成员的所有社聊发送加@的系统消息
         *
         * @param atMembers       被@的成员
         */
        void requestBuildLocalAllPageSystemChatMessage(int groupMemberType, CharSequence message, long timeMillis, List<AtUserEntity> atMembers, BaseUserEntity userEntity);

        /**
         * Same arguments as the three-argument all-page overload above, with no target member or @
         * list, but named for the barrage page only.
         */
        void requestBuildLocalBarragePageSystemChatMessage(int groupMemberType, CharSequence message, long timeMillis);

        /**
         * Chat-page counterpart of the barrage-page method above, with the same argument shape.
         */
        void requestBuildLocalChatPageSystemChatMessage(int groupMemberType, CharSequence message, long timeMillis);

        /**
         * Unlike the other subscribe calls, this one takes no subscriber; the only headset
         * callback in this contract is IRoomModelSubscriber.onHeadsetStateChanged, which carries
         * just a connected flag.
         */
        void subscribeHeadsetStateChangedMessages();

        /**
         * Counterpart of subscribeHeadsetStateChangedMessages and likewise takes no arguments.
         */
        void unsubscribeHeadsetStateChangedMessages();

        /**
         * Returns a plain int, the form Android uses for packed color values; there are three
         * separate colors, for normal messages, @-mentions of oneself and @-mentions of others.
         */
        int provideCurrentMessageHighLightColor();

        /**
         * Kept apart from the other-user @ color so the two kinds of mention can be styled
         * differently.
         */
        int provideCurrentSelfAtHighLightColor();

        /**
         * Third of the three highlight colors, for @-mentions aimed at someone else.
         */
        int provideCurrentOtherAtHighLightColor();

        /**
         * 批量发送礼物
         */
        void requestMultiSendGift(Context context, GoldenMelodyGrabUserEntity userEntity, JSONArray groups, SendGiftTag tag);

        /**
         * 释放连接
         */
        void release(boolean exitRoom);

        /**
         * 复位临时数据状态
         */
        void reset();

        /**
         * Unlike the subscribeXxx methods, which return nothing and have a matching unsubscribeXxx
         * on the model, this returns a handle. The caller keeps it and detaches through
         * RoomModelSubscription.unsubscribe.
         */
        RoomModelSubscription subscribe(IRoomModelSubscriber subscriber);

        /**
         * Member interfaces are implicitly static, so the outer SendGiftTag type variable is not
         * in scope here; this interface declares its own. subscribeRoomGifts ties the two together
         * by taking RoomGiftsSubscriber<SendGiftTag>.
         */
        interface RoomGiftsSubscriber<SendGiftTag> {
            // 插入礼物消息
            void onReceivedInsertGiftMessage(int messageIndex, BaseUserEntity user, SketchyPresentEntity gift, int startIndex, int endIndex, int ruleCount, int multiIndex);

            // 更新礼物消息
            void onReceivedUpdateGiftMessage(int index, int startIndex, int endIndex, int ruleCount, int multiIndex);

            // 收到礼物列表
            void onReceivedGiftsList(List<ImagePresentEntity> list);

            // 删除礼物消息
            void onReceivedDeleteGiftMessage(int index);

            // 替换礼物消息
            void onReceivedReplaceGiftMessage(int currentSelectedMessageIndex, BaseUserEntity user, SketchyPresentEntity gift,
                                              int startIndex, int endIndex, int sign, int multiIndex);

            /**
             * The auto-send callbacks name an entry by oriMsgIndex, so removal carries only that
             * index and no gift entity.
             */
            void onReceivedAutoSendGiftRemoved(int oriMsgIndex);

            /**
             * Carries both the gift entity and its index, so a listener can tell which entry
             * finished without a lookup of its own.
             */
            void onReceivedAutoSendGiftCompleted(ImagePresentEntity entity, int oriMsgIndex);

            /**
             * Takes no arguments, unlike the per-index auto-send callbacks around it.
             */
            void onReceivedAutoSendGiftCleared();

            /**
             * Carries the gift, its index and a count, plus a flag that, going by its name,
             * concerns a finish timer; the interface gives it no further meaning.
             */
            void onReceivedAutoSendGiftUpdated(ImagePresentEntity entity, int oriMsgIndex, int counts, boolean benignKillFinishTimer);

            /**
             * The remaining time is given in milliseconds as a long; plusHalf is a separate flag
             * passed alongside it.
             */
            void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean plusHalf, int oriMsgIndex, long remainTimeMillis);

            /**
             * Same shape as the update callback above minus the timer flag, since an inserted
             * entry has only a gift, an index and a count.
             */
            void onReceivedAutoSendGiftInserted(ImagePresentEntity entity, int oriMsgIndex, int counts);

            /**
             * Reports two independent booleans together, so a listener gets both flags in one
             * call.
             */
            void onReceivedAutoSendGiftSpeedStatusChanged(boolean fastGiftEnabled, boolean sidebarRestraint);

            /**
             * Success half of the result pair for requestMultiSendGift. It hands back the tag
             * given to that request along with the limit, the room id and the list of per-message
             * entities.
             */
            void onRequestMultiSendGiftSucceed(long limit, long roomId, SendGiftTag tag, ArrayList<SketchyPresentMultiMessageEntity> entities);

            /**
             * Failure half of the pair; it carries the same tag plus an error code and message
             * instead of result data.
             */
            void onRequestMultiSendGiftFailed(SendGiftTag tag, int errorCode, String msg);

            /**
             * Uses the same JSONArray groups and tag types that requestMultiSendGift accepts, plus
             * a cards flag.
             */
            void onReceivedMultiSendGiftCheck(JSONArray groups, SendGiftTag tag, boolean cards);

            /**
             * Reports one reward outcome per call, keyed by room id and group id; rewardSucceed
             * separates a granted reward from a failed one.
             */
            void onReceivedMultiSendGiftReward(SendGiftTag tag, long roomId, int groupId, int multiCount, int roleId, long broadCount, int type, boolean rewardSucceed);
        }

        /**
         * Registered through subscribeChatMessages, which also takes an isActiveEnterRoom flag,
         * and detached through unsubscribeChatMessages.
         */
        interface ChatMessagesSubscriber {
            // 收到历史聊天消息
            void onReceivedHistoryMemberChatMessages(List<AbsRoomChatMessage> messageList);

            /**
             * Live messages arrive one at a time, while history arrives as a single list through
             * the callback above.
             */
            void onReceivedNewMemberChatMessage(AbsRoomChatMessage message);

            /**
             * isFromIMHistory separates barrages replayed from IM history from ones received live,
             * in one callback.
             */
            void onReceivedBarrageMessage(AbsRoomChatMessage message, boolean isFromIMHistory);

            /**
             * Reports only the first @-me position as an int; the model also offers
             * clearAtMeIndexes for those indexes.
             */
            void onReceivedChatFirstAtMeIndexChanged(int firstAtMeIndex);
        }

        /**
         * Registered through subscribeChatResponse; its single callback receives an
         * AbsRoomChatMessage, the same type that requestResendMessage accepts.
         */
        interface ChatResponseSubscriber {
            // 收到发送消息的结果
            void onReceivedSendMessageResponse(AbsRoomChatMessage responseMessage);
        }

        /**
         * Attached through IRoomModel.subscribe, not a subscribeXxx and unsubscribeXxx pair, and
         * detached through the returned RoomModelSubscription.
         */
        interface IRoomModelSubscriber {
            //连接IM群成功
            void onConnectIMGroupSucceed(String currentId);

            //连接IM群失败
            void onConnectIMGroupFailed();

            //连接IM群被拦截
            void onConnectIMGroupIntercepted();

            //房间配置更新成功
            void onUpdateRoomConfigsSucceed();

            //被踢出房间
            void onReceivedKickFromRoom(RoomKickedMessage.KickedReasonEnum reason, BaseUserEntity user, BaseUserEntity user1, long oriId, long expireTime);

            //收到系统设置消息
            void onReceivedSystemSettings(SystemSettingsMessage message);

            //收到私聊未读消息数变化通知
            void onReceivedPrivateChatUnreadCountChanged(long unreadCount, long recentCount, long oftenCount, long communityCount, long chatUnreadCount, long callMeCount, long specCommunityCount);

            //收到进入房间消息
            void onReceivedEnterRoomMessageWithAnimation(int operation, BaseUserEntity user, boolean isMemberOrGuest);

            //收到用户关注消息
            void onReceivedUserFollowedMessage(BaseUserEntity user, String request);

            //刷新K币数量
            void onReceivedKBeansNumberChanged();

            // 收到魅力奖励
            void onReceivedCharmRewards(BaseUserEntity from, List<LevelAndCharmRewardEntity> list, int charmMax, long reward, MultiLanguageString title);

            // 收到房间成员升级通知
            void onReceivedLevelUpMessage(BaseUserEntity from, LevelUpNotificationEntity notification, long operation, long actionType);

            // 监听耳机插拔广播
            void onHeadsetStateChanged(boolean headsetConnected);

            // 监听AudioFocus
            void onReceivedAudioFocusChanged(boolean dropped);

            // AudioFocus丢失期间AudioMode变化
            void onAudioModeChangedDuringAudioFocusLoss(int audioMode);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Presenter">
    abstract class IRoomPresenter<V extends IRoomView, M extends IRoomModel> extends MVPFrameContract.IPresenter<V, M> {

        /**
         * 处理物理返回键
         */
        public abstract void handleBackPressed(boolean needConfirmExitRoom);

        /**
         * Protected, so only presenter subclasses supply and call it; it returns a module type
         * from OptimizeOpenConfig instead of a flag.
         */
        protected abstract OptimizeOpenConfig.ModuleType getCarOptimizeModule();

        //播放下一个入场动画
        public abstract void nextEnterRoomAnim();

        /**
         * 打开K豆充值页
         */
        public abstract void openKBeanRecharge(boolean isBackHome);
    }


    //</editor-fold>

    //<editor-fold desc="Subscription">
    interface RoomModelSubscription {
        /**
         * Ends the registration made by IRoomModel.subscribe for the subscriber this handle was
         * returned for.
         */
        void unsubscribe();

        /**
         * Lets the holder check the handle's state before calling unsubscribe.
         */
        boolean isUnsubscribed();
    }

    //</editor-fold>
}
