/*
 * Fills in the derived vertices of a 141-vertex face mesh kept in a MeshState as interleaved x/y
 * floats, then derives texture coordinates and uploads both arrays to GL buffers. applyTransform
 * first places vertices 106 to 113 as midpoints or a reflection of other vertices. It then sweeps
 * vertices 114 to 132 along a half circle between vertices 0 and 32, using the android Matrix as a
 * rotation helper. Last, it writes eight border vertices 133 to 140 from the rotation and mirror
 * flags. The steps run in this order because later points read earlier ones, and the uploaded flag
 * makes repeat calls return early.
 */
package com.mc.mesh;

import android.graphics.Matrix;

import com.mc.glutil.GlUtils;

import java.nio.Buffer;

/**
 * Extends GeometryUtils so midpoint and concatShorts can be called without qualification.
 */
public class FaceMeshBuilder extends GeometryUtils {
	
	/**
	 * Offset added to every vertex index below. At 0 the indices are used as given: vertex i has
	 * its x at 2*i and its y at toOddIndex(i).
	 */
	public static final int BASE_INDEX = 0;

	static {
		// Joins the two triangle index lists of the face mesh; the result is not kept.
		concatShorts(new short[] { 140, 114, 115, 140, 115, 116, 140, 116, 117, 140, 117, 118, 140, 118, 119, 140, 119, 120, 140,
				120, 133, 133, 120, 121, 133, 121, 122, 133, 122, 123, 133, 123, 124, 133, 124, 125, 133, 125, 126, 133,
				126, 134, 134, 126, 127, 134, 127, 128, 134, 128, 129, 134, 129, 130, 134, 130, 131, 134, 131, 132, 134,
				132, 135, 135, 132, 32, 135, 32, 31, 135, 31, 30, 135, 30, 29, 135, 29, 28, 135, 28, 27, 135, 27, 26,
				135, 26, 25, 135, 25, 136, 136, 25, 24, 136, 24, 23, 136, 23, 22, 136, 22, 21, 136, 21, 20, 136, 20, 19,
				136, 19, 137, 137, 19, 18, 137, 18, 17, 137, 17, 16, 137, 16, 15, 137, 15, 14, 137, 14, 13, 137, 13,
				138, 138, 13, 12, 138, 12, 11, 138, 11, 10, 138, 10, 9, 138, 9, 8, 138, 8, 7, 138, 7, 139, 139, 7, 6,
				139, 6, 5, 139, 5, 4, 139, 4, 3, 139, 3, 2, 139, 2, 1, 139, 1, 0, 139, 0, 114, 139, 114, 140 },
				new short[] { 33, 115, 114, 33, 116, 115, 33, 117, 116, 33, 34, 117, 34, 118, 117, 34, 35, 118, 35, 119,
				118, 35, 109, 119, 35, 36, 109, 109, 120, 119, 36, 120, 109, 36, 121, 120, 36, 37, 121, 37, 122, 121,
				37, 110, 122, 37, 38, 110, 38, 124, 110, 110, 123, 122, 110, 124, 123, 42, 132, 131, 42, 131, 130, 42,
				130, 129, 42, 129, 41, 41, 129, 128, 41, 128, 40, 40, 128, 127, 40, 127, 111, 40, 111, 39, 111, 127,
				126, 39, 111, 126, 39, 126, 125, 39, 125, 38, 38, 125, 124, 52, 1, 2, 52, 0, 1, 52, 114, 0, 52, 33, 114,
				61, 30, 31, 61, 31, 32, 61, 32, 132, 61, 132, 42, 52, 64, 33, 52, 53, 64, 53, 65, 64, 53, 72, 65, 72,
				66, 65, 72, 54, 66, 54, 67, 66, 54, 55, 67, 61, 42, 71, 61, 71, 60, 60, 71, 70, 60, 70, 75, 75, 70, 69,
				75, 69, 59, 59, 69, 68, 59, 68, 58, 55, 78, 67, 58, 68, 79, 52, 2, 57, 57, 2, 3, 57, 3, 4, 57, 4, 112,
				57, 112, 73, 73, 112, 56, 56, 112, 55, 55, 112, 80, 55, 80, 78, 61, 62, 30, 62, 29, 30, 62, 28, 29, 62,
				113, 28, 62, 76, 113, 76, 63, 113, 63, 58, 113, 58, 81, 113, 58, 79, 81, 37, 43, 38, 67, 43, 37, 67, 78,
				43, 78, 80, 44, 78, 44, 43, 80, 45, 44, 38, 43, 68, 68, 43, 79, 79, 43, 44, 79, 44, 81, 44, 45, 81, 80,
				82, 47, 80, 47, 46, 80, 46, 45, 46, 47, 48, 46, 48, 49, 81, 45, 46, 81, 46, 51, 81, 51, 83, 46, 50, 51,
				46, 49, 50, 112, 82, 80, 112, 4, 5, 112, 5, 6, 112, 6, 82, 82, 6, 7, 82, 7, 84, 84, 7, 8, 84, 8, 9, 84,
				9, 10, 84, 10, 11, 84, 11, 12, 84, 12, 13, 113, 81, 83, 113, 27, 28, 113, 26, 27, 113, 83, 26, 83, 25,
				26, 83, 90, 25, 90, 24, 25, 90, 23, 24, 90, 22, 23, 90, 21, 22, 90, 20, 21, 90, 19, 20, 84, 13, 95, 95,
				13, 94, 94, 13, 14, 94, 14, 93, 93, 14, 15, 93, 15, 16, 90, 91, 19, 91, 92, 19, 92, 18, 19, 92, 93, 18,
				93, 17, 18, 93, 16, 17, 82, 84, 85, 82, 85, 47, 47, 85, 86, 47, 86, 48, 48, 86, 87, 48, 87, 49, 83, 89,
				90, 83, 51, 89, 81, 88, 89, 51, 50, 88, 50, 87, 88, 50, 49, 87, 84, 103, 96, 96, 103, 97, 97, 103, 102,
				97, 102, 98, 98, 102, 99, 99, 102, 101, 99, 101, 100, 100, 101, 90, 33, 64, 34, 107, 64, 65, 107, 34,
				64, 107, 35, 34, 107, 65, 66, 107, 66, 36, 107, 36, 35, 36, 66, 67, 36, 67, 37, 42, 41, 71, 108, 41, 71,
				108, 70, 71, 108, 70, 69, 108, 69, 39, 108, 40, 39, 108, 41, 40, 39, 68, 69, 39, 38, 68, 52, 57, 53,
				104, 53, 57, 104, 57, 73, 104, 73, 56, 104, 56, 54, 104, 54, 72, 104, 72, 53, 54, 56, 55, 61, 60, 62,
				105, 62, 60, 105, 76, 62, 105, 63, 76, 105, 59, 63, 105, 75, 59, 105, 60, 75, 59, 58, 63, 85, 84, 96,
				85, 96, 97, 85, 97, 86, 86, 97, 98, 86, 98, 87, 87, 98, 88, 88, 98, 99, 88, 99, 89, 89, 99, 100, 89,
				100, 90, 103, 84, 95, 103, 95, 94, 103, 94, 102, 102, 94, 93, 102, 93, 92, 102, 92, 101, 101, 92, 91,
				101, 91, 90 });
	}
	
