/*
 * Names the six orders for applying Euler rotations; each constant assigns to yaw, pitch and roll
 * the vector axis it turns about, in the order given by its name.
 */
package com.google.android.filament.utils

enum class RotationsOrder(val yaw: VectorComponent, val pitch: VectorComponent, val roll: VectorComponent) {
    XYZ(VectorComponent.X, VectorComponent.Y, VectorComponent.Z),
    XZY(VectorComponent.X, VectorComponent.Z, VectorComponent.Y),
    YXZ(VectorComponent.Y, VectorComponent.X, VectorComponent.Z),
    YZX(VectorComponent.Y, VectorComponent.Z, VectorComponent.X),
    ZXY(VectorComponent.Z, VectorComponent.X, VectorComponent.Y),
    ZYX(VectorComponent.Z, VectorComponent.Y, VectorComponent.X);
}
