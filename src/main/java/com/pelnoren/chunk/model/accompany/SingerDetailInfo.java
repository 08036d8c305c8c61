package com.pelnoren.chunk.model.accompany;

/**
 * A singer's page (/api/beat/singer): name, popularity, introduction, home page and avatar.
 */
public class SingerDetailInfo {
    private String singerPopular;
    private String name;
    private String intro;
    private String homepage;
    private String avatar;

    public void setSingerPopular(String singerPopular) {
        this.singerPopular = singerPopular;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
