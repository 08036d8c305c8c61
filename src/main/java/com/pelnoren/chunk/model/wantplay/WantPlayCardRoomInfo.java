/*
 * Describes one room card shown in the want-play panel. It is parsed from JSON: room identity,
 * stage, optional guess-song team styles, the member list, the seat mode and an optional
 * singer-duel style. The seat mode is kept both resolved to an enum and as the raw string, and
 * isOneVsOne reads the raw string. assertSelfNonNull accepts the card only when it has a room id.
 */
package com.pelnoren.chunk.model.wantplay;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.guess.ChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WantPlayCardRoomInfo implements IEntity {
    private String roomId;
    private int roomCode;
    private String name;
    private String stage;//房间阶段
    /**
     * Boxed Boolean: it stays null when initSelf receives null data, and is true or false
     * otherwise.
     */
    private Boolean isGuessSong;//是否为猜歌房间
    private int guessSongRedStyleId;
    private MultiLanguageString guessSongRedStyleName;
    private int guessSongBlueStyleId;
    private MultiLanguageString guessSongBlueStyleName;
    private VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode;
    private boolean isAutoStart = false;// 是否自动开始
    private String seatModeStr;
    private ArrayList<ChatRoomMemberEntity> users;
    private SingerDuelStyleEntity singerDuelStyle;//歌手对决风格

    public WantPlayCardRoomInfo(JSONObject data){
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if(data != null){
            roomId = data.optString("roomId");
            roomCode = data.optInt("roomCode");
            name = data.optString("name");
            stage = data.optString("stage");
            // The presence of a "songquiz" object is what marks a guess-song room. The red and
            // blue teams are each optional, and a missing team leaves style id 0 and a null name.
            JSONObject guessSongInfo = data.optJSONObject("songquiz");
            if(guessSongInfo != null){
                isGuessSong = true;
                JSONObject redTeam = guessSongInfo.optJSONObject("red");
                if(redTeam != null){
                    guessSongRedStyleId = redTeam.optInt("styleId");
                    guessSongRedStyleName = new MultiLanguageString(redTeam.optJSONObject("name"));
                }
                JSONObject blueTeam = guessSongInfo.optJSONObject("blue");
                if(blueTeam != null){
                    guessSongBlueStyleId = blueTeam.optInt("styleId");
                    guessSongBlueStyleName = new MultiLanguageString(blueTeam.optJSONObject("name"));
                }
            }else{
                isGuessSong = false;
            }
            // After parsing non-null data, users is never null: a missing "members" array gives an
            // empty list.
            JSONArray users = data.optJSONArray("members");
            if(users != null){
                int size = users.length();
                this.users = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    this.users.add(new ChatRoomMemberEntity(users.optJSONObject(i), false));
                }
            }else{
                this.users = new ArrayList<>();
            }
            // The enum is resolved by lookForServerName, and the raw string is also stored below
            // in seatModeStr.
            seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(data.optString("seatMode"), null);
            // Only the exact value 1 enables auto start, and a missing key defaults to 0, which
            // means false.
            isAutoStart = data.optInt("isAutoStart", 0) == 1;
            seatModeStr = data.optString("seatMode");
            // singerDuelStyle is set only when a "singerduel" object contains a "style" key, and
            // otherwise stays null.
            if (data.has("singerduel")){
                JSONObject voice = data.optJSONObject("singerduel");
                if (voice!=null && voice.has("style")){
                    singerDuelStyle = new SingerDuelStyleEntity(voice.optJSONObject("style"));
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // A card counts as valid only with a non-empty room id.
        return !TextUtils.isEmpty(roomId);
    }

    public String getRoomId() {
        return roomId;
    }

    public int getRoomCode() {
        return roomCode;
    }

    public String getName() {
        return name;
    }

    public String getStage() {
        return stage;
    }

    /**
     * May return null when the card was built from null data.
     */
    public Boolean getGuessSong() {
        return isGuessSong;
    }

    public int getGuessSongRedStyleId() {
        return guessSongRedStyleId;
    }

    public MultiLanguageString getGuessSongRedStyleName() {
        return guessSongRedStyleName;
    }

    public int getGuessSongBlueStyleId() {
        return guessSongBlueStyleId;
    }

    public MultiLanguageString getGuessSongBlueStyleName() {
        return guessSongBlueStyleName;
    }

    public ArrayList<ChatRoomMemberEntity> getUsers() {
        return users;
    }

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getSeatMode() {
        return seatMode;
    }

    public boolean isAutoStart() {
        return isAutoStart;
    }

    public String getSeatModeStr() {
        return seatModeStr;
    }

    /**
     * Exact, case-sensitive comparison against the raw seat-mode string.
     */
    public boolean isOneVsOne(){
        return "1v1".equals(seatModeStr);
    }
    public SingerDuelStyleEntity getSingerDuelStyle(){
        return singerDuelStyle;
    }
}
