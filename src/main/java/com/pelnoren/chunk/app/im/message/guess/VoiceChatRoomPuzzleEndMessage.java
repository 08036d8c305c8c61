/*
 * Describes the end of a puzzle round and is only built from received JSON through
 * Builder(version, json).build(). The parsing constructor copies scalar fields and two integer
 * lists out of the nested "content" object. The public fields and setters let a caller adjust them
 * afterwards, while index, userId and stopUserId stay fixed. getSubContentJson returns null, so no
 * payload comes from this class.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceChatRoomPuzzleEndMessage extends AbsRoomMessage {
    public static final String ACTION = "CHAT_ROOM_PUZZLE_END";
    private static final int VERSION = 29;

    public String puzzleId;
    public String answer;
    public int winnerUser;
    public int answerNum;
    public int rankStart;
    /**
     * Stays null, not empty, when the JSON has no rankUsers array; users follows the same rule.
     */
    public ArrayList<Integer> rankUsers;
    public ArrayList<Integer> users;
    /**
     * Read once at parse time and not exposed through any setter, unlike the public fields above.
     */
    private final int index;
    private final int userId;
    private final int stopUserId;

    public VoiceChatRoomPuzzleEndMessage(int version, JSONObject contentJson) throws JSONException {
        super(version, contentJson);
        JSONObject object = contentJson.getJSONObject("content");
        index = object.optInt("index");
        puzzleId = object.optString("puzzleId");
        answer = object.optString("answer");
        winnerUser = object.optInt("winnerUser");
        answerNum = object.optInt("answerNum");
        rankStart = object.optInt("rankStart");

        // optJSONArray yields null both for a missing key and for a non-array value, so either
        // case leaves the list null. Each element goes through optInt, so a non-numeric entry
        // becomes 0: for example, [12, "x", 7] gives [12, 0, 7].
        JSONArray rankUsersJay = object.optJSONArray("rankUsers");
        if(rankUsersJay != null){
            rankUsers = new ArrayList<>();
            for(int i = 0; i < rankUsersJay.length(); i++){
                rankUsers.add(rankUsersJay.optInt(i));
            }
        }
        JSONArray usersJay = object.optJSONArray("users");
        if(usersJay != null){
            users = new ArrayList<>();
            for(int i = 0; i < usersJay.length(); i++){
                users.add(usersJay.optInt(i));
            }
        }
        userId = object.optInt("userId");
        stopUserId = object.optInt("stopUserId");
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    public String getPuzzleId() {
        return puzzleId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setPuzzleId(String puzzleId) {
        this.puzzleId = puzzleId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getWinnerUser() {
        return winnerUser;
    }

    public void setWinnerUser(int winnerUser) {
        this.winnerUser = winnerUser;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    public int getRankStart() {
        return rankStart;
    }

    public void setRankStart(int rankStart) {
        this.rankStart = rankStart;
    }

    /**
     * Returns the list held by this message, so changes made through it show up here.
     */
    public ArrayList<Integer> getRankUsers() {
        return rankUsers;
    }

    public void setRankUsers(ArrayList<Integer> rankUsers) {
        this.rankUsers = rankUsers;
    }

    public ArrayList<Integer> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<Integer> users) {
        this.users = users;
    }

    /**
     * Maps the raw index to a flag. Only the value 1 gives true, so a missing index (0) or any
     * other number such as 2 gives false.
     */
    public boolean getIndex() {

        return index == 1 ? true : false;
    }

    public int getUserId() {
        return userId;
    }

    public int getStopUserId() {
        return stopUserId;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomPuzzleEndMessage, Builder> {
        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public VoiceChatRoomPuzzleEndMessage build() {
            VoiceChatRoomPuzzleEndMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new VoiceChatRoomPuzzleEndMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
