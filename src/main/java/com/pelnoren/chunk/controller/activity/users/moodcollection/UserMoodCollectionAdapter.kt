/*
 * Backs a RecyclerView of collected mood entries, where each card shows a cover, a title, an
 * author, two chorus avatars and an optional check box. Callers push pages in through setNewData
 * and addData and remove items by feedId. Each entity's isChecked flag in the adapter's list is
 * the record of selection. Binding happens in the inner view holder, which reads the adapter's
 * edit flag and stores the bound position and check box as view tags. The shared click and
 * long-click listeners read those tags back, flip selection in edit mode and report to the
 * registered ICollectedSelectListener.
 */
package com.pelnoren.chunk.controller.activity.users.moodcollection

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.party.R

class UserMoodCollectionAdapter : LoadMoreAdapter<RecyclerView.ViewHolder>() {

    /**
     * Loaded from the app's assets once per adapter and applied only to the chorus count text.
     */
    private val mTypeface: Typeface =
        Typeface.createFromAsset(BaseApplication.getContext()?.assets, "fonts/Kelson Sans Bold.ttf")
    private val avatarBuildLeft: DisplayImageOptions
    private val avatarBuildRight: DisplayImageOptions
    private val imgBuild: DisplayImageOptions

    /**
     * Backing list for every position. Binding hands out these same entity objects, so their
     * isChecked flags persist across rebinds and scrolling.
     */
    private var dataList: ArrayList<UserMoodCollectEntity> = ArrayList()

    private var mListener: ICollectedSelectListener? = null

    /**
     * Edit mode: when true, every row shows its check box, taps toggle selection and long presses
     * are disabled.
     */
    private var isShowEdit = false

    /**
     * Only setSelectedAll fills this, and single-row toggles do not update it. The same list
     * instance is handed to the listener and is cleared on the next setSelectedAll call.
     */
    private var mSelectFeedIdAllArray = mutableListOf<String>()

    /**
     * The left avatar falls back to the default head and the right one to the add icon, and both
     * are drawn as circles. Covers get 5 dp rounded corners.
     */
    init {
        this.avatarBuildLeft = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer())
            .build()


        this.avatarBuildRight = LoadImageUtils.getBuilder(R.drawable.public_mood_collection_add)
            .displayer(CircleBitmapDisplayer())
            .build()

