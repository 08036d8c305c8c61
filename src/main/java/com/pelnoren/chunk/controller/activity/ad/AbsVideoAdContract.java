/*
 * Defines the contract for a full-screen video ad. The view receives playback-completion and
 * play-count callbacks. The presenter takes back-press, texture lifecycle, play/pause, restart and
 * volume commands. The model stores the ad, its cached video file, and the duration and watched
 * time in whole seconds, and reports closure to the server.
 */
package com.pelnoren.chunk.controller.activity.ad;

import android.content.Context;
import android.graphics.SurfaceTexture;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.ad.VideoAdEntity;

import java.io.File;

/**
 * 视频广告页面契约
 */
public interface AbsVideoAdContract {

    /**
     * The view is bound to a FragmentActivity, which the presenter can pass on as a Context.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * 视频广告播放结束时回调
         */
        void onReceivedAdVideoPlayCompletion();

        /**
         * 视频广告播放次数变化时回调
         * @param times
         */
        void onReceivedAdPlayTimesChanged(int times);

    }

    /**
     * Declared as an abstract class, not an interface, so implementations inherit the MVP base
     * presenter.
     */
    abstract class IPresenter<V extends IView, M extends IModel> extends MVPFrameContract.IPresenter<V, M> {

        /**
         * 处理返回键
         */
        public abstract void handleBackPressed();

        /**
         * 纹理创建时回调
         */
        public abstract void onIViewTextureCreated(SurfaceTexture surface);

        /**
         * 纹理销毁时回调
         */
        public abstract void onIViewTextureDestroyed(SurfaceTexture surface);

        /**
         * 播放或暂停
         */
        public abstract void playOrPause();

        /**
         * 视频播放结束之后，重新播放
         */
        public abstract void restart();

        /**
         * 开启/关闭音量
         */
        public abstract void switchVolume();
    }

    /**
     * All times here are whole seconds as int.
     */
    interface IModel extends MVPFrameContract.IModel {

        /**
         * 保存视频广告实例和缓存文件
         */
        void saveVideoAd(VideoAdEntity entity, File file);

        /**
         * 已观看的秒数
         */
        int provideWatchedTimeSeconds();

        /**
         * 保存已观看的秒数
         */
        void saveWatchedTimeSeconds(int seconds);

        /**
         * 视频时长（秒）
         */
        int provideVideoDurationSeconds();

        /**
         * 保存视频时长（秒）
         */
        void saveVideoDurationSeconds(int seconds);

        /**
         * 提供视频广告实例
         */
        VideoAdEntity provideAd();

        /**
         * 提供视频缓存文件
         */
        File provideVideoFile();

        /**
         * 通知服务器视频已关闭
         */
        void requestCallbackServerVideoClosed(Context ctx, int videoId, int playDuration, int totalVideoDuration, String type);
    }

}
