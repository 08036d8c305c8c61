/*
 * Drives a video ad screen that also shows a product. When the view is created, the ad and goods
 * text is pushed to it, or it is told to finish if the ad has no goods. The goods panel is then
 * scheduled to appear a set number of seconds into playback. Start, replay and resume each
 * reschedule that message on a main-looper handler, pause cancels it, and view destruction clears
 * the handler. A bit field records whether the goods detail page is being opened and whether it
 * was ever opened; the second bit decides whether the reported viewed type is "view" or "close".
 */
package com.pelnoren.chunk.controller.activity.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.model.ad.VideoAdEntity;
import com.pelnoren.chunk.model.ad.VideoAdGoodsEntity;

import java.lang.ref.WeakReference;

class GoodsVideoAdPresenter extends GoodsVideoAdContract.IPresenter {
    /**
     * The request code only matches results in handleActivityResult; the two flags below are
     * separate bits of mFlags and can be set together.
     */
    private final static int REQUEST_CODE_GOODS_DETAIL = 1;
    private final static int FLAG_IS_OPENING_GOODS_DETAIL = 1 << 1;
    private final static int FLAG_HAS_OPEN_DETAIL = 1 << 2;

    private int mFlags;
    /**
     * The handler reaches the presenter through a WeakReference, so a pending delayed message does
     * not keep the presenter reachable.
     */
    private final InnerHandler mHandler = new InnerHandler(this);

    private static class InnerHandler extends Handler {
        private final int MSG_SHOW_GOODS_INFORMATION = 1;

        private final WeakReference<GoodsVideoAdPresenter> mPresenterRef;

        public InnerHandler(GoodsVideoAdPresenter presenter) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // created the presenter.
            super(Looper.getMainLooper());
            mPresenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the presenter has been collected, the message is dropped without effect.
            GoodsVideoAdPresenter presenter = mPresenterRef.get();
            if (presenter != null) {
                switch (msg.what) {
                    case MSG_SHOW_GOODS_INFORMATION:
                        presenter.mView.onReceivedShowGoodsInformation();
                        break;
                }
            }
        }
    }

    @Override
    protected void onIViewCreatedWithAvailableVideoAd(VideoAdEntity videoAd) {
        VideoAdGoodsEntity goods = videoAd.getGoods();
        // An ad without goods cannot show its product panel, so the view is told to finish
        // instead.
        if (goods != null) {
            mView.onReceivedAdInformation(videoAd.getTitle(), videoAd.getDesc(), videoAd.getShareTimes(),
                    goods.getName(), goods.getDesc(), videoAd.getPlayTimes(), goods.getPic());
            mView.onReceivedShowVideoInformation();
        } else {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    protected void onVideoAdStarted() {
        mView.onReceivedShowVideoInformation();
        // A position of 0 schedules the full delay; for example, a descDuration of 5 gives 5000
        // ms.
        sendDelayedShowGoodsInformationMessage(0);
    }

    @Override
    protected void onVideoAdReplayed() {
        mView.onReceivedShowVideoInformation();
        sendDelayedShowGoodsInformationMessage(0);
        // A replay counts as another play: the model's count is incremented and the new total is
        // pushed to the view.
        VideoAdEntity videoAd = mModel.provideAd();
        if (videoAd != null) {
            videoAd.insPlayTime();
            mView.onReceivedAdPlayTimesChanged(videoAd.getPlayTimes());
        }
    }

    @Override
    protected void onVideoAdResumed(int currentPosition) {
        // Only the time left is waited. For example, with a descDuration of 5 and a position of
        // 3200 ms, the delay is 1800 ms. A position past the mark gives a negative delay, which
        // Handler treats as zero, so the panel shows at once.
        sendDelayedShowGoodsInformationMessage(currentPosition);
    }

    @Override
    protected void onVideoAdPaused() {
        // Cancels the pending show so the panel does not appear while paused; onVideoAdResumed
        // schedules it again with the remaining time.
        mHandler.removeMessages(mHandler.MSG_SHOW_GOODS_INFORMATION);
    }

    @Override
    protected String onProvideViewedType() {
        // FLAG_HAS_OPEN_DETAIL is set on any openGoodsDetail call that is not blocked, and this
        // class never clears it, so the result stays "view" once the user has tapped through.
        return hasFlag(FLAG_HAS_OPEN_DETAIL) ? "view" : "close";
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        // A null token removes every pending callback and message, so nothing reaches the view
        // after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GOODS_DETAIL:
                // Clearing the opening flag when the detail page returns lets openGoodsDetail
                // launch it again.
                removeFlag(FLAG_IS_OPENING_GOODS_DETAIL);
                break;
        }
    }

    @Override
    public void openGoodsDetail() {
        // Blocks repeated taps while the detail page is launching. The "has opened" flag and the
        // watched-time save happen before the ad and goods checks, so they are recorded even when
        // no page opens.
        if (!hasFlag(FLAG_IS_OPENING_GOODS_DETAIL)) {
            addFlag(FLAG_HAS_OPEN_DETAIL);
            saveWatchedTimeWithButtonClick();
            VideoAdEntity videoAd = mModel.provideAd();
            if (videoAd != null) {
                VideoAdGoodsEntity goods = videoAd.getGoods();
                if (goods != null) {
                    Bundle extras = new Bundle();
                    extras.putString("url", goods.getLink());
                    mView.onReceivedOpenActivityForResultInstructions(WebViewActivityCompat.class, extras, REQUEST_CODE_GOODS_DETAIL, false);
                    // The opening flag is set only after the open instruction has been sent, so a
                    // missing ad or missing goods leaves it clear.
                    addFlag(FLAG_IS_OPENING_GOODS_DETAIL);
                }
            }
        }
    }

    @Override
    public void share() {
        VideoAdEntity videoAd = mModel.provideAd();
        Intent intent = new Intent(mView.onProvideViewInstance(), NewShareActivity.class);
        // The ad id travels as a string extra, next to a fixed share_index value.
        intent.putExtra("share_index", 11);
        intent.putExtra("video_id", Integer.toString(videoAd.getId()));
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void switchVolume() {
        mView.removeSwitchVolume(setVolume());
    }

    private void sendDelayedShowGoodsInformationMessage(int currentPosition) {
        // Removing first keeps at most one show message queued; with no ad or no goods, nothing is
        // scheduled after the removal.
        mHandler.removeMessages(mHandler.MSG_SHOW_GOODS_INFORMATION);
        VideoAdEntity videoAd = mModel.provideAd();
        if (videoAd != null) {
            VideoAdGoodsEntity goods = videoAd.getGoods();
            if (goods != null) {
                int showGoodsSec = goods.getDescDuration();
                // The seconds are multiplied by 1000L in long arithmetic before the millisecond
                // position is subtracted.
                mHandler.sendEmptyMessageDelayed(mHandler.MSG_SHOW_GOODS_INFORMATION, showGoodsSec * 1000L - currentPosition);
            }
        }
    }

    private boolean hasFlag(int flag) {
        // True if any bit of the given mask is set in mFlags.
        return (mFlags & flag) != 0;
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        // Clears only the given bits by ANDing with the complement, leaving the other flags as
        // they were.
        mFlags &= ~flag;
    }
}
