package com.pelnoren.chunk.controller.activity.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface StreamConfig {

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface StreamStatusEnum {

    }

    /**
     * Holds an RTMP state and an RTC state in one int. RTMP uses the low bits 0x01, 0x02 and 0x04,
     * and RTC uses 0x10000, 0x20000 and 0x40000, so each can change without touching the other.
     */
    class StreamConnectStatus {

        /**
         * rtmp未连接
         */
        public static final int RTMP_DISCONNECTED = 0x02;
        /**
         * rtmp连接中
         */
        public static final int RTMP_CONNECTING = 0x01;
        /**
         * rtmp已连接
         */
        public static final int RTMP_CONNECTED = 0x04;

        /**
         * rtc连接中
         */
        public static final int RTC_CONNECTING = 0x10000;
        /**
         * rtc未连接
         */
        public static final int RTC_DISCONNECTED = 0x20000;
        /**
         * rtc已连接
         */
        public static final int RTC_CONNECTED = 0x40000;

        /**
         * 默认状态，此时没有进行任何连接
         */
        public static final int STATUS_NONE = 0x00;

        /**
         * rtmp连接的掩码
         */
        public static final int RTMP_MASK = ~(RTMP_DISCONNECTED | RTMP_CONNECTING | RTMP_CONNECTED);

        /**
         * rtc连接的掩码
         */
        public static final int RTC_MASK = ~(RTC_DISCONNECTED | RTC_CONNECTING | RTC_CONNECTED);

        /**
         * 判断是否未连接rtmp
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isRtmpNone(@StreamStatusEnum int streamStatusEnum) {
            return (streamStatusEnum & (RTMP_DISCONNECTED | RTMP_CONNECTING | RTMP_CONNECTED)) == 0;
        }

        /**
         * 判断是否正在连接rtmp
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isRtmpConnecting(@StreamStatusEnum int streamStatusEnum) {
            return (streamStatusEnum & RTMP_CONNECTING) != 0;
        }

        /**
         * 判断是否已经连接rtmp
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isRtmpConnected(@StreamStatusEnum int streamStatusEnum) {
            return (streamStatusEnum & RTMP_CONNECTED) != 0;
        }

        /**
         * 判断是否已经断开了rtmp
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isRtmpDisconnected(@StreamStatusEnum int streamStatusEnum) {
            return (streamStatusEnum & RTMP_DISCONNECTED) != 0;
        }

        /**
         * 设置rtmp的状态
         *
         * @param streamConnectStatus 之前的状态
         * @param newStatus           新的状态
         */
        public static int setRtmpStatus(@StreamStatusEnum int streamConnectStatus, @StreamStatusEnum int newStatus) {
            // Example: for RTC_CONNECTED | RTMP_CONNECTING (0x40001) with newStatus
            // RTMP_CONNECTED, the masked value 0x40000 becomes 0x40004. newStatus is ORed in
            // unmasked, so passing RTC bits here would change the RTC state too.
            streamConnectStatus &= RTMP_MASK;
            return streamConnectStatus | newStatus;
        }

        /**
         * 判断是否未连接rtc
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isRtcNone(@StreamStatusEnum int streamStatusEnum) {
            return (streamStatusEnum & (RTC_DISCONNECTED | RTC_CONNECTING | RTC_CONNECTED)) == 0;
        }

        /**
         * 判断是否正在连接rtc
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isRtcConnecting(@StreamStatusEnum int streamStatusEnum) {
            return (streamStatusEnum & RTC_CONNECTING) != 0;
        }

        /**
         * 判断是否已经连接rtc
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isRtcConnected(@StreamStatusEnum int streamStatusEnum) {
            return (streamStatusEnum & RTC_CONNECTED) != 0;
        }

        /**
         * 判断是否已经断开了rtc
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isRtcDisconnected(@StreamStatusEnum int streamStatusEnum) {
            return (streamStatusEnum & RTC_DISCONNECTED) != 0;
        }

        /**
         * 设置rtc的状态
         *
         * @param streamConnectStatus 之前的状态
         * @param newStatus           新的状态
         */
        public static int setRtcStatus(@StreamStatusEnum int streamConnectStatus, @StreamStatusEnum int newStatus) {
            // Same pattern as setRtmpStatus, with only the RTC bits cleared first.
            streamConnectStatus &= RTC_MASK;
            return streamConnectStatus | newStatus;
        }

        /**
         * 判断是否未连接；
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isDisconnected(@StreamStatusEnum int streamStatusEnum) {
            // True if either transport is disconnected, so one dropped link counts as disconnected
            // overall.
            return (isRtmpDisconnected(streamStatusEnum) || isRtcDisconnected(streamStatusEnum));
        }

        /**
         * 判断是否正在连接；
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isConnecting(@StreamStatusEnum int streamStatusEnum) {
            // A disconnected state on either side outranks connecting.
            return (!isDisconnected(streamStatusEnum) && (isRtcConnecting(streamStatusEnum) || isRtmpConnecting(streamStatusEnum)));
        }

        /**
         * 判断是否已经连接；
         *
         * @param streamStatusEnum 单位待判断的状态
         * @return boolean 是或否
         */
        public static boolean isConnected(@StreamStatusEnum int streamStatusEnum) {
            // Connected only when nothing is still connecting. For example, RTMP connected with
            // RTC connecting (0x10004) gives false.
            return (!isConnecting(streamStatusEnum) && (isRtmpConnected(streamStatusEnum) || isRtcConnected(streamStatusEnum)));
        }
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface StreamModeEnum {

    }

    /**
     * The low bits mark the direction: PUSH_FLAG is 0x01 and PULL_FLAG is 0x02. Higher bits pick
     * the stream. Those bits are reused across directions, so PULL_ALL and PUSH_DUET_DEPUTY differ
     * only in the direction flag.
     */
    class StreamMode {

        public static final int NONE = 0x00;
        /**
         * 拉流模式标识
         */
        private static final int PULL_FLAG = 0x02;

        /**
         * 推流模式标识
         */
        private static final int PUSH_FLAG = 0x01;

        /**
         * 主播推唱歌流
         */
        public static final int PUSH_SING = PUSH_FLAG | 0x04;

        /**
         * 主播拉唱歌流
         */
        public static final int PULL_INTERACTOR_SING = PULL_FLAG | 0x20;
        /**
         * 0x30==播放流的标识
         */
        private static final int PULL_SING_FLAG = 0x30 | PULL_FLAG;

        /**
         * 观众拉第1个流
         */
        public static final int PULL_SINGER_INTERACT1 = PULL_FLAG | 0x40;

        /**
         * 观众拉第2个流
         */
        public static final int PULL_SINGER_INTERACT2 = PULL_FLAG | 0x80;

        /**
         * 主播推互动流
         */
        public static final int PUSH_INTERACT = PUSH_FLAG | 0x08;

        /**
         * 主播拉互动流
         */
        public static final int PULL_INTERACTOR_INTERACT = PULL_FLAG | 0x100;

        /**
         * 观众拉所有流
         */
        public static final int PULL_ALL = PULL_FLAG | 0x10;

        /**
         * 主播推副唱流
         */
        public static final int PUSH_DUET_DEPUTY = PUSH_FLAG | 0x10;

        /**
         * 判断是否处于推唱歌流
         *
         * @param streamModeEnum 待判断的模式
         * @return boolean 是或否
         */
        public static boolean isPushingSing(@StreamModeEnum int streamModeEnum) {
            return streamModeEnum == PUSH_SING;
        }

        /**
         * 判断是否处于推副唱流
         *
         * @param streamModeEnum 待判断的模式
         * @return boolean 是或否
         */
        public static boolean isPushingDuetDeputy(@StreamModeEnum int streamModeEnum) {
            return streamModeEnum == PUSH_DUET_DEPUTY;
        }

        /**
         * 判断是否处于推互动流
         *
         * @param streamModeEnum 待判断的模式
         * @return boolean 是或否
         */
        public static boolean isPushingInteract(@StreamModeEnum int streamModeEnum) {
            return streamModeEnum == PUSH_INTERACT;
        }

        /**
         * 判断是否处于拉流状态
         *
         * @param streamModeEnum 待判断的模式
         * @return boolean 是或否
         */
        public static boolean isPullMode(@StreamModeEnum int streamModeEnum) {
            return (streamModeEnum & PULL_FLAG) == PULL_FLAG;
        }

        /**
         * 判断是否处于推流状态
         *
         * @param streamModeEnum 待判断的模式
         * @return boolean 是或否
         */
        public static boolean isPushMode(@StreamModeEnum int streamModeEnum) {
            return (streamModeEnum & PUSH_FLAG) == PUSH_FLAG;
        }

        /**
         * 判断是否处于拉歌流的状态下
         *
         * @param streamModeEnum 当前拉流的状态
         * @return boolean 是或否
         */
        public static boolean isPullingSing(@StreamModeEnum int streamModeEnum) {
            // The result is above PULL_FLAG only when 0x10 or 0x20 is set. Example: PULL_ALL
            // (0x12) gives true, while PULL_SINGER_INTERACT1 (0x42) masks to 0x02 and gives false.
            // PUSH_DUET_DEPUTY (0x11) masks to 0x10 but lacks PULL_FLAG, so it gives false.
            return isPullMode(streamModeEnum) && (streamModeEnum & PULL_SING_FLAG) > PULL_FLAG;
        }
    }

    /**
     * 流的状态定义
     */
    interface StreamStatus {
        /**
         * 无
         */
        int STATUS_NONE = 0x00;

        /**
         * 准备中
         */
        int STATUS_PREPARING = 0x01;

        /**
         * 已经开始
         */
        int STATUS_STARTED = 0x02;

        /**
         * 结束中
         */
        int STATUS_FINISHING = 0x03;

        /**
         * 已经结束
         */
        int STATUS_FINISHED = 0x04;
    }

    /**
     * 流的规格
     */
    @interface StreamFormat {
        // 默认
        int DEFAULT = 0x01;

        int PARTY_320 = 0x02;
    }

    /**
     * 空的音乐任务id
     */
    int EMPTY_AUDIO_TASK_ID = -1;
    /**
     * 花样音频任务id
     */
    int FANCIED_AUDIO_TASK_ID = 0;
}
