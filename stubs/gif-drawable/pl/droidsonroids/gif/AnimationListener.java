// Stand-in for android-gif-drawable's AnimationListener (the served 1.2.28 decodes in a native library that cannot load on the JVM).
package pl.droidsonroids.gif;

public interface AnimationListener {

    void onAnimationCompleted(int loopNumber);
}
