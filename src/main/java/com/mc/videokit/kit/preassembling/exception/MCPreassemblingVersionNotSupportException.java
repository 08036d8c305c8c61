/*
 * Rejects a preassembled config whose version is outside the supported range.
 */
package com.mc.videokit.kit.preassembling.exception;

public final class MCPreassemblingVersionNotSupportException extends IllegalArgumentException {

    public MCPreassemblingVersionNotSupportException(String s) {
        super(s);
    }

}
