package com.mc.avatarmask;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.mc.gl.GlFilter;
import com.mc.glutil.GlUtils;

/**
 * Composites two avatar textures behind the input frame wherever the frame is not fully opaque.
 *
 * <p>The mask's red channel weights avatar 1 and its blue channel weights avatar 2.
 * Each avatar is placed by its range (x, y, width, height in frame pixels) and rotated
 * around the center of that range before sampling. Textures that have not been created
 * are not bound.
 */
public class AvatarMaskFilter extends GlFilter {

    /** GL texture handle for the mask bitmap, or -1 if not yet created. */
    public int maskTexture = -1;

    /** GL texture handle for the second avatar (avatar 2) bitmap. */
    public int avatar2Texture = -1;

    /** GL texture handle for the first avatar (avatar 1) bitmap. */
    public int avatar1Texture = -1;

    /** Rotation angle in degrees for avatar 2. */
    public float avatar2Rotation = 0f;

    /** Rotation angle in degrees for avatar 1. */
    public float avatar1Rotation = 0f;

    /** Uniform location for the mask sampler uniform. */
    public int maskLocation;

    /** Uniform location for the frame size (width, height) vec2. */
    public int sizeLocation;

    /** Placement of avatar 1 in frame pixels (vec4: x, y, width, height). */
    public final float[] avatar1Range = new float[4];

    /** Placement of avatar 2 in frame pixels (vec4: x, y, width, height). */
    public final float[] avatar2Range = new float[4];

    /** Uniform location for the avatar 1 rotation uniform (radians). */
    public int avatar1RotationLocation;

    /** Uniform location for the avatar 1 range uniform (vec4). */
    public int avatar1RangeLocation;

    /** Uniform location for the avatar 1 texture sampler uniform. */
    public int avatar1TextureLocation;

    /** Uniform location for the avatar 2 rotation uniform (radians). */
    public int avatar2RotationLocation;

    /** Uniform location for the avatar 2 range uniform (vec4). */
    public int avatar2RangeLocation;

    /** Uniform location for the avatar 2 texture sampler uniform. */
    public int avatar2TextureLocation;

    /** Frame size in pixels (width, height) as a 2-element float array. */
    public final float[] size = new float[2];

    /** Pending bitmap to be uploaded to the mask texture on the next draw. */
    public Bitmap maskBitmap;

    /** Pending bitmap to be uploaded to the avatar 2 texture on the next draw. */
    public Bitmap avatar2Bitmap;

    /** Pending bitmap to be uploaded to the avatar 1 texture on the next draw. */
    public Bitmap avatar1Bitmap;

    /** Whether all uniform locations have been resolved for the current shader program. */
    public boolean uniformsReady;

    /**
     * Releases the mask and avatar textures and clears the uniforms-ready flag.
     */
    @Override
    public void onProgramChanged(boolean released) {
        // The handle is cleared before deletion so a repeated call finds -1 and never deletes the
        // same texture twice.
        int texture = maskTexture;
        maskTexture = -1;
        if (-1 != texture) {
            GlUtils.deleteTexture(texture);
        }
        texture = avatar1Texture;
        avatar1Texture = -1;
        if (-1 != texture) {
            GlUtils.deleteTexture(texture);
        }
        texture = avatar2Texture;
        avatar2Texture = -1;
        if (-1 != texture) {
            GlUtils.deleteTexture(texture);
        }
        // Forces uniform locations to be resolved again, since locations from the old program are
        // not valid for a new one.
        uniformsReady = false;
    }

    /**
     * Builds the shaders. The fragment shader rotates the scaled frame coordinate
     * around the center of each avatar's range, samples both avatars, mixes them by
     * the mask and draws the mix behind the input frame by its alpha.
     */
    public AvatarMaskFilter() {
        // The fragment shader divides by mask red plus blue, so a fragment where both are zero has
        // no defined avatar mix; an avatar range with zero width or height also divides by zero.
        super("" +
                "attribute vec4 aPosition;                                  \n" +
                "attribute vec4 aTextureCoord;                              \n" +
                "varying vec2 textureCoordinate;                            \n" +
                "void main() {                                              \n" +
                "    gl_Position = aPosition;                               \n" +
                "    textureCoordinate = aTextureCoord.xy;                  \n" +
                "}                                                          \n",
                "" +
                "precision lowp float;\n" +
                "varying vec2 textureCoordinate;\n" +

                "uniform sampler2D inputTexture;\n" +
                "uniform sampler2D mask;\n" +
                "uniform vec2 size;\n" +

                "uniform sampler2D avatar1_texture;\n" +
                "uniform  vec4 avatar1_range;\n" +
                "uniform  float avatar1_rotation;\n" +

                "uniform sampler2D avatar2_texture;\n" +
                "uniform  vec4 avatar2_range;\n" +
                "uniform  float avatar2_rotation;\n" +

                "void main() {\n" +
                "    vec2 pos = vec2(textureCoordinate.x, textureCoordinate.y);\n" +
                "    vec4 foreground_color = texture2D(inputTexture, pos);\n" +
                "    if (foreground_color.a != 1.0){\n" +
                "        vec4 mask_color = texture2D(mask, pos);\n" +
                "        pos = pos * size;\n" +

                "        vec2 center = avatar1_range.xy + avatar1_range.zw * 0.5;\n" +
                "        mat2 matrix = mat2(cos(-avatar1_rotation), sin(-avatar1_rotation), -sin(-avatar1_rotation), cos(-avatar1_rotation));\n" +
                "        vec2 avatar_pos = ((pos - center) * matrix) + center;\n" +
                "        avatar_pos = (avatar_pos - avatar1_range.xy) / avatar1_range.zw;\n" +
                "        vec4 avatar1_color = texture2D(avatar1_texture, avatar_pos);\n" +

                "        center = avatar2_range.xy + avatar2_range.zw * 0.5;\n" +
                "        matrix = mat2(cos(-avatar2_rotation), sin(-avatar2_rotation), -sin(-avatar2_rotation), cos(-avatar2_rotation));\n" +
                "        avatar_pos = ((pos - center) * matrix) + center;\n" +
                "        avatar_pos = (avatar_pos - avatar2_range.xy) / avatar2_range.zw;\n" +
                "        vec4 avatar2_color = texture2D(avatar2_texture, avatar_pos);\n" +

                "        vec4 avatar_color = vec4(avatar1_color.rgb * mask_color.r / (mask_color.r + mask_color.b) + avatar2_color.rgb * mask_color.b / (mask_color.r + mask_color.b), 1.0);\n" +
                "        gl_FragColor = foreground_color + avatar_color * (1.0 - foreground_color.a);\n" +
                "    } else {\n" +
                "        gl_FragColor = foreground_color;\n" +
                "    }\n" +
                "}\n");
    }

