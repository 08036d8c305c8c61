package com.pelnoren.chunk.app.config;

import android.text.TextUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONObject;

/**
 * Per-user settings persisted through the HelperUtils key-value store. K-bean count, gold-coin
 * count and VIP level are also cached in fields that load lazily on first read. Each decoration
 * slot stores the in-use item as JSON under its own key, and an empty string means nothing is in
 * use.
 */
public final class BaseUserConfig {

    private final ReentrantLock mGoldCoinNumLock;
    private final ReentrantLock mKdNumLock;


    private volatile long mCacheOfUserKBeanNumber;
    private volatile long mCacheOfUserGoldCoinNumber;
    private volatile int mCacheOfUserCurrentVipLevelNumber;

    public DressDetailsInfo getDecorationInfo(DecorationConfig decorationConfig) {
        // A null config, or one not listed in the switch, leaves the key empty, so the method
        // returns null without reading storage.
        String key = "";
        if (decorationConfig != null) {
            switch (decorationConfig) {
                case Ride:
                    key = "dress_info_car_json";
                    break;
                case Panel:
                    key = "dress_info_panel_json";
                    break;
                case Pendant:
                    key = "dress_info_pendant_json";
                    break;
                case Chat:
                    key = "dress_info_bubble_json";
                    break;
                case Home:
                    key = "dress_info_profile_json";
                    break;
            }
        }

        DressDetailsInfo ret = null;
        if (!TextUtils.isEmpty(key)) {
            String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Stored JSON that cannot be parsed is swallowed and yields null, the same
                    // result as an empty slot.
                    ret = new DressDetailsInfo(jsonObject, true);
                } catch (Exception ignored) {
                }
            }
        }
        return ret;
    }

    public void updateUsingCarDecoration(BaseInfo baseInfo) {
        // Stores the item only when its type matches the ride slot. A null item, or one of another
        // type, clears the slot instead. A null JSON string is saved as an empty string, which the
        // getters read back as nothing in use.
        if (baseInfo != null && DecorationConfig.Ride.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_car_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_car_json", "");
        }
    }

    public DressDetailsInfo getUsingCarDecoration() {
        String key = "dress_info_car_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Parse failures return null, as in getDecorationInfo.
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public void updateUsingPanelDecoration(BaseInfo baseInfo) {
        // Same rule as updateUsingCarDecoration, applied to the panel slot and
        // DecorationConfig.Panel.
        if (baseInfo != null && DecorationConfig.Panel.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_panel_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_panel_json", "");
        }
    }

    public DressDetailsInfo getUsingPanelDecoration() {
        String key = "dress_info_panel_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public void updateUsingBubbleDecoration(BaseInfo baseInfo) {
        // Same rule as updateUsingCarDecoration, applied to the bubble slot and
        // DecorationConfig.Chat.
        if (baseInfo != null && DecorationConfig.Chat.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_bubble_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_bubble_json", "");
        }
    }

    public DressDetailsInfo getUsingBubbleDecoration() {
        String key = "dress_info_bubble_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * Returns 0 when no bubble is stored or its JSON cannot be parsed.
     */
    public int getUsingBubbleDecorationId() {
        int ret = 0;
        DressDetailsInfo dressDetailsInfo = getUsingBubbleDecoration();
        if (dressDetailsInfo != null) {
            ret = dressDetailsInfo.getDecorationId();
        }
        return ret;
    }


    public void updateUsingProfileDecoration(BaseInfo baseInfo) {
        // Same rule as updateUsingCarDecoration, applied to the profile slot and
        // DecorationConfig.Home.
        if (baseInfo != null && DecorationConfig.Home.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_profile_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_profile_json", "");
        }
    }

    /**
     * Returns 0 when no profile decoration is stored or its JSON cannot be parsed.
     */
    public int getUsingProfileDecorationId() {
        int ret = 0;
        DressDetailsInfo dressDetailsInfo = getUsingProfileDecoration();
        if (dressDetailsInfo != null) {
            ret = dressDetailsInfo.getDecorationId();
        }
        return ret;
    }

    public DressDetailsInfo getUsingProfileDecoration() {
        String key = "dress_info_profile_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public void updateUsingPendantDecoration(BaseInfo baseInfo) {
        // Same rule as updateUsingCarDecoration, applied to the pendant slot and
        // DecorationConfig.Pendant.
        if (baseInfo != null && DecorationConfig.Pendant.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_pendant_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_pendant_json", "");
        }
    }

    public DressDetailsInfo getUsingPendantDecoration() {
        String key = "dress_info_pendant_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * Reads the same stored pendant JSON as getUsingPendantDecoration, but builds a
     * DecorationEntity from it. Parse failures return null.
     */
    private DecorationEntity getUsingPendantDecorationEntity() {
        String key = "dress_info_pendant_json";
        DecorationEntity ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DecorationEntity(jsonObject);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }


    /**
     * 更新麦上飞入效果的ID
     *
     * @param animationId 动画效果ID
     */
    public void updateUsingInMicDecorationAnimationId(int animationId) {
        HelperUtils.getHelperInstance().setValue("using_in_mic_effect_id", animationId);
    }

    /**
     * 获取当前麦上飞入所使用的效果的id
     *
     * @return 0 表示没有动画效果,其他的大于0的整数表示动画效果ID
     */
    public int getUsingInMicDecorationAnimationId() {
        return HelperUtils.getHelperInstance().getIValue("using_in_mic_effect_id", 0);
    }


    /**
     * 更新在麦上的动画效果
     *
     * @param animationId 动画效果ID
     */
    public void updateUsingOnMicDecorationAnimationId(int animationId) {
        HelperUtils.getHelperInstance().setValue("using_on_mic_effect_id", animationId);
    }

    /**
     * 获取当前在麦上所使用的效果的id
     *
     * @return 0 表示没有动画效果,其他的大于0的整数表示动画效果ID
     */
    public int getUsingOnMicDecorationAnimationId() {
        return HelperUtils.getHelperInstance().getIValue("using_on_mic_effect_id", 0);
    }

    /**
     * 装扮退回，默认使用状态清空(有状态的装扮)
     *
     * @param type   装扮类型
     * @param effect 装扮ID
     */
    public void dressBack(int type, int effect) {
        // Type codes are 1 ride, 2 pendant, 3 panel, 4 chat bubble and 5 profile; any other code
        // does nothing. A slot is cleared only when its stored decoration has the returned id, so
        // returning an item that is not in use leaves the current one in place.
        switch (type) {
            case 1:     //座驾
                final DressDetailsInfo carInfo = getDecorationInfo(DecorationConfig.Ride);
                if (carInfo != null && carInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_car_json", "");
                }
                break;
            case 2:     //麦上饰品
                final DressDetailsInfo commodityInfo = getDecorationInfo(DecorationConfig.Pendant);
                if (commodityInfo != null && commodityInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_pendant_json", "");
                }
                break;
            case 3:     //背景
                final DressDetailsInfo backgroundInfo = getDecorationInfo(DecorationConfig.Panel);
                if (backgroundInfo != null && backgroundInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_panel_json", "");
                }
                break;
            case 4:     //聊天气泡
                final DressDetailsInfo bubbleInfo = getDecorationInfo(DecorationConfig.Chat);
                if (bubbleInfo != null && bubbleInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_bubble_json", "");
                }
                break;
            case 5:     //个人主页特效
                final DressDetailsInfo profileInfo = getDecorationInfo(DecorationConfig.Home);
                if (profileInfo != null && profileInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_profile_json", "");
                }
                break;
        }
    }

    public void setCarDecorationRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("dress_car", count);
    }

    public int getCarDecorationRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("dress_car", 0);
    }

    public void setPanelDecorationRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("dress_bg", count);
    }

    public int getPanelDecorationRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("dress_bg", 0);
    }

    public void setPendantDecorationRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("dress_pendant", count);
    }

    public int getPedantDecorationRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("dress_pendant", 0);
    }

    public void setInMicQueueEffectRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("in_mic_queue_effect", count);
    }

    public int getInMicQueueEffectRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("in_mic_queue_effect", 0);
    }

    public void setChatBubbleRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("im_bubble", count);
    }

    public int getChatBubbleRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("im_bubble", 0);
    }

    public void setProfileEffectRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("home_effect", count);
    }

    public int getProfileEffectRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("home_effect", 0);
    }

    /**
     * 宝箱
     */
    public void setBackpackTreasureRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("backpack_treasure", count);
    }

    /**
     * 宝箱
     */
    public int getBackpackTreasureRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("backpack_treasure", 0);
    }

    /**
     * Sums only the four backpack counts. Per-decoration counts such as
     * getCarDecorationRemindCount are not included.
     */
    public int getBackPackRemindTotalCount() {
        return getBackpackFreeGiftRemindCount()
                + getBackpackDecorationRemindCount()
                + getBackpackMementoRemindCount()
                + getBackpackTreasureRemindCount();
    }

    public void setBackpackMementoRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("backpack_memento", count);
    }

    public int getBackpackMementoRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("backpack_memento", 0);
    }

    public void setBackpackFreeGiftRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("backpack_gift", count);
    }

    public int getBackpackFreeGiftRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("backpack_gift", 0);
    }

    public void setBackpackDecorationRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("backpack_decoration", count);
    }

    public int getBackpackDecorationRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("backpack_decoration", 0);
    }

    /**
     * 标记显示新勋章提示
     *
     * @param flage 是否显示
     */
    public void setNewMedalShow(int flage) {
        HelperUtils.getHelperInstance().setValue("new_medal_show", flage);
    }

    /**
     * 获取当前是否显示新勋章提示
     */
    public int getNewMedalShow() {
        return HelperUtils.getHelperInstance().getIValue("new_medal_show", 0);
    }

    /**
     * 标记设置里金曲排行榜是否打开
     *
     * @param isOpen false 否 true 开
     */
    public void setGoldenMelodySettingOpen(boolean isOpen) {
        // This flag is stored through the app-level helper instead of the per-user helper used by
        // everything else here. Reads default to true when nothing is stored.
        HelperUtils.getHelperAppInstance().setValue("golden_melody_setting_open", isOpen);
    }

    /**
     * 获取当前金曲排行榜是否打开
     */
    public boolean getGoldenMelodySettingOpen() {
        return HelperUtils.getHelperAppInstance().getBValue("golden_melody_setting_open", true);
    }

    public void setOnMicQueueEffectRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("on_mic_queue_effect", count);
    }

    public int getOnMicQueueEffectRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("on_mic_queue_effect", 0);
    }


    public long getKdNum() {
        mKdNumLock.lock();
        try {
            // Integer.MIN_VALUE marks a cache that has not been loaded yet, and only then is the
            // stored value read, defaulting to 0. setKdNum clamps to 0 or more, so a set value can
            // never collide with this marker.
            if (mCacheOfUserKBeanNumber == Integer.MIN_VALUE) { // 代表从来没有取过缓存
                mCacheOfUserKBeanNumber = HelperUtils.getHelperInstance()
                        .getLValue("kd_num", 0L);
            }
            return mCacheOfUserKBeanNumber;
        } finally {
            mKdNumLock.unlock();
        }
    }

    public void setKdNum(long num) {
        mKdNumLock.lock();
        // A negative input is stored as 0; for example setKdNum(-5) caches and persists 0. The
        // clamp runs after lock() but outside the try, and it is a plain long comparison.
        long tempNumber = (num < 0) ? 0 : num;
        try {
            // While the cache still holds the Integer.MIN_VALUE marker, any clamped value differs
            // from it, so the first call always writes to storage.
            if (mCacheOfUserKBeanNumber != tempNumber) { // 判断和上次是否一样,一样则不再写入
                mCacheOfUserKBeanNumber = tempNumber;
                HelperUtils.getHelperInstance()
                        .setValue("kd_num", (num < 0) ? 0L : num);
            }
        } finally {
            mKdNumLock.unlock();
        }
    }

    public BaseUserConfig setGoldCoinNum(long num) {
        mGoldCoinNumLock.lock();
        // Same clamp as setKdNum. A negative balance becomes 0 both in the cache and in storage.
        long tempNumber = (num < 0) ? 0 : num;
        try {
            if (mCacheOfUserGoldCoinNumber != tempNumber) { // 判断和上次是否一样,一样则不再写入
                mCacheOfUserGoldCoinNumber = tempNumber;
                HelperUtils.getHelperInstance()
                        .setValue("gold_coin_num", (num < 0) ? 0L : num);
            }
        } finally {
            mGoldCoinNumLock.unlock();
        }
        return this;
    }

    public long getGoldCoinNum() {
        mGoldCoinNumLock.lock();
        try {
            // Same lazy-load marker as getKdNum. It is checked and loaded under mGoldCoinNumLock,
            // so a concurrent setGoldCoinNum cannot run between the check and the load.
            if (mCacheOfUserGoldCoinNumber == Integer.MIN_VALUE) { // 代表从来没有取过缓存
                mCacheOfUserGoldCoinNumber = HelperUtils.getHelperInstance()
                        .getLValue("gold_coin_num", 0L);
            }
            return mCacheOfUserGoldCoinNumber;
        } finally {
            mGoldCoinNumLock.unlock();
        }
    }

    public void setFashionNum(long num) {
        HelperUtils.getHelperInstance().setValue("fashion\uff3fnum", (num < 0) ? 0L : num);
    }

    public long getFashionNum() {
        return HelperUtils.getHelperInstance().getLValue("fashion\uff3fnum", 0L);
    }

    public void setCanExchangeTask(int canExchangeTask) {
        HelperUtils.getHelperInstance().setValue("can_exchange_task", canExchangeTask);
    }

    public int getCanExchangeTask() {
        return HelperUtils.getHelperInstance().getIValue("can_exchange_task", 0);
    }

    public void setDailyTaskBonus(int dailyTaskBonus) {
        HelperUtils.getHelperInstance().setValue("daily_task_bonus", dailyTaskBonus);
    }

    public int getDailyTaskBonus() {
        return HelperUtils.getHelperInstance().getIValue("daily_task_bonus", 0);
    }

    public void setTaskId(String id) {
        HelperUtils.getHelperInstance().setValue("task_id", id);
    }

    public String getTaskId() {
        return HelperUtils.getHelperInstance().getSValue("task_id", "");
    }

    public String getShareLink() {
        // This default text is returned only while no share link has been stored.
        return HelperUtils.getHelperInstance().getSValue("share_share_link", "每天 邀请好友 3次可以获取90K豆");
    }

    public void setShareLink(String shareLink) {
        HelperUtils.getHelperInstance().setValue("share_share_link", shareLink);
    }

    public String getShareText() {
        return HelperUtils.getHelperInstance().getSValue("share_text", "");
    }

    public void setShareText(String shareText) {
        HelperUtils.getHelperInstance().setValue("share_text", shareText);
    }

    public void setStealth(int isStealth) {
        HelperUtils.getHelperInstance().setValue("stealth", isStealth);
    }

    public int getStealth() {
        return HelperUtils.getHelperInstance().getIValue("stealth", 0);
    }

    public void setVisitStealth(int isStealth) {
        HelperUtils.getHelperInstance().setValue("visit_stealth", isStealth);
    }

    public int getVisitStealth() {
        return HelperUtils.getHelperInstance().getIValue("visit_stealth", 0);
    }


    public boolean hasVisitStealth() {
        // True only for 1; the default 0 and any other value read as false.
        return getVisitStealth() == 1;
    }

    public void setDisplayVip(int isDisplay) {
        HelperUtils.getHelperInstance().setValue("display_vip", isDisplay);
    }

    public int getDisplayVip() {
        return HelperUtils.getHelperInstance().getIValue("display_vip", 0);
    }

    public long getYachtExpires() {
        return HelperUtils.getHelperInstance().getLValue("yachtExpires", 0L);
    }

    public boolean getYachtAvailable(long now) {
        // True only when the display flag is exactly 1, the stored expiry is later than now, and
        // the level is positive. now must be in the same unit as the value passed to
        // setYachtExpires.
        return isDisplayYacht() && getYachtExpires() > now && getYachtLevel() > 0;
    }

    // 私人游艇
    public boolean isPrivateYacht(long now) {
        // Same expiry and level test as getYachtAvailable, but the display flag is ignored.
        return getYachtExpires() > now && getYachtLevel() > 0;
    }

    public void setYachtExpires(long yatchExpires) {
        HelperUtils.getHelperInstance().setValue("yachtExpires", yatchExpires);
    }

    public int getYachtLevel() {
        return HelperUtils.getHelperInstance().getIValue("yachtLevel", 0);
    }

    public void setYachtLevel(int yachtLevel) {
        HelperUtils.getHelperInstance().setValue("yachtLevel", yachtLevel);
    }

    public boolean isDisplayYacht() {
        // Only the value 1 counts as displayed. The default 0 and any other value read as false.
        return HelperUtils.getHelperInstance().getIValue("isDisplayYacht", 0) == 1;
    }

    public int getDisplayYacht() {
        return HelperUtils.getHelperInstance().getIValue("isDisplayYacht", 0);
    }

    public void setDisplayYacht(int isDisplayYacht) {
        HelperUtils.getHelperInstance().setValue("isDisplayYacht", isDisplayYacht);
    }

    /**
     * 贵族等级
     */
    public int getVipLevel() {
        // Unlike the K-bean and gold-coin caches, the VIP level is read and written without a
        // lock; only the volatile field is involved.
        if (mCacheOfUserCurrentVipLevelNumber == Integer.MIN_VALUE) {
            mCacheOfUserCurrentVipLevelNumber = HelperUtils.getHelperInstance()
                    .getIValue("vipLevel", 0);
        }
        return mCacheOfUserCurrentVipLevelNumber;
    }

    public void setVipLevel(int level) {
        // For example, setVipLevel(-2) stores 0. Because stored levels are never negative, they
        // never equal the Integer.MIN_VALUE marker used by getVipLevel.
        final int temp = Math.max(level, 0); // 小于0按0处理
        if (mCacheOfUserCurrentVipLevelNumber != temp) {
            mCacheOfUserCurrentVipLevelNumber = temp;
            HelperUtils.getHelperInstance()
                    .setValue("vipLevel", mCacheOfUserCurrentVipLevelNumber);
        }
    }

    public boolean getNewAnchor() {
        // True only for 1; the default 0 and any other value read as false.
        return HelperUtils.getHelperInstance().getIValue("new_anchor", 0) == 1;
    }

    public void setNewAnchor(int newAnchor) {
        HelperUtils.getHelperInstance().setValue("new_anchor", newAnchor);
    }

    public boolean hasDisplayVip() {
        return getDisplayVip() == 1;
    }

    public void setIsBuyMicrophone(boolean isBuyMicrophone) {
        HelperUtils.getHelperInstance().setValue("is_buy_microphone", isBuyMicrophone);
    }

    public boolean isBuyMicrophone() {
        return HelperUtils.getHelperInstance().getBValue("is_buy_microphone", false);
    }

    public void setFeedLike(int fellLike) {
        HelperUtils.getHelperInstance().setValue("feed_like", fellLike);
    }

    /**
     * Maps true to 1 and false to 0. After any boolean call, the stored value can no longer be the
     * unset default -1.
     */
    public BaseUserConfig setFeedLike(boolean fellLike) {
        setFeedLike(fellLike ? 1 : 0);
        return this;
    }

    public int getFeedGift() {
        return HelperUtils.getHelperInstance().getIValue("feed_gift", -1); // 默认是-1
    }

    public boolean hasFeedGift() {
        // True only for 1. The unset default -1 and an explicit 0 both read as false.
        return getFeedGift() == 1;
    }

    public void setFeedGift(int feedGift) {
        HelperUtils.getHelperInstance().setValue("feed_gift", feedGift);
    }

    public BaseUserConfig setFeedGift(boolean gift) {
        setFeedGift(gift ? 1 : 0);
        return this;
    }

    public int getFeedChorus() {
        return HelperUtils.getHelperInstance().getIValue("feed_chorus", -1); // 默认是-1
    }

    public boolean hasFeedChorus() {
        // True only for 1. The unset default -1 and an explicit 0 both read as false.
        return getFeedChorus() == 1;
    }

    public void setFeedChorus(int feedChorus) {
        HelperUtils.getHelperInstance().setValue("feed_chorus", feedChorus);
    }

    public BaseUserConfig setFeedChorus(boolean chorus) {
        setFeedChorus(chorus ? 1 : 0);
        return this;
    }

    public int getFeedLike() {
        return HelperUtils.getHelperInstance().getIValue("feed_like", -1); // 默认是-1
    }

    public boolean hasFeedLike() {
        // True only for 1. The unset default -1 and an explicit 0 both read as false.
        return getFeedLike() == 1;
    }

    public void setFeedComment(int feedComment) {
        HelperUtils.getHelperInstance().setValue("feed_comment", feedComment);
    }

    public BaseUserConfig setFeedComment(boolean comment) {
        setFeedComment(comment ? 1 : 0);
        return this;
    }

    public int getFeedComment() {
        return HelperUtils.getHelperInstance().getIValue("feed_comment", -1); // 默认是-1
    }

    public boolean hasFeedComment() {
        // True only for 1. The unset default -1 and an explicit 0 both read as false.
        return getFeedComment() == 1;
    }

    public void setFeedFollows(int feedFollows) {
        HelperUtils.getHelperInstance().setValue("feed_follows", feedFollows);
    }

    public BaseUserConfig setFeedFollows(boolean feedFollows) {
        setFeedFollows(feedFollows ? 1 : 0);
        return this;
    }

    public int getFeedFollows() {
        return HelperUtils.getHelperInstance().getIValue("feed_follows", -1); // 默认是-1
    }

    public boolean hasFeedFollows() {
        // True only for 1. The unset default -1 and an explicit 0 both read as false.
        return getFeedFollows() == 1;
    }

    public void setBirthday(String birthday) {
        HelperUtils.getHelperInstance().setValue("user_birthday", birthday);
    }

}
