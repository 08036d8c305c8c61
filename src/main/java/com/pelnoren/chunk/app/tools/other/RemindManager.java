package com.pelnoren.chunk.app.tools.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 提醒（红点）管理：向服务器请求在线提醒数据，保存到用户配置，并通知各个页面刷新红点。
 * <p>
 * The reply of {@code /api/user/online} carries, each optional: newFans, noticeNum, canExchangeTask,
 * dailyTaskBonus, the decoration counts (carDecoration, panelDecoration, pendantDecoration,
 * inMicQueueEffect, onMicQueueEffect, chatBubble, profileEffect), the decoration rewards
 * (decorationsPendantReward, decorationsPanelReward, decorationsCarReward, decorationsOnMicReward,
 * decorationsInMicReward, decorationsChatReward, decorationsProfileReward), the backpack counts
 * (backpackTreasure, backpackMemento, backpackFreeGift, backpackDecoration), the chat counts
 * (newChatVersion, newChatFriendCount, newChatStrangerCount, newChatCommentCount, newChatLikeCount,
 * newChatChorusCount, newMoodGiftCount), showChatVisitors, familyCall, newMedalShow and
 * goldShopRemind. A key that is absent leaves its value as it was. Listeners are called on the
 * main thread.
 */
public final class RemindManager {
    private static volatile RemindManager mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<IRemindListener> mListeners = new CopyOnWriteArrayList<>();
    private IBackPackRemindListener mBackPackRemindListener;

    private RemindInfo mRemindInfo = new RemindInfo();
    private boolean isRequesting;

    private RemindManager() {
    }

    public static RemindManager instance() {
        if (mInstance == null) {
            synchronized (RemindManager.class) {
                if (mInstance == null) {
                    mInstance = new RemindManager();
                }
            }
        }
        return mInstance;
    }

