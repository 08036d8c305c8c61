package com.pelnoren.chunk.app.utils;

import com.pelnoren.chunk.app.base.BaseApplication;

/**
 * The app's preference files, each made once on first use: the app-wide settings, the settings of
 * the signed-in user and the values that web pages store.
 */
public class HelperUtils {

    private static final String XML_APP = "app_config";
    private static final String XML_USER = "user_config";
    private static final String XML_WEB = "web_config";

    private static volatile XMLSPHelperExtend sAppHelper;
    private static volatile XMLSPUserExtend sUserHelper;
    private static volatile XMLSPHelper sWebHelper;

    private HelperUtils() {
    }

    public static XMLSPHelperExtend getHelperAppInstance() {
        XMLSPHelperExtend helper = sAppHelper;
        if (helper == null) {
            synchronized (HelperUtils.class) {
                helper = sAppHelper;
                if (helper == null) {
                    helper = new XMLSPHelperExtend(BaseApplication.getContext(), XML_APP);
                    helper.initAfterNew();
                    sAppHelper = helper;
                }
            }
        }
        return helper;
    }

    public static XMLSPUserExtend getHelperInstance() {
        XMLSPUserExtend helper = sUserHelper;
        if (helper == null) {
            synchronized (HelperUtils.class) {
                helper = sUserHelper;
                if (helper == null) {
                    helper = new XMLSPUserExtend(BaseApplication.getContext(), XML_USER);
                    helper.initAfterNew();
                    sUserHelper = helper;
                }
            }
        }
        return helper;
    }

    public static XMLSPHelper getWebHelperInstance() {
        XMLSPHelper helper = sWebHelper;
        if (helper == null) {
            synchronized (HelperUtils.class) {
                helper = sWebHelper;
                if (helper == null) {
                    helper = new XMLSPHelper(BaseApplication.getContext(), XML_WEB);
                    sWebHelper = helper;
                }
            }
        }
        return helper;
    }

    /**
     * Writes the pending changes of the files opened so far to disk.
     */
    public static void sync() {
        XMLSPHelper[] helpers = {sAppHelper, sUserHelper, sWebHelper};
        for (XMLSPHelper helper : helpers) {
            if (helper != null) {
                helper.sync();
            }
        }
    }
}
