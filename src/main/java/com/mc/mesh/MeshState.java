/*
 * Holds one face mesh: 141 vertices as interleaved x/y floats, their texture coordinates, the
 * float buffers used for uploads, and GL buffer ids in which -1 means none is allocated.
 */
package com.mc.mesh;

import com.mc.glutil.GlUtils;

import java.nio.FloatBuffer;

public final class MeshState {

	public final float[] positions;
	public final float[] texCoords;
	public final float[] tempPoint;
	public float centerX;
	public float centerY;
	public float offsetX;
	public float offsetY;
	/**
	 * applyTransform reads this as 0, 1, 2 or 3 to choose the border ring's orientation.
	 */
	public float rotation;
	public float radius;
	public float scale;
	public boolean mirrored;
	public boolean uploaded;
	public final FloatBuffer positionBuffer;
	public final FloatBuffer texCoordBuffer;
	public int auxBufferId2;
	public int auxBufferId1;
	public int texCoordVbo;
	public int positionVbo;
	
	public MeshState() {
		// 282 floats is 141 vertices, exactly the length applyTransform's border-ring step
		// requires.
		final int positionCount = 282;
		final int texCoordCount = 282;
		this.positions = new float[positionCount];
		this.texCoords = new float[texCoordCount];
		this.tempPoint = new float[3];
		this.positionBuffer = GlUtils.createFloatBuffer(positionCount);
		this.texCoordBuffer = GlUtils.createFloatBuffer(texCoordCount);
		this.auxBufferId2 = -1;
		this.auxBufferId1 = -1;
		this.texCoordVbo = -1;
		this.positionVbo = -1;
	}
}