        this.imgBuild = LoadImageUtils.getBuilder(R.drawable.public_mood_collection_default)
                .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(5f)))
                .build()
    }

    /**
     * Only one listener is kept, and null stops all callbacks because every call site checks for
     * null first.
     */
    public fun setListener(listener: ICollectedSelectListener?) {
        this.mListener = listener
    }

    /**
     * A null list is ignored, and an empty one clears the adapter. The count is read before
     * clearing so notify gets the old size: 20 old rows replaced by 5 new ones passes 20.
     */
    public fun setNewData(data: ArrayList<UserMoodCollectEntity>?) {
        if (data != null) {
            val itemCount = itemCount
            this.dataList.clear()
            this.dataList.addAll(data)
            notify(itemCount)
        }
    }

    public fun addData(data: ArrayList<UserMoodCollectEntity>?) {
        if (data != null) {
            val size = this.dataList.size
            // New rows start at the old size, so with 10 rows and 5 added, positions 10 to 14 are
            // reported as inserted.
            this.dataList.addAll(data)
            notifyItemRangeInserted(size, data.size)
        }
    }

    /**
     * Only the first entity whose feedId matches is removed. If none matches, the list is
     * untouched, but notify still runs with the prior count.
     */
    public fun remove(feedId: String?) {
        if (feedId != null) {
            val itemCount = itemCount
            var position = -1
            var index = -1
            for (entity in dataList) {
                index++
                if (entity.feedId == feedId) {
                    position = index
                    break
                }
            }
            if (position >= 0) {
                dataList.removeAt(position)
            }
            notify(itemCount)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_mood_collect, parent, false)
        return UserMoodCollectViewHolder(view)
    }

    public fun getDataSize() = this.dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserMoodCollectViewHolder) {
            holder.onBindUI(
                this.dataList[position],
                this.avatarBuildLeft,
                this.avatarBuildRight,
                this.imgBuild,
                this.mTypeface
            )
        }
    }

    public interface ICollectedSelectListener {

        public fun onSelected(
            selectedAll: Boolean,
            feedIdAllArray: MutableList<String>
        )
        public fun onSelected(
            info: SelectDataInfo,
            feedId: String,
            isCheck: Boolean
        )

        fun onMoodInfo(info: UserMoodCollectEntity)

        fun onLongClickMoodInfo(info: UserMoodCollectEntity, position: Int)
    }

    /**
     * Returns a fresh snapshot. isSelectAll is true only when the list is non-empty and every
     * entity is checked, and selectNum counts the checked ones: 3 rows with 2 checked give false
     * and 2.
     */
    private fun isSelectedAll(): SelectDataInfo {
        val info = SelectDataInfo()
        if (CollectionUtils.isEmpty(this.dataList)) {
            info.isSelectAll = false
            info.selectNum = 0
            return info
        }
        var isSelected = true
        var selectNum = 0
        for (entity in dataList) {
            if (!entity.isChecked) {
                isSelected = false
            } else {
                selectNum++
            }
        }
        info.isSelectAll = isSelected
        info.selectNum = selectNum
        return info
    }

    /**
     * Collects the checked entities in list order; the entries are the adapter's own objects, not
     * copies.
     */
    public fun getSelectedList(): ArrayList<UserMoodCollectEntity> {
        val list = ArrayList<UserMoodCollectEntity>()
        if (CollectionUtils.isEmpty(this.dataList)) {
            return list
        }
        for (entity in dataList) {
            if (entity.isChecked) {
                list.add(entity)
            }
        }
        return list
    }

    /**
     * Sets every entity's isChecked to the given value and, when selecting, records each feedId.
     * On an empty list nothing is notified and the listener is not called.
     */
    public fun setSelectedAll(isSelectedAll: Boolean) {
        val itemCount = itemCount
        mSelectFeedIdAllArray.clear()
        if (!CollectionUtils.isEmpty(this.dataList)) {
            for (entity in this.dataList) {
                entity.isChecked = isSelectedAll
                if (isSelectedAll) {
                    mSelectFeedIdAllArray.add(entity.feedId)
                }
            }
            notify(itemCount)
            if (mListener != null) {
                mListener!!.onSelected(isSelectedAll, mSelectFeedIdAllArray)
            }
        }
    }

    /**
     * Switches edit mode and then rebinds, so every holder re-reads isShowEdit for its check box
     * visibility and long-click handler.
     */
    public fun isShowCheckBoxVis(isShow: Boolean) {
        val itemCount = itemCount
        this.isShowEdit = isShow
        notify(itemCount)
    }

    override fun getItemCount() = this.dataList.size

    inner class UserMoodCollectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val img: ImageView = itemView.findViewById(R.id.item_user_mood_collect_img)
        private val moodCollectBg: View = itemView.findViewById(R.id.item_user_mood_collect_bg)
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        private val rootView: View = itemView.findViewById(R.id.rootView)
        private val videoImg: View = itemView.findViewById(R.id.item_user_mood_collect_video_img)
        private val itemMoodChorusInfo: View = itemView.findViewById(R.id.itemMoodChorusInfo)
        private val chorusCountLayout: View = itemView.findViewById(R.id.chorusCountLayout)
        private val itemMoodChorusAvatarRight: ImageView =
            itemView.findViewById(R.id.itemMoodChorusAvatarRight)
        private val itemMoodChorusAvatarLeft: ImageView =
            itemView.findViewById(R.id.itemMoodChorusAvatarLeft)
        private val videoName: BaseTextView = itemView.findViewById(R.id.item_user_mood_collect_video_name)
        private val videoAuthor: BaseTextView =
            itemView.findViewById(R.id.item_user_mood_collect_video_author)
        private val chorusNumber: BaseTextView = itemView.findViewById(R.id.chorusNumber)

        /**
         * Order matters here: the unavailable-item block below runs after the chorus and video
         * settings so that it can hide those views again.
         */
        fun onBindUI(
            info: UserMoodCollectEntity,
            avatarBuildLeft: DisplayImageOptions,
            avatarBuildRight: DisplayImageOptions,
            imgBuild: DisplayImageOptions,
            mTypeface: Typeface
        ) {
            ImageLoader.ins().displayImage(
                info.user?.portrait,
                itemMoodChorusAvatarLeft,
                avatarBuildLeft)
            ImageLoader.ins().displayImage(
                info.chorusUser?.portrait,
                itemMoodChorusAvatarRight,
                avatarBuildRight)
            if (info.isMv == 1) {
                videoImg.visibility = View.VISIBLE
            } else {
                videoImg.visibility = View.GONE
            }
            videoName.text = info.title
            videoAuthor.text = info.user?.nickname?.toString() ?: ""
            chorusNumber.typeface = mTypeface

            // Status 0 hides the avatar row but keeps its space. Status 1 shows the avatars and
            // count only when isBoard is 1, with a transparent backing behind the right avatar.
            // Status 2 shows the avatars, hides the count layout and gives the right avatar a
            // white oval backing.
            when (info.chorusStatus) {
                0 -> {
                    itemMoodChorusInfo.visibility = View.INVISIBLE
                    chorusCountLayout.visibility = View.GONE
                }
                1 -> {
                    when (info.isBoard) {
                        1 -> {
                            itemMoodChorusInfo.visibility = View.VISIBLE
                            chorusCountLayout.visibility = View.VISIBLE
                            chorusNumber.text = NumberUtil.formatNumber(
                                chorusNumber.context,
                                info.chorusCount.toLong()
                            )
                            itemMoodChorusAvatarRight.background = ColorDrawable(Color.TRANSPARENT)
                        }
                        else -> {
                            itemMoodChorusInfo.visibility = View.INVISIBLE
                            chorusCountLayout.visibility = View.GONE
                        }
                    }
                }
                2 -> {
                    itemMoodChorusInfo.visibility = View.VISIBLE
                    chorusCountLayout.visibility = View.GONE
                    chorusNumber.text = NumberUtil.formatNumber(
                        chorusNumber.context,
                        info.chorusCount.toLong()
                    )
                    itemMoodChorusAvatarRight.background =
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.shape_solid_white_oval
                        )
                }
            }
            // Any of these six flags equal to 1 marks the item unavailable. It then gets the
            // default cover, muted text colours, no chorus row, count or video icon, and a
            // transparent background. The click listener repeats the same test.
            if (info.isInAuthorBlacklist==1
                || info.isForbidden==1
                || info.isAuthorRemoved==1
                || info.isDelete==1
                || info.isUnableToVisit == 1
                || info.hasOtherError==1) {
                ImageLoader.ins().displayImage(
                    R.drawable.public_mood_collection_default,
                    img,
                    imgBuild)
                videoName.setTextColor(ContextCompat.getColor(itemView.context, R.color.SIREN_text_2))
                videoAuthor.setTextColor(ContextCompat.getColor(itemView.context, R.color.yc_20b))
                itemMoodChorusInfo.visibility = View.GONE
                chorusCountLayout.visibility = View.GONE
                videoImg.visibility = View.GONE
                moodCollectBg.background = ColorDrawable(Color.TRANSPARENT)
            } else {
                ImageLoader.ins().displayImage(info.cover,
                    img,
                    imgBuild)
                videoName.setTextColor(ContextCompat.getColor(itemView.context, R.color.yc_80b))
                videoAuthor.setTextColor(ContextCompat.getColor(itemView.context, R.color.yc_50b))
                // The card background drawable is applied only when the cover options report no
                // fail image.
                if (!imgBuild.shouldShowImageOnFail()) {
                    moodCollectBg.background = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.user_mood_collect_item_bg
                    )
                }
            }

            if (isShowEdit) {
                checkBox.visibility = View.VISIBLE
            } else {
                checkBox.visibility = View.GONE
            }
            // The check box is reset from the entity on every bind because a recycled holder still
            // shows its previous row's state.
            checkBox.isChecked = info.isChecked
            // The position and check box are stored as tags because one click listener serves all
            // rows and reads them back. layoutPosition is captured at bind time, and that value
            // indexes dataList on click.
            rootView.setTag(R.id.tag_0,layoutPosition)
            rootView.setTag(R.id.tag_1,checkBox)
            rootView.setOnClickListener(mOnClickListener)
            // Long press is cleared in edit mode, so only taps act on rows while selecting.
            if (isShowEdit) {
                rootView.setOnLongClickListener(null)
            } else {
                rootView.setOnLongClickListener(mOnLongClickListener)
            }
        }
    }

    /**
     * One handler serves every row. Unavailable items toggle selection in edit mode and otherwise
     * go to onMoodInfo. Available items toggle only in edit mode but always report onSelected, so
     * outside edit mode the listener receives the unchanged flag.
     */
    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            val position = v.getTag(R.id.tag_0) as Int
            val info = dataList[position]
            val checkBox = v.getTag(R.id.tag_1) as CheckBox
            if (info.isInAuthorBlacklist==1
                || info.isForbidden==1
                || info.isAuthorRemoved==1
                || info.isDelete==1
                || info.isUnableToVisit == 1
                || info.hasOtherError==1) {
                if (isShowEdit) {
                    info.isChecked = !info.isChecked
                    checkBox.isChecked = info.isChecked
                    if (mListener!=null) {
                        // Selection totals are recomputed over the whole list on every toggle, so
                        // the listener always gets current counts.
                        mListener!!.onSelected(isSelectedAll(), info.feedId, info.isChecked)
                    }
                } else {
                    if (mListener!=null) {
                        mListener!!.onMoodInfo(info)
                    }
                }
            } else {
                if (isShowEdit) {
                    info.isChecked = !info.isChecked
                    checkBox.isChecked = info.isChecked
                }
                if (mListener!=null) {
                    mListener!!.onSelected(isSelectedAll(), info.feedId, info.isChecked)
                }
            }
        }
    }

    /**
     * Reports the pressed entity with the position read from the tag set at bind time. The return
     * value comes from the base class.
     */
    private val mOnLongClickListener = object : OnBaseLongClickListener() {
        override fun onLongClick(v: View?): Boolean {
            val position = v?.getTag(R.id.tag_0) as Int
            val info: UserMoodCollectEntity = dataList[position]
            if (mListener!=null) {
                mListener!!.onLongClickMoodInfo(info, position)
            }
            return super.onLongClick(v)
        }
    }

    /**
     * Result holder for isSelectedAll, built new on each call so callers never share an instance.
     */
    class SelectDataInfo{
        var isSelectAll: Boolean = false
        var selectNum: Int = 0
    }

}
