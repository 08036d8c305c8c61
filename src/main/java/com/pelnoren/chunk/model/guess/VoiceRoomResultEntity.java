/*
 * Parses the room-list response into the data behind the list screen. initSelf first builds the
 * tag tabs, then the mixed roomList of room cards with banners and banner plays spliced in, then
 * the want-play entries, novice task, intro images and two feature configs. roomList holds plain
 * Objects, so consumers must check each item's type. addWantPlayInfoToRoomList can be called
 * afterwards to put a want-play entry at the head of that list; it needs initSelf to have run with
 * a non-null object, since that is where roomList and wantPlayList are created.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceHomeBannerEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间列表实体
 */
public class VoiceRoomResultEntity implements IEntity {
    /**
     * Server positions are in units of this step: position n becomes list index n*4, so position 2
     * lands after the eighth room.
     */
    private static final int DEF_BANNER_SHOW_STEP = 4;//每4个房间展示一个banner和banerPlay
    private boolean showFamilyTag;
    private ArrayList<Object> roomList;//banner bannerPlay room
    private ArrayList<VoiceRoomTagsEntity> tables;
    private List<RoomListWantPlayInfo> wantPlayList;
    private NoviceTaskInfoEntity taskInfo;
    private List<String> introImages;
    private GuessDrawConfig guessDrawConfig;
    private FlashRoomConfig flashRoomConfig;

    public VoiceRoomResultEntity(JSONObject object) {
        this.initSelf(object);
    }

