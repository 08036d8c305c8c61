/*
 * Declares the audio tuning surface of a room as four groups, each reached through one accessor:
 * headset, original-sing track, personal tuning and duet settings. Each group pairs queries with
 * setters. Changes of state reach listeners through nested subscriber interfaces, whose subscribe
 * methods return a Subscription. GuideStatus holds three int constants and an annotation that may
 * be placed on fields, methods, parameters and local variables.
 */
package com.pelnoren.chunk.controller.activity.room.manage.controller.tune;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface TuneController {

    /**
     * Each of the four accessors returns one group; callers reach headset, original-sing, tuning
     * and duet operations only through them.
     */
    Headset headset();

    OriginalSing originalSing();
    Tune tune();

    Duet duet();

    /**
     * Connected state and in-use state are queried apart, with wired and Bluetooth available on
     * their own and combined.
     */
    interface Headset {
        boolean isAnyHeadsetConnected();
        boolean isWiredHeadsetConnected();
        boolean isBluetoothHeadsetConnected();
        boolean isWiredHeadsetUsing();
        boolean isBluetoothHeadsetUsing();
        boolean isSurelyWiredHeadsetUsing();

        void refreshHeadsetConnectedAfterPermission();

        /**
         * Returns a Subscription for this registration; the loopback and duet singing-character
         * subscriptions take the same now flag.
         */
        Subscription subscribeHeadsetStatus(HeadsetStatusSubscriber subscriber, boolean now);
        interface HeadsetStatusSubscriber {
            /**
             * 耳机状态变化了
             *
             * @param wiredConnected     有线耳机连接到手机上了
             * @param btConnected        蓝牙耳机连接到手机上了
             * @param wiredHWStllUsing   有线耳机正在使用且硬件上的状态还是有线耳机链接（一般不更新）
             * @param anyHeadsetUsing    有耳机正在使用
             */
            void onHeadsetStatusChanged(boolean wiredConnected, boolean btConnected, boolean wiredHWStllUsing, boolean anyHeadsetUsing);
        }

        boolean isLoopbackOn();
        void toggleLoopback(boolean on, boolean shouldUpdateWeak);

        Subscription subscribeLoopbackStatus(LoopbackStatusSubscriber subscriber, boolean now);
        interface LoopbackStatusSubscriber {
            /**
             * 回声开关状态已经发生了改变
             *
             * @param loopbackOn true 回声打开状态，false 关闭状态
             */
            void onLoopbackStatusChanged(boolean loopbackOn);
        }

    }

    /**
     * Volume is read and set as a float while its maximum and default are ints; status and mode
     * are plain ints.
     */
    interface OriginalSing {
        boolean hasOriginalSing();
        float provideOriginalSingVolume();
        int provideOriginalSingMaxVolume();
        int provideOriginalSingDefaultVolume();
        void changeOriginalSingVolume(float volume);
        int getOriginalStatus();
        int findNextOriginalStatus();
        void setOriginalSingMode(int mode);
    }

    /**
     * Person and accompaniment volume follow the same provide, max, default and change pattern as
     * the original-sing volume.
     */
    interface Tune {
        float providePersonVolume();
        int providePersonMaxVolume();
        int providePersonDefaultVolume();
        void changePersonVolume(float volume);

        boolean isMuteVoice();
        void setMuteVoice(boolean mute);

        /**
         * Mute pushing has both a no-argument mutePush() and an explicit setMutePush(boolean).
         */
        boolean isMutePushing();
        void mutePush();
        void setMutePush(boolean mute);

        float provideAccompanyVolume();
        int provideAccompanyMaxVolume();
        int provideAccompanyDefaultVolume();
        void changeAccompanyVolume(float volume);

        RoomEffectType provideEffect();
        boolean isVipEffectUsable();
        void changeEffect(RoomEffectType effect);

        int provideEffectStrength();
        /**
         * Both strength setters take the effect or reverberation type along with the level.
         */
        void changeEffectStrength(RoomEffectType effectType, int level);

        RoomReverberationType provideReverberation();
        void changeReverberation(RoomReverberationType reverberation);

        int provideReverberationStrength();
        void changeReverberationStrength(RoomReverberationType reverberation, int level);

        /**
         * Current, default, maximum and minimum pitch are ints; the setter's argument is named
         * locationOffset.
         */
        int providePitchLevel();
        int provideDefaultPitchLevel();
        int providePitchMaxLevel();
        int providePitchMinLevel();
        void changePitchLevel(int locationOffset);
    }

    interface Duet {
        boolean isLowLatencyModeEnabled();
        void setLowLatencyModeEnabled(boolean enabled);

        /**
         * Remote automatic volume control has a current value, a setter and a separate initial
         * value.
         */
        boolean isDuetRemoteAutoVolumeControlEnabled();
        void setDuetRemoteAutoVolumeControlEnabled(boolean enabled);
        boolean initialDuetRemoteAutoVolumeControlEnabled();

        /**
         * The annotation only silences unused warnings for this declaration and has no runtime
         * effect.
         */
        @SuppressWarnings("unused")
        public interface DuetAnchorTuneParametersSubscriber {
            void onDuetAnchorPitchLevelChanged(int pitchLevel);
            void onDuetAnchorAccompanyVolumeChanged(float volume);
        }
        Subscription subscribeAnchorTuneParametersChanged(DuetAnchorTuneParametersSubscriber subscriber);

        /**
         * Interfaces nested in an interface are implicitly public and static, so any class can
         * implement them without an outer instance.
         */
        public interface DuetRemoteVolumeChangedSubscriber {
            void onDuetRemoteVolumeChanged(boolean mute, float volume);
        }
        Subscription subscribeDuetRemoteVolumeChanged(DuetRemoteVolumeChangedSubscriber subscriber);

        /**
         * Unlike the other two duet subscriptions, this one takes a now flag, as the headset and
         * loopback subscriptions do.
         */
        Subscription subscribeDuetSingingCharacterChanged(DuetSingingCharacterChangedSubscriber subscriber, boolean now);
        public interface DuetSingingCharacterChangedSubscriber {
            void onDuetSingingCharacterChanged(int type);
        }
    }

    /**
     * Interface fields are implicitly public static final, so these three ints are compile-time
     * constants usable in switch cases.
     */
    public interface GuideStatus {
        int GUIDE_CLOSE = 0;
        int GUIDE_NORMAL_OPEN = 1;
        int GUIDE_SMART_MODE_OPEN = 2;

        @Target({
                ElementType.FIELD,
                ElementType.METHOD,
                ElementType.PARAMETER,
                ElementType.LOCAL_VARIABLE
        })
        public @interface GuideStatusDef {
        }
    }
}
