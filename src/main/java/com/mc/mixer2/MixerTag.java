/*
 * Empty marker interface with no members; Mixer implements it.
 */
package com.mc.mixer2;

public interface MixerTag {
}
