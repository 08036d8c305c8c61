/*
 * Shows one selectable song snippet during song selection: a music icon, the beat and singer name,
 * the lyric, and an overlay marking which seat picked it. bindSnippet stores the entity, and
 * refreshBindingSnippet redraws the texts and subscribes a Binder to that entity. The entity then
 * reports selection changes through the Binder, which calls processSelectedStateChanged to fade
 * the overlay in or hide it. The holder keeps the current subscription and the running fade-in
 * animation, so each rebind or new selection cancels the previous one first. detach removes the
 * view from its parent and then binds null, which unsubscribes and hides the overlay.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The layout is inflated without being attached to container, so the caller must add root to a
 * parent itself. selfCanSelectSong only decides whether a sound effect plays when a selection
 * arrives.
 */
class SelectingSongsSingOrExamineSnippetHolder constructor(
    container: ViewGroup,
    private val _avatarOptions: DisplayImageOptions?,
    private val selfCanSelectSong: Boolean,
    private val _listener: VoiceChatRoomGameHolderListener?
) {


    // --------------------------------------------------- Views ---------------------------------------------------

    val root: View = LayoutInflater.from(container.context).inflate(
        R.layout.part_singer_duel_playing_holder_selecting_songs_sing_or_examine_snippet,
        container,
        false
    )


    /**
     * Snippet content views. Their text is cleared whenever there is no snippet or no part entity.
     */
    private val singerDuelPlayingHolder_iv_snippetIcon: ImageView = root.findViewById(R.id.singerDuelPlayingHolder_iv_snippetIcon)
    private val singerDuelPlayingHolder_tv_snippetName: TextView = root.findViewById(R.id.singerDuelPlayingHolder_tv_snippetName)
    private val singerDuelPlayingHolder_tv_snippetLyric: TextView = root.findViewById(R.id.singerDuelPlayingHolder_tv_snippetLyric)


    /**
     * Selection overlay views. They are hidden while nothing is selected and shown with a fade-in
     * once a seat is reported.
     */
    private val singerDuelPlayingHolder_v_selectedSeatMongoliaLight: View = root.findViewById(R.id.singerDuelPlayingHolder_v_selectedSeatMongoliaLight)
    private val singerDuelPlayingHolder_v_selectedSeatMongolia: View = root.findViewById(R.id.singerDuelPlayingHolder_v_selectedSeatMongolia)
    private val singerDuelPlayingHolder_civ_selectedSeatAvatar: CircleImageView = root.findViewById(R.id.singerDuelPlayingHolder_civ_selectedSeatAvatar)
    private val singerDuelPlayingHolder_iv_selected: ImageView = root.findViewById(R.id.singerDuelPlayingHolder_iv_selected)
    private val singerDuelPlayingHolder_tv_selectedSeatNo: TextView = root.findViewById(R.id.singerDuelPlayingHolder_tv_selectedSeatNo)


    /**
     * Loads the static images once. The icon is the same for every language, while the "selected"
     * label image is chosen by language.
     */
    init {
        SingerDuelConfig.Resources.displayImageResource("music_killers_room_topic_icn_music.webp", singerDuelPlayingHolder_iv_snippetIcon, hasLanguage = false)
        SingerDuelConfig.Resources.displayImageResource("music_killers_text_img_selected.webp", singerDuelPlayingHolder_iv_selected, hasLanguage = true)
    }


    // --------------------------------------------------- Binder Data Here ---------------------------------------------------

    private var _bindingSnippet: SingerDuelGameSelectSongEntity? = null
    /**
     * Subscription returned by bind on the current entity. It is unbound before every rebind, so
     * an old entity stops notifying this holder.
     */
    private var _dataBindingSubscription: DataBindingSubscription? = null

    /**
     * Fade-in animation that is currently running, if any. Its end listener clears this field only
     * while it is still the current animation.
     */
    private var _selectedAnimation: Animator? = null


    // --------------------------------------------------- Functional Methods Here ---------------------------------------------------

    fun bindSnippet(snippet: SingerDuelGameSelectSongEntity?) {
        // Binding the same snippet again is skipped, so there is no redraw and no resubscribe. A
        // second bindSnippet(null) is therefore also a no-op.
        if (_bindingSnippet != snippet) {
            _bindingSnippet = snippet

            refreshBindingSnippet()
        }
    }

    fun detach() {
        val rootParent = root.parent

        val rootViewGroupParent = rootParent as? ViewGroup

        rootViewGroupParent?.removeView(root)

        // Binding null unbinds the subscription and resets the overlay. If nothing is bound, the
        // equality check above makes this step do nothing.
        bindSnippet(null)
    }


    // --------------------------------------------------- Internal Methods Here ---------------------------------------------------

    private fun refreshBindingSnippet() {
        // Unsubscribe before reading the new snippet, so notifications from a previously bound
        // entity can no longer reach this holder.
        _dataBindingSubscription?.unbind()
        _dataBindingSubscription = null

        val bindingSnippet = _bindingSnippet

        // With no snippet there is no binder to report a selection, so the overlay is hidden
        // directly here.
        if (bindingSnippet == null ) {
            singerDuelPlayingHolder_tv_snippetName.text = ""
            singerDuelPlayingHolder_tv_snippetLyric.text = ""

            processSelectedStateChanged(null)
        } else {
            val bindingSnippetPartEntity = bindingSnippet.partEntity

            // A snippet without a part entity still gets subscribed. Only its texts are blank.
            if (bindingSnippetPartEntity == null) {
                singerDuelPlayingHolder_tv_snippetName.text = ""
                singerDuelPlayingHolder_tv_snippetLyric.text = ""
            } else {
                singerDuelPlayingHolder_tv_snippetName.text = bindingSnippetPartEntity.buildBeatNameAndSingerNam()
                singerDuelPlayingHolder_tv_snippetLyric.text = bindingSnippetPartEntity.lyric
            }


            // The selection state is not read here. It arrives later through
            // _binder.onSelectedStateChanged.
            _dataBindingSubscription = bindingSnippet.bind(0, _binder, true)
        }
    }




    private fun processSelectedStateChanged(selectedSeat: SingerDuelSeatEntity?) {
        if (selectedSeat == null) {
            // Listeners are removed before end(), so ending the old animation does not run its end
            // callback.
            _selectedAnimation?.let {
                it.removeAllListeners()
                it.end()
            }

            singerDuelPlayingHolder_civ_selectedSeatAvatar.setOnClickListener(null)

            singerDuelPlayingHolder_v_selectedSeatMongoliaLight.visibility = View.GONE
            singerDuelPlayingHolder_v_selectedSeatMongolia.visibility = View.GONE
            // The avatar uses INVISIBLE rather than GONE, so it keeps its layout space while
            // hidden.
            singerDuelPlayingHolder_civ_selectedSeatAvatar.visibility = View.INVISIBLE
            singerDuelPlayingHolder_iv_selected.visibility = View.GONE
            singerDuelPlayingHolder_tv_selectedSeatNo.visibility = View.GONE
        } else {
            _selectedAnimation?.let {
                it.removeAllListeners()
                it.end()
            }

            // The first array holds the backdrop views and the second the seat avatar, number and
            // label. Both are passed to the shared fade-in animation built over root.
            val selectedAnimation = SingerDuelConfig.Animation.Others.buildSelectableSnippetSelectedFadeInAnimation(
                root,
                arrayOf(singerDuelPlayingHolder_v_selectedSeatMongolia, singerDuelPlayingHolder_v_selectedSeatMongoliaLight),
                arrayOf(singerDuelPlayingHolder_civ_selectedSeatAvatar, singerDuelPlayingHolder_tv_selectedSeatNo, singerDuelPlayingHolder_iv_selected)
            )

            selectedAnimation.addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // A newer animation may already have replaced this one in _selectedAnimation.
                    // In that case the field is left alone.
                    if (animation == _selectedAnimation) {
                        _selectedAnimation = null
                    }
                }
            })
            selectedAnimation.start()

            _selectedAnimation = selectedAnimation


            ImageLoader.ins().displayImage(selectedSeat.user?.portrait, singerDuelPlayingHolder_civ_selectedSeatAvatar, _avatarOptions)
            // seatIndex is zero-based, so seat index 0 is shown as "1". Locale.ENGLISH keeps the
            // digits ASCII whatever the device locale is.
            singerDuelPlayingHolder_tv_selectedSeatNo.text = String.format(Locale.ENGLISH, "%d", selectedSeat.seatIndex + 1)

            // Team 1 and team 2 each get their own avatar border colour, number badge and backdrop
            // image. Any other team value gets a transparent border and no badge background.
            when (selectedSeat.seatTeam) {
                1 -> {
                    singerDuelPlayingHolder_civ_selectedSeatAvatar.run {
                        this.borderColor = ContextCompat.getColor(context, R.color.color_fc95ff)
                        visibility = View.VISIBLE
                    }

                    singerDuelPlayingHolder_tv_selectedSeatNo.run {
                        this.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                        visibility = View.VISIBLE
                    }

                    SingerDuelConfig.Resources.displayViewBackground("music_killers_room_img_choose_red_small.webp",singerDuelPlayingHolder_v_selectedSeatMongoliaLight, hasLanguage = false)
                }

                2 -> {
                    singerDuelPlayingHolder_civ_selectedSeatAvatar.run {
                        this.borderColor = ContextCompat.getColor(context, R.color.color_87d2f3)
                        visibility = View.VISIBLE
                    }

                    singerDuelPlayingHolder_tv_selectedSeatNo.run {
                        this.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                        visibility = View.VISIBLE
                    }


                    SingerDuelConfig.Resources.displayViewBackground("music_killers_room_img_choose_blue_small.webp",singerDuelPlayingHolder_v_selectedSeatMongoliaLight, hasLanguage = false)
                }
                else -> {
                    singerDuelPlayingHolder_civ_selectedSeatAvatar.run {
                        this.setBorderColor(Color.TRANSPARENT)
                        visibility = View.VISIBLE
                    }

                    singerDuelPlayingHolder_tv_selectedSeatNo.run {
                        this.background = null
                        visibility = View.INVISIBLE
                    }
                }
            }

            // Every overlay view is made visible after the team-specific styling, whichever branch
            // ran.
            singerDuelPlayingHolder_v_selectedSeatMongoliaLight.visibility = View.VISIBLE
            singerDuelPlayingHolder_v_selectedSeatMongolia.visibility = View.VISIBLE
            singerDuelPlayingHolder_civ_selectedSeatAvatar.visibility = View.VISIBLE
            singerDuelPlayingHolder_iv_selected.visibility = View.VISIBLE
            singerDuelPlayingHolder_tv_selectedSeatNo.visibility = View.VISIBLE


            // Effect 2 is played only for a viewer who cannot select songs.
            if (!selfCanSelectSong) {
                SingerDuelGameModule.soundPool()?.playEffect(2)
            }
        }
    }









    // --------------------------------------------------- Binder Impl Class Here ---------------------------------------------------

    private class Binder constructor(holder: SelectingSongsSingOrExamineSnippetHolder): SingerDuelGameSelectSongEntity.SingerDuelGameSelectSongBinder {

        /**
         * Held weakly, so the entity's subscription does not keep the holder alive. Once the
         * holder is collected, notifications are dropped.
         */
        private val _holderRef = WeakReference(holder)

        /**
         * isBindNotify is ignored. Every notification, including one sent at bind time, goes
         * through the same selection handling.
         */
        override fun onSelectedStateChanged(isBindNotify: Boolean, selectedSeat: SingerDuelSeatEntity?) {
            val holder = _holderRef.get()

            holder?.processSelectedStateChanged(selectedSeat)
        }
    }


    /**
     * Created once on first bind and reused for every later subscription of this holder.
     */
    private val _binder: Binder by lazy {
        Binder(this)
    }
}
