/*
 * Looks up one web statics entity by id through a new WebStaticsDaoManger on each call.
 */
package com.pelnoren.chunk.app.database.webstatics

import android.content.Context

import com.pelnoren.chunk.model.web.statics.WebStaticsEntity

object WebStaticsDaoHelper {
    @JvmStatic
    fun getEntityById(context: Context, id: Int): WebStaticsEntity? = WebStaticsDaoManger(context).findItem(id)
}
