/*
 * Builds the user panel as a list of sections: album, medals, dress collection, one game record
 * and artwork, each with its own view type and holder. setData stores the section data and calls
 * notify with the previous item count. getItemCount rebuilds the info list of view types from the
 * current fields, and getItemViewType and getTargetPosition read that list, so they only reflect
 * new data after getItemCount has run. onBindViewHolder chooses the data by holder class rather
 * than by position. One click listener, shared by all holders, maps view ids and decoration tags
 * to IUserPanelAdapterCallback methods.
 */
package com.pelnoren.chunk.controller.dialog.user.panel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.controller.dialog.user.panel.entity.DrawguessRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GrabRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GuessRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SharkBiteRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SingerDuelRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SongquizRecordEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity
import com.pelnoren.chunk.controller.dialog.user.panel.holder.DressCollectionViewHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.GuessCounterViewHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.GuessSongCounterViewHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.NonViewHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.SharkBiteViewHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.UserAlbumViewHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.UserArtworkHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.UserDrawGuessHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.UserMedalsPanelHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.UserSingerDuelHolder
import com.pelnoren.chunk.controller.dialog.user.panel.holder.UserSongQuizPanelHolder
import com.pelnoren.chunk.model.room.AlbumEntity
import com.pelnoren.chunk.model.user.GalleryWorkEntity
import com.pelnoren.party.R

