/*
 * Queues MeshState objects; releaseBuffers deletes each state's GL buffers and empties the queue.
 * Because these are GLES calls, releaseBuffers must run on a thread with a current GL context.
 */
package com.mc.mesh;

import android.opengl.GLES30;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public final class MeshReleaser {

	public final LinkedBlockingQueue<MeshState> pendingStates = new LinkedBlockingQueue<MeshState>();

	public MeshReleaser() {
	}

	public void releaseBuffers() {
		final Iterator<MeshState> it = this.pendingStates.iterator();
		while (it.hasNext()) {
			final MeshState s = it.next();
			if (s != null) {
				// Each id is reset to -1 before it is deleted, so the state reads as having no
				// buffer and applyTransform would request a new one.
				if (-1 != s.positionVbo) {
					final int tmp = s.positionVbo;
					s.positionVbo = -1;
					GLES30.glDeleteBuffers(1, new int[] { tmp }, 0);
				}
				if (-1 != s.texCoordVbo) {
					final int tmp = s.texCoordVbo;
					s.texCoordVbo = -1;
					GLES30.glDeleteBuffers(1, new int[] { tmp }, 0);
				}
				if (-1 != s.auxBufferId1) {
					final int tmp = s.auxBufferId1;
					s.auxBufferId1 = -1;
					GLES30.glDeleteBuffers(1, new int[] { tmp }, 0);
				}
				if (-1 != s.auxBufferId2) {
					final int tmp = s.auxBufferId2;
					s.auxBufferId2 = -1;
					GLES30.glDeleteBuffers(1, new int[] { tmp }, 0);
				}
			}
			// Every visited entry is removed, even one whose ids were all already -1. The iterator
			// is weakly consistent, so states added during the loop may wait for the next call.
			it.remove();
		}
	}
}
