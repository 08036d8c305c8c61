/*
 * A panel that shows the selectable song snippets with a countdown bar and a seconds label, and
 * plays a tick sound near the end. open() puts the room, play, pipeline and raid values into an
 * Intent, builds the holder and attaches it. The presenter and model come from the provide
 * methods. After that, the holder only reacts to view callbacks: a refresh fills the list,
 * countdown start and progress drive the bar and label, and finish hides them. Tick state lives in
 * two fields that detach() clears.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.sing

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.adapter.SingerDuelSingCardSelectSongAdapter
import com.pelnoren.chunk.game.singerduel.console.impl.SingerDuelRtcAudioConsoleImp
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelPanelDismissCallback
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R

class SingerDuelSingCardSelectSongHolder(dependencyActivity: FragmentActivity, container: ViewGroup?,
    @SingerDuelConfig.CardType val cardType:Int, intent: Intent?, val selectingSong:CardProcessParams.SelectingSong)
    : BaseMVPFrameHolder<SingerDuelSingCardSelectSongContract.IView,
        SingerDuelSingCardSelectSongContract.IPresenter,
        SingerDuelSingCardSelectSongContract.IModel>(dependencyActivity, container, intent),
        SingerDuelSingCardSelectSongContract.IView, SingerDuelPanelDismissCallback{
    companion object{
        fun open(dependencyActivity: FragmentActivity, container: ViewGroup?,
                 @SingerDuelConfig.CardType cardType:Int,
                 selectingSong:CardProcessParams.SelectingSong,
                 roomId: String?, playId: String?, pipelineId: Int, isRaid:Boolean): SingerDuelSingCardSelectSongHolder {
            // The Intent is passed to the base holder's constructor, so these extra keys are how
            // open()'s arguments reach the rest of the MVP frame.
            val mIntent = Intent().apply {
                putExtra("room_id",roomId)
                putExtra("play_id",playId)
                putExtra("pipelineId",pipelineId)
                putExtra("raid_key",isRaid)
            }
            val mHolder = SingerDuelSingCardSelectSongHolder(dependencyActivity,container, cardType, mIntent, selectingSong)
            // The holder is attached before it is returned, so callers never get an unattached
            // panel.
            mHolder.attach()
            return mHolder
        }
    }

    private var singerDuelSingCard_progressBar: SimpleRoundLineProgressBar? = null
    private var singerDuelSingCard_iv_progressBar_thumb: ImageView? = null

    private var singerDuelSingCard_tv_countDown: BaseTextView? = null

    private var singerDuelSingCard_tv_titleHint: BaseTextView? = null

    private var singerDuelSingCard_recyclerView: RecyclerView? = null

    private var mDataAdapter:SingerDuelSingCardSelectSongAdapter? = null

    /**
     * The last whole-second value shown on the label. It starts at 0, so the first non-zero
     * countdown always updates the text.
     */
    private var mCountDownTime = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.singer_duel_sing_card_select_song_holder,container,false)
        val singerDuelSingCard_cl_content = view.findViewById<View>(R.id.singerDuelSingCard_cl_content)
        supportTitleView(singerDuelSingCard_cl_content, true)

        singerDuelSingCard_progressBar = view.findViewById(R.id.singerDuelSingCard_progressBar)
        singerDuelSingCard_iv_progressBar_thumb = view.findViewById(R.id.singerDuelSingCard_iv_progressBar_thumb)

        singerDuelSingCard_tv_countDown = view.findViewById(R.id.singerDuelSingCard_tv_countDown)

        singerDuelSingCard_tv_titleHint = view.findViewById(R.id.singerDuelSingCard_tv_titleHint)

        singerDuelSingCard_recyclerView = view.findViewById(R.id.singerDuelSingCard_recyclerView)
        return view
    }

    override fun providePresenter(): SingerDuelSingCardSelectSongContract.IPresenter {
        return SingerDuelSingCardSelectSongPresenter(selectingSong)
    }

    override fun provideModel(): SingerDuelSingCardSelectSongContract.IModel {
        return SingerDuelSingCardSelectSongModel()
    }

    override fun onReceivedRefreshData(mySeatNo:Int, isRaid:Boolean) {
        // If the list view has not been inflated yet, the call returns early and leaves the title,
        // adapter and progress listener unset.
        val hostContext = singerDuelSingCard_recyclerView?.context ?: return
        if(isRaid){
            singerDuelSingCard_tv_titleHint?.setText(R.string.singer_duel_sing_card_select_song_self_hint)
        }else {
            singerDuelSingCard_tv_titleHint?.text = hostContext.getString(
                R.string.singer_duel_sing_card_select_song_other_hint,
                mySeatNo
            )
        }

        // Each refresh builds a new adapter and replaces the earlier one, along with its listener.
        mDataAdapter = SingerDuelSingCardSelectSongAdapter(object : SingerDuelSingCardSelectSongAdapter.ISingerSelectSongPartListener {
            override fun onSelectSongPart(selectSongPartEntity: SingerDuelGameSelectSongPartEntity?) {
                // A null entity or a null snippet id is sent as snippet 0.
                mPresenter.onSelectSong(selectSongPartEntity?.snippetId ?: 0)
                SingerDuelGameModule.soundPool()?.playEffect(2)
            }

            override fun onSelfSelectedSong() {
                // updateTime checks this flag before every tick, and only detach() sets it back to
                // true, so ticks stay silent for the rest of this attachment.
                _isCountdownSoundCanPlay = false  //不再有倒计时声音
                SingerDuelGameModule.soundPool()?.stopEffect(4)
            }

            override fun onSelectSongFinish() {
                mPresenter.onSelectSongFinish()
            }

        })

        singerDuelSingCard_recyclerView?.apply {
            layoutManager = LinearLayoutManager(hostContext,LinearLayoutManager.VERTICAL,false)
            adapter = mDataAdapter
        }

        mDataAdapter?.setData(selectingSong.selectableSongs)

        // The thumb image follows the bar by taking whatever offset the bar reports as its X
        // translation.
        singerDuelSingCard_progressBar?.setSimpleRoundProgressBarListener {
            singerDuelSingCard_iv_progressBar_thumb?.translationX = it
        }
    }

    override fun onReceivedCountDownFinish() {
        // INVISIBLE keeps the space these views take up, so the list does not shift when the
        // countdown ends.
        singerDuelSingCard_progressBar?.visibility = View.INVISIBLE
        singerDuelSingCard_iv_progressBar_thumb?.visibility = View.INVISIBLE
        singerDuelSingCard_tv_countDown?.visibility = View.INVISIBLE
    }

    override fun onReceivedStartCountDown(countDownTimeMillis: Long, finishCountDownTimeMillis: Long) {
        // The Long millisecond values are narrowed to Int before the bar gets them. updateTime
        // then sets the label for the starting value.
        singerDuelSingCard_progressBar?.config(finishCountDownTimeMillis.toInt(), countDownTimeMillis.toInt(), 0)
        updateTime(countDownTimeMillis)
    }

    override fun onReceivedCountDownProgress(countDownTimeMillis: Long) {
        singerDuelSingCard_progressBar?.setProgress(countDownTimeMillis.toInt())
        updateTime(countDownTimeMillis)
    }

    /**
     * The last second that a tick was played for. Null means no tick has played since the last
     * detach, and detach() uses that to decide whether to stop the effect.
     */
    private var _countdownSoundPlayed:Int? = null
    private var _isCountdownSoundCanPlay = true

    /**
     * Rounds up to whole seconds: 2300 ms gives 2 then 3, 2000 ms gives 2, 1 ms gives 1, and 0 ms
     * gives 0, which is outside both tick ranges.
     */
    private fun updateTime(countDownTimeMillis:Long){
        var time = countDownTimeMillis / 1000
        if (countDownTimeMillis % 1000 > 0) {
            time++
        }
        val countDownTime = time.toInt()
        // Progress callbacks within the same second change nothing, so the label and sound run at
        // most once per second value.
        if (mCountDownTime != countDownTime) {
            mCountDownTime = countDownTime
            singerDuelSingCard_tv_countDown?.apply{
                text = context.getString(R.string.room_time_formatter, countDownTime)
            }

            if(_isCountdownSoundCanPlay){
                // card type 100000 ticks for the last five seconds, the others for the last three
                if(cardType == 100000){
                    when(countDownTime){
                        in 1..5 -> {
                            // This stops a repeat when the countdown jumps back. For example, 3
                            // then 4 then 3 on a short card leaves this field at 3, since 4 plays
                            // nothing, so the second 3 stays silent.
                            if(_countdownSoundPlayed != countDownTime) {
                                _countdownSoundPlayed = countDownTime
                                // Stopping before playing restarts the tick instead of overlapping
                                // it with the previous one.
                                SingerDuelGameModule.soundPool()?.stopEffect(4)

                                SingerDuelGameModule.soundPool()?.playEffect(4)
                            }
                        }
                    }
                }else {
                    when(countDownTime){
                        in 1..3 -> {
                            if(_countdownSoundPlayed != countDownTime) {
                                _countdownSoundPlayed = countDownTime
                                SingerDuelGameModule.soundPool()?.stopEffect(4)

                                SingerDuelGameModule.soundPool()?.playEffect(4)
                            }
                        }
                    }
                }

            }


        }
    }

    /**
     * Dismissing the panel goes through the same cleanup as detaching it directly.
     */
    override fun onDismiss() {
        detach()
    }

    override fun detach() {
        // The effect is stopped only if this attachment actually played a tick. Both flags are
        // then reset, so a later attach starts with ticks enabled and none recorded.
        if(_countdownSoundPlayed != null) {
            SingerDuelGameModule.soundPool()?.stopEffect(4)
        }
        _countdownSoundPlayed = null
        _isCountdownSoundCanPlay = true
        super.detach()
    }

    override fun onSelectSongSuccess(snippetId: Int) {

    }
}
