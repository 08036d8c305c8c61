/*
 * Camera model that only stores the callback it is given, replacing earlier ones.
 */
package com.pelnoren.chunk.controller.album.camera

class CameraModel : CameraContract.IModel {
    private var callback: CameraContract.IModelDataCallback? = null

    override fun setIModelDataCallback(callback: CameraContract.IModelDataCallback) {
        this.callback = callback
    }

}
