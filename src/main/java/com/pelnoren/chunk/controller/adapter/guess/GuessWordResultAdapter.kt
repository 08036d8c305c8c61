/*
 * Shows the ranked results of a word-guessing round in a RecyclerView. `setData` swaps in the
 * ranking list, and `onBindViewHolder` hands each row its 1-based rank. Each row draws the avatar,
 * nickname, score and level icon. The row highlight appears only when `BaseUserConfig` reports
 * that user id as logged in, and the MVP badge only when the id matches the user given to
 * `setMVPUser`. `setMVPUser` notifies nothing, so it should be called before `setData` for badges
 * to show on the next bind. Avatar taps go through one shared listener that reads the row's entity
 * from the view tag and forwards it to the `IGuessWordResultAdapter` callback, if one is set.
 */
package com.pelnoren.chunk.controller.adapter.guess

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.result.GuessWorkLevelProcessor
import com.pelnoren.chunk.model.guess.GuessWordRankUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.util.ArrayList

class GuessWordResultAdapter(context: Context) :
    BaseRecyclerViewAdapter<GuessWordResultAdapter.ResultViewHolder>() {

    private var provideRankList: ArrayList<GuessWordRankUserEntity>? = null
    /**
     * Loaded once per adapter from the app assets and applied to every rank number in the
     * `ResultViewHolder` init block.
     */
    private val typeface: Typeface =
        Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")
    private var provideMVPUserEntity: BaseUserEntity? = null
    private var iGuessWordResultAdapter: IGuessWordResultAdapter? = null
    /**
     * Built once and shared by all rows; `CircleBitmapDisplayer` makes every avatar circular.
     */
    private val avatarDisplayOption: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
        .displayer(CircleBitmapDisplayer()).build()

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemGuessRoomRank = itemView.findViewById<View>(R.id.itemGuessRoomRank)
        private val itemGuessRoomRankRanking =
            itemView.findViewById<BaseTextView>(R.id.itemGuessRoomRankRanking)
        private val itemGuessRoomRankLayoutAvatar =
            itemView.findViewById<ImageView>(R.id.itemGuessRoomRankLayoutAvatar)
        private val itemGuessRoomRankMVP = itemView.findViewById<View>(R.id.itemGuessRoomRankMVP)
        private val itemGuessRoomRankNickname =
            itemView.findViewById<NicknameView>(R.id.itemGuessRoomRankNickname)
        private val itemGuessRoomRankScore =
            itemView.findViewById<BaseTextView>(R.id.itemGuessRoomRankScore)
        private val itemGuessRoomRankLevel =
            itemView.findViewById<ImageView>(R.id.itemGuessRoomRankLevel)

        init {
            itemGuessRoomRankRanking.typeface = typeface
            // This points at the adapter's `mClickListener`, which is declared further down. That
            // is fine because holders are only created after the adapter, and its properties, are
            // fully constructed.
            itemGuessRoomRankLayoutAvatar.setOnClickListener(mClickListener)
        }

        fun bindData(rank: Int, rankUserEntity: GuessWordRankUserEntity) {
            itemGuessRoomRank.visibility =
                if (BaseUserConfig.ins().isLogin(rankUserEntity.userId)) View.VISIBLE else View.GONE
            itemGuessRoomRankRanking.text = rank.toString()
            // The tag is how the shared click listener finds out which user was tapped. The
            // listener forwards it only if it is a `BaseUserEntity`.
            itemGuessRoomRankLayoutAvatar.tag = rankUserEntity
            ImageLoader.ins().displayImage(
                rankUserEntity.portrait,
                itemGuessRoomRankLayoutAvatar,
                avatarDisplayOption
            )
            // The badge stays hidden both when no MVP has been set and when the ids differ, so at
            // most the rows carrying the MVP's id show it.
            itemGuessRoomRankMVP.visibility =
                if (provideMVPUserEntity == null || rankUserEntity.userId != provideMVPUserEntity?.userId) View.GONE else View.VISIBLE
            itemGuessRoomRankNickname.setNickname(rankUserEntity)
            itemGuessRoomRankScore.text = itemGuessRoomRankScore.context.getString(
                R.string.video_tail_frame_score,
                rankUserEntity.score
            )
            // The row's `scoreLevel` is mapped through `GuessWorkLevel.look` to the drawable shown
            // as the level icon.
            itemGuessRoomRankLevel.setImageResource(
                GuessWorkLevelProcessor.GuessWorkLevel.look(rankUserEntity.scoreLevel).levelResDrawable
            )

        }

    }

    fun setIGuessWordResultAdapter(iGuessWordResultAdapter: IGuessWordResultAdapter) {
        this.iGuessWordResultAdapter = iGuessWordResultAdapter
    }

    /**
     * One instance serves every avatar, and a null or non-entity tag is ignored. A tap with no
     * callback registered does nothing.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v?.tag is BaseUserEntity) {
                iGuessWordResultAdapter?.onAvatarClick(v.tag as BaseUserEntity)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_guess_room_rank, parent, false)
        return ResultViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so RecyclerView never asks for a row to bind.
        return if (provideRankList != null) provideRankList!!.size else 0
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        // The `!!` relies on `getItemCount` returning 0 while the list is null, so binding only
        // happens with a list present.
        val rankUserEntity = provideRankList!![position]
        // Ranks are 1-based, so position 0 shows "1" and position 4 shows "5".
        holder.bindData(position + 1, rankUserEntity)
    }


    fun setData(provideRankList: ArrayList<GuessWordRankUserEntity>?) {
        // The count is read before the swap so `notify` receives the previous size alongside the
        // new list.
        val oldSize = itemCount
        this.provideRankList = provideRankList
        notify(oldSize)
    }

    /**
     * Only stores the user. Rows already on screen keep their badge state until they are rebound.
     */
    fun setMVPUser(provideMVPUserEntity: BaseUserEntity?) {
        this.provideMVPUserEntity = provideMVPUserEntity
    }

    interface IGuessWordResultAdapter {
        fun onAvatarClick(userEntity: BaseUserEntity)
    }
}
