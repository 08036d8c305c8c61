/*
 * Holds the title and body text for the link-import download prompt, read from a JSON object. A
 * null object gives two empty strings, and optString returns an empty string for missing keys, so
 * neither getter returns null.
 */
package com.pelnoren.chunk.model.accompany.link;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class LinkImportConfig implements IEntity {
    private String downloadTitle;
    private String downloadContent;

    public LinkImportConfig(JSONObject defaultObject){
        initSelf(defaultObject);
    }

    @Override
    public void initSelf(JSONObject defaultObject) {
        if(null != defaultObject){
            downloadTitle = defaultObject.optString("downloadTitle");
            downloadContent = defaultObject.optString("downloadContent");
        }else{
            downloadTitle = "";
            downloadContent = "";
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true; an instance built from a null object also passes.
        return true;
    }

    public String getDownloadTitle() {
        return downloadTitle;
    }

    public String getDownloadContent() {
        return downloadContent;
    }
}
