/*
 * Draws each danmaku as an inflated Android view for the danmaku library, picking a system or user
 * layout from a boolean tag on the danmaku. getItemViewType reads that tag. onCreateViewHolder
 * inflates the matching layout and hands it the shared nickname limit and pixel paddings.
 * onBindViewHolder passes the danmaku to the holder's bind. Each bind first asks
 * evaluateBaseDanmakuChanged whether the content differs from what the holder last showed; only
 * then is the measured flag cleared, so the next measure call lays the view out again instead of
 * reusing the previous size.
 */
package com.pelnoren.chunk.danmuku

import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.room.model.BarrageBackgroundType
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer

class RoomBarrageCacheStuffer(private val inflater: LayoutInflater) : ViewCacheStuffer<RoomBarrageCacheStuffer.BarrageNicknameViewHolder>() {
    companion object {
        private val viewTypeSystem = 1
        private val viewTypeUser = 2
    }

    /**
     * Limit handed to every holder; since it is positive, user holders shorten nicknames through
     * StringTruncateUtil.StringTruncate with "..." as the suffix.
     */
    private val provideNicknameMaxLength: Int
        get() = 8

    /**
     * Computed on first use from the inflater's context, so these are pixel sizes scaled from 8 dp
     * and 24 dp by that context's display density.
     */
    private val barragePadding by lazy { DipPxConversion.dip2px(inflater.context, 8f) }
    private val contentPadding24 by lazy { DipPxConversion.dip2px(inflater.context, 24f) }

    override fun getItemViewType(position: Int, item: BaseDanmaku?): Int {
        // A null item, a missing tag or a non-Boolean tag all give false, so anything not flagged
        // as system uses the user layout.
        val isSystem = item?.getTag(R.id.barrageSystemTag) as? Boolean ?: false
        return if (isSystem) viewTypeSystem else viewTypeUser
    }

    override fun onCreateViewHolder(viewType: Int): BarrageNicknameViewHolder {
        // With a null parent, the inflated root gets no layout params from a container.
        return if (viewType == viewTypeSystem) RoomBarrageSystemViewHolder(inflater.inflate(R.layout.item_room_barrage_stuffer_sys, null, false),
                provideNicknameMaxLength)
        else RoomBarrageUserViewHolder(inflater.inflate(R.layout.item_room_barrage_stuffer_user, null, false),
                provideNicknameMaxLength,
                barragePadding,
                contentPadding24)
    }

    override fun onBindViewHolder(viewType: Int,
                                  viewHolder: BarrageNicknameViewHolder?,
                                  item: BaseDanmaku?,
                                  displayerConfig: AndroidDisplayer.DisplayerConfig?,
                                  paint: TextPaint?) {
        viewHolder?.bind(item)
    }

    /**
     * Keeps one measurement per distinct content: subclasses report content changes through
     * evaluateBaseDanmakuChanged, and bind calls it before the subclass writes its views.
     */
    abstract class BarrageNicknameViewHolder(view: View, val userNicknameMaxLength: Int) : ViewHolder(view) {
        /**
         * Volatile so a reset made in bind is seen by measure if the two run on different threads.
         */
        @Volatile
        private var hasDanmakuMeasure = false
        abstract fun evaluateBaseDanmakuChanged(danmaku: BaseDanmaku?): Boolean
        open fun bind(item: BaseDanmaku?) {
            // Called exactly once per bind, because the user holder stores the new user inside
            // this check.
            if (evaluateBaseDanmakuChanged(item)) {
                // 刷新后重置测量标记
                if (hasDanmakuMeasure) {
                    hasDanmakuMeasure = false
                }
            }
        }

