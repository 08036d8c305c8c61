// Stand-in for TinyPinyin's Chinese city-name lexicon CnCityDict (not served by Maven Central): the lexicon data does not ship with this stand-in, so it maps no words.
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

import com.github.promeg.pinyinhelper.PinyinDict;

import java.util.Collections;
import java.util.Map;

public final class CnCityDict implements PinyinDict {

    private static volatile CnCityDict sInstance;

    private CnCityDict() {
    }

    public static CnCityDict getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CnCityDict.class) {
                if (sInstance == null) {
                    sInstance = new CnCityDict();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Map<String, String[]> mapping() {
        return Collections.emptyMap();
    }
}
