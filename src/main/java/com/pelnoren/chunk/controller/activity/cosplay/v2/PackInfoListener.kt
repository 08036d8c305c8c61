/*
 * Stores a fetched gift package in the user config. When its dress info has a non-empty icon, it
 * also starts loading the background and room images through ImageLoader. Failures change nothing.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.text.TextUtils
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.model.gift.PackageInfo
import com.pelnoren.chunk.model.home.HomeData

class PackInfoListener : HomeData.IOnRequestGiftPackageListener {
    override fun onSuccess(packageInfo: PackageInfo) {
        BaseUserConfig.ins().packageInfo = packageInfo
        packageInfo.dressInfo?.also {
            if (!TextUtils.isEmpty(it.icon)) {
                ImageLoader.ins().loadImage(it.iconBackground, null)
                ImageLoader.ins().loadImage(it.iconRoom, null)
            }
        }
    }

    override fun onFail(errno: Int, errMsg: String) {

    }
}
