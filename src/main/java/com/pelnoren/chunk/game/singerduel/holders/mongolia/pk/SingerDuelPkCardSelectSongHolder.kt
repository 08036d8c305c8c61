/*
 * Shows a song-selection panel with a countdown progress bar, built on the MVP frame with the
 * presenter and model returned by providePresenter and provideModel. The view callbacks declared
 * by the contract fill the song list, move the bar and update the countdown text. Taps from the
 * adapter go back to mPresenter. Countdown text is rounded up to whole seconds, and effect 4 plays
 * once for each of the last five seconds, until the player picks their own song. detach stops that
 * sound and resets the sound flags.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.pk

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.adapter.SingerDuelPkCardSelectSongAdapter
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelPanelDismissCallback
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R

class SingerDuelPkCardSelectSongHolder constructor(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    intent: Intent?,
    val selectingSong: CardProcessParams.SelectingSong,
    val is1v1Mode: Boolean
) : BaseMVPFrameHolder<SingerDuelPkCardSelectSongContract.IView, SingerDuelPkCardSelectSongContract.IPresenter, SingerDuelPkCardSelectSongContract.IModel>(
    dependencyActivity, container, intent
), SingerDuelPkCardSelectSongContract.IView, SingerDuelPanelDismissCallback {

    companion object {
        /**
         * Packs the room, play, pipeline, team and seat values into an Intent under fixed keys,
         * then calls attach, so the returned holder is already attached.
         */
        fun open(
            dependencyActivity: FragmentActivity,
            container: ViewGroup?,
            selectingSong: CardProcessParams.SelectingSong,
            roomId: String?,
            playId: String?,
            pipelineId: Int,
            team: Int,
            seatNo: Int,
            is1v1Mode: Boolean
        ): SingerDuelPkCardSelectSongHolder {
            val intent = Intent()
            intent.putExtra("room_id", roomId)
            intent.putExtra("play_id", playId)
            intent.putExtra("pipelineId", pipelineId)
            intent.putExtra("team_key", team)
            intent.putExtra("voice_chat_seat_no", seatNo)

            val holder = SingerDuelPkCardSelectSongHolder(dependencyActivity, container, intent, selectingSong, is1v1Mode)
            holder.attach()
            return holder
        }
    }

    /**
     * Last whole-second value shown. Starting at 0 means a progress of 0 at start, which also
     * rounds to 0, leaves the countdown text unset.
     */
    private var mCountDownTime: Int = 0

    private var singerDuelPkCard_tv_titleHint: BaseTextView? = null
    private var singerDuelPkCard_progressBar: SimpleRoundLineProgressBar? = null
    private var singerDuelPkCard_iv_progressBar_thumb: ImageView? = null
    private var singerDuelPkCard_tv_countDown: BaseTextView? = null
    private var singerDuelPkCard_recyclerView: RecyclerView? = null
    private var singerDuelPkCard_tv_hint: BaseTextView? = null

    private var mDataAdapter: SingerDuelPkCardSelectSongAdapter? = null
    /**
     * The views are cached in nullable fields, so callbacks that arrive without a view use safe
     * calls and do nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val viewRoot = inflater.inflate(R.layout.singer_duel_pk_card_select_song_holder, container, false)

        val contentView = viewRoot.findViewById<View>(R.id.singerDuelPkCard_cl_content)
        supportTitleView(contentView, true)

        // title 提醒文字
        singerDuelPkCard_tv_titleHint = viewRoot.findViewById<BaseTextView>(R.id.singerDuelPkCard_tv_titleHint)
        // 进度条
        singerDuelPkCard_progressBar = viewRoot.findViewById<SimpleRoundLineProgressBar>(R.id.singerDuelPkCard_progressBar)
        // 进度条里面小的圆点
        singerDuelPkCard_iv_progressBar_thumb = viewRoot.findViewById<ImageView>(R.id.singerDuelPkCard_iv_progressBar_thumb)
        // 倒计时的文字
        singerDuelPkCard_tv_countDown = viewRoot.findViewById<BaseTextView>(R.id.singerDuelPkCard_tv_countDown)
        // 选歌卡片的容器
        singerDuelPkCard_recyclerView = viewRoot.findViewById<RecyclerView>(R.id.singerDuelPkCard_recyclerView)
        // 选歌的提示
        singerDuelPkCard_tv_hint = viewRoot.findViewById<BaseTextView>(R.id.singerDuelPkCard_tv_hint)
        // 选歌提示的背景
        SingerDuelConfig.Resources.displayNineResource("music_killers_room_bottom_banner_yellow.9.png", singerDuelPkCard_tv_hint, false)

        return viewRoot
    }

    /**
     * The presenter gets the same selectingSong data whose selectableSongs fill the list.
     */
    override fun providePresenter(): SingerDuelPkCardSelectSongContract.IPresenter = SingerDuelPkCardSelectSongPresenter(selectingSong)

    override fun provideModel(): SingerDuelPkCardSelectSongContract.IModel = SingerDuelPkCardSelectSongModel()

    /**
     * Returns before any styling if the recycler view, and so its context, is not there. Each call
     * builds a new adapter and reloads the data.
     */
    override fun onReceivedRefreshData(team: Int, seatNo: Int) {
        val context = singerDuelPkCard_recyclerView?.context ?: return

        // 加载标题，按队伍区分颜色
        if (team == 1) {
            singerDuelPkCard_tv_titleHint?.setTextColor(ContextCompat.getColor(context, R.color.color_f3a7f6))
        } else {
            singerDuelPkCard_tv_titleHint?.setTextColor(ContextCompat.getColor(context, R.color.color_8eddff))
        }

        // 选歌提示
        if (is1v1Mode) {
            singerDuelPkCard_tv_hint?.setText(R.string.singer_duel_pk_card_select_song_1v1_tips)
        } else {
            singerDuelPkCard_tv_hint?.setText(R.string.singer_duel_pk_card_select_song_2v2_tips)
        }

        // 加载界面数据
        mDataAdapter = SingerDuelPkCardSelectSongAdapter(object : SingerDuelPkCardSelectSongAdapter.ISingerSelectSongPartListener {
            override fun onSelectSongPart(selectSongPartEntity: SingerDuelGameSelectSongPartEntity?) {
                // A null entity or a null snippetId is sent as 0.
                mPresenter.onSelectSong(selectSongPartEntity?.snippetId ?: 0)
                // 选歌点击音效
                SingerDuelGameModule.soundPool()?.playEffect(2)
            }

            // Turns off countdown ticks for the rest of this holder's life and stops any tick now
            // playing. Only detach turns them back on.
            override fun onSelfSelectedSong() {
                _isCountdownSoundCanPlay = false
                SingerDuelGameModule.soundPool()?.stopEffect(4)
            }

            override fun onSelectSongFinish() {
                mPresenter.onSelectSongFinish()
            }
        })

        // 加载界面
        singerDuelPkCard_recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // 加载数据
        singerDuelPkCard_recyclerView?.adapter = mDataAdapter
        mDataAdapter?.setData(selectingSong.selectableSongs)

        // The listener reports an x offset, which moves the thumb image along with the bar's
        // progress.
        singerDuelPkCard_progressBar?.setSimpleRoundProgressBarListener { x ->
            singerDuelPkCard_iv_progressBar_thumb?.translationX = x
        }

        //层出现音效
        SingerDuelGameModule.soundPool()?.playEffect(34)
    }

    /**
     * INVISIBLE hides these views but keeps their layout space, so the list does not shift.
     */
    override fun onReceivedCountDownFinish() {
        singerDuelPkCard_progressBar?.visibility = View.INVISIBLE
        singerDuelPkCard_iv_progressBar_thumb?.visibility = View.INVISIBLE
        singerDuelPkCard_tv_countDown?.visibility = View.INVISIBLE
    }

    override fun onReceivedStartCountDown(progress: Long, total: Long) {
        //设置倒计时
        singerDuelPkCard_progressBar?.config(total.toInt(), progress.toInt(), 0)
        //更新文字
        updateTime(progress)
    }

    override fun onReceivedCountDownProgress(progress: Long) {
        singerDuelPkCard_progressBar?.setProgress(progress.toInt())
        //更新文字
        updateTime(progress)
    }

    /**
     * Set to false once the player's own song is selected, which stops updateTime from playing
     * more ticks.
     */
    private var _isCountdownSoundCanPlay = true
    /**
     * Second value of the last tick played, or null if no tick has played. detach checks it to
     * decide whether a sound must be stopped.
     */
    private var _countdownSoundPlayed: Int? = null//上一次播放的倒计时

    /**
     * Rounds milliseconds up: 4200 gives 4 + 1 = 5, 5000 gives exactly 5, and 1 gives 1. The text
     * and sound run only when the rounded second changes, so many progress updates within one
     * second cost one update.
     */
    private fun updateTime(progress: Long) {
        // 毫秒向上取整为秒
        val currentTime = (progress.div(1000L) + if (progress % 1000L > 0) 1 else 0).toInt()
        if (mCountDownTime != currentTime) {
            mCountDownTime = currentTime
            singerDuelPkCard_tv_countDown?.run {
                text = context.getString(R.string.room_time_formatter, currentTime)
            }

            // A tick plays only for seconds 5 down to 1, and only once per second value. Stopping
            // effect 4 before playing it again restarts the sound instead of layering it.
            if (_isCountdownSoundCanPlay && mCountDownTime in 1..5 && (_countdownSoundPlayed == null || _countdownSoundPlayed != mCountDownTime)) {
                _countdownSoundPlayed = mCountDownTime

                //播放倒计时
                SingerDuelGameModule.soundPool()?.stopEffect(4)
                SingerDuelGameModule.soundPool()?.playEffect(4)
            }
        }
    }

    /**
     * Dismissing the panel goes through detach, so the sound cleanup there also runs on dismiss.
     */
    override fun onDismiss() {
        this@SingerDuelPkCardSelectSongHolder.detach()
    }

    /**
     * Effect 4 is stopped only if a tick has played. Both flags are reset before super.detach, so
     * a holder attached again starts with ticks enabled.
     */
    override fun detach() {
        if (_countdownSoundPlayed != null) {
            //关闭界面，需要停止倒计时提示音乐
            SingerDuelGameModule.soundPool()?.stopEffect(4)
        }
        _isCountdownSoundCanPlay = true
        _countdownSoundPlayed = null
        super.detach()
    }

    override fun onSelectSongSuccess(snippetId: Int) {
    }
}
