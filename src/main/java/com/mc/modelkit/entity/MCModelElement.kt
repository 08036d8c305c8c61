/*
 * Holds an entity's numeric ids and name, plus two parallel SparseArrays of Filament material
 * instances keyed by the same index: one for default materials and one for custom ones.
 * setMaterial creates both arrays on first use and stores a pair under one index. The getters
 * return null until then, and for unknown indices. clearMaterial empties both arrays and drops
 * them.
 */
package com.mc.modelkit.entity

import android.util.SparseArray
import com.google.android.filament.MaterialInstance

open class MCModelElement(val entity: Int, val entityInstance: Int, val name: String) {

    private var materialInstance: SparseArray<MaterialInstance>? = null

    private var defaultMaterialInstance: SparseArray<MaterialInstance>? = null


    fun getCustomMaterial(index: Int): MaterialInstance? {
        return materialInstance?.get(index, null)
    }

    fun getDefaultMaterial(index: Int): MaterialInstance? {
        return defaultMaterialInstance?.get(index, null)
    }

    fun setMaterial(
        index: Int,
        defaultInstance: MaterialInstance,
        customInstance: MaterialInstance
    ) {

        if (null == this.defaultMaterialInstance) {
            this.defaultMaterialInstance = SparseArray()
        }
        // SparseArray.append is fastest when indices arrive in increasing order; an index already
        // present has its value replaced, so both arrays stay paired per index.
        this.defaultMaterialInstance!!.append(
            index,
            defaultInstance
        )



        if (null == this.materialInstance) {
            this.materialInstance = SparseArray()
        }
        this.materialInstance!!.append(
            index,
            customInstance
        )
    }

    fun clearMaterial() {
        materialInstance?.clear()
        materialInstance = null

        defaultMaterialInstance?.clear()
        defaultMaterialInstance = null
    }

}
