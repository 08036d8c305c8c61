/*
 * Drives a paged list of songs under an optional reward-pool row, and plays one song preview at a
 * time. setData and addData fill the song list and the pool. getItemCount, getItemViewType and
 * onBindViewHolder all use the same one-row offset when a pool is present, plus a placeholder row
 * when there are no songs. Song rows tag their play icon and collect button with their holder,
 * song and position, and the shared click listener reads those tags back. That listener owns a
 * single MediaPlayer together with the playing song and row, and onStop, completion and error each
 * release the player and clear both.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.other

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.groom.home.GoldenMelodyFragmentCallback
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.party.R

/**
 * click is handed only to the top row; song rows get the adapter's own mClickListener, and
 * callback receives collect requests from it.
 */
class GoldenMelodyRecordOtherFragmentAdapter(val click: OnBaseClickListener?, val callback: GoldenMelodyFragmentCallback?) : LoadMoreAdapter<RecyclerView.ViewHolder>() {
    private val TOP_VIEW_TYPE = 1
    private val NON_VIEW_TYPE = 2
    /**
     * Songs in display order; a song row's index here is its adapter position minus one when a
     * pool row sits above it.
     */
    private var entity = arrayListOf<GoldenMelodySongPoolEntity>()
    /**
     * Stays null until setData receives a non-empty pool; from then on row 0 is the top row.
     */
    private var pool: ArrayList<GoldenMelodySongPoolRewardEntity>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TOP_VIEW_TYPE) {
            GoldenMelodyRecordOtherFragmentAdapterTopHolder(inflater.inflate(R.layout.golden_melody_record_other_item_fragment_layout, parent, false), click)
        } else if (viewType == NON_VIEW_TYPE) {
            GoldenMelodyRecordOtherFragmentAdapterNonHolder(inflater.inflate(R.layout.golden_melody_record_other_non_item_fragment_layout, parent, false))
        } else {
            GoldenMelodyRecordOtherFragmentAdapterHolder(inflater.inflate(R.layout.golden_melody_record_other_fragment_item_layout, parent, false), mClickListener)
        }
    }

    override fun getItemCount(): Int {
        // Songs, plus one top row if a pool is set, plus one placeholder if there are no songs:
        // pool set with 3 songs gives 4, pool set with none gives 2, no pool and no songs gives 1.
        return entity.size.plus(if (pool == null) 0 else 1).plus(if (entity.isEmpty()) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        // Row 0 is the top row only when a pool is set, matching the offset in getItemCount.
        return if (position == 0 && pool != null) {
            TOP_VIEW_TYPE
        } else {
            if (entity.isEmpty()) {
                NON_VIEW_TYPE
            } else {
                0
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GoldenMelodyRecordOtherFragmentAdapterHolder) {
            // With a pool set, position 3 binds entity[2]; without one, position 3 binds
            // entity[3].
            holder.onBind(entity[position - (if (pool == null) 0 else 1)])
        } else if (holder is GoldenMelodyRecordOtherFragmentAdapterTopHolder) {
            holder.onBind(pool, entity.isEmpty())
        }
    }

    fun setData(rewardInfoList: List<GoldenMelodySongPoolEntity>?, pool: List<GoldenMelodySongPoolRewardEntity>?) {
        // The count is read before clearing, so notify gets the row count the list showed before
        // this call.
        val oldSize = getItemCount()
        entity.clear()
        // A null or empty pool leaves the earlier pool in place, so setData never turns the top
        // row off once it has been shown.
        if (pool != null && pool.isNotEmpty()) {
            this.pool = pool as ArrayList<GoldenMelodySongPoolRewardEntity>?
        }
        if (rewardInfoList != null && rewardInfoList.isNotEmpty()) {
            entity.addAll(rewardInfoList)
        }
        notify(oldSize)
    }

    fun last(): GoldenMelodySongPoolEntity? {
        // Null when the list holds no songs.
        return entity.lastOrNull()
    }

    fun addData(songPoolList: List<GoldenMelodySongPoolEntity>?) {
        val oldSize = getItemCount()
        // A null or empty page still calls notify, with the count unchanged.
        if (songPoolList != null && songPoolList.isNotEmpty()) {
            entity.addAll(songPoolList)
        }
        notify(oldSize)
    }

    /**
     * tagPoolHolder is the song now playing and tagHolder its row; both are null whenever nothing
     * plays.
     */
    private var tagPoolHolder :GoldenMelodySongPoolEntity? = null
    private var tagHolder :GoldenMelodyRecordOtherFragmentAdapterHolder? = null
    /**
     * The one player shared by all rows, so at most one song plays at a time.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Releases the player and resets the icon of the row that was playing. The playing song is
     * cleared, so a later tap on that same song starts playback again.
     */
    fun onStop() {
        mediaPlayer?.release()
        mediaPlayer = null
        tagHolder?.onStop()
        tagPoolHolder = null
        tagHolder = null
    }

    private val mClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                when (v.id) {
                    R.id.goldenMelodyRecordOtherFragmentAdapter_button -> {
                        // tag_0 and tag_1 are set in the song holder's onBind, only while the song
                        // is not yet collected.
                        val songPoolEntity: Any? = v.getTag(R.id.tag_0)
                        val position: Any? = v.getTag(R.id.tag_1)
                        if (songPoolEntity is GoldenMelodySongPoolEntity && position is Int) {
                            callback?.onRequestCollectAccompany(songPoolEntity, position)
                        }
                    }
                    R.id.goldenMelodyRecordOtherFragmentAdapter_img -> {
                        val holder: Any? = v.tag
                        val songPoolEntity: Any? = v.getTag(R.id.tag_0)
                        if (holder is GoldenMelodyRecordOtherFragmentAdapterHolder && songPoolEntity is GoldenMelodySongPoolEntity) {
                            var isSame = false
                            // The playing song is compared before the reset below clears it, so
                            // the result survives the reset.
                            if (tagPoolHolder?.songId == songPoolEntity.songId) {
                                isSame = true
                            }
                            // Stops whatever is playing: frees the player and puts the play icon
                            // back on the old row.
                            if (tagPoolHolder != null || tagHolder != null) {
                                mediaPlayer?.release()
                                mediaPlayer = null

                                tagPoolHolder = null
                                tagHolder?.onStop()
                                tagHolder = null

                                // The tapped row is reset too, which covers a tap on the row that
                                // was already playing.
                                holder.onStop()
                            }

                            // a second tap on the song that is playing only stops it
                            if (isSame) return
                            this@GoldenMelodyRecordOtherFragmentAdapter.tagPoolHolder = songPoolEntity
                            this@GoldenMelodyRecordOtherFragmentAdapter.tagHolder = holder
                            if (mediaPlayer == null) {
                                MediaPlayer().let {
                                    CommonUtils.setMediaPlayerAudioStreamType(it, AudioManager.STREAM_MUSIC)
                                    it.setAudioAttributes(AudioAttributes.Builder()
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .setUsage(AudioAttributes.USAGE_MEDIA).build())

                                    // Completion and error both free the player and reset this
                                    // row. The tags are cleared, so the next tap on the same song
                                    // plays it again.
                                    it.setOnCompletionListener { _ ->
                                        mediaPlayer?.release()
                                        mediaPlayer = null

                                        holder.onStop()
                                        this@GoldenMelodyRecordOtherFragmentAdapter.tagPoolHolder = null
                                        this@GoldenMelodyRecordOtherFragmentAdapter.tagHolder = null
                                    }

                                    // Same cleanup as on completion; returning true marks the
                                    // error as handled, so MediaPlayer does not also call the
                                    // completion listener.
                                    it.setOnErrorListener { _, _, _ ->
                                        mediaPlayer?.release()
                                        mediaPlayer = null

                                        holder.onStop()
                                        this@GoldenMelodyRecordOtherFragmentAdapter.tagPoolHolder = null
                                        this@GoldenMelodyRecordOtherFragmentAdapter.tagHolder = null
                                        true
                                    }

                                    // Playback starts only once the asynchronous prepare finishes.
                                    it.setOnPreparedListener { mp: MediaPlayer? -> mp?.start() }

                                    it.setDataSource(v.context, Uri.parse(songPoolEntity.originalUrl))
                                    // prepareAsync returns at once, so the row switches to the
                                    // pause icon below before any sound starts.
                                    it.prepareAsync()
                                    mediaPlayer = it
                                    holder.onPlay()
                                }
                            } else {
                                mediaPlayer?.release()
                                mediaPlayer = null
                                holder.onStop()
                            }
                        }
                    }
                }
            }
        }
    }

    fun onReceivedSongPoolSpecialRecordItemSucceed(tag: GoldenMelodySongPoolRewardEntity) {
        pool?.let {
            for (index in 0 until it.size) {
                if (it[index].rewardId == tag.rewardId) {
                    // Only the first reward with a matching rewardId is changed.
                    it[index].setState1()
                    // Row 0 is the top row here, since a pool is set.
                    notifyItemChanged(0)
                    break
                }
            }
        }
    }

    fun getChampionRewardsCount(): Int {
        var count = 0
        pool?.let {
            for (index in 0 until it.size) {
                // Counts rewards whose state is 2; with no pool the result is 0.
                if (it[index].state == 2) {
                    count++
                }
            }
        }
        return count
    }

    fun onReceivedCollectAccompanySuccess(pos: Int) {
        // The position is an adapter position that includes the top-row offset, so the upper bound
        // takes entity.size itself: with a pool and 3 songs the rows are 1 to 3, and 3 passes.
        if (pos >= 0 && pos <= entity.size) {
            notifyItemChanged(pos)
        }
    }

}
