/*
 * Integer codes for where a resource comes from and how it loops; LoopTypeChecker accepts only
 * LOOP_NORMAL to LOOP_REVERSE.
 */
package com.mc.videokit.framework.tools.resource;

public interface MCResourceConfig {
    int RESOURCE_TYPE_ASSETS = 0;
    int RESOURCE_TYPE_DRAWABLE = 1;
    int RESOURCE_TYPE_FILE = 2;
    int RESOURCE_TYPE_NETWORK = 3;

    int LOOP_NORMAL = 0;
    int LOOP_NONE = 1;
    int LOOP_REVERSE = 2;

    final class LoopTypeChecker {
        public static boolean isValidLoopType(int loopType) {
            // Example: 2 passes, while 3 and -1 fail.
            if (loopType < LOOP_NORMAL || loopType > LOOP_REVERSE) {
                return false;
            }

            return true;
        }
    }
}
