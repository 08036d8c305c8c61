/*
 * Immutable holder of the four values VoiceGuessSongGuideFollowDialog.makeDialog takes besides its
 * parent and listener: the user to follow, yourself, your beginner flag and the follow type. The
 * getters return them unchanged.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.room.main;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity;

public class VoiceGuessSongGuideFollowParams {

    private final SongquizUserInformationEntity followUser;
    private final BaseUserEntity self;
    private final boolean isSelfSongquizBeginner;
    /**
     * In the dialog, 2 selects the gift text and its animation; every other value selects the
     * match variant.
     */
    private final int followType;

    public VoiceGuessSongGuideFollowParams(SongquizUserInformationEntity followUser, BaseUserEntity self, boolean isSelfSongquizBeginner, int followType) {
        this.followUser = followUser;
        this.self = self;
        this.isSelfSongquizBeginner = isSelfSongquizBeginner;
        this.followType = followType;
    }

    public SongquizUserInformationEntity getFollowUser() {
        return followUser;
    }

    public BaseUserEntity getSelf() {
        return self;
    }

    public boolean isSelfSongquizBeginner() {
        return isSelfSongquizBeginner;
    }

    public int getFollowType() {
        return followType;
    }
}
