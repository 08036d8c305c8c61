/*
 * Holds one process-wide flag saying whether accompaniment download statistics are collected. init
 * copies the flag from HelperUtils' app instance, and the flag reads false until init has run.
 */
package com.pelnoren.chunk.model.accompany;

import com.pelnoren.chunk.app.utils.HelperUtils;

public class AccompanyDownLoadStatisticHelper {
    private boolean isStatisticAccompanyDownLoad = false;

    private volatile static AccompanyDownLoadStatisticHelper ins;

    /**
     * Double-checked locking on the class together with the volatile field yields one shared
     * instance.
     */
    public static AccompanyDownLoadStatisticHelper ins() {
        if (ins == null) {
            synchronized (AccompanyDownLoadStatisticHelper.class) {
                if (ins == null) {
                    ins = new AccompanyDownLoadStatisticHelper();
                }
            }
        }
        return ins;
    }

    public void init(){
        setStatisticAccompanyDownLoad(HelperUtils.getHelperAppInstance().hasAccompanyDownloadStatistic());
    }

    public boolean isStatisticAccompanyDownLoad() {
        return isStatisticAccompanyDownLoad;
    }

    private void setStatisticAccompanyDownLoad(boolean isOpenAccompanyDownLoad) {
        this.isStatisticAccompanyDownLoad = isOpenAccompanyDownLoad;
    }

}
