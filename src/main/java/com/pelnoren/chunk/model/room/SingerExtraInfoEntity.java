/*
 * Holds extra profile data for a singer: charm, a location switch and location, profile,
 * interests, tags and shared-interest texts. Some fields are parsed from JSON, and others are
 * display state set later through setters. The constructor parses the JSON first and then fixes
 * the user id and level, which come from the caller rather than the JSON. Display state covers
 * whether to show a location and which text to show, the shared-interest count, the follow state,
 * the zodiac and a processed marker. This state starts unset (false, null or -1) and is not
 * touched by initSelf.
 */
package com.pelnoren.chunk.model.room;

import com.pelnoren.chunk.model.user.ZodiacEnum;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerExtraInfoEntity implements IEntity {

    private final int userId; //用户id
    private final int level; //歌手等级
    private long charm; //魅力值

    private ProfileEntity profile; //个人资料
    private int locationSwitch; //是否开启显示位置的开关

    private boolean shouldDisplayLocation = false; //记录是否显示位置
    private String displayLocation; //当前显示的位置
    private LocationEntity location; //具体的位置
    private int[] interests; //兴趣
    private MultiLanguageString[] randomInterestTexts; //与歌手相同爱好
    private MultiLanguageString[] tags; //标签

    /**
     * -1 means not yet computed; only setSameInterestsCount changes it.
     */
    private int sameInterestsCount = -1; //相同兴趣数量

    private boolean isFollowed = false; //关注状态

    private ZodiacEnum zodic; //星座信息

    private boolean processed; //是否处理过

    /**
     * initSelf runs before userId and level are assigned. This works only because initSelf never
     * reads or writes those two final fields.
     */
    public SingerExtraInfoEntity(JSONObject jsonObject, int userId, int level) {
        initSelf(jsonObject);
        this.userId = userId;
        this.level = level;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(null != jsonObject){
            // -1 marks a missing key, which assertSelfNonNull rejects.
            locationSwitch = jsonObject.optInt("locationSwitch", -1);
            // -1 marks missing charm, which assertSelfNonNull rejects.
            charm = jsonObject.optLong("charm", -1);

            JSONArray randomInterestTextsArray = jsonObject.optJSONArray("randomInterestTexts");
            if(null != randomInterestTextsArray){
                // The array keeps the JSON length, and entries without content stay null. For
                // example, three entries with the second empty give [a, null, c], so readers must
                // skip nulls.
                randomInterestTexts = new MultiLanguageString[randomInterestTextsArray.length()];
                for (int i = 0; i < randomInterestTextsArray.length(); i++) {
                    MultiLanguageString tmp = new MultiLanguageString(randomInterestTextsArray.optJSONObject(i));
                    if(tmp.hasContent()){
                        randomInterestTexts[i] = tmp;
                    }
                }
            }

            // The profile is kept only if it passes its own check; otherwise the field keeps its
            // previous value.
            ProfileEntity tmp = new ProfileEntity(jsonObject.optJSONObject("profile"));
            if(tmp.assertSelfNonNull()){
                profile = tmp;
            }

            // The location is likewise kept only if it passes its own check.
            LocationEntity entity = new LocationEntity(jsonObject.optJSONObject("location"));
            if(entity.assertSelfNonNull()){
                location = entity;
            }

            JSONArray integersArray = jsonObject.optJSONArray("interests");
            if(null != integersArray){
                interests = new int[integersArray.length()];
                for (int i = 0; i < integersArray.length(); i++) {
                    // Non-numeric entries become 0, through optInt.
                    interests[i] = integersArray.optInt(i);
                }
            }

            JSONArray tagsArray = jsonObject.optJSONArray("tags");
            if(null != tagsArray){
                // Tags follow the same rule as randomInterestTexts: the array keeps the JSON
                // length, with null slots for entries that have no content.
                tags = new MultiLanguageString[tagsArray.length()];
                for (int i = 0; i < tagsArray.length(); i++) {
                    MultiLanguageString tmp2 = new MultiLanguageString(tagsArray.optJSONObject(i));
                    if(tmp2.hasContent()){
                        tags[i] = tmp2;
                    }
                }
            }
        }else {
            profile = null;
            location = null;
            interests = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Passes only when both "locationSwitch" and "charm" were present and non-negative. For
        // example, charm 120 with switch 0 passes.
        return locationSwitch >= 0 && charm >= 0;
    }

    public int getUserId() {
        return userId;
    }

    public int getLevel() {
        return level;
    }

    public long getCharm() {
        return charm;
    }

    public ProfileEntity getProfile() {
        return profile;
    }

    public int getLocationSwitch() {
        return locationSwitch;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public int[] getInterests() {
        return interests;
    }

    public MultiLanguageString[] getRandomInterestTexts() {
        return randomInterestTexts;
    }

    public MultiLanguageString[] getTags() {
        return tags;
    }

    public int getSameInterestsCount() {
        return sameInterestsCount;
    }

    public void setSameInterestsCount(int sameInterestsCount) {
        this.sameInterestsCount = sameInterestsCount;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public boolean isShouldDisplayLocation() {
        return shouldDisplayLocation;
    }

    public void setShouldDisplayLocation(boolean shouldDisplayLocation) {
        this.shouldDisplayLocation = shouldDisplayLocation;
    }

    public boolean isLocationSwitchOn(){
        // Only the value 1 means on. For example, 0 and the missing-key value -1 both read as off.
        return this.locationSwitch == 1;
    }

    public String getDisplayLocation() {
        return displayLocation;
    }

    public void setDisplayLocation(String displayLocation) {
        this.displayLocation = displayLocation;
    }

    public ZodiacEnum getZodic() {
        return zodic;
    }

    public void setZodic(ZodiacEnum zodic) {
        this.zodic = zodic;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
