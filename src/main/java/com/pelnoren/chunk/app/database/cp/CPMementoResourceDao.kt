/*
 * Declares a lookup of one memento resource record by its memento id.
 */
package com.pelnoren.chunk.app.database.cp

import com.pelnoren.chunk.model.cp.MementoResourceInfo

interface CPMementoResourceDao {

    fun findItem(mementoId: String, retryOnNoTableL: Boolean =true): MementoResourceInfo?
}
