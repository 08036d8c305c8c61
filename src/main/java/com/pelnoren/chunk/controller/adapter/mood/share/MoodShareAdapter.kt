/*
 * Backs a RecyclerView list of mood entries that are shown as cards with a cover, counts, avatars
 * and an action button, and that load more pages through LoadMoreAdapter. The owner fills moodList
 * with setData or addData, removes entries with deleteMood and swaps one entry with
 * setNotifyLikeNum. Each of these records itemCount before changing the list and passes it to
 * notify. Binding reads the type constructor value and the isSelf flag, which is shared across
 * rows. Every row stores its position in view tags, so that the one shared click listener can look
 * the entry up again in moodList and report it through IAdapterListener.
 */
package com.pelnoren.chunk.controller.adapter.mood.share

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.MoodUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

/**
 * type 0 gives rows with a chorus count and an invite or join button; any other value gives rows
 * with a share button and optional chorus avatars.
 */
class MoodShareAdapter(
        context: Context,
        private val adapterListener: IAdapterListener?,
        private val type: Int) : LoadMoreAdapter<MoodShareAdapter.MoodViewHolder>() {
    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Owned copy of the caller's entries; lists passed in are copied, never kept.
     */
    private val moodList: MutableList<BaseMoodInfo> = ArrayList()
    /**
     * Chooses the type-0 button label on the next bind; it starts as true until a setData or
     * addData overload with the flag is called.
     */
    private var isSelf = true

    /**
     * Round avatars that fall back to the default head image.
     */
    private val mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer()).build()

    fun setData(moodList: List<BaseMoodInfo>?) {
        // The count is captured before clear() so notify receives the size the list had before the
        // change.
        val oldItemCount = itemCount
        this.moodList.clear()
        if (!CollectionUtils.isEmpty(moodList)) {
            this.moodList.addAll(moodList!!)
        }
        // Runs even when the new list is empty, so clearing an adapter that has content still
        // reaches notify.
        notify(oldItemCount)
    }

    fun setData(moodList: List<BaseMoodInfo>?, isSelf: Boolean) {
        val oldItemCount = itemCount
        this.moodList.clear()
        this.isSelf = isSelf
        if (!CollectionUtils.isEmpty(moodList)) {
            this.moodList.addAll(moodList!!)
        }
        notify(oldItemCount)
    }

    fun addData(moodList: List<BaseMoodInfo>?) {
        if (moodList == null || moodList.size == 0) {
            return
        }
        val oldItemCount = itemCount
        this.moodList.addAll(moodList)
        notify(oldItemCount)
    }

    fun addData(moodList: List<BaseMoodInfo>?, isSelf: Boolean) {
        // The flag is stored before the empty check, so it applies to later binds even when
        // nothing is appended and notify is skipped.
        this.isSelf = isSelf
        if (moodList == null || moodList.size == 0) {
            return
        }
        val oldItemCount = itemCount
        this.moodList.addAll(moodList)
        notify(oldItemCount)
    }

    fun deleteMood(feedId: String?) {
        // Only the first entry whose feedId matches is removed; with TextUtils.equals, a null id
        // matches the first entry that also has a null feedId.
        if (moodList.size == 0) {
            return
        }
        val oldItemCount = itemCount
        val size = moodList.size
        for (i in 0 until size) {
            if (TextUtils.equals(moodList[i].feedId, feedId)) {
                moodList.removeAt(i)
                // The break is needed: size was cached before the loop, so continuing after
                // removeAt would index past the end of the shrunk list.
                break
            }
        }
        // Called even when no entry matched, with the unchanged old count.
        notify(oldItemCount)
    }

    /**
     * Replaces the whole stored entry with the given object, not only its like count, and redraws
     * just that row.
     */
    fun setNotifyLikeNum(moodInfo: BaseMoodInfo?) {
        if (moodList.size == 0 || moodInfo == null) {
            return
        }
        val size = moodList.size
        for (i in 0 until size) {
            if (TextUtils.equals(moodList[i].feedId, moodInfo.feedId)) {
                moodList[i] = moodInfo
                notifyItemChanged(i)
                break
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, poition: Int): MoodViewHolder {
        val view = layoutInflater.inflate(R.layout.layout_mood_share_item_layout, viewGroup, false)
        return MoodViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MoodViewHolder, position: Int) {
        viewHolder.bindData(moodList[position], position)
    }

    override fun getItemCount(): Int {
        return moodList.size
    }

    /**
     * Returns the createTime of the last entry, or 0L when the list is empty.
     */
    fun getLastItemPublicTime(): Long {
        return if (CollectionUtils.isEmpty(moodList)) {
            0L
        } else {
            moodList[moodList.lastIndex].createTime
        }
    }

    interface IAdapterListener {
        fun onItemClick(moodInfo: BaseMoodInfo)

        fun onOptionClick(moodInfo: BaseMoodInfo)
    }

    /**
     * One listener is shared by every holder; the position comes from the clicked view's tag,
     * which bindData writes.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.bottomOptionTv -> {
                    val tag = v.tag
                    // A tag of -1 is what bindData writes for a null entry, so clicks on such rows
                    // are ignored.
                    if (tag is Int && tag > -1) {
                        adapterListener?.onOptionClick(moodList[tag])
                    }
                }

                R.id.rootView -> {
                    val tag = v.tag
                    if (tag is Int && tag > -1) {
                        adapterListener?.onItemClick(moodList[tag])
                    }
                }
            }
        }
    }

    /**
     * Inner so that binding can read type, isSelf, the listeners and both image option sets of the
     * adapter.
     */
    inner class MoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: View = itemView.findViewById(R.id.rootView)
        private val coverIv: AutoAdaptHeightImageView = itemView.findViewById(R.id.coverIv)
        private val mImgAvatarRight: AppCompatImageView = itemView.findViewById(R.id.mImgAvatarRight)
        private val mImgAvatarLeft: AppCompatImageView = itemView.findViewById(R.id.mImgAvatarLeft)
        private val chorusNumberLayout: LinearLayoutCompat = itemView.findViewById(R.id.chorusNumberLayout)
        private val chorusNumberTv: BaseTextView = itemView.findViewById(R.id.chorusNumberTv)
        private val mvIcon: AppCompatImageView = itemView.findViewById(R.id.mvIcon)

        private val nameTv: BaseTextView = itemView.findViewById(R.id.nameTv)
        private val publishTimeTv: BaseTextView = itemView.findViewById(R.id.publishTimeTv)
        private val likeCountTv: BaseTextView = itemView.findViewById(R.id.likeCountTv)
        private val playCountTv: BaseTextView = itemView.findViewById(R.id.playCountTv)
        private val bottomOptionTv: BaseTextView = itemView.findViewById(R.id.bottomOptionTv)
        private val statusTv: BaseTextView = itemView.findViewById(R.id.moodOpenStateFlag)

        init {
            bottomOptionTv.setOnClickListener(onBaseClickListener)

            rootView.setOnClickListener(onBaseClickListener)
        }

        /**
         * Every branch sets both the visible and the hidden state of a view, so a recycled holder
         * never keeps the look of the row it showed before.
         */
        fun bindData(moodInfo: BaseMoodInfo?, position: Int) {
            if (moodInfo != null) {
                // For example, type 0 with isSelf false yields the join label, while type 1 yields
                // the share label whatever isSelf is.
                bottomOptionTv.text = bottomOptionTv.context?.run {
                    if (type == 0) {
                        if (isSelf) {
                            getString(R.string.local_choose_friend_invite_default)
                        } else {
                            getString(R.string.chorus_home_join)
                        }
                    } else {
                        getString(R.string.share)
                    }
                }
                var showChoreUser = false
                if (type == 0) {
                    chorusNumberLayout.visibility = View.VISIBLE
                    chorusNumberTv.text = NumberUtil.formatNumber(chorusNumberTv.context, moodInfo.chorusCount)
                    showChoreUser = false
                } else {
                    chorusNumberLayout.visibility = View.GONE
                    chorusNumberTv.text = ""
                    // chorusStatus 1 defers to isBoard, so entries with status 1 and isBoard false
                    // show no avatars, just like statuses 0 and 3.
                    showChoreUser = when (moodInfo.chorusStatus) {
                        0 -> false
                        1 -> moodInfo.isBoard
                        2 -> true
                        else -> false
                    }
                }
                // showChoreUser can only be true for types other than 0, because the type-0 branch
                // always sets it to false.
                if (showChoreUser) {
                    mImgAvatarLeft.visibility = View.VISIBLE
                    mImgAvatarRight.visibility = View.VISIBLE
                    ImageLoader.ins().displayImage(moodInfo.user.portrait, mImgAvatarLeft, mAvatarOptions)
                    // The right avatar shows the chorus user's portrait; without a chorus user an
                    // empty URI makes the loader show the default head from mAvatarOptions.
                    ImageLoader.ins().displayImage(moodInfo.chorusUser?.portrait ?: "", mImgAvatarRight, mAvatarOptions)
                } else {
                    mImgAvatarLeft.visibility = View.GONE
                    mImgAvatarRight.visibility = View.GONE
                }
                // imageOptions is declared below but is initialized when the adapter is
                // constructed, before any holder exists.
                ImageLoader.ins().displayImage(moodInfo.cover, coverIv, imageOptions)
                likeCountTv.text = NumberUtil.formatNumber(likeCountTv.context, moodInfo.likeCount)

                val name = MoodUtils.buildMoodName(nameTv.context, moodInfo)
                // A null or empty result from buildMoodName becomes an empty string.
                nameTv.text = if (!TextUtils.isEmpty(name)) name else ""
                // Tags are refreshed on each bind, so a click reports the position this holder was
                // last bound to.
                bottomOptionTv.tag = position

                publishTimeTv.text = MoodUtils.buildPublishTime(moodInfo)
                playCountTv.text = NumberUtil.formatNumber(playCountTv.context, moodInfo.playCount)
                mvIcon.visibility = if (moodInfo.isMv) View.VISIBLE else View.GONE
                rootView.tag = position
                // status 2: visible to friends, 3: private
                when (moodInfo.status) {
                    2 -> {
                        statusTv.setText(R.string.mood_publish_type_friends_title)
                        statusTv.visibility = View.VISIBLE
                    }
                    3 -> {
                        statusTv.setText(R.string.mood_publish_type_private_title)
                        statusTv.visibility = View.VISIBLE
                    }
                    else -> {
                        statusTv.text = null
                        statusTv.visibility = View.GONE
                    }
                }
            } else {
                // Turns off the option button for a null entry, while the text fields are reset to
                // blanks or zero counts.
                bottomOptionTv.tag = -1
                nameTv.text = ""
                publishTimeTv.text = ""
                likeCountTv.text = "0"
                chorusNumberTv.text = "0"

                ImageLoader.ins().displayImage("", coverIv, imageOptions)
                statusTv.text = null
                statusTv.visibility = View.GONE
                bottomOptionTv.text = ""
            }
        }
    }

    /**
     * Rounded covers with corners of padding_normal pixels, falling back to the default mood
     * image.
     */
    private val imageOptions = LoadImageUtils.getBuilder(R.drawable.personalpage_mood_default).displayer(
            RoundedBitmapDisplayer(
                    context.resources.getDimensionPixelSize(R.dimen.padding_normal)
            )
    ).build()

}
