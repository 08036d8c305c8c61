/*
 * Runs a five-step GL filter chain over camera frames, drives it with face landmarks detected from
 * each frame's NV21 bytes, then can compose the result with a task-driven overlay. start builds
 * the GL buffers and steps, process handles each frame, and stop tears everything down; process
 * does nothing until start has succeeded. For each frame, process detects a face and swaps the
 * mesh into lastFaceResult, recycling the old mesh into the tracker's pool. It then pushes size
 * changes to the steps and either hands the frame to an installed RenderPipeline or runs the steps
 * itself. The beautyEngine and faceValues stores forward to whichever RenderPipeline is active.
 */
package com.mc.facefilter;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES30;
import android.os.Looper;

import com.mc.beauty.BeautyEngine;
import com.mc.beauty.ContextFilterStep;
import com.mc.filter4.BeautyStep;
import com.mc.render7.Renderer;
import com.mc.facetrack.FaceTrackManager;
import com.mc.facetrack.FaceTracker;
import com.mc.transform.FrameBuffer;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.lut.LookupFilter;
import com.mc.mesh.MeshConfig;
import com.mc.mesh.MeshReleaser;
import com.mc.mesh.MeshState;
import com.mc.render.FrameRenderer;
import com.mc.render2.RenderPipeline;
import com.mc.render5.Frame;
import com.mc.task.RenderTask;
import com.mc.timeline.RecordClock;
import com.mc.render5.Pipeline;
import com.mc.taskqueue.TaskQueue;
import com.mc.texture2.EglTextureEnqueuer;
import com.mc.track.TrackState;
import com.mc.recorder.EncoderOptions;
import com.mc.videokit.kit.record.filter.MCCameraRecorderColorLookupTableResource;
import com.mc.videokit.utils.MCLogger;
import com.mc.warp.FaceValues;
import com.mc.warp.WarpStep;
import com.megvii.facepp.multi.sdk.FaceDetectApi;
import com.megvii.facepp.multi.sdk.FacePPImage;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * start, stop and process issue OpenGL ES calls, so they must run on a thread where the GL context
 * is current.
 */
public final class FaceFilterGroup extends Pipeline {
    /**
     * Switches indexed like steps, all true at construction; process skips a disabled step and
     * passes its input texture through unchanged.
     */
    public final boolean[] stepEnabled;
    /**
     * Slots filled by start: 0 is a ContextFilterStep, 1 and 4 are BeautySteps, 2 is a WarpStep
     * and 3 is a LookupFilter. process applies them in index order, so the lookup runs between the
     * warp and the second beauty step. The slots are null before start and again after stop.
     */
    public final GlFilter[] steps;
    /**
     * Source of face detection; when null, process skips detection and leaves lastFaceResult
     * unchanged.
     */
    public FaceTrackManager faceTrackStage;
    public final BeautyEngine beautyEngine;
    public final FaceValues faceValues;
    /**
     * The pipeline process last adopted and renders with; it only changes inside process or
     * through the fields directly.
     */
    public RenderPipeline previousFrame;
    /**
     * The pipeline requested; process adopts it into previousFrame when the two differ, and
     * getActiveFrame prefers it.
     */
    public RenderPipeline currentFrame;

    /**
     * Pipelines retired by a switch; process and stop drain it and stop only the ones that were
     * prepared.
     */
    public final LinkedBlockingQueue<RenderPipeline> frameQueue;

    /**
     * The looper and the lookup table together supply LUT frames, to step 3 in start and to each
     * pipeline on its first use; both must be set or no frames are applied.
     */
    public Looper looper;
    public MCCameraRecorderColorLookupTableResource lookupTable;
    /**
     * Renderer given to setPendingLutState while step 4 did not exist; start queues it on the new
     * BeautyStep and clears this field.
     */
    public Renderer pendingLutState;
    /**
     * Mesh from the latest detection, or null when the last tracked frame had no face;
     * swapFaceResult replaces it and returns the old one for recycling.
     */
    public MeshState lastFaceResult;
    public final WeakReference<Context> contextRef;
    /**
     * GL buffer object names for the quad, -1 while none exists; start creates them and stop
     * deletes them and restores -1.
     */
    public int texCoordBuffer;
    public int vertexBuffer;
    /**
     * Optional composition stage run after the chain; when null, the track keeps the chain's
     * output.
     */
    public final TaskQueue glPipeline;
    /**
     * Set by start only when the Context is still reachable; process returns early and stop does
     * nothing while it is false.
     */
    public boolean initialized;
    /**
     * Frame size last pushed to the steps, compared with each incoming frame's size.
     */
    public int width;
    public int height;

    /**
     * When true, new pipelines are marked reversed, the LUT keeps its start time and records an
     * offset, and the composition task's pts moves with elapsed time.
     */
    public boolean mirrored;
    /**
     * Clocks of a recording: when its first frame was recorded, and the clock effects animate by;
     * paused holds effect time while the recording is paused.
     */
    public final RecordClock recordClock = new RecordClock();
    public final RecordClock animationClock = new RecordClock();
    public boolean paused;

