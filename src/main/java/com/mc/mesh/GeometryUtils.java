/*
 * Static 2D helpers shared by the mesh code: point distance, a midpoint written into the caller's
 * array, and joining two short arrays.
 */
package com.mc.mesh;

import java.util.Arrays;

public class GeometryUtils {
	
	public static float distance(final float x1, final float y1, final float x2, final float y2) {
		return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	/**
	 * Writes only out[0] and out[1], so out needs at least two slots and can be reused between
	 * calls.
	 */
	public static void midpoint(final float[] out, final float x1, final float y1, final float x2, final float y2) {
		out[0] = (x1 + x2) / 2.0f;
		out[1] = (y1 + y2) / 2.0f;
	}

	public static short[] concatShorts(short[] arr1, short[] arr2) {
        short[] combined = Arrays.copyOf(arr1, arr1.length + arr2.length);
        System.arraycopy(arr2, 0, combined, arr1.length, arr2.length);
        return combined;
    }

}
