/*
 * Defines the codec contract and the sample pooling shared by its implementations. Raw input bytes
 * are copied into pooled SampleBuffers and queued on inputQueue for a concrete codec to drain.
 * Decoded output is copied into buffers taken from a second pool, which callers hand back through
 * recycle. The inputPool, outputPool and inputQueue are concurrent queues shared between caller
 * threads and the codec callback thread. The flag helpers keep only the key-frame, end-of-stream,
 * codec-config and partial-frame bits, and clearBuffers drops every pooled and pending sample.
 */
package com.mc.codec2;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Looper;
import android.view.Surface;

import com.mc.buffer.SampleBuffer;
import com.mc.buffer.SampleInfo;
import com.mc.source.SourceConfig;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * @Description: codec基础接口
 */
public abstract class BaseCodec {

    /**
     * Spare input samples: wrapInputBytes takes from here and a concrete codec puts consumed
     * samples back, so steady input reuses buffers instead of allocating for each call.
     */
    public final LinkedBlockingQueue<SampleBuffer> inputPool = new LinkedBlockingQueue<>();
    /**
     * Spare output samples, filled by recycle and reused by copyOutputFrame.
     */
    public final LinkedBlockingQueue<SampleBuffer> outputPool = new LinkedBlockingQueue<>();
    /**
     * Input samples waiting for a codec input slot, in arrival order; queueInput appends and the
     * codec's input callback polls.
     */
    public final LinkedBlockingQueue<SampleBuffer> inputQueue = new LinkedBlockingQueue<>();

    /**
     * 【线程安全】
     * 通过初始化参数初始化编解码器。
     *
     * @param callbackLooper  编解码器需要使用到的Looper
     * @param initialParams  编解码器初始化参数
     *
     * @return : 返回码。
     * 0：成功；1：已经初始化；2：无法创建编解码器；3：初始化异常
     */
    public abstract int initialize(Looper callbackLooper, SourceConfig initialParams);

    /**
     * 【线程安全】
     * 释放编解码器相关资源。
     * ${@link #initialize(Looper, SourceConfig)}
     */
    public abstract void release();


    /**
     * 【线程安全】
     * 启动编解码器的解码，在该方法执行后，才能执行数据的输入。
     */
    public abstract void start();

    /**
     * 【线程安全】
     * 刷新内部缓存
     */
    public abstract void flush();

    /**
     * 【线程安全】
     * 中断编解码器的解码，在该方法执行后，将不能继续执行数据的输入。
     */
    public abstract void stop();

    /**
     * 【线程安全】
     * 创建一个Surface，用以作为编码器数据的输入通道。
     * 如果是解码器，则会引发${@link IllegalStateException}
     *
     * @return 如果成功，则返回有效的Surface对象。
     */
    public abstract Surface createInputSurface();


    /**
     * 【线程安全】
     * 释放编解码器缓冲区，以便可以再次使用。
     *
     * @param sample ：需要回收的编解码器缓冲区对象
     */
    public abstract void recycle(SampleBuffer sample);

    /**
     * Copies length bytes from data[offset] into a pooled buffer and rewinds it to position 0, and
     * info.offset is set to 0 to match; a pooled buffer is reused only when its capacity is
     * at least data.length, otherwise a new one is allocated and the pooled one is dropped.
     */
    public SampleBuffer wrapInputBytes(byte[] data, int offset, int length, long presentationTimeUs) {
        // Example: data of 4096 bytes with offset 100 and length 1000 makes a pooled buffer of
        // capacity 2048 fail the size check, so a fresh buffer is used. Bytes data[100..1099] land
        // at positions 0..999 and info.length becomes 1000.
        SampleBuffer sample = inputPool.poll();
        if (sample == null) {
            sample = new SampleBuffer(data.length);
        } else if (sample.buffer.capacity() < data.length) {
            sample.buffer.clear();
            sample = new SampleBuffer(data.length);
        }
        // Clearing before put resets position and limit, so contents left from the previous use
        // cannot shift where the new bytes start.
        sample.buffer.clear();
        sample.buffer.put(data, offset, length).position(0);

        SampleInfo sampleInfo = sample.info;
        sampleInfo.offset = 0;
        sampleInfo.length = length;
        sampleInfo.presentationTime = presentationTimeUs;
        sampleInfo.flags = 0;
        return sample;
    }

    /**
     * Copies one codec output buffer into a pooled sample so the codec buffer can be released
     * right away while the listener keeps the data. The copy runs from the source buffer's current
     * position to its limit, and offset, size and time are taken unchanged from the codec's
     * BufferInfo.
     */
    public SampleBuffer copyOutputFrame(ByteBuffer buffer, MediaCodec.BufferInfo codecInfo) {
        SampleBuffer sample = outputPool.poll();
        if (sample == null) {
            sample = new SampleBuffer(buffer.capacity());
        } else if (sample.buffer.capacity() < buffer.capacity()) {
            sample.buffer.clear();
            sample = new SampleBuffer(buffer.capacity());
        }
        sample.buffer.clear();
        sample.buffer.put(buffer).position(0);

        SampleInfo sampleInfo = sample.info;
        sampleInfo.offset = codecInfo.offset;
        sampleInfo.length = codecInfo.size;
        sampleInfo.presentationTime = codecInfo.presentationTimeUs;
        // Flags start from zero so bits left over from the sample's previous use are not carried
        // over; only the four known bits are then copied across.
        sampleInfo.flags = 0;
        // sample flags use the same bit values as MediaCodec
        if (codecInfo.flags != 0) {
            if ((codecInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                sampleInfo.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            if ((codecInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                sampleInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
            if ((codecInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                sampleInfo.flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
            }
            if ((codecInfo.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) == MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) {
                sampleInfo.flags |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
            }
        }
        return sample;
    }

    /**
     * 【线程安全】
     * 仅用于数据输入工作模式下，输入数据
     *
     * @param data：输入数据
     * @param length：数据有效长度
     * @param offset：数据缓冲区偏移量
     * @param presentationTimeUs：数据的展示时间，如果不存在，传递0即可
     */
    public abstract void inputBytes(byte[] data, int offset, int length, long presentationTimeUs);

    /**
     * 【线程安全】
     * 将数据放入输入队列
     *
     * @param sample：输入数据
     */
    public void queueInput(SampleBuffer sample) {
        // offer on an unbounded LinkedBlockingQueue neither blocks nor refuses, so the queue grows
        // for as long as input arrives faster than the codec drains it.
        inputQueue.offer(sample);
    }

    /**
     * Empties both pools and removes each pending input after clearing its buffer. Samples already
     * handed to a listener are not tracked here and stay with their holder.
     */
    public void clearBuffers() {
        outputPool.clear();
        inputPool.clear();
        for (Iterator<SampleBuffer> iterable = inputQueue.iterator(); iterable.hasNext(); ) {
            SampleBuffer sample = iterable.next();
            if (sample != null) {
                sample.buffer.clear();
            }
            iterable.remove();
        }
    }

    /**
     * Keeps only the known bits. For example, flags 0x15 (key frame 1, end of stream 4, plus an
     * unknown 16) give 5. Partial frame (8) survives only on API 26 or later, and zero returns at
     * once.
     */
    public int toCodecFlags(int flags) {
        if (flags == 0) {
            return 0;
        } else {
            // sample flags use the same bit values as MediaCodec
            int result = 0;
            if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                result |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
            if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                result |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                result |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if ((flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) == MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) {
                    result |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
                }
            }
            return result;
        }
    }
}
