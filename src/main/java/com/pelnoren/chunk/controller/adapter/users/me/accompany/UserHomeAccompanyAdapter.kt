/*
 * A RecyclerView adapter that lists accompaniment beats. setData and addData hand each incoming
 * list to RecordController before copying it into mDatas and notifying. onBindViewHolder gives
 * each item to AccompanyBeatViewHolder together with shared image options, the two shared
 * listeners and the room manager captured at construction. The holder stores the item, its collect
 * state and its layout position as view tags, and the listeners read these back on click to call
 * mListener. Whether a room manager exists, and its room type, decide the button label, the
 * download check and which callback a record tap fires.
 */
package com.pelnoren.chunk.controller.adapter.users.me.accompany

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.RecordController
import com.pelnoren.party.R

class UserHomeAccompanyAdapter : LoadMoreAdapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every row. It is changed only through setData, addData and deleteData, and
     * getItemCount reads its size directly.
     */
    private val mDatas = mutableListOf<AccompanyInfo>()

    fun setData(data: List<AccompanyInfo>?) {
        // A null list is ignored and the rows stay as they are. An empty list clears every row.
        if (data != null) {
            // The count is read before the list changes so that notify receives the old size
            // alongside the new contents.
            val itemCount = itemCount
            RecordController.getInstance().syncLocalCacheBeatInfo(data)
            mDatas.clear()
            mDatas.addAll(data)
            notify(itemCount)
        }
    }

    fun addData(data: List<AccompanyInfo>?) {
        if (data != null) {
            // As in setData, the count is taken before appending. Going from 10 to 15 rows, notify
            // gets 10.
            val itemCount = itemCount
            RecordController.getInstance().syncLocalCacheBeatInfo(data)
            mDatas.addAll(data)
            notify(itemCount)
        }
    }

    /**
     * The position must lie in 0 until mDatas.size, otherwise removeAt throws
     * IndexOutOfBoundsException.
     */
    fun deleteData(position: Int) {
        mDatas.removeAt(position)
        notifyItemRemoved(position)
        val itemCount = itemCount
        // Rows after the removed one are rebound so their position tags, set from layoutPosition
        // at bind time, are refreshed. With 5 rows, deleting position 1 leaves 4, so positions 1
        // to 3 are rebound (start 1, count 3). Deleting the last row skips this step.
        if (position < itemCount) {
            notifyItemRangeChanged(position, itemCount - position)
        }
    }

    /**
     * Only the first row whose beatId matches is refreshed. If no row matches, nothing happens.
     */
    fun notifyItemChangedById(beatId: Int) {
        val size = mDatas.size
        for (i in 0 until size) {
            if (mDatas[i].beatId == beatId) {
                notifyItemChanged(i)
                break
            }
        }
    }

    var mListener : IAccompanyBeatListener? = null

    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
            .imageScaleType(ImageScaleType.EXACTLY).build()

    /**
     * Read once when the adapter is created and null outside a room. Later room changes are not
     * picked up by this field.
     */
    private var mRoomManager: RoomManager? = RoomManager.currentNullableInstance()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.accompany_beat_item_layout, parent, false)
        return AccompanyBeatViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AccompanyBeatViewHolder -> {
                // Every holder gets the same listener objects, so the clicked view's tags are the
                // only way a listener knows which row was used.
                holder.onBindUI(mDatas[position], mOptions, mOnBaseClickListener, mLongClickListener, mRoomManager)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Rebinding the row makes onBindUI query AccompanyCollectManager again, which updates the icon
     * and the tag_0 flag.
     */
    fun notifyCollectState(position: Int) {
        notifyItemChanged(position)
    }

    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if (v.id == R.id.collectImg) {//点击收藏按钮
                // tag_0, tag_1 and the position tag are written in onBindUI. A click before any
                // bind would fail on these casts.
                val isCollect = v.getTag(R.id.tag_0) as Boolean
                val beat = v.getTag(R.id.tag_1) as AccompanyInfo? ?: return
                val position = v.getTag(R.id.rl_selected_song_position) as Int
                // Only uncollected beats reach onCollectAccompany. An already collected beat just
                // shows a toast, so this button never removes a beat from the collection.
                if (!isCollect) {
                    mListener?.let {
                        it.onCollectAccompany(beat,position)
                    }
                } else {
                    ToastUtils.showText(R.string.room_collected_hint)
                }
            } else if (v.id == R.id.recordButton) {
                val accompanyInfo = v.getTag(R.id.tag_1) as AccompanyInfo? ?: return
                mListener?.let {
                    // In a Normal room a tap orders the song. Anywhere else, local imports and
                    // beats with empty feedTypes go straight to onMoodRecord, and all other beats
                    // open the sing-type selection.
                    if (mRoomManager != null && mRoomManager!!.configurationManager.roomType == RoomConfig.RoomTypeEnum.Normal) {
                        it.onRoomSong(accompanyInfo)
                    } else {
                        if (accompanyInfo.isLocalImport || TextUtils.isEmpty(accompanyInfo.feedTypes)) {
                            it.onMoodRecord(accompanyInfo)
                        } else {
                            it.onOpenAccompanySingTypeSelectActivity(accompanyInfo)
                        }
                    }
                }
            } else if (v.id == R.id.rootView) {
                val accompanyInfo = v.getTag(R.id.tag_1) as AccompanyInfo? ?: return
                mListener?.let {
                    it.toAccompanyDetail(accompanyInfo)
                }
            }
        }
    }

    private val mLongClickListener = object : OnBaseLongClickListener() {
        override fun onLongClick(v: View): Boolean {
            if (v.id == R.id.rootView) {
                // Unlike the click paths, these casts have no null fallback.
                val songInfo = v.getTag(R.id.tag_1) as AccompanyInfo
                val position = v.getTag(R.id.rl_selected_song_position) as Int
                mListener?.let {
                    it.deleteAccompany(songInfo,position)
                }

            }
            // The returned value comes from the base class, whether or not mListener handled the
            // long press.
            return super.onLongClick(v)
        }
    }

    inner class AccompanyBeatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: ConstraintLayout = view.findViewById(R.id.rootView)
        private val singerImageCard: CardView = view.findViewById(R.id.singerImageCard)
        private val singerImage: ImageView = view.findViewById(R.id.singerImage)
        private val accompanyName: BaseTextView = view.findViewById(R.id.accompanyName)
        private val tvSingerName: BaseTextView = view.findViewById(R.id.singerName)
        private val tvAlreadySong: BaseTextView = view.findViewById(R.id.tvAlreadySong)
        private val tvScore: BaseTextView = view.findViewById(R.id.tvScore)
        private val collectImg: ImageView = view.findViewById(R.id.collectImg)
        private val recordButton: BaseTextView = view.findViewById(R.id.recordButton)
        private val tvFavorableRate: BaseTextView = view.findViewById(R.id.tvFavorableRate)
        private val imgDownloadView: View = view.findViewById(R.id.imgDownloadView)
        private val marginSpace: View = view.findViewById(R.id.marginSpace)
        private val tvDuetSing: BaseTextView = view.findViewById(R.id.tvDuetSing)

        fun onBindUI(data: AccompanyInfo?,
                     mOptions: DisplayImageOptions,
                     clickListener: OnBaseClickListener,
                     longClickListener: OnBaseLongClickListener,
                     mRoomManager: RoomManager?) {
            // A null item returns early, so a recycled view keeps showing whatever row it last
            // displayed.
            if (data == null) return
            accompanyName.text = data.convertAccompanyName()

            ImageLoader.ins().displayImage(data.singerAvatar, singerImage, mOptions)

            val accompanyCollected = AccompanyCollectManager.ins().isAccompanyCollected(data.beatId)

            collectImg.setTag(R.id.tag_0, accompanyCollected)
            collectImg.setTag(R.id.tag_1, data)
            // layoutPosition is captured at bind time and is read back by both listeners as the
            // row position.
            collectImg.setTag(R.id.rl_selected_song_position,layoutPosition)
            collectImg.setImageResource(if (accompanyCollected) R.drawable.public_icn_collection_selected else R.drawable.public_icn_collection_unselected)

            recordButton.setTag(R.id.tag_1, data)
            rootView.setTag(R.id.rl_selected_song_position,layoutPosition)
            rootView.setTag(R.id.tag_1, data)
            recordButton.setOnClickListener(clickListener)
            rootView.setOnClickListener(clickListener)
            rootView.setOnLongClickListener(longClickListener)

            tvSingerName.text = data.convertSingerName()
            // The score label appears only outside a room, and only for beats where hasMidi is
            // true.
            tvScore.visibility = if (data.hasMidi() && mRoomManager == null) View.VISIBLE else View.GONE


            collectImg.setOnClickListener(clickListener)

            // The already-sung label needs all three conditions: a room, of Normal type, with this
            // beat in the mic sequence.
            if (mRoomManager != null
                    && mRoomManager.configurationManager.roomType == RoomConfig.RoomTypeEnum.Normal
                    && mRoomManager.membersAndMicSequenceManager.isBeatInMicSequence(data.beatId)) {
                tvAlreadySong.visibility = View.VISIBLE
            } else {
                tvAlreadySong.visibility = View.GONE
            }

            // The operation chosen here is the same one used for the download check below. A beat
            // can therefore show as downloaded in one mode and not in the other.
            val aoe: AccompanyOperateEnum
            if (mRoomManager != null
                    && mRoomManager.configurationManager.roomType == RoomConfig.RoomTypeEnum.Normal) {
                recordButton.setText(R.string.record_order_song)
                aoe = AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT
            } else {
                aoe = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC
                recordButton.setText(R.string.accompany_search_mood_play)
            }

            if (RecordController.getInstance().isDownloaded(aoe, data.beatId)) {
                imgDownloadView.visibility = View.VISIBLE
                marginSpace.visibility = View.VISIBLE
            } else {
                imgDownloadView.visibility = View.GONE
                marginSpace.visibility = View.GONE
            }

            // A total of zero or less hides the rate. Totals up to 999 are shown as the number
            // itself, so 999 shows "999", while 1000 or more uses the number_more_than_999 string.
            if (data.total <= 0) {
                tvFavorableRate.visibility = View.GONE
            } else {
                tvFavorableRate.visibility = View.VISIBLE
                val count = tvFavorableRate.context.getString(R.string.number_more_than_999)
                val value = tvFavorableRate.context.getString(R.string.import_accompany_favorable_rate,
                        data.favorableRate, if (data.total <= 999) data.total.toString() else count)
                tvFavorableRate.text = value
            }

            // The duet label needs a room manager whose play mode is Duet, and the beat's isDuet
            // flag set.
            tvDuetSing.visibility = if (mRoomManager != null
                    && mRoomManager.configurationManager.providePlayMode() == RoomConfig.RoomPlayMode.Duet
                    && data.isDuet
            ) View.VISIBLE else View.GONE
        }
    }

    /**
     * Implemented by the screen hosting the list. Each method receives the tagged item, and two
     * also receive the position that was tagged at bind time.
     */
    interface IAccompanyBeatListener {
        fun deleteAccompany(info: AccompanyInfo, position: Int)
        fun onCollectAccompany(accompanyInfo: AccompanyInfo, position: Int)
        fun onRoomSong(accompany : AccompanyInfo)
        fun onMoodRecord(accompanyInfo : AccompanyInfo)
        fun onOpenAccompanySingTypeSelectActivity(accompanyInfo : AccompanyInfo)
        fun toAccompanyDetail(songInfo : AccompanyInfo)
    }

}
