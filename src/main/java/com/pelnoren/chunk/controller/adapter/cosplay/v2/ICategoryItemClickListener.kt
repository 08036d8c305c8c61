/*
 * A callback interface that hands the tapped category's DressStoreCategoriesInfo to its
 * implementer.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import com.pelnoren.chunk.app.cosplay.info.DressStoreCategoriesInfo

/**
 * 分类条目点击回调
 */
interface ICategoryItemClickListener {
    fun onItemClickListener(categories: DressStoreCategoriesInfo)
}
