/*
 * Playback screen for a recorded accompaniment, acting as the view of an MVP trio with the
 * presenter and model it creates. Clicks go to the presenter, which calls back the
 * receive/onReceived methods to update the progress bar, the play/pause control, the user header,
 * the chords and the lyrics. Its input entity goes through a static single-use slot: setParamData
 * stores it and getParamData takes and clears it. A chord played in the chord view starts the
 * rhythm view's effect, and a lyric selection shows its chord as a hint.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied.playback;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.lyric.accompanied.ChordView;
import com.pelnoren.chunk.app.lyric.accompanied.MusicInstrumentAccompaniedLyricView;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.GrabRoomRhythmView;
import com.pelnoren.chunk.app.widget.SimpleLineProgressBar;
import com.pelnoren.chunk.model.mood.accompanied.ChordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationTemplateEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

/**
 * 录音回放界面
 */

public class MusicInstrumentAccompaniedPlayBackActivity extends BaseMVPFrameActivity<MusicInstrumentAccompaniedPlayBackContract.IPresenter,
        MusicInstrumentAccompaniedPlayBackContract.IModel> implements MusicInstrumentAccompaniedPlayBackContract.IView {
    private SimpleLineProgressBar progressBar;
    private BaseTextView tvUserAttention;
    private ImageView ivUserAvatarView;
    private BaseTextView tvUserNickname;
    private ImageView ivRecordDrum;
    private ImageView ivStartOrPause;
    private BaseTextView tvStartOrPause;
    private ChordView chordView;
    private MusicInstrumentAccompaniedLyricView lyricView;
    private GrabRoomRhythmView rhythmView;

    /**
     * Static hand-off slot, guarded by the class lock; it holds at most one entity at a time.
     */
    private static NotationEntity gEntity;
    /**
     * One shared listener for all clickable views, dispatching by view id; the attention button
     * uses it only while it is shown.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.ivBackView) {// 返回
                mPresenter.handleBackPressed();
            } else if (id == R.id.tvUserAttention) {// 用户关注
                mPresenter.onAttentionUser();
            } else if (id == R.id.ivMyselfSing) {// 用户自己唱
                mPresenter.mySelfSing();
            } else if (id == R.id.pauseView) {// 播放暂停
                mPresenter.playOrPause();
            } else if (id == R.id.paramView) {// 歌曲配置参数
                mPresenter.lookMusicParams();
            } else if (id == R.id.ivRecordDrum) {// 打鼓
                mPresenter.onClickRecordDrum();
            } else if (id == R.id.chordView) {
                mPresenter.onClickChordView();
            }
        }
    };

    /**
     * 获取参数数据模型
     *
     * @return 参数数据模型
     */
    public static NotationEntity getParamData() {
        // The entity is read and cleared in one locked step, so only the first caller gets it and
        // later calls return null.
        synchronized (MusicInstrumentAccompaniedPlayBackActivity.class) {
            NotationEntity entity = gEntity;
            gEntity = null;
            return entity;
        }
    }

    /**
     * 设置参数数据模型
     *
     * @param notationEntity 数据模型
     */
    public static void setParamData(NotationEntity notationEntity) {
        synchronized (MusicInstrumentAccompaniedPlayBackActivity.class) {
            gEntity = notationEntity;
        }
    }

    @Override
    protected MusicInstrumentAccompaniedPlayBackContract.IPresenter providePresenter() {
        return new MusicInstrumentAccompaniedPlayBackPresenter();
    }

    @Override
    protected MusicInstrumentAccompaniedPlayBackContract.IModel provideModel() {
        return new MusicInstrumentAccompaniedPlayBackModel();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.color_131019, false);
        setContentView(R.layout.activity_music_instrument_accompanied_play_back);

        progressBar = (SimpleLineProgressBar) findViewById(R.id.progressBar);
        // The bar is configured up front; onReceivedMusicDuration later sets its max to the track
        // duration.
        progressBar.config(100, 0, 0);

        findViewById(R.id.ivBackView).setOnClickListener(mOnBaseClickListener);
        tvUserAttention = (BaseTextView) findViewById(R.id.tvUserAttention);
        ivUserAvatarView = (ImageView) findViewById(R.id.ivUserAvatarView);
        tvUserNickname = (BaseTextView) findViewById(R.id.tvUserNickname);
        findViewById(R.id.ivMyselfSing).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.pauseView).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.paramView).setOnClickListener(mOnBaseClickListener);

        ivRecordDrum = (ImageView) findViewById(R.id.ivRecordDrum);
        ivRecordDrum.setOnClickListener(mOnBaseClickListener);
        ivStartOrPause = (ImageView) findViewById(R.id.ivStartOrPause);
        tvStartOrPause = (BaseTextView) findViewById(R.id.tvStartOrPause);

        chordView = (ChordView) findViewById(R.id.chordView);
        chordView.setOnClickListener(mOnBaseClickListener);
        chordView.setListener(new ChordView.ChordClickListener() {
            @Override
            public void onChordPlayed(ChordEntity chordEntity, int pressed) {
                int atmosphereDrawableRes = chordEntity.getAtmosphereDrawableRes();
                // The start call is posted to the rhythm view's queue, using the atmosphere
                // drawable of the chord played.
                rhythmView.post(() -> rhythmView.start(atmosphereDrawableRes));
            }

            @Override
            public void onChordClicked(ChordEntity chordEntity, int code) {

            }
        });
        lyricView = (MusicInstrumentAccompaniedLyricView) findViewById(R.id.lyricView);
        // A chord selected in the lyrics is shown as the hint chord in the chord view.
        lyricView.setListener((index, chordEntity, code) -> {
            chordView.setHintChord(chordEntity);
        });
        // Lets the user scroll the lyrics by touch during playback.
        lyricView.openLyricTouchScrollMode();
        rhythmView = (GrabRoomRhythmView) findViewById(R.id.rhythmView);
    }

    @Override
    protected void onInitFuture() {
        animBottomToTop();
    }

    @Override
    public synchronized void onBackPressed() {
        mPresenter.handleBackPressed();
    }

    @Override
    public void receiveShowUserRelationShip(boolean isShow) {
        // The click listener is attached only while the button is visible and removed when it is
        // hidden.
        if (isShow) {
            tvUserAttention.setVisibility(View.VISIBLE);
            tvUserAttention.setOnClickListener(mOnBaseClickListener);
        } else {
            tvUserAttention.setVisibility(View.GONE);
            tvUserAttention.setOnClickListener(null);
        }
    }

    @Override
    public void receiveShowUserInfo(BaseUserEntity baseUserEntity) {
        // When the user is missing or incomplete, a fixed title replaces the nickname and the
        // avatar is hidden.
        if (baseUserEntity == null || !baseUserEntity.assertSelfNonNull()) {
            tvUserNickname.setText(R.string.mood_record_music_instrument_accompanied_play_back_title);
            ivUserAvatarView.setVisibility(View.GONE);
        } else {
            tvUserNickname.setText(baseUserEntity.getNickname());
            // Loads the portrait as a circular image, with the default head drawable as the
            // fallback.
            ImageLoader.ins().displayGifImage(baseUserEntity.getPortrait(), ivUserAvatarView,
                    LoadImageUtils.getBuilder(R.drawable.public_default_head)
                            .displayer(new CircleBitmapDisplayer()).build());
        }
    }

    @Override
    public void receiveShowMusicInfo() {
        // Chords and lyrics are refreshed only when both the entity and its lyric exist.
        NotationEntity notationEntity = mPresenter.getNotationEntityData();
        if (notationEntity != null) {
            MusicInstrumentAccompaniedLyricEntity lyricEntity = notationEntity.getLyric();
            if (lyricEntity != null) {
                // 刷新和弦
                chordView.setChords(lyricEntity.mChords);
                // 刷新歌词
                lyricView.reset(lyricEntity, true, false, false);
            }
        }
    }

    @Override
    public void onReceivedMusicProgressChange(int current) {
        progressBar.setProgress(current);
    }

    @Override
    public void onReceivedMusicPlay() {
        // While playing, the control shows the stop icon and the pause label.
        ivStartOrPause.setImageResource(R.drawable.mood_public_stop);
        tvStartOrPause.setText(R.string.mood_record_music_instrument_accompanied_play_back_pause);
    }

    @Override
    public void onReceivedMusicDuration(int duration) {
        // Duration and progress share one unit, so progress values from the player map onto this
        // max.
        progressBar.setMax(duration);
    }

    @Override
    public void onReceivedReset() {
        // 重置进度条
        progressBar.setProgress(0);
        // Clears the lyric position, and then has the presenter reset the chord state.
        lyricView.reset(true, false);
        mPresenter.onResetChord();
    }

    @Override
    public void onReceivedShowToast(int msg) {
        ToastUtils.showText(msg);
    }

    @Override
    public void onReceivedPitchClicked(int progress) {
        chordView.setPitch(progress);
    }

    @Override
    public void onReceivedMusicPause() {
        // Pausing also stops the chord animations and the rhythm effect, so nothing moves while
        // playback is paused.
        ivStartOrPause.setImageResource(R.drawable.mood_public_play);
        tvStartOrPause.setText(R.string.mood_record_music_instrument_accompanied_play_back_play);
        chordView.stopAnimations();
        rhythmView.stop();
    }

    @Override
    public void onReceivedChordClicked(String chordName) {
        // A chord from the recording is played in the chord view and marked in the lyrics.
        chordView.playChordRecord(chordName);
        lyricView.accompaniedChord(chordName);
    }

    @Override
    public void onReceivedHitClicked() {
        startAnimation();
    }

    @Override
    public void showMusicPlayBackParams(NotationEntity entity) {
        // Returns quietly when the entity is incomplete or has no template.
        if (entity == null || !entity.assertSelfNonNull()) {
            return;
        }
        NotationTemplateEntity template = entity.getTemplate();
        if (template == null) {
            return;
        }
        MusicInstrumentAccompaniedPlayBackSingParamDialog paramDialog = new MusicInstrumentAccompaniedPlayBackSingParamDialog();
        paramDialog.setDependentActivity(this);
        // The sing parameters are set in the dialog listener callback instead of before the dialog
        // is shown.
        paramDialog.setDialogListener(() -> paramDialog.setSingParam(template.getSingParam()));
        DialogHint.make(paramDialog).show();
    }

    // 动画组合
    AnimatorSet animatorSet;

    // 大小变化
    ObjectAnimator scaleXAnim;
    ObjectAnimator scaleYAnim;

    /**
     * The animators are built on first use and then reused. Each hit scales the drum icon 1 → 0.9
     * → 1.1 → 1 on both axes over 400 ms, at linear speed.
     */
    private void startAnimation() {
        if (scaleXAnim == null) {
            scaleXAnim = ObjectAnimator.ofFloat(ivRecordDrum, "scaleX", 1f, 0.9f, 1.1f, 1f);
        }

        if (scaleYAnim == null) {
            scaleYAnim = ObjectAnimator.ofFloat(ivRecordDrum, "scaleY", 1f, 0.9f, 1.1f, 1f);
        }

        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(400);
            animatorSet.playTogether(scaleXAnim, scaleYAnim);
            animatorSet.setInterpolator(new LinearInterpolator());
        }

        animatorSet.start();
    }
}
