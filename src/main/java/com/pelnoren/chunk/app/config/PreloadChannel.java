/*
 * Decides once, in the constructor, whether the app is an OPPO preload by reading a small file at
 * a fixed system path. The result is kept in two final fields. hasPreload reports whether the
 * channel is not NONE, and getPreload returns the matched text or an empty string.
 */
package com.pelnoren.chunk.app.config;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 预置渠道
 */
public class PreloadChannel {
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface PreloadType {
    }

    interface Config {
        /**
         * 无预加载
         * OPPO: oppo预加载
         */
        int NONE = 0, OPPO = 1;
    }

    private final int mChannel;
    private final String mCode;

    public PreloadChannel() {
        this(AppConfig.appChannel());
    }

    /**
     * apkChannel is never read, so the result depends only on the file. Its content must equal
     * "OPPO-Preload" exactly, case and whitespace included. Anything else leaves mChannel at NONE
     * and mCode empty.
     */
    private PreloadChannel(String apkChannel) {
        String oppoPreload = getOppoPreload();
        boolean oppo = TextUtils.equals(oppoPreload, "OPPO-Preload");
        if (oppo) {
            mChannel = Config.OPPO;
        } else {
            oppoPreload = null;
            mChannel = Config.NONE;
        }

        mCode = oppoPreload == null ? "" : oppoPreload;
    }

    boolean hasPreload() {
        return mChannel != Config.NONE;
    }

    public String getPreload() {
        return mCode;
    }

    /**
     * Any exception while checking or reading is swallowed, and a null result becomes an empty
     * string. The constructor therefore never receives null from here.
     */
    private String getOppoPreload() {
        String oppoInfo = null;
        try {
            File appChannel = new File("/data/etc/appchannel", "com.dravoza.party");
            if (appChannel.exists()) {
                oppoInfo = SDCardUtils.getTinyFileContent(appChannel);
            }
        } catch (Exception e) {
        }
        return oppoInfo == null ? "" : oppoInfo;
    }
}
