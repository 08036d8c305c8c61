package com.mc.filter4;

import com.mc.mesh.MeshState;

public interface Effect {

    void prepare();

    /**
     * A return of 2 tells BeautyStep the effect is done and may be released.
     */
    int process(boolean secondPass, int inputProgramId, int currentTime, MeshState mesh, long timestamp, int state, int animation);

    void release();

    boolean isPrepared();
}
