/*
 * Manages the room's video area: two cloud video views, one per camera, are handed out to whatever
 * renders into them, and exactly one of them is shown at a time. The root is cast to
 * StateFrameLayout, and its numbered states switch between loading, loaded and an empty view. The
 * empty view and the loading view are fetched lazily on first use and cached, and one empty view
 * is reused for the rest, long-idle and maintenance messages. Only the long-idle variant attaches
 * a click listener, and its taps reach IVideoViewActionListener through onBaseClick.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.party.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class VideoViewHolder extends BaseViewHolder {

    private StateFrameLayout mStateFrameLayout;
    /**
     * The full width of the loading bar in pixels, equal to 168dp, which statLoadingProgress
     * scales by the percentage.
     */
    private final int mProgressWidth = DipPxConversion.dip2px(168);

    public VideoViewHolder(FrameLayout rootView) {
        super(rootView);
        // The cast requires the root passed in to be a StateFrameLayout; any other FrameLayout
        // throws ClassCastException here.
        mStateFrameLayout = (StateFrameLayout) mRootView;
    }

    private TXCloudVideoView mMainVideoView;
    private TXCloudVideoView mSubVideoView;

    private View emptyView;
    private AppCompatImageView emptyIcon;
    private BaseTextView emptyTextTv1;
    private BaseTextView emptyTextTv2;

    private View loadingView;
    private View mProgressView;

    private IVideoViewActionListener actionListener;

    @Override
    protected void intView() {
        mMainVideoView = findViewById(R.id.clawVideoMainCamera);
        mSubVideoView = findViewById(R.id.clawVideoSubCamera);
    }

    public void onLoading() {
        mStateFrameLayout.setState(1);
    }

    public void onLoadingSuccess() {
        mStateFrameLayout.setState(3);
    }

    public void onRest() {
        mStateFrameLayout.setState(4);
        // The empty view is looked up once and then cached; if the layout returns null, filling is
        // skipped and the lookup is tried again on the next call.
        if (emptyView == null) {
            initEmptyView();
        }
        if (emptyView != null) {
            emptyIcon.setImageResource(R.drawable.c_room_illustration_video_rest);
            emptyTextTv1.setText(emptyTextTv1.getContext().getString(R.string.claw_doll_game_room_rest_hint1));
            emptyTextTv2.setText(emptyTextTv2.getContext().getString(R.string.claw_doll_game_room_rest_hint2));

            // The click listener is removed so that taps during rest no longer reach onBaseClick.
            emptyView.setOnClickListener(null);
        }
    }

    public void onLongTimeNoTouch() {
        mStateFrameLayout.setState(4);
        if (emptyView == null) {
            initEmptyView();
        }
        if (emptyView != null) {
            emptyIcon.setImageResource(R.drawable.c_room_illustration_video_dormant);
            emptyTextTv1.setText(emptyTextTv1.getContext().getString(R.string.claw_doll_game_long_time_no_touch_hint1));
            emptyTextTv2.setText(emptyTextTv2.getContext().getString(R.string.claw_doll_game_long_time_no_touch_hint2));

            // Only this variant listens for taps; onBaseClick forwards a tap to onDormantClick
            // when the clicked id is emtpyLayout.
            emptyView.setOnClickListener(this);
        }
    }

    private void initEmptyView() {
        emptyView = mStateFrameLayout.getEmptyView();
        if (emptyView != null) {
            emptyIcon = emptyView.findViewById(R.id.iconIv);
            emptyTextTv1 = emptyView.findViewById(R.id.textTv1);
            emptyTextTv2 = emptyView.findViewById(R.id.textTv2);
        }
    }

    /**
     * Sets the width of the loading progress bar.
     *
     * @param percent progress from 0 to 100
     */
    public void statLoadingProgress(int percent) {
        // The loading view is fetched only while still null, so a null result is fetched again on
        // the next call.
        if (loadingView == null) {
            loadingView = mStateFrameLayout.getLoadingView();
            initLoadingView();
        }
        if (loadingView != null) {
            ViewGroup.LayoutParams params = mProgressView.getLayoutParams();
            // The width is 168dp times percent/100; at 50 the bar is half width. Values are not
            // clamped, so 150 gives 1.5 times the full width.
            params.width = (int) (mProgressWidth * (percent / 100f));
            mProgressView.setLayoutParams(params);
        }
    }

    private void initLoadingView() {
        if (loadingView != null) {
            mProgressView = loadingView.findViewById(R.id.progressView);
        }
    }

    public void switchVideoView(boolean isSwitchToMain) {
        // The two views always take opposite visibility, so exactly one camera feed is shown at a
        // time.
        mMainVideoView.setVisibility(isSwitchToMain ? View.VISIBLE : View.GONE);
        mSubVideoView.setVisibility(isSwitchToMain ? View.GONE : View.VISIBLE);
    }

    public TXCloudVideoView provideMainVideoView() {
        return mMainVideoView;
    }

    public TXCloudVideoView provideSubVideoView() {
        return mSubVideoView;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.claw_doll_room_video_layout;
    }

    @Override
    public void onBaseClick(View view) {
        if (view.getId() == R.id.emtpyLayout) {
            if (actionListener != null) {
                actionListener.onDormantClick();
            }
        }
    }

    public void roomMaintain() {
        mStateFrameLayout.setState(4);
        if (emptyView == null) {
            initEmptyView();
        }
        if (emptyView != null) {
            emptyIcon.setImageResource(R.drawable.c_room_illustration_video_service);
            emptyTextTv1.setText(emptyTextTv1.getContext().getString(R.string.claw_doll_game_maintain1));
            emptyTextTv2.setText(emptyTextTv2.getContext().getString(R.string.claw_doll_game_maintain2));

            // As with rest, the listener is removed, so maintenance taps are not forwarded.
            emptyView.setOnClickListener(null);
        }
    }

    public void setActionListener(IVideoViewActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface IVideoViewActionListener {
        void onDormantClick();
    }
}
