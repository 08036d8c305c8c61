/*
 * Converts Chinese text between Traditional and Simplified script with the OpenCC
 * ChineseConverter, choosing the regional variant from the app's current language. A lazily
 * created singleton initialises the converter once with the application context, and reset() drops
 * it so that the next instance() call initialises it again. One static lock serialises creation,
 * reset and every conversion. When no context is available, or initialisation threw, both
 * directions return the text unchanged.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.opencc.android.ChineseConverter;
import com.opencc.android.ConversionType;

import java.util.concurrent.locks.ReentrantLock;

/** 繁简转换类 */
public class SimplifiedConvertUtils {

    private static volatile SimplifiedConvertUtils instance;
    private static final ReentrantLock LOCKER = new ReentrantLock();

    /**
     * True only when a context existed and ChineseConverter.init did not throw. When false, t2s
     * and s2t return their input as is.
     */
    private final boolean hasInit;

    private SimplifiedConvertUtils(Context context) {

        boolean has = false;

        if (context != null) {
            try {
                ChineseConverter.init(context);
                has = true;
            } catch (Exception ignored) {
            }
        }

        hasInit = has;
    }

    /**
     * Only clears the reference. The next instance() call builds a new object with whatever
     * context BaseApplication holds then, while callers that kept the old object go on using it.
     */
    public static void reset() {

        {
            LOCKER.lock();
            try {
                instance = null;
            } finally {
                LOCKER.unlock();
            }
        }
    }

    public static SimplifiedConvertUtils instance() {

        if (instance == null) {
            LOCKER.lock();
            try {
                if (instance == null) {

                    Context context = BaseApplication.getContext();

                    instance = new SimplifiedConvertUtils(context);
                }
            } finally {
                LOCKER.unlock();
            }
        }

        return instance;
    }

    public String t2s(String txt) {

        if (TextUtils.isEmpty(txt)) {
            return txt;
        }

        Context context = BaseApplication.getContext();

        if (context != null && hasInit) {

            String result = null;

            // The Taiwan language uses TW2SP, which also converts Taiwan phrasing. Hong Kong uses
            // HK2S. Every other language, including non-Chinese ones, uses the generic T2S.
            LangTypeEnum langType = LangManager.instance().getCurrentLangType();

            {
                // Uses the same LOCKER as instance() and reset(), so conversions run one at a time
                // and a reset waits for any conversion in progress.
                LOCKER.lock();
                try {

                    if (langType == LangTypeEnum.CHINESE_TRADITIONAL) {
                        result = ChineseConverter.convert(txt, ConversionType.TW2SP, context);
                    } else if (langType == LangTypeEnum.CHINESE_TRADITIONAL_HK) {
                        result = ChineseConverter.convert(txt, ConversionType.HK2S, context);
                    } else {
                        result = ChineseConverter.convert(txt, ConversionType.T2S, context);
                    }

                } finally {
                    LOCKER.unlock();
                }
            }

            return result;
        }

        return txt;
    }


    public String s2t(String txt) {

        if (TextUtils.isEmpty(txt)) {
            return txt;
        }

        Context context = BaseApplication.getContext();

        if (context != null && hasInit) {
            String result = null;

            // Mirrors t2s: S2TWP, with phrasing, for Taiwan, S2HK for Hong Kong, and the generic
            // S2T for any other language.
            LangTypeEnum langType = LangManager.instance().getCurrentLangType();

            {
                LOCKER.lock();
                try {

                    if (langType == LangTypeEnum.CHINESE_TRADITIONAL) {
                        result = ChineseConverter.convert(txt, ConversionType.S2TWP, context);
                    } else if (langType == LangTypeEnum.CHINESE_TRADITIONAL_HK) {
                        result = ChineseConverter.convert(txt, ConversionType.S2HK, context);
                    } else {
                        result = ChineseConverter.convert(txt, ConversionType.S2T, context);
                    }

                } finally {
                    LOCKER.unlock();
                }
            }

            return result;
        }

        return txt;
    }

}
