/*
 * Holds the gaze of the left and right eye; both stay null until their setters are called.
 */
package com.megvii.facepp.multi.sdk.gaze;

public class GazeResult {
    private GazeInfo leftEyeGaze;
    private GazeInfo rightEyeGaze;

    public GazeInfo getLeftEyeGaze() {
        return leftEyeGaze;
    }

    public void setLeftEyeGaze(GazeInfo leftEyeGaze) {
        this.leftEyeGaze = leftEyeGaze;
    }

    public GazeInfo getRightEyeGaze() {
        return rightEyeGaze;
    }

    public void setRightEyeGaze(GazeInfo rightEyeGaze) {
        this.rightEyeGaze = rightEyeGaze;
    }
}
