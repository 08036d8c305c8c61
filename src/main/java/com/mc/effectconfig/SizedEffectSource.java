/*
 * A TextureSource whose loader comes from the given config source's createLoader. It also keeps
 * that config source and a length value.
 */
package com.mc.effectconfig;

import com.mc.camera2.TextureSource;

public final class SizedEffectSource extends TextureSource {

    public final long length;
    public final EffectConfigParser configSource;

    public SizedEffectSource(
            long l,
            boolean verbose,
            EffectConfigParser source,
            TextureSource.Controller controller) {

        super(verbose, source.createLoader(), controller);
        this.length = l;
        this.configSource = source;
    }

}