    /**
     * Only indices 0 to 4 are accepted, others are ignored. The change is also copied into the
     * active pipeline's enabledFilters, whose order differs: step 0 goes to slot 0, step 2 to slot
     * 1, step 1 to slot 2 and step 4 to slot 3; step 3 has no slot there and affects only the
     * built-in chain.
     */
    public void setStepEnabled(int step, boolean enabled) {
        if (step >= 0 && step < stepEnabled.length) {
            stepEnabled[step] = enabled;
            if (step == 0) {
                RenderPipeline currentFrame = getActiveFrame();
                if (currentFrame != null) {
                    currentFrame.enabledFilters[0] = enabled;
                }
            } else if (step == 2) {
                RenderPipeline currentFrame = getActiveFrame();
                if (currentFrame != null) {
                    currentFrame.enabledFilters[1] = enabled;
                }
            } else if (step == 1) {
                RenderPipeline currentFrame = getActiveFrame();
                if (currentFrame != null) {
                    currentFrame.enabledFilters[2] = enabled;
                }
            } else if (step == 4) {
                RenderPipeline currentFrame = getActiveFrame();
                if (currentFrame != null) {
                    currentFrame.enabledFilters[3] = enabled;
                }
            }
        }
    }

    @Override
    public void stop() {
        if (initialized) {
            lastFaceResult = null;
            // Each slot is nulled before its filter is destroyed, so the array does not keep a
            // destroyed filter.
            for (int i = 0; i < steps.length; i++) {
                GlFilter filter = steps[i];
                steps[i] = null;
                if (filter != null) {
                    filter.destroy();
                }
            }
            // The name is copied out and the field reset to -1 before deletion, so the field never
            // holds a deleted name.
            if (vertexBuffer != -1) {
                int[] buffers = new int[1];
                buffers[0] = vertexBuffer;
                vertexBuffer = -1;
                GLES30.glDeleteBuffers(1, buffers, 0);
            }
            if (texCoordBuffer != -1) {
                int[] buffers = new int[1];
                buffers[0] = texCoordBuffer;
                texCoordBuffer = -1;
                GLES30.glDeleteBuffers(1, buffers, 0);
            }
            // The composition renderer drops its client-side buffers and program, and every cached
            // size goes to -1. This makes the first composed frame after the next start recompute
            // both the write and the read texture coordinates.
            TaskQueue glPipeline = this.glPipeline;
            if (glPipeline != null) {
                FrameRenderer renderer = glPipeline.bufferPool.muxer;
                FloatBuffer vertexData = renderer.vertexBuffer;
                renderer.vertexBuffer = null;
                if (vertexData != null) {
                    vertexData.clear();
                }
                FloatBuffer textureData = renderer.textureBuffer;
                renderer.textureBuffer = null;
                if (textureData != null) {
                    textureData.clear();
                }
                renderer.height = -1;
                renderer.width = -1;
                renderer.filter.destroy();
                renderer.active = false;
                glPipeline.lastHeight = -1;
                glPipeline.lastWidth = -1;
                glPipeline.lastReadHeight = -1;
                glPipeline.lastReadWidth = -1;
                glPipeline.bufferHeight = -1;
                glPipeline.bufferWidth = -1;
                // The running overlay task releases its resources, then all pending work is
                // cancelled.
                RenderTask producer = glPipeline.currentTask;
                if (producer != null) {
                    producer.release();
                }
                glPipeline.cancelAll();
            }
            // Both pipelines are stopped, but the references are kept, so they remain the
            // requested and adopted pipelines.
            if (previousFrame != null) {
                previousFrame.stop();
            }
            if (currentFrame != null) {
                currentFrame.stop();
            }

            // Pipelines still waiting in the queue are stopped only if they were prepared; the
            // queue ends empty.
            RenderPipeline cursor;
            while ((cursor = frameQueue.poll()) != null) {
                if (cursor.prepared) {
                    cursor.stop();
                }
            }
            width = -1;
            height = -1;
            initialized = false;
        }
    }

