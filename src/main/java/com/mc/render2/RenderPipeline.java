/*
 * Runs each frame's texture through an ordered list of GL filters built from a preassembling
 * group's markers. start needs a live Context. It uploads vertex and UV coordinates into GPU
 * buffers and creates one filter per marker at the same index. stop destroys the filters and
 * deletes the buffers, and each of the two returns early when already in that state. process,
 * which runs only after start, passes size changes to every filter and feeds the current mesh,
 * timestamp, direction and face or skin values into each filter type. It then chains applyFilter
 * so each output texture id becomes the next filter's input, and writes the final id back to the
 * state.
 */
package com.mc.render2;

import android.content.Context;
import android.opengl.GLES30;
import android.os.Looper;

import com.mc.api.Marker;
import com.mc.filter4.BeautyStep;
import com.mc.filter4.Effect;
import com.mc.filter4.FilterChain;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.lut.LookupFilter;
import com.mc.lut.LookupImage;
import com.mc.mesh.MeshState;
import com.mc.beauty.BeautyEngine;
import com.mc.beauty.ContextFilterStep;
import com.mc.params.EffectArrayHolder;
import com.mc.params.EffectWrapper;
import com.mc.params.FaceParams;
import com.mc.params.SingleEffectHolder;
import com.mc.params.SkinParams;
import com.mc.params.Snapshot;
import com.mc.render5.Pipeline;
import com.mc.track.TrackState;
import com.mc.videokit.kit.preassembling.MCPreassemblingGroup;
import com.mc.warp.FaceValues;
import com.mc.warp.WarpStep;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RenderPipeline extends Pipeline<TrackState> {

  /**
   * Held weakly so the pipeline does not keep the Context alive; if it has been collected, start
   * returns without preparing.
   */
  public final WeakReference<Context> contextRef;

  /**
   * Passed to lookup filters when they are created in start.
   */
  public final WeakReference<Looper> looperRef;

  public final MCPreassemblingGroup group;

  /**
   * Receives two values from a SkinParams marker in start; they are handed to ContextFilterStep on
   * every process call.
   */
  public final BeautyEngine overlayParams;

  /**
   * Receives twelve values from a FaceParams marker in start; they are copied into WarpStep on
   * every process call.
   */
  public final FaceValues transformParams;

  /**
   * Same length and index order as group.filters. A slot whose marker matches no handled type
   * stays null and is skipped.
   */
  public final GlFilter[] filters;

  /**
   * Setting an entry to false bypasses every filter of that kind in process. LookupFilter has no
   * switch and always runs.
   */
  public final boolean[] enabledFilters;

  /**
   * When true, lookup filters take an offset from their stored start time instead of restarting
   * it, and beauty steps receive the flag with each frame.
   */
  public boolean reversed;

  public boolean prepared;

  /**
   * GL buffer name, or -1 when none is allocated.
   */
  public int texCoordBuffer;

  public int vertexBuffer;

  /**
   * Last size pushed to the filters. stop resets it to 0, so the first process after a restart
   * always resizes.
   */
  public int viewWidth;
  public int viewHeight;

  /**
   * Mesh handed to the contextual, beauty and warp filters on each process call, and dropped by
   * stop.
   */
  public MeshState frameTexture;

  public RenderPipeline(Context context, Looper looper, MCPreassemblingGroup group) {
    contextRef = new WeakReference<>(context);
    looperRef = new WeakReference<>(looper);
    this.group = group;
    overlayParams = new BeautyEngine();
    transformParams = new FaceValues();
    // Only sized here; the slots are filled in start.
    filters = new GlFilter[group.filters.length];
    // Four switches, in order: ContextFilterStep, WarpStep, FilterChain (a group of steps) and BeautyStep;
    // process checks them by these indices.
    enabledFilters = new boolean[4];
    texCoordBuffer = -1;
    vertexBuffer = -1;
    // 默认4类filter全部启用
    Arrays.fill(enabledFilters, true);
  }

  /**
   * Before start every slot is null, so nothing is updated.
   */
  public void setFrames(Looper looper, LookupImage[] frames, int query, long timeMs, float intensity) {
    for (int i = 0, l = filters.length; i < l; i++) {
      GlFilter filter = filters[i];
      if (filter instanceof LookupFilter) {
        LookupFilter lut = (LookupFilter) filter;
        lut.setFrames(looper, frames, query, timeMs, intensity);
      }
    }
  }

  @Override
  public boolean isReady() {
    return prepared;
  }

  @Override
  public void start() {
    if (prepared) {
      return;
    }
    Context context = contextRef.get();
    if (context == null) {
      return;
    }
    //顶点数组存储到gpu
    FloatBuffer buffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
    vertexBuffer = GlUtils.genBuffer();
    GlUtils.bindBufferData(vertexBuffer, buffer);
    ((Buffer) buffer).clear();
    //UV坐标存储到gpu
    buffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);
    texCoordBuffer = GlUtils.genBuffer();
    GlUtils.bindBufferData(texCoordBuffer, buffer);
    ((Buffer) buffer).clear();

    // Mapping: Snapshot becomes a LookupFilter, SkinParams a ContextFilterStep, FaceParams a
    // WarpStep, and SingleEffectHolder or EffectWrapper a single BeautyStep. EffectArrayHolder
    // becomes a FilterChain of BeautySteps.
    for (int i = 0, l = group.filters.length; i < l; i++) {
      Marker marker = group.filters[i];
      if (marker instanceof Snapshot) {
        Snapshot lut = (Snapshot) marker;
        LookupFilter filter = new LookupFilter();
        filter.initProgram();
        filter.setFrames(looperRef.get(), lut.items, lut.count, lut.timestamp, lut.scale);
        filters[i] = filter;
      } else if (marker instanceof SkinParams) {
        SkinParams skin = (SkinParams) marker;
        // Every SkinParams marker writes the same two slots, so with several markers the last one
        // wins. The same holds for the twelve face values below.
        for (int j = 0; j < 2; j++) {
          overlayParams.values[j] = skin.skin.values[j];
        }
        GlFilter filter = new ContextFilterStep(context);
        filter.initProgram();
        filters[i] = filter;
      } else if (marker instanceof FaceParams) {
        FaceParams face = (FaceParams) marker;
        for (int j = 0; j < 12; j++) {
          transformParams.values[j] = face.faceValues.values[j];
        }
        GlFilter filter = new  WarpStep();
        filter.initProgram();
        filters[i] = filter;
      } else if (marker instanceof SingleEffectHolder) {
        SingleEffectHolder lut = (SingleEffectHolder) marker;
        BeautyStep filter = new BeautyStep();
        filter.initProgram();
        filter.enqueueTask(lut.effect);
        filters[i] = filter;
      } else if (marker instanceof EffectArrayHolder) {
        List<BeautyStep> frames = new ArrayList<>();
        EffectArrayHolder arr = (EffectArrayHolder) marker;
        for (Effect effect : arr.effects) {
          BeautyStep step = new BeautyStep();
          // Steps inside a group are set up here too; the group's own program is set up below.
          step.initProgram();
          step.enqueueTask(effect);
          frames.add(step);
        }
        // Sized exactly to the list, so toArray fills this array rather than allocating another.
        BeautyStep[] steps = new BeautyStep[frames.size()];
        frames.toArray(steps);
        GlFilter filter = new FilterChain(steps);
        filter.initProgram();
        filters[i] = filter;
      } else if (marker instanceof EffectWrapper) {
        EffectWrapper lut = (EffectWrapper) marker;
        BeautyStep filter = new BeautyStep();
        filter.initProgram();
        filter.enqueueTask(lut.effect);
        filters[i] = filter;
      }
    }
    // Set only after every slot is built, so process never sees a half-built list.
    prepared = true;
  }

  /**
   * 销毁所有filter的opengl资源。
   */
  @Override
  public void stop() {
    if (!prepared) {
      return;
    }
    // Dropping the mesh means a later restart does not draw a mesh from before the stop.
    frameTexture = null;
    for (int i = 0, l = filters.length; i < l; i++) {
      GlFilter filter = filters[i];
      // The slot is cleared before destroy, so the array never holds a destroyed filter.
      filters[i] = null;
      if (filter != null) {
        filter.destroy();
      }
    }
    // Read and reset first, so each buffer name is deleted at most once.
    int temp = vertexBuffer;
    vertexBuffer = -1;
    if (temp != -1) {
      GLES30.glDeleteBuffers(1, new int[]{temp}, 0);
    }
    temp = texCoordBuffer;
    texCoordBuffer = -1;
    if (temp != -1) {
      GLES30.glDeleteBuffers(1, new int[]{temp}, 0);
    }
    viewWidth = 0;
    viewHeight = 0;
    prepared = false;
  }

  /**
   * 设置渲染区域。和帧状态变更。{@link TrackState}
   */
  @Override
  public void process(TrackState state) {
    if (!prepared) {
      return;
    }
    //初始化宽高，判断有没有变化
    int width = state.width;
    int height = state.height;
    // Runs only when the size differs. For example, the first frame after start at 1080x1920
    // differs from 0x0, so each filter gets its display size, then a framebuffer, then its frame
    // size.
    if (viewWidth != width || viewHeight != height) {
      viewWidth = width;
      viewHeight = height;
      for (int i = 0, l = filters.length; i < l; i++) {
        GlFilter filter = filters[i];
        if (filter != null) {
          filter.displayWidth = width;
          filter.displayHeight = height;
          filter.onDisplaySizeChanged(width, height);
          filter.setupFramebuffer(width, height);
          filter.frameWidth = width;
          filter.frameHeight = height;
          filter.onFrameSizeChanged(width, height);
        }
      }
    }
    long timestamp = state.timestampMs;
    boolean reversed = this.reversed;
    MeshState frameTexture = this.frameTexture;
    for (GlFilter filter : filters) {
      if (filter instanceof  ContextFilterStep) {
        ((ContextFilterStep) filter).update(frameTexture, overlayParams);
      } else if (filter instanceof BeautyStep) {
        ((BeautyStep) filter).setInputFrame(frameTexture, timestamp, reversed);
      } else if (filter instanceof FilterChain) {
        FilterChain group = (FilterChain) filter;
        for (BeautyStep step : group.filters) {
          if (step != null) {
            step.setInputFrame(frameTexture, timestamp, reversed);
          }
        }
      } else if (filter instanceof WarpStep) {
        WarpStep warp = (WarpStep) filter;
        FaceValues transformParams = this.transformParams;
        warp.mesh = frameTexture;
        if (transformParams != null) {
          float[] values = transformParams.values;
          float[] target = warp.values;
          // Copies as many values as the warp filter's own array holds.
          System.arraycopy(values, 0, target, 0, target.length);
        }
      } else if (filter instanceof LookupFilter) {
        LookupFilter lookupFilter = (LookupFilter) filter;
        // Forward playback keeps startTime at the current timestamp, so the last forward time
        // becomes the reference when playback reverses. For example, startTime 5000 and timestamp
        // 4200 give an offset of 800.
        if (reversed) {
          lookupFilter.timeOffset = lookupFilter.startTime - timestamp;
        } else {
          lookupFilter.startTime = timestamp;
        }
      }
    }
    //输入纹理id，依次经过各filter处理
    int frame = state.faceId;
    //filter数量
    int length = this.filters.length;
    GlFilter[] filters = this.filters;
    boolean[] enabledFilters = this.enabledFilters;
    int vertexBuffer = this.vertexBuffer;
    int texCoordBuffer = this.texCoordBuffer;
    // Example: with filters [lookup, warp] and the warp switch off, input texture 7 goes to
    // lookup, its result goes straight on because warp is skipped, and that result is stored.
    for (int i = 0; i < length; i++) {
      GlFilter filter = filters[i];
      // instanceof is false for null, so a null slot passes the four switch checks and is caught
      // by the final null check.
      if ((enabledFilters[0] || !(filter instanceof ContextFilterStep))
              && (enabledFilters[1] || !(filter instanceof WarpStep))
              && (enabledFilters[2] || !(filter instanceof FilterChain))
              && (enabledFilters[3] || !(filter instanceof BeautyStep))
              && filter != null) {
        frame = filter.applyFilter(frame, vertexBuffer, texCoordBuffer);
      }
    }
    // Written back so the caller reads the final output texture id from the same state.
    state.faceId = frame;
  }
}
