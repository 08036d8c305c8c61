/*
 * Feeds a custom flow layout with title rows from a guess-song result, each showing a styled title
 * name and a strip of circular user avatars. getView inflates a row or reuses one through the
 * ViewHolder stored in its tag, and bind resets the margin and spacers. The onLayoutLineFirstView
 * and onLayoutLineLastView callbacks then strip the left margin or the trailing spacer. Avatars
 * are filled when AvatarOverlappingLayout calls showImageView, using users copied at bind time.
 */
package com.pelnoren.chunk.controller.adapter.roomsub

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.app.widget.textview.UserTitle
import com.pelnoren.chunk.model.guess.song.GuessSongPraiseTitleInfo
import com.pelnoren.party.R

class GuessSongResultUserTitleAdapter : SingleTypeFlowLayout.BaseFlowItemAdapter {
    /**
     * Shared by all rows: loads avatars circle-cropped with a default head placeholder, and both
     * constructors build it the same way.
     */
    private val option: DisplayImageOptions
    /**
     * Holds a pixel size from getDimensionPixelSize, applied as the title's left margin on each
     * bind.
     */
    private var marginLeftSpaceDip = 0
    private val layoutInflater: LayoutInflater
    private var data: ArrayList<GuessSongPraiseTitleInfo>? = null

    constructor(inputLayoutInflater: LayoutInflater) : super() {
        option = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false).displayer(CircleBitmapDisplayer()).build()
        layoutInflater = inputLayoutInflater
        marginLeftSpaceDip = inputLayoutInflater.context.resources
            .getDimensionPixelSize(R.dimen.design_space_16)
    }

    constructor(context: Context) : super() {
        option = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false).displayer(CircleBitmapDisplayer()).build()
        layoutInflater = LayoutInflater.from(context)
        marginLeftSpaceDip = context.resources
            .getDimensionPixelSize(R.dimen.design_space_16)
    }

    override fun getView(convertView: View?, position: Int, parent: ViewGroup?): View {
        val holder: ViewHolder
        val itemView: View
        if (convertView == null) {
            val newItemView: View = layoutInflater.inflate(
                R.layout.guess_song_result_activity_usertitle_item_layout,
                parent,
                false
            )
            holder = ViewHolder(newItemView, option, marginLeftSpaceDip)
            itemView = holder.convertView
        } else {
            // Views inflated here carry their ViewHolder in the tag, set in its init, which is
            // what this cast relies on.
            holder = convertView.tag as ViewHolder
            itemView = convertView
        }
        // With no data getCount is 0, so the null branch runs only if the layout asks for a view
        // anyway.
        if (data != null) {
            holder.bind(data!![position])
        } else {
            holder.bind(null)
        }
        return itemView
    }

    override fun onLayoutLineLastView(view: View) {
        val tag = view.tag
        if (tag is ViewHolder) {
            tag.hideLastSpaceLine()
        }
    }

    override fun onLayoutLineFirstView(view: View) {
        val tag = view.tag
        if (tag is ViewHolder) {
            tag.hideFirstSpaceLine()
        }
    }

    override fun getCount(): Int {
        return if (data != null) data!!.size else 0
    }

    /**
     * Stores the list by reference and always calls notifyDataSetChanged, even when the same
     * instance is passed again after being changed in place.
     */
    fun setData(list: ArrayList<GuessSongPraiseTitleInfo>) {
        if (data != list) {
            data = list
        }
        notifyDataSetChanged()
    }

    class ViewHolder(
        val convertView: View,
        private val option: DisplayImageOptions,
        private val leftMargin: Int
    ) : AvatarOverlappingLayout.ShowAvatarListener {
        private val nickName: UserTitle? = convertView.findViewById(R.id.tvName)
        private val avatar: AvatarOverlappingLayout? =
            convertView.findViewById(R.id.avatarLayout)
        private val userList = mutableListOf<GuessSongPraiseTitleInfo.GuessSongPraiseTitleUserInfo>()
        private val firstSpaceLine: View? = convertView.findViewById(R.id.spaceLine)
        private val lastSpaceLine: View? = convertView.findViewById(R.id.spaceLineHalf)

        init {
            convertView.tag = this
        }

        /**
         * Restores the left margin and both spacers on every bind, since a reused view may have
         * had them removed by the line callbacks.
         */
        fun bind(info: GuessSongPraiseTitleInfo?) {
            nickName?.let {
                nickName.text = info?.name
                info?.let {
                    nickName.setStyle(3, info.praiseTemplateId)
                }
                var marginLayoutParams = nickName.layoutParams as ConstraintLayout.LayoutParams
                marginLayoutParams.setMargins(
                    leftMargin,
                    marginLayoutParams.topMargin,
                    marginLayoutParams.rightMargin,
                    marginLayoutParams.bottomMargin
                )
                nickName.layoutParams = marginLayoutParams
            }
            userList.clear()
            // A null info leaves userList empty, so showImageView hides every avatar view.
            info?.let { userList.addAll(it.users) }
            avatar?.let {
                avatar.visibility = View.VISIBLE
                // Registering this holder makes the avatar layout call showImageView, which reads
                // the userList filled just above.
                avatar.setAvatarListListener(this)
            }
            firstSpaceLine?.visibility = View.VISIBLE
            lastSpaceLine?.visibility=View.VISIBLE
        }

        /**
         * Right-aligns users onto the views: offset = viewCount - userCount, and the index
         * expression reduces to index - offset. With 5 views and 3 users, offset is 2, so views 0
         * and 1 are hidden and views 2-4 show users 0-2. With 3 views and 5 users, offset is -2
         * and views 0-2 show users 2-4, so only the last users appear.
         */
        override fun showImageView(imageViewList: List<CircleImageView>) {
            val viewCount = imageViewList.size
            val userCount = userList.size
            val offset = viewCount - userCount
            var index = 0
            while (index < viewCount) {
                if (index >= offset) {
                    val tmpIndex = userCount - 1 - (userCount - (index - offset) - 1)
                    val tmp: GuessSongPraiseTitleInfo.GuessSongPraiseTitleUserInfo =
                        userList[tmpIndex]
                    ImageLoader.ins().displayImage(tmp.portrait, imageViewList[index], option)
                    imageViewList[index].visibility = View.VISIBLE
                } else {
                    imageViewList[index].visibility = View.GONE
                }
                index++
            }
        }

        fun hideLastSpaceLine() {
            lastSpaceLine?.let {
                lastSpaceLine.visibility = View.GONE
            }
        }

        /**
         * Sets only the title's left margin to zero and leaves firstSpaceLine untouched; bind puts
         * the margin back on the next use.
         */
        fun hideFirstSpaceLine() {
            nickName?.let {
                var marginLayoutParams = nickName.layoutParams as ConstraintLayout.LayoutParams
                marginLayoutParams.setMargins(
                    0,
                    marginLayoutParams.topMargin,
                    marginLayoutParams.rightMargin,
                    marginLayoutParams.bottomMargin
                )
                nickName.layoutParams = marginLayoutParams
                nickName.postInvalidate()
            }
        }
    }
}
