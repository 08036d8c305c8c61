/*
 * Integer codes passed to onGenerateFailed to tell bad input apart from other failures.
 */
package com.mc.videokit.kit.tools.chorus;

public interface MCChorusImageGeneratorErrorCode {
    int PARAMETERS_ERROR = 1;
    int KNOWN_ERROR = 2;
}
