// Stand-in for Tencent TRTC SDK's TRTCCloud (served only with native libraries that cannot load on the JVM): a reachable room that nobody else is in; no audio or video device is opened.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {

    private static TRTCCloud sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager(mainHandler);
    private volatile TRTCCloudListener listener;
    private volatile boolean inRoom;

    private TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.inRoom = false;
            sInstance.listener = null;
            sInstance.audioEffectManager.stopAll();
            sInstance.mainHandler.removeCallbacksAndMessages(null);
            sInstance = null;
        }
    }

    public static void setLogLevel(int level) {
    }

    public static void setLogCompressEnabled(boolean enabled) {
    }

    public static void setConsoleEnabled(boolean enabled) {
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
    }

    public String callExperimentalAPI(String jsonStr) {
        return null;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    private void notifyListener(final java.util.function.Consumer<TRTCCloudListener> event) {
        mainHandler.post(() -> {
            TRTCCloudListener current = listener;
            if (current != null) {
                event.accept(current);
            }
        });
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        if (params == null || params.userId == null || params.userId.isEmpty()
                || params.userSig == null || params.userSig.isEmpty()
                || (params.roomId == 0 && (params.strRoomId == null || params.strRoomId.isEmpty()))) {
            notifyListener(l -> l.onEnterRoom(-3316L));
            return;
        }
        inRoom = true;
        notifyListener(l -> l.onEnterRoom(SystemClock.elapsedRealtime() - start));
    }

    public void exitRoom() {
        if (inRoom) {
            inRoom = false;
            audioEffectManager.stopAll();
            notifyListener(l -> l.onExitRoom(0));
        }
    }

    public void switchRoom(TRTCCloudDef.TRTCSwitchRoomConfig config) {
        if (!inRoom) {
            notifyListener(l -> l.onSwitchRoom(-3318, "not in room"));
        } else if (config == null || config.strRoomId == null || config.strRoomId.isEmpty()) {
            notifyListener(l -> l.onSwitchRoom(-3318, "invalid room id"));
        } else {
            notifyListener(l -> l.onSwitchRoom(0, ""));
        }
    }

    public void switchRole(int role) {
    }

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return inRoom && data != null && data.length > 0;
    }

    public void setAudioQuality(int quality) {
    }

    public void enableCustomAudioCapture(boolean enable) {
    }

    public void enableCustomAudioRendering(boolean enable) {
    }

    public void sendCustomAudioData(TRTCCloudDef.TRTCAudioFrame frame) {
    }

    /** Nobody else is in the room: the mixed remote audio is silence. */
    public void getCustomAudioRenderingFrame(TRTCCloudDef.TRTCAudioFrame frame) {
        if (frame != null && frame.data != null) {
            java.util.Arrays.fill(frame.data, (byte) 0);
        }
    }

    public void startLocalAudio(int quality) {
    }

    public void stopLocalAudio() {
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void setAudioCaptureVolume(int volume) {
    }

    public void setAudioPlayoutVolume(int volume) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void setRemoteAudioVolume(String userId, int volume) {
    }

    public void enableAudioVolumeEvaluation(int interval, boolean enableVadDetection) {
    }

    public void setSystemVolumeType(int type) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void stopLocalPreview() {
    }
}
