package com.pelnoren.chunk.controller.dialog.room.info;

/**
 * One action tile of the user operate dialog: its kind ({@link UserMoreOperateEnum#getType()}) and
 * how the tile looks (background, icon, title and its colour, an optional description).
 */
public class UserMoreOperateEntity {

    private final String type;
    private boolean isForbiddenMic;
    private int backgroundRes;
    private int iconRes;
    private int titleRes;
    private int titleColorRes;
    private String desc;

    public UserMoreOperateEntity(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isForbiddenMic() {
        return isForbiddenMic;
    }

    public void setForbiddenMic(boolean forbiddenMic) {
        isForbiddenMic = forbiddenMic;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleColorRes() {
        return titleColorRes;
    }

    public void setTitleColorRes(int titleColorRes) {
        this.titleColorRes = titleColorRes;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
