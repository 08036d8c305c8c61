/*
 * Java face of a native audio player with playback control, seeking, delay and a range of effect,
 * EQ, voice and accompaniment settings, all implemented in native code. The constructor prepares
 * the device environment and installs a tune handle in TuneData. That handle forwards to this
 * player's private native tune functions, so tuning done through TuneData acts on this player
 * until another handle replaces it. playEnd and timeChanged are public entry points that pass
 * events on to the single registered listener.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.model.AudioFilter;
import com.pelnoren.audioengine.model.AudioParam;
import com.pelnoren.audioengine.model.TuneData;
import com.pelnoren.audioengine.utils.AudioDevice;

public class AudioPlayer {

    /**
     * Receives the events that arrive through playEnd and timeChanged, on whichever thread calls
     * those methods.
     */
    public interface AudioPlayerListener{
        public void onPlayEnd();
        public void onTimeChanged(int timeInSec);
    };

    /**
     * Only one listener is held. Setting a new one replaces the old, and null turns events off.
     */
    private AudioPlayerListener mListener = null;




    /**
     * Each method forwards its arguments unchanged to the matching private native tune method of
     * this player.
     */
    private TuneData.TuneDataHandle mTuneHandle = new TuneData.TuneDataHandle() {
        @Override
        public boolean saveData(int point) {
            return tuneSaveData(point);
        }

        @Override
        public AudioFilter[] getFilters(int filterType) {
            return tuneGetFilters(filterType);
        }

        @Override
        public AudioParam[] getParams(int filterType) {
            return tuneGetParams(filterType);
        }

        @Override
        public void setValue(int filterType, int paramIndex, float value) {
            tuneSetValue(filterType, paramIndex, value);
        }

        @Override
        public float getValue(int filterType, int paramIndex) {
            return tuneGetValue(filterType, paramIndex);
        }
    };

    public void setListener(AudioPlayerListener listener){
        mListener = listener;
    }

    /**
     * Takes a path to acoustics data for the native player.
     */
    public native void init(String acousticsPath);
    public native void release();
    public native void play();
    public native void stop();
    public native void setCurrentTime(int timeInSec);
    public native int getCurrentTime();
    public native void pause();
    public native void resume();
    public native void setEqId(int eqId);
    public native int getEqId();
    public native void setVoiceId(int voiceId);
    public native float getEQGain(int band);
    public native void setEQGain(int band, float gain);
    public native void setEffectId(int effectId);
    public native int getEffectId();
    public native void setDeNoiseId(int noiseId);
    public native int getDeNoise();
    public native void setEffectStrength(int value);
    public native int getEffectStrength();
    public native void setDeEsserId(int id);
    public native int getDeEsserId();
    public native void setVoiceStrength(int value);
    public native int getVoiceId();
    public native int getVoiceStrength();
    public native void setVoiceVolume(int volume);
    public native int getVoiceVolume();

    public native void setAccoPitch(int pitch);
    public native int getAccoPitch();
    public native void setAccoVolume(int volume);
    public native int getAccoVolume();
    public native void setAccoPath(String path);

    public native void setDelay(int delayInMilliSec);
    public native int getDelay();
    public native int getDuration();
    public native void setDurationAlignToAcco(boolean align);

    /**
     * Reachable only through mTuneHandle, which in turn is reachable through TuneData.
     */
    private native AudioParam[] tuneGetParams(int filterType);
    private native AudioFilter[] tuneGetFilters(int filterType);
    private native boolean tuneSaveData(int point);
    private native void tuneSetValue(int filterType, int paramIndex, float value);
    private native float tuneGetValue(int filterType, int paramIndex);
    public native void setControlTime(int beginTimeInSec, int durationInSec);
    public native int getDelayStep();

    /**
     * The environment is set up before the tune handle is installed, and the handle replaces any
     * handle that a sing mode change set earlier.
     */
    public AudioPlayer(Context context)
    {
        AudioDevice.setupEnvironment(context);
        TuneData.setHandle(mTuneHandle);
    }

    static {
        // Loads the same library as AudioEngine; loading it again from a second class does no
        // harm.
        System.loadLibrary("AudioEngine");
    }

    /**
     * Copies the field into a local first, so a concurrent setListener(null) between the null
     * check and the call cannot cause a NullPointerException.
     */
    public void playEnd(){
        AudioPlayerListener listener = mListener;
        if(listener != null ){
            listener.onPlayEnd();
        }
    }

    /**
     * Uses the same local copy; timeInSec is passed to the listener unchanged, in seconds.
     */
    public void timeChanged(int timeInSec){
        AudioPlayerListener listener = mListener;
        if(listener != null ){
            listener.onTimeChanged(timeInSec);
        }
    }

}