    /*********************
     * Listeners
     ********************************/
    public void addListener(IRemindListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(IRemindListener listener) {
        mListeners.remove(listener);
    }

    public void setOnBackPackRemindChangeListener(IBackPackRemindListener listener) {
        mBackPackRemindListener = listener;
    }

    /*********************
     * Requests
     ********************************/

    /**
     * Asks the server for the current reminders; one request at a time.
     */
    public void requestOnline() {
        final Context context = BaseApplication.getContext();
        synchronized (this) {
            if (context == null || isRequesting) {
                return;
            }
            isRequesting = true;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RemindInfo>() {
            @Override
            protected void onRequestFailed(int errcode, String reason) {
                synchronized (RemindManager.this) {
                    isRequesting = false;
                }
            }

            @Override
            protected void onRequestSuccess(RemindInfo result) {
                synchronized (RemindManager.this) {
                    isRequesting = false;
                }
                dispatchChanged();
            }

            @Override
            protected RemindInfo onParseData(JSONObject data) {
                updateFromServer(data);
                return mRemindInfo;
            }
        }).interfaceName("/api/user/online")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Forgets the reminders of the previous session.
     */
    public void reset() {
        synchronized (this) {
            mRemindInfo = new RemindInfo();
            isRequesting = false;
        }
        dispatchChanged();
    }

    /*********************
     * Notices
     ********************************/
    public boolean hasNewNotice() {
        return mRemindInfo.noticeNum > 0;
    }

    /**
     * The notices have been fetched: the unread count is cleared and the next fetch asks only for
     * notices newer than the newest one seen.
     */
    public void setLastNoticeNumOfCachedRemindInfo() {
        mRemindInfo.noticeNum = 0;
        HelperUtils.getHelperInstance().setValue("remind_last_notify_time", getLastNoticeTime());
        dispatchChanged();
    }

    /**
     * The publish time of the newest notice received.
     */
    public void setLastNoticeTime(long lastNoticeTime) {
        HelperUtils.getHelperInstance().setValue("remind_last_notice_time", lastNoticeTime);
    }

    private long getLastNoticeTime() {
        return HelperUtils.getHelperInstance().getLValue("remind_last_notice_time", 0L);
    }

    /**
     * The publish time of the newest notice the user had when the notices were last fetched; 0
     * before the first fetch.
     */
    public long getLastNotifyTime() {
        return HelperUtils.getHelperInstance().getLValue("remind_last_notify_time", 0L);
    }

    /*********************
     * Setters from other requests
     ********************************/
    public void setFansNew() {
        BaseUserConfig.ins().setFansNew(0);
        mRemindInfo.newFans = 0;
        dispatchChanged();
    }

    public void setCanExchangeTask(int canExchangeTask) {
        BaseUserConfig.ins().setCanExchangeTask(canExchangeTask);
        dispatchChanged();
    }

    public void setDailyTaskBonus(int dailyTaskBonus) {
        BaseUserConfig.ins().setDailyTaskBonus(dailyTaskBonus);
        dispatchChanged();
    }

    public void setFamilyCallRemind(boolean hasFamilyCall) {
        mRemindInfo.familyCall = hasFamilyCall ? 1 : 0;
        dispatchChanged();
    }

    /**
     * The new car is being looked at, so its reminder is cleared.
     */
    public void setDressCar() {
        clearCarDecorationRemindCount();
    }

    public void setDressPendant() {
        clearPendantDecorationRemindCount();
    }

    public void setDressPanel() {
        clearPanelDecorationRemindCount();
    }

    /*********************
     * Clear
     ********************************/
    public void clearNewMedalShow() {
        BaseUserConfig.ins().setNewMedalShow(0);
        dispatchChanged();
    }

    public void clearChatVisitorsRemind() {
        BaseUserConfig.ins().setChatVisitorRemind(0);
        dispatchChanged();
    }

    public void clearBackPackTreasureRemind() {
        BaseUserConfig.ins().setBackpackTreasureRemindCount(0);
        dispatchBackPackChanged();
    }

    public void clearBackPackMementoRemind() {
        BaseUserConfig.ins().setBackpackMementoRemindCount(0);
        dispatchBackPackChanged();
    }

    public void clearBackPackFreeGiftRemind() {
        BaseUserConfig.ins().setBackpackFreeGiftRemindCount(0);
        dispatchBackPackChanged();
    }

    public void clearBackPackDecorationRemind() {
        BaseUserConfig.ins().setBackpackDecorationRemindCount(0);
        dispatchBackPackChanged();
    }

    public void clearCarDecorationRemindCount() {
        BaseUserConfig.ins().setCarDecorationRemindCount(0);
        dispatchChanged();
    }

    public void clearPanelDecorationRemindCount() {
        BaseUserConfig.ins().setPanelDecorationRemindCount(0);
        dispatchChanged();
    }

    public void clearPendantDecorationRemindCount() {
        BaseUserConfig.ins().setPendantDecorationRemindCount(0);
        dispatchChanged();
    }

    public void clearInMicQueueEffectRemindCount() {
        BaseUserConfig.ins().setInMicQueueEffectRemindCount(0);
        dispatchChanged();
    }

    public void clearOnMicQueueEffectRemindCount() {
        BaseUserConfig.ins().setOnMicQueueEffectRemindCount(0);
        dispatchChanged();
    }

    public void clearChatBubbleRemindCount() {
        BaseUserConfig.ins().setChatBubbleRemindCount(0);
        dispatchChanged();
    }

    public void clearProfileEffectRemindCount() {
        BaseUserConfig.ins().setProfileEffectRemindCount(0);
        dispatchChanged();
    }

    public void clearPendantRewardRemindCount() {
        mRemindInfo.decorationsPendantReward = 0;
        dispatchChanged();
    }

    public void clearPanelRewardRemindCount() {
        mRemindInfo.decorationsPanelReward = 0;
        dispatchChanged();
    }

    public void clearCarRewardRemindCount() {
        mRemindInfo.decorationsCarReward = 0;
        dispatchChanged();
    }

    public void clearOnMicRewardRemindCount() {
        mRemindInfo.decorationsOnMicReward = 0;
        dispatchChanged();
    }

    public void clearInMicRewardRemindCount() {
        mRemindInfo.decorationsInMicReward = 0;
        dispatchChanged();
    }

    public void clearChatRewardRemindCount() {
        mRemindInfo.decorationsChatReward = 0;
        dispatchChanged();
    }

    public void clearProfileRewardRemindCount() {
        mRemindInfo.decorationsProfileReward = 0;
        dispatchChanged();
    }

    /*********************
     * private method
     ********************************/
    private void updateFromServer(JSONObject data) {
        if (data == null) {
            return;
        }
        final BaseUserConfig config = BaseUserConfig.ins();
        final RemindInfo info = mRemindInfo;
        if (data.has("newFans")) {
            info.newFans = data.optInt("newFans");
            config.setFansNew(info.newFans);
        }
        if (data.has("canExchangeTask")) config.setCanExchangeTask(data.optInt("canExchangeTask"));
        if (data.has("dailyTaskBonus")) config.setDailyTaskBonus(data.optInt("dailyTaskBonus"));
        if (data.has("carDecoration")) config.setCarDecorationRemindCount(data.optInt("carDecoration"));
        if (data.has("panelDecoration")) config.setPanelDecorationRemindCount(data.optInt("panelDecoration"));
        if (data.has("pendantDecoration")) config.setPendantDecorationRemindCount(data.optInt("pendantDecoration"));
        if (data.has("inMicQueueEffect")) config.setInMicQueueEffectRemindCount(data.optInt("inMicQueueEffect"));
        if (data.has("onMicQueueEffect")) config.setOnMicQueueEffectRemindCount(data.optInt("onMicQueueEffect"));
        if (data.has("chatBubble")) config.setChatBubbleRemindCount(data.optInt("chatBubble"));
        if (data.has("profileEffect")) config.setProfileEffectRemindCount(data.optInt("profileEffect"));
        if (data.has("backpackTreasure")) config.setBackpackTreasureRemindCount(data.optInt("backpackTreasure"));
        if (data.has("backpackMemento")) config.setBackpackMementoRemindCount(data.optInt("backpackMemento"));
        if (data.has("backpackFreeGift")) config.setBackpackFreeGiftRemindCount(data.optInt("backpackFreeGift"));
        if (data.has("backpackDecoration")) config.setBackpackDecorationRemindCount(data.optInt("backpackDecoration"));
        if (data.has("showChatVisitors")) config.setChatVisitorRemind(data.optInt("showChatVisitors"));
        if (data.has("newMedalShow")) config.setNewMedalShow(data.optInt("newMedalShow"));
        info.noticeNum = data.optInt("noticeNum", info.noticeNum);
        info.decorationsPendantReward = data.optInt("decorationsPendantReward", info.decorationsPendantReward);
        info.decorationsPanelReward = data.optInt("decorationsPanelReward", info.decorationsPanelReward);
        info.decorationsCarReward = data.optInt("decorationsCarReward", info.decorationsCarReward);
        info.decorationsOnMicReward = data.optInt("decorationsOnMicReward", info.decorationsOnMicReward);
        info.decorationsInMicReward = data.optInt("decorationsInMicReward", info.decorationsInMicReward);
        info.decorationsChatReward = data.optInt("decorationsChatReward", info.decorationsChatReward);
        info.decorationsProfileReward = data.optInt("decorationsProfileReward", info.decorationsProfileReward);
        info.newChatVersion = data.optLong("newChatVersion", info.newChatVersion);
        info.newChatFriendCount = data.optLong("newChatFriendCount", info.newChatFriendCount);
        info.newChatStrangerCount = data.optLong("newChatStrangerCount", info.newChatStrangerCount);
        info.newChatCommentCount = data.optLong("newChatCommentCount", info.newChatCommentCount);
        info.newChatLikeCount = data.optLong("newChatLikeCount", info.newChatLikeCount);
        info.newChatChorusCount = data.optLong("newChatChorusCount", info.newChatChorusCount);
        info.newMoodGiftCount = data.optLong("newMoodGiftCount", info.newMoodGiftCount);
        info.familyCall = data.optInt("familyCall", info.familyCall);
        info.goldShopRemind = data.optLong("goldShopRemind", info.goldShopRemind);
    }

    private void dispatchChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(this::dispatchChanged);
            return;
        }
        final RemindInfo info = mRemindInfo;
        for (IRemindListener listener : mListeners) {
            listener.onRemindChanged(info);
        }
    }

