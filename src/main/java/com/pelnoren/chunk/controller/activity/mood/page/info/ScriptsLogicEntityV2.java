package com.pelnoren.chunk.controller.activity.mood.page.info;

import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntityV2;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;

import java.util.ArrayList;

/**
 * Plain holder pairing a list of V2 mood script categories with a list of V2 mood script details.
 * The getters and setters pass the stored list references straight through, and both lists remain
 * null until they are set.
 */
public class ScriptsLogicEntityV2 {
    private ArrayList<MoodScriptCategoryEntityV2> classification;
    private ArrayList<MoodScriptDetailEntityV2> example;

    public ArrayList<MoodScriptCategoryEntityV2> getClassification() {
        return classification;
    }

    public void setClassification(ArrayList<MoodScriptCategoryEntityV2> classification) {
        this.classification = classification;
    }

    public ArrayList<MoodScriptDetailEntityV2> getExample() {
        return example;
    }

    public void setExample(ArrayList<MoodScriptDetailEntityV2> example) {
        this.example = example;
    }
}