    @Override
    public void start() {
        // Does nothing when already initialized or when the Context has been collected; in the
        // second case initialized stays false and process keeps returning early.
        if (!initialized) {
            Context context = contextRef.get();
            if (context != null) {
                // The quad's vertex and texture coordinates go into GL buffer objects; the client
                // FloatBuffers are needed only for the upload.
                float[] vertices = GlConstants.VERTICES;
                float[] texCoords = GlConstants.TEXTURE_POSITIONS;

                FloatBuffer verticeBuffer = GlUtils.toFloatBuffer(vertices);
                vertexBuffer = GlUtils.createBuffer();
                GlUtils.uploadBuffer(vertexBuffer, verticeBuffer);
                verticeBuffer.clear();

                FloatBuffer texCoordBuffer = GlUtils.toFloatBuffer(texCoords);
                this.texCoordBuffer = GlUtils.createBuffer();
                GlUtils.uploadBuffer(this.texCoordBuffer, texCoordBuffer);
                texCoordBuffer.clear();

                // The lookup step is built first so its LUT frames can be set right after its
                // program exists; when the resource has no frames, setFrames is called with no
                // looper and no frames instead.
                LookupFilter lookupFilter = new LookupFilter();
                steps[3] = lookupFilter;
                steps[3].initProgram();

                Looper looper = this.looper;
                MCCameraRecorderColorLookupTableResource lookupTable = this.lookupTable;
                if (looper != null && lookupTable != null) {
                    if (lookupTable.frames != null && lookupTable.frames.length > 0) {
                        lookupFilter.setFrames(looper, lookupTable.frames, lookupTable.loopType, lookupTable.intervalNanoseconds, lookupTable.intensity);
                    } else {
                        lookupFilter.setFrames(null, null, 1, 0, 1.0f);
                    }
                }

                // Step 4 is also kept as beautyFilter so a renderer stashed by setPendingLutState
                // can be queued on it.
                steps[0] = new ContextFilterStep(context);
                steps[0].initProgram();

                steps[1] = new BeautyStep();
                steps[1].initProgram();

                steps[2] = new WarpStep();
                steps[2].initProgram();

                BeautyStep beautyFilter = new BeautyStep();
                steps[4] = beautyFilter;
                steps[4].initProgram();

                // The stashed renderer is handed over with finishPending first, the same order
                // setPendingLutState uses, and the field is cleared so it is queued once.
                Renderer pendingLutState = this.pendingLutState;
                this.pendingLutState = null;
                if (pendingLutState != null) {
                    beautyFilter.finishPending();
                    beautyFilter.enqueueTask(pendingLutState);
                }

                // The composition renderer gets direct native-order buffers at four bytes per
                // float, both sized from texCoords.length. It renders at once only if it already
                // has a positive size, and it is marked active either way.
                TaskQueue taskQueue = glPipeline;
                if (taskQueue != null) {
                    FrameRenderer renderer = taskQueue.bufferPool.muxer;
                    ByteBuffer vertexBytes = ByteBuffer.allocateDirect(texCoords.length * 4);
                    vertexBytes.order(ByteOrder.nativeOrder());
                    renderer.vertexBuffer = vertexBytes.asFloatBuffer();
                    ByteBuffer textureBytes = ByteBuffer.allocateDirect(texCoords.length * 4);
                    textureBytes.order(ByteOrder.nativeOrder());
                    renderer.textureBuffer = textureBytes.asFloatBuffer();
                    renderer.filter.initProgram();
                    if (renderer.width > 0 && renderer.height > 0) {
                        renderer.render();
                    }
                    renderer.active = true;
                }
                // Reached only on the path where the Context was available.
                initialized = true;
            }
        }
    }

