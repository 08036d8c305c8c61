/*
 * Shows an example video over a cover image and plays it on a TextureView through a MediaPlayer.
 * The player is created when the texture surface appears and released when the surface is
 * destroyed. setActivity must run before the view is created, because initView loads the cover
 * from exampleVideoImage and jump finishes the activity held in mActivity. The loading indicator
 * guessIvLogin shows from inflation until the player is prepared. After preparation, taps on the
 * texture toggle play and pause through play(), and the jump view finishes the host activity.
 */
package com.pelnoren.chunk.controller.fragment.guess;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class GuessVideoSynopsisDialogFragment extends BaseFragment {

    /**
     * Null until setActivity runs. It holds the activity only weakly, so get() can return null
     * once the activity is collected.
     */
    protected WeakReference<FragmentActivity> mActivity;
    private View mRootView;
    private ImageView guessIvCover;
    private ImageView guessIvPlay;
    private ImageView guessIvLogin;
    private TextureView mTextureView;
    private BaseTextView jumpView;
    /**
     * Null before a surface exists and after releaseMediaPlayer, so every method that uses it
     * checks for null first.
     */
    private MediaPlayer mMediaPlayer;

    private String exampleVideoUrl;
    private String exampleVideoImage;
    private boolean isPlayComplete = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation. A reused root is detached from its old
        // parent first, because adding a view that already has a parent throws
        // IllegalStateException.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.guess_video_lightly_tips_layout, container, false);
            initView(mRootView);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * Shows the loading indicator. The prepared listener calls cancelDownloadingAnim to hide it
     * again.
     */
    private void startDownloadingAnim() {
        cancelDownloadingAnim();
        guessIvLogin.setVisibility(View.VISIBLE);
    }

    private void cancelDownloadingAnim() {
        guessIvLogin.setVisibility(View.GONE);
    }

    /**
     * Listeners and the cover image are bound once per inflated root, so the player is only built
     * when the texture surface becomes available.
     */
    private void initView(View parentView) {
        mTextureView = parentView.findViewById(R.id.guessTvTexture);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (surface != null) {
                    onIViewTextureCreated(surface);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (surface != null) {
                    onIViewTextureDestroy(surface);
                }
                // Returning true lets TextureView release the SurfaceTexture itself once this
                // callback returns.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        guessIvCover = parentView.findViewById(R.id.guessIvCover);
        // Display options come from the guess_video_default drawable builder. The cover stays
        // visible until play() hides it.
        DisplayImageOptions displayImageOptions = LoadImageUtils.getBuilder(R.drawable.guess_video_default)
                .setDuplicateLoadUriToDisplay(false).build();
        ImageLoader.ins().displayImage(exampleVideoImage, guessIvCover, displayImageOptions);

        guessIvPlay = parentView.findViewById(R.id.guessIvPlay);
        guessIvLogin = parentView.findViewById(R.id.guessIvLogin);

        startDownloadingAnim();

        jumpView = parentView.findViewById(R.id.jumpView);
        jumpView.setOnClickListener(onBaseClickListener);
        // The close label appears 2000 ms after inflation whether or not playback has started.
        // play() also shows it at once.
        jumpView.postDelayed(() -> {
            jumpView.setVisibility(View.VISIBLE);
            jumpView.setText(R.string.today_str_close);
        }, 2000);
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // The texture only gets this listener in the prepared callback, so play() can only run
            // on a prepared player.
            if (view.getId() == R.id.guessTvTexture) {
                play();
            } else if (view.getId() == R.id.jumpView) {
                jump();
            }
        }
    };

    private void play() {
        if (mMediaPlayer == null) {
            return;
        }
        boolean playing;
        // isPlaying throws IllegalStateException on a player in the error state. That case counts
        // as not playing, so the tap tries to start.
        try {
            playing = mMediaPlayer.isPlaying();
        } catch (Exception e) {
            playing = false;
        }
        if (playing) {
            pauseVideo();
            guessIvPlay.setImageResource(R.drawable.viedo_play);
            return;
        }
        // Shows the suspend icon, then clears the image after 500 ms, so the video plays with no
        // overlay icon.
        guessIvPlay.setImageResource(R.drawable.video_suspend);
        guessIvPlay.postDelayed(() -> {
            guessIvPlay.setImageResource(0);
        }, 500);
        resumeVideo();
        guessIvCover.setVisibility(View.GONE);
        jumpView.setVisibility(View.VISIBLE);
        jumpView.setText(R.string.today_str_close);
    }

    private void jump() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.isPlaying();
            }
        } catch (Exception ignore) {
        } finally {
            // Runs whether or not the isPlaying check throws. The activity is finished only when
            // checkRun accepts it, and get() may return null.
            FragmentActivity activity = mActivity.get();
            if (checkRun(activity)) {
                activity.finish();
            }
        }
    }

    private void onIViewTextureDestroy(SurfaceTexture surface) {
        try {
            if (mMediaPlayer != null) {
                // releaseMediaPlayer also nulls mMediaPlayer.
                releaseMediaPlayer(mMediaPlayer);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds the player on an available surface; the player of an earlier surface was released
     * with it, so a later surface gets a new player and listeners.
     */
    private void onIViewTextureCreated(SurfaceTexture surface) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnPreparedListener(mp -> {
                    mTextureView.setOnClickListener(onBaseClickListener);
                    guessIvPlay.setVisibility(View.VISIBLE);
                    cancelDownloadingAnim();
                });
                mMediaPlayer.setOnCompletionListener(mp -> {
                    isPlayComplete = true;
                    jumpView.setText(R.string.today_str_close);
                    guessIvPlay.setImageResource(R.drawable.viedo_play);
                });
                mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    if (mp != null) {
                        // The failing player is released either way. Only the current player
                        // clears mMediaPlayer. Returning false makes MediaPlayer call the
                        // completion listener next, which resets the icon to the play image.
                        if (mp == mMediaPlayer) {
                            releaseMediaPlayer(mp);
                        } else {
                            try {
                                mp.release();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                    jumpView.setVisibility(View.VISIBLE);
                    jumpView.setText(R.string.today_str_close);
                    return false;
                });
            }
            // Order matters: the surface and source are set in the idle state before prepareAsync.
            // Any exception is swallowed, so the loading indicator stays and the texture never
            // becomes clickable.
            mMediaPlayer.setSurface(new Surface(surface));
            mMediaPlayer.setDataSource(exampleVideoUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing on stop and showing the play icon means the user taps again to resume after
        // returning.
        pauseVideo();
        guessIvPlay.setImageResource(R.drawable.viedo_play);
    }

    private void releaseMediaPlayer(MediaPlayer mediaPlayer) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception ignore) {
        }
        // The field is cleared even when release throws.
        mMediaPlayer = null;
    }

    private void resumeVideo() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (Exception ignore) {
        }
    }

    private void pauseVideo() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Must be called before the fragment's view is created. It stores the two URLs that initView
     * and onIViewTextureCreated read.
     */
    void setActivity(FragmentActivity activity, String exampleVideoImage, String exampleVideoUrl) {
        this.exampleVideoImage = exampleVideoImage;
        this.exampleVideoUrl = exampleVideoUrl;
        mActivity = new WeakReference<>(activity);
    }

}
