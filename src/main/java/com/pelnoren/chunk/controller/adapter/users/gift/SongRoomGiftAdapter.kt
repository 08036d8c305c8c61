/*
 * Shows song-room gift records in a paged list and can add one footer row after a short page. A
 * page that holds between 1 and 19 items is passed to the base adapter's footer methods together
 * with one shared sentinel item. That sentinel is checked with == in three places: to choose the
 * footer view type, to skip it when looking for the last record's time, and to find which normal
 * row hides its upper divider. Normal rows store their item and position as view tags. One shared
 * click listener reads those tags back and passes them to OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.controller.activity.users.gift.ConsumeType
import com.pelnoren.chunk.model.user.gift.SongRoomGiftInfo
import com.pelnoren.party.R
import org.json.JSONObject

/**
 * giftType only chooses the footer's tip text: 0 selects the receive text, and any other value
 * selects the send text.
 */
class SongRoomGiftAdapter(@ConsumeType.ConsumeTypeDef private val giftType: Int ) : BaseMoreAdapter<SongRoomGiftInfo>() {
    companion object{
        private const val TYPE_NORMAL = 0
        private const val TYPE_FOOTER = 1
    }
    private var listener: OnItemClickListener? = null
    /**
     * This is the footer sentinel, built from a null JSONObject. It carries no record data and is
     * recognised only by comparing it with ==.
     */
    private val songRoomGiftInfo = SongRoomGiftInfo(null as JSONObject?)

    override fun setData(data: Collection<SongRoomGiftInfo>?, hasMore: Boolean) {
        // A non-empty page with fewer than 20 items gets the footer. For example, 12 items become
        // 12 rows plus the sentinel. A null page, an empty page or a page of 20 or more goes
        // through the plain path with no sentinel.
        if (data != null&&data.isNotEmpty()&&data.size<20) {
            super.setDataFooter(data, songRoomGiftInfo,hasMore)
        } else {
            super.setData(data,hasMore)
        }
    }

    override fun addData(newData: Collection<SongRoomGiftInfo>?, hasMore: Boolean) {
        // This uses the same rule as setData: appended pages of 1 to 19 items bring the sentinel
        // with them, and larger, empty or null pages do not.
        if (newData != null&&newData.isNotEmpty()&&newData.size<20) {
            super.addDataFooter(newData, songRoomGiftInfo, hasMore)
        } else {
            super.addData(newData,hasMore)
        }
    }

    fun getLastOffsetTime():Long{
        // The loop walks from the end toward the start. It skips the sentinel, and it skips items
        // whose createTime is null or 0. For example, with [A(500), B(0), sentinel] it returns
        // 500. It returns 0 only if no item has a non-zero time.
        for (i in mData.size - 1 downTo 0) {
            val item = getItem(i)
            if(item!=songRoomGiftInfo){
                // skip items without a create time and keep searching backwards
                val time = item?.createTime ?: 0L
                if (time != 0L) return time
            }
        }
        return 0
    }

    /**
     * The count includes the sentinel when it is present in mData.
     */
    override fun getNorItemCount(): Int = mData.size

