/*
 * Groups every effect control of the recorder: six accessors return sub-consoles for face beauty,
 * face reshape, lookup-table video filters, stickers, makeup and grouped preassembled effects.
 * Five on/off flags, for filters, face beauty, face reshape, stickers and makeup, each have a
 * provide getter and a switch setter. The MCObservable it extends is typed to
 * FilterSwitchStatusSubscriber, whose five callbacks carry the same five flags by name.
 */
package com.mc.videokit.kit.record.console;

import com.mc.videokit.kit.preassembling.MCPreassemblingBitmapResourceLoader;
import com.mc.videokit.kit.preassembling.MCPreassemblingGroup;
import com.mc.videokit.kit.preassembling.parser.MCPreassemblingGroupParser;
import com.mc.videokit.kit.record.filter.MCCameraRecorderColorLookupTableResource;
import com.mc.videokit.kit.record.filter.makeup.MCCameraRecorderMakeupResource;
import com.mc.videokit.kit.record.sticker.fullscreen.MCCameraRecorderFullscreenStickerResources;
import com.mc.videokit.kit.record.sticker.plane.MCCameraRecorderPlaneFaceStickerResources;
import com.mc.videokit.utils.subscribe.MCObservable;
import com.mc.videokit.utils.subscribe.MCSubscriber;

/**
 * 操作全部的滤镜，包括美颜、美型、视频滤镜、贴纸、美妆等
 */
public interface MCCameraRecorderFilterConsole extends MCObservable<MCCameraRecorderFilterConsole.FilterSwitchStatusSubscriber> {

    /**
     * 美颜控台
     */
    FaceBeautyConsole faceBeauty();

    /**
     * 美型控台
     */
    FaceReshapeConsole faceReshape();

    /**
     * 视频滤镜
     */
    VideoFilterConsole videoFilter();

    /**
     * 贴纸控台
     */
    FaceStickerConsole faceSticker();

    /**
     * 美妆控台
     */
    MakeupConsole makeup();

    /**
     * 组合特效
     */
    PreassemblingConsole preassembling();

    /**
     * 提供滤镜开关状态
     */
    boolean provideFilterOn();

    /**
     * Like provideFilterOn, each of these four reports one on/off flag, here for face beauty, face
     * reshape, face sticker and makeup, matching the switch methods below.
     */
    boolean provideFaceBeautyOn();

    boolean provideFaceReshapeOn();

    boolean provideFaceStickerOn();

    boolean provideMakeupOn();

    /**
     * 切换滤镜开关
     */
    void switchFilter(boolean on);

    /**
     * 执行该函数可以切换美颜开启关闭状态
     */
    void switchFaceBeauty(boolean on);

    /**
     * 执行该函数可以切换美型开启关闭状态
     */
    void switchFaceReshape(boolean on);

    /**
     * 执行该函数可以切换贴纸开启关闭状态
     */
    void switchFaceSticker(boolean on);

    /**
     * 执行该函数可以切换美妆开启关闭状态
     */
    void switchMakeup(boolean on);

    /**
     * Subscriber type of the MCObservable this interface extends; each callback receives the new
     * on/off value for the flag of the same name.
     */
    interface FilterSwitchStatusSubscriber extends MCSubscriber {
        void onFilterSwitchStatusChanged(boolean on);
        void onFaceBeautySwitchStatusChanged(boolean on);
        void onFaceReshapeSwitchStatusChanged(boolean on);
        void onFaceStickerSwitchStatusChanged(boolean on);
        void onMakeupSwitchStatusChanged(boolean on);
    }

    /**
     * Reads and sets two float levels, whitening and skin buffing, with minValue and maxValue
     * exposed alongside them as the range for those levels.
     */
    interface FaceBeautyConsole {

        float whitenValue();

        float skinBuffingValue();

        float minValue();

        float maxValue();

        void changeWhitenValue(float value);

        void changeSkinBuffingValue(float value);

    }

    /**
     * The resource bundles the lookup-table frames with their loop type, per-frame interval in
     * nanoseconds and intensity.
     */
    interface VideoFilterConsole {
        /**
         * 切换滤镜
         *
         * @param changeTo 要改变的滤镜查找表资源
         */
        void switchFilter(MCCameraRecorderColorLookupTableResource changeTo);
    }

    /**
     * provideParser takes the loader for effect material, and setPreassemblingGroup takes the
     * grouped effect to apply.
     */
    interface PreassemblingConsole {
        /**
         * 设置组合特效分组
         *
         * @param preassemblingGroup 需要设置的组合特效
         */
        void setPreassemblingGroup(MCPreassemblingGroup preassemblingGroup);

        /**
         * 提供组合特效的配置解析器
         *
         * @param disposableLoader 加载用的特效素材加载器。
         *
         * @return 组合特效的配置解析器。
         */
        MCPreassemblingGroupParser provideParser(MCPreassemblingBitmapResourceLoader disposableLoader);
    }

    /**
     * Shares the min/max pattern of FaceBeautyConsole with a getter and change method per face
     * shape; face lift, face shave, eye enlarge and chin are current, and the seven pairs below
     * them are deprecated.
     */
    interface FaceReshapeConsole {

        float minValue();

        float maxValue();

        float faceLiftValue();

        float faceShaveValue();

        float eyeEnlargeValue();

        void changeFaceLiftValue(float value);

        void changeFaceShaveValue(float value);

        void changeEyeEnlargeValue(float value);

        float chinValue();
        void changeChinValue(float value);

        @Deprecated
        float eyeDistanceValue();
        @Deprecated
        void changeEyeDistanceValue(float value);

        @Deprecated
        float eyePositionValue();
        @Deprecated
        void changeEyePositionValue(float value);

        @Deprecated
        float eyeLengthValue();
        @Deprecated
        void changeEyeLengthValue(float value);

        @Deprecated
        float noseThinValue();
        @Deprecated
        void changeNoseThinValue(float value);

        @Deprecated
        float philtrumValue();
        @Deprecated
        void changePhiltrumValue(float value);

        @Deprecated
        float proboscisValue();
        @Deprecated
        void changeProboscisValue(float value);

        @Deprecated
        float mouthLengthValue();
        @Deprecated
        void changeMouthLengthValue(float value);
    }

    interface FaceStickerConsole {

        /**
         * 更新平面贴纸资源
         */
        void updatePlaneFaceSticker(MCCameraRecorderPlaneFaceStickerResources put);

        /**
         * 更新全屏贴纸资源
         */
        void updateFullscreenSticker(MCCameraRecorderFullscreenStickerResources put);

    }

    /**
     * Makeup has two separate slots, mask and pupil, each taking a resource of frames, intensity,
     * loop type, per-frame interval and blend settings.
     */
    interface MakeupConsole {

        void updateMakeupMask(MCCameraRecorderMakeupResource put);

        void updateMakeupPupil(MCCameraRecorderMakeupResource put);

    }

}
