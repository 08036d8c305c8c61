/*
 * Integer result codes returned by HcAgent's share and show calls.
 */
package com.dravoza.pelnoren;

/**
 * <p>
 * 好唱sdk-结果码
 */
public final class HcConstant {

    public static final int RESULT_FAIL_SUPPORT = -100;
    public static final int RESULT_CANCEL = - 1;
    public static final int RESULT_FAIL = 0;

    public static final int RESULT_SUCCESS = 1;

}
