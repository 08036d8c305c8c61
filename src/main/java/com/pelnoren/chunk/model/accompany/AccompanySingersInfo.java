package com.pelnoren.chunk.model.accompany;

/**
 * A singer in accompaniment search results and restriction lists.
 */
public class AccompanySingersInfo {
    private int singerId;
    private String name;
    private String image;

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
