/*
 * App languages, each with a stored code such as "zh-CN", a short sampleCode, a numeric codeNum
 * and a display string resource. The look overloads resolve by code, codeNum or Locale. Lookups by
 * String or int return null on no match, while look(Locale) and lookForSampleCode() fall back to
 * CHINESE_SIMPLIFIED. DEFAULT is never returned by look(Locale).
 */
package com.pelnoren.chunk.app.tools.lang;

import android.text.TextUtils;

import com.pelnoren.party.R;

import java.util.Locale;

public enum LangTypeEnum {
    /**
     * DEFAULT uses -1 for both codeNum and resource id, so look(-1) returns it. codeNum does not
     * follow declaration order: EN is 2 and HK is 3.
     */
    DEFAULT("default", "", -1, -1),
    CHINESE_SIMPLIFIED("zh-CN", "cn", 0, R.string.multi_lang_chinese_simplified),
    CHINESE_TRADITIONAL("zh-TW", "tw", 1, R.string.multi_lang_chinese_traditional_tw),
    CHINESE_TRADITIONAL_HK("zh-HK", "hk", 3, R.string.multi_lang_chinese_traditional_hk),
    EN("en-US", "en", 2, R.string.multi_lang_en);

    public static LangTypeEnum look(String code){
        if(!TextUtils.isEmpty(code)){
            LangTypeEnum[] types = LangTypeEnum.values();
            if(types != null && types.length > 0){
                for(LangTypeEnum type : types){
                    if(type != null && TextUtils.equals(type.getCode(), code)){
                        return type;
                    }
                }
            }
        }
        return null;
    }
    /**
     * The empty check comes first, so "" returns CHINESE_SIMPLIFIED even though DEFAULT's
     * sampleCode is "". An unknown code such as "fr" gives the same fallback.
     */
    public static LangTypeEnum lookForSampleCode(String sampleCode){
        LangTypeEnum type = null;
        if(!TextUtils.isEmpty(sampleCode)){
            LangTypeEnum[] types = LangTypeEnum.values();
            if(types != null && types.length > 0){
                for(LangTypeEnum t : types){
                    if(t != null && TextUtils.equals(t.sampleCode, sampleCode)){
                        type = t;
                        break;
                    }
                }
            }
        }
        return type != null ? type : CHINESE_SIMPLIFIED;
    }
    public static LangTypeEnum look(int codeNum){
        LangTypeEnum[] types = LangTypeEnum.values();
        if(types != null && types.length > 0){
            for(LangTypeEnum type : types){
                if(type != null && type.getCodeNum() == codeNum){
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Order matters: zh_CN is tested first, and zh_HK before zh_TW. Any English locale, such as
     * en_GB, maps to EN, while a bare "zh" with no country, or any other language, maps to
     * CHINESE_SIMPLIFIED.
     */
    public static LangTypeEnum look(Locale locale){
        if(locale != null){
            if(isSameLocal(locale, Locale.SIMPLIFIED_CHINESE)){
                return CHINESE_SIMPLIFIED;
            } else if(isSameLocal(locale, "zh", "HK")){
                return CHINESE_TRADITIONAL_HK;
            } else if(isSameLocal(locale, Locale.TRADITIONAL_CHINESE) || isSameLocal(locale, Locale.TAIWAN)){
                return CHINESE_TRADITIONAL;
            } else if(TextUtils.equals(locale.getLanguage(), Locale.ENGLISH.getLanguage())){
                return EN;
            } else {
                return CHINESE_SIMPLIFIED;
            }
        }
        return CHINESE_SIMPLIFIED;
    }

    /**
     * Script and variant are ignored, so zh-Hant-HK matches the "zh"/"HK" check because its
     * country is HK.
     */
    private static boolean isSameLocal(Locale locale, Locale comparison){
        if(locale != null && comparison != null){
            if(TextUtils.equals(locale.getLanguage(), comparison.getLanguage())
                    && TextUtils.equals(locale.getCountry(), comparison.getCountry())){
                return true;
            }
        }
        return false;
    }
    private static boolean isSameLocal(Locale locale, String language, String country){
        if(locale != null){
            if(TextUtils.equals(locale.getLanguage(), language)
                    && TextUtils.equals(locale.getCountry(), country)){
                return true;
            }
        }
        return false;
    }


    public final String code;
    public final String sampleCode;
    public final int codeNum;
    public final int stringResId;//title,languageName 等显示为例
    LangTypeEnum(String code, String sampleCode, int codeNum, int stringResId){
        this.code = code;
        this.sampleCode = sampleCode;
        this.codeNum = codeNum;
        this.stringResId = stringResId;
    }

    public String getCode() {
        return code;
    }

    public int getCodeNum() {
        return codeNum;
    }
}
