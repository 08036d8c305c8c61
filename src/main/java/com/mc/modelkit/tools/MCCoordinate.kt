/*
 * Builds perspective camera and model matrices with android.opengl.Matrix for a world of given
 * width, height and depth, and estimates two rotation angles back from a model matrix. init must
 * run first: it fixes a 45° vertical field of view and puts the eye on +Z at the distance where a
 * plane through the origin spans exactly worldHeight. projectionMatrix and viewMatrix then
 * overwrite caller-supplied 16-float arrays. The modelMatrix methods change an existing array in
 * place, so their call order sets the transform order.
 */
package com.mc.modelkit.tools

import android.opengl.Matrix
import com.google.android.filament.utils.Float2
import kotlin.math.acos

class MCCoordinate {

    private var worldWidth: Int = 0
    private var worldHeight: Int = 0
    private var worldDepth: Int = 0

    // Cameras
    private var fov: Float = 0.0f
    private var zNear: Float = 0.0f
    private var zFar: Float = 0.0f

    private var eyeZ: Float = 0.0f


    fun init(width: Int, height: Int, depth: Int) {
        worldWidth = width
        worldHeight = height
        worldDepth = depth

        fov = 45.0f //角度

        // Example: height 1000 gives tan(22.5°) ≈ 0.4142, so eyeZ ≈ 500 / 0.4142 ≈ 1207.1;
        // perspectiveM needs zNear > 0, so worldDepth must stay below 2 * eyeZ.
        eyeZ = (worldHeight / 2.0f / Math.tan(Math.toRadians(fov / 2.0)))
            .toFloat()
        // Clip distances are measured from the eye, centring the clip range on the origin.
        zNear = eyeZ - worldDepth / 2.0f
        zFar = eyeZ + worldDepth / 2.0f
    }

    fun projectionMatrix(matrix: FloatArray) {
        Matrix.setIdentityM(matrix, 0)
        // worldHeight is converted to Float so the aspect ratio is not cut down by integer
        // division.
        Matrix.perspectiveM(matrix, 0, fov, worldWidth / worldHeight.toFloat(), zNear, zFar)
    }

    fun viewMatrix(matrix: FloatArray) {
        Matrix.setIdentityM(matrix, 0)
        // The eye sits at (0, 0, eyeZ), looks at the origin, and has +Y as up.
        Matrix.setLookAtM(matrix, 0, 0.0f, 0.0f, eyeZ, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f)
    }

    fun modelMatrixReset(matrix: FloatArray) {
        Matrix.setIdentityM(matrix, 0)
    }

    fun modelMatrixTranslate(matrix: FloatArray, transX: Float, transY: Float, transZ: Float) {
        Matrix.translateM(matrix, 0, transX, transY, transZ)
    }

    /**
     * rotateM post-multiplies, so vertices are turned about X (pitch) first, then Y (yaw), then Z
     * (roll).
     */
    fun modelMatrixRotate(matrix: FloatArray, rollDegrees: Float, yawDegrees: Float, pitchDegrees: Float) {
        Matrix.rotateM(matrix, 0, rollDegrees, 0.0f, 0.0f, 1.0f)
        Matrix.rotateM(matrix, 0, yawDegrees, 0.0f, 1.0f, 0.0f)
        Matrix.rotateM(matrix, 0, pitchDegrees, 1.0f, 0.0f, 0.0f)
    }

    fun modelMatrixScale(matrix: FloatArray, scaleX: Float, scaleY: Float, scaleZ: Float) {
        Matrix.scaleM(matrix, 0, scaleX, scaleY, scaleZ)
    }


    /**
     * 估算旋转角度（若Z轴缩放为0，无法计算Z轴旋转角度）
     */
    fun findModelMatrixRotateWithNoneZ(matrix: FloatArray?): Float2 {
        // Stays (0, 0) when the matrix is null or does not have 16 elements.
        var rotation = Float2(0f, 0f)
        if (null != matrix && matrix.size == 16) {
            //x cosB
            val rotate1 = Math.toDegrees(acos(matrix[0].toDouble())).toFloat()
            rotation.x = if (matrix[2] > 0) {
                -rotate1
            } else {
                rotate1
            }

            //y cosA
            val rotate2 = Math.toDegrees(acos(matrix[5]).toDouble()).toFloat()
            rotation.y = if (matrix[6] < 0) {
                -rotate2
            } else {
                rotate2
            }

            // rotate1 comes straight from acos, so this range means matrix[0] ≤ 0; in that case
            // the sign of y is inverted.
            if (rotate1 in 90.0f..180.0f) {
                rotation.y = -rotation.y
            }
        }
        return rotation
    }


}
