/*
 * Shows a RecyclerView list of room cards, one per WantPlayCardRoomInfo, and picks the card layout
 * and holder from the single play mode given at construction. setData replaces the adapter's list.
 * On each bind the adapter passes the holder the room, the shared image options and a randomly
 * chosen gradient drawable. Every holder stores the room in its item view's tag during buildView,
 * and its click listener reads that tag back to call IActionListener.onRoomClick. The six-seat
 * holders reset all seat images to a placeholder and then draw the occupied seats' portraits and
 * fill in the status, seat count and name, while SingerDuelCardViewHolder does the same on its own
 * for two or four slots.
 */
package com.pelnoren.chunk.controller.adapter.room

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.model.guess.ChatRoomMemberEntity
import com.pelnoren.chunk.model.wantplay.WantPlayCardRoomInfo
import com.pelnoren.party.R
import java.util.Random

/**
 * playMode fixes the view type of every row, because getItemViewType returns its ordinal for each
 * position. The context is used only to obtain the LayoutInflater.
 */
class WantPlayRoomCardAdapter(
    context: Context,
    private val action: IActionListener,
    val playMode: VoiceRoomPlayModeEnum
) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the room of a tapped card. Each holder calls it with the WantPlayCardRoomInfo read
     * from its item view's tag.
     */
    interface IActionListener {
        fun onRoomClick(roomInfo: WantPlayCardRoomInfo)
    }

    /**
     * Rows in display order. setData is the only writer, and getItemCount and onBindViewHolder
     * read it by position.
     */
    private val mEntity = ArrayList<WantPlayCardRoomInfo>()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Image options shared by every bind for the seat portraits, built from the default head
     * drawable.
     */
    private val options = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).build()
    private val random: Random = Random()
    /**
     * Seven gradient backgrounds for cards. getRandomNumResourcesId draws an index into this
     * array, so its size bounds the random range and the wrap-around.
     */
    private val resources = intArrayOf(
        R.drawable.shape_gradient_bcd5fc_e9fffe_angle_f45_radius_15dp,
        R.drawable.shape_gradient_fec7db_fff7db_angle_f45_radius_15dp,
        R.drawable.shape_gradient_c4cafc_ffeff9_angle_f45_radius_15dp,
        R.drawable.shape_gradient_a0e8fe_efffe4_angle_f45_radius_15dp,
        R.drawable.shape_gradient_ffcff9_ffeee9_angle_f45_radius_15dp,
        R.drawable.shape_gradient_ffd6c4_fefcd7_angle_f45_radius_15dp,
        R.drawable.shape_gradient_68c8f0_81ecd1_angle_f45_radius_15dp
    )

    /**
     * Turns viewType back into the play mode with values()[viewType], which holds because
     * getItemViewType only returns playMode.ordinal. GuessDraw and SharkBite share the guess-draw
     * layout and holder, and any mode not named here falls to the guess-word layout with a plain
     * CardViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val vrpme = VoiceRoomPlayModeEnum.values()[viewType]
        when(vrpme) {
            VoiceRoomPlayModeEnum.GuessSong -> {
                val view = layoutInflater.inflate(R.layout.layout_room_want_play_guess_song_item, parent, false)
                viewHolder = GuessSongCardViewHolder(view, action)
            }
            VoiceRoomPlayModeEnum.GuessDraw -> {
                val view = layoutInflater.inflate(R.layout.layout_room_want_play_guess_draw_item, parent, false)
                viewHolder = GuessDrawCardViewHolder(view, action)
            }
            VoiceRoomPlayModeEnum.SingerDuel -> {
                val view = layoutInflater.inflate(R.layout.layout_room_want_play_singer_duel_item, parent, false)
                viewHolder = SingerDuelCardViewHolder(view, action)
            }
            VoiceRoomPlayModeEnum.SharkBite -> {
                val view = layoutInflater.inflate(R.layout.layout_room_want_play_guess_draw_item, parent, false)
                viewHolder = GuessDrawCardViewHolder(view, action)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.layout_room_want_play_guess_word_item, parent, false)
                viewHolder = CardViewHolder(view, action)
            }
        }
        return viewHolder
    }

    // Picks a random card background; when it equals the index, moves on to the next one (wrapping around)
    private fun getRandomNumResourcesId(index: Int): Int {
        // With seven drawables and index 6, a draw of 6 becomes 7 % 7 = 0, while a draw of 3 is
        // kept. For index 2, drawable 2 is never chosen and drawable 3 gets twice the odds of each
        // other one. For index 7 or more no draw can match, so any of the seven may come back.
        var rdm = random.nextInt(resources.size)
        if(rdm == index) {
            rdm = ++rdm % resources.size
        }
        return resources[rdm]
    }

    override fun getItemCount(): Int {
        return mEntity.size
    }

    /**
     * The CardViewHolder check also matches GuessDrawCardViewHolder and GuessSongCardViewHolder,
     * which extend it, so their overriding buildView runs. SingerDuelCardViewHolder is a separate
     * type with a different buildView signature. A new random gradient is drawn on every bind, so
     * a row that is bound again can change color.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is CardViewHolder) {
            holder.buildView(mEntity[position], position, options, getRandomNumResourcesId(position))
        } else if(holder is SingerDuelCardViewHolder) {
            holder.buildView(mEntity[position], options, getRandomNumResourcesId(position))
        }
    }

    /**
     * Every position returns the same type, so one adapter shows one kind of card and any recycled
     * holder fits any row.
     */
    override fun getItemViewType(position: Int): Int {
        return playMode.ordinal
    }

    /**
     * The old count is read before clearing so that notify receives the previous size. A null or
     * empty argument leaves the adapter empty. Elements are added to mEntity, so adding to or
     * removing from the caller's list afterwards does not change the rows until setData runs
     * again.
     */
    fun setData(data: ArrayList<WantPlayCardRoomInfo>?) {
        val itemCount = itemCount
        mEntity.clear()
        if (data != null && data.isNotEmpty()) {
            mEntity.addAll(data)
        }
        notify(itemCount)
    }

    /**
     * Base holder for six-seat cards, where avatars one to six stand for seat numbers one to six.
     * The subclasses reuse its seat reset, portrait loading and status text. The else branch of
     * onCreateViewHolder uses it directly.
     */
    open class CardViewHolder(val view: View, action: IActionListener) : RecyclerView.ViewHolder(view) {
        private val imgUserAvatar1: CircleImageView = view.findViewById(R.id.imgUserAvatar1)
        private val imgUserAvatar2: CircleImageView = view.findViewById(R.id.imgUserAvatar2)
        private val imgUserAvatar3: CircleImageView = view.findViewById(R.id.imgUserAvatar3)
        private val imgUserAvatar4: CircleImageView = view.findViewById(R.id.imgUserAvatar4)
        private val imgUserAvatar5: CircleImageView = view.findViewById(R.id.imgUserAvatar5)
        private val imgUserAvatar6: CircleImageView = view.findViewById(R.id.imgUserAvatar6)
        /**
         * Protected so that subclasses can recolor these views and set the name themselves.
         */
        protected val btRoomName: BaseTextView = view.findViewById(R.id.btRoomName)
        protected val bg: ImageView = view.findViewById(R.id.bg)

        protected val idleSeatTv: BaseTextView = view.findViewById(R.id.idleSeatTv)
        protected val gameStatus: BaseTextView = view.findViewById(R.id.gameStatus)

        /**
         * One dp in pixels, the ring drawn around an occupied seat's portrait. Reset seats use 0.
         */
        private val borderWidth = DipPxConversion.dip2px(1f)

        /**
         * The listener reads the tag at click time, so it reports the room from the most recent
         * buildView. Before any bind, the tag is not a WantPlayCardRoomInfo and the click does
         * nothing.
         */
        init {
            view.setOnClickListener(object: OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    v?.let {
                        val tag = it.tag
                        if (tag is WantPlayCardRoomInfo) {
                            action.onRoomClick(tag)
                        }
                    }
                }
            })
        }

        /**
         * Sets all six seats to the given drawable with no border. Callers run it before
         * loadSeatUserAvatar so that a recycled card does not keep an earlier room's portrait or
         * ring in a seat that is now empty.
         */
        protected fun setSeatEmptyResource(resourcesId: Int) {
            ImageLoader.ins().displayImage(resourcesId, imgUserAvatar1)
            ImageLoader.ins().displayImage(resourcesId, imgUserAvatar2)
            ImageLoader.ins().displayImage(resourcesId, imgUserAvatar3)
            ImageLoader.ins().displayImage(resourcesId, imgUserAvatar4)
            ImageLoader.ins().displayImage(resourcesId, imgUserAvatar5)
            ImageLoader.ins().displayImage(resourcesId, imgUserAvatar6)

            imgUserAvatar1.setBorderWidth(0)
            imgUserAvatar2.setBorderWidth(0)
            imgUserAvatar3.setBorderWidth(0)
            imgUserAvatar4.setBorderWidth(0)
            imgUserAvatar5.setBorderWidth(0)
            imgUserAvatar6.setBorderWidth(0)
        }

        /**
         * Seat numbers 1 to 6 select the matching avatar, and entries with a seat number of 0 or
         * below, or above 6, are skipped. A null or empty list leaves every seat as reset. An
         * entry without a user still gets a border, and a null portrait is passed to the loader.
         */
        protected fun loadSeatUserAvatar(seatsData: ArrayList<ChatRoomMemberEntity>?, options: DisplayImageOptions) {
            if (seatsData == null || seatsData.isEmpty()) {
                return
            }
            val size = seatsData.size
            for (i in 0 until size) {
                val entity = seatsData[i]
                if (entity.getSeatNo() > 0) {
                    val seatNo = entity.getSeatNo()
                    val portrait = entity.getUser()?.getPortrait()
                    when(seatNo) {
                        1 -> {
                            imgUserAvatar1.setBorderWidth(borderWidth)
                            ImageLoader.ins().displayImage(portrait, imgUserAvatar1, options)
                        }
                        2 -> {
                            imgUserAvatar2.setBorderWidth(borderWidth)
                            ImageLoader.ins().displayImage(portrait, imgUserAvatar2, options)
                        }
                        3 -> {
                            imgUserAvatar3.setBorderWidth(borderWidth)
                            ImageLoader.ins().displayImage(portrait, imgUserAvatar3, options)
                        }
                        4 -> {
                            imgUserAvatar4.setBorderWidth(borderWidth)
                            ImageLoader.ins().displayImage(portrait, imgUserAvatar4, options)
                        }
                        5 -> {
                            imgUserAvatar5.setBorderWidth(borderWidth)
                            ImageLoader.ins().displayImage(portrait, imgUserAvatar5, options)
                        }
                        6 -> {
                            imgUserAvatar6.setBorderWidth(borderWidth)
                            ImageLoader.ins().displayImage(portrait, imgUserAvatar6, options)
                        }
                    }
                }
            }
        }

        /**
         * Any stage other than exactly "playing", null included, shows the preparing text. The
         * filled count is the size of the users list, whatever the seat numbers or users it holds,
         * measured against a fixed six. With four entries, 4 and 6 are passed to the format
         * string.
         */
        protected fun setItemData(roomInfo: WantPlayCardRoomInfo) {
            if("playing" == roomInfo.getStage()) {
                gameStatus.setText(R.string.room_game_status_gaming)
            } else {
                gameStatus.setText(R.string.room_game_status_preparing)
            }

            val nowCount = roomInfo.getUsers()?.size?:0
            val totalSeatCount = 6

            idleSeatTv.setText(idleSeatTv.getContext().getString(R.string.input_statistics_text,
                nowCount, totalSeatCount))
            btRoomName.setText(roomInfo.getName())
        }

        /**
         * A non-auto room sets the random gradient as the image, while an auto room sets the layer
         * as the background. The auto branch clears the image, so a recycled auto card does not
         * keep an earlier gradient on top of its auto background.
         */
        open fun buildView(roomInfo: WantPlayCardRoomInfo, position: Int, options: DisplayImageOptions, resourcesId: Int) {
            // The click listener reads this tag.
            view.tag = roomInfo
            if(roomInfo.isAutoStart()) {
                bg.setImageDrawable(null)
                bg.setBackgroundResource(R.drawable.layer_voice_chat_auto_room_bg)
            } else {
                bg.setImageResource(resourcesId)
            }

            setSeatEmptyResource(R.drawable.chatroom_card_icn_sofa_50)
            loadSeatUserAvatar(roomInfo.getUsers(), options)
            setItemData(roomInfo)
        }
    }

    /**
     * Six-seat card used for the guess-draw and SharkBite modes. Its buildView draws the gradient
     * or the auto layer as bg's background rather than its image, and it switches the text colors,
     * seat icon and top logo for auto rooms.
     */
    class GuessDrawCardViewHolder(val rootView: View, action: IActionListener) : CardViewHolder(rootView, action) {

        private val iconAutoRoomTopLogo: View = rootView.findViewById(R.id.iconAutoRoomTopLogo)
        private val iconSeatWh: Int = DipPxConversion.dip2px(15f)

        /**
         * Does not call super. The seat reset happens inside initBackgroundTextColor, which must
         * stay ahead of loadSeatUserAvatar so that portraits are not covered by placeholders.
         */
        override fun buildView(roomInfo: WantPlayCardRoomInfo, position: Int, options: DisplayImageOptions, resourcesId: Int) {
            view.tag = roomInfo
            initBackgroundTextColor(roomInfo.isAutoStart(), resourcesId)
            loadSeatUserAvatar(roomInfo.getUsers(), options)
            setItemData(roomInfo)
            btRoomName.text = roomInfo.getName()
        }

        /**
         * Each branch sets the same properties as the other: background, alpha, seat placeholder,
         * logo visibility, text colors and seat icon. A holder recycled between auto and non-auto
         * rooms therefore keeps nothing from its previous look. Auto rooms use full alpha, and
         * gradient cards use 0.8.
         */
        private fun initBackgroundTextColor(isAutoRoom: Boolean, resourcesId: Int) {
            if(isAutoRoom) {
                bg.setBackgroundResource(R.drawable.layer_voice_chat_auto_room_bg)
                bg.alpha = 1F
                setSeatEmptyResource(R.drawable.chatroom_icn_sofa_small)
                iconAutoRoomTopLogo.visibility = View.VISIBLE
                val color = ContextCompat.getColor(btRoomName.getContext(), R.color.design_80b)
                btRoomName.setTextColor(color)
                idleSeatTv.setTextColor(color)
                val drawable =
                    ContextCompat.getDrawable(idleSeatTv.getContext(), R.drawable.playnow_room_icn_seat_30_80b)
                // setCompoundDrawables uses the drawable's bounds as given, so they are set to a
                // 15dp square first. Otherwise the icon would have whatever bounds it already had.
                drawable?.setBounds(0, 0, iconSeatWh, iconSeatWh)
                idleSeatTv.setCompoundDrawables(drawable, null, null, null)
                gameStatus.setTextColor(color)
            } else {
                bg.setBackgroundResource(resourcesId)
                bg.alpha = 0.8F
                setSeatEmptyResource(R.drawable.chatroom_card_icn_sofa_50)
                iconAutoRoomTopLogo.visibility = View.GONE
                val color = ContextCompat.getColor(btRoomName.getContext(), R.color.white)
                btRoomName.setTextColor(color)
                idleSeatTv.setTextColor(color)
                val drawable =
                    ContextCompat.getDrawable(idleSeatTv.getContext(), R.drawable.playnow_room_icn_seat_30)
                drawable?.setBounds(0, 0, iconSeatWh, iconSeatWh)
                idleSeatTv.setCompoundDrawables(drawable, null, null, null)
                gameStatus.setTextColor(color)
            }
        }
    }

    /**
     * Separate holder for singer-duel cards, with four avatar slots split into two sides around a
     * vs icon. Because it does not extend CardViewHolder, it repeats the click wiring and has its
     * own seat reset.
     */
    class SingerDuelCardViewHolder(val view: View, action: IActionListener) : RecyclerView.ViewHolder(view) {

        private val bg: ImageView = view.findViewById(R.id.bg)
        private val iconAutoRoomTopLogo: View = view.findViewById(R.id.iconAutoRoomTopLogo)
        private val ivIconVs: ImageView = view.findViewById(R.id.ivIconVs)

        private val btRoomType: BaseTextView = view.findViewById(R.id.btRoomType)
        private val tvRoomStyleTeam: BaseTextView = view.findViewById(R.id.tvRoomStyleTeam)

        private val imgUserAvatar1: CircleImageView = view.findViewById(R.id.imgUserAvatar1)
        private val imgUserAvatar2: CircleImageView = view.findViewById(R.id.imgUserAvatar2)
        private val imgUserAvatar3: CircleImageView = view.findViewById(R.id.imgUserAvatar3)
        private val imgUserAvatar4: CircleImageView = view.findViewById(R.id.imgUserAvatar4)

        private val idleSeatTv: BaseTextView = view.findViewById(R.id.idleSeatTv)
        private val gameStatus: BaseTextView = view.findViewById(R.id.gameStatus)
        private val btRoomName: BaseTextView = view.findViewById(R.id.btRoomName)

        private val iconSeatWh: Int = DipPxConversion.dip2px(15f)
        private val borderWidth = DipPxConversion.dip2px(1f)

        init {
            view.setOnClickListener(object: OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    v?.let {
                        val tag = it.tag
                        if (tag is WantPlayCardRoomInfo) {
                            action.onRoomClick(tag)
                        }
                    }
                }
            })
        }

        /**
         * initBackgroundTextColor first resets all four slots to placeholders with no border, and
         * the branch below then sets borders and portraits. Unlike CardViewHolder, the border goes
         * on every visible slot whether or not it is occupied.
         */
        fun buildView(roomInfo: WantPlayCardRoomInfo, options: DisplayImageOptions, resourcesId: Int) {
            view.tag = roomInfo
            initBackgroundTextColor(roomInfo.isAutoStart(), resourcesId)
            if("playing" == roomInfo.getStage()) {
                gameStatus.setText(R.string.room_game_status_gaming)
            } else {
                gameStatus.setText(R.string.room_game_status_preparing)
            }
            btRoomName.text = roomInfo.getName()

            btRoomName.text = roomInfo.getName()
            btRoomType.text = roomInfo.getSeatModeStr()
            // When the text found for the style name is null or empty, including when the room has
            // no style, the label shows the undefined-style string.
            val text = LangManager.instance().findValidText(roomInfo.getSingerDuelStyle()?.getName())
            if (TextUtils.isEmpty(text)) {
                tvRoomStyleTeam.setText(R.string.guess_song_style_undefined)
            } else {
                tvRoomStyleTeam.text = text
            }
            // Two-seat layout. Slots 2 and 4 are hidden, seat 1 is drawn into slot 1 and seat 2
            // into slot 3, and other seat numbers are ignored.
            if(roomInfo.isOneVsOne()) {
                imgUserAvatar1.setBorderWidth(borderWidth)
                imgUserAvatar2.visibility = View.GONE
                imgUserAvatar3.setBorderWidth(borderWidth)
                imgUserAvatar4.visibility = View.GONE
                roomInfo.getUsers()?.let {
                    for (entity in it) {
                        when(entity.getSeatNo()) {
                            1 -> {
                                ImageLoader.ins().displayImage(entity.getUser()?.getPortrait(), imgUserAvatar1, options)
                            }
                            2 -> {
                                ImageLoader.ins().displayImage(entity.getUser()?.getPortrait(), imgUserAvatar3, options)
                            }
                        }
                    }
                }
                btRoomType.setBackgroundResource(R.drawable.shape_gradient_b991ff_to_768cff_radius_9dp)
                // The count uses list positions 0 and 1, not seat numbers, and an entry counts
                // when it exists and has a user. If the first entry has a user and the second does
                // not, the count is 1 + 0, so 1 and 2 go to the format string.
                val leftCount = if (getUserAvatarEntity(0, roomInfo.getUsers())?.getUser() == null) 0 else 1
                val rightCount = if (getUserAvatarEntity(1, roomInfo.getUsers())?.getUser() == null) 0 else 1
                idleSeatTv.text = idleSeatTv.context.getString(R.string.input_statistics_text,
                    leftCount + rightCount, 2)
            } else {
                imgUserAvatar1.setBorderWidth(borderWidth)
                // Visibility is restored here because a recycled holder may have had these slots
                // hidden by the one-vs-one branch.
                imgUserAvatar2.visibility = View.VISIBLE
                imgUserAvatar2.setBorderWidth(borderWidth)
                imgUserAvatar3.setBorderWidth(borderWidth)
                imgUserAvatar4.visibility = View.VISIBLE
                imgUserAvatar4.setBorderWidth(borderWidth)
                roomInfo.getUsers()?.let {
                    for (entity in it) {
                        when (entity.getSeatNo()) {
                            1 -> {
                                ImageLoader.ins().displayImage(entity.getUser()?.getPortrait(), imgUserAvatar1, options)
                            }
                            2 -> {
                                // Seat 2 goes to slot 3 and seat 3 to slot 2, so seats 1 and 3
                                // fill one side and seats 2 and 4 the other. Seat 4 goes to slot
                                // 4, and any other seat number is ignored.
                                ImageLoader.ins().displayImage(entity.getUser()?.getPortrait(), imgUserAvatar3, options)
                            }
                            3 -> {
                                ImageLoader.ins().displayImage(entity.getUser()?.getPortrait(), imgUserAvatar2, options)
                            }
                            4 -> {
                                ImageLoader.ins().displayImage(entity.getUser()?.getPortrait(), imgUserAvatar4, options)
                            }
                        }
                    }
                }
                btRoomType.setBackgroundResource(R.drawable.shape_gradient_5dd3f0_to_53b0ff_radius_9dp)
                // Left counts list positions 0 and 1 and right counts positions 2 and 3, each
                // giving 0, 1 or 2 by how many of those entries have a user. Suppose positions 0,
                // 2 and 3 have users and position 1 does not. Then left is 1, right is 2, and 3
                // and 4 are shown.
                val leftCount = when {
                    getUserAvatarEntity(0, roomInfo.getUsers())?.getUser() != null
                            || getUserAvatarEntity(1, roomInfo.getUsers())?.getUser() != null -> {
                        when {
                            getUserAvatarEntity(0, roomInfo.getUsers())?.getUser() != null
                                    && getUserAvatarEntity(1, roomInfo.getUsers())?.getUser() != null -> 2
                            else -> 1
                        }
                    }
                    else -> 0
                }
                val rightCount = when {
                    getUserAvatarEntity(2, roomInfo.getUsers())?.getUser() != null
                            || getUserAvatarEntity(3, roomInfo.getUsers())?.getUser() != null -> {
                        when {
                            getUserAvatarEntity(2, roomInfo.getUsers())?.getUser() != null
                                    && getUserAvatarEntity(3, roomInfo.getUsers())?.getUser() != null -> 2
                            else -> 1
                        }
                    }
                    else -> 0
                }
                idleSeatTv.text = idleSeatTv.context.getString(R.string.input_statistics_text,
                    leftCount + rightCount, 4)
            }
        }

        /**
         * Returns null for a negative index, a null or empty list, or an index past the end, so
         * callers can chain getUser() without checking bounds.
         */
        private fun getUserAvatarEntity(index: Int, seatsData: ArrayList<ChatRoomMemberEntity>?): ChatRoomMemberEntity? {
            if(index >= 0 && !seatsData.isNullOrEmpty() && index < seatsData.size) {
                return seatsData[index]
            }
            return null
        }

        /**
         * The same auto and non-auto switch as the six-seat holders, and both branches again set
         * matching properties. It also swaps the vs icon and the style label's color and
         * background.
         */
        private fun initBackgroundTextColor(isAutoRoom: Boolean, resourcesId: Int) {
            if(isAutoRoom) {
                bg.setBackgroundResource(R.drawable.layer_voice_chat_auto_room_bg)
                bg.alpha = 1F
                setSeatEmptyResource(R.drawable.chatroom_icn_sofa_small, imgUserAvatar1)
                setSeatEmptyResource(R.drawable.chatroom_icn_sofa_small, imgUserAvatar2)
                setSeatEmptyResource(R.drawable.chatroom_icn_sofa_small, imgUserAvatar3)
                setSeatEmptyResource(R.drawable.chatroom_icn_sofa_small, imgUserAvatar4)
                iconAutoRoomTopLogo.visibility = View.VISIBLE
                val color = ContextCompat.getColor(btRoomName.getContext(), R.color.design_80b)
                btRoomName.setTextColor(color)
                idleSeatTv.setTextColor(color)
                val drawable =
                    ContextCompat.getDrawable(idleSeatTv.getContext(), R.drawable.playnow_room_icn_seat_30_80b)
                drawable?.setBounds(0, 0, iconSeatWh, iconSeatWh)
                idleSeatTv.setCompoundDrawables(drawable, null, null, null)
                gameStatus.setTextColor(color)
                ivIconVs.setImageResource(R.drawable.playnow_room_icn_vs2)
                tvRoomStyleTeam.setTextColor(color)
                tvRoomStyleTeam.setBackgroundResource(R.drawable.gradient_baf8fe_ded6ff_radius_half_circle)
            } else {
                bg.setBackgroundResource(resourcesId)
                bg.alpha = 0.8F
                setSeatEmptyResource(R.drawable.chatroom_card_icn_sofa_50, imgUserAvatar1)
                setSeatEmptyResource(R.drawable.chatroom_card_icn_sofa_50, imgUserAvatar2)
                setSeatEmptyResource(R.drawable.chatroom_card_icn_sofa_50, imgUserAvatar3)
                setSeatEmptyResource(R.drawable.chatroom_card_icn_sofa_50, imgUserAvatar4)
                iconAutoRoomTopLogo.visibility = View.GONE
                val color = ContextCompat.getColor(btRoomName.getContext(), R.color.white)
                btRoomName.setTextColor(color)
                idleSeatTv.setTextColor(color)
                val drawable =
                    ContextCompat.getDrawable(idleSeatTv.getContext(), R.drawable.playnow_room_icn_seat_30)
                drawable?.setBounds(0, 0, iconSeatWh, iconSeatWh)
                idleSeatTv.setCompoundDrawables(drawable, null, null, null)
                gameStatus.setTextColor(color)
                ivIconVs.setImageResource(R.drawable.playnow_room_icn_vs)
                tvRoomStyleTeam.setTextColor(color)
                tvRoomStyleTeam.setBackgroundResource(R.drawable.shape_solid_white10_stroke_none_radius_10dp)
            }
        }

        /**
         * Placeholder with no border for one slot. This is the per-slot counterpart of
         * CardViewHolder.setSeatEmptyResource.
         */
        private fun setSeatEmptyResource(resourcesId: Int, image: CircleImageView) {
            ImageLoader.ins().displayImage(resourcesId, image)
            image.setBorderWidth(0)
        }
    }

    /**
     * Six-seat card for guess-song mode, with a blue and a red team style label on either side of
     * a vs icon.
     */
    class GuessSongCardViewHolder(val rootView: View, action: IActionListener) : CardViewHolder(rootView, action) {
        private val tvRoomStyleBlueTeam: BaseTextView = rootView.findViewById(R.id.tvRoomStyleBlueTeam)
        private val tvRoomStyleRedTeam: BaseTextView = rootView.findViewById(R.id.tvRoomStyleRedTeam)
        private val llRoomStyleLayout: LinearLayout = rootView.findViewById(R.id.llRoomStyleLayout)
        private val iconAutoRoomTopLogo: View = rootView.findViewById(R.id.iconAutoRoomTopLogo)
        private val ivIconVs: ImageView = rootView.findViewById(R.id.ivIconVs)
        private val iconSeatWh: Int = DipPxConversion.dip2px(15f)

        init {
            // Once laid out, split the available width evenly between the two team style labels
            rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself only once the root has a nonzero width, so it
                    // keeps firing until the first real layout and then stops. For a 600 px root
                    // with container margins of 20 and 20 and red label margins of 10 and 10, 540
                    // remains and each label gets a maxWidth of 270. Only the red label's margins
                    // are subtracted. If the margins use up the whole width, the labels are left
                    // unchanged.
                    var width = rootView.width
                    if (width > 0) {
                        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val layoutParams = llRoomStyleLayout.layoutParams
                        if (layoutParams is ConstraintLayout.LayoutParams) {
                            width -= layoutParams.marginStart + layoutParams.marginEnd
                        }
                        val redLayoutParams = tvRoomStyleRedTeam.layoutParams
                        if (redLayoutParams is LinearLayout.LayoutParams) {
                            width -= redLayoutParams.marginStart + redLayoutParams.marginEnd
                        }
                        val maxWidth = width / 2
                        if (maxWidth > 0) {
                            tvRoomStyleBlueTeam.maxWidth = maxWidth
                            tvRoomStyleRedTeam.maxWidth = maxWidth
                        }
                    }
                }
            })
        }

        /**
         * Uses the same order as the other six-seat holders. Each team label falls back to the
         * undefined-style string on its own when the text found for its name is null or empty.
         */
        override fun buildView(roomInfo: WantPlayCardRoomInfo, position: Int, options: DisplayImageOptions, resourcesId: Int) {
            view.tag = roomInfo
            initBackgroundTextColor(roomInfo.isAutoStart(), resourcesId)
            loadSeatUserAvatar(roomInfo.getUsers(), options)
            setItemData(roomInfo)
            btRoomName.text = roomInfo.getName()
            val textBlue = LangManager.instance().findValidText(roomInfo.getGuessSongBlueStyleName())
            if (TextUtils.isEmpty(textBlue)) {
                tvRoomStyleBlueTeam.setText(R.string.guess_song_style_undefined)
            } else {
                tvRoomStyleBlueTeam.text = textBlue
            }
            val textRed = LangManager.instance().findValidText(roomInfo.getGuessSongRedStyleName())
            if (TextUtils.isEmpty(textRed)) {
                tvRoomStyleRedTeam.setText(R.string.guess_song_style_undefined)
            } else {
                tvRoomStyleRedTeam.text = textRed
            }
        }

        /**
         * Non-auto cards color the team labels with white_70, not the white used for the other
         * text. Auto cards give both labels the auto text color and a gradient background.
         */
        private fun initBackgroundTextColor(isAutoRoom: Boolean, resourcesId: Int) {
            if(isAutoRoom) {
                bg.setBackgroundResource(R.drawable.layer_voice_chat_auto_room_bg)
                bg.alpha = 1F
                setSeatEmptyResource(R.drawable.chatroom_icn_sofa_small)
                iconAutoRoomTopLogo.visibility = View.VISIBLE
                val color = ContextCompat.getColor(btRoomName.getContext(), R.color.design_80b)
                btRoomName.setTextColor(color)
                idleSeatTv.setTextColor(color)
                val drawable =
                    ContextCompat.getDrawable(idleSeatTv.getContext(), R.drawable.playnow_room_icn_seat_30_80b)
                drawable?.setBounds(0, 0, iconSeatWh, iconSeatWh)
                idleSeatTv.setCompoundDrawables(drawable, null, null, null)
                gameStatus.setTextColor(color)
                tvRoomStyleBlueTeam.setTextColor(color)
                tvRoomStyleRedTeam.setTextColor(color)
                tvRoomStyleBlueTeam.setBackgroundResource(R.drawable.gradient_baf8fe_ded6ff_radius_half_circle)
                tvRoomStyleRedTeam.setBackgroundResource(R.drawable.gradient_baf8fe_ded6ff_radius_half_circle)
                ivIconVs.setImageResource(R.drawable.playnow_room_icn_vs2)
            } else {
                bg.setBackgroundResource(resourcesId)
                bg.alpha = 0.8F
                setSeatEmptyResource(R.drawable.chatroom_card_icn_sofa_50)
                iconAutoRoomTopLogo.visibility = View.GONE
                val color = ContextCompat.getColor(btRoomName.getContext(), R.color.white)
                btRoomName.setTextColor(color)
                idleSeatTv.setTextColor(color)
                val drawable =
                    ContextCompat.getDrawable(idleSeatTv.getContext(), R.drawable.playnow_room_icn_seat_30)
                drawable?.setBounds(0, 0, iconSeatWh, iconSeatWh)
                idleSeatTv.setCompoundDrawables(drawable, null, null, null)
                gameStatus.setTextColor(color)
                val color70 = ContextCompat.getColor(btRoomName.getContext(), R.color.white_70)
                tvRoomStyleBlueTeam.setTextColor(color70)
                tvRoomStyleRedTeam.setTextColor(color70)
                tvRoomStyleBlueTeam.setBackgroundResource(R.drawable.shape_solid_white10_stroke_none_radius_10dp)
                tvRoomStyleRedTeam.setBackgroundResource(R.drawable.shape_solid_white10_stroke_none_radius_10dp)
                ivIconVs.setImageResource(R.drawable.playnow_room_icn_vs)
            }
        }
    }
}
