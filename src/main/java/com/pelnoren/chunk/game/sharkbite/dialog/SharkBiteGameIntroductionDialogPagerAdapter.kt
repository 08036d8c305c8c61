/*
 * Feeds a paging RecyclerView with one page per string in imageResources. Each page is inflated
 * from the introduction item layout, and its holder is bound to the string at that position.
 */
package com.pelnoren.chunk.game.sharkbite.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.party.R

class SharkBiteGameIntroductionDialogPagerAdapter(val imageResources: Array<String>) :
        RecyclerView.Adapter<SharkBiteGameIntroductionDialogPagerHolder>() {

    override fun getItemCount(): Int = imageResources.size

    override fun onBindViewHolder(holder: SharkBiteGameIntroductionDialogPagerHolder, position: Int) {
        holder.bind(imageResources[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharkBiteGameIntroductionDialogPagerHolder {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        val ret = LayoutInflater.from(parent.context).inflate(R.layout.item_shark_bite_game_instroductrion, parent, false)
        return SharkBiteGameIntroductionDialogPagerHolder(ret)
    }
}
