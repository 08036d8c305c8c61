/*
 * Builds and fills one player's row in a game-over result list. The constructor inflates the row
 * layout, caches its child views and adds the row to the parent, and bindData then fills it from a
 * SharkBiteGameOverUserEntity. The avatar and the follow button share the given click listener,
 * and each carries the bound user as its tag. The follow state lives only in the follow button's
 * visibility, which needFollowed reads and refreshFollowUserSuccess changes. Played cards go
 * through the nested CardAdapter, and isOpen, flipped by a listener that bindData installs,
 * records whether that card list is expanded.
 */
package com.pelnoren.chunk.game.sharkbite.result

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameOverUserEntity
import com.pelnoren.party.R

class SharkBiteResultItemHolder(
    val layoutInflater: LayoutInflater,
    parentView: ViewGroup,
    clickListener: OnBaseClickListener
) {
    /**
     * Inflated without attaching, so it starts detached. The first read is in init, so inflation
     * happens during construction, and init adds the view to parentView as its last step.
     */
    val contentView: View by lazy {
        layoutInflater.inflate(R.layout.shark_bite_result_item_member_holder, parentView, false)
    }
    private val sharkBiteResult_root: ConstraintLayout //根布局
    private val sharkBiteResult_topContent: ConstraintLayout //顶部内容区域
    private val sharkBiteResult_rank: BaseTextView //排名
    private val sharkBiteResult_mvp: ImageView //冠军
    private val sharkBiteResult_avatar: PendantAvatarView //头像
    /**
     * Shown only when the bound entity has run away.
     */
    private val sharkBiteResult_runAway: ImageView
    private val sharkBiteResult_nickname: NicknameView //昵称
    private val sharkBiteResult_modeMedal: MedalWallView //级别勋章
    private val sharkBiteResult_teethNum: BaseTextView //敲击牙齿数量
    private val sharkBiteResult_roundNum: BaseTextView //轮回数量
    private val sharkBiteResult_el_cardPool: LinearLayout //卡牌详情展开收齐组件
    private val sharkBiteResult_cardNum: BaseTextView //卡牌数量
    private val sharkBiteResult_el_arrow: ImageView //卡牌组件折叠展开 箭头
    private val sharkBiteResult_follow: ImageView //发送关注按钮
    private val sharkBiteResult_cardPool: SingleTypeFlowLayout //卡牌列表
    /**
     * The last entity passed to bindData. It may be null, and isSameUser reads it.
     */
    private var data: SharkBiteGameOverUserEntity? = null
    /**
     * True while the card list is expanded. bindData sets it to true for the viewer's own row and
     * false for other rows, and the toggle listener flips it. It is left unchanged when the player
     * has no played cards.
     */
    var isOpen: Boolean = false

    /**
     * This is the root ConstraintLayout found inside contentView, not contentView itself.
     */
    val rootView: View
        get() = sharkBiteResult_root

    init{
        // Each lookup uses a hard cast, so a missing id or a view of another type throws during
        // construction.
        sharkBiteResult_root = contentView.findViewById(R.id.sharkBiteResult_cl_root) as ConstraintLayout
        sharkBiteResult_root.alpha = 1.0f
        sharkBiteResult_topContent = contentView.findViewById(R.id.sharkBiteResult_cl_topContent) as ConstraintLayout
        sharkBiteResult_rank = contentView.findViewById(R.id.sharkBiteResult_tv_rank) as BaseTextView
        sharkBiteResult_mvp = contentView.findViewById(R.id.sharkBiteResult_iv_mvp) as ImageView
        sharkBiteResult_avatar = contentView.findViewById(R.id.sharkBiteResult_pav_avatar) as PendantAvatarView
        // The avatar and the follow button get the same listener. The views are told apart by
        // their tags, which bindData sets to the user.
        sharkBiteResult_avatar.setOnClickListener(clickListener)
        sharkBiteResult_runAway = contentView.findViewById(R.id.sharkBiteResult_iv_runAway) as ImageView
        sharkBiteResult_nickname = contentView.findViewById(R.id.sharkBiteResult_nickname) as NicknameView
        sharkBiteResult_modeMedal = contentView.findViewById(R.id.sharkBiteResult_wall) as MedalWallView
        sharkBiteResult_teethNum = contentView.findViewById(R.id.sharkBiteResult_tv_teethNum) as BaseTextView
        sharkBiteResult_roundNum = contentView.findViewById(R.id.sharkBiteResult_tv_roundNum) as BaseTextView
        sharkBiteResult_el_cardPool = contentView.findViewById(R.id.sharkBiteResult_ll_card) as LinearLayout
        sharkBiteResult_cardNum = contentView.findViewById(R.id.sharkBiteResult_tv_cardNum) as BaseTextView
        sharkBiteResult_el_arrow = contentView.findViewById(R.id.sharkBiteResult_iv_cardArrow) as ImageView
        sharkBiteResult_follow = contentView.findViewById(R.id.sharkBiteResult_iv_follow) as ImageView
        sharkBiteResult_follow.setOnClickListener(clickListener)
        sharkBiteResult_cardPool = contentView.findViewById(R.id.sharkBiteResult_rv_cardView) as SingleTypeFlowLayout
        parentView.addView(contentView)
    }

    /**
     * Returns false when nothing has been bound or the bound entity has no user.
     */
    fun isSameUser(userId: Int): Boolean {
        return data?.user?.let {
            userId == it.userId
        } ?: false
    }

    /**
     * Only hides the button. needFollowed then returns false until the next bindData works out the
     * visibility again.
     */
    fun refreshFollowUserSuccess() {
        sharkBiteResult_follow.visibility = View.INVISIBLE
    }

    /**
     * Both INVISIBLE and GONE count as not needing a follow.
     */
    fun needFollowed(): Boolean{
        return sharkBiteResult_follow.visibility == View.VISIBLE
    }

    /**
     * A null entity is stored, but the views keep whatever an earlier bind put in them. With share
     * set to true, the follow visibility for other users is not touched, and the arrow is hidden
     * with no toggle listener. For example, the viewer's own row with cards gets the 80-alpha
     * background, a hidden follow button, an open card list and an up arrow.
     */
    fun bindData(rank: Int, selfUserId: Int, entity: SharkBiteGameOverUserEntity?, typeface: Typeface?, share: Boolean = false) {
        data = entity
        entity?.let {
            sharkBiteResult_rank.typeface = typeface
            sharkBiteResult_rank.text = rank.toString()
            entity.user?.let {user ->
                sharkBiteResult_avatar.tag = user
                sharkBiteResult_avatar.displayAvatarAndPendant(user.portrait , entity.pendant)
                // A player who ran away gets the run-away icon and a half-transparent avatar and
                // pendant. Otherwise full opacity is restored, because the views may be reused
                // from an earlier bind.
                if (entity.hasRunAway()){
                    sharkBiteResult_runAway.visibility = View.VISIBLE
                    SharkBiteConfig.Resources.displayImageResource("shark_bite_icon_run_away.webp", sharkBiteResult_runAway, false);
                    sharkBiteResult_avatar.setAvatarAndPendantAlpha(0.5f)
                }else{
                    sharkBiteResult_runAway.visibility = View.GONE
                    sharkBiteResult_avatar.setAvatarAndPendantAlpha(1.0f)
                }
                SharkBiteConfig.Resources.displayImageResource("shark_bite_follow_btn.webp", sharkBiteResult_follow, false)
                sharkBiteResult_follow.tag = user
                // The viewer's own row never offers a follow and gets the stronger background.
                if (user.userId == selfUserId){
                    sharkBiteResult_follow.visibility = View.INVISIBLE
                    sharkBiteResult_root.setBackgroundResource(R.drawable.shape_color_8027a5bf_radius_30dp)
                }else{
                    sharkBiteResult_root.setBackgroundResource(R.drawable.shape_color_3d27a5bf_radius_30dp)
                    // In share mode this branch is skipped, so the follow button keeps its
                    // previous visibility for other users.
                    if (!share){
                        val extChat = IMManagerParty.instance().getExtChat()
                        // Friends and blacklisted users get no follow button. Anyone else gets a
                        // visible one.
                        if (extChat.hasFriend(user.userId) ||
                            extChat.isInBlacklist(user.userId)){
                            sharkBiteResult_follow.visibility = View.INVISIBLE
                        }else{
                            sharkBiteResult_follow.visibility = View.VISIBLE
                        }
                    }
                }
                sharkBiteResult_nickname.setNickname(user)
                val medal = entity.medal
                // The medal wall is shown only when the medal exists and passes its own non-null
                // check.
                if (medal != null && medal.assertSelfNonNull()){
                    sharkBiteResult_modeMedal.setLevel(medal)
                    sharkBiteResult_modeMedal.visibility = View.VISIBLE
                }else{
                    sharkBiteResult_modeMedal.visibility = View.GONE
                }
                // When playData is null, the rank colour, crown, counts and card list keep their
                // earlier state.
                entity.playData?.let { playData ->
                    if (playData.hasWon()){
                        sharkBiteResult_rank.setTextColor(ContextCompat.getColor(sharkBiteResult_rank.context, R.color.color_fff275))
                        sharkBiteResult_root.setBackgroundResource(R.drawable.shape_color_3dffe575_radius_30dp)
                        sharkBiteResult_mvp.visibility = View.VISIBLE
                        SharkBiteConfig.Resources.displayImageResource("shark_bite_finish_crown.webp", sharkBiteResult_mvp, false);
                    }else{
                        sharkBiteResult_rank.setTextColor(ContextCompat.getColor(sharkBiteResult_rank.context, R.color.color_cddee6))
                        sharkBiteResult_mvp.visibility = View.GONE
                    }
                    sharkBiteResult_teethNum.typeface = typeface
                    sharkBiteResult_teethNum.text = playData.toothNum.toString()
                    sharkBiteResult_roundNum.typeface = typeface
                    sharkBiteResult_roundNum.text = playData.roundNum.toString()
                    sharkBiteResult_cardNum.typeface = typeface
                    sharkBiteResult_cardNum.text = playData.playedCardNum.toString()
                    // A null or empty card list makes the arrow INVISIBLE, so it still takes up
                    // space. The list is hidden and the card strip's click listener is removed.
                    if (playData.playCard.isNullOrEmpty()){
                        sharkBiteResult_el_arrow.visibility = View.INVISIBLE
                        sharkBiteResult_cardPool.visibility = View.GONE
                        sharkBiteResult_el_cardPool.setOnClickListener(null)
                    }else{
                        // A fresh adapter is created on every bind, holding a copy of the card
                        // list.
                        val adapter = CardAdapter()
                        adapter.setData(playData.playCard)
                        sharkBiteResult_cardPool.adapter = adapter
                        // Only the viewer's own row starts expanded, and the arrow icon is set to
                        // match the starting state.
                        if (user.userId == selfUserId){
                            sharkBiteResult_cardPool.visibility = View.VISIBLE
                            isOpen = true
                            SharkBiteConfig.Resources.displayImageResource("public_arrow_up_white_24.webp", sharkBiteResult_el_arrow, false);
                        }else{
                            isOpen = false
                            sharkBiteResult_cardPool.visibility = View.GONE
                            SharkBiteConfig.Resources.displayImageResource("public_arrow_down_white_24.webp", sharkBiteResult_el_arrow, false);
                        }

                        if (share){
                            sharkBiteResult_el_arrow.visibility = View.GONE
                        }else{
                            sharkBiteResult_el_arrow.visibility = View.VISIBLE
                            // One listener object toggles isOpen, the list visibility and the
                            // arrow icon together, so the three stay in step. It is attached to
                            // both the card strip and the top content, so tapping either one
                            // toggles the list.
                            val arrowClickListener = object : OnBaseClickListener(){
                                override fun onBaseClick(v: View) {
                                    if (isOpen){
                                        isOpen = false
                                        SharkBiteConfig.Resources.displayImageResource("public_arrow_down_white_24.webp", sharkBiteResult_el_arrow, false);
                                        sharkBiteResult_cardPool.visibility = View.GONE
                                    }else{
                                        isOpen = true
                                        sharkBiteResult_cardPool.visibility = View.VISIBLE
                                        SharkBiteConfig.Resources.displayImageResource("public_arrow_up_white_24.webp", sharkBiteResult_el_arrow, false);
                                    }
                                }
                            }
                            sharkBiteResult_el_cardPool.setOnClickListener(arrowClickListener)
                            sharkBiteResult_topContent.setOnClickListener(arrowClickListener)
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies one card view per played-card entry to the SingleTypeFlowLayout.
     */
    class CardAdapter : SingleTypeFlowLayout.BaseFlowItemAdapter(){

        /**
         * The adapter owns this list. Callers' lists are copied in, never kept.
         */
        private val dataList : ArrayList<SharkBiteCardEntity> by lazy {
            ArrayList<SharkBiteCardEntity>()
        }

        /**
         * The old entries are always cleared first, so a null or empty input leaves the adapter
         * with zero items. The layout is notified in every case.
         */
        fun setData(data: ArrayList<SharkBiteCardEntity>?){
            dataList.clear()
            data?.let {
                if (it.isNotEmpty()){
                    dataList.addAll(it)
                }
            }
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return dataList.size
        }

        /**
         * When convertView is null, a card view is inflated and its holder is stored under
         * R.id.tag_0. When convertView is not null, the holder is taken back from that tag. Either
         * way the holder is then bound to the entry at position.
         */
        override fun getView(convertView: View?, position: Int, parent: ViewGroup): View? {
            val cardView: View?
            val cardViewHolder: CardViewHolder
            if (convertView == null) {
                cardView = LayoutInflater.from(parent.context).inflate(R.layout.shark_bite_result_card_item, parent, false)
                cardViewHolder = CardViewHolder(cardView)
                cardView.setTag(R.id.tag_0, cardViewHolder)
            } else {
                cardView = null
                cardViewHolder = convertView.getTag(R.id.tag_0) as CardViewHolder
            }
            cardViewHolder.onBind(dataList[position])
            return cardView
        }

        /**
         * Caches the three child views of one card item so that rebinding does not search the view
         * tree again.
         */
        class CardViewHolder(itemView: View) {
            //卡牌头像背景
            private val sharkBiteCardBg: View
            //卡牌名称
            private val sharkBiteCardHolderName: BaseTextView
            //卡牌数量
            private val sharkBiteCardNum: BaseTextView

            init {
                sharkBiteCardBg = itemView.findViewById(R.id.sharkBiteCardHolder_v_cardBg)
                sharkBiteCardHolderName = itemView.findViewById(R.id.sharkBiteCardHolder_tv_cardName) as BaseTextView
                sharkBiteCardNum = itemView.findViewById(R.id.sharkBiteCardHolder_tv_cardNum) as BaseTextView
            }

            fun onBind(data: SharkBiteCardEntity?) {
                data?.let {
                    // If buildCard returns null, the background, name and name colour keep their
                    // earlier values, but the count below is still updated.
                    val gameCard = SharkBiteCard.buildCard(0, data.cardType)
                    gameCard?.let {
                        sharkBiteCardBg.setBackgroundResource(it.cardDrawableRes())
                        sharkBiteCardHolderName.setText(it.nameRes())
                        sharkBiteCardHolderName.setTextColor(ContextCompat.getColor(sharkBiteCardHolderName.context, it.nameColor()))
                    }
                    // The count text comes from the shark_bite_card_count string resource,
                    // formatted with the entry's num.
                    sharkBiteCardNum.text = sharkBiteCardNum.context.getString(R.string.shark_bite_card_count, data.num)
                }
            }

        }
    }
}