	/**
	 * Writes derived vertices into state.positions in place, copies every position into texCoords
	 * rescaled from [-1,1] to [0,1], and uploads both arrays. A null state, or one already flagged
	 * uploaded, is left untouched. A null matrix or a positions array shorter than 266 floats
	 * skips only the face-derived vertices; the border ring needs the full 282.
	 */
	public static void applyTransform(final Matrix matrix, final MeshState state) {
		if ((state == null) || state.uploaded) {
			return;
		}
		// 266 floats is 133 vertices, enough for 132, the highest index this block reads or
		// writes.
		if ((null != matrix) && (state.positions != null) && (state.positions.length >= ((BASE_INDEX + 133) * 2))) {
			final float[] a = state.positions;
			final float[] p = new float[2];
			midpoint(p, a[(BASE_INDEX + 98) * 2], a[toOddIndex(BASE_INDEX + 98)], a[(BASE_INDEX + 102) * 2], a[toOddIndex(BASE_INDEX + 102)]);
			a[(BASE_INDEX + 106) * 2] = p[0];
			a[toOddIndex(BASE_INDEX + 106)] = p[1];
			midpoint(p, a[(BASE_INDEX + 35) * 2], a[toOddIndex(BASE_INDEX + 35)], a[(BASE_INDEX + 65) * 2], a[toOddIndex(BASE_INDEX + 65)]);
			a[(BASE_INDEX + 107) * 2] = p[0];
			a[toOddIndex(BASE_INDEX + 107)] = p[1];
			midpoint(p, a[(BASE_INDEX + 40) * 2], a[toOddIndex(BASE_INDEX + 40)], a[(BASE_INDEX + 70) * 2], a[toOddIndex(BASE_INDEX + 70)]);
			a[(BASE_INDEX + 108) * 2] = p[0];
			a[toOddIndex(BASE_INDEX + 108)] = p[1];
			// Vertex 110 is vertex 49 reflected through vertex 43: with 43 at (0.2, 0.1) and 49 at
			// (0.2, 0.3) it lands at (0.2, -0.1). It must be set before 109 and 111, which are
			// midpoints toward it.
			a[(BASE_INDEX + 110) * 2] = 2.0f * a[(BASE_INDEX + 43) * 2] - a[(BASE_INDEX + 49) * 2];
			a[toOddIndex(BASE_INDEX + 110)] = 2.0f * a[toOddIndex(BASE_INDEX + 43)] - a[toOddIndex(BASE_INDEX + 49)];
			midpoint(p, a[(BASE_INDEX + 34) * 2], a[toOddIndex(BASE_INDEX + 34)], a[(BASE_INDEX + 110) * 2], a[toOddIndex(BASE_INDEX + 110)]);
			a[(BASE_INDEX + 109) * 2] = p[0];
			a[toOddIndex(BASE_INDEX + 109)] = p[1];
			midpoint(p, a[(BASE_INDEX + 41) * 2], a[toOddIndex(BASE_INDEX + 41)], a[(BASE_INDEX + 110) * 2], a[toOddIndex(BASE_INDEX + 110)]);
			a[(BASE_INDEX + 111) * 2] = p[0];
			a[toOddIndex(BASE_INDEX + 111)] = p[1];
			midpoint(p, a[(BASE_INDEX + 4) * 2], a[toOddIndex(BASE_INDEX + 4)], a[(BASE_INDEX + 82) * 2], a[toOddIndex(BASE_INDEX + 82)]);
			a[(BASE_INDEX + 112) * 2] = p[0];
			a[toOddIndex(BASE_INDEX + 112)] = p[1];
			midpoint(p, a[(BASE_INDEX + 28) * 2], a[toOddIndex(BASE_INDEX + 28)], a[(BASE_INDEX + 83) * 2], a[toOddIndex(BASE_INDEX + 83)]);
			a[(BASE_INDEX + 113) * 2] = p[0];
			a[toOddIndex(BASE_INDEX + 113)] = p[1];
			// The pivot is the midpoint of vertices 0 and 32. Its x is multiplied by state.scale,
			// and so is each rotated point's x; results are divided back afterwards, so the arc is
			// circular in that stretched space rather than in raw coordinates.
			midpoint(p, a[BASE_INDEX * 2], a[toOddIndex(BASE_INDEX)], a[(BASE_INDEX + 32) * 2], a[toOddIndex(BASE_INDEX + 32)]);
			final float pivotX = p[0] * state.scale;
			final float pivotY = p[1];
			// Angles advance 9 degrees per vertex. The sign follows mirrored, which puts the arc
			// on the other side of the 0 to 32 chord.
			final float step = (state.mirrored ? -9.0f : 9.0f);
			float angle = -180.0f;
			// 19 vertices: angle runs -171, -162, ..., -9, so setRotate turns vertex 32 by 171
			// down to 9 degrees. A 180 degree turn would land exactly on vertex 0, so vertex 114
			// sits next to vertex 0 and vertex 132 next to vertex 32. When mirrored, the turns run
			// from 189 to 351 degrees instead.
			for (int i = BASE_INDEX + 114; i <= (BASE_INDEX + 132); ++i) {
				// Vertex 32 is reloaded on every pass because mapPoints overwrote p in place on
				// the previous one.
				p[0] = a[(BASE_INDEX + 32) * 2] * state.scale;
				p[1] = a[toOddIndex(BASE_INDEX + 32)];
				angle += step;
				matrix.setRotate(-angle, pivotX, pivotY);
				matrix.mapPoints(p);
				a[i * 2] = p[0] / state.scale;
				a[toOddIndex(i)] = p[1];
			}
		}

		// Needs the full 282 floats, that is 141 vertices up to index 140.
		if ((state.positions != null) && (state.positions.length >= ((BASE_INDEX + 141) * 2))) {
			final float[] z = state.positions;
			// Rotation 0 lays out (0,1), (1,1), (1,0), (1,-1) for vertices 133 to 136. Cases 1, 2
			// and 3 give the same four points turned a quarter turn one way, a quarter turn the
			// other way, and a half turn. Any other rotation value leaves 133 to 136 as they were.
			if ((0.0f == state.rotation)) {
				z[(BASE_INDEX + 133) * 2] = 0.0f;
				z[toOddIndex(BASE_INDEX + 133)] = 1.0f;
				z[(BASE_INDEX + 134) * 2] = 1.0f;
				z[toOddIndex(BASE_INDEX + 134)] = 1.0f;
				z[(BASE_INDEX + 135) * 2] = 1.0f;
				z[toOddIndex(BASE_INDEX + 135)] = 0.0f;
				z[(BASE_INDEX + 136) * 2] = 1.0f;
				z[toOddIndex(BASE_INDEX + 136)] = -1.0f;
			} else if ((1.0f == state.rotation)) {
				z[(BASE_INDEX + 133) * 2] = 1.0f;
				z[toOddIndex(BASE_INDEX + 133)] = 0.0f;
				z[(BASE_INDEX + 134) * 2] = 1.0f;
				z[toOddIndex(BASE_INDEX + 134)] = -1.0f;
				z[(BASE_INDEX + 135) * 2] = 0.0f;
				z[toOddIndex(BASE_INDEX + 135)] = -1.0f;
				z[(BASE_INDEX + 136) * 2] = -1.0f;
				z[toOddIndex(BASE_INDEX + 136)] = -1.0f;
			} else if ((2.0f == state.rotation)) {
				z[(BASE_INDEX + 133) * 2] = -1.0f;
				z[toOddIndex(BASE_INDEX + 133)] = 0.0f;
				z[(BASE_INDEX + 134) * 2] = -1.0f;
				z[toOddIndex(BASE_INDEX + 134)] = 1.0f;
				z[(BASE_INDEX + 135) * 2] = 0.0f;
				z[toOddIndex(BASE_INDEX + 135)] = 1.0f;
				z[(BASE_INDEX + 136) * 2] = 1.0f;
				z[toOddIndex(BASE_INDEX + 136)] = 1.0f;
			} else if ((3.0f == state.rotation)) {
				z[(BASE_INDEX + 133) * 2] = 0.0f;
				z[toOddIndex(BASE_INDEX + 133)] = -1.0f;
				z[(BASE_INDEX + 134) * 2] = -1.0f;
				z[toOddIndex(BASE_INDEX + 134)] = -1.0f;
				z[(BASE_INDEX + 135) * 2] = -1.0f;
				z[toOddIndex(BASE_INDEX + 135)] = 0.0f;
				z[(BASE_INDEX + 136) * 2] = -1.0f;
				z[toOddIndex(BASE_INDEX + 136)] = 1.0f;
			}

			// Vertices 137 to 140 reflect 133 to 136 through the origin, closing a ring of eight;
			// for rotation 0 they become (0,-1), (-1,-1), (-1,0), (-1,1).
			z[(BASE_INDEX + 137) * 2] = -z[(BASE_INDEX + 133) * 2];
			z[toOddIndex(BASE_INDEX + 137)] = -z[toOddIndex(BASE_INDEX + 133)];
			z[(BASE_INDEX + 138) * 2] = -z[(BASE_INDEX + 134) * 2];
			z[toOddIndex(BASE_INDEX + 138)] = -z[toOddIndex(BASE_INDEX + 134)];
			z[(BASE_INDEX + 139) * 2] = -z[(BASE_INDEX + 135) * 2];
			z[toOddIndex(BASE_INDEX + 139)] = -z[toOddIndex(BASE_INDEX + 135)];
			z[(BASE_INDEX + 140) * 2] = -z[(BASE_INDEX + 136) * 2];
			z[toOddIndex(BASE_INDEX + 140)] = -z[toOddIndex(BASE_INDEX + 136)];
			// Mirroring flips x for rotations 0 and 3 and flips y for every other value. It runs
			// after the ring is complete, so all eight points flip together.
			if (state.mirrored && ((0.0f == state.rotation) || (3.0f == state.rotation))) {
				z[(BASE_INDEX + 133) * 2] = -z[(BASE_INDEX + 133) * 2];
				z[(BASE_INDEX + 134) * 2] = -z[(BASE_INDEX + 134) * 2];
				z[(BASE_INDEX + 135) * 2] = -z[(BASE_INDEX + 135) * 2];
				z[(BASE_INDEX + 136) * 2] = -z[(BASE_INDEX + 136) * 2];
				z[(BASE_INDEX + 137) * 2] = -z[(BASE_INDEX + 137) * 2];
				z[(BASE_INDEX + 138) * 2] = -z[(BASE_INDEX + 138) * 2];
				z[(BASE_INDEX + 139) * 2] = -z[(BASE_INDEX + 139) * 2];
				z[(BASE_INDEX + 140) * 2] = -z[(BASE_INDEX + 140) * 2];
			} else if (state.mirrored) {
				z[toOddIndex(BASE_INDEX + 133)] = -z[toOddIndex(BASE_INDEX + 133)];
				z[toOddIndex(BASE_INDEX + 134)] = -z[toOddIndex(BASE_INDEX + 134)];
				z[toOddIndex(BASE_INDEX + 135)] = -z[toOddIndex(BASE_INDEX + 135)];
				z[toOddIndex(BASE_INDEX + 136)] = -z[toOddIndex(BASE_INDEX + 136)];
				z[toOddIndex(BASE_INDEX + 137)] = -z[toOddIndex(BASE_INDEX + 137)];
				z[toOddIndex(BASE_INDEX + 138)] = -z[toOddIndex(BASE_INDEX + 138)];
				z[toOddIndex(BASE_INDEX + 139)] = -z[toOddIndex(BASE_INDEX + 139)];
				z[toOddIndex(BASE_INDEX + 140)] = -z[toOddIndex(BASE_INDEX + 140)];
			}
		}

		// Maps each coordinate from [-1,1] to [0,1]: -1 becomes 0 and 0.2 becomes 0.6. texCoords
		// must be at least as long as positions.
		for (int i = 0; i < state.positions.length; ++i) {
			state.texCoords[i] = (state.positions[i] * 0.5f) + 0.5f;
		}
		// -1 marks a state with no buffer yet; MeshState sets it and MeshReleaser restores it. A
		// new id is requested only in that case and is reused on later uploads.
		if (-1 == state.positionVbo) {
			state.positionVbo = GlUtils.genBuffer();
		}
		// The clear after the upload returns the buffer's position to 0, so the next put writes
		// from the start again.
		state.positionBuffer.put(state.positions);
		GlUtils.uploadBuffer(state.positionVbo, state.positionBuffer);
		((Buffer) state.positionBuffer).clear();

		if (-1 == state.texCoordVbo) {
			state.texCoordVbo = GlUtils.genBuffer();
		}
		state.texCoordBuffer.put(state.texCoords);
		GlUtils.uploadBuffer(state.texCoordVbo, state.texCoordBuffer);
		((Buffer) state.texCoordBuffer).clear();

		// Makes later calls on this state return at the first check.
		state.uploaded = true;
	}

	/**
	 * Index of the y component of vertex i in an interleaved x/y array: vertex 106 has its x at
	 * 212 and its y at 213.
	 */
	public static int toOddIndex(final int i) {
		return ((i * 2) + 1);
	}

}
