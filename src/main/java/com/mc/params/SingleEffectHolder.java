/*
 * Wraps one Effect as a Marker, keeping the reference passed in.
 */
package com.mc.params;

import com.mc.api.Marker;
import com.mc.filter4.Effect;

public final class SingleEffectHolder implements Marker {

    public final Effect effect;

    public SingleEffectHolder(Effect effect) {
        this.effect = effect;
    }
}
