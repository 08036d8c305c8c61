// Stand-in for Tencent TRTC SDK's TRTCCloudDef (served only with native libraries that cannot load on the JVM).
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_APP_SCENE_LIVE = 1;

    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;

    public static final int TRTCAudioQualityMusic = 3;
    public static final int TRTC_AUDIO_QUALITY_MUSIC = 3;

    public static final int TRTCSystemVolumeTypeMedia = 1;

    public static final int TRTC_VIDEO_QOS_PREFERENCE_SMOOTH = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId;
        public int role;
        public String privateMapKey;
        public String businessInfo;

        public TRTCParams() {
        }

        public TRTCParams(int sdkAppId, String userId, String userSig, String strRoomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.strRoomId = strRoomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }

    public static class TRTCSwitchRoomConfig {
        public String strRoomId;
        public String userSig;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
    }

    public static class TRTCAudioFrame {
        public byte[] data;
        public int sampleRate;
        public int channel;
        public long timestamp;
        public byte[] extraData;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
        public int vad;
    }
}
