/*
 * Hosts the camera screen: it wires a CameraModel and a CameraPresenter into the base MVP
 * activity, makes the status bar translucent and then inflates camera_layout, while initData does
 * no work.
 */
package com.pelnoren.chunk.controller.album.camera

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.party.R

class CameraActivity : BaseMVPFrameActivity<CameraContract.IPresenter, CameraContract.IModel>(), CameraContract.IView {
    override fun provideModel(): CameraContract.IModel {
        return CameraModel()
    }

    override fun providePresenter(): CameraContract.IPresenter {
        return CameraPresenter()
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this,true)
        setContentView(R.layout.camera_layout)
    }

    override fun initData() {
    }
}
