/*
 * Declares lookups of BaseAssistInfo records by item id: a single record, a list of records, or a
 * SparseArray keyed by id, which CosplayDaoManager implements over a database table.
 */
package com.pelnoren.chunk.app.database.cos

import android.util.SparseArray

import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo

interface CosplayDao {
    /**
     * 根据assistId获取道具信息
     *
     * @param assistId
     */
    fun findItem(assistId: Int): BaseAssistInfo?

    /**
     * 根据itemId数组获取道具信息列表
     *
     * @param itemIds
     */
    fun findItems(vararg itemIds: Int): List<BaseAssistInfo?>

    /**
     * 根据itemId数组获取道具信息
     *
     * @param itemIds
     */
    fun findSparseArrayItems(vararg itemIds: Int): SparseArray<BaseAssistInfo?>?
}
