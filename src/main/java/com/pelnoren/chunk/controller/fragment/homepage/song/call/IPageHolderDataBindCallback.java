/*
 * Outcome callbacks for two page operations, pull-down refresh and data request. Each outcome is
 * one of three: empty, succeeded with an untyped item list, or failed with no details.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

import java.util.ArrayList;

public interface IPageHolderDataBindCallback {
    void onPagePullDownRefreshEmpty();

    void onPagePullDownRefreshSucceed(ArrayList<Object> info);

    void onPagePullDownRefreshFailed();

    void onPageRequestDataEmpty();

    void onPageRequestDataSucceed(ArrayList<Object> info);

    void onPageRequestDataFailed();
}
