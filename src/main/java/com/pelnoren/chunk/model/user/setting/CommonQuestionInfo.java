/*
 * Holds one FAQ entry read from a JSON object: an id, a title and the entry's text wrapped in a
 * one-element list. Its setters return the same instance so they can be chained.
 */
package com.pelnoren.chunk.model.user.setting;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 常见问题信息
 */
public class CommonQuestionInfo{
    private int                 id;
    private String              title;
    private ArrayList<String>   content;

    /**
     * The constructor is package-private, so only code in this package builds entries. A null
     * object leaves id 0 and title and content null. Missing keys give id 0 and empty strings.
     */
    CommonQuestionInfo(JSONObject dataS){
        if(null == dataS){
            return;
        }
        id      = dataS.optInt("id");
        title   = dataS.optString("title");

        content = new ArrayList<String>();
        content.add(dataS.optString("content"));
    }

    public int getId() {
        return id;
    }

    public CommonQuestionInfo setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CommonQuestionInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public ArrayList<String> getContent() {
        return content;
    }

    public CommonQuestionInfo setContent(ArrayList<String> content) {
        this.content = content;
        return this;
    }
}
