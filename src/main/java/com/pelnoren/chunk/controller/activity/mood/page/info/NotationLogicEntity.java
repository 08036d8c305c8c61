/*
 * Plain holder pairing a list of notation categories with a list of notation entries. The getters
 * and setters pass the stored list references straight through, and both lists stay null until
 * they are set.
 */
package com.pelnoren.chunk.controller.activity.mood.page.info;

import com.pelnoren.chunk.model.mood.accompanied.NotationCategoryEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;

import java.util.ArrayList;

public class NotationLogicEntity {
    private ArrayList<NotationCategoryEntity> classification;
    private ArrayList<NotationEntity> example;

    public ArrayList<NotationCategoryEntity> getClassification() {
        return classification;
    }

    public void setClassification(ArrayList<NotationCategoryEntity> classification) {
        this.classification = classification;
    }

    public ArrayList<NotationEntity> getExample() {
        return example;
    }

    public void setExample(ArrayList<NotationEntity> example) {
        this.example = example;
    }
}
