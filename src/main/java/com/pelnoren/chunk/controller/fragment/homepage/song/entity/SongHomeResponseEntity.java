/*
 * Turns the song home response into one flat display list and a list of room tags. Room entries
 * come first; play and banner items are then spliced in at their positions, and a trailing "more"
 * entry is added. fixNotTagData builds that list and, as a side effect, replaces mRoomTagsEntity
 * with the default tags followed by the server tags, and also refreshes flashduetJson. initSelf
 * then attaches the list to tags whose getNamesIds is 2, and getEntity later returns a tag's list
 * by identity.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.entity;

import com.pelnoren.chunk.model.guess.BannerPlayInfo;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "K歌"所有内容
 */

public class SongHomeResponseEntity implements IEntity {

    private final ArrayList<RoomTagsEntity> mRoomTagsEntity = new ArrayList<>();

    /**
     * Replaces the tag list only when a list is given; null leaves the current tags untouched.
     */
    public void reduction(ArrayList<RoomTagsEntity> mList) {
        if (mList != null) {
            mRoomTagsEntity.clear();
            mRoomTagsEntity.addAll(mList);
        }
    }

    public ArrayList<Object> fixNotTagData(JSONObject jsonObject) {
        return fixNotTagData(jsonObject, false);
    }

    /**
     * Play and banner items are parsed only when the "list" array has rooms, so a response without
     * rooms gets neither those items nor the "more" entry, but it still gets tags.
     */
    public ArrayList<Object> fixNotTagData(JSONObject jsonObject, boolean notTag) {
        ArrayList<Object> mList = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray("list");
        if (array != null && array.length() > 0) {
            // Room count taken before any insertion; items whose position is above it are dropped,
            // so every later insert index fits within the list.
            int length = array.length();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    mList.add(new SongHomeRecEntity(obj, notTag));
                }
            }
            JSONArray bannerPlays = jsonObject.optJSONArray("bannerPlays");
            ArrayList<BannerPlayInfo> playInfos;
            if (bannerPlays != null && bannerPlays.length() > 0) {
                playInfos = new ArrayList<>(bannerPlays.length());
                for (int i = 0, len = bannerPlays.length(); i < len; i++) {
                    JSONObject playObject = bannerPlays.optJSONObject(i);
                    if (playObject != null) {
                        BannerPlayInfo info = new BannerPlayInfo(playObject);
                        if (info.getPosition() <= length) {
                            playInfos.add(info);
                        }
                    }
                }

                // Sorted ascending by position so that walking from the last index backwards
                // visits positions from the largest to the smallest.
                Collections.sort(playInfos, (o1, o2) -> {
                    if (o1.getPosition() > o2.getPosition()) {
                        return 1;
                    } else if (o1.getPosition() < o2.getPosition()) {
                        return -1;
                    }
                    return 0;
                });
            } else {
                playInfos = new ArrayList<>(0);
            }

            JSONArray bannerArray = jsonObject.optJSONArray("banners");
            ArrayList<SongHomeBannerEntity> bannerEntities;
            if (bannerArray != null && bannerArray.length() > 0) {
                bannerEntities = new ArrayList<>(bannerArray.length());
                for (int i = 0; i < bannerArray.length(); i++) {
                    if (bannerArray.optJSONObject(i) != null) {
                        SongHomeBannerEntity her = new SongHomeBannerEntity();
                        her.initSelf(bannerArray.optJSONObject(i));
                        if (her.getPosition() <= length) {
                            bannerEntities.add(her);
                        }
                    }
                }
                Collections.sort(bannerEntities, (o1, o2) -> {
                    if (o1.getPosition() > o2.getPosition()) {
                        return 1;
                    } else if (o1.getPosition() < o2.getPosition()) {
                        return -1;
                    }
                    return 0;
                });
            } else {
                bannerEntities = new ArrayList<>(0);
            }


            // 从位置最大的开始插入，避免前面的插入影响后面的位置
            int indexPlay = playInfos.size() - 1;
            BannerPlayInfo playInfo = null;
            if (indexPlay >= 0) {
                playInfo = playInfos.get(indexPlay);
            }

