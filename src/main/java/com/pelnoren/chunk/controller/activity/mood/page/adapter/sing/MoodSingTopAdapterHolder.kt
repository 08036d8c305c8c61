/*
 * Binds one script page: title, lyrics, demo playback area, collect button, record button and
 * score label. onBind rebuilds the title, lyrics, click wiring and tags only when a different
 * entity arrives. It then refreshes the collect icon and score visibility on every call. The
 * remaining methods switch the demo area between its loading, playing, paused and error looks, and
 * refresh the collect icon, without rebinding. They work on the views directly, so their effects
 * last until the next call that touches the same views.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.sing

import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse
import com.pelnoren.chunk.app.lyric.view.LyricView3
import com.pelnoren.chunk.app.lyric.view.SimpleItemDecoration
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2
import com.pelnoren.party.R

class MoodSingTopAdapterHolder : RecyclerView.ViewHolder {
    private val full_screen_click: View
    private val ll_recording_but_view: View
    private val mood_fl_singCard: LinearLayout
    private val mood_lv_singLyric: LyricView3
    private val mood_tv_singTitle: BaseTextView
    private val mood_rl_singTitle:LinearLayout
    private val mood_ll_singExampleArea: LinearLayout
    private val mood_tv_singExampleRemainTimes: BaseTextView
    private val mood_v_singExamplePlayingAnim: View
    private val mood_v_singExampleLoadingAnim: ImageView
    private val mood_iv_sing_collect: ImageView
    private val iv_start_or_pause: ImageView
    private val mood_tv_score: BaseTextView
    /**
     * This is the last bound entity. It decides whether onBind rebuilds the page, and
     * needShowCollected reads its beat.
     */
    private var mMoodScriptDetailEntity: MoodScriptDetailEntityV2? = null
    /**
     * The adapter's listener routes by view id, so each view wired to it must carry one of the ids
     * the adapter checks.
     */
    var mOnBaseClickListener: OnBaseClickListener

    constructor(itemView: View, app_medium_typeface: Typeface, mOnBaseClickListener: OnBaseClickListener) : super(itemView) {
        this.mOnBaseClickListener = mOnBaseClickListener
        //点击空白处
        full_screen_click = itemView.findViewById(R.id.full_screen_click)
        //录制按钮区域
        ll_recording_but_view = itemView.findViewById(R.id.ll_recording_but_view)
        //歌词界面
        mood_fl_singCard = itemView.findViewById(R.id.mood_fl_singCard)
        //歌词控件
        mood_lv_singLyric = itemView.findViewById(R.id.mood_lv_singLyric)
        //剧本标题
        mood_tv_singTitle = itemView.findViewById(R.id.mood_tv_singTitle)
        //剧本标题区域
        mood_rl_singTitle = itemView.findViewById(R.id.mood_rl_singTitle)
        //范唱按钮
        mood_ll_singExampleArea = itemView.findViewById(R.id.mood_ll_singExampleArea)
        //范唱剩余时间
        mood_tv_singExampleRemainTimes = itemView.findViewById(R.id.mood_tv_singExampleRemainTimes)
        //范唱按钮播放状态
        mood_v_singExamplePlayingAnim = itemView.findViewById(R.id.mood_v_singExamplePlayingAnim)
        //范唱按钮加载中loading
        mood_v_singExampleLoadingAnim = itemView.findViewById(R.id.mood_v_singExampleLoadingAnim)
        //收藏按钮
        mood_iv_sing_collect = itemView.findViewById(R.id.mood_iv_sing_collect)
        //开始暂停确认的drawable
        iv_start_or_pause = itemView.findViewById(R.id.iv_start_or_pause)
        //具体分值，文字
        mood_tv_score = itemView.findViewById(R.id.mood_tv_score)

        if (mood_tv_singExampleRemainTimes != null){
            mood_tv_singExampleRemainTimes.setTypeface(app_medium_typeface)
        }
        if (mood_lv_singLyric != null){ //设置间距
            // Lyric line spacing is 10dp, converted to pixels.
            mood_lv_singLyric.itemDecoration = SimpleItemDecoration(DipPxConversion.dip2px(10f))
        }
    }

    fun onBind(info: MoodScriptDetailEntityV2) {
        // Rebinding the same entity, compared with equals, skips this block. The lyric view and
        // click wiring are then not reconfigured.
        if (mMoodScriptDetailEntity != info){
            //剧本标题
            mood_tv_singTitle?.setText(info.title)
            //歌词
            mood_lv_singLyric?.config(info.getLyric(NewLyricParse.getInstance()), 0, false)
            mood_lv_singLyric?.setOnClickListener(mOnBaseClickListener)
            val scriptDemonstrateAudioInfo = info.exclusivesEntity
            // The demo area is shown only when the script has a demo URL, and hidden otherwise.
            if (!TextUtils.isEmpty(scriptDemonstrateAudioInfo?.url)){
                mood_ll_singExampleArea?.visibility = View.VISIBLE
            } else {
                mood_ll_singExampleArea?.visibility = View.GONE
            }
            full_screen_click?.setOnClickListener(mOnBaseClickListener)
            mood_fl_singCard?.visibility = View.VISIBLE
            mood_rl_singTitle?.visibility = View.VISIBLE
            mood_iv_sing_collect?.setOnClickListener(mOnBaseClickListener)
            // The adapter reads these tags to pass the entity to the collect and record callbacks.
            mood_iv_sing_collect?.tag = info
            ll_recording_but_view?.setOnClickListener(mOnBaseClickListener)
            ll_recording_but_view?.tag = info
            mMoodScriptDetailEntity = info
        }
        // This block runs on every bind, so the collect icon picks up a changed collected state.
        // INVISIBLE keeps the button's space, while GONE removes the score's space.
        if (info.beatEntity == null){
            //收藏的区域
            mood_iv_sing_collect?.visibility = View.INVISIBLE
            mood_tv_score?.visibility = View.GONE
        }else{
            mood_iv_sing_collect?.visibility = View.VISIBLE
            val accompanyInfo = info.beatEntity
            if (accompanyInfo != null) {//如果配音有对应的分数文件，就设置上，否则就隐藏分数。
                if (accompanyInfo.hasMidi()) {
                    mood_tv_score?.visibility = View.VISIBLE
                } else {
                    mood_tv_score?.visibility = View.GONE
                }
                // The collected state is looked up by beatId and selects the collected or
                // uncollected drawable.
                val isCollect = AccompanyCollectManager.ins().isAccompanyCollected(accompanyInfo.beatId)
                if (isCollect) {
                    mood_iv_sing_collect?.setImageResource(R.drawable.mood_script_collected_public)
                } else {
                    mood_iv_sing_collect?.setImageResource(R.drawable.mood_script_collect_public)
                }
            }
        }
    }


    /**
     * Refreshes only the collect icon of the last bound entity. It does nothing when no entity has
     * been bound or the entity has no beat.
     */
    fun needShowCollected() {
        if (mMoodScriptDetailEntity == null) {
            return
        }
        val accompanyInfo = mMoodScriptDetailEntity?.beatEntity
        if (accompanyInfo == null) {
            return
        }
        val isCollect = AccompanyCollectManager.ins().isAccompanyCollected(accompanyInfo.beatId)
        if (isCollect) {
            mood_iv_sing_collect?.setImageResource(R.drawable.mood_script_collected_public)
        } else {
            mood_iv_sing_collect?.setImageResource(R.drawable.mood_script_collect_public)
        }
    }

    /**
     * 范唱播放过程中出错的时候，就隐藏范唱区域
     */
    fun playError(){
        // Because onBind skips the same entity, this stays hidden until a different entity is
        // bound or progress shows the area again.
        mood_ll_singExampleArea.visibility = View.GONE
    }

    /**
     * 范唱播放过程中的状态
     * LoadingAnim,PlayingAnim,RemainTimes
     */
    fun loading(){
        // Only the loading image stays visible in the demo area.
        mood_v_singExamplePlayingAnim.visibility = View.GONE
        mood_tv_singExampleRemainTimes.visibility = View.GONE
        mood_v_singExampleLoadingAnim.visibility = View.VISIBLE
    }

    /**
     * Only halts the playing animation; all visibilities stay as they are.
     */
    fun stop(){
        val drawable = mood_v_singExamplePlayingAnim.background
        if (drawable is AnimationDrawable) {
            val animationDrawable = drawable as AnimationDrawable
            if (animationDrawable.isRunning) {
                animationDrawable.stop()
            }
        }
    }

    /**
     *
     * @param pause 播放过程中，需要暂停的状态
     */
    fun pauseVisibility(pause:Boolean){
        // pause true hides the start/pause image and false shows it. Visibility is set only when
        // it differs from the current value.
        if (pause){
            if (iv_start_or_pause.visibility != View.GONE) {
                iv_start_or_pause.visibility = View.GONE
            }
        }else{
            if (iv_start_or_pause.visibility != View.VISIBLE) {
                iv_start_or_pause.visibility = View.VISIBLE
            }

        }
    }

    /**
     * The first two steps run for any text. With empty text the loading and playing views stay as
     * they were. Non-empty text switches to the playing animation, starts it if it is idle, and
     * shows the text.
     */
    fun progress(mAudioRemainProgressText: String){
        if (iv_start_or_pause.visibility != View.GONE) {
            iv_start_or_pause.visibility = View.GONE
        }
        if (mood_ll_singExampleArea.getVisibility() != View.VISIBLE) {
            mood_ll_singExampleArea.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(mAudioRemainProgressText)) {
            if (mood_v_singExampleLoadingAnim.visibility != View.GONE) {
                mood_v_singExampleLoadingAnim.visibility = View.GONE
            }
            if (mood_v_singExamplePlayingAnim.visibility != View.VISIBLE) {
                mood_v_singExamplePlayingAnim.visibility = View.VISIBLE
            }
            val drawable = mood_v_singExamplePlayingAnim.background
            if (drawable is AnimationDrawable) {
                val animationDrawable = drawable
                if (!animationDrawable.isRunning) {
                    animationDrawable.start()
                }
            }

            if (mood_tv_singExampleRemainTimes.getVisibility() != View.VISIBLE) {
                mood_tv_singExampleRemainTimes.setVisibility(View.VISIBLE)
            }
            mood_tv_singExampleRemainTimes.setText(mAudioRemainProgressText)
        }
    }


}
