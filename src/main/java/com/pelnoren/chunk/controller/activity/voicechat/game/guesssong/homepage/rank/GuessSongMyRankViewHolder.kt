/*
 * Fills one row showing the signed-in user's own place on the guess-song ranking, outside any
 * RecyclerView. The constructor finds the child views and sets the rank font and bottom padding.
 * onBindUI then takes the rank figures from the GuessRankingOneselfEntity, but it takes avatar,
 * pendant, level and nickname from BaseUserConfig, so the identity shown does not come from the
 * entity. The type passed in chooses integer play counts (0) or point scores (any other value). An
 * avatar tap goes through OnAvatarClickListener, which does nothing until setOnAvatarClickListener
 * has been called.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.rank

import android.graphics.Typeface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingOneselfEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * @description 本服务我的条目item
 **/
class GuessSongMyRankViewHolder(itemView: View, private val type:Int) {

    private val itemRoot: ConstraintLayout = itemView.findViewById(R.id.itemRoot)
    private val rankNum: BaseTextView = itemView.findViewById(R.id.rankNum)
    private val userHeader: PendantAvatarView = itemView.findViewById(R.id.userHeader) //用户头像
    private val userLevel: UserLevelView = itemView.findViewById(R.id.userLevel) //user等级
    private val userNickname: NicknameView = itemView.findViewById(R.id.userNickname) //用户昵称
    private val score: BaseTextView = itemView.findViewById(R.id.score) //消费数量
    private val needScore: BaseTextView = itemView.findViewById(R.id.needScore) //上榜需要的消费数量
    private val mTypeface: Typeface
    private var mOnAvatarClickListener: OnAvatarClickListener? = null

    init {
        // The bold font is loaded from the app's assets once per holder, and only rankNum uses it.
        mTypeface = Typeface.createFromAsset(BaseApplication.getContext()?.assets, "fonts/Kelson Sans Bold.ttf")
        // Any exception while applying the font is swallowed, so rankNum keeps its default
        // typeface.
        try {
            rankNum.typeface = mTypeface
        }catch (e: Exception){}
        itemRoot.apply {

            // Removes the layout's minimum height so the row wraps its content, and adds 10dp of
            // space below it.
            minHeight = 0
            setPadding(0, 0, 0, DipPxConversion.dip2px(10f))
        }
    }

    /**
     * A null info skips every update, so the views keep whatever text they showed before.
     */
    fun onBindUI(info: GuessRankingOneselfEntity?) {
        val baseUserConfig = BaseUserConfig.ins()
        info?.apply {
            //本服务排名
            if (ranking > 0) {
                // Ranks 1 to 99 print as is and anything larger prints "99+", e.g. 150 shows
                // "99+". A rank of 0 or less shows the no-ranking string.
                if (ranking > 99) {
                    rankNum.text = "99+"
                } else {
                    rankNum.text = "$ranking"
                }
            } else {
                rankNum.text = rankNum.context.getString(R.string.guess_rank_no_ranking_text)
            }
            userLevel.setUserLevel(baseUserConfig.level)
            userNickname.setNickname(baseUserConfig.newUserEntity())
            userHeader.apply {
                // The avatar is cleared before each display call because onBindUI can run many
                // times on the same views.
                clearAvatarAndPendant()
                displayAvatarAndPendant(baseUserConfig.userPortrait, baseUserConfig.userDressPendantUri)
                // The click listener is replaced on every bind. It reads mOnAvatarClickListener
                // and builds a new user entity at tap time, so a listener set after binding still
                // receives the tap.
                avatarView?.setOnClickListener(object : OnBaseClickListener() {
                    override fun onBaseClick(v: View?) {
                        mOnAvatarClickListener?.onAvatarClick(baseUserConfig.newUserEntity())
                    }
                })
            }
            //消费数量
            score.text = if(type == 0){
                // The plural quantity is raised to at least 1, so a rankValue of 0 picks the
                // singular form while the text still prints 0.
                score.context.resources.getQuantityString(
                    R.plurals.guess_rank_play_num_text,
                    1.coerceAtLeast(rankValue),
                    rankValue
                )
            }else{
                // This local score shadows the score field, which is why the field is reached
                // through this@GuessSongMyRankViewHolder. A value like 12.5 takes the decimal
                // string. A value like 12.0 takes the plural with the integer rankValue. Values of
                // 10^7 or more print in exponent form such as "1.0E7" and also count as decimal.
                val score = rankValueDouble.toString()
                if(score.contains(".") && !score.endsWith(".0")){ //有小数点分数
                    this@GuessSongMyRankViewHolder.score.resources.getString(
                        R.string.guess_song_subject,
                        rankValueDouble.toString()
                    )
                } else{
                    this@GuessSongMyRankViewHolder.score.resources.getQuantityString(
                        R.plurals.guess_song_rank_play_num_text,
                        1.coerceAtLeast(rankValue),
                        rankValue
                    )
                }
            }

            //还需要消费数量上榜。
            if (ranking > 50 && rankApartDouble > 0.0) {
                // Shown only when the rank is above 50 and a positive gap remains. E.g. rank 60
                // with a gap of 3.0 shows it, while rank 40, an unranked 0, or a gap of 0.0 hides
                // it.
                needScore.visibility = View.VISIBLE
                //还需要消费数量上榜。
                needScore.text = if(type == 0){
                    needScore.context.resources.getQuantityString(
                        R.plurals.guess_rank_need_times_to_rank_text,
                        1.coerceAtLeast(rankApart),
                        rankApart
                    )
                }else{
                    // Uses the same decimal test as the score: a fractional gap is passed as text,
                    // and a whole gap uses the integer rankApart with its quantity raised to at
                    // least 1.
                    val score = rankApartDouble.toString()
                    if(score.contains(".") && !score.endsWith(".0")){ //有小数点分数
                        needScore.context.resources.getString(
                            R.string.guess_song_rank_need_points_rank_text,
                            score
                        )
                    } else{
                        needScore.context.resources.getQuantityString(
                            R.plurals.guess_song_rank_need_points_to_rank_text,
                            1.coerceAtLeast(rankApart),
                            rankApart
                        )
                    }
                }

            } else {
                needScore.visibility = View.GONE
            }
        }
    }

    interface OnAvatarClickListener{
        fun onAvatarClick(user: BaseUserEntity)
    }

    fun setOnAvatarClickListener(mOnAvatarClickListener: OnAvatarClickListener){
        this.mOnAvatarClickListener = mOnAvatarClickListener
    }
}