    @Override
    public void initSelf(JSONObject object) {
        if (object == null) return;
        // Only the exact value 1 turns the family tab on; the hot tab is always first, so with the
        // flag set the tabs are [hot, family], otherwise just [hot].
        showFamilyTag = object.optInt("showFamilyTag", 0) == 1;
        if (showFamilyTag) {
            tables = new ArrayList<>(2);
            tables.add(new VoiceRoomTagsEntity(VoiceRoomTagsEntity.TAG_TYPE_HOT));
            tables.add(new VoiceRoomTagsEntity(VoiceRoomTagsEntity.TAG_TYPE_FAMILY));
        }else{
            tables = new ArrayList<>(1);
            tables.add(new VoiceRoomTagsEntity(VoiceRoomTagsEntity.TAG_TYPE_HOT));
        }

        initRoomData(object);//房间，banner预处理

        JSONArray wantPlayListArray = object.optJSONArray("wantplays");
        // wantPlayList is always non-null after a non-null object, even when "wantplays" is
        // absent; each array entry is wrapped as is, with no null check.
        wantPlayList = new ArrayList<>(3);
        if (wantPlayListArray != null && wantPlayListArray.length() > 0) {
            for (int i = 0; i < wantPlayListArray.length(); i++) {
                RoomListWantPlayInfo wantPlayInfo = new RoomListWantPlayInfo(wantPlayListArray.optJSONObject(i));
                wantPlayList.add(wantPlayInfo);
            }
        }

        // taskInfo stays null unless the "newbie" key exists; introImages stays null unless
        // "introImages" is a non-empty array.
        if (object.has("newbie")) {
            taskInfo = new NoviceTaskInfoEntity(object.optJSONObject("newbie"));
        }
        if (object.has("introImages")) {
            JSONArray jsonArray = object.optJSONArray("introImages");
            if (jsonArray != null && jsonArray.length() > 0) {
                introImages = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    introImages.add(jsonArray.optString(i));
                }
            }
        }
        // Both configs are always created; a missing object leaves their flags at 0, so their
        // getters read false.
        guessDrawConfig = new GuessDrawConfig(object.optJSONObject("drawguess"));
        flashRoomConfig = new FlashRoomConfig(object.optJSONObject("flashduet"));
    }

    /**
     * Banners and banner plays are merged only when rooms parsed; their positions are checked
     * against roomList.size() taken before any insertion, which counts only rooms that parsed, so
     * every target index is within the room list.
     */
    private void initRoomData(JSONObject object) {
        roomList = new ArrayList<>();
        JSONArray roomArray = object.optJSONArray("rooms");
        if (roomArray != null && roomArray.length() > 0) {
            int size = roomArray.length();
            for (int i = 0; i < size; i++) {
                Object room = initRoomItemData(roomArray.optJSONObject(i));
                if (room != null)
                    roomList.add(room);
            }
            //先解析banner和bannerPlay
            ArrayList<BannerPlayInfo> bannerPlays = initBannerPlays(object, roomList.size());
            ArrayList<VoiceHomeBannerEntity> banners = initBanners(object, roomList.size());
            //添加到roomList中
            addBannerAndBannerPlaysToRoomData(bannerPlays, banners);
        }

    }

    /**
     * Protected so a subclass can supply its own item type; a null return drops the entry from
     * roomList.
     */
    protected Object initRoomItemData(JSONObject object) {
        if (object == null) return null;
        return new VoiceChatCardEntity(object);
    }

    /**
     * Both lists arrive sorted ascending by index; the loop walks them from the end, always
     * inserting the item with the larger index first, so earlier inserts never shift the index of
     * a later one and each add(index) stays within bounds. On a tie the banner play goes in first
     * and the banner is then inserted at the same index, ending up just before it. Example with 8
     * rooms, banners [4] and plays [4, 8]: play at 8, play at 4, banner at 4, giving rooms 0-3,
     * banner, play, rooms 4-7, play.
     */
    private void addBannerAndBannerPlaysToRoomData(ArrayList<BannerPlayInfo> bannerPlays, ArrayList<VoiceHomeBannerEntity> banners) {
        if (this.roomList == null || this.roomList.isEmpty()) return;

        VoiceHomeBannerEntity banner = null;
        int bannerIndex = banners.size() - 1;
        if (bannerIndex >= 0)
            banner = banners.get(bannerIndex);

        BannerPlayInfo bannerPlay = null;
        int bannerPlayIndex = bannerPlays.size() - 1;
        if (bannerPlayIndex >= 0)
            bannerPlay = bannerPlays.get(bannerPlayIndex);

        while (banner != null || bannerPlay != null) {
            if (bannerPlay != null && (banner == null || banner.getPosition() <= bannerPlay.getPosition())) {
                if (bannerPlay != null) {
                    this.roomList.add(bannerPlay.getPosition(), bannerPlay);
                    bannerPlayIndex--;
                    if (bannerPlayIndex >= 0)
                        bannerPlay = bannerPlays.get(bannerPlayIndex);
                    else
                        bannerPlay = null;
                }
            } else {
                this.roomList.add(banner.getPosition(), banner);
                bannerIndex--;
                if (bannerIndex >= 0)
                    banner = banners.get(bannerIndex);
                else
                    banner = null;
            }
        }

    }


    /**
     * Keeps only plays whose scaled index position*4 is at most roomSize, rewrites position to
     * that index and sorts ascending; with 10 rooms, positions 1 and 2 become 4 and 8 while 3
     * (index 12) is dropped. Returns an empty list when the array is missing or empty.
     */
    private ArrayList<BannerPlayInfo> initBannerPlays(JSONObject object, int roomSize) {
        ArrayList<BannerPlayInfo> bannerPlays;
        JSONArray array = object.optJSONArray("bannerPlays");
        if (array != null && array.length() > 0) {
            bannerPlays = new ArrayList<>(array.length());
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject playObject = array.optJSONObject(i);
                if (playObject != null) {
                    BannerPlayInfo playInfo = new BannerPlayInfo(playObject);
                    if (playInfo.getPosition() * DEF_BANNER_SHOW_STEP <= roomSize) {
                        playInfo.setPosition(playInfo.getPosition() * DEF_BANNER_SHOW_STEP);
                        bannerPlays.add(playInfo);
                    }
                }
            }
            Collections.sort(bannerPlays, new Comparator<BannerPlayInfo>() {
                @Override
                public int compare(BannerPlayInfo o1, BannerPlayInfo o2) {
                    if (o1.getPosition() > o2.getPosition()) return 1;
                    else if (o1.getPosition() < o2.getPosition()) return -1;
                    else return 0;
                }
            });
        } else bannerPlays = new ArrayList<>(0);
        return bannerPlays;
    }

    /**
     * Same scaling, filter and ascending sort as initBannerPlays, applied to the "banners" array.
     */
    private ArrayList<VoiceHomeBannerEntity> initBanners(JSONObject object, int roomSize) {
        ArrayList<VoiceHomeBannerEntity> bannerList;
        JSONArray array = object.optJSONArray("banners");
        if (array != null && array.length() > 0) {
            bannerList = new ArrayList<>(array.length());
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject bannerObject = array.optJSONObject(i);
                if (bannerObject != null) {
                    VoiceHomeBannerEntity bannerEntity = new VoiceHomeBannerEntity(bannerObject);
                    if (bannerEntity.getPosition() * DEF_BANNER_SHOW_STEP <= roomSize) {
                        bannerEntity.setPosition(bannerEntity.getPosition() * DEF_BANNER_SHOW_STEP);
                        bannerList.add(bannerEntity);
                    }
                }
            }
            Collections.sort(bannerList, new Comparator<VoiceHomeBannerEntity>() {
                @Override
                public int compare(VoiceHomeBannerEntity o1, VoiceHomeBannerEntity o2) {
                    if (o1.getPosition() > o2.getPosition()) return 1;
                    else if (o1.getPosition() < o2.getPosition()) return -1;
                    else return 0;
                }
            });
        } else bannerList = new ArrayList<>(0);
        return bannerList;
    }

    public boolean isShowFamilyTag() {
        return showFamilyTag;
    }

    public ArrayList<Object> getRoomList() {
        return roomList;
    }

    public ArrayList<VoiceRoomTagsEntity> getTables() {
        return tables;
    }

    public List<RoomListWantPlayInfo> getWantPlayList() {
        return wantPlayList;
    }

    public NoviceTaskInfoEntity getTaskInfo() {
        return taskInfo;
    }

    public List<String> getIntroImages() {
        return introImages;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    /**
     * Does nothing for a null mode or the Chat mode. Otherwise it picks the first want-play entry
     * whose play mode matches the mode type ignoring case, or builds a new one from the type, and
     * inserts it at index 0, shifting every banner and room down by one. Each call inserts again,
     * so repeated calls add repeated entries.
     */
    public void addWantPlayInfoToRoomList(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum) {
        if (playModeEnum == null || VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat.type.equalsIgnoreCase(playModeEnum.type))
            return;
        RoomListWantPlayInfo wantPlayInfo = null;
        for (RoomListWantPlayInfo info : wantPlayList) {
            if (info != null && playModeEnum.type.equalsIgnoreCase(info.getPlayMode())) {
                wantPlayInfo = info;
                break;
            }
        }
        if (wantPlayInfo == null)
            wantPlayInfo = new RoomListWantPlayInfo(playModeEnum.type);
        roomList.add(0, wantPlayInfo);
    }
    public GuessDrawConfig getGuessDrawConfig() {
        return guessDrawConfig;
    }

    public FlashRoomConfig getFlashRoomConfig() {
        return flashRoomConfig;
    }

    /**
     * Reads "newOfDrawguess" from the "drawguess" object; the getter is true only for the value 1.
     */
    public static class GuessDrawConfig implements IEntity {
        private int newOfDrawguess;

        public GuessDrawConfig(JSONObject object) {
            initSelf(object);
        }

        @Override
        public void initSelf(JSONObject object) {
            if (object != null) {
                newOfDrawguess = object.optInt("newOfDrawguess", 0);
            } else {
                newOfDrawguess = 0;
            }
        }

        public boolean getNewOfDrawguess() {
            return newOfDrawguess == 1;
        }

        @Override
        public boolean assertSelfNonNull() {
            return true;
        }
    }

    /**
     * Reads the "flashduet" object; each flag reads true only when its value is exactly 1, and a
     * fresh config built with no object reads false for both.
     */
    public static class FlashRoomConfig implements IEntity {
        private int isFlashRoomNewTag;
        private int openSwitch;

        public FlashRoomConfig(JSONObject object) {
            initSelf(object);
        }

        @Override
        public void initSelf(JSONObject object) {
            if (object != null) {
                isFlashRoomNewTag = object.optInt("isNewTag", 0);
                openSwitch = object.optInt("openSwitch", 0);
            } else {
                isFlashRoomNewTag = 0;
            }
        }

        public boolean getFlashRoomNewTag() {
            return isFlashRoomNewTag == 1;
        }

        public boolean isOpenSwitch() {
            return openSwitch == 1;
        }

        @Override
        public boolean assertSelfNonNull() {
            return true;
        }
    }
}
