/*
 * Shows a guide dialog that plays the video at the URL given to makeDialog on a TextureView, with
 * a loading image until the video is ready. Playback follows the texture's life. When the surface
 * texture becomes available, a MediaPlayer is created if none exists, given a new Surface and
 * prepared asynchronously. The prepared callback hides the loading image and starts playback. When
 * the texture is destroyed, the player and Surface are released and cleared, so a returning
 * texture starts over. tvSure and tvCancel both record a checked box through HelperUtils before
 * dismissing, and only tvSure calls IGuideListener.go.
 */
package com.pelnoren.chunk.controller.dialog.accompany;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.party.R;

/**
 * 好伴奏合唱导引对话框
 */
public class AccompanyDuetGuideDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    private static final String TAG = "AccompanyDuetGuideDialog";

    /**
     * May be null; tvSure then only records the checkbox and dismisses.
     */
    private IGuideListener mGuideListener;
    private String mPredictDuetVideoUrl;
    private CheckBox checkBox;
    private ImageView imgLoadView;
    private TextureView textureView;
    /**
     * mMediaPlayer and mSurface are non-null only between texture availability and texture
     * destruction. The error listener and releaseMediaPlayer also reset mMediaPlayer to null.
     */
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;

    public static AccompanyDuetGuideDialog makeDialog(final FragmentActivity activity, String predictDuetVideoUrl, IGuideListener guideListener) {
        AccompanyDuetGuideDialog dialog = new AccompanyDuetGuideDialog();
        dialog.mGuideListener = guideListener;
        dialog.mPredictDuetVideoUrl = predictDuetVideoUrl;
        // The fragment is made non-cancelable here, while onDialogCreated makes the underlying
        // Dialog cancelable and closable by an outside touch.
        dialog.setCancelable(false);
        dialog.setDependentActivity(activity);
        return dialog;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.accompany_duet_guide_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tvSure).setOnClickListener(mOnBaseClickListener);
        view.findViewById(R.id.tvCancel).setOnClickListener(mOnBaseClickListener);
        checkBox = view.findViewById(R.id.checkBox);
        LinearLayout llAgreement = view.findViewById(R.id.llAgreement);
        llAgreement.setOnClickListener(mOnBaseClickListener);
        imgLoadView = view.findViewById(R.id.imgLoadView);
        // The loading image shows from view creation until the player reports prepared. If player
        // setup throws, it stays visible.
        startDownloadingAnim();
        textureView = view.findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (surface != null) {
                    onIViewTextureCreated(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (surface != null) {
                    onIViewTextureDestroy(surface);
                }
                // Returning true lets the TextureView release the SurfaceTexture itself once the
                // player and Surface have been let go.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private void onIViewTextureCreated(SurfaceTexture surface) {
        try {
            // The player and its listeners are created only when none exists. The new Surface,
            // setDataSource and prepareAsync below run on every call.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // prepareAsync returns at once, and this callback runs when the video is ready.
                // play() then starts the video because a freshly prepared player is not yet
                // playing.
                mMediaPlayer.setOnPreparedListener(mp -> {
                    cancelDownloadingAnim();
                    play();
                });
                mMediaPlayer.setOnCompletionListener(mp -> {
                });
                mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    if (mp != null) {
                        // If the failing player is the current one, releaseMediaPlayer also clears
                        // the field; any other instance is only released. Returning false reports
                        // the error as unhandled, so MediaPlayer then calls the empty completion
                        // listener.
                        if (mp == mMediaPlayer) {
                            releaseMediaPlayer(mp);
                        } else {
                            try {
                                mp.release();
                            } catch (Exception e) {

                            }
                        }
                    }

                    return false;
                });
            }
            // Any exception from these steps, such as a bad data source, is swallowed below. The
            // player then stays unprepared and the loading image stays shown.
            mSurface = new Surface(surface);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(mPredictDuetVideoUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {

        }
    }

    private void onIViewTextureDestroy(SurfaceTexture surface) {
        MediaPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null) {
            try {
                // mMediaPlayer is cleared here, so a later onIViewTextureCreated creates a new
                // player.
                releaseMediaPlayer(mediaPlayer);
            } catch (Exception e) {

            }
        }
        // Released after the player that drew into it. Nulling the field lets the next available
        // texture get a fresh Surface.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * Toggles playback: a playing video is paused, and otherwise resumeVideo starts it. An
     * Exception from isPlaying falls through to resumeVideo, and any other Throwable still resumes
     * the video before it is rethrown.
     */
    private void play() {
        MediaPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    pauseVideo();
                    return;
                }
            } catch (Exception e) {

            } catch (Throwable e) {
                resumeVideo();
                throw e;
            }
            resumeVideo();
        }
    }

    /**
     * Clears mMediaPlayer even when the argument is null or release throws, so later calls see no
     * player.
     */
    private void releaseMediaPlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {

            }
        }
        mMediaPlayer = null;
    }

    /**
     * 继续播放视频
     */
    private void resumeVideo() {
        // The field is null after release or error, so a late call does nothing. Exceptions from
        // start, such as an illegal state, are ignored.
        if (mMediaPlayer == null) {
            return;
        }

        try {
            mMediaPlayer.start();
        } catch (Exception e) {

        }
    }

    /**
     * 暂停视频播放
     */
    private void pauseVideo() {
        if (mMediaPlayer == null) {
            return;
        }
        try {
            mMediaPlayer.pause();
        } catch (Exception e) {

        }
    }

    /**
     * 开始动画
     */
    private void startDownloadingAnim() {
        imgLoadView.setVisibility(View.VISIBLE);
    }

    /**
     * 取消动画
     */
    private void cancelDownloadingAnim() {
        imgLoadView.setVisibility(View.GONE);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.tvSure) {
               // A checked box stores 1 through setShowPredictDuetVideo before go() runs and the
               // dialog closes.
               if (checkBox.isChecked()) {
                   HelperUtils.getHelperAppInstance().setShowPredictDuetVideo(1);
               }
               if (mGuideListener != null) {
                   mGuideListener.go();
               }
               dismiss();
            } else if (v.getId() == R.id.tvCancel) {
                if (checkBox.isChecked()) {
                    HelperUtils.getHelperAppInstance().setShowPredictDuetVideo(1);
                }
                dismiss();
            } else if (v.getId() == R.id.llAgreement) {
                // Tapping anywhere in the agreement row flips the checkbox, so the row works as
                // well as the box itself.
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };

    @Override
    protected void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Same window setup as the other accompany dialogs: the dip2px(40) result as the width
        // argument, content height, centered.
        int width = DipPxConversion.dip2px(40);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.CENTER;
        setWindowWidthMatchParentAfterDialogCreated(dialog, width, height, gravity);
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    public int providePriority() {
        // A fixed 200, matching the sibling dialogs.
        return 200;
    }

    public interface IGuideListener {
        void go();
    }
}
