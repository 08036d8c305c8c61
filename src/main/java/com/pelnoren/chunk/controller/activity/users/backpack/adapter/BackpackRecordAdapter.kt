/*
 * Shows backpack records in a RecyclerView, picking one of three row layouts from each record's
 * type string and adding a single footer row after the data. getNorItemCount adds the footer slot,
 * and getNorItemType maps a position to a view type. getLayoutId and createHolder turn that view
 * type into a layout and a holder, and convert binds the record at that position to the holder.
 * The four view-type constants are shared by these methods, so a new type needs a branch in each
 * of them.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.controller.activity.users.backpack.info.BackpackRecordInfo
import com.pelnoren.chunk.model.user.backpack.DressDecorationType
import com.pelnoren.party.R

class BackpackRecordAdapter : BaseMoreAdapter<BackpackRecordInfo>() {

    /**
     * Values matched against treasureInfo.type in BackpackRecordViewHolder. Any other value skips
     * setImageResource, so the image keeps whatever it showed before.
     */
    private val gold = "gold"
    private val silver = "silver"
    private val bronze = "bronze"

    /**
     * Values matched against treasureInfo.status. Any other status leaves the send label's text
     * and background as they were last set.
     */
    private val failed = -1
    private val scheduled = 0
    private val sent = 1

    //记录类型
    private val TYPE_NORMAL = 0//原有类型（宝箱记录）
    /**
     * View-type ids. getLayoutId and createHolder send every unmatched value to the footer, so
     * each non-footer type must be listed in both.
     */
    private val TYPE_LIMIT_TIME_DRESS = 1//限时道具
    private val TYPE_MEMENTO = 2//房间回忆
    private val TYPE_FOOTER = 3//记录底部

    /**
     * Both methods go through setData. clearData passes null instead of a list.
     */
    fun setNewData(data: ArrayList<BackpackRecordInfo>?) {
        setData(data)
    }

    fun clearData() {
        setData(null)
    }

    /**
     * Returns the createTime of the last record as a Long. It gives null when that record or its
     * createTime is null, and 0 when the list is empty.
     */
    fun getOffsetTime(): Long? {
        return if (mData.size > 0) {
            mData[mData.size - 1]?.createTime?.toLong()
        } else 0L
    }

    /**
     * With 10 records there are 11 rows, and row 10 is the footer. An empty list gives 0 rows, so
     * a footer never appears on its own.
     */
    override fun getNorItemCount(): Int {
        return if (mData.size > 0) {
            mData.size + 1
        } else 0
    }

    /**
     * getOrNull makes the footer position, which equals mData.size, return null instead of
     * throwing.
     */
    override fun getItem(position: Int): BackpackRecordInfo? {
        return mData.getOrNull(position)
    }

    fun getDataSize() = mData.size

    override fun getNorItemType(position: Int): Int {
        // The footer check must come first, because mData[position] at position == mData.size
        // would be out of range.
        if (position == getNorItemCount() - 1) {
            //footer
            return TYPE_FOOTER
        }

        // A null record or null type falls into else and is shown as a normal treasure-box row.
        return when (mData[position]?.type) {
            "decoration" -> TYPE_LIMIT_TIME_DRESS
            "memento" -> TYPE_MEMENTO
            else -> TYPE_NORMAL
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return when {
            viewType == TYPE_NORMAL -> R.layout.backpack_record_rv_item//宝箱记录
            viewType == TYPE_LIMIT_TIME_DRESS -> R.layout.backpack_record_rv_decoration_item//限时道具记录
            viewType == TYPE_MEMENTO -> R.layout.backpack_record_rv_memento_item//留念记录
            else -> R.layout.backpack_record_rv_item_footer
        }
    }

    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == TYPE_NORMAL -> BackpackRecordViewHolder(view)
            viewType == TYPE_LIMIT_TIME_DRESS -> DecorationViewHolder(view)
            viewType == TYPE_MEMENTO -> MementoViewHolder(view)
            else -> BackpackFooterViewHolder(view)
        }
    }

    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: BackpackRecordInfo?) {
        // The itemData parameter is not used; each branch fetches the record again through
        // getItem. A null record skips binding, so the recycled row keeps its earlier content.
        if (holder is BackpackRecordViewHolder) {
            getItem(position)?.let { holder.onBindUI(it) }
        } else if (holder is DecorationViewHolder) {
            getItem(position)?.let { holder.onBindUI(it) }
        } else if (holder is MementoViewHolder) {
            getItem(position)?.let { holder.onBindUI(it) }
        } else if (holder is BackpackFooterViewHolder) {
            // The footer needs no record, so it is bound even though getItem returns null at its
            // position.
            holder.onBindView()
        }
    }


    inner class BackpackRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var pictureView: AppCompatImageView = itemView.findViewById(R.id.pictureView)
        private var boxName: BaseTextView = itemView.findViewById(R.id.box_name)
        private var send: BaseTextView = itemView.findViewById(R.id.send)
        private var createTime: BaseTextView = itemView.findViewById(R.id.use_time_numb)
        private var roomCode: BaseTextView = itemView.findViewById(R.id.send_room_numb)
        private var sendTime: BaseTextView = itemView.findViewById(R.id.send_time_numb)

        fun onBindUI(info: BackpackRecordInfo) {
            // Records without treasureInfo return here before any view is touched.
            val treasureInfo = info.treasureInfo ?: return
            when (treasureInfo.type) {
                gold -> pictureView.setImageResource(R.drawable.room_closed_gold_box)
                silver -> pictureView.setImageResource(R.drawable.room_closed_silver_box)
                bronze -> pictureView.setImageResource(R.drawable.room_closed_copper_box)
            }
            when (treasureInfo.status) {
                failed -> {
                    send.text = send.context.getText(R.string.backpack_failed)
                    send.background = ContextCompat.getDrawable(send.context, R.drawable.backpack_failed)
                }
                scheduled -> {
                    send.text = send.context.getText(R.string.backpack_scheduled)
                    send.background = ContextCompat.getDrawable(send.context, R.drawable.backpack_scheduled)
                }
                sent -> {
                    send.text = send.context.getText(R.string.backpack_sent)
                    send.background = ContextCompat.getDrawable(send.context, R.drawable.backpack_sent)
                }
            }
            // Fills the name format string with the record's name and its num count.
            boxName.text = boxName.context.getString(R.string.backpack_item_name_string, info.name, info.num)
            roomCode.text = treasureInfo.roomCode.toString()
            // A null createTime gives null from the let chain, which sets the text to null.
            createTime.text = info.createTime?.toLong()?.let { TimeFormat.getCommonFormatTime2ByServer(it) }
            // Formats treasureInfo.sendTime with the yyyy_MM_dd_HH_mm pattern, unlike createTime,
            // which goes through the server-time formatter.
            sendTime.text = TimeFormat.getTime(treasureInfo.sendTime, TimeFormat.Pattern.yyyy_MM_dd_HH_mm)
        }
    }

    inner class DecorationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var pictureView: AppCompatImageView = itemView.findViewById(R.id.pictureView)
        private var decorationName: BaseTextView = itemView.findViewById(R.id.box_name)
        private var decorationTime: BaseTextView = itemView.findViewById(R.id.decorationTime)//有效时间
        private var decorationUseNum: BaseTextView = itemView.findViewById(R.id.decorationUseNum)
        private var createTime: BaseTextView = itemView.findViewById(R.id.use_time_numb)//获取时间
        private var decorationType: BaseTextView = itemView.findViewById(R.id.decorationType)//获取方式
        private var limitTimeFlag: BaseTextView = itemView.findViewById(R.id.limitTimeFlag)//限时道具标记
        /**
         * The image options are built once per holder and reused on every bind.
         */
        private val itemDisplayImageOptions = LoadImageUtils.getBuilder().build()


        fun onBindUI(info: BackpackRecordInfo) {
            val decoration = info.decoration
            decorationName.text = info.name
            // When decoration is null, only the name and the use count below are set.
            if (decoration != null) {
                ImageLoader.ins().displayGifImage(decoration.icon, pictureView, itemDisplayImageOptions)
                createTime.text = info.createTime?.toLong()?.let { TimeFormat.getCommonFormatTime2ByServer(it) }



                // Only a positive day count shows the limit flag and validity text; otherwise the
                // flag is hidden and decorationTime is cleared.
                if (decoration.day > 0) {
                    // For example, day = 7 fills limit_time_day2 with 7. decorationTime then uses
                    // the plural form chosen by 7, again with 7 as the argument.
                    limitTimeFlag.text = limitTimeFlag.context.resources.getString(R.string.limit_time_day2, decoration.day)
                    limitTimeFlag.visibility = View.VISIBLE
                    decorationTime.text = limitTimeFlag.context.resources.getQuantityString(R.plurals.back_pack_item_use_hint_name, decoration.day, decoration.day)

                } else {
                    limitTimeFlag.visibility = View.GONE
                    decorationTime.text = ""
                }

                // Converts the decoration's type to a string resource id and sets the text from
                // that resource.
                decorationType.setText(DressDecorationType.typeStringIdByType(decoration.type))
            }
            // The use count is set whether or not decoration is present.
            decorationUseNum.text = decorationUseNum.context.getString(R.string.back_pack_item_use_count, info.num)
        }

    }

    inner class MementoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var bgView: View = itemView.findViewById(R.id.bgView)
        private var pictureView: AppCompatImageView = itemView.findViewById(R.id.pictureView)
        private var decorationName: BaseTextView = itemView.findViewById(R.id.box_name)
        private var createTime: BaseTextView = itemView.findViewById(R.id.use_time_numb)//获取时间
        private var decorationUseNum: BaseTextView = itemView.findViewById(R.id.decorationUseNum)
        /**
         * The pixel value is computed once per holder. The init block then passes it with 0 to
         * ViewHelper.setViewOutline for bgView.
         */
        private val dp4 = DipPxConversion.dip2px(4f)

        init {
            ViewHelper.setViewOutline(bgView, dp4, 0)
        }

        fun onBindUI(info: BackpackRecordInfo) {
            val memento = info.memento
            decorationName.text = info.name
            if (memento != null) {
                ImageLoader.ins().displayImage(memento.sliceImage, pictureView)
                // memento.background is passed straight to setBackgroundColor, so it is used as a
                // color int.
                bgView.setBackgroundColor(memento.background)
                createTime.text = info.createTime?.toLong()?.let { TimeFormat.getCommonFormatTime2ByServer(it) }
                // Unlike DecorationViewHolder, the use count here is set only when memento is
                // non-null.
                decorationUseNum.text = decorationUseNum.context.getString(R.string.back_pack_item_use_count, info.num)
            }
        }


    }

    /**
     * The footer row's content comes only from its layout, so onBindView does nothing.
     */
    inner class BackpackFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBindView() {
        }
    }

}
