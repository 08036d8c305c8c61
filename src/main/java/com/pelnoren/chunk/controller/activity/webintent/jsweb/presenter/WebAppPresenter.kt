package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter

/**
 * web应用的presenter
 */
class WebAppPresenter: MainWebPresenter()
