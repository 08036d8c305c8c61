/*
 * Keeps the ImageView of one introduction page, looked up once when the holder is built. bind
 * passes the given resource name, that view and the flag true to
 * SharkBiteConfig.Resources.displayImageResource.
 */
package com.pelnoren.chunk.game.sharkbite.dialog

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.party.R

class SharkBiteGameIntroductionDialogPagerHolder(contentView: View) :
        RecyclerView.ViewHolder(contentView) {

    private val sharkBiteGameIntroductionDialog_iv_content: ImageView =
            contentView.findViewById(R.id.sharkBiteGameIntroductionDialog_iv_content)

    fun bind(resourceName: String) {
        SharkBiteConfig.Resources.displayImageResource(resourceName, sharkBiteGameIntroductionDialog_iv_content, true)
    }
}
