package com.pelnoren.chunk.app.tools.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * 音频焦点：请求与放弃媒体播放的音频焦点，并把焦点的得失告诉监听者。The listener's first flag says
 * the change is transient, the second that other sound may keep playing at a lower volume (duck).
 */
public final class AudioFocusComponent {
    private final AudioManager mAudioManager;
    private final AudioFocusListener mListener;
    private final AudioManager.OnAudioFocusChangeListener mChangeListener;
    private AudioFocusRequest mFocusRequest;

    private AudioFocusComponent(Context context, AudioFocusListener listener) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mListener = listener;
        mChangeListener = this::onFocusChange;
    }

    public static AudioFocusComponent create(Context context, AudioFocusListener listener) {
        return new AudioFocusComponent(context, listener);
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * Asks for lasting focus for media playback; returns whether it was granted.
     */
    public boolean request() {
        if (mAudioManager == null) {
            return false;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mFocusRequest == null) {
                mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setOnAudioFocusChangeListener(mChangeListener)
                        .build();
            }
            result = mAudioManager.requestAudioFocus(mFocusRequest);
        } else {
            result = mAudioManager.requestAudioFocus(mChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandon() {
        if (mAudioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mFocusRequest != null) {
                mAudioManager.abandonAudioFocusRequest(mFocusRequest);
            }
        } else {
            mAudioManager.abandonAudioFocus(mChangeListener);
        }
    }

    private void onFocusChange(int focusChange) {
        if (mListener == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mListener.onAudioFocusGain(false, false);
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                mListener.onAudioFocusGain(true, false);
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                mListener.onAudioFocusGain(true, true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mListener.onAudioFocusLoss(false, false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mListener.onAudioFocusLoss(true, false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mListener.onAudioFocusLoss(true, true);
                break;
            default:
                break;
        }
    }

    public interface AudioFocusListener {
        void onAudioFocusGain(boolean isTransient, boolean mayDuck);

        void onAudioFocusLoss(boolean isTransient, boolean mayDuck);
    }
}
