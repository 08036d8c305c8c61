/*
 * Holds a user's room profile: id, nickname, portrait, gender, level, vip and yacht expiry times
 * with their display flags, and vip level. It also keeps the local isSelected and isPretendUser
 * flags. Instances come from JSON (read from a nested "user" object when present), a copy source,
 * a JSON string, explicit values or a Parcel. update copies fields from another instance and
 * reports whether anything changed. Badge checks pair a display flag with an expiry compared
 * against a time the caller passes in. Both JSON writers emit numbers as strings and leave out the
 * two local flags, which travel only through the Parcel.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间用户信息基类.
 */

public class BaseUserEntity implements NormalRoomPresentReceiveUser, Parcelable, IEntity {
    /**
     * Starts from the defaults set by initSelf(null); gender and level keep their field default of
     * 0.
     */
    protected BaseUserEntity() {
        initSelf(null);
    }

    private int userId;
    private String nickname;
    private String portrait;
    private int gender;  //1男，2女，0未知
    private int level;  // 用户等级
    private long vipExpires;  // 会员到期时间, 当前时间 >= vipExpires 时该用户没有会员身份
    private int isDisplayVip;  // 是否开启会员标记, 0：否，1：是
    private long yachtExpires;  // 游艇到期时间，游艇时间 > 当前时间 才是游艇用户
    private int yachtLevel;  // 游艇等级 0：普通用户（没有游艇）

    private int isDisplayYacht;  // 是否开启游艇标记, 0：否，1：是

    private int vipLevel;

    private boolean isSelected;

    private boolean isPretendUser;

    /**
     * volatile lets the double-checked lock in buildFancied publish a fully built instance. There
     * is only one shared object, so setter calls on it reach every holder.
     */
    public static volatile BaseUserEntity mFanciedInstance;

