// Stand-in for SVGAPlayer's SVGACallback (com.opensource.svgaplayer is not served by Maven Central).
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
