/*
 * Wraps an array of Effect objects as a Marker; the array is kept by reference, not copied.
 */
package com.mc.params;

import com.mc.api.Marker;
import com.mc.filter4.Effect;

public final class EffectArrayHolder implements Marker {

    public final Effect[] effects;

    public EffectArrayHolder(Effect[] effects) {
        this.effects = effects;
    }
}
