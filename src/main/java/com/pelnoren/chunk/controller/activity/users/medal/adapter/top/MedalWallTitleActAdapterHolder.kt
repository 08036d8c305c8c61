/*
 * Binds a category entity to an activity-style title row in the medal wall title strip. The
 * underline shows when the entity is selected, and the image shows when it has new content. The
 * row root takes the entity as its tag and the shared click listener. The adapter creates this
 * holder only for entries whose hasActivity() is true.
 */
package com.pelnoren.chunk.controller.activity.users.medal.adapter.top

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.party.R

class MedalWallTitleActAdapterHolder(itemView: View, val mClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView){
    private val medalWallActivity_act:ImageView = itemView.findViewById(R.id.medalWallActivity_act)
    private val medalWallActivity_actLine:View = itemView.findViewById(R.id.medalWallActivity_actLine)
    private val medalWallActivity_actRoot:View = itemView.findViewById(R.id.medalWallActivity_actRoot)
    fun onBind(wallCategoriesEntity: WallCategoriesEntity){
        if(wallCategoriesEntity.select()){
            // INVISIBLE rather than GONE keeps the view's space, so the row does not resize when
            // the flags change.
            medalWallActivity_actLine.visibility = View.VISIBLE
        }else{
            medalWallActivity_actLine.visibility = View.INVISIBLE
        }
        if(wallCategoriesEntity.hasNew()){
            medalWallActivity_act.visibility = View.VISIBLE
        }else{
            medalWallActivity_act.visibility = View.INVISIBLE
        }
        // The listener must also implement View.OnClickListener, or this cast throws
        // ClassCastException.
        medalWallActivity_actRoot.setOnClickListener(mClickListener as View.OnClickListener)
        medalWallActivity_actRoot.tag = wallCategoriesEntity
    }
}