open class UserPanelAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view type ids stored in info. TYPE_NON marks the padding items at each end.
     * onCreateViewHolder turns TYPE_NON, 0 and any unlisted value into a NonViewHolder.
     */
    companion object {
        const val TYPE_NON = -1
        const val TYPE_ALBUM = 1
        const val TYPE_DRESS = 2
        const val TYPE_MEDAL = 3
        const val TYPE_GUESS = 4
        const val TYPE_SONGQUIZ = 5
        const val TYPE_DRAWGUESS = 6
        const val TYPE_GRAB = 7
        const val TYPE_ARTWORK = 8
        const val TYPE_SING_DUEL = 9
        const val TYPE_SHARK = 10
    }

    private var adapterCallback: IUserPanelAdapterCallback? = null

    private var album: AlbumEntity? = null
    private var dressEntity: UserPanelDressInfo? = null
    private var galleryWorks: List<GalleryWorkEntity>? = null

    private var goldenMedalPanelEntity: GoldenMedalPanelEntity? = null
    /**
     * This value is passed to UserMedalsPanelHolder together with the medal entity. It does not
     * decide whether the medal section appears; only a non-null goldenMedalPanelEntity does.
     */
    private var showMedalWall: Boolean = false

    /**
     * At most one of these six records becomes a section, chosen in the order of the else-if chain
     * in getItemCount. setData only assigns the records that appear in its infos list, so a record
     * set earlier keeps its value until another record of the same class replaces it.
     */
    private var guessRecordEntity: GuessRecordEntity? = null
    private var songquizRecordEntity: SongquizRecordEntity? = null
    private var drawguessRecordEntity: DrawguessRecordEntity? = null
    private var grabRecordEntity: GrabRecordEntity? = null
    private var singerDuelRecordEntity: SingerDuelRecordEntity? = null
    private var sharkBiteRecordEntity: SharkBiteRecordEntity? = null

    /**
     * All holders share this listener. It reads adapterCallback at click time and ignores clicks
     * while no callback is set or when the view is null.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val adapterCallback = adapterCallback
            if (v != null && adapterCallback != null) {
                when (v.id) {
                    R.id.userPanel_ll_album -> {
                        adapterCallback.onAlbumClick()
                    }
                    R.id.collectionItemView -> {
                        // The decoration kind is carried in the view's tag under R.id.tag_1. Tags
                        // that are not a DressType, and DressType values not listed below, are
                        // ignored.
                        val tag = v.getTag(R.id.tag_1)
                        if (tag is DressCollectionContract.DressType) {
                            when (tag) {
                                DressCollectionContract.DressType.Car -> {
                                    adapterCallback.onDecorationCarClick()
                                }
                                DressCollectionContract.DressType.Pendant -> {
                                    adapterCallback.onDecorationPendantClick()
                                }
                                DressCollectionContract.DressType.Panel -> {
                                    adapterCallback.onDecorationPanelClick()
                                }
                                DressCollectionContract.DressType.OnMicQueue -> {
                                    adapterCallback.onDecorationOnMicQueueClick()
                                }
                                DressCollectionContract.DressType.InMicQueue -> {
                                    adapterCallback.onDecorationInMicQueueClick()
                                }
                                DressCollectionContract.DressType.BUBBLE -> {
                                    adapterCallback.onDecorationBubbleClick()
                                }
                                DressCollectionContract.DressType.HOME -> {
                                    adapterCallback.onDecorationProfileClick()
                                }
                                else -> {}
                            }
                        }
                    }
                    // Clicking any of the five medal wall slots, or the play-count wall of any
                    // game section, calls onMedalClick.
                    R.id.userMedalsPanelHolder_wall1,
                    R.id.userMedalsPanelHolder_wall2,
                    R.id.userMedalsPanelHolder_wall3,
                    R.id.userMedalsPanelHolder_wall4,
                    R.id.userMedalsPanelHolder_wall5,
                    R.id.guessCounterPlayCountWall,
                    R.id.guessSongCounterPlayCountWall,
                    R.id.userSingerDuelHolderPlayWall,
                    R.id.sharkBiteCounterPlayCountWall,
                    R.id.userSongQuizPanelHolderPlayWall,
                    R.id.userDrawGuessHolderPlayWall -> {
                        adapterCallback.onMedalClick()
                    }
                    R.id.userPanel_artwork -> {
                        adapterCallback.onArtworkClick()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        // Views are inflated with attachToRoot false, leaving RecyclerView to attach them. Each
        // section holder receives the shared clickListener; NonViewHolder does not.
        return when (viewType) {
            TYPE_ALBUM -> {
                val view = inflater.inflate(R.layout.include_user_panel_album, parent, false)
                UserAlbumViewHolder(view, clickListener)
            }
            TYPE_MEDAL -> {
                val view = inflater.inflate(R.layout.include_medals_in_panel, parent, false)
                UserMedalsPanelHolder(view, clickListener)
            }
            TYPE_DRESS -> {
                val view = inflater.inflate(R.layout.include_dress_collection_in_panel, parent, false)
                // The dress holder receives dressEntity as it stands when the holder is created.
                // onBindViewHolder later passes whatever value is current at bind time.
                DressCollectionViewHolder(view, dressEntity, clickListener)
            }
            TYPE_GUESS -> {
                val view = inflater.inflate(R.layout.include_user_panel_guess_counter, parent, false)
                GuessCounterViewHolder(view, clickListener)
            }
            TYPE_SONGQUIZ -> {
                val view = inflater.inflate(R.layout.include_song_quiz_in_panel, parent, false)
                UserSongQuizPanelHolder(view, clickListener)
            }
            TYPE_DRAWGUESS -> {
                val view = inflater.inflate(R.layout.include_draw_guess_in_panel, parent, false)
                UserDrawGuessHolder(view, clickListener)
            }
            TYPE_GRAB -> {
                val view = inflater.inflate(R.layout.include_user_panel_guess_song_counter, parent, false)
                GuessSongCounterViewHolder(view, clickListener)
            }
            TYPE_ARTWORK -> {
                val view = inflater.inflate(R.layout.include_user_panel_artwork, parent, false)
                UserArtworkHolder(view, clickListener)
            }
            TYPE_SING_DUEL -> {
                val view = inflater.inflate(R.layout.include_singer_duel_in_panel, parent, false)
                UserSingerDuelHolder(view, clickListener)
            }
            TYPE_SHARK -> {
                val view = inflater.inflate(R.layout.include_user_panel_shark_bite, parent, false)
                SharkBiteViewHolder(view, clickListener)
            }
            else -> {
                val view = inflater.inflate(R.layout.include_user_panel_non, parent, false)
                NonViewHolder(view)
            }
        }
    }

    fun setUserPanelAdapterCallback(callback: IUserPanelAdapterCallback) {
        this.adapterCallback = callback
    }

    /**
     * Holds the view types in display order. getItemCount rebuilds it on every call, and
     * getItemViewType and getTargetPosition index into it.
     */
    private val info = ArrayList<Int>()

    override fun getItemCount(): Int {
        // The list is cleared and refilled on each call, so it always matches the current fields.
        // The order of the checks below is the order of the sections on screen.
        info.clear()
        if (album != null) {
            info.add(TYPE_ALBUM)
        }
        if (goldenMedalPanelEntity != null) {
            info.add(TYPE_MEDAL)
        }
        if (dressEntity != null) {
            info.add(TYPE_DRESS)
        }
        // Only the first non-null record in this chain is shown. For example, if both the guess
        // and songquiz records are set, only TYPE_GUESS is added.
        if (guessRecordEntity != null) {
            info.add(TYPE_GUESS)
        } else if (songquizRecordEntity != null) {
            info.add(TYPE_SONGQUIZ)
        } else if (drawguessRecordEntity != null) {
            info.add(TYPE_DRAWGUESS)
        } else if (grabRecordEntity != null) {
            info.add(TYPE_GRAB)
        } else if (singerDuelRecordEntity != null) {
            info.add(TYPE_SING_DUEL)
        } else if (sharkBiteRecordEntity != null) {
            info.add(TYPE_SHARK)
        }
        // A null or empty galleryWorks list adds no artwork section.
        if (galleryWorks?.isNotEmpty() == true) {
            info.add(TYPE_ARTWORK)
        }

        // with several sections, pad both ends with an empty item
        if (info.size > 1) {
            // For example, when only the album and dress sections are present, [ALBUM, DRESS]
            // becomes [NON, ALBUM, DRESS, NON] and the count is 4. A single section stays unpadded
            // with a count of 1, and no sections give a count of 0.
            info.add(0, TYPE_NON)
            info.add(TYPE_NON)
        }
        return info.size
    }

    /**
     * Returns the position of the first item with the given view type, or -1 when that section is
     * absent. The result is based on the last getItemCount call and includes the padding offset.
     * With [NON, ALBUM, DRESS, NON], TYPE_DRESS gives 2.
     */
    fun getTargetPosition(targetlayoutId: Int): Int {
        return info.indexOf(targetlayoutId)
    }

    /**
     * The holder's class decides which field is bound, so the position is never read.
     * NonViewHolder matches no branch and gets no bind call.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserAlbumViewHolder) {
            holder.onBind(album)
        } else if (holder is DressCollectionViewHolder) {
            holder.onBind(dressEntity)
        } else if (holder is UserMedalsPanelHolder) {
            holder.onBind(goldenMedalPanelEntity, showMedalWall)
        } else if (holder is GuessCounterViewHolder) {
            holder.onBind(guessRecordEntity)
        } else if (holder is UserSongQuizPanelHolder) {
            holder.onBind(songquizRecordEntity)
        } else if (holder is UserDrawGuessHolder) {
            holder.onBind(drawguessRecordEntity)
        } else if (holder is GuessSongCounterViewHolder) {
            holder.onBind(grabRecordEntity)
        } else if (holder is UserArtworkHolder) {
            holder.onBind(galleryWorks)
        } else if (holder is UserSingerDuelHolder) {
            holder.onBind(singerDuelRecordEntity)
        } else if (holder is SharkBiteViewHolder) {
            holder.onBind(sharkBiteRecordEntity)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions outside info return 0. No section uses 0, so onCreateViewHolder falls back to
        // a NonViewHolder for it.
        return if (position in 0..info.lastIndex) info[position] else 0
    }

    @JvmOverloads
    fun setData(album: AlbumEntity?, medal: GoldenMedalPanelEntity?, dressInfo: UserPanelDressInfo?, showMedalWall: Boolean, galleryWorks: List<GalleryWorkEntity>?, infos: List<Any>? = null) {
        // itemCount is read before any field changes, so it rebuilds info from the old data and
        // gives notify the previous section count.
        val oldSize = itemCount
        this.album = album
        this.dressEntity = dressInfo
        this.goldenMedalPanelEntity = medal
        this.showMedalWall = showMedalWall
        this.galleryWorks = galleryWorks

        // Each element is matched by its class. Elements of no listed class are skipped, and a
        // later element of the same class overwrites an earlier one. Records missing from infos
        // keep their previous values.
        infos?.forEach {
            if (it is GuessRecordEntity) {
                guessRecordEntity = it
            } else if (it is SongquizRecordEntity) {
                songquizRecordEntity = it
            } else if (it is DrawguessRecordEntity) {
                drawguessRecordEntity = it
            } else if (it is GrabRecordEntity) {
                grabRecordEntity = it
            } else if (it is SingerDuelRecordEntity) {
                singerDuelRecordEntity = it
            } else if (it is SharkBiteRecordEntity) {
                sharkBiteRecordEntity = it
            }
        }

        // notify belongs to BaseRecyclerViewAdapter and receives the item count from before this
        // update.
        notify(oldSize)
    }

}
