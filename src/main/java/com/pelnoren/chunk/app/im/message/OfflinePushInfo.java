/*
 * Holds the title, description, extra bytes, enabled flag and channel id for an offline push, set
 * either through the full constructor or through the chained setters, each of which returns this.
 */
package com.pelnoren.chunk.app.im.message;

public class OfflinePushInfo {

    /**
     * Defaults to enabled; the no-argument constructor leaves title, desc and ext null and
     * channelId at 0.
     */
    private boolean isEnabled = true;

    private String title;

    private String desc;

    /**
     * The array reference is stored and returned as is, so later changes the caller makes to it
     * show through.
     */
    private byte[] ext;

    private int channelId;

    public OfflinePushInfo() {
    }

    public OfflinePushInfo(String title, String desc, byte[] ext, boolean isEnabled, int channelId) {
        this.title = title;
        this.desc = desc;
        this.ext = ext;
        this.isEnabled = isEnabled;
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public OfflinePushInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public OfflinePushInfo setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public byte[] getExt() {
        return ext;
    }

    public OfflinePushInfo setExt(byte[] ext) {
        this.ext = ext;
        return this;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public OfflinePushInfo setEnabled(boolean enabled) {
        isEnabled = enabled;
        return this;
    }

    public int getChannelId() {
        return channelId;
    }

    public OfflinePushInfo setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }
}
