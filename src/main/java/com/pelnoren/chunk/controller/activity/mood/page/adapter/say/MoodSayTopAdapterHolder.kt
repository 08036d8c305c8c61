/*
 * Shows one script page with its title, lyric view, demo-audio area and collect icon, and exposes
 * methods the page calls to show demo playback as loading, progressing, stopped or failed. onBind
 * caches the bound entity and redraws content only when a different entity arrives. The collect
 * icon, by contrast, is refreshed on every bind from the status manager for the current user.
 * Clicks on the full-screen area, lyric, collect icon and recording button all go to one listener
 * supplied by the adapter, and the collect and recording views carry the entity in their tags for
 * it.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.say

import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse
import com.pelnoren.chunk.app.lyric.view.LyricView3
import com.pelnoren.chunk.app.lyric.view.SimpleItemDecoration
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusManager
import com.pelnoren.party.R

class MoodSayTopAdapterHolder(itemView: View, createFromAsset: Typeface, var mOnBaseClickListener: OnBaseClickListener) :
    RecyclerView.ViewHolder(itemView) {

    private val full_screen_click: View = itemView.findViewById(R.id.full_screen_click)
    private val ll_recording_but_view: View = itemView.findViewById(R.id.ll_recording_but_view)
    private val mood_fl_sayCard: LinearLayout = itemView.findViewById(R.id.mood_fl_sayCard)

    // 台词歌词
    private val mood_lv_sayLyric: LyricView3 = itemView.findViewById(R.id.mood_lv_sayLyric)

    private val mood_tv_sayTitle: BaseTextView = itemView.findViewById(R.id.mood_tv_sayTitle)
    private val mood_rl_sayTitle: LinearLayout = itemView.findViewById(R.id.mood_rl_sayTitle)
    private val mood_ll_sayExampleArea: LinearLayout = itemView.findViewById(R.id.mood_ll_sayExampleArea)
    private val mood_tv_sayExampleRemainTimes: BaseTextView = itemView.findViewById(R.id.mood_tv_sayExampleRemainTimes)
    private val mood_v_sayExamplePlayingAnim: View = itemView.findViewById(R.id.mood_v_sayExamplePlayingAnim)
    private val mood_v_sayExampleLoadingAnim: ImageView = itemView.findViewById(R.id.mood_v_sayExampleLoadingAnim)
    private val mood_iv_say_collect: ImageView = itemView.findViewById(R.id.mood_iv_say_collect)
    private val iv_start_or_pause: ImageView = itemView.findViewById(R.id.iv_start_or_pause)

    /**
     * Entity last drawn here, compared with != (equals) so that redrawing is skipped when the same
     * entity is bound again.
     */
    private var mMoodScriptDetailEntity: MoodScriptDetailEntity? = null;

    fun onBind(info: MoodScriptDetailEntity) {
        if (mMoodScriptDetailEntity != info) {
            mood_tv_sayTitle.text = info.title
            mood_lv_sayLyric.config(info.getLyric(NewLyricParse.getInstance()), 0, false);
            mood_fl_sayCard.visibility = View.VISIBLE
            mood_rl_sayTitle.visibility = View.VISIBLE
            // The example area is shown only for an entity with demo audio and hidden otherwise.
            if (!TextUtils.isEmpty(info.demonstrateAudioUrl)) {
                mood_ll_sayExampleArea.visibility = View.VISIBLE
            } else {
                mood_ll_sayExampleArea.visibility = View.GONE
            }
            full_screen_click.setOnClickListener(mOnBaseClickListener)
            mood_lv_sayLyric.setOnClickListener(mOnBaseClickListener)
            mood_iv_say_collect.setOnClickListener(mOnBaseClickListener)
            // The tag lets the shared listener pass this entity to the callback without knowing
            // the position.
            mood_iv_say_collect.setTag(info)
            ll_recording_but_view.setOnClickListener(mOnBaseClickListener)
            ll_recording_but_view.setTag(info)
            mMoodScriptDetailEntity = info;
        }
        // Runs even when the entity is unchanged, so notifyItemChanged after a collect change
        // updates only the icon.
        needShowCollected();
    }

    /**
     * Does nothing before the first bind. Status 0 hides the icon, 1 and 2 show it with the
     * collect or collected drawable, and any other value leaves the icon as it was.
     */
    fun needShowCollected() {
        mMoodScriptDetailEntity?.let {
            val localStatus = MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().getUserIdInt())
                .queryCollectStatusSync(it.id)
            when (localStatus) {
                0 -> {
                    mood_iv_say_collect.visibility = View.GONE
                }
                1 -> {
                    mood_iv_say_collect.visibility = View.VISIBLE
                    mood_iv_say_collect.setImageResource(R.drawable.mood_script_collect_public)
                }
                2 -> {
                    mood_iv_say_collect.visibility = View.VISIBLE
                    mood_iv_say_collect.setImageResource(R.drawable.mood_script_collected_public)
                }
            }
        }
    }

    /**
     * Declared after the view fields, so it runs once they are found. It sets the remaining-time
     * font and gives the lyric view a SimpleItemDecoration sized from 10 dp converted to pixels.
     */
    init {
        mood_tv_sayExampleRemainTimes?.typeface = createFromAsset
        mood_lv_sayLyric?.itemDecoration = SimpleItemDecoration(DipPxConversion.dip2px(10.0f))
    }

    /**
     * Hides the whole demo area; the next progress call shows it again.
     */
    fun playError() {
        mood_ll_sayExampleArea.visibility = View.GONE
    }

    /**
     * Each visibility is set only when it differs. An empty text still hides the start/pause icon
     * and shows the area, but leaves the loading indicator and time untouched. A non-empty text
     * swaps loading for the playing animation, starts it if the background is an
     * AnimationDrawable, and shows the text.
     */
    fun progress(mAudioRemainProgressText: String) {
        if (iv_start_or_pause.visibility != View.GONE) {
            iv_start_or_pause.visibility = View.GONE
        }

        if (mood_ll_sayExampleArea.visibility != View.VISIBLE) {
            mood_ll_sayExampleArea.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(mAudioRemainProgressText)) {
            if (mood_v_sayExampleLoadingAnim.visibility != View.GONE) {
                mood_v_sayExampleLoadingAnim.visibility = View.GONE
            }

            if (mood_v_sayExamplePlayingAnim.visibility != View.VISIBLE) {
                mood_v_sayExamplePlayingAnim.visibility = View.VISIBLE
            }
            val background: Drawable? = mood_v_sayExamplePlayingAnim.background
            if (background is AnimationDrawable) {
                background.start()
            }

            if (mood_tv_sayExampleRemainTimes.visibility != View.VISIBLE) {
                mood_tv_sayExampleRemainTimes.visibility = View.VISIBLE
            }

            mood_tv_sayExampleRemainTimes.text = mAudioRemainProgressText
        }
    }

    /**
     * Leaves iv_start_or_pause and the area's own visibility as they are.
     */
    fun loading() {
        mood_v_sayExamplePlayingAnim.visibility = View.GONE
        mood_tv_sayExampleRemainTimes.visibility = View.GONE
        mood_v_sayExampleLoadingAnim.visibility = View.VISIBLE
    }

    /**
     * Only halts the playing animation; nothing is hidden, so the last time text stays visible.
     */
    fun stop() {
        val background = mood_v_sayExamplePlayingAnim.background
        if (background is AnimationDrawable) {
            val drawable = background
            if (drawable.isRunning) {
                drawable.stop()
            }
        }
    }

    /**
     * Passing true hides iv_start_or_pause and passing false shows it.
     */
    fun pauseVisibility(paused: Boolean) {
        if (paused) {
            if (iv_start_or_pause.visibility != View.GONE) {
                iv_start_or_pause.visibility = View.GONE
            }
        } else {
            if (iv_start_or_pause.visibility != View.VISIBLE) {
                iv_start_or_pause.visibility = View.VISIBLE
            }
        }
    }
}
