/*
 * Models the check-in state parsed from the server: day count, whether today is checked, the
 * per-day reward list, several image links with an optional seventh-day set, window entries and a
 * bonus count. It is built from JSON through initSelf and can be passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel must handle fields in the same order.
 * It also tracks preloading of the links: beginCacheCheck resets nine flags, onCached sets one
 * flag per call, and isAllCached reports when all nine are set.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInInfo implements Parcelable, IEntity {
    private             int                       days;
    /**
     * Raw int from JSON. isChecked() treats only 1 as checked, so any other value, including a
     * missing key read as 0, means not checked.
     */
    private             int                       isChecked; //0 是没签到 1是签到
    /**
     * Starts empty and initSelf appends to it. Each entry pairs the normal and vip reward found at
     * the same array index.
     */
    private             ArrayList<CheckInRewardInfo> rewardInfo = new ArrayList<>();
    private             String                    background;
    private             String                    normal;
    private             String                    currentNotReceive;
    private             String                    currentReceived;
    private             String                    notCheck;
    private             String                    checked;
    @Deprecated
    private             String                    tips;
    private             String                    link;
    /**
     * Each Cached flag tracks one link and is meaningful only after beginCacheCheck. True means
     * the image is ready or there is nothing to fetch.
     */
    private             boolean                   backgroundCached;
    private             boolean                   normalCached;
    private             boolean                   currentNotReceiveCached;
    private             boolean                   currentReceivedCached;
    private             boolean                   notCheckCached;
    private             boolean                   checkedCached;
    private             boolean                   daySevenNormalCached;
    private             boolean                   daySevenCurrentNotReceiveCached;
    private             boolean                   daySevenCurrentReceivedCached;
    private             SettingDaySeven           daySeven;
    private             int                       windowShowCount;
    /**
     * Holds only windows with a non-zero bannerId. The list is final, so it is filled and cleared
     * in place and never replaced.
     */
    private final       List<Window>              windowList      = new ArrayList<>();
    /**
     * Falls back to a fixed default when the key is absent; no unit is applied to it here.
     */
    private             long                      windowCoolDownTime;
    private int     bonusKdNum;

    /**
     * Restores fields in the exact order writeToParcel writes them. The nine cache flags come back
     * from single bytes, where non-zero means true.
     */
    protected CheckInInfo(Parcel in) {
        days = in.readInt();
        isChecked = in.readInt();
        rewardInfo = in.createTypedArrayList(CheckInRewardInfo.CREATOR);
        background = in.readString();
        normal = in.readString();
        currentNotReceive = in.readString();
        currentReceived = in.readString();
        notCheck = in.readString();
        checked = in.readString();
        tips = in.readString();
        link = in.readString();
        backgroundCached = in.readByte() != 0;
        normalCached = in.readByte() != 0;
        currentNotReceiveCached = in.readByte() != 0;
        currentReceivedCached = in.readByte() != 0;
        notCheckCached = in.readByte() != 0;
        checkedCached = in.readByte() != 0;
        daySevenNormalCached = in.readByte() != 0;
        daySevenCurrentNotReceiveCached = in.readByte() != 0;
        daySevenCurrentReceivedCached = in.readByte() != 0;
        daySeven = in.readParcelable(SettingDaySeven.class.getClassLoader());
        windowShowCount = in.readInt();
        // readList appends into the already allocated final list instead of creating a new one.
        in.readList(windowList, Window.class.getClassLoader());
        windowCoolDownTime = in.readLong();
        bonusKdNum = in.readInt();
    }

    /**
     * The field initialisers give rewardInfo and windowList empty lists before initSelf runs here.
     */
    public CheckInInfo(JSONObject json) {
        initSelf(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(days);
        dest.writeInt(isChecked);
        dest.writeTypedList(rewardInfo);
        dest.writeString(background);
        dest.writeString(normal);
        dest.writeString(currentNotReceive);
        dest.writeString(currentReceived);
        dest.writeString(notCheck);
        dest.writeString(checked);
        dest.writeString(tips);
        dest.writeString(link);
        dest.writeByte((byte) (backgroundCached ? 1 : 0));
        dest.writeByte((byte) (normalCached ? 1 : 0));
        dest.writeByte((byte) (currentNotReceiveCached ? 1 : 0));
        dest.writeByte((byte) (currentReceivedCached ? 1 : 0));
        dest.writeByte((byte) (notCheckCached ? 1 : 0));
        dest.writeByte((byte) (checkedCached ? 1 : 0));
        dest.writeByte((byte) (daySevenNormalCached ? 1 : 0));
        dest.writeByte((byte) (daySevenCurrentNotReceiveCached ? 1 : 0));
        dest.writeByte((byte) (daySevenCurrentReceivedCached ? 1 : 0));
        dest.writeParcelable(daySeven, flags);
        dest.writeInt(windowShowCount);
        // Pairs with readList in the Parcel constructor; the cooldown and bonus count follow it in
        // both places.
        dest.writeList(windowList);
        dest.writeLong(windowCoolDownTime);
        dest.writeInt(bonusKdNum);
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isChecked() {
        return 1 == isChecked;
    }

    /**
     * Stores the boolean back as 1 or 0 so isChecked() and the parcel stay consistent.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked ? 1 : 0;
    }

    public ArrayList<CheckInRewardInfo> getRewardInfo() {
        return rewardInfo;
    }

    public String getBackground() {
        return background;
    }

    public String getNormal() {
        return normal;
    }

    public String getCurrentNotReceive() {
        return currentNotReceive;
    }

    public String getCurrentReceived() {
        return currentReceived;
    }

    public String getNotCheck() {
        return notCheck;
    }

    public String getChecked() {
        return checked;
    }

    public String getTips() {
        return tips;
    }

    public String getLink() {
        return link;
    }

    public SettingDaySeven getDaySeven() {
        return daySeven;
    }

    public int getWindowShowCount() {
        return windowShowCount;
    }

    public List<Window> getWindowList() {
        return windowList;
    }

    public long getWindowCoolDownTime() {
        return windowCoolDownTime;
    }

    public int getBonusKdNum() {
        return bonusKdNum;
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null json leaves the object unchanged.
        if (null != json) {
            days = json.optInt("days");
            isChecked = json.optInt("isChecked");
            JSONObject reward = json.optJSONObject("reward");
            if (null != reward) {
                JSONArray normalJson = reward.optJSONArray("normal");
                JSONArray vipJson = reward.optJSONArray("vip");
                if (null != normalJson) {
                    int normalLength = normalJson.length();
                    if (normalLength > 0) {
                        for (int i = 0; i < normalLength; i++) {
                            JSONObject vipItemJson = null;
                            // When the vip array is missing or shorter than the normal one,
                            // vipItemJson stays null. That entry's vip fields then keep their
                            // defaults of 0 and null.
                            if (null != vipJson && i < vipJson.length()) {
                                vipItemJson = vipJson.optJSONObject(i);
                            }
                            CheckInRewardInfo reward1 = new CheckInRewardInfo(normalJson.optJSONObject(i), vipItemJson);
                            // Example with seven normal entries: indexes 0 to 5 get span 1 and
                            // index 6 gets span 3, so only the last entry differs.
                            reward1.setSpan(i == normalLength - 1 ? 3 : 1);
                            rewardInfo.add(reward1);
                        }
                    }
                }
            }
            JSONObject setting = json.optJSONObject("setting");
            if (null != setting) {
                background = setting.optString("background");
                normal = setting.optString("normal");
                currentNotReceive = setting.optString("currentNotReceive");
                currentReceived = setting.optString("currentReceived");
                notCheck = setting.optString("notCheck");
                checked = setting.optString("checked");
                // has() only checks that the key exists. If seventhDay is present but is not an
                // object, optJSONObject returns null and the SettingDaySeven keeps null links,
                // which beginCacheCheck counts as already cached.
                if (setting.has("seventhDay")) {
                    daySeven = new SettingDaySeven(setting.optJSONObject("seventhDay"));
                }
            }
            JSONObject decorationBuff = json.optJSONObject("decorationBuff");
            if (null != decorationBuff) {
                tips = decorationBuff.optString("tips");
                link = decorationBuff.optString("link");
            }
            windowShowCount = json.optInt("windowShowCount");
            // Valid windows are appended to the list; the list is cleared only when the windows
            // array is missing.
            JSONArray windowsJson = json.optJSONArray("windows");
            if (null != windowsJson) {
                int length = windowsJson.length();
                for (int i = 0; i < length; i++) {
                    Window window = new Window(windowsJson.optJSONObject(i));
                    if (window.assertSelfNonNull()) {
                        windowList.add(window);
                    }
                }
            } else {
                windowList.clear();
            }
            windowCoolDownTime = json.optLong("windowCoolDownTime", 60000000L);
            bonusKdNum = json.optInt("bonusKdNum");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Usable only when at least one reward entry was parsed, so a response without
        // reward.normal fails this check.
        return !CollectionUtils.isEmpty(rewardInfo);
    }

    /**
     * Call this before preloading starts. An empty or null link is marked cached at once because
     * there is nothing to fetch, and a missing daySeven marks all three seventh-day flags cached.
     * Example: if background is empty and the other eight links are set, backgroundCached starts
     * true and the other eight flags start false.
     */
    public void beginCacheCheck() {
        backgroundCached = TextUtils.isEmpty(background);
        normalCached = TextUtils.isEmpty(normal);
        currentNotReceiveCached = TextUtils.isEmpty(currentNotReceive);
        currentReceivedCached = TextUtils.isEmpty(currentReceived);
        notCheckCached = TextUtils.isEmpty(notCheck);
        checkedCached = TextUtils.isEmpty(checked);

        daySevenNormalCached = null == daySeven || TextUtils.isEmpty(daySeven.normal);
        daySevenCurrentNotReceiveCached = (null == daySeven || TextUtils.isEmpty(daySeven.currentNotReceive));
        daySevenCurrentReceivedCached = (null == daySeven || TextUtils.isEmpty(daySeven.currentReceived));
    }

    /**
     * Compares link against the stored links in a fixed order and sets only the first flag whose
     * link matches. An empty or unmatched link changes nothing.
     */
    public void onCached(String link) {
        if (!TextUtils.isEmpty(link)) {
            if (link.equals(background)) {
                backgroundCached = true;
            } else if (link.equals(normal)) {
                normalCached = true;
            } else if (link.equals(currentNotReceive)) {
                currentNotReceiveCached = true;
            } else if (link.equals(currentReceived)) {
                currentReceivedCached = true;
            } else if (link.equals(notCheck)) {
                notCheckCached = true;
            } else if (link.equals(checked)) {
                checkedCached = true;
            } else if (null != daySeven && link.equals(daySeven.normal)) {
                daySevenNormalCached = true;
            } else if (null != daySeven && link.equals(daySeven.currentNotReceive)) {
                daySevenCurrentNotReceiveCached = true;
            } else if (null != daySeven && link.equals(daySeven.currentReceived)) {
                daySevenCurrentReceivedCached = true;
            }
        }
    }

    /**
     * True only when all nine flags are set, either by beginCacheCheck for empty links or by a
     * matching onCached call for the rest.
     */
    public boolean isAllCached() {
        return backgroundCached && normalCached && currentNotReceiveCached && currentReceivedCached &&
                notCheckCached && checkedCached && daySevenNormalCached && daySevenCurrentNotReceiveCached &&
                daySevenCurrentReceivedCached;
    }

    public static final Creator<CheckInInfo> CREATOR = new Creator<CheckInInfo>() {
        @Override
        public CheckInInfo createFromParcel(Parcel in) {
            return new CheckInInfo(in);
        }

        @Override
        public CheckInInfo[] newArray(int size) {
            return new CheckInInfo[size];
        }
    };

    /**
     * One window entry with banner id, link and icon, parsed from JSON and parceled in the order
     * bannerId, link, icon.
     */
    public static class Window implements IEntity, Parcelable {
        private int    bannerId;
        private String link;
        private String icon;

        public Window(JSONObject json) {
            initSelf(json);
        }

        protected Window(Parcel in) {
            bannerId = in.readInt();
            link = in.readString();
            icon = in.readString();
        }

        public static final Creator<Window> CREATOR = new Creator<Window>() {
            @Override
            public Window createFromParcel(Parcel in) {
                return new Window(in);
            }

            @Override
            public Window[] newArray(int size) {
                return new Window[size];
            }
        };

        public int getBannerId() {
            return bannerId;
        }

        public String getLink() {
            return link;
        }

        public String getIcon() {
            return icon;
        }

        @Override
        public void initSelf(JSONObject json) {
            if (null != json) {
                // A missing bannerId becomes 0, which assertSelfNonNull rejects, so
                // CheckInInfo.initSelf leaves that window out of windowList.
                bannerId = json.optInt("bannerId", 0);
                link = json.optString("link");
                icon = json.optString("icon");
            }
        }

        @Override
        public boolean assertSelfNonNull() {
            return bannerId != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(bannerId);
            dest.writeString(link);
            dest.writeString(icon);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Three links for the seventh day, which CheckInInfo's cache tracking reads directly as
     * fields. They are parceled in the order normal, currentNotReceive, currentReceived, and
     * assertSelfNonNull accepts any state.
     */
    public static class SettingDaySeven implements IEntity, Parcelable {
        private       String normal;
        private       String currentNotReceive;
        private       String currentReceived;

        public SettingDaySeven(JSONObject json) {
            initSelf(json);
        }

        protected SettingDaySeven(Parcel in) {
            normal = in.readString();
            currentNotReceive = in.readString();
            currentReceived = in.readString();
        }

        public static final Parcelable.Creator<SettingDaySeven> CREATOR = new Creator<SettingDaySeven>() {
            @Override
            public SettingDaySeven createFromParcel(Parcel in) {
                return new SettingDaySeven(in);
            }

            @Override
            public SettingDaySeven[] newArray(int size) {
                return new SettingDaySeven[size];
            }
        };

        public String getNormal() {
            return normal;
        }

        public String getCurrentNotReceive() {
            return currentNotReceive;
        }

        public String getCurrentReceived() {
            return currentReceived;
        }

        @Override
        public void initSelf(JSONObject json) {
            // A null json leaves all three links null.
            if (null != json) {
                normal = json.optString("normal");
                currentNotReceive = json.optString("currentNotReceive");
                currentReceived = json.optString("currentReceived");
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(normal);
            dest.writeString(currentNotReceive);
            dest.writeString(currentReceived);
        }

        @Override
        public boolean assertSelfNonNull() {
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
