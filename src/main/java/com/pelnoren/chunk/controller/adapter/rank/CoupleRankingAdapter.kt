/*
 * Shows a ranked list of couples. Each row has two avatars with levels and nicknames, a formatted
 * count and a token that is either a looping SVGA animation or a static image. setDataList copies
 * the entries into the adapter's own list and calls notify with the old count, and
 * onBindViewHolder passes each entry to the holder's bindView. Each holder remembers its last
 * token id in mPreTokenId. That lets a rebind to the same token skip reloading, and lets load
 * callbacks drop results once the holder shows another token. Clicks on the avatars or token views
 * report the couple id stored in the view's tag.
 */
package com.pelnoren.chunk.controller.adapter.rank

import android.graphics.Typeface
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
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.controller.activity.couple.info.CPHouseCoupleEntity
import com.pelnoren.chunk.model.cp.IMementoLoadListener
import com.pelnoren.chunk.model.cp.MementoLoadInfo
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView

class CoupleRankingAdapter : BaseRecyclerViewAdapter<CoupleRankingAdapter.CoupleViewHolder>() {

    /**
     * Entries are copied in by setDataList, so later additions or removals in the caller's list
     * don't show here.
     */
    private val dataList = ArrayList<CPHouseCoupleEntity>()
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Built once, on the first avatar load, from the default head drawable, and shared by every
     * holder.
     */
    private val avatarOption: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }

    fun setDataList(list: List<CPHouseCoupleEntity>?) {
        // The size is read before clearing so notify gets the count from before the change. Null
        // or empty input leaves the list empty.
        val itemCount = itemCount
        dataList.clear()
        if (!list.isNullOrEmpty()) {
            dataList.addAll(list)
        }
        notify(itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoupleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ranking_couple_item, parent, false)
        return CoupleViewHolder(view)
    }

    override fun onBindViewHolder(holder: CoupleViewHolder, position: Int) {
        // A position outside the list yields null through getCoupleItem, and bindView then leaves
        // the row as it was.
        holder.bindView(getCoupleItem(position), position)
    }

    private fun getCoupleItem(position: Int): CPHouseCoupleEntity? {
        return dataList.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onViewAttachedToWindow(holder: CoupleViewHolder) {
        holder.onAttached()
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        this.onItemClickListener = l
    }

    /**
     * One listener serves all four clickable views of every row. The couple id comes from the tag
     * that bindView sets, and any tag that isn't an Int, such as an unset one, is dropped.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val coupleId = v?.tag
            if (coupleId is Int) {
                onItemClickListener?.onItemClick(coupleId)
            }
        }
    }

    inner class CoupleViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        private val tvRankingNum = view.findViewById<BaseTextView>(R.id.tvRankingNum)
        private val imgAvatarLeft = view.findViewById<CircleImageView>(R.id.imgAvatarLeft)
        private val imgAvatarRight = view.findViewById<CircleImageView>(R.id.imgAvatarRight)
        private val imgStaticToken = view.findViewById<ImageView>(R.id.imgStaticToken)
        private val imgSVGAToken = view.findViewById<SVGAImageView>(R.id.imgSVGAToken)
        private val userLevelViewLeft = view.findViewById<UserLevelView>(R.id.userLevelViewLeft)
        private val nicknameLeft = view.findViewById<NicknameView>(R.id.nicknameLeft)
        private val userLevelViewRight = view.findViewById<UserLevelView>(R.id.userLevelViewRight)
        private val nicknameRight = view.findViewById<NicknameView>(R.id.nicknameRight)
        private val tvKdOrCharm = view.findViewById<BaseTextView>(R.id.tvKdOrCharm)
        private val llUserInfoLeft = view.findViewById<View>(R.id.llUserInfoLeft)
        private val llUserInfoRight = view.findViewById<View>(R.id.llUserInfoRight)
        /**
         * Token id from the last bind, or null before the first one. bindView compares it to
         * decide whether to reload, onAttached checks it before restarting, and load callbacks
         * compare it to detect a rebind.
         */
        var mPreTokenId: String? = null

        init {
            // The typeface is created from assets each time a holder is constructed.
            tvRankingNum.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
            imgAvatarLeft.setOnClickListener(onClickListener)
            imgAvatarRight.setOnClickListener(onClickListener)
            imgStaticToken.setOnClickListener(onClickListener)
            // The SVGA frames are kept when the view leaves the window, so onAttached can restart
            // the animation without loading the item again.
            imgSVGAToken?.clearsAfterDetached = false
            imgSVGAToken.setOnClickListener(onClickListener)
        }

        fun onAttached() {
            // A null or blank token means the static image is shown, so there is nothing to
            // animate. A loops value of -1 repeats the animation without end.
            mPreTokenId?.let {
                if (it.isNotBlank()) {
                    imgSVGAToken.loops = -1
                    imgSVGAToken.startAnimation()
                }
            }
        }

        fun bindView(info: CPHouseCoupleEntity?, position: Int) {
            if (info == null) {
                return
            }

            val context = view.context
            val tokenId = info.tokenId
            // token shown before this bind
            val lastToken = mPreTokenId
            // Example: a holder last bound to "a" and now bound to "b" takes this branch and
            // starts a load. Bound to "a" again, it takes the else branch and loads nothing.
            val isChangeToken = (tokenId != lastToken)
            if (isChangeToken) {
                mPreTokenId = tokenId
                if (tokenId.isNullOrBlank()) {
                    imgSVGAToken?.visibility = View.INVISIBLE
                    imgStaticToken?.visibility = View.VISIBLE
                } else {
                    // Only a previous non-blank token can have an animation running that needs
                    // stopping before the new item arrives.
                    if (!lastToken.isNullOrBlank()) {
                        imgSVGAToken?.stopAnimation(true, true)
                    }
                    val loadManager = MementoLoadManager.getLoadManager()
                    loadManager.loadResource(context, tokenId, object : IMementoLoadListener() {
                        override fun onLoadComplete(mementoLoadInfo: MementoLoadInfo) {
                            // The load may finish after the holder was rebound to another token.
                            // In that case the stale result is dropped so it can't overwrite the
                            // newer row.
                            if (mPreTokenId == tokenId) {
                                val standbyVideoItem = mementoLoadInfo.standbyVideoItem
                                // An animated item is shown looping in place of the static view.
                                // Without one, the slice image URL is shown statically.
                                if (standbyVideoItem != null) {
                                    imgSVGAToken?.visibility = View.VISIBLE
                                    imgStaticToken?.visibility = View.INVISIBLE
                                    imgSVGAToken?.loops = -1
                                    imgSVGAToken?.setVideoItem(standbyVideoItem)
                                    imgSVGAToken?.startAnimation()
                                } else {
                                    imgSVGAToken?.visibility = View.INVISIBLE
                                    imgStaticToken?.visibility = View.VISIBLE
                                    ImageLoader.ins().displayImage(mementoLoadInfo.mementoResourceInfo?.sliceUrl, imgStaticToken)
                                }
                            }
                        }

                        // Like onLoadComplete, the result is applied only if the holder still
                        // shows the token that started the load.
                        override fun onLoadCompleteWithIntercept(mementoId: String, sliceUrl: String?) {
                            if (mPreTokenId == tokenId) {
                                imgSVGAToken?.visibility = View.INVISIBLE
                                imgStaticToken?.visibility = View.VISIBLE
                                ImageLoader.ins().displayImage(sliceUrl, imgStaticToken)
                            }
                        }

                        // The manager skips the animated resource only when the item has an effect
                        // and the ranking optimisation check agrees. If hasEffect is false, it
                        // never intercepts.
                        override fun isInterceptResLoad(mementoId: String, hasEffect: Boolean): Boolean {
                            return hasEffect && OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Ranking, 64)
                        }

                    })
                }
            } else {
                // Same token as before: a blank token keeps the static image, otherwise an
                // SVGA item that is already showing is restarted without another load.
                if (lastToken.isNullOrBlank()) {
                    imgSVGAToken?.visibility = View.INVISIBLE
                    imgStaticToken?.visibility = View.VISIBLE
                } else if (imgSVGAToken?.visibility == View.VISIBLE) {
                    imgSVGAToken?.visibility = View.VISIBLE
                    imgStaticToken?.visibility = View.INVISIBLE
                    imgSVGAToken?.loops = -1
                    imgSVGAToken?.startAnimation()
                }
            }

            // Numbering starts at 4, so position 0 shows "4".
            tvRankingNum?.text = "${position + 4}"


            val userEntityLeft: BaseUserEntity? = info.coupleUserEntity?.left

            val userEntityRight: BaseUserEntity? = info.coupleUserEntity?.right


            ImageLoader.ins().displayImage(userEntityLeft?.portrait, imgAvatarLeft, avatarOption)
            ImageLoader.ins().displayImage(userEntityRight?.portrait, imgAvatarRight, avatarOption)
            // These tags are what onClickListener reads, so every clickable view reports this
            // row's couple id.
            imgAvatarLeft.tag = info.coupleId
            imgAvatarRight.tag = info.coupleId
            imgStaticToken.tag = info.coupleId
            imgSVGAToken.tag = info.coupleId
            // A missing user shows level 0.
            userLevelViewLeft.setUserLevel(userEntityLeft?.level ?: 0)
            userLevelViewRight.setUserLevel(userEntityRight?.level ?: 0)
            // A missing side hides its info block.
            if (userEntityLeft != null) {
                llUserInfoLeft.visibility = View.VISIBLE
                nicknameLeft.setNickname(userEntityLeft)
            } else {
                // INVISIBLE rather than GONE keeps the block's space, so the row layout does not
                // shift.
                llUserInfoLeft.visibility = View.INVISIBLE
            }
            if (userEntityRight != null) {
                llUserInfoRight.visibility = View.VISIBLE
                nicknameRight.setNickname(userEntityRight)
            } else {
                llUserInfoRight.visibility = View.INVISIBLE
            }

            // Shows the couple's count as text formatted by NumberUtil.
            tvKdOrCharm.text = NumberUtil.formatNumber(context, info.coupleNum)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(coupleId: Int)
    }
}
