/*
 * Holds display data for one song: ids, name, MV and chorus flags, the singer's id, nickname and
 * honors, an avatar, and play, flower, comment and share counters kept as strings. The MV and
 * chorus flags arrive as strings and are stored as booleans. The honor list is copied both in and
 * out, so no caller ever holds this object's own list.
 */
package com.pelnoren.chunk.model.accompany;

import android.text.TextUtils;

import java.util.ArrayList;

public class AccompanySongInfo {

    private String songId = "";
    private String name = "";
    private boolean isMv;
    private boolean isChorus;
    private String singerUserId = "";
    private String singerNickname = "";
    private ArrayList<Honor> singerHonor = new ArrayList<>();
    private String counterPlay = "";
    private String counterFlower = "";
    private String counterComment = "";
    private String counterShare = "";
    private Avatar avatar = new Avatar();


    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsMV() {
        return isMv;
    }

    /**
     * Only the exact string "1" yields true; "0", "true" and null all yield false, since
     * TextUtils.equals accepts null.
     */
    public void setIsMV(String isMV) {
        this.isMv = TextUtils.equals(isMV, "1");
    }

    public boolean getIsChorus() {
        return isChorus;
    }

    public void setIsChorus(String isChorus) {
        this.isChorus = TextUtils.equals(isChorus, "1");
    }

    public String getSingerUserId() {
        return singerUserId;
    }

    public void setSingerUserId(String singerUserId) {
        this.singerUserId = singerUserId;
    }

    public String getSingerNickname() {
        return singerNickname;
    }

    public void setSingerNickname(String singerNickname) {
        this.singerNickname = singerNickname;
    }

    /**
     * Returns a fresh list on each call, so adding or removing on it leaves the stored list alone;
     * the Honor objects themselves are shared.
     */
    public ArrayList<Honor> getSingerHonor() {
        ArrayList<Honor> honors = new ArrayList<Honor>();
        honors.addAll(singerHonor);
        return honors;
    }

    /**
     * Copies the elements into the existing list, so later changes to the caller's list do not
     * show here; a null argument makes addAll throw NullPointerException.
     */
    public void setSingerHonor(ArrayList<Honor> singerHonor) {
        if (this.singerHonor == null) {
            this.singerHonor = new ArrayList<>();
        }
        this.singerHonor.clear();
        this.singerHonor.addAll(singerHonor);
    }

    public String getCounterPlay() {
        return counterPlay;
    }

    public void setCounterPlay(String counterPlay) {
        this.counterPlay = counterPlay;
    }

    public String getCounterFlower() {
        return counterFlower;
    }

    public void setCounterFlower(String counterFlower) {
        this.counterFlower = counterFlower;
    }

    public String getCounterComment() {
        return counterComment;
    }

    public void setCounterComment(String counterComment) {
        this.counterComment = counterComment;
    }

    public String getCounterShare() {
        return counterShare;
    }

    public void setCounterShare(String counterShare) {
        this.counterShare = counterShare;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    /**
     * Stored as given, with no copy and no null guard, unlike the honor list.
     */
    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }
}
