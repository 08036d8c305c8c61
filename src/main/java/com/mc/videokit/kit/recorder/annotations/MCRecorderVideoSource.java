/*
 * Marker annotation with no members, kept at the default class retention.
 */
package com.mc.videokit.kit.recorder.annotations;

public @interface MCRecorderVideoSource {
}
