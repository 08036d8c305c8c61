/*
 * Fills one song row with the song name, collect icon, download marker, singer name and avatar, a
 * favourable-rate label and a duet label. onBind sets each view's text or visibility on every
 * branch, so a recycled row never keeps an earlier song's state. The remove button and the collect
 * icon share the adapter's listener and carry the bound LimitSongsEntity in their tag, which lets
 * that one listener tell rows apart. Collect, download and duet state are read from app-wide
 * singletons at bind time.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.limit.songs

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.RecordController
import com.pelnoren.party.R

class LimitSongsHotBaseFragmentAdapterHolder(itemView: View, onBaseClickListener: OnBaseClickListener,userAvatarOptions: DisplayImageOptions) :RecyclerView.ViewHolder(itemView) {
    var mOnBaseClickListener: OnBaseClickListener = onBaseClickListener
    private val mUserAvatarOptions: DisplayImageOptions = userAvatarOptions
    private var singerImage: ImageView = itemView.findViewById(R.id.singerImage)
    private var collectImg: ImageView = itemView.findViewById(R.id.collectImg)
    private var accompanyName: BaseTextView = itemView.findViewById(R.id.accompanyName)
    private var singerName: BaseTextView = itemView.findViewById(R.id.singerName)
    private var selectedView: BaseTextView = itemView.findViewById(R.id.selectedView)
    private val imgDownloadView: View = itemView.findViewById(R.id.imgDownloadView)
    private val marginSpace: View = itemView.findViewById(R.id.marginSpace)
    /**
     * Resolved once per holder rather than on every bind.
     */
    private val colorSelected = ContextCompat.getColor(itemView.context,R.color.color_ff583c)
    private var tvFavorableRate = itemView.findViewById<BaseTextView>(R.id.tvFavorableRate)
    /**
     * Looked up as nullable and used with safe calls, so a layout without tvDuetSing still binds.
     */
    private var tvDuetSing = itemView.findViewById<BaseTextView?>(R.id.tvDuetSing)

    fun onBind(info: LimitSongsEntity) {
        selectedView.apply {
            setText(R.string.remove)
            setTextColor(colorSelected)
            // The listener must also implement View.OnClickListener, otherwise this cast throws
            // ClassCastException.
            setOnClickListener(mOnBaseClickListener as View.OnClickListener)

            tag = info
        }


        accompanyName.text = info.name
        // The icon shows whether the beatId was collected at bind time. It does not change until
        // the row is bound again.
        collectImg.setImageResource(if(AccompanyCollectManager.ins().isAccompanyCollected(info.beatId))R.drawable.public_icn_collection_selected else R.drawable.public_icn_collection_unselected)
        collectImg.setOnClickListener(mOnBaseClickListener as View.OnClickListener)
        collectImg.tag = info
        // The download icon and its spacer are shown or hidden together.
        if (RecordController.getInstance()
                .isDownloaded(AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, info.beatId)
        ) {
            imgDownloadView.visibility = View.VISIBLE
            marginSpace.visibility = View.VISIBLE
        } else {
            imgDownloadView.visibility = View.GONE
            marginSpace.visibility = View.GONE
        }
        val context = tvFavorableRate.context
        var singer = info.singer
        if (singer != null) {
            singerName.text = singer.singerName
            ImageLoader.ins().displayImage(singer.singerAvatar, singerImage, mUserAvatarOptions)
            val total = info.total
            // A total of zero or less hides the rate label entirely.
            if (total < 1) {
                tvFavorableRate.visibility = View.GONE
            } else {
                tvFavorableRate.visibility = View.VISIBLE
                // Counts are capped for display. A total of 1500 uses the plus string with 999,
                // while a total of 500 uses the plain string with 500.
                if (total > 999) {
                    tvFavorableRate.text =
                        context.getString(
                            R.string.accompany_favorable_rate_plus,
                            info.favorableRate,
                            999L
                        )
                } else {
                    tvFavorableRate.text =
                        context.getString(
                            R.string.accompany_favorable_rate,
                            info.favorableRate,
                            total
                        )
                }
            }
        } else {
            // Without a singer, the loader gets a null source with the same options, and the rate
            // label is hidden whatever the total.
            singerName.text = ""
            ImageLoader.ins().displayImage(null, singerImage, mUserAvatarOptions)
            tvFavorableRate.visibility = View.GONE
        }
        val manager = RoomManager.currentNullableInstance()
        // The duet label needs both a duet song and a current room whose play mode is Duet. A null
        // manager hides it.
        if (info.isDuet) {
            if (manager != null && manager.configurationManager.providePlayMode() == RoomConfig.RoomPlayMode.Duet) {
                tvDuetSing?.visibility = View.VISIBLE
            } else {
                tvDuetSing?.visibility = View.GONE
            }
        } else {
            tvDuetSing?.visibility = View.GONE
        }
    }
}
