/*
 * Shows a row of emoji images, loaded from URLs or local files, inside a LinearLayout that is
 * centred vertically in the ConstraintLayout it is added to. Each show call clears the row first
 * and then adds one equally weighted ImageView per item. The images share the width, with a gap
 * after each one except the last. Adding the holder to a container reapplies the centring
 * constraints and empties the row.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicHolder
import com.pelnoren.party.R

import java.io.File

/**
 * @desc   显示表情道具
 */

class GuessSongEmojiHolder(
    inflater: LayoutInflater,
    parent: ConstraintLayout?,
) : GuessSongTopicHolder {

    private val mOption: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.songquiz_emoji_placeholder).build()

    /**
     * Fixed height, and maximum width and height, of each emoji view, in pixels.
     */
    private val dip32 = DipPxConversion.dip2px(32f)

    /**
     * Right margin placed after every emoji except the last.
     */
    private val paddingNormal = DipPxConversion.dip2px(10f)

    private val mLayout: View = inflater.inflate(R.layout.holder_guess_song_property_emoji_layout, parent, false)
    private val mLlGuessSongPropertyEmoji: LinearLayout =
        mLayout.findViewById(R.id.mLlGuessSongPropertyEmoji)

    override fun reset() {
        mLlGuessSongPropertyEmoji.removeAllViews()
        mLlGuessSongPropertyEmoji.requestLayout()
    }

    override fun addToContainer(container: ConstraintLayout?) {
        if (mLayout.parent != container) {
            (mLayout.parent as? ViewGroup)?.removeView(mLayout)
            container?.addView(mLayout, 0)
        }
        // Runs on every add, even when the view is already attached, so the constraints are reset
        // and the row is emptied each time.
        onReceivedSetLayoutParams()
    }

    override fun removeFromContainer() {
        (mLayout.parent as? ViewGroup)?.removeView(mLayout)
    }

    /**
     * 把该区域调整到中间
     */
    private fun onReceivedSetLayoutParams() {
        (mLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Constraining both top and bottom to the parent centres the block vertically.
            this.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            this.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        mLayout.requestLayout()
        reset()
    }

    /**
     * 显示表情
     * @param urls 表情图片地址
     */
    fun onReceivedShowEmoji(urls: List<String>?) {
        reset()
        // A null list leaves the row empty. For example, three URLs give indexes 0, 1 and 2; only
        // index 2 counts as last, so the first two get the 10dp right margin.
        urls?.forEachIndexed { index, s ->
            val imageView = getImageView(mLlGuessSongPropertyEmoji.context, index == urls.size - 1)
            ImageLoader.ins().displayImage(s, imageView, mOption)
            mLlGuessSongPropertyEmoji.addView(imageView)
        }
    }

    /**
     * 显示表情
     * @param files 高清图文件
     */
    fun onReceivedShowEmojiFormFile(files: Array<File>) {
        reset()
        files.forEachIndexed { index, file ->
            val imageView = getImageView(mLlGuessSongPropertyEmoji.context, index == files.size - 1)
            ImageLoader.ins().displayImage(Uri.fromFile(file).toString(), imageView, mOption)
            mLlGuessSongPropertyEmoji.addView(imageView)
        }
    }

    private fun getImageView(context: Context, isLast: Boolean): ImageView {
        return ImageView(context).apply {
            // A width of 0 with weight 1 makes the LinearLayout split its free width evenly among
            // the emojis, while the height stays fixed at 32dp.
            layoutParams = LinearLayout.LayoutParams(
                0, dip32
            ).apply {
                weight = 1f
                setMargins(0, 0, if (isLast) 0 else paddingNormal, 0)
            }
            maxHeight = dip32
            maxWidth = dip32
            setImageResource(R.drawable.songquiz_emoji_placeholder)
        }
    }
}
