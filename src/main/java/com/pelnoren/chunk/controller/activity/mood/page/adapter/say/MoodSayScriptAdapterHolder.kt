/*
 * Binds one script row: the collect icon reflects the current user's collect status, read
 * synchronously from MoodSayScriptCollectStatusManager, and the title and formatted content come
 * from the entity. The row body and the collect icon carry the entity as their tag and share
 * listeners supplied by the outer list adapter, which reads that tag to learn which script was
 * tapped.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.say

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusManager
import com.pelnoren.party.R

class MoodSayScriptAdapterHolder(
    itemView: View,
    mClickListener: OnBaseClickListener?,
    mLongClickListener: OnBaseLongClickListener
) :
    RecyclerView.ViewHolder(itemView) {

    private val mood_tv_say_title = itemView.findViewById<BaseTextView>(R.id.mood_tv_say_title)
    private val mood_iv_say_collect = itemView.findViewById<ImageView>(R.id.mood_iv_say_collect)
    private val open_sing_view = itemView.findViewById<View>(R.id.open_sing_view)
    private val mood_say_script_text = itemView.findViewById<BaseTextView>(R.id.mood_say_script_text)

    init {
        // Listeners are attached once per holder; only the tags change on rebinding, so the shared
        // listeners always see the entity bound last.
        mood_iv_say_collect.setOnClickListener(mClickListener)
        open_sing_view.setOnClickListener(mClickListener)
        open_sing_view.setOnLongClickListener(mLongClickListener)
    }

    fun onBind(item: MoodScriptDetailEntity?) {
        // A null item leaves the row showing its previous content and tags.
        if(item != null){
            //执行collect状态
            val statusManager = MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().userIdInt)
            // The status is queried on every bind, on the calling thread. Any value other than 0,
            // 1 or 2 leaves the icon's visibility and image as a recycled holder last had them.
            val collectStatus = statusManager.queryCollectStatusSync(item.id)
            when(collectStatus){
                //隐藏
                0 -> {
                    mood_iv_say_collect.visibility = View.GONE
                }
                //未收藏
                1 -> {
                    mood_iv_say_collect.visibility = View.VISIBLE
                    mood_iv_say_collect.setImageResource(R.drawable.mood_script_collect_public)
                }
                //已收藏
                2 -> {
                    mood_iv_say_collect.visibility = View.VISIBLE
                    mood_iv_say_collect.setImageResource(R.drawable.mood_script_collected_public)
                }
            }
            //设置标题
            mood_tv_say_title.text = item.title
            // 按照规则规范化内容的格式
            mood_say_script_text.text = item.contentEllipsisRule
            //设置点击的tag
            mood_iv_say_collect.tag = item
            open_sing_view.tag = item
            open_sing_view.tag = item

        }
    }
}
