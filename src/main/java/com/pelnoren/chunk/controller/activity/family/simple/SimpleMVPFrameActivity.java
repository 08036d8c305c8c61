/*
 * Activity that plugs a new SimplePresenter and a new SimpleModel into BaseMVPFrameActivity
 * through providePresenter and provideModel, and takes the presenter's intent and destroy
 * callbacks through SimpleContract.IView.
 */
package com.pelnoren.chunk.controller.activity.family.simple;

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;

public class SimpleMVPFrameActivity extends BaseMVPFrameActivity<SimplePresenter, SimpleContract.IModel> implements SimpleContract.IView {

    @Override
    protected SimplePresenter providePresenter() {
        return new SimplePresenter();
    }

    @Override
    protected SimpleContract.IModel provideModel() {
        return new SimpleModel();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onReceivedIntent() {
    }

    @Override
    public void onReceivedViewDestroyed() {
    }
}
