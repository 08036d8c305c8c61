/*
 * Singleton front for a native audio library that switches a live session between play, sing,
 * interact, duet, fast duet, vie and chat modes and hands out the sub-engine for each. Every
 * public mode change runs on the main thread, either directly or posted to a main-looper Handler.
 * It records the caller in a weak reference as the current owner, registers native callbacks once,
 * and then calls the matching native switch. changeLiveModeToNone undoes this only for the
 * recorded owner, or when no owner is left. The current mode is read back from native code as an
 * index and mapped to MCLiveMode, and the engine accessors only print a warning when the mode does
 * not fit.
 */
package com.pelnoren.audioengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.SkillConfig;
import com.pelnoren.audioengine.model.TuneData;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.audioengine.utils.HWDevice;
import com.pelnoren.audioengine.utils.WSDns;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AudioEngine {
    /**
     * The three sub-engines are built once in the constructor and are returned by their accessors
     * whatever the current mode is.
     */
    private PlayEngine playEngine;
    private SingEngine singEngine;
    private InteractEngine interactEngine;

    /**
     * Caller of the most recent mode change. Because it is weak, an owner that has been garbage
     * collected reads as null, and then any caller may reset the mode to none.
     */
    private WeakReference<Object> mLastReference = null;
    /**
     * Keeps initNativeCallback and unInitNativeCallback paired, so switching between modes without
     * passing through none registers the callbacks only once.
     */
    private volatile boolean      isHandleRegisted = false;

    /**
     * Bound to the main looper. Mode changes from other threads are posted here, so they run on
     * the main thread in the order they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static AudioEngine instance;

    /**
     * The class lock makes sure that construction and initRtmpCallback happen exactly once, even
     * when several threads call this at the same time.
     */
    public static AudioEngine instance(){
        synchronized (AudioEngine.class) {
            if (instance == null) {
                instance = new AudioEngine();
                instance.initRtmpCallback();
            }
            return instance;
        }
    }

    public AudioEngine(){
        playEngine = new PlayEngine();
        singEngine = new SingEngine();
        interactEngine = new InteractEngine();
    }

    /**
     * Sets up the environment through AudioDevice. The getters below read AudioDevice state
     * directly and never trigger this setup themselves.
     */
    public void initEngine(Context context){
        AudioDevice.setupEnvironment(context);
    }

    public String getDeviceName(){
        return AudioDevice.getDeviceName();
    }

    public int getDeviceSampleRate(){
        return AudioDevice.deviceSampleRate;
    }

    public int getDeviceFramesPreBuffer(){
        return AudioDevice.deviceFramesPreBuffer;
    }

    /**
     * Asks the native side for the mode index on every call; no mode is cached in Java.
     */
    public MCLiveMode getCurrentMode(){
        return getMode(getLiveMode());
    }

    /**
     * Indexes 0 to 12 follow the declaration order of MCLiveMode; for example 7 gives
     * MCLiveModeDuetAnchorSing. Any value outside that range, such as -1 or 13, falls to
     * MCLiveModeNone.
     */
    public MCLiveMode getMode(int modeIndex){
        switch (modeIndex){
            case 1:
                return MCLiveMode.MCLiveModePlay;
            case 2:
                return MCLiveMode.MCLiveModeSing;
            case 3:
                return MCLiveMode.MCLiveModeInteract;
            case 4:
                return MCLiveMode.MCLiveModeViePlay;
            case 5:
                return MCLiveMode.MCLiveModeVieSing;
            case 6:
                return MCLiveMode.MCLiveModeDuetPlay;
            case 7:
                return MCLiveMode.MCLiveModeDuetAnchorSing;
            case 8:
                return MCLiveMode.MCLiveModeDuetDeputySing;
            case 9:
                return MCLiveMode.MCLiveModeFastDuetPlay;
            case 10:
                return MCLiveMode.MCLiveModeFastDuetAnchorSing;
            case 11:
                return MCLiveMode.MCLiveModeFastDuetDeputySing;
            case 12:
                return MCLiveMode.MCLiveModeChatPlay;
            case 0:
            default:
                return MCLiveMode.MCLiveModeNone;
        }
    }

    /**
     * When called on the main thread this runs at once. From any other thread the work is posted,
     * so the method returns before the mode has changed and before the owner is recorded. The
     * owner is set and callbacks are registered before the native switch runs.
     */
    public void changeLiveModeToPlay(final Object reference, final String streamUrl){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            // Each mode change overwrites the owner, so the last caller wins, even if another
            // object owned the previous mode.
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToPlay(streamUrl);
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToPlay(streamUrl);
                }
            });
        }
    }

    /**
     * Unlike play, the sing switch first calls HWDevice.openKaraoke. After the native switch it
     * points TuneData at singEngine's tune handle, so tuning calls reach the sing engine.
     */
    public void changeLiveModeToSing(final Object reference, final String rtmpPushUrl,final String audioUrl, final String videoUrl){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            HWDevice.openKaraoke();
            registerHandle();
            changeModeToSing(rtmpPushUrl, audioUrl, videoUrl);
            // The AudioPlayer constructor also sets the TuneData handle, so whichever of the two
            // ran last receives tuning calls.
            TuneData.setHandle(singEngine.getTuneHandle());
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    HWDevice.openKaraoke();
                    registerHandle();
                    changeModeToSing(rtmpPushUrl, audioUrl, videoUrl);
                    TuneData.setHandle(singEngine.getTuneHandle());
                }
            });
        }
    }

    /**
     * Same sequence as play, but passes the push, audio and video URLs to the native interact
     * switch.
     */
    public void changeLiveModeToInteract(final Object reference, final String rtmpPushUrl,final String audioUrl, final String videoUrl){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToInteract(rtmpPushUrl, audioUrl, videoUrl);
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToInteract(rtmpPushUrl, audioUrl, videoUrl);
                }
            });
        }
    }


    public void changeLiveModeToDuetPlay(final Object reference, final String streamUrl){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToDuetPlay(streamUrl);
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToDuetPlay(streamUrl);
                }
            });
        }
    }

    /**
     * The anchor side of a duet takes a duet URL, while the deputy side below takes no URL.
     */
    public void changeLiveModeToDuetAnchorSing(final Object reference, final String duetUrl){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToDuetAnchorSing(duetUrl);
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToDuetAnchorSing(duetUrl);
                }
            });
        }
    }

    public void changeLiveModeToDuetDeputySing(final Object reference){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToDuetDeputySing();
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToDuetDeputySing();
                }
            });
        }
    }

    /**
     * The fast duet variants follow the same owner, register and switch sequence as the duet ones.
     */
    public void changeLiveModeToFastDuetPlay(final Object reference, final String streamUrl){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToFastDuetPlay(streamUrl);
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToFastDuetPlay(streamUrl);
                }
            });
        }
    }

    public void changeLiveModeToFastDuetAnchorSing(final Object reference){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToFastDuetAnchorSing();
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToFastDuetAnchorSing();
                }
            });
        }
    }

    public void changeLiveModeToFastDuetDeputySing(final Object reference){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToFastDuetDeputySing();
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToFastDuetDeputySing();
                }
            });
        }
    }

    public void changeLiveModeToViePlay(final Object reference, final String streamUrl){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToViePlay(streamUrl);
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToViePlay(streamUrl);
                }
            });
        }
    }

    /**
     * Opens karaoke like the sing mode, but does not install singEngine's tune handle in TuneData.
     */
    public void changeLiveModeToVieSing(final Object reference, final String rtmpPushUrl){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            HWDevice.openKaraoke();
            registerHandle();
            changeModeToVieSing(rtmpPushUrl);
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    HWDevice.openKaraoke();
                    registerHandle();
                    changeModeToVieSing(rtmpPushUrl);
                }
            });
        }
    }

    public void changeLiveModeToChatPlay(final Object reference, final String streamUrl){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            mLastReference = new WeakReference<Object>(reference);
            registerHandle();
            changeModeToChatPlay(streamUrl);
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    mLastReference = new WeakReference<Object>(reference);
                    registerHandle();
                    changeModeToChatPlay(streamUrl);
                }
            });
        }
    }

    /**
     * Ownership check, traced: A switches to play, then B calls this while A is still alive, so
     * the method returns with nothing changed. If A has been collected, or no owner was ever
     * recorded, the reset goes ahead.
     */
    public void changeLiveModeToNone(final Object reference){
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            Object owner = mLastReference != null ? mLastReference.get() : null;
            if (owner != null && owner != reference)
                return;
            // Teardown runs in the reverse order of setup: clear the owner, switch the native mode
            // to none, then unregister the callbacks.
            mLastReference = null;
            changeModeToNone();
            unRegisterHandle();
        }
        else
        {
            // In the posted form the owner is checked when the runnable runs, not at call time. A
            // change posted earlier by another object can therefore make this call return without
            // effect.
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    Object owner = mLastReference != null ? mLastReference.get() : null;
                    if (owner != null && owner != reference)
                        return;
                    mLastReference = null;
                    changeModeToNone();
                    unRegisterHandle();
                }
            });
        }
    }

    /**
     * Accepts Play, ViePlay, ChatPlay and DuetPlay. In any other mode it prints the warning but
     * still returns the engine.
     */
    public PlayEngine playEngine(){
        MCLiveMode mode = getCurrentMode();
        if(mode != MCLiveMode.MCLiveModePlay &&
                mode != MCLiveMode.MCLiveModeViePlay &&
                mode != MCLiveMode.MCLiveModeChatPlay &&
                mode != MCLiveMode.MCLiveModeDuetPlay){
            System.err.println("live mode error, you must chang mode to play first, then call method playEngine(), otherwise, the method in playEngine not work and return error value");
        }
        return playEngine;
    }

    /**
     * Accepts the six sing modes: Sing, VieSing, DuetAnchorSing, DuetDeputySing,
     * FastDuetAnchorSing and FastDuetDeputySing.
     */
    public SingEngine singEngine(){
        MCLiveMode mode = getCurrentMode();
        if(mode != MCLiveMode.MCLiveModeSing &&
                mode != MCLiveMode.MCLiveModeVieSing &&
                mode != MCLiveMode.MCLiveModeDuetAnchorSing &&
                mode != MCLiveMode.MCLiveModeDuetDeputySing &&
                mode != MCLiveMode.MCLiveModeFastDuetAnchorSing &&
                mode != MCLiveMode.MCLiveModeFastDuetDeputySing){
            System.err.println("live mode error, you must chang mode to sing first, then call method singEngine(), otherwise, the method in singEngine do not work and return error value");
        }
        return singEngine;
    }

    /**
     * Only MCLiveModeInteract passes without a warning.
     */
    public InteractEngine interactEngine(){
        MCLiveMode mode = getCurrentMode();
        if(mode != MCLiveMode.MCLiveModeInteract){
            System.err.println("live mode error, you must chang mode to interact first, then call method interactEngine(), otherwise, the method in interactEngine do not work and return error value");
        }
        return interactEngine;
    }

    private void registerHandle() {
        if (!isHandleRegisted)
        {
            NativeProcessManager.getInstance().initNativeCallback();
            isHandleRegisted = true;
        }
    }

    private void unRegisterHandle() {
        if (isHandleRegisted)
        {
            NativeProcessManager.getInstance().unInitNativeCallback();
            isHandleRegisted = false;
        }
    }

    /**
     * Delegates to WSDns; no engine state is involved.
     */
    public String rtmpHostUrlToIpUrl(String hosturl){
       return WSDns.rtmpHostUrlToIpUrl(hosturl);
    }

    /**
     * The declaration order must stay in step with the indexes mapped in getMode.
     */
    public enum MCLiveMode {
        MCLiveModeNone,
        MCLiveModePlay,
        MCLiveModeSing,
        MCLiveModeInteract,
        MCLiveModeViePlay,
        MCLiveModeVieSing,
        MCLiveModeDuetPlay,
        MCLiveModeDuetAnchorSing,
        MCLiveModeDuetDeputySing,
        MCLiveModeFastDuetPlay,
        MCLiveModeFastDuetAnchorSing,
        MCLiveModeFastDuetDeputySing,
        MCLiveModeChatPlay
    }

    public native void setEnableLog(boolean enable);

    public native void setStreamFormatVersion(int version);
    public native int getStreamFormatVersion();
    public native void setStreamLowLatencyMode(boolean bLowLatency);
    public native boolean getStreamLowLatencyMode();
    public native void setChatRoomParams(float timeBalance, float scoreValue);
    public native void setEnableAec(boolean enable);
    public native boolean enableAec();
    public native SkillConfig getSkillConfig();
    public native void setSkillConfig(SkillConfig config);
    public native void setSelfId(int selfId);

    public native void setIsSingCompereMode(boolean isSingCompereMode);
    public native boolean getIsSingCompereMode();
    public native void setEnableDnsServer(boolean enable);
    public native boolean getEnableDnsServer();
    public native void setNtpTimeMS(long time);
    public native void setServerTimeMS(long time);
    public native MidiNote[] loadMidi(String midiPath);
    public native String createRtmpPublishStreamUrl(Map<String, String> map, long timestamp, String streamName, String streamUrl);
    /**
     * Returns the raw mode index that getMode decodes.
     */
    private native int getLiveMode();

    /**
     * These native switches are private and are reached only through the public wrappers above,
     * which manage the owner and the callback registration around them.
     */
    private native void changeModeToNone();
    private native void changeModeToPlay(String streamUrl);
    private native void changeModeToSing(String rtmpPushUrl, String audioUrl, String videoUrl);
    private native void changeModeToInteract(String rtmpPushUrl, String audioUrl, String videoUrl);
    private native void changeModeToDuetPlay(String streamUrl);
    private native void changeModeToDuetAnchorSing(String duetUrl);
    private native void changeModeToDuetDeputySing();
    private native void changeModeToFastDuetPlay(String streamUrl);
    private native void changeModeToFastDuetAnchorSing();
    private native void changeModeToFastDuetDeputySing();
    private native void changeModeToViePlay(String streamUrl);
    private native void changeModeToVieSing(String rtmpPushUrl);
    private native void changeModeToChatPlay(String streamUrl);

    private native void initRtmpCallback();
    private native void unInitRtmpCallback();


    static {
        // Runs when the class is initialized, so the native methods are bound before instance()
        // can call initRtmpCallback.
        System.loadLibrary("AudioEngine");
    }
}
