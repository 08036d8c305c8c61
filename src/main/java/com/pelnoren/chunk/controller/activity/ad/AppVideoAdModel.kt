/*
 * Model for the app video ad, taking all behaviour from AbsVideoAdModel.
 */
package com.pelnoren.chunk.controller.activity.ad

class AppVideoAdModel : AbsVideoAdModel(), AppVideoAdContract.IModel
