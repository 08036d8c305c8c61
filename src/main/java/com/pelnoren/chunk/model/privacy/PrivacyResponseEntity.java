/*
 * Holds a user's privacy switches parsed from a JSON object into int fields, where -1 marks a
 * value that was not supplied. The constructor delegates to initSelf, which fills every field from
 * its JSON key or, for a null object, from fixed fallback values. assertSelfNonNull then reports
 * whether all sixteen fields received a value. The isXxxOn methods turn a stored level into a
 * boolean by testing it against PrivacyType.ALL_PERSON, and the getters expose the raw ints.
 */
package com.pelnoren.chunk.model.privacy;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class PrivacyResponseEntity implements IEntity {
    //0: 隐身（开），  非0则是关闭
    private int stealth;
    private int visitStealth;
    //是否展示VIP标识
    // 1 开
    private int isDisplayVip;
    private int isDisplayYacht;
    //是否允许lbs推荐本人到附近列表
    // 1：允许（开）
    private int locationSwitch;
    //是否允许lbs推荐本人到约唱显示
    // 1：允许（开）
    private int meetSwitch;
    private int distanceSwitch;
    private int displayFansAndFollowNum;
    private int showCharm;
    private int showBeats;
    private int showDressInfo;
    //是否展示佩戴饰品
    private int decorationShow;
    //是否对外展示饰品时间
    private int decorationShowCreateTime;
    //是否特惠赢现金（跳过广告）
    private int skipAd;

    //是否接受惊喜红包推广
    private int promoRedPackets;
    //是否展示个人中心数据区勋章墙
    private int showMedalWall;



    /**
     * Runs initSelf directly, so a null object produces the fallback values instead of an
     * exception.
     */
    public PrivacyResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (null != jsonObject) {
            // optInt falls back to -1 when a key is absent or its value cannot be read as an int.
            // A partial response therefore leaves only the missing fields at -1, for
            // assertSelfNonNull to catch.
            stealth = jsonObject.optInt("stealth", -1);
            visitStealth = jsonObject.optInt("visitStealth", -1);
            isDisplayVip = jsonObject.optInt("isDisplayVip", -1);
            isDisplayYacht = jsonObject.optInt("isDisplayYacht", -1);
            locationSwitch = jsonObject.optInt("locationSwitch", -1);
            meetSwitch = jsonObject.optInt("meetSwitch", -1);
            distanceSwitch = jsonObject.optInt("distanceSwitch", -1);
            displayFansAndFollowNum = jsonObject.optInt("displayFansAndFollowNum", -1);
            showCharm = jsonObject.optInt("showCharm", -1);
            showBeats = jsonObject.optInt("showBeats", -1);
            showDressInfo = jsonObject.optInt("showDressInfo", -1);
            decorationShow = jsonObject.optInt("decorationShow", -1);
            decorationShowCreateTime = jsonObject.optInt("decorationShowCreateTime", -1);
            skipAd = jsonObject.optInt("skipAd", -1);
            promoRedPackets = jsonObject.optInt("promoRedPackets", -1);
            showMedalWall = jsonObject.optInt("showMedalWall", -1);
        } else {
            // Without JSON, stealth alone gets 0 and every other field gets -1. This object still
            // fails assertSelfNonNull, because visitStealth and the rest stay at -1.
            stealth = 0;
            visitStealth = -1;
            isDisplayVip = -1;
            isDisplayYacht = -1;
            locationSwitch = -1;
            meetSwitch = -1;
            distanceSwitch = -1;
            displayFansAndFollowNum = -1;
            showCharm = -1;
            showBeats = -1;
            showDressInfo = -1;
            decorationShow = -1;
            decorationShowCreateTime = -1;
            skipAd = -1;
            promoRedPackets = -1;
            showMedalWall = -1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // True only when no field holds -1. For example, a response that lacks just "skipAd" makes
        // skipAd -1 and the whole check false. Any other value, including 0 or 2, counts as
        // present.
        return stealth != -1
                && visitStealth != -1
                && isDisplayVip != -1
                && isDisplayYacht != -1
                && locationSwitch != -1
                && meetSwitch != -1
                && distanceSwitch != -1
                && displayFansAndFollowNum != -1
                && showCharm != -1
                && showBeats != -1
                && showDressInfo != -1
                && decorationShow != -1
                && decorationShowCreateTime != -1
                && skipAd != -1
                && promoRedPackets != -1
                && showMedalWall != -1;
    }

    /**
     * Stealth has no boolean helper, so callers read the raw value. By the field's own comment, 0
     * means on and any other value means off, so a -1 left by a missing key falls in the non-zero
     * case.
     */
    public int getStealth() {
        return stealth;
    }

    /**
     * Each isXxxOn method is true only for PrivacyType.ALL_PERSON (1). INVISIBILITY (0),
     * NOT_FOLLOW (2) and the -1 sentinel all read as off, so callers that must tell these apart
     * need the int getters.
     */
    public boolean isVisitStealthOn() {
        return visitStealth == PrivacyType.ALL_PERSON;
    }

    public boolean isDisplayVipOn() {
        return isDisplayVip == PrivacyType.ALL_PERSON;
    }

    public boolean isDisplayYachtOn() {
        return isDisplayYacht == PrivacyType.ALL_PERSON;
    }

    public boolean isLocationSwitchOn() {
        return locationSwitch == PrivacyType.ALL_PERSON;
    }

    public boolean isMeetSwitchOn() {
        return meetSwitch == PrivacyType.ALL_PERSON;
    }


    public boolean isDistanceSwitchOn() {
        return distanceSwitch == PrivacyType.ALL_PERSON;
    }


    public boolean isDisplayFansAndFollowNumOn() {
        return displayFansAndFollowNum == PrivacyType.ALL_PERSON;
    }

    public boolean isShowCharmOn() {
        return showCharm == PrivacyType.ALL_PERSON;
    }

    public boolean isShowBeatsOn() {
        return showBeats == PrivacyType.ALL_PERSON;
    }

    public boolean isShowDressInfoOn() {
        return showDressInfo == PrivacyType.ALL_PERSON;
    }

    public boolean isDecorationShowOn() {
        return decorationShow == PrivacyType.ALL_PERSON;
    }

    /**
     * 是否对外展示饰品时间
     */
    public boolean isDecorationShowCreateTimeOn() {
        return decorationShowCreateTime == PrivacyType.ALL_PERSON;
    }

    /**
     * 是否特惠赢现金（跳过广告）
     */
    public boolean isSkipAdOn() {
        return skipAd == PrivacyType.ALL_PERSON;
    }

    /**
     * 是否接受惊喜红包推广
     */
    public boolean isPromoRedPacketsOn() {
        return promoRedPackets == PrivacyType.ALL_PERSON;
    }

    /**
     * The int getters return the stored level unchanged, -1 included, for callers that need more
     * than on or off.
     */
    public int getVisitStealth() {
        return visitStealth;
    }

    public int getIsDisplayVip() {
        return isDisplayVip;
    }

    public int getIsDisplayYacht() {
        return isDisplayYacht;
    }

    public int getLocationSwitch() {
        return locationSwitch;
    }

    public int getMeetSwitch() {
        return meetSwitch;
    }

    public int getDistanceSwitch() {
        return distanceSwitch;
    }

    public int getDisplayFansAndFollowNum() {
        return displayFansAndFollowNum;
    }

    public int getShowCharm() {
        return showCharm;
    }

    public int getShowBeats() {
        return showBeats;
    }

    public int getShowDressInfo() {
        return showDressInfo;
    }

    public int getDecorationShow() {
        return decorationShow;
    }

    public int getDecorationShowCreateTime() {
        return decorationShowCreateTime;
    }

    public int getSkipAd() {
        return skipAd;
    }

    public int getPromoRedPackets() {
        return promoRedPackets;
    }

    /**
     * showMedalWall has no isXxxOn helper, so callers compare this raw value against PrivacyType
     * constants themselves.
     */
    public int getShowMedalWall() {
        return showMedalWall;
    }
}
