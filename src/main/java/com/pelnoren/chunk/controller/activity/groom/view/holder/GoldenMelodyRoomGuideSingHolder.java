/*
 * Drives the guided-sing status panel: a song count, the title, the artist, a lyric view or a
 * spinning loading placeholder, a collect button and two rotating disc images. update() fills
 * every part at once, and updateSongCount, updateLyrics, updateCollectStatus and
 * updateRemainProgress later change single parts. songReq, songNum and lyricProgressOffset carry
 * state between those calls. Attaching the root view starts the rotations and detaching stops
 * them. Taps on the help icon and the collect area go to the listener.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.party.R;

public class GoldenMelodyRoomGuideSingHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {

    public GoldenMelodyRoomGuideSingHolder(FrameLayout parent) {
        super(parent);
    }

    /**
     * May be null, in which case every tap is ignored.
     */
    private GoldenMelodyRoomGuideSingHolderListener mListener;

    public void setListener(GoldenMelodyRoomGuideSingHolderListener listener) {
        mListener = listener;
    }

    private TextView goldenMelodyRoomGuideSingHolder_tv_count;
    private TextView goldenMelodyRoomGuideSingHolder_tv_title;
    private TextView goldenMelodyRoomGuideSingHolder_tv_artist;
    private TextView goldenMelodyRoomGuideSingHolder_tv_collect;
    private LyricView3 goldenMelodyRoomGuideSingHolder_lv_lyric;
    private LinearLayout goldenMelodyRoomGuideSingHolder_ll_lyricLoading;
    private LinearLayout goldenMelodyRoomGuideSingHolder_ll_collect;
    private ImageView goldenMelodyRoomGuideSingHolder_iv_help;
    private ImageView goldenMelodyRoomGuideSingHolder_iv_leftCd;
    private ImageView goldenMelodyRoomGuideSingHolder_iv_rightCd;
    private ImageView goldenMelodyRoomGuideSingHolder_iv_lyricLoading;
    private ImageView goldenMelodyRoomGuideSingHolder_iv_collect;

    /**
     * Kept from the last update() so that updateSongCount can rebuild the count text when only
     * songNum changes; it stays 0 until update() runs.
     */
    private int songReq;
    private int songNum;

    /**
     * Added to each progress value in updateRemainProgress; update() sets it to its offset and
     * updateLyrics sets it to its songProgress.
     */
    private int lyricProgressOffset;

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout parent) {
        View view = inflater.inflate(R.layout.part_golden_melody_room_status_guide_sing_started, parent, false);
        goldenMelodyRoomGuideSingHolder_tv_count = (TextView) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_tv_count);
        goldenMelodyRoomGuideSingHolder_tv_title = (TextView) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_tv_title);
        goldenMelodyRoomGuideSingHolder_tv_artist = (TextView) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_tv_artist);
        goldenMelodyRoomGuideSingHolder_tv_collect = (TextView) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_tv_collect);
        goldenMelodyRoomGuideSingHolder_lv_lyric = (LyricView3) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_lv_lyric);
        goldenMelodyRoomGuideSingHolder_ll_lyricLoading = (LinearLayout) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_ll_lyricLoading);
        goldenMelodyRoomGuideSingHolder_ll_collect = (LinearLayout) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_ll_collect);
        goldenMelodyRoomGuideSingHolder_iv_help = (ImageView) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_iv_help);
        goldenMelodyRoomGuideSingHolder_iv_leftCd = (ImageView) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_iv_leftCd);
        goldenMelodyRoomGuideSingHolder_iv_rightCd = (ImageView) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_iv_rightCd);
        goldenMelodyRoomGuideSingHolder_iv_lyricLoading = (ImageView) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_iv_lyricLoading);
        goldenMelodyRoomGuideSingHolder_iv_collect = (ImageView) view.findViewById(R.id.goldenMelodyRoomGuideSingHolder_iv_collect);

        OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Without a listener there is nowhere to send a tap, so the click does nothing.
                if (null == mListener) {
                    return;
                }

                if (v == goldenMelodyRoomGuideSingHolder_iv_help) {
                    mListener.onCampaignHelperClicked();
                } else if (v == goldenMelodyRoomGuideSingHolder_ll_collect) {
                    // updateCollectStatus disables this layout once the song is collected, so taps
                    // on the collected label are not forwarded again.
                    if (goldenMelodyRoomGuideSingHolder_ll_collect.isEnabled()) {
                        mListener.onCollectClicked();
                    }
                }
            }
        };

        goldenMelodyRoomGuideSingHolder_ll_collect.setOnClickListener(onBaseClickListener);
        goldenMelodyRoomGuideSingHolder_iv_help.setOnClickListener(onBaseClickListener);

        return view;
    }

    /**
     * The view references are assigned in onCreateView, so that must have run before this is
     * called. collectStatus is passed straight on to updateCollectStatus.
     */
    public void update(int songReq, int songNum, String title, String artist, NewLyricInfo info, int offset, int collectStatus) {
        this.songReq = songReq;
        this.songNum = songNum;
        String s = "";
        Resources resources = goldenMelodyRoomGuideSingHolder_tv_count.getContext().getResources();
        if (null != resources) {
            // songReq picks the plural form and is also the first format argument, with songNum
            // second; update(3, 10, ...) formats with 3 and 10 under the plural form for 3. If
            // resources is null the count text is set to the empty string.
            s = resources.getQuantityString(R.plurals.golden_melody_room_chat_text_length_format, songReq, songReq, this.songNum);
        }
        goldenMelodyRoomGuideSingHolder_tv_count.setText(s);

        goldenMelodyRoomGuideSingHolder_tv_title.setText(title);
        goldenMelodyRoomGuideSingHolder_tv_artist.setText(artist);

        this.lyricProgressOffset = offset;

        // The lyric view is configured even when info is null, so it drops any earlier lyrics
        // before being hidden.
        goldenMelodyRoomGuideSingHolder_lv_lyric.config(info, offset, false, -1, -1);
        // With no lyrics the loading layout replaces the lyric view and its icon spins; with
        // lyrics the spin is stopped and released.
        if (null == info) {
            goldenMelodyRoomGuideSingHolder_lv_lyric.setVisibility(View.GONE);
            goldenMelodyRoomGuideSingHolder_ll_lyricLoading.setVisibility(View.VISIBLE);
            startNoneLyricAnim();
        } else {
            goldenMelodyRoomGuideSingHolder_ll_lyricLoading.setVisibility(View.GONE);
            goldenMelodyRoomGuideSingHolder_lv_lyric.setVisibility(View.VISIBLE);
            stopNoneLyricAnim();
        }

        updateCollectStatus(collectStatus);
    }

    /**
     * The millis value is narrowed to int and then shifted by the stored offset; millis 5000 with
     * offset 2000 sends 7000 to the lyric view.
     */
    public void updateRemainProgress(long millis) {
        goldenMelodyRoomGuideSingHolder_lv_lyric.updateProgress((int) millis + lyricProgressOffset, false);
    }

    /**
     * songProgress replaces the offset even when info is null. For non-null info the view is
     * reconfigured at its own current progress, not at songProgress, so the shown line stays where
     * it was. A null info only hides the view and keeps its old lyrics.
     */
    public void updateLyrics(NewLyricInfo info, int songProgress) {
        this.lyricProgressOffset = songProgress;
        if (null == info) {
            goldenMelodyRoomGuideSingHolder_lv_lyric.setVisibility(View.GONE);
            goldenMelodyRoomGuideSingHolder_ll_lyricLoading.setVisibility(View.VISIBLE);
            startNoneLyricAnim();
        } else {
            goldenMelodyRoomGuideSingHolder_lv_lyric.config(info, goldenMelodyRoomGuideSingHolder_lv_lyric.getCurrentProgress(), false, -1, -1);
            goldenMelodyRoomGuideSingHolder_ll_lyricLoading.setVisibility(View.GONE);
            stopNoneLyricAnim();
            goldenMelodyRoomGuideSingHolder_lv_lyric.setVisibility(View.VISIBLE);
        }
    }

    public void updateCollectStatus(int isCollection) {
        // 2: already collected, 1: can be collected, otherwise hidden
        if (isCollection == 2) {
            // Disabling the layout is what makes the isEnabled check in the click listener skip
            // state 2.
            goldenMelodyRoomGuideSingHolder_ll_collect.setEnabled(false);
            goldenMelodyRoomGuideSingHolder_tv_collect.setText(R.string.golden_melody_collected);
            goldenMelodyRoomGuideSingHolder_iv_collect.setVisibility(View.GONE);
            goldenMelodyRoomGuideSingHolder_ll_collect.setVisibility(View.VISIBLE);
        } else if (isCollection == 1) {
            goldenMelodyRoomGuideSingHolder_ll_collect.setEnabled(true);
            goldenMelodyRoomGuideSingHolder_tv_collect.setText(R.string.golden_melody_collect);
            goldenMelodyRoomGuideSingHolder_iv_collect.setVisibility(View.VISIBLE);
            goldenMelodyRoomGuideSingHolder_ll_collect.setVisibility(View.VISIBLE);
        } else {
            // For this hidden state the enabled flag and text are left as they were; they are set
            // again the next time state 1 or 2 arrives.
            goldenMelodyRoomGuideSingHolder_ll_collect.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRootViewAttachedToWindow(View rootView) {
        super.onRootViewAttachedToWindow(rootView);
        // Each start call first cancels any animator it already holds, so attaching again does not
        // stack a second rotation on the same view.
        startLeftCdAnim();
        startRightCdAnim();
        // The loading icon turns again if lyrics are still loading, because detaching cancels it.
        if (goldenMelodyRoomGuideSingHolder_ll_lyricLoading.getVisibility() == View.VISIBLE) {
            startNoneLyricAnim();
        }
    }

    @Override
    protected void onRootViewDetachedFromWindow(View rootView) {
        super.onRootViewDetachedFromWindow(rootView);
        stopLeftCdAnim();
        stopRightCdAnim();
        // The loading spin is stopped here; onRootViewAttachedToWindow restarts it on reattach.
        stopNoneLyricAnim();
    }

    /**
     * Only songNum changes here; the plural form still comes from the songReq stored by the last
     * update().
     */
    public void updateSongCount(int songNum) {
        this.songNum = songNum;

        String s = "";
        Resources resources = goldenMelodyRoomGuideSingHolder_tv_count.getContext().getResources();
        if (null != resources) {
            s = resources.getQuantityString(R.plurals.golden_melody_room_chat_text_length_format, songReq, songReq, this.songNum);
        }
        goldenMelodyRoomGuideSingHolder_tv_count.setText(s);
    }

    public interface GoldenMelodyRoomGuideSingHolderListener {
        void onCampaignHelperClicked();

        void onCollectClicked();
    }

    // ===== cd animation area =====
    private ObjectAnimator mLeftCdAnim;
    private ObjectAnimator mRightCdAnim;
    private ObjectAnimator mNoneLyricAnim;

    /**
     * The three start methods work the same way: cancel and drop the previous animator, then build
     * a new rotation with a 60 * 1000 ms duration, -1, RESTART and the range 0 to 3600, and start
     * it.
     */
    private void startLeftCdAnim() {
        if (null != mLeftCdAnim) {
            releaseAnimByCancel(mLeftCdAnim);
            mLeftCdAnim = null;
        }
        mLeftCdAnim = generateRotationAnim(goldenMelodyRoomGuideSingHolder_iv_leftCd, 60 * 1000L, -1, ValueAnimator.RESTART, 0, 3600);
        mLeftCdAnim.start();
    }

    /**
     * The stop methods do nothing when no animator is held, so detaching, or calling update() and
     * updateLyrics with lyrics present, can call them repeatedly.
     */
    private void stopLeftCdAnim() {
        if (null != mLeftCdAnim) {
            releaseAnimByCancel(mLeftCdAnim);
            mLeftCdAnim = null;
        }
    }

    private void startRightCdAnim() {
        if (null != mRightCdAnim) {
            releaseAnimByCancel(mRightCdAnim);
            mRightCdAnim = null;
        }
        mRightCdAnim = generateRotationAnim(goldenMelodyRoomGuideSingHolder_iv_rightCd, 60 * 1000L, -1, ValueAnimator.RESTART, 0, 3600);
        mRightCdAnim.start();
    }

    private void stopRightCdAnim() {
        if (null != mRightCdAnim) {
            releaseAnimByCancel(mRightCdAnim);
            mRightCdAnim = null;
        }
    }

    /**
     * Called both from the lyric updates and from the attach handler, so the old animator must be
     * released first to keep only one on the loading icon.
     */
    private void startNoneLyricAnim() {
        if (null != mNoneLyricAnim) {
            releaseAnimByCancel(mNoneLyricAnim);
            mNoneLyricAnim = null;
        }
        mNoneLyricAnim = generateRotationAnim(goldenMelodyRoomGuideSingHolder_iv_lyricLoading, 60 * 1000L, -1, ValueAnimator.RESTART, 0, 3600);
        mNoneLyricAnim.start();
    }

    private void stopNoneLyricAnim() {
        if (null != mNoneLyricAnim) {
            releaseAnimByCancel(mNoneLyricAnim);
            mNoneLyricAnim = null;
        }
    }
}
