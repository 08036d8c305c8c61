/*
 * Holds a list of songs together with beat and singer details, keeping popularity, download count
 * and song name as strings and the quality flag as an int. The song list is copied on both get and
 * set. updateInfo refreshes the descriptive fields from another instance while keeping the current
 * songs and beat id.
 */
package com.pelnoren.chunk.model.accompany;

import java.util.ArrayList;
import java.util.List;

public class AccompanySongsInfo {

    private String singerPopular = "";
    private String downloadCount = "";
    private String songName = "";
    private List<AccompanySongInfo> songs = new ArrayList<>();
    private int singerId;
    private String singerName;
    private String singerAvatar;
    private int isHQ;
    private int beatId;

    public String getSingerPopular() {
        return singerPopular;
    }

    public void setSingerPopular(String singerPopular) {
        this.singerPopular = singerPopular;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * A new list on each call; changes to it do not reach the stored songs.
     */
    public List<AccompanySongInfo> getSongs() {
        List<AccompanySongInfo> songsTemp = new ArrayList<>();
        songsTemp.addAll(songs);
        return songsTemp;
    }

    /**
     * Replaces the contents rather than the list, copying the caller's elements; songs must not be
     * null, or addAll throws.
     */
    public void setSongs(List<AccompanySongInfo> songs) {
        if (this.songs == null) {
            this.songs = new ArrayList<>();
        }
        this.songs.clear();
        this.songs.addAll(songs);
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSingerAvatar() {
        return singerAvatar;
    }

    public void setSingerAvatar(String singerAvatar) {
        this.singerAvatar = singerAvatar;
    }

    /**
     * Only 1 counts as high quality; 0, 2 or -1 all give false.
     */
    public boolean isHQ() {
        return isHQ == 1;
    }

    public void setIsHQ(int isHQ) {
        this.isHQ = isHQ;
    }

    public int getBeatId() {
        return beatId;
    }

    public void setBeatId(int beatId) {
        this.beatId = beatId;
    }

    /**
     * data must not be null. It copies popularity, download count, song name, singer id, name,
     * avatar and the quality flag. It leaves songs and beatId alone, so a refresh keeps the list
     * and beat identity as they were.
     */
    public void updateInfo(AccompanySongsInfo data) {
        this.singerPopular = data.singerPopular;
        this.downloadCount = data.downloadCount;
        this.songName = data.songName;
        this.singerId = data.singerId;
        this.singerName = data.singerName;
        this.singerAvatar = data.singerAvatar;
        this.isHQ = data.isHQ;
    }
}
