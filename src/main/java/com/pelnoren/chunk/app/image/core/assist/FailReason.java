package com.pelnoren.chunk.app.image.core.assist;

/**
 * 图片加载失败的原因
 */
public class FailReason {

    private final FailType type;

    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    /**
     * Null for a decoding error, where the source was read but gave no image.
     */
    public Throwable getCause() {
        return cause;
    }

    public enum FailType {
        /** 读取或下载图片数据失败(包括HTTP错误码) */
        IO_ERROR,
        /** 数据无法解码为图片 */
        DECODING_ERROR,
        /** 解码时内存不足 */
        OUT_OF_MEMORY,
        UNKNOWN
    }
}