    /**
     * 全局共用的空用户实例(userId = 0)，用来避免为了一个占位实例而写一堆无意义的初始化参数
     *
     * @return 共用的空用户实例
     */
    public static BaseUserEntity buildFancied() {
        // The outer null check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (null == mFanciedInstance) {
            synchronized (BaseUserEntity.class) {
                if (null == mFanciedInstance) {
                    mFanciedInstance = new BaseUserEntity();
                }
            }
        }
        return mFanciedInstance;
    }

    public BaseUserEntity(JSONObject dto) {
        initSelf(dto);
    }

    /**
     * Fields start at their defaults and are filled by update. Its vipLevel rule copies only a
     * non-zero level, so a source vipLevel of 0 leaves 0 here too. isSelected and isPretendUser
     * are not copied and stay false.
     */
    public BaseUserEntity(BaseUserEntity source) {
        update(source);
    }

    /**
     * Throws JSONException when the string is not a JSON object.
     */
    public BaseUserEntity(String userBase) throws JSONException {
        initSelf(new JSONObject(userBase));
    }

    public BaseUserEntity(int _userId, String _nickname, String _portrait, int _gender, int _level, long vipExpires, int isDisplayVip, long yachtExpires, int yachtLevel, int isDisplayYacht, int vipLevel) {
        this.userId = _userId;
        this.nickname = _nickname;
        this.portrait = _portrait;
        this.gender = _gender;
        this.level = _level;
        this.vipExpires = vipExpires;
        this.isDisplayVip = isDisplayVip;
        this.yachtExpires = yachtExpires;
        this.yachtLevel = yachtLevel;
        this.isDisplayYacht = isDisplayYacht;
        this.vipLevel = vipLevel;
    }


    /**
     * The field order, with each boolean stored as one byte, must mirror writeToParcel exactly.
     */
    protected BaseUserEntity(Parcel in) {
        userId = in.readInt();
        nickname = in.readString();
        portrait = in.readString();
        gender = in.readInt();
        level = in.readInt();
        vipExpires = in.readLong();
        isDisplayVip = in.readInt();
        isSelected = in.readByte() != 0;
        yachtExpires = in.readLong();
        yachtLevel = in.readInt();
        isDisplayYacht = in.readInt();
        isPretendUser = in.readByte() != 0;
        vipLevel = in.readInt();
    }

    /**
     * 数据中含有 "user" 节点时解析该节点，否则直接解析整个对象
     *
     * @param dto
     */
    @Override
    public void initSelf(JSONObject dto) {
        if (null != dto) {
            if (dto.has("user")) {
                // If "user" exists but is not an object, optJSONObject gives null and parse falls
                // back to the defaults.
                parse(dto.optJSONObject("user"));
            } else {
                parse(dto);
            }
        } else {
            // The -1 expiries make assertSelfNonNull fail in this state. gender and level are not
            // reset here and keep their current values.
            userId = 0;
            nickname = "";
            portrait = "";
            vipExpires = -1;
            isDisplayVip = 0;
            yachtExpires = -1;
            yachtLevel = 0;
            isDisplayYacht = 0;
            vipLevel = 0;
        }
    }

    private void parse(JSONObject object) {
        if (null != object) {
            userId = object.optInt("userId");
            nickname = object.optString("nickname");
            gender = object.optInt("gender", 0);
            portrait = object.optString("portrait", "");
            level = object.optInt("level", 0);
            // Missing expiry keys become 0 here rather than -1. A parsed user is therefore not
            // rejected by the vipExpires >= 0 check, even without expiry keys.
            vipExpires = object.optLong("vipExpires", 0);
            isDisplayVip = object.optInt("isDisplayVip", 0);
            yachtExpires = object.optLong("yachtExpires", 0);
            yachtLevel = object.optInt("yachtLevel", 0);
            isDisplayYacht = object.optInt("isDisplayYacht", 0);
            vipLevel = object.optInt("vipLevel");
        } else {
            userId = 0;
            nickname = "";
            portrait = "";
            vipExpires = -1;
            isDisplayVip = 0;
            yachtExpires = -1;
            yachtLevel = 0;
            isDisplayYacht = 0;
            vipLevel = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return IMConstant.hasValidUserId(userId) && null != nickname && null != portrait && vipExpires >= 0;
    }

    public final JSONObject toJsonObject() {
        JSONObject ret = new JSONObject();
        // Goes through the overridable appendSelfKeyValue, so subclasses shape this output.
        // toBaseJsonObject below always writes only the base fields.
        appendSelfKeyValue(ret);
        return ret;
    }
    public final JSONObject toBaseJsonObject() {
        JSONObject ret = new JSONObject();
        try {
            // userId 42 is written as "42", and a null nickname or portrait is written as "". Any
            // JSONException is swallowed.
            ret.put("userId", String.valueOf(userId));
            ret.put("nickname", null == nickname ? "" : nickname);
            ret.put("portrait", null == portrait ? "" : portrait);
            ret.put("gender", String.valueOf(gender));
            ret.put("level", String.valueOf(level));
            ret.put("vipExpires", String.valueOf(vipExpires));
            ret.put("isDisplayVip", String.valueOf(isDisplayVip));
            ret.put("yachtExpires", String.valueOf(yachtExpires));
            ret.put("yachtLevel", String.valueOf(yachtLevel));
            ret.put("isDisplayYacht", String.valueOf(isDisplayYacht));
            ret.put("vipLevel", String.valueOf(vipLevel));
        } catch (JSONException e) {
        }
        return ret;
    }
    protected void appendSelfKeyValue(JSONObject ret) {
        try {
            ret.put("userId", String.valueOf(userId));
            ret.put("nickname", null == nickname ? "" : nickname);
            ret.put("portrait", null == portrait ? "" : portrait);
            ret.put("gender", String.valueOf(gender));
            ret.put("level", String.valueOf(level));
            ret.put("vipExpires", String.valueOf(vipExpires));
            ret.put("isDisplayVip", String.valueOf(isDisplayVip));
            ret.put("yachtExpires", String.valueOf(yachtExpires));
            ret.put("yachtLevel", String.valueOf(yachtLevel));
            ret.put("isDisplayYacht", String.valueOf(isDisplayYacht));
            ret.put("vipLevel", String.valueOf(vipLevel));
        } catch (JSONException e) {
        }
    }

    public String getUserIdString() {
        return String.valueOf(userId);
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public int getId() {
        return getUserId();
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Replaces a null nickname with "" on read, so callers never get null. It is synchronized
     * together with setNickname.
     */
    public synchronized String getNickname() {
        if (null == nickname) {
            nickname = "";
        }
        return nickname;
    }

    @Override
    public String getName() {
        return getNickname();
    }

    public synchronized void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public synchronized String getPortrait() {
        if (null == portrait) {
            portrait = "";
        }
        return portrait;
    }

    public synchronized void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * Returns false and leaves userId unchanged when the text is null or not an int, e.g. "12a".
     */
    public boolean setUserId(String _userId) {
        try {
            userId = Integer.parseInt(_userId);
            return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }

    /**
     * @return 1男，2女，0未知
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public boolean isMale() {
        return gender == 1;
    }

    public boolean isFemale() {
        return gender == 2;
    }

    /**
     * @return 只有这里true gender == 0
     */
    public boolean isUnknownGender() {
        return gender == 0;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * 会员到期时间，可能已经是过期的，所以要再参照当前时间
     *
     * @return
     */
    public long getVipExpires() {
        return vipExpires;
    }

    public void setVipExpires(long vipExpires) {
        this.vipExpires = vipExpires;
    }

    /**
     * The comparison is strict, so an expiry equal to currentTimeMillis counts as expired. The
     * argument must use the same unit as vipExpires.
     */
    public boolean isVipAvailable(long currentTimeMillis) {
        return vipExpires > currentTimeMillis;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * @return 用户是否会选择显示会员标记
     */
    public int getDisplayVip() {
        return isDisplayVip;
    }

    public void setDisplayVip(int isDisplayVip) {
        this.isDisplayVip = isDisplayVip;
    }

    public void setDisplayVip(boolean isDisplayVip) {
        this.isDisplayVip = isDisplayVip ? 1 : 0;
    }

    /**
     * 用户是否选择显示会员标记
     *
     * @return
     */
    public boolean hasDisplayVip() {
        return getDisplayVip() == 1;
    }


    /**
     * 用户是开启会员标记,且已经是会员, 即可显示会员标记
     *
     * @param currentTimeMillis
     * @return
     */
    public boolean hasDisplayVip(long currentTimeMillis) {
        // True only when isDisplayVip is 1 and the expiry is later than currentTimeMillis.
        return hasDisplayVip() && isVipAvailable(currentTimeMillis);
    }

    /**
     * 用户是否是游艇用户
     *
     * @param currentTimeMillis
     * @return
     */
    public boolean isYachtVip(long currentTimeMillis) {
        return yachtExpires > currentTimeMillis;
    }

    public long getYachtExpires() {
        return yachtExpires;
    }

    public void setYachtExpires(long yachtExpires) {
        this.yachtExpires = yachtExpires;
    }

    public int getYachtLevel() {
        return yachtLevel;
    }

    public void setYachtLevel(int yachtLevel) {
        this.yachtLevel = yachtLevel;
    }

    public void setIsDisplayYacht(int isDisplayYacht) {
        this.isDisplayYacht = isDisplayYacht;
    }

    public boolean isDisplayYacht() {
        return isDisplayYacht == 1;
    }

    public int getDisplayYacht() {
        return isDisplayYacht;
    }

    public boolean isPretendUser() {
        return isPretendUser;
    }


    /**
     * 设置该用户是否是虚拟用户
     *
     * @param pretendUser
     */
    public void setPretendUser(boolean pretendUser) {
        isPretendUser = pretendUser;
    }

    /**
     * 用户是否是游艇用户,用户设置了展示游艇, 且游艇等级 > 0, 即可显示游艇标记
     *
     * @return
     */
    public boolean hasDisplayYacht(long currentTimeMillis) {
        // All three conditions must hold: the flag is 1, the expiry is later than
        // currentTimeMillis, and yachtLevel is above 0.
        return isDisplayYacht() && isYachtVip(currentTimeMillis) && yachtLevel > 0;
    }

    /**
     * 用户信息更新, 其中 vipLevel 只有在来源不为 0 且不同时才更新
     *
     * @param source
     * @return 是否有字段发生变化
     */
    public boolean update(BaseUserEntity source) {
        if (null == source) return false;
        boolean ret = false;
        // Java evaluates the left operand first, so each test compares the old value with the new
        // one and assigns in the same step. A nickname change from "a" to "b" sets ret to true.
        if (userId != (userId = source.userId)) ret = true;
        if (gender != (gender = source.gender)) ret = true;
        if (level != (level = source.level)) ret = true;
        if (!TextUtils.equals(nickname, nickname = source.nickname)) ret = true;
        if (!TextUtils.equals(portrait, portrait = source.portrait)) ret = true;
        if (vipExpires != (vipExpires = source.vipExpires)) ret = true;
        if (isDisplayVip != (isDisplayVip = source.isDisplayVip)) ret = true;
        if (yachtExpires != (yachtExpires = source.yachtExpires)) ret = true;
        if (yachtLevel != (yachtLevel = source.yachtLevel)) ret = true;
        if (isDisplayYacht != (isDisplayYacht = source.isDisplayYacht)) ret = true;
        // A source vipLevel of 0 never overwrites a known level. An own level of 3 against a
        // source of 0 stays 3 and is not reported as a change.
        if (vipLevel != source.vipLevel && source.vipLevel != 0) {
            ret = true;
            vipLevel = source.vipLevel;
        }
        return ret;
    }

    /**
     * 是同一个用户（userId 相同）且当前没有vip等级时，用对方的vip等级进行补全
     *
     * @param nextOne
     */
    public void fixVipLevel(BaseUserEntity nextOne) {
        // The fill happens only when the userId matches and the own vipLevel is 0. A zero level on
        // the other side is ignored.
        if (null != nextOne && nextOne.userId == userId && vipLevel == 0) {
            int vipLevel = nextOne.getVipLevel();
            if (vipLevel != 0) {
                this.vipLevel = vipLevel;
            }
        }
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, with isSelected and isPretendUser written
        // as single bytes.
        dest.writeInt(userId);
        dest.writeString(nickname);
        dest.writeString(portrait);
        dest.writeInt(gender);
        dest.writeInt(level);
        dest.writeLong(vipExpires);
        dest.writeInt(isDisplayVip);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeLong(yachtExpires);
        dest.writeInt(yachtLevel);
        dest.writeInt(isDisplayYacht);
        dest.writeByte((byte) (isPretendUser ? 1 : 0));
        dest.writeInt(vipLevel);
    }

    public static final Creator<BaseUserEntity> CREATOR = new Creator<BaseUserEntity>() {
        @Override
        public BaseUserEntity createFromParcel(Parcel in) {
            return new BaseUserEntity(in);
        }

        @Override
        public BaseUserEntity[] newArray(int size) {
            return new BaseUserEntity[size];
        }
    };
}
