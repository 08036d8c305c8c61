/*
 * Supplies the RecyclerView list of guess-song ranking entries that come after the top three,
 * numbering rows from 4. Entries live in mData. When needFooter is true, a sentinel entity with
 * rankValue -999 sits at the end and is drawn as an empty 80dp spacer instead of a row. setData
 * and setNeedFooter keep that sentinel in step and then call notify with the previous item count,
 * while getItemViewType treats the last slot as the footer whenever needFooter is set. Each avatar
 * view carries its user in its tag, and one shared click listener passes that user to the caller's
 * OnAvatarClickListener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.rank

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import org.json.JSONObject

/**
 * mGuessRankingType 0 shows integer play counts; any other value shows point scores.
 */
class GuessSongRankAdapter(private val mGuessRankingType:Int) :
    BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_NORMAL = 0 //普通
        const val TYPE_FOOTER = 1 //底部
    }

    private val mData: MutableList<GuessRankingBodyEntity> = mutableListOf()
    private val mTypeface: Typeface
    /**
     * Always false, so rows only ever take the single-user branch in onBindUI.
     */
    private val mGuessRankingShowDoubleAvatar: Boolean by lazy {//是否双人头像
        false
    }
    /**
     * Height of the footer spacer view, converted from 80dp to pixels.
     */
    private val dip80: Int = DipPxConversion.dip2px(80f) //脚
    /**
     * Defaults to true, so setData appends the sentinel unless setNeedFooter(false) was called
     * first.
     */
    private var needFooter:Boolean = true //是否需要footer

    init {
        mTypeface = Typeface.createFromAsset(BaseApplication.getContext()?.assets, "fonts/Kelson Sans Bold.ttf")
    }

    interface OnAvatarClickListener {
        fun onAvatarClick(user: BaseUserEntity)
    }

    /**
     * A null list changes nothing and sends no notification. The old count is taken before
     * clearing, e.g. 5 old items replaced by 3 plus the footer gives 4 items, with notify(5).
     */
    fun setData(mList: ArrayList<GuessRankingBodyEntity>?) {
        mList?.apply {
            val oldSize = itemCount
            mData.clear()
            mData.addAll(this)
            //可加底部footer
            if (needFooter) {
                // The sentinel is a blank entity built from an empty JSONObject, recognised only
                // by its rankValue of -999.
                mData.add(GuessRankingBodyEntity(JSONObject()).apply {
                    rankValue = -999
                })
            }
            notify(oldSize)
        }
    }

    /**
     * Leaves needFooter as it is, so the next setData adds the sentinel again if the flag is still
     * on.
     */
    fun clearData(){
        val size = mData.size
        mData.clear()
        notifyItemRangeRemoved(0,size)
    }

    /**
     * The old count is read before the flag changes. With an empty list nothing is added or
     * removed, and the flag alone decides what the next setData does.
     */
    fun setNeedFooter(needFooter: Boolean){
        val oldSize = itemCount
        this.needFooter = needFooter
        // Turning the footer off removes the trailing sentinel; turning it back on re-adds it to a
        // non-empty list.
        if(mData.size > 0 && !needFooter){
            // Removal happens only when the last entry is the sentinel, so calling this twice with
            // false keeps real entries.
            if(mData[mData.size - 1].rankValue == -999){
                mData.removeAt(mData.size - 1)
            }
        } else if(mData.size > 0 && needFooter && mData[mData.size - 1].rankValue != -999){
            mData.add(GuessRankingBodyEntity(JSONObject()).apply {
                rankValue = -999
            })
        }
        notify(oldSize)
    }

    private var mOnAvatarClickListener: OnAvatarClickListener? = null

    fun setOnAvatarClickListener(mOnAvatarClickListener: OnAvatarClickListener) {
        this.mOnAvatarClickListener = mOnAvatarClickListener
    }

    /**
     * A normal row inflates item_guess_song_rank. The footer is a bare View with wrap-content
     * width and 80dp height, and it has no content.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if(viewType == TYPE_NORMAL){
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_guess_song_rank, parent, false)
            holder = GuessRankViewHolder(v)
        }else{
            holder = GuessRankViewFooterHolder(View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, dip80) //80dp
            })
        }
        return holder
    }

    /**
     * Footer holders get no binding. Rows are numbered position + 4, so adapter position 0 shows
     * rank 4.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is GuessRankViewHolder -> holder.onBindUI(position + 4, mData[position], mOnBaseClickListener)
            else -> {}
        }
    }

    /**
     * This single listener serves every row. A tap is ignored unless the view's tag is a
     * BaseUserEntity, and mOnAvatarClickListener is read at tap time.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {//头像点击监听
        override fun onBaseClick(v: View?) {
            if (v != null && v.tag is BaseUserEntity) {
                mOnAvatarClickListener?.onAvatarClick(v.tag as BaseUserEntity)
            }
        }
    }

    /**
     * An inner class, so it uses the adapter's mTypeface, mGuessRankingShowDoubleAvatar and
     * mGuessRankingType.
     */
    inner class GuessRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rankNum: BaseTextView = itemView.findViewById(R.id.rankNum)
        private val userHeader: PendantAvatarView = itemView.findViewById(R.id.userHeader) //用户头像
        private val userLevel: UserLevelView = itemView.findViewById(R.id.userLevel) //user等级
        private val userNickname: NicknameView = itemView.findViewById(R.id.userNickname) //用户昵称
        private val score: BaseTextView = itemView.findViewById(R.id.score) //消费数量

        init {
            try {
                rankNum.typeface = mTypeface
            }catch (e: Exception){

            }

        }

        fun onBindUI(position: Int, mData: GuessRankingBodyEntity?, mOnBaseClickListener: OnBaseClickListener) {
            // The rank number is set even when mData is null, and the rest of the row then keeps
            // its recycled content.
            rankNum.text = "${position}"
            mData?.apply {
                // Cleared on every bind because RecyclerView reuses holders for other entries.
                userHeader.clearAvatarAndPendant()
                //双人头像
                if(mGuessRankingShowDoubleAvatar){
                    val users = this.users
                    // Only the first user in the list is shown.
                    if(users != null && this.users != null && this.users!!.size > 0){
                        if (users[0].level > 0) {
                            userLevel.visibility = View.VISIBLE
                            userLevel.setUserLevel(users[0].level)
                        } else {
                            userLevel.visibility = View.GONE
                        }
                        userNickname.setNickname(users[0])
                        userHeader.displayAvatar(users[0].portrait)
                        userHeader.avatarView?.apply {
                            tag = mData.users!![0]
                            setOnClickListener(mOnBaseClickListener)
                        }
                    }
                }else{//单人头像
                    // If user is null, the avatar stays cleared and the level and nickname keep
                    // what the recycled holder last showed.
                    user?.apply {
                        // A level of 0 or less hides the level view rather than showing zero.
                        if (level > 0) {
                            userLevel.visibility = View.VISIBLE
                            userLevel.setUserLevel(level)
                        } else {
                            userLevel.visibility = View.GONE
                        }
                        userNickname.setNickname(this)
                        userHeader.displayAvatarAndPendant(portrait, mData.pendantUrl)
                        userHeader.avatarView?.apply {
                            // This tag is the entity that mOnBaseClickListener reads back on a
                            // tap.
                            tag = mData.user!!
                            setOnClickListener(mOnBaseClickListener)

                        }
                    }
                }

                //消费数量
                score.text = if(mGuessRankingType == 0){
                    // The quantity is raised to at least 1, so a rankValue of 0 selects the
                    // singular plural form but still prints 0.
                    itemView.context.resources.getQuantityString(
                        R.plurals.guess_rank_play_num_text,
                        1.coerceAtLeast(rankValue),
                        rankValue
                    )
                }else{
                    // The decimal test works on the double's text: 7.5 uses the decimal string,
                    // while 7.0 falls back to the plural with the integer rankValue.
                    val mRankValue = rankValueDouble.toString() //分数值
                    if(mRankValue.contains(".") && !mRankValue.endsWith(".0")){ //有小数点分数
                        itemView.context.resources.getString(
                            R.string.guess_song_subject,
                            mRankValue
                        )
                    } else{
                        itemView.context.resources.getQuantityString(
                            R.plurals.guess_song_rank_play_num_text,
                            1.coerceAtLeast(rankValue),
                            rankValue
                        )
                    }
                }
            }
        }
    }

    /**
     * Only the last position can be the footer, e.g. with 6 items and needFooter set, position 5
     * is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (needFooter && position == mData.size - 1) TYPE_FOOTER else TYPE_NORMAL
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    inner class GuessRankViewFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
