/*
 * Groups a currency symbol with three lesson lists: recommended lessons, set lessons and all
 * lessons. Everything is set once in the constructor and read through getters; the lists are
 * stored and returned as the same references, so a change made through one holder is seen by every
 * other.
 */
package com.pelnoren.chunk.model.vocal;

import java.util.ArrayList;

public class LessonHomeInfo {
    private final String currencySymbol;
    private final ArrayList<LessonsBaseInfo> recommendList;
    private final ArrayList<LessonsBaseInfo> setLessonList;
    private final ArrayList<LessonsBaseInfo> allLessonList;

    /**
     * No argument is checked; a null passed here is returned as null by its getter.
     */
    public LessonHomeInfo(String currencySymbol, ArrayList<LessonsBaseInfo> recommendList
            , ArrayList<LessonsBaseInfo> setLessonList, ArrayList<LessonsBaseInfo> allLessonList) {
        this.currencySymbol = currencySymbol;
        this.recommendList = recommendList;
        this.setLessonList = setLessonList;
        this.allLessonList = allLessonList;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public ArrayList<LessonsBaseInfo> getRecommendList() {
        return recommendList;
    }

    public ArrayList<LessonsBaseInfo> getSetLessonList() {
        return setLessonList;
    }

    public ArrayList<LessonsBaseInfo> getAllLessonList() {
        return allLessonList;
    }
}
