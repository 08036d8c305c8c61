// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament;

public class Fence {
    public static final long WAIT_FOR_EVER = -1;

    public enum Mode {
        FLUSH,
        DONT_FLUSH
    }

    public enum FenceStatus {
        CONDITION_SATISFIED,
        TIMEOUT_EXPIRED,
        ERROR
    }

    public FenceStatus wait(Mode mode, long timeoutNanos) {
        return FenceStatus.CONDITION_SATISFIED;
    }
}
