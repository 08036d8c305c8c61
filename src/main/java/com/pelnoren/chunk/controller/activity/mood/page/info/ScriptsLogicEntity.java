package com.pelnoren.chunk.controller.activity.mood.page.info;

import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;

import java.util.ArrayList;

/**
 * Plain holder pairing a list of mood script categories with a list of mood script details. The
 * getters and setters pass the stored list references straight through, and both lists remain null
 * until set.
 */
public class ScriptsLogicEntity {
    private ArrayList<MoodScriptCategoryEntity> classification;
    private ArrayList<MoodScriptDetailEntity> example;

    public ArrayList<MoodScriptCategoryEntity> getClassification() {
        return classification;
    }

    public void setClassification(ArrayList<MoodScriptCategoryEntity> classification) {
        this.classification = classification;
    }

    public ArrayList<MoodScriptDetailEntity> getExample() {
        return example;
    }

    public void setExample(ArrayList<MoodScriptDetailEntity> example) {
        this.example = example;
    }
}
