/*
 * Immutable pair of ints, a progress callback interval and a progress unit from ProgressUnit, that
 * can be passed through a Parcel.
 */
package com.pelnoren.chunk.media.v55;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 *
 * 播放配置项
 */
public class PlayConfig implements Parcelable {
    /**
     * 播放进度回调频率
     */
    private final int progressCallbackInterval;

    /**
     * 播放进度单位
     */
    private final int progressUnit;


    /**
     * @param progressCallbackInterval 播放进度回调频率
     * @param progressUnit 播放进度单位
     */
    public PlayConfig(int progressCallbackInterval, int progressUnit) {
        this.progressCallbackInterval = progressCallbackInterval;
        this.progressUnit = progressUnit;
    }

    /**
     * Reads in the same order that writeToParcel writes; changing either order would swap the two
     * values after unparcelling.
     */
    protected PlayConfig(Parcel in) {
        progressCallbackInterval = in.readInt();
        progressUnit = in.readInt();
    }

    public static final Creator<PlayConfig> CREATOR = new Creator<PlayConfig>() {
        @Override
        public PlayConfig createFromParcel(Parcel in) {
            return new PlayConfig(in);
        }

        @Override
        public PlayConfig[] newArray(int size) {
            return new PlayConfig[size];
        }
    };

    public static PlayConfig getDefaultConfig() {
        // A 500 ms callback interval with progress reported in milliseconds.
        return new PlayConfig(500, ProgressUnit.MILLISECOND);
    }

    /**
     * 播放进度回调频率 ms
     */
    public int getProgressCallbackInterval() {
        return progressCallbackInterval;
    }

    /**
     * 播放进度单位
     */
    public int getProgressUnit() {
        return progressUnit;
    }

    @Override public int describeContents() {
        // 0 because only two ints are written and no file descriptors.
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progressCallbackInterval);
        dest.writeInt(progressUnit);
    }

    public interface ProgressUnit {
        /**
         * 毫秒
         */
        int MILLISECOND = 0;

        /**
         * 秒
         */
        int SECOND = 1;

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface ProgressUnitDef {}
    }
}
