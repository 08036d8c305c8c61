/*
 * Holds per-playback frame state and reusable buffers for decoding animation frames into bitmaps.
 * A BitmapPool is built over this object's own byte and int sparse arrays and its two-slot bitmap
 * queue. The pool hands out byte arrays keyed by exact size and keeps recently released bitmaps.
 * recycleBitmap sends a finished bitmap either into that queue or straight to Bitmap.recycle,
 * depending on pooling. findFrameIndex maps a presentation time to a frame by summing per-frame
 * durations and looping over the animation, and resetFrame rewinds a FrameDecoderImpl to frame
 * zero.
 */
package com.mc.bitmap;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.mc.frames.FrameDecoder;
import com.mc.frames.FrameDecoderImpl;
import com.mc.frames.FrameParser;
import com.mc.frames.PlayState;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 实现Recyclable接口，目的是复用bitmap。
 */
public final class BitmapRecycler implements Recyclable {
  // 是否把传进来的bitmap放入缓存队列复用
  public boolean pooling = false;

  public final PlayState playState = new PlayState();
  public final SparseArray<byte[]> byteBuffers = new SparseArray<>();
  /**
   * 存放int[]
   */
  public final SparseArray<int[]> intBuffers = new SparseArray<>();
  /**
   * 2个size的队列
   */
  public final LinkedBlockingQueue<Bitmap> bitmapQueue = new LinkedBlockingQueue<>(2);

  /**
   * Wraps the same three container instances declared above, so buffers and bitmaps held by the
   * pool are the ones visible through this object's fields.
   */
  public final FrameDecoder.BufferProvider bufferPool =
          new BitmapPool(byteBuffers, intBuffers, bitmapQueue);

  public long[] frameDurations;
  public int frameIndex;

  public String label;
  public FrameParser decoder;
  public FrameDecoder frameSource;

  public boolean initialized;

  public final void resetFrame(FrameDecoder frameSource) {
    if (frameSource != null) {
      FrameDecoderImpl frameSource2 = (FrameDecoderImpl) frameSource;
      frameSource2.framePointer = -1;
      frameSource2.framePointer = 0 % frameSource2.header.frameCount;
    }
  }

  /**
   * 判断当前是第几个帧
   */
  public final int findFrameIndex(long[] frameDurations, long ptsNs) {
    // Returns -1 for a null or empty duration array, or one whose durations add up to no time, so
    // callers must handle -1 before indexing.
    if (frameDurations == null) return -1;
    int length = frameDurations.length;
    if (length > 0) {
      // Presentation time arrives in nanoseconds while durations are in milliseconds, e.g.
      // 450000000 ns becomes 450 ms.
      long ptsMs = ptsNs / 1000000L;
      long durationNow = 0L;
      // 循环累加各帧时长，越过末尾后从第0帧继续
      for (int i = 0; ; i = (i + 1) % length) {
        // Running total of frame end times. With durations {100, 200, 300} and 450 ms, the totals
        // are 100, 300, 600, so index 2 is returned. With 700 ms the loop wraps: 700 is not above
        // 700 at index 0, then 900 is above it at index 1.
        durationNow += frameDurations[i];
        if (durationNow > ptsMs) {
          return i;
        }
        // Stops the endless loop once a full pass has added no positive time.
        if (i == length - 1 && durationNow <= 0L) {
          return -1;
        }
      }
    }
    return -1;
  }

  // 开启pooling时放入缓存队列，否则直接回收Bitmap
  public void recycleBitmap(Bitmap bitmap) {
    if (bitmap != null && !bitmap.isRecycled()) { // 没有过期 且可以使用的
      // The cast holds because bufferPool is final and always built as a BitmapPool above.
      if (pooling == true) {
        ((BitmapPool) bufferPool).offerBitmap(bitmap);
      } else {
        bitmap.recycle();
      }
    }
  }

  /**
   * 复用byte[]和Bitmap的缓冲池
   */
  public static class BitmapPool implements FrameDecoder.BufferProvider {
    public final SparseArray<byte[]> byteBuffers;
    public final SparseArray<int[]> intBuffers;
    public final LinkedBlockingQueue<Bitmap> bitmapQueue;

    /**
     * Shares the caller's containers instead of making its own.
     */
    public BitmapPool(SparseArray<byte[]> byteBuffers,
                      SparseArray<int[]> intBuffers,
                      LinkedBlockingQueue<Bitmap> bitmapQueue) {
      this.byteBuffers = byteBuffers;
      this.intBuffers = intBuffers;
      this.bitmapQueue = bitmapQueue;
    }
    // 添加到队列，不成功一出一放
    public void offerBitmap(Bitmap bitmap) {
      // The queue holds at most two bitmaps. If it is full, the oldest is evicted and recycled,
      // then the new one is offered again. Example: with A and B queued, offering C drops and
      // recycles A, leaving B and C.
      if (!bitmapQueue.offer(bitmap)) {
        Bitmap old = bitmapQueue.poll();
        if (old != null && !old.isRecycled()) {
          old.recycle();
        }
        // If the second offer still fails because the queue refilled in between, the incoming
        // bitmap is recycled so it is not left unreferenced and unrecycled.
        if (!bitmapQueue.offer(bitmap) && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
    }
    // 获取byte[]，有缓存则复用
    @Override
    public byte[] obtainBytes(int capacity) {
      // Only an exact size match is reused; a cached 1024-byte array is not handed out for a
      // request of 1000.
      byte[] bytes = byteBuffers.get(capacity);
      if (bytes == null) {
        bytes = new byte[capacity];
      } else {
        // Removed from the cache while in use, so the same array is not handed to a second caller.
        byteBuffers.delete(capacity);
      }
      return bytes;
    }
  }
}