    private void dispatchBackPackChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(this::dispatchBackPackChanged);
            return;
        }
        final IBackPackRemindListener listener = mBackPackRemindListener;
        if (listener != null && BaseUserConfig.ins().getBackPackRemindTotalCount() <= 0) {
            listener.onRemindAllClear();
        }
        dispatchChanged();
    }

    /*******************
     * internal class
     *****************************************/

    /**
     * The reminders as last known. The counts kept in the user configuration are read from it, so
     * they stay current after a clear.
     */
    public static final class RemindInfo {
        private int newFans;
        private int noticeNum;
        private int decorationsPendantReward;
        private int decorationsPanelReward;
        private int decorationsCarReward;
        private int decorationsOnMicReward;
        private int decorationsInMicReward;
        private int decorationsChatReward;
        private int decorationsProfileReward;
        private long newChatVersion;
        private long newChatFriendCount;
        private long newChatStrangerCount;
        private long newChatCommentCount;
        private long newChatLikeCount;
        private long newChatChorusCount;
        private long newMoodGiftCount;
        private int familyCall;
        private long goldShopRemind;

        public int getNewFans() {
            return newFans;
        }

        public int getNoticeNum() {
            return noticeNum;
        }

        public int getCanExchangeTask() {
            return BaseUserConfig.ins().getCanExchangeTask();
        }

        public int getDailyTaskBonus() {
            return BaseUserConfig.ins().getDailyTaskBonus();
        }

        public int getCarDecorationRemindCount() {
            return BaseUserConfig.ins().getCarDecorationRemindCount();
        }

        public int getPanelDecorationRemindCount() {
            return BaseUserConfig.ins().getPanelDecorationRemindCount();
        }

        public int getPendantDecorationRemindCount() {
            return BaseUserConfig.ins().getPedantDecorationRemindCount();
        }

        public int getInMicQueueEffectRemindCount() {
            return BaseUserConfig.ins().getInMicQueueEffectRemindCount();
        }

        public int getOnMicQueueEffectRemindCount() {
            return BaseUserConfig.ins().getOnMicQueueEffectRemindCount();
        }

        public int getChatBubbleRemindCount() {
            return BaseUserConfig.ins().getChatBubbleRemindCount();
        }

        public int getProfileEffectRemindCount() {
            return BaseUserConfig.ins().getProfileEffectRemindCount();
        }

        /**
         * Whether any new decoration waits to be looked at.
         */
        public boolean hasDress() {
            return getCarDecorationRemindCount() > 0 || getPanelDecorationRemindCount() > 0
                    || getPendantDecorationRemindCount() > 0 || getInMicQueueEffectRemindCount() > 0
                    || getOnMicQueueEffectRemindCount() > 0 || getChatBubbleRemindCount() > 0
                    || getProfileEffectRemindCount() > 0;
        }

        public int getDecorationsPendantReward() {
            return decorationsPendantReward;
        }

        public int getDecorationsPanelReward() {
            return decorationsPanelReward;
        }

        public int getDecorationsCarReward() {
            return decorationsCarReward;
        }

        public int getDecorationsOnMicReward() {
            return decorationsOnMicReward;
        }

        public int getDecorationsInMicReward() {
            return decorationsInMicReward;
        }

        public int getDecorationsChatReward() {
            return decorationsChatReward;
        }

        public int getDecorationsProfileReward() {
            return decorationsProfileReward;
        }

        /**
         * The number of backpack items not yet looked at.
         */
        public int getMeBackPack() {
            return BaseUserConfig.ins().getBackPackRemindTotalCount();
        }

        public long getNewChatVerson() {
            return newChatVersion;
        }

        public long getNewChatFriendCount() {
            return newChatFriendCount;
        }

        public long getNewChatStrangerCount() {
            return newChatStrangerCount;
        }

        public long getNewChatCommentCount() {
            return newChatCommentCount;
        }

        public long getNewChatLikeCount() {
            return newChatLikeCount;
        }

        public long getNewChatChorusCount() {
            return newChatChorusCount;
        }

        public long getNewMoodGiftCount() {
            return newMoodGiftCount;
        }

        public int getShowChatVisitors() {
            return BaseUserConfig.ins().getChatVisitorRemind();
        }

        public int getFamilyCall() {
            return familyCall;
        }

        /**
         * The gold shop's version on the server; the shop shows a dot while it is newer than the
         * one last opened.
         */
        public long getGoldShopRemind() {
            return goldShopRemind;
        }
    }

    public interface IRemindListener {
        void onRemindChanged(RemindInfo remindInfo);
    }

    public interface IBackPackRemindListener {
        /**
         * Every backpack reminder has been cleared.
         */
        void onRemindAllClear();
    }
}
