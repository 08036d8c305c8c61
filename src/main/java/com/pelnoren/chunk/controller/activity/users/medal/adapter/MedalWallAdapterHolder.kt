/*
 * Binds one MedalWallsEntity to a grid cell: its name, a recent marker when isNew is set, the
 * medal icon through MedalWallView.setLevel, and a time or progress line. The text chosen depends
 * on three things: whether the fragment callback reports an activity, whether acquiredTime is 0,
 * and whether level has reached maxLevel. In every branch the icon's acquired flag is derived only
 * from acquiredTime being non-zero.
 */
package com.pelnoren.chunk.controller.activity.users.medal.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.fr.MedalWallFragmentCallback
import com.pelnoren.party.R

class MedalWallAdapterHolder(itemView: View, private val clicked: OnBaseClickListener, val callback: MedalWallFragmentCallback?) : RecyclerView.ViewHolder(itemView) {
    private val medalWallAdapter_wallIcon = itemView.findViewById<MedalWallView>(R.id.medalWallAdapter_wallIcon);
    private val medalWallAdapter_wallRecent = itemView.findViewById<ImageView>(R.id.medalWallAdapter_wallRecent);
    private val medalWallAdapter_wallName = itemView.findViewById<BaseTextView>(R.id.medalWallAdapter_wallName);
    private val medalWallAdapter_wallTime = itemView.findViewById<BaseTextView>(R.id.medalWallAdapter_wallTime);
    private val medalWallAdapter_root = itemView.findViewById<View>(R.id.medalWallAdapter_root);

    fun onBind(medalWallEntity: MedalWallsEntity?) {
        // A null entity leaves the views untouched, so a recycled row keeps its previous content.
        if (medalWallEntity == null) return;

        // The entity travels on the root view's tag, and the shared listener is attached to that
        // same view, so the click arrives with the view that carries it.
        medalWallAdapter_root.tag = medalWallEntity;
        medalWallAdapter_root.setOnClickListener(clicked);

        medalWallAdapter_wallName.text = medalWallEntity.name;

        if (medalWallEntity.isNew) {
            medalWallAdapter_wallRecent.visibility = View.VISIBLE;
        } else {
            medalWallAdapter_wallRecent.visibility = View.GONE;
        }

        val callback = callback
        // With an activity present, acquiredTime 0 marks a locked medal: the locked text and a
        // non-acquired icon are shown before any level check.
        if (callback != null && callback.hasActivity()) {
            if (medalWallEntity.acquiredTime == 0L) {
                medalWallAdapter_wallTime.setText(R.string.lolocked_text);
                medalWallAdapter_wallIcon.setLevel(medalWallEntity, false)
            } else {
                // Reaching maxLevel shows the acquisition date; for example, maxLevel 3 with level
                // 3 prints the date, while level 2 prints currentProgressValue and
                // nextProgressValue unformatted, such as 40 and 100.
                if (medalWallEntity.maxLevel <= medalWallEntity.level) {
                    medalWallAdapter_wallIcon.setLevel(medalWallEntity, medalWallEntity.acquiredTime != 0L)
                    medalWallAdapter_wallTime.text = medalWallAdapter_wallTime.resources.getString(
                        R.string.dress_collection_obtain_time,
                        TimeFormat.getTime(medalWallEntity.acquiredTime, TimeFormat.Pattern.yyyy_MM_dd)
                    )
                } else {
                    medalWallAdapter_wallTime.text = medalWallAdapter_wallTime.resources.getString(
                        R.string.current_max, medalWallEntity.currentProgressValue, medalWallEntity.nextProgressValue
                    )
                    medalWallAdapter_wallIcon.setLevel(medalWallEntity, medalWallEntity.acquiredTime != 0L)
                }
            }
        } else {
            // Without a callback or activity there is no locked case; the level check alone picks
            // the line, and progress values go through NumberUtil.formatNumber into the
            // current_max_s string.
            if (medalWallEntity.maxLevel <= medalWallEntity.level) {
                medalWallAdapter_wallIcon.setLevel(medalWallEntity, medalWallEntity.acquiredTime != 0L)
                medalWallAdapter_wallTime.text = medalWallAdapter_wallTime.resources.getString(
                    R.string.dress_collection_obtain_time,
                    TimeFormat.getTime(medalWallEntity.acquiredTime, TimeFormat.Pattern.yyyy_MM_dd)
                )
            } else {
                medalWallAdapter_wallTime.text = medalWallAdapter_wallTime.resources.getString(
                    R.string.current_max_s,
                    NumberUtil.formatNumber(medalWallAdapter_wallTime.context, medalWallEntity.currentProgressValue),
                    NumberUtil.formatNumber(medalWallAdapter_wallTime.context, medalWallEntity.nextProgressValue)
                )
                medalWallAdapter_wallIcon.setLevel(medalWallEntity, medalWallEntity.acquiredTime != 0L)
            }
        }
    }
}
