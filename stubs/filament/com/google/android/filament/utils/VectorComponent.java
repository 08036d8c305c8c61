// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.utils;

/**
 * A component of a vector.
 */
public enum VectorComponent {
    X,
    Y,
    Z,
    W
}
