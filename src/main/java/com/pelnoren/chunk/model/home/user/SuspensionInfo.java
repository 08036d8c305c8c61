package com.pelnoren.chunk.model.home.user;

import org.json.JSONObject;

/**
 * A floating window (suspension) the server asks a page or room to show: its image, and the web
 * page with its title that a click opens; id is reported back on click.
 */
public class SuspensionInfo {
    private int id;
    private String name;
    private String image;
    private String url;

    public SuspensionInfo(JSONObject json) {
        if (null != json) {
            this.id = json.optInt("id");
            this.name = json.optString("name");
            this.image = json.optString("image");
            this.url = json.optString("url");
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