    fun isEmptyData():Boolean = mData.isEmpty()


    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        if(viewType==TYPE_FOOTER){
            return FootViewHolder(view)
        }else {
            return NormalViewHolder(view)
        }
    }

    override fun getNorItemType(position: Int): Int {
        val size = getNorItemCount()
        // Any position whose item equals the sentinel is given the footer type.
        return if(size>0&& mData[position]==songRoomGiftInfo) TYPE_FOOTER else TYPE_NORMAL
    }

    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: SongRoomGiftInfo?) {
        if (holder is NormalViewHolder) {
            holder.onBindUI(position, itemData)
        } else if (holder is FootViewHolder) {
            holder.onBindUI(position, itemData)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        // Any view type other than TYPE_NORMAL inflates the footer layout.
        if(viewType== TYPE_NORMAL) return R.layout.item_consume_record_room_gift
        return R.layout.commen_consume_record_last_14_day
    }

    inner class NormalViewHolder(view: View) : BaseHolder(view) {
        private val tvNickName: BaseTextView
        private val tvTime: BaseTextView
        private val tvKdNum: BaseTextView
        private val viewDivider: View
        private val viewDivider2:View
        private val llBg: View
        private val moreIcon:View


        init {
            tvNickName = view.findViewById<View>(R.id.tv_nickName) as BaseTextView
            tvTime = view.findViewById<View>(R.id.tv_time) as BaseTextView
            tvKdNum = view.findViewById<View>(R.id.tv_kd_num) as BaseTextView
            viewDivider = view.findViewById(R.id.view_divider)
            viewDivider2 = view.findViewById(R.id.view_divider_2)
            llBg = view.findViewById(R.id.ll_bg)
            // Both clickable views share onBaseClickListener. It is set when the adapter is
            // constructed, which is before any holder exists.
            llBg.setOnClickListener(onBaseClickListener)
            moreIcon = view.findViewById(R.id.more_icon)
            moreIcon.setOnClickListener(onBaseClickListener)
        }

        override fun onBindUI(position: Int, info: SongRoomGiftInfo?) {
            if (info == null) return
            tvNickName.setText(info.accompanyName)
            tvKdNum.setText(NumberUtil.formatNumber(tvKdNum.context, info.getKdNum()))
            tvTime.setText(TimeFormat.getCommonFormatTime2ByServer(info.createTime))

            // The row view and the more icon carry the item as a tag, and the icon also carries
            // the position under tag_0. The shared click listener needs these tags to rebuild its
            // callback arguments.
            llBg.tag = info

            moreIcon.tag = info
            moreIcon.setTag(R.id.tag_0,position)
            // The sentinel is excluded when choosing the last real row. For example, 10 records
            // plus the footer give a count of 11, so lastIndex is 9. Without the footer, lastIndex
            // would be 10 - 1 = 9 as well.
            val lastIndex = if (mData.lastOrNull() == songRoomGiftInfo) getNorItemCount() - 2 else getNorItemCount() - 1
            // Only the last real record swaps viewDivider for viewDivider2. Every other row shows
            // viewDivider.
            if (position == lastIndex) {
                viewDivider.visibility = View.GONE
                viewDivider2.visibility = View.VISIBLE
            } else {
                viewDivider.visibility = View.VISIBLE
                viewDivider2.visibility = View.GONE
            }
        }


    }

    private val onBaseClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            // The listener routes by view id. A click is passed on only when its tags have the
            // expected types, so a view whose tags were never set by onBindUI is ignored.
            if (v != null) {
                when(v.id){
                    R.id.ll_bg -> {
                        val tag = v.tag
                        if(tag is SongRoomGiftInfo){
                            listener?.onItemClick(tag)
                        }
                    }
                    R.id.more_icon -> {
                        val tag0 = v.getTag(R.id.tag_0)
                        val tag1 = v.tag
                        if(tag0 is Int&&tag1 is SongRoomGiftInfo){
                            listener?.onItemMoreClick(tag0,tag1)
                        }
                    }
                }
            }
        }
    }

    interface OnItemClickListener{
        fun onItemClick(songRoomGiftInfo: SongRoomGiftInfo)
        fun onItemMoreClick(position: Int, giftSongInfo: SongRoomGiftInfo)
    }
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?){
        this.listener = onItemClickListener
    }

    inner class FootViewHolder(view: View):BaseHolder(view){
        private val tvCommonTips:BaseTextView

        init {
            tvCommonTips = view.findViewById(R.id.tvCommonTips)
        }

        override fun onBindUI(position: Int, info: SongRoomGiftInfo?) {
            if(giftType==0){
                tvCommonTips.setText(R.string.only_show_last_14_receive_gift_record)
            }else {
                tvCommonTips.setText(R.string.only_show_last_14_send_gift_record)
            }
        }

    }

    abstract class BaseHolder(view: View): RecyclerView.ViewHolder(view){
        abstract fun onBindUI(position: Int, info: SongRoomGiftInfo?)
    }

    fun deleteData(position: Int, taskId: String?) {
        // The item count is captured before the removal and passed to notify.
        val itemCount = getItemCount()
        // Removal needs a position below getNorItemCount and a taskId that matches the item's
        // taskId. TextUtils.equals counts two nulls as equal. If either check fails, nothing
        // changes.
        if (getNorItemCount() > position) {
            val item = getItem(position)
            if (item != null && TextUtils.equals(item.taskId, taskId)) {
                mData.removeAt(position)
                notify(itemCount)
            }
        }
    }
}
