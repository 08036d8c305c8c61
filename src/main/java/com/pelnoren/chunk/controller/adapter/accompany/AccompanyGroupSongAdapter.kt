/*
 * Shows a list of accompaniment tracks in a load-more RecyclerView and forwards row taps to an
 * IAccompanyDataClickListener. Callers change rows through setData, addData and the remove and
 * notify methods, which edit mDataList and then issue RecyclerView change notifications.
 * onBindViewHolder passes each row and the adapter's shared settings (tab type, keyword mode, room
 * manager, operate enum) to NormalViewHolder.bindData, which stores the row and its position as
 * view tags. The two shared listeners read those tags back on click or long click, so a view must
 * be bound before its taps can be dispatched. Playing state lives on the rows, and the adapter
 * remembers the last playing row.
 */
package com.pelnoren.chunk.controller.adapter.accompany

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.RecordController
import com.pelnoren.party.R

import java.util.Locale

import kotlin.jvm.JvmStatic

class AccompanyGroupSongAdapter : LoadMoreAdapter<RecyclerView.ViewHolder>() {
    /**
     * Backing rows in display order; the mutators below edit this list and then notify the
     * RecyclerView about the indices they touched.
     */
    private val mDataList = ArrayList<AccompanyInfo>()
    /**
     * Built once per adapter and shared by all holders, with the default avatar drawable as
     * placeholder and ImageScaleType.EXACTLY scaling.
     */
    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default).imageScaleType(ImageScaleType.EXACTLY).build()
    private var mDataClickListener: IAccompanyDataClickListener? = null
    /**
     * On the row body a long press asks the listener to delete the collected item. On the operate
     * image, which gets this listener only outside the chooseAccompany tab, it starts a drag with
     * the bound position. Both branches read tags written by bindData.
     */
    private val longClickListener: OnBaseLongClickListener = object : OnBaseLongClickListener() {
        override fun onLongClick(v: View): Boolean {
            if (v.id == R.id.rootView) {
                val accompanyInfo = v.getTag(R.id.rl_selected_song_info) as AccompanyInfo
                if (mDataClickListener != null) {
                    mDataClickListener!!.onDeleteCollect(accompanyInfo)
                }
            } else if (v.id == R.id.mIvOperateImg) { // 拖
                val accompanyInfo = v.getTag(R.id.rl_selected_song_info) as AccompanyInfo
                // Position stored at bind time; removeData re-notifies the rows after a removal so
                // this tag is rewritten with the shifted index.
                val position = v.getTag(R.id.rl_selected_song_position) as Int
                if (mDataClickListener != null) {
                    mDataClickListener!!.onAccompanyDrag(accompanyInfo, position)
                }
            }
            return super.onLongClick(v)
        }
    }
    /**
     * The row body and the operate image both toggle selection: a checked row gets
     * onAccompanyCancel, an unchecked one onAccompanyAdd. The avatar card requests play or pause.
     * Each branch returns quietly when the tag or the listener is missing.
     */
    private val baseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View) {
            var accompanyInfo: AccompanyInfo?
            when (view.id) {
                R.id.rootView -> {
                    accompanyInfo = view.getTag(R.id.rl_selected_song_info) as AccompanyInfo?
                    if (accompanyInfo == null) {
                        return
                    }
                    if (mDataClickListener == null) {
                        return
                    }
                    if (accompanyInfo.isChecked) {
                        mDataClickListener!!.onAccompanyCancel(accompanyInfo)
                    } else {
                        mDataClickListener!!.onAccompanyAdd(accompanyInfo)
                    }
                }
                R.id.mIvOperateImg -> {
                    accompanyInfo = view.getTag(R.id.rl_selected_song_info) as AccompanyInfo?
                    if (accompanyInfo == null) {
                        return
                    }
                    if (mDataClickListener == null) {
                        return
                    }
                    if (accompanyInfo.isChecked) {
                        mDataClickListener!!.onAccompanyCancel(accompanyInfo)
                    } else {
                        mDataClickListener!!.onAccompanyAdd(accompanyInfo)
                    }
                }
                // The avatar card gets this listener and a tag only when bindData found an
                // official beat with an original beat URL, so other rows never reach this branch.
                R.id.singerImageCard -> {
                    val selectedSongInfo = view.getTag(R.id.rl_selected_song_info)
                    if (selectedSongInfo == null) {
                        return
                    }
                    if (mDataClickListener == null) {
                        return
                    }
                    mDataClickListener!!.onAccompanyPlayOrPause(selectedSongInfo as AccompanyInfo)
                }
            }
        }
    }
    /**
     * isSinger and keyword are set together by setKeyword and decide which text line bindData
     * highlights.
     */
    private var isSinger = false
    private var keyword: String? = null
    /**
     * Starts as chooseAccompany, which shows the add/added toggle; any other value shows a sort
     * handle that drags on long press.
     */
    private var mTabType = "chooseAccompany"
    private var operateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT
    /**
     * 最后一条播放数据信息
     */
    private var lastPlayAccompanyInfo: AccompanyInfo? = null
    /**
     * 最后一条播放数据信息 position
     */
    private var lastPlayPosition = 0
    /**
     * Read once when the adapter is created; while it is null the already-sung and duet labels
     * stay hidden.
     */
    private var mRoomManager: RoomManager? = RoomManager.currentNullableInstance()

    /**
     * Receives the actions decoded from row taps; the adapter only forwards the row and changes no
     * selection or playing state itself.
     */
    interface IAccompanyDataClickListener {
        fun onAccompanyCancel(accompanyInfo: AccompanyInfo)
        fun onAccompanyAdd(accompanyInfo: AccompanyInfo)
        fun onAccompanyDrag(accompanyInfo: AccompanyInfo, position: Int)
        fun onDeleteCollect(accompanyInfo: AccompanyInfo)
        fun onAccompanyPlayOrPause(accompanyInfo: AccompanyInfo)
    }

    fun setAccompanyDataClickListener(dataClickListener: IAccompanyDataClickListener?) {
        this.mDataClickListener = dataClickListener
    }

    fun setOperateEnum(operateEnum: AccompanyOperateEnum) {
        this.operateEnum = operateEnum
    }

    fun setKeyword(isSinger: Boolean, keyword: String?) {
        this.keyword = keyword
        this.isSinger = isSinger
    }

    /********************* 数据展示相关  */
    @JvmOverloads
    fun setData(list: List<AccompanyInfo>?, tabId: String = "") {
        // Replaces all rows and may switch the tab; the count is taken before clearing so notify
        // gets the old size. A notification goes out only if the tab changed, old rows existed or
        // new rows arrived; with the same tab, no old rows and a null list, nothing happens.
        // Calling it without tabId sets the tab to the empty string, which leaves chooseAccompany
        // mode.
        val count = itemCount
        var isOpe = false
        if (!TextUtils.equals(mTabType, tabId)) {
            mTabType = tabId
            isOpe = true
        }
        if (mDataList.size > 0) {
            mDataList.clear()
            isOpe = true
        }
        if (!CollectionUtils.isEmpty(list)) {
            mDataList.addAll(list!!)
            isOpe = true
        }
        if (isOpe) {
            notify(count)
        }
    }

    /**
     * Appends a page: with 10 rows and 5 new ones, notifyItemRangeInserted(10, 5) announces
     * positions 10 to 14. A null or empty list changes nothing.
     */
    fun addData(list: List<AccompanyInfo>?) {
        val oldCount = mDataList.size
        var isOpe = false
        if (!CollectionUtils.isEmpty(list)) {
            mDataList.addAll(list!!)
            isOpe = true
        }
        if (isOpe) {
            notifyItemRangeInserted(oldCount, list!!.size)
        }
    }

    /**
     * Matches the first row with the same beatId rather than the same object; when none matches,
     * -1 is passed on and rejected by the range check.
     */
    fun removeData(accompanyInfo: AccompanyInfo?) {
        if (null == accompanyInfo) {
            return
        }
        var removeIndex = -1
        for (i in 0 until mDataList.size) {
            val info: AccompanyInfo = mDataList[i]
            if (info.beatId == accompanyInfo.beatId) {
                removeIndex = i
                break
            }
        }
        removeData(removeIndex)
    }

    /**
     * Positions outside 0 until itemCount are ignored.
     */
    fun removeData(position: Int) {
        if (position < 0 || position >= itemCount) {
            return
        }
        mDataList.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one shift up and their position tags go stale, so they are
        // re-notified. Removing index 2 of 6 leaves 5 rows and calls notifyItemRangeChanged(2, 3)
        // for positions 2 to 4; removing the last row needs no range.
        val count = itemCount
        if (position < count) {
            notifyItemRangeChanged(position, count - position)
        }
    }

    /**
     * Clears selection on every row, then calls notify with the unchanged item count.
     */
    fun notifyItemUnCheck() {
        val count = itemCount
        for (info in mDataList) {
            info.isChecked = false
        }
        notify(count)
    }

    /**
     * Sets the checked flag on the first row whose beatId matches and notifies only that row; an
     * unknown id changes nothing.
     */
    fun notifyItemChangedCheckById(beatId: Int, isCheck: Boolean) {
        for (i in 0 until mDataList.size) {
            val info = mDataList[i]
            if (info.beatId.toLong() == beatId.toLong()) {
                info.isChecked = isCheck
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Matches by equals rather than beatId and notifies the first equal row.
     */
    fun notifyItemChanged(songInfo: AccompanyInfo?) {
        if (songInfo == null) {
            return
        }
        for (i in mDataList.indices) {
            if (mDataList[i] == songInfo) {
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Returns the backing list itself, so edits made through it skip the notifications above.
     */
    val datas: ArrayList<AccompanyInfo>
        get() = mDataList

    /**
     * 接收的播放事件
     */
    fun onReceivePlayStartOrPause(beatId: Int, isPlay: Boolean) {
        // Acts on the first row with the given beatId. A pause also forgets the last played row,
        // so a later start has no previous row to stop. Example: beat 7 plays at index 3, then
        // beat 9 starts at index 5; row 3 is cleared and notified, row 5 is marked and
        // lastPlayPosition becomes 5.
        var accompanyInfo: AccompanyInfo
        for (i in 0 until mDataList.size) {
            accompanyInfo = mDataList[i]
            if (accompanyInfo.beatId != beatId) {
                continue
            }
            accompanyInfo.setPlaying(isPlay)
            if (isPlay) { // 如果是播放事件的操作
                // Playback is exclusive: starting a different beat first clears the playing flag
                // on the previous row and redraws it, looked up by its current index, so rows
                // removed or inserted meanwhile do not shift which row is redrawn.
                if (lastPlayAccompanyInfo != null && lastPlayAccompanyInfo!!.beatId != beatId && lastPlayAccompanyInfo!!.isPlaying) { // 停止上一条正在播放的数据
                    lastPlayAccompanyInfo!!.setPlaying(false)
                    val lastIndex = mDataList.indexOf(lastPlayAccompanyInfo!!)
                    if (lastIndex >= 0) notifyItemChanged(lastIndex)
                }
                lastPlayAccompanyInfo = accompanyInfo
                lastPlayPosition = i
            } else {
                lastPlayAccompanyInfo = null
                lastPlayPosition = 0
            }
            notifyItemChanged(i)
            break
        }
    }

    /**
     * Every row uses the same layout and holder type; the shared listeners, image options and
     * paddings are passed in rather than created per holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NormalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.accompany_group_item_layout, parent, false),
                mOptions, baseClickListener, longClickListener, dp3, dp5)
    }

    /**
     * Only NormalViewHolder instances are bound; any other holder passed in is skipped.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NormalViewHolder) {
            val accompanyInfo = mDataList[position]
            holder.bindData(position, accompanyInfo, mTabType, isSinger, keyword, mRoomManager, operateEnum)
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**********************************Common method */
    fun clearAllData() {
        // The size is taken before the clear so notify receives the count from before the change.
        val oldCount = itemCount
        mDataList.clear()
        notify(oldCount)
    }

    /**
     * collectTime of the last row, or 0 when the list is empty.
     */
    val lastOffsetTime: Long
        get() = if (mDataList.size == 0) 0 else mDataList[mDataList.size - 1].collectTime

    /**
     * Holds the views of one row; the listeners and padding values come from the adapter, so every
     * holder shares them.
     */
    class NormalViewHolder(convertView: View,
                           private val mOptions: DisplayImageOptions,
                           private val mOnBaseClickListener: OnBaseClickListener?,
                           private val longClickListener: OnBaseLongClickListener?,
                           private val dp3: Int,
                           private val dp5: Int) : RecyclerView.ViewHolder(convertView) {
        private val rootView: View = convertView.findViewById(R.id.rootView)
        private val accompanyName: BaseTextView = convertView.findViewById(R.id.accompanyName)
        private val singerName: BaseTextView = convertView.findViewById(R.id.singerName)
        private val tvBombSing: BaseTextView = convertView.findViewById(R.id.tvBombSing)
        private val tvQuickSing: BaseTextView = convertView.findViewById(R.id.tvQuickSing)
        private val tvScore: BaseTextView = convertView.findViewById(R.id.tvScore)
        private val tvAlreadySong: BaseTextView = convertView.findViewById(R.id.tvAlreadySong)
        private val singerImageCard: View = convertView.findViewById(R.id.singerImageCard)
        private val vPlayBg: View = convertView.findViewById(R.id.vPlayBg)
        private val singerImage: ImageView = convertView.findViewById(R.id.singerImage)
        private val imgPlay:ImageView = convertView.findViewById(R.id.imgPlay)
        private val mIvOperateImg: ImageView = convertView.findViewById(R.id.mIvOperateImg)
        private val tvDuetSing:BaseTextView = convertView.findViewById(R.id.tvDuetSing)
        private val imgDownloadView:ImageView = convertView.findViewById(R.id.imgDownloadView)// 下载标签
        private val marginSpace:Space = convertView.findViewById(R.id.marginSpace)// 下载标签

        /**
         * The row body's listeners never change and are set once here; the operate image's
         * listeners depend on the tab and are set in each bindData.
         */
        init {
            rootView.setOnLongClickListener(longClickListener)
            rootView.setOnClickListener(mOnBaseClickListener)
        }

        /**
         * Holders are recycled, so each call overwrites the previous row's text, icons, tags and
         * most visibilities. A null info leaves the views as they were.
         */
        fun bindData(position: Int, accompanyInfo: AccompanyInfo?, tabId: String,
                     isSinger: Boolean, keyword:String?, mRoomManager: RoomManager?,operateEnum: AccompanyOperateEnum) {
            if (accompanyInfo != null) {
                var keyword = keyword
                // An empty or null keyword becomes the empty string, for which getHighLightString
                // returns plain text without a span.
                if (TextUtils.isEmpty(keyword)) {
                    keyword = ""
                }
                // In singer search the singer line is highlighted, otherwise the song name; the
                // same keyword is passed as both the source and the converted key.
                if (isSinger) {
                    accompanyName.text = accompanyInfo.convertAccompanyName()
                    singerName.text = getHighLightString(accompanyInfo.convertSingerName(),
                            ContextCompat.getColor(singerName.context, R.color.color_ff583c), keyword!!, keyword)
                } else {
                    accompanyName.text = getHighLightString(
                            accompanyInfo.convertAccompanyName(),
                            ContextCompat.getColor(accompanyName.context, R.color.color_ff583c), keyword!!, keyword)
                    singerName.text = accompanyInfo.convertSingerName()
                }
                ImageLoader.ins().displayImage(accompanyInfo.singerAvatar, singerImage, mOptions)
                // Only official beats with an original beat URL get a play button, whose icon
                // follows isPlaying, and a card tag for the click listener. Otherwise the card's
                // listener is removed and the avatar cannot be tapped.
                if (AccompanyConfig.isOfficeAccompany(accompanyInfo.beatId) && !TextUtils.isEmpty(accompanyInfo.originalBeatUrl)) {
                    vPlayBg.visibility = View.GONE
                    imgPlay.visibility = View.VISIBLE
                    imgPlay.setImageResource(if(accompanyInfo.isPlaying) R.drawable.mood_start_music_pause else R.drawable.mood_start_music_play)
                    singerImageCard.setOnClickListener(mOnBaseClickListener)
                    singerImageCard.setTag(R.id.rl_selected_song_info, accompanyInfo)
                    singerImageCard.isClickable = true
                } else {
                    imgPlay.visibility = View.GONE
                    vPlayBg.visibility = View.GONE
                    singerImageCard.setOnClickListener(null)
                    singerImageCard.isClickable = false
                }
                // In chooseAccompany a tap toggles selection and long press is off; in other tabs
                // the image is a sort handle that drags on long press and ignores taps.
                if ("chooseAccompany" == tabId) {
                    mIvOperateImg.setPadding(dp5, dp5, dp5, dp5)
                    if (accompanyInfo.isChecked) {
                        mIvOperateImg.setImageResource(R.drawable.public_icn_added_green_40)
                    } else {
                        mIvOperateImg.setImageResource(R.drawable.public_icn_plus_20b_40)
                    }
                    mIvOperateImg.setOnLongClickListener(null)
                    mIvOperateImg.setOnClickListener(mOnBaseClickListener)
                } else {
                    mIvOperateImg.setPadding(dp3, dp3, dp3, dp3)
                    mIvOperateImg.setImageResource(R.drawable.public_icn_sort_50b_48)
                    mIvOperateImg.setOnLongClickListener(longClickListener)
                    mIvOperateImg.setOnClickListener(null)
                }
                // Marks a beat already queued on the mic, checked only in Normal rooms.
                if (mRoomManager != null && mRoomManager.configurationManager.roomType == RoomConfig.RoomTypeEnum.Normal && mRoomManager.membersAndMicSequenceManager.isBeatInMicSequence(accompanyInfo.beatId)) {
                    tvAlreadySong.visibility = View.VISIBLE
                } else {
                    tvAlreadySong.visibility = View.GONE
                }
                // Position and info tags are rewritten on every bind so the listeners see the
                // current row after recycling.
                rootView.setTag(R.id.rl_selected_song_position, position)
                rootView.setTag(R.id.rl_selected_song_info, accompanyInfo)
                mIvOperateImg.setTag(R.id.rl_selected_song_position, position)
                mIvOperateImg.setTag(R.id.rl_selected_song_info, accompanyInfo)
                // Both badges are hidden first and shown again only from feed types, so a recycled
                // row keeps no old badge.
                tvQuickSing.visibility = View.GONE
                tvBombSing.visibility = View.GONE
                //只有在点歌同录界面时才会有爆灯/快速点歌
                if (AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC == operateEnum) {
                    //爆灯/快速点歌
                    val arrs = accompanyInfo.getFeedTypes()
                    if (!TextUtils.isEmpty(arrs)) {
                        // Feed types are a JSON array of ints: 1 shows tvQuickSing, 6 shows
                        // tvBombSing, and other values are ignored. For example, [1, 6] shows both
                        // badges.
                        val jsonArray = JsonUtils.getJSONArray(arrs)
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val type = jsonArray.optInt(i)
                                when (type) {
                                    1 -> {
                                        tvQuickSing.visibility = View.VISIBLE
                                    }
                                    6 -> {
                                        tvBombSing.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }
                    //评分
                    val hasMidi = accompanyInfo.hasMidi()
                    tvScore.visibility = if (hasMidi) View.VISIBLE else View.GONE
                }
                //下载标签
                val downloaded = RecordController.getInstance().isDownloaded(operateEnum, accompanyInfo.beatId)
                // The download icon and its margin spacer are shown or hidden together.
                if (downloaded) {
                    imgDownloadView.visibility = View.VISIBLE
                    marginSpace.visibility = View.VISIBLE
                } else {
                    imgDownloadView.visibility = View.GONE
                    marginSpace.visibility = View.GONE
                }

                //合唱标签
                if ((operateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT || operateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) &&
                        mRoomManager != null &&
                        mRoomManager.configurationManager.providePlayMode() == RoomConfig.RoomPlayMode.Duet &&
                        accompanyInfo.isDuet()) {
                    // Shown only in the on-wheat or restricted room modes, when the room plays
                    // duets and the beat itself is a duet.
                    tvDuetSing.visibility = View.VISIBLE
                } else {
                    tvDuetSing.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * Pixel paddings for the operate image, computed once when the class is first used: 5dp in
         * chooseAccompany, 3dp for the sort handle.
         */
        private val dp3 = DipPxConversion.dip2px(3f)
        private val dp5 = DipPxConversion.dip2px(5f)
        /**
         * Colours the first case-insensitive match of sourceKey in content, falling back to
         * convertKey. Empty content gives an empty builder; two empty keys give plain text.
         */
        @JvmStatic
        private fun getHighLightString(content: String, mHighLightColor: Int, sourceKey: String, convertKey: String): SpannableStringBuilder {
            val spannableStringBuilder = SpannableStringBuilder()
            if (!TextUtils.isEmpty(content)) {
                spannableStringBuilder.append(content)
            } else {
                return spannableStringBuilder
            }
            if (TextUtils.isEmpty(sourceKey) && TextUtils.isEmpty(convertKey)) {
                return spannableStringBuilder
            }
            try {
                val lowerCaseKey = sourceKey.toLowerCase(Locale.getDefault())
                val lowerCaseConvertKey = convertKey.toLowerCase(Locale.getDefault())
                val lowerCaseContent = content.toLowerCase(Locale.getDefault())
                val span = ForegroundColorSpan(mHighLightColor)
                // Both sides are lowercased with the default locale. For example, content Hello
                // World with key wor gives index 6, so the span covers 6 to 9, the letters Wor.
                var index = lowerCaseContent.indexOf(lowerCaseKey)
                if (index != -1) {
                    spannableStringBuilder.setSpan(span, index, index + lowerCaseKey.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return spannableStringBuilder
                }
                index = lowerCaseContent.indexOf(lowerCaseConvertKey)
                if (index != -1) {
                    spannableStringBuilder.setSpan(span, index, index + lowerCaseConvertKey.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return spannableStringBuilder
                }
            } catch (e: Exception) {
            }
            // Reached when neither key matched or an exception was caught, returning the text
            // without a span.
            return spannableStringBuilder
        }
    }
}
