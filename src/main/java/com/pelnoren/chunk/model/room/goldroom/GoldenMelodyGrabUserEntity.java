/*
 * Extends the base user with what a grab room shows for a competitor: profile, location and its
 * switch, interests, medal wall and remaining grab chances, all parsed in initSelf after the base
 * fields. The play id and song come from the constructor, while follow state, same-interest count,
 * display location and zodiac are filled later by callers through setters rather than from JSON.
 * Equality follows the song's task id, not the user.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.LocationEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyGrabUserEntity extends BaseUserEntity {

    /**
     * 歌曲剩余抢唱机会
     */
    private int remainTimes;

    private ProfileEntity profile;

    /**
     * 是否开启了位置显示
     */
    private int locationSwitch;

    private LocationEntity location;

    private List<InterestEntity> interests;

    private SimpleMedalWallEntity medalWall;

    /**
     * 相同兴趣数
     */
    private int sameInterestsCount = -1;

    /**
     * 是否关注
     */
    private boolean isFollowed = false;

    /**
     * 用于标记我是否可以查看此人的位置
     */
    private boolean shouldDisplayLocation = false;

    private String displayLocation;

    private ZodiacEnum zodic;
    
    private final String playId;
    
    private final GoldenMelodySongEntity song;

    @Override
    public void initSelf(JSONObject obj) {
        super.initSelf(obj);
        if (obj != null) {
            // Profile and location are built even from a missing object and kept only if they pass
            // their own check, so either may stay null, which fails assertSelfNonNull.
            final ProfileEntity profile = new ProfileEntity(obj.optJSONObject("profile"));
            if (profile.assertSelfNonNull()) {
                this.profile = profile;
            }

            locationSwitch = obj.optInt("locationSwitch", 0);
            // Defaults to 0 when missing, which still passes the remainTimes >= 0 check; only null
            // input sets -1.
            remainTimes = obj.optInt("remainTimes", 0);

            final LocationEntity location = new LocationEntity(obj.optJSONObject("location"));
            if (location.assertSelfNonNull()) {
                this.location = location;
            }

            final JSONArray interestsArr = obj.optJSONArray("interests");
            // The interests list exists only when the array does; invalid items are dropped, and
            // an empty array still counts as present.
            if (interestsArr != null) {
                interests = new ArrayList<>();
                for (int i = 0; i < interestsArr.length(); i++) {
                    InterestEntity ie = new InterestEntity(interestsArr.optJSONObject(i));
                    if (ie.assertSelfNonNull()) {
                        interests.add(ie);
                    }
                }
            }

            final JSONObject medalObj = obj.optJSONObject("medal");
            if (medalObj != null) {
                // Built from three integers of the medal object, each 0 when its key is missing;
                // this entity does not validate the medal wall.
                medalWall = new SimpleMedalWallEntity(medalObj.optInt("levelId"), medalObj.optInt("medalId"), medalObj.optInt("level"));
            }

        } else {
            remainTimes = -1;
            profile = null;
            location = null;
            interests = null;
            medalWall = null;
        }
    }

    public GoldenMelodyGrabUserEntity(String playId, GoldenMelodySongEntity song, JSONObject obj) {
        super(obj);
        this.playId = playId;
        this.song = song;
    }


    @Override
    public boolean assertSelfNonNull() {
        // Requires the base fields, a profile, a location, an interest list and a non-negative
        // remainTimes; locationSwitch and medalWall are not checked.
        return super.assertSelfNonNull() && profile != null && location != null && interests != null && remainTimes >= 0;
    }

    public ProfileEntity getProfile() {
        return profile;
    }

    public int getLocationSwitch() {
        return locationSwitch;
    }

    public boolean isLocationSwitchOn() {
        // Only 1 is on; the default 0 or any other value is off.
        return locationSwitch == 1;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public List<InterestEntity> getInterests() {
        return interests;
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

    public int getRemainTimes() {
        return remainTimes;
    }

    public String getPlayId() {
        return playId;
    }

    public GoldenMelodySongEntity getSong() {
        return song;
    }

    public String provideTaskId() {
        // Returns null when no song was given.
        return song == null ? null : song.getTaskId();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GoldenMelodyGrabUserEntity)) {
            return false;
        } else {
            final GoldenMelodyGrabUserEntity another = (GoldenMelodyGrabUserEntity)o;
            // Two entities match only when both have a song and the task ids are equal under
            // TextUtils.equals, where two null ids count as equal; for example two different users
            // whose songs share task id t1 are equal, and an entity without a song equals only
            // itself.
            return song != null && another.song != null
                    && TextUtils.equals(song.getTaskId(), another.song.getTaskId())
                    ;
        }
    }

    public SimpleMedalWallEntity getMedalWall() {
        return medalWall;
    }
}
