/*
 * Binds one button in the strip of medal levels: a medal image, a trailing divider and a clickable
 * root view. The root's tag holds the adapter position, so the one shared click listener can tell
 * which button was tapped. A selected entry is drawn fully opaque and animated to 110% size. Other
 * entries fade to 30% alpha and animate back to normal size, and this is redone on each bind.
 */
package com.pelnoren.chunk.controller.activity.users.medal.show.adapter

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.show.entity.MedalWallsShowEntity
import com.pelnoren.party.R

class MedalWallButtonAdapterHolder(itemView: View, private  val mClickListener :OnBaseClickListener) :
    RecyclerView.ViewHolder(itemView) {
    private val medalWallButtonRewardAdapter_wall: MedalWallView = itemView.findViewById(R.id.medalWallButtonRewardAdapter_wall)
    private val medalWallButtonRewardAdapter_lingRight: View = itemView.findViewById(R.id.medalWallButtonRewardAdapter_lingRight)
    private val medalWallButtonRewardAdapter_rootView: View = itemView.findViewById(R.id.medalWallButtonRewardAdapter_rootView)

    fun getMClickListener(): OnBaseClickListener {
        return mClickListener
    }

    fun onBind(position: Int, count: Int, itemInfo: MedalWallsShowEntity?) {
        if(itemInfo != null) {
            // The second setLevel argument is true only for levels without an acquired time.
            if (itemInfo.hasAcquiredTime()) {
                medalWallButtonRewardAdapter_wall.setLevel(
                    SimpleMedalWallEntity(
                        itemInfo.levelId,
                        itemInfo.medalId,
                        itemInfo.level
                    ), false
                )
            } else {
                medalWallButtonRewardAdapter_wall.setLevel(
                    SimpleMedalWallEntity(
                        itemInfo.levelId,
                        itemInfo.medalId,
                        itemInfo.level
                    ), true
                )
            }

        }
        // The divider is hidden on the last button. For example, with count 3, positions 0 and 1
        // show it and position 2 hides it.
        medalWallButtonRewardAdapter_lingRight.visibility = if(position == count - 1 || count == 1) View.GONE else View.VISIBLE
        // The tag is rewritten on each bind because holders are recycled, and a stale tag would
        // report the wrong position on click.
        medalWallButtonRewardAdapter_rootView.tag = position
        medalWallButtonRewardAdapter_rootView.setOnClickListener(mClickListener)
        // A null entry is treated as unselected.
        if(itemInfo != null && itemInfo.isSelect()){
            medalWallButtonRewardAdapter_wall.alpha = 1f
            ViewCompat.animate(medalWallButtonRewardAdapter_wall)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .start()
        }else{
            medalWallButtonRewardAdapter_wall.alpha = 0.3f
            ViewCompat.animate(medalWallButtonRewardAdapter_wall)
                .scaleX(1f)
                .scaleY(1f)
                .start()
        }
        // The divider stays at 0.3 alpha whatever the selection state.
        medalWallButtonRewardAdapter_lingRight.alpha = .3f
    }
}
