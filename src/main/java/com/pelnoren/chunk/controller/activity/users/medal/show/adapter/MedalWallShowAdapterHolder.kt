/*
 * Binds one large medal page. A level with an acquired time is drawn with setLevel(false) and both
 * background views hidden. A level without one shows both the Lottie background and the plain
 * background, and its image is drawn with setLevel(true).
 */
package com.pelnoren.chunk.controller.activity.users.medal.show.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.show.entity.MedalWallsShowEntity
import com.pelnoren.party.R

class MedalWallShowAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val medalWallShowFragment_wall: MedalWallView = itemView.findViewById(R.id.medalWallShowFragment_wall)
    private val medalWallShowFragment_bg: LottieAnimationView = itemView.findViewById(R.id.medalWallShowFragment_bg)
    private val medalWallShowFragment_bg2: View = itemView.findViewById(R.id.medalWallShowFragment_bg2)

    fun onBind(medalWallsShowEntity: MedalWallsShowEntity) {
            // Both branches set both visibilities, so a recycled holder never keeps the previous
            // page's backgrounds.
            if (medalWallsShowEntity.hasAcquiredTime()) {
                medalWallShowFragment_wall.setLevel(
                    SimpleMedalWallEntity(
                        medalWallsShowEntity.levelId,
                        medalWallsShowEntity.medalId,
                        medalWallsShowEntity.level
                    ), false
                )
                medalWallShowFragment_bg.visibility = View.GONE
                medalWallShowFragment_bg2.visibility = View.GONE
            }else{
                medalWallShowFragment_bg.visibility = View.VISIBLE
                medalWallShowFragment_bg2.visibility = View.VISIBLE
                medalWallShowFragment_wall.setLevel(
                    SimpleMedalWallEntity(
                        medalWallsShowEntity.levelId,
                        medalWallsShowEntity.medalId,
                        medalWallsShowEntity.level
                    ), true
                )
            }

    }


}
