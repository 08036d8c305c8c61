/*
 * Shows a list of chorus moods, each row with a cover, author portrait, counts, description,
 * accompaniment name and a play button that reflects playback state. The host fills the list with
 * setData, addData and deleteMood, then drives playback with playMood and playStarted; every
 * change re-renders rows through the adapter's own binding. Each row's clickable views carry the
 * row's position as a tag. One shared click listener reads that tag to find the mood and forwards
 * it to the registered OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.mood.chorus

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.InfiniteRotateImageView
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

class ChorusPopularAdapter : LoadMoreAdapter<ChorusPopularAdapter.ViewHolder>()
{

    /**
     * The feedId of the mood currently marked as playing, or null when none is. bindData compares
     * each row's feedId to it to choose the play or pause look.
     */
    private var currentPlayMoodId: String? = null
    /**
     * One flag for the whole adapter, not per row; it only affects the row whose feedId equals
     * currentPlayMoodId. It is false while that row is loading and true once playStarted confirms
     * audio began.
     */
    private var playStarted: Boolean = false
    /**
     * Backing list that the row positions index into; it is mutated in place so the adapter keeps
     * the same list instance.
     */
    private val moodList: MutableList<BaseMoodInfo> = arrayListOf()


    /**
     * Built once on first bind and reused for every row; it shows author portraits cropped exactly
     * into a circle, with a default head image as the placeholder.
     */
    private val mAuthorOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(CircleBitmapDisplayer())
                .build()
    }

    /**
     * Cover images get rounded corners of 10dp converted to pixels; the options are created lazily
     * on first use.
     */
    private val mCoverOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.mood_pic_default)
                .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f)))
                .build()
    }

    private var mListener: OnItemClickListener? = null

    /**
     * One listener instance is shared by all rows; it tells clicks apart by view id and finds the
     * mood from the position tag set in bindData.
     */
    private val mItemClick = object : OnBaseClickListener()
    {
        override fun onBaseClick(v: View?)
        {
            v?.let {

                when (it.id)
                {
                    R.id.rootView ->
                    {
                        val tag = v.tag
                        // The tag is only an Int after bindData has run, so the type check skips
                        // views that were never bound.
                        if (tag is Int && tag > -1)
                        {
                            mListener?.onItemClick(moodList[tag])
                        }
                    }

                    R.id.mImgMoodCover,
                    R.id.mImgPlay ->
                    {
                        //播放
                        val tag = v.tag
                        if (tag is Int && tag > -1)
                        {
                            // Hands over the currently playing id as well, so the receiver can
                            // tell whether this click targets the mood already marked as playing;
                            // it is null when nothing is marked.
                            mListener?.onPlayMood(moodList[tag], currentPlayMoodId)
                        }
                    }

                    R.id.mTvChorusJoin ->
                    {
                        //合唱
                        val tag = v.tag
                        if (tag is Int && tag > -1)
                        {
                            val moodInfo = moodList[tag]

                            // The forbidden check runs first, so a mood that is both forbidden and
                            // deleted shows only the forbidden toast and never reaches
                            // onChorusClick.
                            if (moodInfo.isForbidden)
                            {
                                ToastUtils.showText(v.context.getString(R.string.chorus_home_join_disable))
                                return
                            }

                            if (moodInfo.isDelete)
                            {
                                ToastUtils.showText(v.context.getString(R.string.chorus_home_join_delete))
                                return
                            }

                            mListener?.onChorusClick(moodInfo)
                        }
                    }

                }

            }
        }
    }

    /**
     * Replaces the whole list; a null or empty argument leaves it empty. The item count from
     * before the change is captured and passed to notify.
     */
    fun setData(moodList: List<BaseMoodInfo>?)
    {
        val preCount = getItemCount()
        this.moodList.clear()
        if (!CollectionUtils.isEmpty(moodList))
        {
            this.moodList.addAll(moodList!!)
        }
        notify(preCount)
    }

    fun addData(moodList: List<BaseMoodInfo>?)
    {
        // Appends a page of moods; null or empty input returns early without calling notify.
        if (moodList == null || moodList.size == 0)
        {
            return
        }
        val preCount = getItemCount()
        this.moodList.addAll(moodList)
        notify(preCount)
    }

    /**
     * Removes only the first mood whose feedId matches, comparing with TextUtils.equals. notify
     * still runs when nothing matched.
     */
    fun deleteMood(feedId: String?)
    {
        if (moodList.size == 0)
        {
            return
        }
        val preCount = getItemCount()
        for (i in 0 until moodList.size)
        {
            if (TextUtils.equals(moodList[i].feedId, feedId))
            {
                moodList.removeAt(i)
                break
            }
        }
        notify(preCount)
    }

    /**
     * 播放或暂停动态
     */
    fun playMood(moodId: String?)
    {
        val preCount = getItemCount()
        // Acts as a toggle. Example: if "a" is current, playMood("a") clears it to null (stop),
        // while playMood("b") makes "b" current.
        currentPlayMoodId = when
        {
            moodId == currentPlayMoodId -> null
            else -> moodId
        }
        // Any new selection starts in the loading state until playStarted is called for it.
        playStarted = false
        notify(preCount)
    }

    /**
     * 播放状态
     */
    fun playStarted(moodId: String?)
    {
        if (moodId == null)
        {
            return
        }
        // Finds the row by feedId and refreshes only that row. If no row matches, the flag is left
        // unchanged.
        for (i in 0 until moodList.size)
        {
            if (TextUtils.equals(moodList[i].feedId, moodId))
            {
                playStarted = true
                notifyItemChanged(i)
                break
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_popular_chorus, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        // The position is also stored as the click tag inside bindData, which is how clicks map
        // back into moodList.
        holder.bindData(moodList[position], position)
    }

    override fun getItemCount(): Int = moodList.size


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        private val rootView: View = itemView.findViewById(R.id.rootView)
        private val mImgMoodCover: ImageView = itemView.findViewById(R.id.mImgMoodCover)
        private val mImgPlay: ImageView = itemView.findViewById(R.id.mImgPlay)
        private val mImgMvIcon: ImageView = itemView.findViewById(R.id.mImgMvIcon)
        private val mTvChorusJoin: BaseTextView = itemView.findViewById(R.id.mTvChorusJoin)
        private val mTvLikeNum: BaseTextView = itemView.findViewById(R.id.mTvLikeNum)
        private val mTvChorusNum: BaseTextView = itemView.findViewById(R.id.mTvChorusNum)
        private val mImgAuthor: ImageView = itemView.findViewById(R.id.mImgAuthor)
        private val mTvMoodDesc: BaseTextView = itemView.findViewById(R.id.mTvMoodDesc)
        private val mTvAccompanyName: BaseTextView = itemView.findViewById(R.id.mTvAccompanyName)
        private val mMoodLoadingAnim = itemView.findViewById<InfiniteRotateImageView>(R.id.mMoodLoadingAnim)

        /**
         * The click listener and link movement method are attached once per holder here, not on
         * every bind, because holders are recycled.
         */
        init
        {
            mImgPlay.setOnClickListener(mItemClick)
            mImgMoodCover.setOnClickListener(mItemClick)
            mTvChorusJoin.setOnClickListener(mItemClick)
            rootView.setOnClickListener(mItemClick)
            mTvMoodDesc.movementMethod = TouchLinkMovementMethod.getInstance()
        }

        fun bindData(moodInfo: BaseMoodInfo?, position: Int)
        {
            if (null == moodInfo)
            {
                return
            }

            ImageLoader.ins().displayImage(moodInfo.cover, mImgMoodCover, mCoverOptions)
            ImageLoader.ins().displayImage(moodInfo.user.portrait, mImgAuthor, mAuthorOptions)

            // When currentPlayMoodId is null this is always false, so every row shows the play
            // icon. For the current row, the loading spinner shows with the play button hidden
            // until playStarted, after which the pause icon shows and the spinner is hidden.
            if (moodInfo.feedId.equals(currentPlayMoodId))
            {
                mMoodLoadingAnim.visibility = View.VISIBLE
                mImgPlay.setImageResource(R.drawable.course_public_video_pause)
                if (playStarted)
                {
                    mImgPlay.visibility = View.VISIBLE
                    mMoodLoadingAnim.visibility = View.GONE
                } else
                {
                    mImgPlay.visibility = View.GONE
                }
            } else
            {
                mImgPlay.visibility = View.VISIBLE
                mImgPlay.setImageResource(R.drawable.course_public_video_play)
                mMoodLoadingAnim.visibility = View.GONE
            }

            // The icon is set to GONE explicitly for non-MV moods so a recycled holder does not
            // keep a previous row's icon.
            mImgMvIcon.visibility = if (moodInfo.isMv) View.VISIBLE else View.GONE

            // 喜欢、合唱数
            mTvLikeNum.text = NumberUtil.formatNumber(mTvLikeNum.context, moodInfo.likeCount)
            // If describe is empty, the description line falls back to an invitation string;
            // otherwise it shows topic spans that the link movement method makes tappable.
            mTvChorusNum.text = NumberUtil.formatNumber(mTvChorusNum.context, moodInfo.chorusCount)

            // 心情描述
            mTvMoodDesc.text = if (TextUtils.isEmpty(moodInfo.describe)) mTvMoodDesc.context.resources.getString(R.string.chorus_home_invite_desc) else CommonUtils.getSpannableTopicsStr(mTvMoodDesc.context, moodInfo.describe)

            // 伴奏信息
            mTvAccompanyName.text = AccompanyConfig.getConvertAccompanyOrSingerName(moodInfo.relatedAccompany.beatId, moodInfo.relatedAccompany.name)

            // All four clickable views carry the same position so the shared listener can read the
            // mood from whichever one was tapped.
            mTvChorusJoin.tag = position
            rootView.tag = position
            mImgPlay.tag = position
            mImgMoodCover.tag = position
        }

    }

    /**
     * Passing null removes the listener, and later clicks are then ignored.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?)
    {
        mListener = listener
    }

    /**
     * Callbacks fire only for positions that have been bound. For the chorus button, they fire
     * only after the forbidden and deleted checks pass.
     */
    interface OnItemClickListener
    {
        /**
         * 播放动态
         */
        fun onPlayMood(moodInfo: BaseMoodInfo, currentPlayId: String?)

        /**
         * 点击 合唱按钮
         */
        fun onChorusClick(moodInfo: BaseMoodInfo)

        /**
         * 点击Item
         */
        fun onItemClick(moodInfo: BaseMoodInfo)
    }

}
