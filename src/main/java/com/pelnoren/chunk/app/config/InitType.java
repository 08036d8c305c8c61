/*
 * Lists each outcome of app initialisation with a fixed numeric code and maps some failures to a
 * string resource. Both getCode and toStringResId read only the enum constant itself, so no state
 * is shared.
 */
package com.pelnoren.chunk.app.config;

import com.pelnoren.party.R;

/**
 * APP初始化结果枚举
 */
public enum InitType {

    /**
     * The codes skip 3, so ordinal() and getCode differ from SdCardError onward. For example,
     * SdCardError has ordinal 3 but code 4. Persist or compare getCode values, not ordinals.
     */
    None(0),

    /**
     * 初始化成功
     */
    OK(1),

    /**
     * 系统版本过低
     */
    SysVersionError(2),

    /**
     * 存储卡错误(没有或损坏)
     */
    SdCardError(4),

    /**
     * 屏幕宽高过小
     */
    ResolutionError(5),

    /**
     * 存储空间不足
     */
    SdCardSmallError(6),

    /**
     * 硬件配置过低
     */
    DeviceConfigError(7),

    /**
     * 内部未知错误
     */
    UnknownError(8),

    /**
     * 对于平台而言，如果出现一些竟然获取不到信息而报错，属于程序中不应该出现的错误。
     */
    AppError(9);

    private final int xCode;

    InitType(int code) {
        xCode = code;
    }

    /**
     * 获取数字型错误编号
     */
    public int getCode() {
        return xCode;
    }

    /**
     * 将APP错误对象转换成字符串资源Id
     *
     * @return 注意：可能为null
     */
    public Integer toStringResId() {
        // Stays null for None, OK, UnknownError and DeviceConfigError, which no case assigns.
        // Callers must null-check before using it as an int resource id, because unboxing null
        // throws NullPointerException.
        Integer stringId = null;
        switch (this) {
            case UnknownError:
                break;
            case DeviceConfigError:
                break;
            case SdCardSmallError:
                stringId = R.string.error_sdcardsmall;
                break;
            case ResolutionError:
                stringId = R.string.error_resolution;
                break;
            case SdCardError:
                stringId = R.string.error_devicesdcard;
                break;
            case SysVersionError:
                stringId = R.string.error_sysversion;
                break;
            case AppError:
                stringId = R.string.error_confuse1;
                break;
        }
        return stringId;
    }

}