        override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Only the first measure after a reset does real work. forceLayout keeps the view from
            // reusing its cached measurement. Any exception clears the flag again so the next call
            // retries, and the exception itself is swallowed.
            if (!hasDanmakuMeasure) {
                hasDanmakuMeasure = true
                itemView.forceLayout()
                try {
                    super.measure(widthMeasureSpec, heightMeasureSpec)
                } catch (e: NullPointerException) {
                    hasDanmakuMeasure = false
                } catch (e: IllegalStateException) {
                    hasDanmakuMeasure = false
                } catch (e: Exception) {
                    hasDanmakuMeasure = false
                }
            }
        }
    }

    class RoomBarrageSystemViewHolder(view: View, nicknameMaxLength: Int) : RoomBarrageCacheStuffer.BarrageNicknameViewHolder(view, nicknameMaxLength) {
        val content by lazy { itemView.findViewById<BaseTextView>(com.net.ping.R.id.content) }

        @Synchronized
        override fun bind(item: BaseDanmaku?) {
            super.bind(item)
            item?.let {
                content?.text = it.text
            }
        }


        override fun evaluateBaseDanmakuChanged(danmaku: BaseDanmaku?): Boolean {
            // Null or empty text counts as unchanged, so the cached measurement is kept.
            val hasContent = danmaku.let { it?.text != null && (it.text?.isNotEmpty() ?: false) }
            // super.bind runs before the text is set, so this compares the incoming text with the
            // previous danmaku's text still in the view.
            return if (hasContent) content?.text != danmaku?.text else false
        }
    }

    class RoomBarrageUserViewHolder(view: View,
                                    nicknameMaxLength: Int,
                                    private val contentPadding8: Int,
                                    private val contentPadding24: Int) : BarrageNicknameViewHolder(view, nicknameMaxLength) {
        /**
         * Last user shown; a different user marks the holder as changed even when the text is the
         * same.
         */
        var user: BaseUserEntity? = null
        private var userNickname: String? = null
        val nickName by lazy { itemView.findViewById<NicknameView>(R.id.nickName) }
        val content by lazy { itemView.findViewById<BaseTextView>(com.net.ping.R.id.content) }
        val background by lazy { itemView.findViewById<View>(R.id.background) }

        /**
         * Compares users with equals. Example: if the same user sends "hi" and then "hello", the
         * users match, and the shown "hi" differs from "hello", so this returns true. A new user
         * also gets its nickname truncated and stored here.
         */
        override fun evaluateBaseDanmakuChanged(danmaku: BaseDanmaku?): Boolean {
            val finalUser = danmaku?.getTag(R.id.barrageUserTag) as? BaseUserEntity
            return if (this.user != finalUser) {
                this.user = finalUser
                userNickname = if (userNicknameMaxLength > 0)
                    StringTruncateUtil.StringTruncate(this.user?.nickname, userNicknameMaxLength, "...")
                else this.user?.nickname
                true
            } else content?.text != danmaku?.text
        }

        @Synchronized
        override fun bind(item: BaseDanmaku?) {
            super.bind(item)
            // If no user was ever stored (the tag was absent), nothing is bound and the views keep
            // their old content.
            user?.let {
                nickName?.setNickname(it, userNickname)
                content?.text = item?.text

                // The style tag is compared by reference. Gift-rank styles get no left padding and
                // 8 dp on the right. Yacht styles get 8 dp on the left and 24 dp on the right. Any
                // other value, null included, gets the default background with 8 dp on both sides.
                val sty = item?.getTag(R.id.barrageStyleTag)
                if (sty === BarrageBackgroundType.GiftRankFirst) {
                    background?.setBackgroundResource(R.drawable.karaokeroom_contribution_first_barrage)
                    content?.setPadding(0, 0, contentPadding8, 0)
                } else if (sty === BarrageBackgroundType.GiftRankSecond) {
                    background?.setBackgroundResource(R.drawable.karaokeroom_contribution_second_barrage)
                    content?.setPadding(0, 0, contentPadding8, 0)
                } else if (sty === BarrageBackgroundType.GiftRankThird) {
                    background?.setBackgroundResource(R.drawable.karaokeroom_contribution_third_barrage)
                    content?.setPadding(0, 0, contentPadding8, 0)
                } else if (sty === BarrageBackgroundType.YachtGold) {
                    background?.setBackgroundResource(R.drawable.yacht_dm_gold)
                    content?.setPadding(contentPadding8, 0, contentPadding24, 0)
                } else if (sty === BarrageBackgroundType.YachtDiamond) {
                    background?.setBackgroundResource(R.drawable.yacht_dm_diamond)
                    content?.setPadding(contentPadding8, 0, contentPadding24, 0)
                } else if (sty === BarrageBackgroundType.YachtCrown) {
                    background?.setBackgroundResource(R.drawable.yacht_dm_crown)
                    content?.setPadding(contentPadding8, 0, contentPadding24, 0)
                } else {
                    background?.setBackgroundResource(R.drawable.shape_white_10_radius_225)
                    content?.setPadding(contentPadding8, 0, contentPadding8, 0)
                }
            }
        }
    }
}
