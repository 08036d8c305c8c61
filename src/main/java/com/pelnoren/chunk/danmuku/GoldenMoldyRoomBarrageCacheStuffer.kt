/*
 * Renders room danmaku items as inflated views for the danmaku library's ViewCacheStuffer. Every
 * item uses the item_golden_moldy_room_barrage layout in a RoomBarrageUserViewHolder, and binding
 * is forwarded straight to the holder. The holder takes the sender BaseUserEntity from the
 * danmaku's barrageUserTag tag and caches a truncated nickname per user. It colors the nickname
 * and content by the sender's current yacht style. evaluateBaseDanmakuChanged reports whether the
 * cached user or the displayed text differ from the incoming danmaku.
 */
package com.pelnoren.chunk.danmuku

import android.content.Context
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.room.model.BarrageBackgroundType
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer

class GoldenMoldyRoomBarrageCacheStuffer(private val inflater: LayoutInflater) : ViewCacheStuffer<RoomBarrageCacheStuffer.BarrageNicknameViewHolder>() {

    /**
     * Each color is resolved once when the option is built, so binding sets plain ints without
     * resource lookups.
     */
    class ColorOption(context: Context) {
        val white: Int = ContextCompat.getColor(context, R.color.white)
        val color_f89f48: Int = ContextCompat.getColor(context, R.color.color_f89f48)
        val black: Int = ContextCompat.getColor(context, R.color.black)
        val red: Int = ContextCompat.getColor(context, R.color.red)
        val color_dbc397: Int = ContextCompat.getColor(context, R.color.color_dbc397)
        val color_ffdfa5: Int =  ContextCompat.getColor(context, R.color.color_ffdfa5)
        val color_a4a7b0: Int = ContextCompat.getColor(context, R.color.color_a4a7b0)
        val color_cbcdd0: Int =  ContextCompat.getColor(context, R.color.color_cbcdd0)
        val color_c7ae75: Int =  ContextCompat.getColor(context, R.color.color_c7ae75)
        val color_dab561: Int =  ContextCompat.getColor(context, R.color.color_dab561)
    }


    /**
     * Created once per stuffer and shared by every holder it creates.
     */
    private val colorOption: ColorOption by lazy {
        ColorOption(inflater.context)
    }

    override fun getItemViewType(position: Int, danmaku: BaseDanmaku?): Int {
        return super.getItemViewType(position, danmaku)
    }

    override fun onCreateViewHolder(viewType: Int): RoomBarrageCacheStuffer.BarrageNicknameViewHolder {
        // onCreateViewHolder ignores viewType, so every item gets the same layout. With a null
        // parent, the root's layout params from XML are not applied.
        val view = inflater.inflate(R.layout.item_golden_moldy_room_barrage, null, false)
        return RoomBarrageUserViewHolder(
            view,
            provideNicknameMaxLength(),
            colorOption
        )
    }

    override fun onBindViewHolder(
        viewType: Int,
        viewHolder: RoomBarrageCacheStuffer.BarrageNicknameViewHolder?,
        danmaku: BaseDanmaku?,
        displayerConfig: AndroidDisplayer.DisplayerConfig?,
        paint: TextPaint?
    ) {
        viewHolder?.bind(danmaku)
    }

    /**
     * This is passed to the base holder's constructor. The holder's truncation checks
     * userNicknameMaxLength > 0 before shortening.
     */
    private fun provideNicknameMaxLength(): Int {
        return 6
    }

    class RoomBarrageUserViewHolder(
        view: View,
        nicknameMaxLength: Int,
        private val colorOption: ColorOption
    ) : RoomBarrageCacheStuffer.BarrageNicknameViewHolder(view, nicknameMaxLength) {


        val nickName: NicknameView? by lazy { view.findViewById<NicknameView>(R.id.nickName) }
        /**
         * This id comes from com.net.ping.R, a different R class from the nickName id.
         */
        val content: BaseTextView? by lazy { view.findViewById<BaseTextView>(com.net.ping.R.id.content) }


        /**
         * This user acts as the cache key. The nickname is recomputed only when the danmaku's
         * tagged user differs by equals.
         */
        var user : BaseUserEntity? = null
        private var userNickname : String? = null
        /**
         * A new or changed user returns true, and userNickname is recomputed. For the same user,
         * it returns true only when the danmaku text is non-empty and differs from the shown
         * content. For example, "hi" against a shown "hello" returns true, while empty text
         * returns false.
         */
        override fun evaluateBaseDanmakuChanged(danmaku: BaseDanmaku?): Boolean {
            val danmakuUser = danmaku?.getTag(R.id.barrageUserTag) as? BaseUserEntity
            if (this.user != danmakuUser) {
                this.user = danmakuUser
                userNickname = if (userNicknameMaxLength > 0) {
                    // The nickname is shortened to the limit with a "..." suffix. A null nickname
                    // is passed through to StringTruncate.
                    StringTruncateUtil.StringTruncate(user?.nickname,userNicknameMaxLength,"...")
                } else {
                    user?.nickname
                }
                return true
            }else{
                if (danmaku != null && danmaku.text != null && danmaku.text.length > 0 && content?.text != danmaku.text) {
                    return true
                }
            }
            return false
        }

        /**
         * Locks on the holder, so concurrent binds of the same holder run one at a time.
         */
        @Synchronized
        override fun bind(danmaku: BaseDanmaku?) {
            super.bind(danmaku)
            // With no user cached, nothing is updated, and the view keeps its previous text and
            // colors.
            user?.let {
                nickName?.setNickname(it,userNickname)
                content?.text = danmaku?.text
                // The yacht style applies only when the user's yacht is displayable at the
                // server-adjusted current time and its level is above 0. Otherwise the default
                // colors are used.
                val barrageBackgroundType =  if (it.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()) && it.yachtLevel > 0) {
                    // If look returns null for the configured value, the code also falls through
                    // to the default orange and white.
                    BarrageBackgroundType.look(YachtConfig.getBarrageBackgroundType(it.yachtLevel))
                }else{ // 有效期内的游艇才使用对应样式，否则使用默认颜色
                    null
                }
                if(barrageBackgroundType!=null) {
                    when(barrageBackgroundType) {
                         BarrageBackgroundType.YachtGold -> {
                            nickName?.setTextColor(colorOption.color_dab561)
                            content?.setTextColor(colorOption.color_c7ae75)

                        }
                         BarrageBackgroundType.YachtDiamond -> {
                            nickName?.setTextColor(colorOption.color_cbcdd0)
                            content?.setTextColor(colorOption.color_a4a7b0)
                        }
                         BarrageBackgroundType.YachtCrown -> {
                            nickName?.setTextColor(colorOption.color_ffdfa5)
                            content?.setTextColor(colorOption.color_dbc397)
                        }
                        else -> {
                            nickName?.setTextColor(colorOption.red)
                            content?.setTextColor(colorOption.black)
                        }
                    }
                }else{
                    nickName?.setTextColor(colorOption.color_f89f48)
                    content?.setTextColor(colorOption.white)
                }
            }

        }
    }
}