    @Override
    public void process(final Frame frame) {
        // The frame must be a TrackState, or the cast throws ClassCastException; this happens
        // before the initialized check.
        TrackState track = (TrackState) frame;
        if (!initialized) {
            return;
        }
        // A frame with no image buffer or no face rect yields a null result, which clears
        // lastFaceResult through swapFaceResult.
        FaceTrackManager faceTrack = faceTrackStage;
        if (faceTrack != null) {
            MeshState faceResult = null;

            TrackState.ImageBuffer imageBuffer = track.getBuffer();
            RectF faceRect = track.getFaceRect();
            if (imageBuffer != null && faceRect != null) {
                byte[] data = imageBuffer.data;
                int width = imageBuffer.width;
                int height = imageBuffer.height;
                // The buffer's stride field is read as the rotation; only 90, 180 and 270 are
                // handled below, and any other value behaves like 0.
                int rotation = imageBuffer.stride;
                RenderPipeline currentFrame = getActiveFrame();
                // True when the active pipeline's group contains makeup, or, with no pipeline,
                // when step 1 is enabled and its BeautyStep has queued tasks. It selects the
                // detector mode and whether an image rotation is set.
                boolean isBackCamera;
                if (currentFrame != null) {
                    isBackCamera = currentFrame.group.containsMakeup;
                } else {
                    isBackCamera = false;
                    if (stepEnabled[1]) {
                        GlFilter step = steps[1];
                        if (step instanceof BeautyStep) {
                            BeautyStep beautyFilter = (BeautyStep) step;
                            if (beautyFilter.queuedTasks.size() > 0) {
                                isBackCamera = true;
                            }
                        }
                    }
                }

                FaceTracker tracker = faceTrack.tracker;
                MeshState detected;
                // The labeled block is left by break with a filled mesh; every path that fails a
                // check falls through to detected = null.
                detection:
                {
                    if (data != null && data.length > 0) {
                        EncoderOptions config = tracker.frameProcessor;
                        FacePPImage.Builder imageBuilder = tracker.imageBuilder;
                        if (config != null && imageBuilder != null) {
                            FaceDetectApi detectApi = tracker.faceDetector;
                            if (detectApi != null) {
                                FaceDetectApi.FaceppConfig faceppConfig = tracker.detectConfig;
                                if (faceppConfig != null) {
                                    // flip is true only when cameraMode and running are both set;
                                    // it mirrors the crop rect and is recorded on the mesh.
                                    boolean cameraMode = config.cameraMode;
                                    boolean flip = cameraMode && config.running;
                                    imageBuilder.setMode(cameraMode ? 2 : 3).setWidth(width).setHeight(height).setData(data);
                                    // The detector config is pushed again only when its mode
                                    // actually changes. In this branch, 90 and 270 are passed to
                                    // the builder swapped and 180 unchanged; in the other branch
                                    // no rotation is set here.
                                    if (isBackCamera) {
                                        if (faceppConfig.detectionMode != 0) {
                                            faceppConfig.detectionMode = 0;
                                            detectApi.setFaceppConfig(faceppConfig);
                                        }
                                        if (rotation == 90) {
                                            imageBuilder.setRotation(270);
                                        } else if (rotation == 180) {
                                            imageBuilder.setRotation(180);
                                        } else if (rotation == 270) {
                                            imageBuilder.setRotation(90);
                                        } else {
                                            imageBuilder.setRotation(0);
                                        }
                                    } else if (faceppConfig.detectionMode != 1) {
                                        faceppConfig.detectionMode = 1;
                                        detectApi.setFaceppConfig(faceppConfig);
                                    }
                                    FaceDetectApi.Face[] faces;
                                    // Timing is logged only when sensorEnabled is set; both
                                    // branches run the same detection.
                                    if (tracker.sensorEnabled) {
                                        long startMillis = System.currentTimeMillis();
                                        faces = detectApi.detectFace(imageBuilder.build());
                                        MCLogger.v("MCFaceTrack", "face track during time = %1$d ms",
                                                Long.valueOf(System.currentTimeMillis() - startMillis));
                                    } else {
                                        faces = detectApi.detectFace(imageBuilder.build());
                                    }
                                    if (faces != null && faces.length > 0) {
                                        // Crop rect in the rotated image space
                                        float left = faceRect.left;
                                        float right = faceRect.right;
                                        float top = faceRect.top;
                                        float bottom = faceRect.bottom;
                                        // Rotates the normalized crop rect into the rotated image.
                                        // Example for 90: left 0.1, top 0.2, right 0.5, bottom 0.6
                                        // becomes left 0.2, top 0.5, right 0.6, bottom 0.9. For
                                        // 270, the axes are swapped without inversion.
                                        if (rotation == 90) {
                                            float oldLeft = 1.0F - left;
                                            left = top;
                                            top = 1.0F - right;
                                            right = bottom;
                                            bottom = oldLeft;
                                        } else if (rotation == 180) {
                                            float newLeft = 1.0F - right;
                                            right = 1.0F - left;
                                            float newTop = 1.0F - bottom;
                                            bottom = 1.0F - top;
                                            top = newTop;
                                            left = newLeft;
                                        } else if (rotation == 270) {
                                            float swap = top;
                                            top = left;
                                            left = swap;
                                            swap = bottom;
                                            bottom = right;
                                            right = swap;
                                        }
                                        // Mirrors horizontally: left 0.2, right 0.6 becomes left
                                        // 0.4, right 0.8.
                                        if (flip) {
                                            float newRight = 1.0F - left;
                                            left = 1.0F - right;
                                            right = newRight;
                                        }
                                        // The sensor tilt feeds the mesh rotation only in camera
                                        // mode, otherwise 0.
                                        int orientation = config.cameraMode ? tracker.orientationSensor.tiltState : 0;
                                        // Only the first face is used; landmarks are requested as
                                        // 106 points, and a face returning any other count gives
                                        // no mesh.
                                        FaceDetectApi.Face face = faces[0];
                                        if (face != null) {
                                            detectApi.getLandmark(face, 106, true);
                                            if (face.points.length == 106) {
                                                // Meshes are reused from the tracker's pool, which
                                                // process refills with replaced meshes; a new one is
                                                // made only when the pool is empty. uploaded is
                                                // reset because the contents are about to be
                                                // rewritten.
                                                detected = tracker.nativeResources.pendingStates.poll();
                                                if (detected == null) {
                                                    detected = new MeshState();
                                                }
                                                detected.uploaded = false;
                                                detected.rotation = orientation;
                                                detected.mirrored = flip;
                                                if (config.poseEnabled) {
                                                    detectApi.getPose3D(face);
                                                }
                                                // Pitch goes to centerY, and yaw goes to radius,
                                                // negated when running. In camera mode, roll goes to
                                                // centerX offset by π/2: roll - π/2 when running is
                                                // false, -(roll + π/2) otherwise; outside camera
                                                // mode, roll is stored as is.
                                                detected.centerY = face.pitch;
                                                boolean frontCamera = !config.running;
                                                float yaw = face.yaw;
                                                detected.radius = !frontCamera ? -yaw : yaw;
                                                detected.centerX = config.cameraMode
                                                        ? (float) (frontCamera ? -(1.5707963267948966 - face.roll)
                                                        : -(face.roll + 1.5707963267948966)) : face.roll;
                                                int meshMode = MeshConfig.mode;
                                                if (width > 0 && height > 0) {
                                                    // Average RGB of up to five landmark samples, converted from NV21
                                                    int ySize = width * height;
                                                    PointF[] points = face.points;
                                                    int sampleX = (int) points[45].x;
                                                    int sampleY = (int) points[45].y;
                                                    int red;
                                                    int blue;
                                                    int green;
                                                    int sampleCount;
                                                    if (sampleX >= 0 && sampleX < width && sampleY >= 0 && sampleY < height) {
                                                        // NV21 stores the Y plane, then interleaved V,U
                                                        // pairs shared by each 2x2 block, so the chroma row
                                                        // is sampleY/2 and the column is rounded down to
                                                        // even. Example 640x480 at (101, 51): Y at 32741, V
                                                        // at 307200 + 16100 = 323300, U at 323301. The RGB
                                                        // lines use the fixed-point BT.601 limited-range
                                                        // formula, with coefficients scaled by 256, +128 for
                                                        // rounding and >> 8, each channel clamped to 0..255.
                                                        int uvIndex = sampleY / 2 * width + sampleX - sampleX % 2;
                                                        int luma = data[width * sampleY + sampleX] & 0xff;
                                                        int uvOffset = uvIndex + ySize;
                                                        int vValue = data[uvOffset] & 0xff;
                                                        int uValue = data[uvOffset + 1] & 0xff;
                                                        int lumaTerm = (luma - 16) * 298;
                                                        int vDelta = vValue - 128;
                                                        int uDelta = uValue - 128;
                                                        red = Math.min(Math.max((vDelta * 409 + lumaTerm + 128) >> 8, 0), 255);
                                                        green = Math.min(Math.max((lumaTerm - vDelta * 208 - uDelta * 100 + 128) >> 8, 0), 255);
                                                        blue = Math.min(Math.max((lumaTerm + uDelta * 516 + 128) >> 8, 0), 255);
                                                        sampleCount = 1;
                                                    } else {
                                                        sampleCount = 0;
                                                        blue = 0;
                                                        green = 0;
                                                        red = 0;
                                                    }
                                                    points = face.points;
                                                    // Same conversion at the midpoint of two landmarks,
                                                    // added only when the midpoint lies inside the
                                                    // image.
                                                    sampleX = (int) ((points[82].x + points[8].x) / 2.0F);
                                                    sampleY = (int) ((points[82].y + points[8].y) / 2.0F);
                                                    if (sampleX >= 0 && sampleX < width && sampleY >= 0 && sampleY < height) {
                                                        int uvIndex = sampleY / 2 * width + sampleX - sampleX % 2;
                                                        int luma = data[width * sampleY + sampleX] & 0xff;
                                                        int uvOffset = uvIndex + ySize;
                                                        int vValue = data[uvOffset] & 0xff;
                                                        int uValue = data[uvOffset + 1] & 0xff;
                                                        int lumaTerm = (luma - 16) * 298;
                                                        int vDelta = vValue - 128;
                                                        int uDelta = uValue - 128;
                                                        red += Math.min(Math.max((vDelta * 409 + lumaTerm + 128) >> 8, 0), 255);
                                                        green += Math.min(Math.max((lumaTerm - vDelta * 208 - uDelta * 100 + 128) >> 8, 0), 255);
                                                        blue += Math.min(Math.max((lumaTerm + uDelta * 516 + 128) >> 8, 0), 255);
                                                        sampleCount++;
                                                    }
                                                    points = face.points;
                                                    sampleX = (int) ((points[83].x + points[24].x) / 2.0F);
                                                    sampleY = (int) ((points[83].y + points[24].y) / 2.0F);
                                                    if (sampleX >= 0 && sampleX < width && sampleY >= 0 && sampleY < height) {
                                                        int uvIndex = sampleY / 2 * width + sampleX - sampleX % 2;
                                                        int luma = data[width * sampleY + sampleX] & 0xff;
                                                        int uvOffset = uvIndex + ySize;
                                                        int vValue = data[uvOffset] & 0xff;
                                                        int uValue = data[uvOffset + 1] & 0xff;
                                                        int lumaTerm = (luma - 16) * 298;
                                                        int vDelta = vValue - 128;
                                                        int uDelta = uValue - 128;
                                                        red += Math.min(Math.max((vDelta * 409 + lumaTerm + 128) >> 8, 0), 255);
                                                        green += Math.min(Math.max((lumaTerm - vDelta * 208 - uDelta * 100 + 128) >> 8, 0), 255);
                                                        blue += Math.min(Math.max((lumaTerm + uDelta * 516 + 128) >> 8, 0), 255);
                                                        sampleCount++;
                                                    }
                                                    points = face.points;
                                                    sampleX = (int) ((points[80].x + points[4].x) / 2.0F);
                                                    sampleY = (int) ((points[80].y + points[4].y) / 2.0F);
                                                    if (sampleX >= 0 && sampleX < width && sampleY >= 0 && sampleY < height) {
                                                        int uvIndex = sampleY / 2 * width + sampleX - sampleX % 2;
                                                        int luma = data[width * sampleY + sampleX] & 0xff;
                                                        int uvOffset = uvIndex + ySize;
                                                        int vValue = data[uvOffset] & 0xff;
                                                        int uValue = data[uvOffset + 1] & 0xff;
                                                        int lumaTerm = (luma - 16) * 298;
                                                        int vDelta = vValue - 128;
                                                        int uDelta = uValue - 128;
                                                        red += Math.min(Math.max((vDelta * 409 + lumaTerm + 128) >> 8, 0), 255);
                                                        green += Math.min(Math.max((lumaTerm - vDelta * 208 - uDelta * 100 + 128) >> 8, 0), 255);
                                                        blue += Math.min(Math.max((lumaTerm + uDelta * 516 + 128) >> 8, 0), 255);
                                                        sampleCount++;
                                                    }
                                                    points = face.points;
                                                    sampleX = (int) ((points[81].x + points[28].x) / 2.0F);
                                                    sampleY = (int) ((points[81].y + points[28].y) / 2.0F);
                                                    if (sampleX >= 0 && sampleX < width && sampleY >= 0 && sampleY < height) {
                                                        int uvIndex = sampleY / 2 * width + sampleX - sampleX % 2;
                                                        int luma = data[width * sampleY + sampleX] & 0xff;
                                                        int uvOffset = ySize + uvIndex;
                                                        int vValue = data[uvOffset] & 0xff;
                                                        int uValue = data[uvOffset + 1] & 0xff;
                                                        int lumaTerm = (luma - 16) * 298;
                                                        int vDelta = vValue - 128;
                                                        int uDelta = uValue - 128;
                                                        red += Math.min(Math.max((vDelta * 409 + lumaTerm + 128) >> 8, 0), 255);
                                                        green += Math.min(Math.max((lumaTerm - vDelta * 208 - uDelta * 100 + 128) >> 8, 0), 255);
                                                        blue += Math.min(Math.max((lumaTerm + uDelta * 516 + 128) >> 8, 0), 255);
                                                        sampleCount++;
                                                    }
                                                    // tempPoint receives the mean RGB over the in-bounds
                                                    // samples, each channel clamped to 0..255.
                                                    float[] color = detected.tempPoint;
                                                    float count = sampleCount;
                                                    color[0] = Math.min(Math.max(red * 1.0F / count, 0.0F), 255.0F);
                                                    detected.tempPoint[1] = Math.min(Math.max(green * 1.0F / count, 0.0F), 255.0F);
                                                    detected.tempPoint[2] = Math.min(Math.max(blue * 1.0F / count, 0.0F), 255.0F);
                                                }
                                                // Map landmarks into normalized coordinates of the crop rect
                                                float[] point = new float[2];
                                                // Maps crop edges to -1 and 1. Example: width 640
                                                // with crop left 0.25 and right 0.75, x = 320 gives
                                                // (320 - 160) / 320 * 2 - 1 = 0; y uses top and
                                                // bottom the same way.
                                                for (int index = 0; index < face.points.length; index++) {
                                                    PointF[] points = face.points;
                                                    float x = points[index].x;
                                                    float widthF = width;
                                                    float normX = (x - widthF * left) / (widthF * (right - left)) * 2.0F - 1.0F;
                                                    float y = points[index].y;
                                                    float heightF = height;
                                                    float normY = (y - heightF * top) / (heightF * (bottom - top)) * 2.0F - 1.0F;
                                                    // Undoes the frame rotation on the normalized point;
                                                    // with no rotation y is negated, so up is positive.
                                                    if (rotation == 90) {
                                                        point[0] = -normY;
                                                        point[1] = -normX;
                                                    } else if (rotation == 180) {
                                                        point[0] = -normX;
                                                        point[1] = normY;
                                                    } else if (rotation == 270) {
                                                        point[0] = -normY;
                                                        point[1] = normX;
                                                    } else {
                                                        point[0] = normX;
                                                        point[1] = -normY;
                                                    }
                                                    float[] meshPoints = detected.positions;
                                                    // Points are stored interleaved as x,y, so
                                                    // detected.positions must hold at least 2*106 floats.
                                                    int offset = index * 2;
                                                    meshPoints[offset] = point[0];
                                                    meshPoints[offset + 1] = point[1];
                                                }
                                                break detection;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached by any failed check: empty data, missing tracker parts, no faces, a
                    // null first face, or a wrong point count.
                    detected = null;
                }
                if (detected != null) {
                    // The aspect ratio of the track, e.g. 1280 x 720 gives about 1.78.
                    detected.scale = (detected.offsetX = track.width) / (detected.offsetY = track.height);
                }
                faceResult = detected;
            }
            // Swapping in a null result still returns the previous mesh, so losing the face
            // recycles it.
            MeshState oldFaceResult = swapFaceResult(faceResult);
            // The replaced mesh goes back to the tracker pool that detection polls for its next
            // mesh.
            if (oldFaceResult != null) {
                FaceTracker tracker = faceTrack.tracker;
                MeshReleaser pool = tracker.nativeResources;
                pool.pendingStates.offer(oldFaceResult);
            }
        }
        int frameWidth = track.width;
        int frameHeight = track.height;
        // Sizes are pushed to every created step only when the frame size changes. stop clears
        // the size, so the steps made by the next start get it on their first frame.
        if (width != frameWidth || height != frameHeight) {
            width = frameWidth;
            height = frameHeight;
            for (int i = 0; i < steps.length; i++) {
                GlFilter step = steps[i];
                if (step != null) {
                    step.displayWidth = frameWidth;
                    step.displayHeight = frameHeight;
                    // Each step gets both its display size and its frame size, each set through
                    // the field and the setter, plus the display-size callback.
                    step.setDisplaySize(frameWidth, frameHeight);
                    step.onDisplaySizeChanged(frameWidth, frameHeight);
                    step.frameWidth = frameWidth;
                    step.frameHeight = frameHeight;
                    step.setFrameSize(frameWidth, frameHeight);
                }
            }
        }
        // The track timestamp feeds the beauty steps and the LUT timing below.
        long timestampNs = track.timestampMs;
        boolean isMirrored = mirrored;
        RenderPipeline currentFrame = this.currentFrame;
        RenderPipeline previousFrame = this.previousFrame;
        // Adopts a newly requested pipeline. It is marked reversed from mirrored, made
        // previousFrame, and the pipeline it replaces is queued; the queue is then drained, so the
        // retired pipeline is stopped within this call if prepared. When currentFrame is null,
        // previousFrame also becomes null and the built-in chain renders.
        if (currentFrame != previousFrame) {
            if (currentFrame != null) {
                if (isMirrored) {
                    currentFrame.reversed = true;
                } else {
                    currentFrame.reversed = false;
                }
            }
            this.previousFrame = currentFrame;
            if (previousFrame != null) {
                frameQueue.offer(previousFrame);
            }

            while ((previousFrame = frameQueue.poll()) != null) {
                if (previousFrame.prepared) {
                    previousFrame.stop();
                }
            }
        }

        // With no pipeline, the built-in steps receive the latest mesh, the parameter stores and
        // the timestamp directly.
        RenderPipeline frameToApply = this.previousFrame;
        if (frameToApply == null) {
            MeshState faceResult = lastFaceResult;
            GlFilter stepFilter = steps[0];
            if (stepFilter instanceof ContextFilterStep) {
                ContextFilterStep contextFilter = (ContextFilterStep) stepFilter;
                // With no active pipeline, beautyEngine answers from its own values.
                contextFilter.update(faceResult, beautyEngine);
            }
            stepFilter = steps[1];
            if (stepFilter instanceof BeautyStep) {
                BeautyStep beautyFilter = (BeautyStep) stepFilter;
                beautyFilter.setInputFrame(faceResult, timestampNs, isMirrored);
            }
            stepFilter = steps[2];
            if (stepFilter instanceof WarpStep) {
                WarpStep warpFilter = (WarpStep) stepFilter;
                // The mesh is null when the last frame had no face.
                warpFilter.mesh = faceResult;
                FaceValues values = faceValues;
                if (values != null) {
                    float[] src = values.values;
                    float[] dst = warpFilter.values;
                    // Copies dst.length floats, so values.values must be at least as long as
                    // warpFilter.values.
                    System.arraycopy(src, 0, dst, 0, dst.length);
                }
            }
            stepFilter = steps[4];
            if (stepFilter instanceof BeautyStep) {
                BeautyStep beautyFilter = (BeautyStep) stepFilter;
                beautyFilter.setInputFrame(faceResult, timestampNs, isMirrored);
            }
            // When mirrored, startTime stays fixed and timeOffset records how far the frame has
            // moved past it; startTime 1000 and a frame at 1400 give -400. Otherwise startTime
            // follows every frame.
            stepFilter = steps[3];
            if (stepFilter instanceof LookupFilter) {
                LookupFilter lookupFilter = (LookupFilter) stepFilter;
                if (isMirrored) {
                    lookupFilter.timeOffset = lookupFilter.startTime - timestampNs;
                } else {
                    lookupFilter.startTime = timestampNs;
                }
            }
            frameToApply = null;
        }

        // A pipeline not yet prepared is started on first use and given the same LUT frames as
        // step 3; it then renders the track itself.
        if (frameToApply != null) {
            if (!frameToApply.prepared) {
                frameToApply.start();
                Looper looper = this.looper;
                MCCameraRecorderColorLookupTableResource lookupTable = this.lookupTable;
                if (looper != null && lookupTable != null) {
                    if (lookupTable.frames != null && lookupTable.frames.length > 0) {
                        frameToApply.setFrames(looper, lookupTable.frames, lookupTable.loopType, lookupTable.intervalNanoseconds, lookupTable.intensity);
                    } else {
                        frameToApply.setFrames(null, null, 1, 0, 1.0f);
                    }
                }
            }
            frameToApply.process(track);
        } else {
            // faceId carries the input texture; each enabled, non-null step returns a texture that
            // feeds the next, and the last one is written back. With every step disabled, the
            // input texture passes through.
            int textureId = track.faceId;
            int stepCount = steps.length;
            for (int i = 0; i < stepCount; i++) {
                if (stepEnabled[i]) {
                    GlFilter step = steps[i];
                    if (step != null) {
                        textureId = step.applyFilter(textureId, vertexBuffer, texCoordBuffer);
                    }
                }
            }
            track.faceId = textureId;
        }
        // Composition at the fixed buffer size runs only with a positive buffer size and a valid
        // track; otherwise the track keeps the chain's output and size.
        TaskQueue glPipeline = this.glPipeline;
        if (glPipeline != null) {
            boolean isMirrored2 = mirrored;
            // Pending work is cancelled on every frame before new work is queued.
            glPipeline.cancelAll();

            int bufferWidth = glPipeline.bufferWidth;
            int bufferHeight = glPipeline.bufferHeight;
            if (bufferWidth > 0 && bufferHeight > 0 && track.valid) {
                TrackState pipelineTrack = track;
                // The write-side coordinates are recomputed only when flagged or when the track
                // size changes; the -1 sizes left by stop force this after a restart.
                if (glPipeline.writeSizeDirty || glPipeline.lastWidth != track.width || glPipeline.lastHeight != track.height) {
                    glPipeline.writeSizeDirty = false;
                    FrameBuffer writeBuffer = glPipeline.writeBuffer;
                    writeBuffer.computeScaleTexCoords(1, track.width, track.height, bufferWidth, bufferHeight);
                    glPipeline.lastWidth = track.width;
                    glPipeline.lastHeight = track.height;
                }

                FrameRenderer bufferRenderer = glPipeline.bufferPool.muxer;
                // The frame texture is enqueued first, then the task's result over it when valid;
                // textureId2 ends as the output of the last enqueue.
                bufferRenderer.filter.clearFramebuffer();
                EglTextureEnqueuer bufferPool = glPipeline.bufferPool;
                int textureId = pipelineTrack.faceId;
                FrameBuffer writeBuffer = glPipeline.writeBuffer;
                int textureId2 = bufferPool.enqueueTexture(textureId, writeBuffer.vertices, writeBuffer.texCoords);

                // The task is started lazily, and readiness is checked again because start may
                // leave it not ready.
                RenderTask currentTask = glPipeline.currentTask;
                if (currentTask != null) {
                    if (!currentTask.isReady()) {
                        currentTask.start();
                    }
                    if (currentTask.isReady()) {
                        // With lastPts 1000 and a frame at 1500, startTime becomes 500. When
                        // mirrored, startTime is left alone, and lastPts moves forward by the time
                        // since the previous frame once lastTime has reached it. A negative
                        // lastPts starts the task at 0.
                        if (glPipeline.lastPts >= 0) {
                            if (isMirrored2) {
                                if (glPipeline.lastTime >= glPipeline.lastPts) {
                                    glPipeline.lastPts += pipelineTrack.timestampMs - glPipeline.lastTime;
                                }
                            } else {
                                currentTask.startTime = pipelineTrack.timestampMs - glPipeline.lastPts;
                            }
                        } else {
                            currentTask.startTime = 0;
                        }

                        // The result is taken from the task, submitted, and handed back with
                        // giveBack whether or not it was valid.
                        TrackState result = (TrackState) currentTask.next();
                        currentTask.submit(result, true);
                        if (result.valid) {
                            // The read-side coordinates are recomputed when finished is set or the
                            // result size changes.
                            if (glPipeline.finished || glPipeline.lastReadWidth != result.width || glPipeline.lastReadHeight != result.height) {
                                glPipeline.finished = false;
                                FrameBuffer readBuffer = glPipeline.readBuffer;
                                readBuffer.computeScaleTexCoords(1, result.width, result.height, glPipeline.bufferWidth, glPipeline.bufferHeight);
                                glPipeline.lastReadWidth = result.width;
                                glPipeline.lastReadHeight = result.height;
                            }

                            EglTextureEnqueuer bufferPool2 = glPipeline.bufferPool;
                            int textureId3 = result.faceId;
                            FrameBuffer readBuffer = glPipeline.readBuffer;
                            textureId2 = bufferPool2.enqueueTexture(textureId3, readBuffer.vertices, readBuffer.texCoords);
                        }
                        currentTask.giveBack(result);
                    }
                }
                // The track now carries the composed texture at the buffer size; lastTime feeds
                // the next frame's pts update.
                track.faceId = textureId2;
                track.width = glPipeline.bufferWidth;
                track.height = glPipeline.bufferHeight;
                glPipeline.lastTime = track.timestampMs;
            }
        }
    }

    /**
     * Makes newState the latest mesh and copies it into the active pipeline. It returns the mesh
     * replaced, or null when the same object is passed again, so the current lastFaceResult is not
     * offered to the pool.
     */
    public final MeshState swapFaceResult(MeshState newState) {
        MeshState oldState = lastFaceResult;
        if (oldState == newState) {
            return null;
        }
        lastFaceResult = newState;
        RenderPipeline currentFrame = getActiveFrame();
        if (currentFrame != null && currentFrame.frameTexture != newState) {
            currentFrame.frameTexture = newState;
        }
        return oldState;
    }

    /**
     * Keeps only the latest renderer: when step 4 is a live BeautyStep it gets the renderer at
     * once after finishPending; otherwise the renderer is held until start.
     */
    public void setPendingLutState(Renderer state) {
        pendingLutState = null;
        GlFilter step = steps[4];
        if (step instanceof BeautyStep) {
            BeautyStep beautyFilter = (BeautyStep) step;
            beautyFilter.finishPending();
            beautyFilter.enqueueTask(state);
        } else {
            pendingLutState = state;
        }
    }

    /**
     * The clock effects animate by, as opposed to recordClock.
     */
    public final RecordClock getAnimationClock() {
        return animationClock;
    }

    /**
     * The requested pipeline wins over the one last adopted; the result is null when neither is
     * set.
     */
    public final RenderPipeline getActiveFrame() {
        return currentFrame == null ? previousFrame : currentFrame;
    }

    /**
     * Holds the Context weakly, and start checks it. Both parameter stores read from the active
     * pipeline when one exists, and write to their own storage while also copying to that
     * pipeline. Values set with no pipeline are therefore kept, but a pipeline's values shadow
     * them while it is active.
     */
    public FaceFilterGroup(Context context, TaskQueue taskQueue) {
        contextRef = new WeakReference<>(context);
        beautyEngine = new BeautyEngine() {
            @Override
            public float getFloat(int key) {
                RenderPipeline currentFrame = getActiveFrame();
                return currentFrame != null ? currentFrame.overlayParams.getFloat(key) : super.getFloat(key);
            }

            @Override
            public void setFloat(int key, float value) {
                super.setFloat(key, value);
                RenderPipeline currentFrame = getActiveFrame();
                if (currentFrame != null) {
                    currentFrame.overlayParams.setFloat(key, value);
                }
            }
        };
        faceValues = new FaceValues() {
            @Override
            public float getFloat(int key) {
                RenderPipeline currentFrame = getActiveFrame();
                return currentFrame != null ? currentFrame.transformParams.getFloat(key) : super.getFloat(key);
            }

            @Override
            public void setFloat(int key, float value) {
                super.setFloat(key, value);
                RenderPipeline currentFrame = getActiveFrame();
                if (currentFrame != null) {
                    currentFrame.transformParams.setFloat(key, value);
                }
            }
        };
        stepEnabled = new boolean[5];
        Arrays.fill(stepEnabled, true);
        steps = new GlFilter[5];
        glPipeline = taskQueue;
        texCoordBuffer = -1;
        vertexBuffer = -1;
        frameQueue = new LinkedBlockingQueue<>();
    }

    /**
     * An out-of-range index reads as disabled.
     */
    public boolean isStepEnabled(int index) {
        return index >= 0 && index < stepEnabled.length && stepEnabled[index];
    }

    /**
     * True from a successful start until stop.
     */
    @Override
    public boolean isReady() {
        return initialized;
    }
}
