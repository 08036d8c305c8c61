/*
 * Feeds a RecyclerView list of chorus mood posts and tracks which single post is chosen for
 * playback. setData, addData and deleteMood change the backing list and then hand the previous
 * item count to notify. playMood and playStarted change the two playback fields, which bindData
 * reads to give each row a play, pause or loading look. Each ViewHolder stores its bind position
 * as a tag on its clickable views, and one shared click listener reads that tag back to find the
 * post in moodList and pass the tap to the registered OnItemClickListener. Image options for
 * avatar and cover are built lazily and shared by all rows.
 */
package com.pelnoren.chunk.controller.adapter.mood.chorus

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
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
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ChorusBuddyAdapter : LoadMoreAdapter<ChorusBuddyAdapter.ViewHolder>() {
    /**
     * Backing list owned by the adapter; callers' lists are copied in with addAll, so later
     * changes to a caller's list do not reach it.
     */
    private val moodList: MutableList<BaseMoodInfo> = ArrayList()
    /**
     * Feed id of the post chosen for playback, or null when none is chosen; only one id is held at
     * a time.
     */
    private var currentPlayMoodId: String? = null
    /**
     * False from the moment a post is chosen until the first matching playStarted call; bindData
     * shows the loading spinner while it is false.
     */
    private var playStarted = false

    fun setData(moodList: List<BaseMoodInfo>?) {
        // Captured before the list is cleared, so notify gets the old size rather than the new
        // one.
        val startCount = itemCount

        this.moodList.clear()
        // A null or empty list leaves the adapter empty instead of reaching the !! and throwing.
        if (!CollectionUtils.isEmpty(moodList)) {
            this.moodList.addAll(moodList!!)
        }
        notify(startCount)
    }

    fun addData(moodList: List<BaseMoodInfo>?) {
        // Null or empty input returns early, so no notify is sent.
        if (moodList != null && moodList.size != 0) {
            val startCount = itemCount
            this.moodList.addAll(moodList)
            notify(startCount)
        }
    }

    fun deleteMood(feedId: String?) {
        // With nothing to remove, the early return also skips notify.
        if (moodList.size == 0) return

        val startCount = itemCount

        val size = moodList.size
        // Only the first post with a matching feedId is removed, and breaking right after removeAt
        // keeps the loop from indexing past the shrunk list. If no post matches, notify still runs
        // with the unchanged count.
        for (i in 0..<size) {
            if (TextUtils.equals(moodList.get(i).feedId, feedId)) {
                moodList.removeAt(i)
                break
            }
        }

        notify(startCount)
    }

    fun playMood(moodId: String?) {
        val startCount = itemCount
        // Works as a toggle: calling playMood("a") twice leaves currentPlayMoodId null, while any
        // other id replaces the current one.
        currentPlayMoodId = if (moodId == currentPlayMoodId) null else moodId
        // Either way the new choice has not started yet, so its row shows the spinner until
        // playStarted reports in.
        playStarted = false
        notify(startCount)
    }

    fun playStarted(moodId: String?) {
        // Acts at most once per choice: a null id, an id other than the current one, or a repeat
        // call after playStarted is already true is ignored.
        if (moodId != null && !playStarted && TextUtils.equals(moodId, currentPlayMoodId)) {
            val size = moodList.size
            for (i in 0..<size) {
                if (TextUtils.equals(moodList.get(i).feedId, moodId)) {
                    playStarted = true
                    // Only the matching row is rebound, which swaps its spinner for the pause
                    // icon. If the post is not in the list, playStarted stays false.
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_buddy_chorus, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is passed on so the row can tag its clickable views with it.
        holder.bindData(this.moodList.get(position), position)
    }

    override fun getItemCount(): Int {
        return moodList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mImgMoodCover: ImageView
        private val mImgPlay: ImageView
        private val mUserLevel: UserLevelView
        private val mImgAvatar: ImageView
        private val mImgMvIcon: ImageView
        private val mTvChorusJoin: BaseTextView
        private val mTvUserName: NicknameView
        private val mViewDotOnline: View
        private val mTvLikeNum: BaseTextView
        private val mTvChorusNum: BaseTextView
        private val mTvAccompanyName: BaseTextView
        private val mTvDesc: BaseTextView
        private val moodCard: CardView
        private val mMoodLoadingAnim: InfiniteRotateImageView

        init {
            mImgAvatar = itemView.findViewById<ImageView>(R.id.mImgAvatar)
            mImgMvIcon = itemView.findViewById<ImageView>(R.id.mImgMvIcon)
            mImgMoodCover = itemView.findViewById<ImageView>(R.id.mImgMoodCover)
            mImgPlay = itemView.findViewById<ImageView>(R.id.mImgPlay)
            mTvChorusJoin = itemView.findViewById<BaseTextView>(R.id.mTvChorusJoin)
            mUserLevel = itemView.findViewById<UserLevelView>(R.id.mUserLevel)
            mTvUserName = itemView.findViewById<NicknameView>(R.id.mTvUserName)
            mViewDotOnline = itemView.findViewById<View>(R.id.mViewDotOnline)
            mTvLikeNum = itemView.findViewById<BaseTextView>(R.id.mTvLikeNum)
            mTvChorusNum = itemView.findViewById<BaseTextView>(R.id.mTvChorusNum)
            mTvAccompanyName = itemView.findViewById<BaseTextView>(R.id.mTvAccompanyName)
            mTvDesc = itemView.findViewById<BaseTextView>(R.id.mTvDesc)
            moodCard = itemView.findViewById<CardView>(R.id.moodCard)

            mMoodLoadingAnim = itemView.findViewById<InfiniteRotateImageView>(R.id.mMoodLoadingAnim)

            // One listener object serves every row, telling views apart by id and rows apart by
            // the position tag set in bindData. mItemClick is an adapter field set up at
            // construction, before any holder exists.
            mImgPlay.setOnClickListener(mItemClick)
            mImgMoodCover.setOnClickListener(mItemClick)
            mTvChorusJoin.setOnClickListener(mItemClick)
            mTvDesc.setOnClickListener(mItemClick)
            moodCard.setOnClickListener(mItemClick)
            mTvUserName.setOnClickListener(mItemClick)
            mImgAvatar.setOnClickListener(mItemClick)
            // Lets link spans in the description react to touches, alongside the click listener
            // set above.
            mTvDesc.setMovementMethod(TouchLinkMovementMethod.getInstance())
        }

        fun bindData(moodInfo: BaseMoodInfo?, position: Int) {
            if (moodInfo == null) return
            ImageLoader.ins().displayImage(moodInfo.cover, mImgMoodCover, mCoverOptions)
            ImageLoader.ins().displayImage(moodInfo.user.portrait, mImgAvatar, mAuthorOptions)
            mImgMvIcon.setVisibility(if (moodInfo.isMv) View.VISIBLE else View.GONE)
            mTvLikeNum.text = NumberUtil.formatNumber(mTvLikeNum.context, moodInfo.likeCount)
            mTvChorusNum.text = NumberUtil.formatNumber(mTvChorusNum.context, moodInfo.chorusCount)
            mTvUserName.setNickname(moodInfo.user)
            // There are three looks. For another post, the play icon shows and the spinner is
            // hidden. For this post before it starts, only the spinner shows and the play button
            // is hidden. For this post once started, the pause icon shows and the spinner is
            // hidden.
            if (moodInfo.feedId.equals(currentPlayMoodId)) {
                mMoodLoadingAnim.setVisibility(View.VISIBLE)
                mImgPlay.setImageResource(R.drawable.course_public_video_pause)
                if (playStarted) {
                    mImgPlay.setVisibility(View.VISIBLE)
                    mMoodLoadingAnim.setVisibility(View.GONE)
                } else {
                    mImgPlay.setVisibility(View.GONE)
                }
            } else {
                mImgPlay.setVisibility(View.VISIBLE)
                mImgPlay.setImageResource(R.drawable.course_public_video_play)
                mMoodLoadingAnim.setVisibility(View.GONE)
            }
            mUserLevel.setUserLevel(moodInfo.user.level)
            // A null or empty description hides the text view.
            if (TextUtils.isEmpty(moodInfo.describe)) {
                mTvDesc.setVisibility(View.GONE)
            } else {
                mTvDesc.setVisibility(View.VISIBLE)
                mTvDesc.setText(
                    CommonUtils.getSpannableTopicsStr(
                        mTvDesc.context,
                        moodInfo.describe
                    )
                )
            }
            // The shown name comes from AccompanyConfig, which is given both the beat id and the
            // accompaniment name.
            mTvAccompanyName.setText(
                AccompanyConfig.getConvertAccompanyOrSingerName(
                    moodInfo.relatedAccompany.beatId,
                    moodInfo.relatedAccompany.name
                )
            )
            mViewDotOnline.setBackgroundResource(if (moodInfo.isOnLine) R.drawable.circle_point_green else R.drawable.circle_point_grey)

            // positions read back by the click listener
            mTvChorusJoin.setTag(position)
            mTvUserName.setTag(position)
            mImgAvatar.setTag(position)
            mImgPlay.setTag(position)
            mImgMoodCover.setTag(position)
            mTvDesc.setTag(position)
            moodCard.setTag(position)
        }
    }


    /**
     * Replaces any earlier listener; with null, taps no longer reach a callback, though the
     * join-button toasts still show.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    private var mListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(moodInfo: BaseMoodInfo)
        fun onChorusClick(moodInfo: BaseMoodInfo)
        fun onUserClick(userEntity: BaseUserEntity)
        fun onPlayMood(moodInfo: BaseMoodInfo, currentPlayId: String?)
    }


    /**
     * Every branch reads the view's tag and acts only on an Int above -1, so a missing or non-Int
     * tag does nothing. With no listener registered, taps are dropped, except the toasts for the
     * join button.
     */
    private val mItemClick: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            when (v.getId()) {
                R.id.mImgAvatar, R.id.mTvUserName -> {
                    val tag = v.getTag()
                    if (tag is Int) {
                        if (tag > -1) {
                            if (mListener != null) {
                                mListener!!.onUserClick(moodList.get(tag).user)
                            }
                        }
                    }
                }

                R.id.mImgMoodCover, R.id.mImgPlay -> {
                    val tag = v.getTag()
                    if (tag is Int) {
                        if (tag > -1) {
                            if (mListener != null) {
                                // Passes the current playback id so the listener can tell whether
                                // the tapped post is the one already chosen. The tap itself
                                // changes no playback state; that happens only through playMood
                                // and playStarted.
                                mListener!!.onPlayMood(
                                    moodList.get(tag),
                                    currentPlayMoodId
                                )
                            }
                        }
                    }
                }

                R.id.mTvChorusJoin -> {
                    val tag = v.getTag()
                    if (tag is Int) {
                        if (tag > -1) {
                            val moodInfo = moodList.get(tag)
                            // Forbidden is checked before deleted, so a post that is both shows
                            // the disabled toast. Only a post that is neither reaches
                            // onChorusClick.
                            if (!moodInfo.isForbidden) {
                                if (!moodInfo.isDelete) {
                                    if (mListener != null) {
                                        mListener!!.onChorusClick(moodInfo)
                                    }
                                } else {
                                    ToastUtils.showText(v.getContext().getString(R.string.chorus_home_join_delete))
                                }
                            } else {
                                ToastUtils.showText(v.getContext().getString(R.string.chorus_home_join_disable))
                            }
                        }
                    }
                }

                R.id.mTvDesc, R.id.moodCard -> {
                    val tag = v.getTag()
                    if (tag is Int) {
                        if (tag > -1) {
                            if (mListener != null) {
                                mListener!!.onItemClick(moodList.get(tag))
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Built on the first bindData and then reused: avatars are scaled EXACTLY and drawn as
     * circles, with a default head image as the placeholder.
     */
    private val mAuthorOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).imageScaleType(ImageScaleType.EXACTLY)
            .displayer(CircleBitmapDisplayer()).build()
    }
    /**
     * Covers are drawn with corners rounded by 10 dp, converted to pixels, with a default picture
     * as the placeholder.
     */
    private val mCoverOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.mood_pic_default)
            .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f))).build()
    }
}