            int indexBanner = bannerEntities.size() - 1;
            SongHomeBannerEntity bannerEntity = null;
            if (indexBanner >= 0) {
                bannerEntity = bannerEntities.get(indexBanner);
            }

            // Merges both sorted lists from the largest position downward. Example: rooms A, B, C
            // give length 3; a banner at 3 goes in first, giving A, B, C, banner, and then a play
            // at 1 gives A, play, B, C, banner.
            while (bannerEntity != null || playInfo != null) {
                // On equal positions the play item is inserted first, so the banner inserted
                // afterwards at the same index ends up ahead of it.
                if (playInfo != null && (bannerEntity == null || bannerEntity.getPosition() <= playInfo.getPosition())) {
                    mList.add(playInfo.getPosition(), playInfo);
                    indexPlay--;
                    if (indexPlay >= 0) {
                        playInfo = playInfos.get(indexPlay);
                    } else {
                        playInfo = null;
                    }
                } else {
                    mList.add(bannerEntity.getPosition(), bannerEntity);
                    indexBanner--;
                    if (indexBanner >= 0) {
                        bannerEntity = bannerEntities.get(indexBanner);
                    } else {
                        bannerEntity = null;
                    }
                }
            }
        }


        // Only an integer 1 enables the duet or family default tag; a missing key counts as 0.
        boolean duetBoolean = 1 == jsonObject.optInt("showDuetTag", 0);
        boolean familyBoolean = 1 == jsonObject.optInt("showFamilyTag", 0);
        if (jsonObject.has("flashduet")) {
            // If the key exists but is not an object, optJSONObject gives null, the same result as
            // an absent key.
            flashduetJson = jsonObject.optJSONObject("flashduet");
        }else {
            flashduetJson = null;
        }

        // The default tags always come first, with the server tags appended after them in array
        // order.
        ArrayList<RoomTagsEntity> list = RoomTagsEntity.getBuildDefaultRoomTagsEntity(duetBoolean, familyBoolean);
        JSONArray tagArray = jsonObject.optJSONArray("tags");
        if (tagArray != null) {
            for (int i = 0; i < tagArray.length(); i++) {
                RoomTagsEntity entity = new RoomTagsEntity();
                entity.initSelf(tagArray.optJSONObject(i));
                list.add(entity);
            }
        }
        mRoomTagsEntity.clear();
        mRoomTagsEntity.addAll(list);
        // The "more" entry is added only when there is at least one item, so an empty response
        // stays an empty list.
        if (mList.size() != 0) {
            mList.add(new SongHomeMoreEntity());
        }
        return mList;
    }

    /**
     * Parses with notTag set to true, while the one-argument fixNotTagData passes false.
     */
    public ArrayList<Object> fixData(JSONObject jsonObject) {
        return fixNotTagData(jsonObject, true);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        ArrayList<Object> mList = fixData(jsonObject);
        for (int i = 0; i < mRoomTagsEntity.size(); i++) {
            RoomTagsEntity entity = mRoomTagsEntity.get(i);
            // Only tags whose getNamesIds is 2 receive the full parsed list; other tags keep
            // whatever info they already held.
            if (entity != null && entity.getNamesIds() == 2) {
                entity.setInfo(mList);
            }
        }
    }

    /**
     * Matches by reference, not by equals; a tag that is not in the current list yields a new
     * empty list.
     */
    public ArrayList<Object> getEntity(RoomTagsEntity item) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < mRoomTagsEntity.size(); i++) {
            RoomTagsEntity entity = mRoomTagsEntity.get(i);
            if (entity == item) {
                list = entity.getInfo();
                break;
            }
        }
        return list;
    }

    /**
     * Returns the live internal list, so any change a caller makes alters this object's tags.
     */
    public ArrayList<RoomTagsEntity> getRoomTagsEntity() {
        return mRoomTagsEntity;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    //分类下面的快速多人信息 (可能为null)
    private JSONObject flashduetJson;

    public JSONObject getFlashDuetJson() {
        return flashduetJson;
    }

    public void setFlashDuetJson(JSONObject flashDuetJson) {
        this.flashduetJson = flashDuetJson;
    }
}
