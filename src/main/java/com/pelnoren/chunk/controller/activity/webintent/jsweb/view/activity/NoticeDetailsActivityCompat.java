/*
 * Notice-details web screen: the shared JS-bridge activity wired with NoticeDetailsPresenterCompat
 * and NoticeDetailsModelCompat, adding no behaviour of its own.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.NoticeDetailsModelCompat;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.NoticeDetailsPresenterCompat;

public class NoticeDetailsActivityCompat extends AbsJsBridgeWebActivity<NoticeDetailsPresenterCompat, NoticeDetailsModelCompat> {

    @Override
    protected NoticeDetailsPresenterCompat providePresenter() {
        return new NoticeDetailsPresenterCompat();
    }

    @Override
    protected NoticeDetailsModelCompat provideModel() {
        return new NoticeDetailsModelCompat();
    }

}