    /**
     * Resolves all custom uniform locations and initializes avatar rotation,
     * range, and size uniforms from the current cached values.
     */
    @Override
    public void onBooleanSet(int programId, boolean linked) {
        // Locations are looked up only for an initialized program; otherwise the cached locations
        // are left as they are and only the ready flag is cleared.
        if (linked) {
            maskLocation = GLES30.glGetUniformLocation(programId, "mask");
            sizeLocation = GLES30.glGetUniformLocation(programId, "size");

            avatar1TextureLocation = GLES30.glGetUniformLocation(programId, "avatar1_texture");
            avatar1RangeLocation = GLES30.glGetUniformLocation(programId, "avatar1_range");
            avatar1RotationLocation = GLES30.glGetUniformLocation(programId, "avatar1_rotation");

            avatar2TextureLocation = GLES30.glGetUniformLocation(programId, "avatar2_texture");
            avatar2RangeLocation = GLES30.glGetUniformLocation(programId, "avatar2_range");
            avatar2RotationLocation = GLES30.glGetUniformLocation(programId, "avatar2_rotation");

            // Rotations are kept in degrees on the Java side and converted here because the
            // shader's cos and sin take radians, e.g. 90 degrees becomes about 1.5708.
            setFloat(avatar1RotationLocation, (float) Math.toRadians(avatar1Rotation));
            // Ranges and size are pushed only when the program is set, so values changed later
            // reach the shader only after the next program setup.
            setVec4(avatar1RangeLocation, avatar1Range);

            setFloat(avatar2RotationLocation, (float) Math.toRadians(avatar2Rotation));
            setVec4(avatar2RangeLocation, avatar2Range);

            setVec2(sizeLocation, size);
        }
        this.uniformsReady = linked;
    }

    /**
     * Uploads pending bitmaps as OpenGL textures and binds all textures
     * (mask on GL_TEXTURE1, avatar1 on GL_TEXTURE2, avatar2 on GL_TEXTURE3) to their
     * respective sampler uniform units. Skips binding any texture that has not
     * yet been created.
     */
    @Override
    public boolean shouldDraw(boolean toFramebuffer, int textureId, int framebuffer, int width,
                              int height) {
        // A recycled bitmap is dropped without upload and the previous texture is kept.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            Bitmap bitmap = maskBitmap;
            // The pending field is cleared before upload so the same bitmap is uploaded once, not
            // on every draw.
            maskBitmap = null;
            int texture = maskTexture;
            maskTexture = -1;
            if (-1 != texture) {
                GlUtils.deleteTexture(texture);
            }
            // Unit 1 is made active before loading so the new texture is created on the unit it is
            // later bound to.
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            maskTexture = GlUtils.loadBitmapTexture(bitmap);
        } else {
            // Clears a recycled bitmap; a null field stays null.
            maskBitmap = null;
        }
        // Without a mask texture the mask sampler is not bound to unit 1 by this filter.
        if (-1 != maskTexture) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, maskTexture);
            // Unit 1 is used for the mask, leaving unit 0 to the input frame texture.
            GLES30.glUniform1i(maskLocation, 1);
        }

        if (avatar1Bitmap != null && !avatar1Bitmap.isRecycled()) {
            Bitmap bitmap = avatar1Bitmap;
            avatar1Bitmap = null;
            int texture = avatar1Texture;
            avatar1Texture = -1;
            if (-1 != texture) {
                GlUtils.deleteTexture(texture);
            }
            GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
            // Avatar 1 always uses unit 2; this number must match the glUniform1i value below.
            avatar1Texture = GlUtils.loadBitmapTexture(bitmap);
        } else {
            avatar1Bitmap = null;
        }
        if (-1 != avatar1Texture) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, avatar1Texture);
            GLES30.glUniform1i(avatar1TextureLocation, 2);
        }

        if (avatar2Bitmap != null && !avatar2Bitmap.isRecycled()) {
            Bitmap bitmap = avatar2Bitmap;
            avatar2Bitmap = null;
            int texture = avatar2Texture;
            avatar2Texture = -1;
            if (-1 != texture) {
                GlUtils.deleteTexture(texture);
            }
            GLES30.glActiveTexture(GLES30.GL_TEXTURE3);
            // Avatar 2 always uses unit 3; this number must match the glUniform1i value below.
            avatar2Texture = GlUtils.loadBitmapTexture(bitmap);
        } else {
            avatar2Bitmap = null;
        }
        if (-1 != avatar2Texture) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE3);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, avatar2Texture);
            GLES30.glUniform1i(avatar2TextureLocation, 3);
        }

        // This filter always draws, whether or not any texture was uploaded.
        return true;
    }

}
