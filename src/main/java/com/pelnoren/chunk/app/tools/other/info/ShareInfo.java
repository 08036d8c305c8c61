package com.pelnoren.chunk.app.tools.other.info;

import android.graphics.Bitmap;

/**
 * 分享内容：标题、描述、默认文案、图片、点击跳转地址、音乐地址，以及分享到好唱时的内容类型与房间号。
 */
public class ShareInfo {

    /**
     * 分享到好唱时的内容类型。
     */
    public enum HCType {
        ROOM,
        WORKS,
        LINK
    }

    private HCType type;
    private String title;
    private String describeText;
    private String defaultText;
    private String imageUrl;
    private String clickJumpUrl;
    private String shareMusicUrl;
    private String roomCode;
    private Bitmap shareBitmap;

    public HCType getType() {
        return type;
    }

    public void setType(HCType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribeText() {
        return describeText;
    }

    public void setDescribeText(String describeText) {
        this.describeText = describeText;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickJumpUrl() {
        return clickJumpUrl;
    }

    public void setClickJumpUrl(String clickJumpUrl) {
        this.clickJumpUrl = clickJumpUrl;
    }

    public String getShareMusicUrl() {
        return shareMusicUrl;
    }

    public void setShareMusicUrl(String shareMusicUrl) {
        this.shareMusicUrl = shareMusicUrl;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }
}
