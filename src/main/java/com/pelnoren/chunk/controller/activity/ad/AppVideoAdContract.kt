/*
 * Contract for an app video ad: the presenter adds getApp, and the view receives the app's icon,
 * name and description and a volume result.
 */
package com.pelnoren.chunk.controller.activity.ad

interface AppVideoAdContract {

    abstract class IPresenter : AbsVideoAdPresenter<IView, AbsVideoAdContract.IModel>() {

        abstract fun getApp()
    }

    interface IModel : AbsVideoAdContract.IModel

    interface IView : AbsVideoAdContract.IView {

        fun onReceivedAppInformation(iconUrl: String, name: String, desc: String)

        fun removeSwitchVolume(flagHasShutVolume: Boolean)
    }
}
