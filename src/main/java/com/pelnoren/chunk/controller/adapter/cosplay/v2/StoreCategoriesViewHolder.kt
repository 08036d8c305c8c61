/*
 * Binds one store category row. It shows the icon through ImageLoader with a placeholder option,
 * the name, a background and text colour chosen by category id, and a new badge. The click
 * listener is attached once at construction. bind stores the category in the row's tag so that
 * listener can tell which category was tapped.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.cosplay.info.DressStoreCategoriesInfo
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.party.R

/**
 * << 商城左侧 分类 列表
 */
class StoreCategoriesViewHolder(itemView: View, onClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    private val categoryBg: AppCompatImageView = itemView.findViewById(R.id.itemBgIv)
    private val categoryIcon: AppCompatImageView = itemView.findViewById(R.id.categoryIcon)
    private val categoryNameTv: BaseTextView = itemView.findViewById(R.id.categoryNameTv)
    private val news: BaseTextView = itemView.findViewById(R.id.news)

    /**
     * The options are built once per holder and reused for every icon load. The !! throws if the
     * builder returns null.
     */
    private val option: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.avatar_category_placeholder).build()!!

    init {
        itemView.setOnClickListener(onClickListener)
    }
    fun bind(categories: DressStoreCategoriesInfo) {
        // The tag is set on every bind, so a recycled row reports its current category when
        // clicked.
        itemView.tag = categories
        ImageLoader.ins().displayImage(categories.icon, categoryIcon, option)
        categoryNameTv.text = categories.name

        // Category id 0 gets its own background and white text, and every other id gets the second
        // background and colour. Both branches set both values, so a recycled row never keeps the
        // previous category's look.
        if (categories.storeCategoryId == 0) {
            categoryBg.setImageResource(R.drawable.avatar_category_bg_icon_new)
            categoryNameTv.setTextColor(ContextCompat.getColor(categoryNameTv.context, R.color.white))
        } else {
            categoryBg.setImageResource(R.drawable.avatar_category_bg_icon_02)
            categoryNameTv.setTextColor(ContextCompat.getColor(categoryNameTv.context, R.color.color_76707f))
        }

        news.visibility = if (categories.isNew) View.VISIBLE else View.GONE
    }
}
