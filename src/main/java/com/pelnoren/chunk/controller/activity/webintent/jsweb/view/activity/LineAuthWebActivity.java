/*
 * Line authorization web page: the shared JS-bridge web screen paired with LineAuthWebPresenter
 * and LineAuthWebModel.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.AbsJsBridgeWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.LineAuthWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.AbsJsBridgeWebPresenter;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.LineAuthWebPresenter;

/**
 * Line授權的H5頁面
 */
public class LineAuthWebActivity extends AbsJsBridgeWebActivity {

    /**
     * The raw superclass type lets these factories return the abstract presenter and model types.
     */
    @Override
    protected AbsJsBridgeWebPresenter providePresenter() {
        return new LineAuthWebPresenter();
    }

    @Override
    protected AbsJsBridgeWebModel provideModel() {
        return new LineAuthWebModel();
    }
}
