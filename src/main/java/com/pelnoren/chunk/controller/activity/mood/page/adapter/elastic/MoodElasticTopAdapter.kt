/*
 * Supplies NotationEntity cards to a RecyclerView from a list padded for wrap-around: the last
 * script is put in front and the first at the end, so there are scripts.size + 2 positions. Each
 * new holder gets one shared click listener, which turns clicks into MoodElasticTopCallback calls
 * using the NotationEntity the holder stored as the view's tag. No items appear until
 * setScriptsData is called.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.mood.page.imp.elastic.MoodElasticTopCallback
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import com.pelnoren.party.R

/**
 * 心情舞台-乐谱片段列表
 */
class MoodElasticTopAdapter(var callback: MoodElasticTopCallback) :
    BaseRecyclerViewAdapter<MoodElasticTopAdapterHolder>() {
    private val mInfo: ArrayList<NotationEntity> = ArrayList()

    /**
     * These start as blank NotationEntity objects and keep their last value, so an empty script
     * list still gives two items.
     */
    private var addHeadNullInfo: NotationEntity = NotationEntity() // 添加头的空数据
    private var addTailNullInfo: NotationEntity = NotationEntity() //添加尾的空数据

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MoodElasticTopAdapterHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.part_mood_page_item_elastic, parent, false)
        // mOnBaseClickListener is declared lower down but is already set here, because property
        // initializers run when the adapter is built.
        val createFromAsset = Typeface.createFromAsset(parent.context.assets, "fonts/Kelson Sans Bold.ttf")
        val options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer())
            .build()
        return MoodElasticTopAdapterHolder(view, createFromAsset, options, mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun onBindViewHolder(
        holder: MoodElasticTopAdapterHolder,
        position: Int
    ) {
        val elastic = mInfo[position]
        holder.onBind(elastic)
    }

    // 设置数据
    fun setScriptsData(scripts: List<NotationEntity>){
        // The old size is read before clear() empties mInfo, then handed to notify.
        val itemCount = itemCount
        mInfo.clear()
        if(scripts.isNotEmpty()){
            addTailNullInfo = scripts[0]
        }
        if(scripts.isNotEmpty()){
            val index = scripts.size - 1
            if(index >= 0){
                addHeadNullInfo = scripts[index]
            }
        }
        // 头部放最后一项、尾部放第一项
        mInfo.add(addHeadNullInfo)
        // Example: scripts [A, B, C] give mInfo [C, A, B, C, A], so script index i sits at
        // position i + 1.
        mInfo.addAll(scripts)
        mInfo.add(addTailNullInfo)
        notify(itemCount)
    }

    fun getMoodElasticTopItem(position: Int): NotationEntity?{
        // Any position outside 0 until itemCount throws and yields null.
        return try {
            mInfo[position]
        }catch (e: Exception){
            null
        }
    }

    // 刷新收藏状态
    fun onUpdateCollectStatusChanged(position: Int) {
        // Only this one padded position is rebound, not the copy of the same entity at the other
        // end of the list.
        notifyItemChanged(position)
    }

    // 统一点击事件
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.full_screen_click,
                R.id.mood_lv_elasticLyric->{// 全屏
                    callback.onItemClick()
                }
                R.id.mood_iv_elastic_collect->{// 乐谱--收藏
                    // The tag is the entity stored by the holder's onBind; a tag of any other type
                    // makes the click do nothing.
                    val notationEntity = v.getTag()
                    if (notationEntity is NotationEntity)
                        callback.onRequestScenarioCollectOperation(notationEntity)
                }
                R.id.ll_recording_but_view->{// 点击跳转录音页
                    val notationEntity = v.getTag()
                    if (notationEntity is NotationEntity)
                        callback.openActivity(notationEntity)
                }
                R.id.music_tv_followExampleUser->{// 关注当前样例用户
                    val entity = v.getTag()
                    if (entity is NotationEntity)
                        callback.followExampleUser(entity)
                }
            }
        }

    }
}
