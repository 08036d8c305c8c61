// Stand-in for TinyPinyin's PinyinDict (not served by Maven Central).
package com.github.promeg.pinyinhelper;

import java.util.Map;

public interface PinyinDict {

    /** Words mapped to the pinyin of each of their characters. */
    Map<String, String[]> mapping();
}
